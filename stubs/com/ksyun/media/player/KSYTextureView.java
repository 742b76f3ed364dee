/*
 * Stand-in for the KSY media player's video view (a renderer that no registry serves). It decodes
 * and draws nothing: prepareAsync only checks that the source can be opened (a readable local
 * file, or a TCP connection to the address's host and port), then answers on the main thread
 * with onPrepared or onError(-1004, 0). It keeps the playing state and the time played; the
 * duration is 0, so every source shows as live.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;

public class KSYTextureView extends TextureView implements IMediaPlayer {
    /** Sent with onInfo when playback starts. */
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /** Sent with onError when the source cannot be opened. */
    private static final int MEDIA_ERROR_IO = -1004;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private KSYMediaPlayer.KSYDecodeMode decodeMode;
    private int videoScalingMode;
    private float bufferTimeMax;
    private int connectTimeout = 10;
    private int playTimeout = 30;
    private float leftVolume = 1, rightVolume = 1;
    private String dataSource;
    private boolean prepared = false;
    private boolean playing = false;
    /** Time played in ms up to startedAt. */
    private long position = 0;
    private long startedAt;

    public KSYTextureView(Context context) {
        super(context);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
        decodeMode = mode;
    }

    public void setVideoScalingMode(int mode) {
        videoScalingMode = mode;
    }

    public void setBufferTimeMax(float seconds) {
        bufferTimeMax = seconds;
    }

    /** Both in seconds; the connect timeout bounds the TCP connection that prepareAsync opens. */
    public void setTimeout(int connectTimeout, int playTimeout) {
        this.connectTimeout = connectTimeout;
        this.playTimeout = playTimeout;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void prepareAsync() {
        final String source = dataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean opened = canOpen(source);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opened) {
                            prepared = true;
                            if (onPreparedListener != null) {
                                onPreparedListener.onPrepared(KSYTextureView.this);
                            }
                        } else if (onErrorListener != null) {
                            onErrorListener.onError(KSYTextureView.this, MEDIA_ERROR_IO, 0);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean canOpen(String source) {
        if (source == null) {
            return false;
        }
        URI uri;
        try {
            uri = new URI(source);
        } catch (URISyntaxException e) {
            uri = null;
        }
        if (uri == null || uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = uri != null && uri.getScheme() != null ? new File(uri.getPath()) : new File(source);
            return file.isFile() && file.canRead();
        }
        int port = uri.getPort() != -1 ? uri.getPort() : defaultPort(uri.getScheme());
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), connectTimeout * 1000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static int defaultPort(String scheme) {
        switch (scheme) {
            case "http":
                return 80;
            case "https":
                return 443;
            case "rtsp":
                return 554;
            case "rtmp":
                return 1935;
            default:
                return -1;
        }
    }

    public void start() {
        if (prepared && !playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        softReset();
        dataSource = null;
    }

    public void softReset() {
        stop();
        position = 0;
    }

    /**
     * In this stub, reload only swaps the source and restarts the clock at 0. flushBuffer is
     * ignored and nothing is reopened, while the KSY player loads the new address.
     */
    public void reload(String url, boolean flushBuffer) {
        dataSource = url;
        seekTo(0);
    }

    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public long getDuration() {
        return 0;
    }

    /** With playAudio false the player pauses. */
    public void runInBackground(boolean playAudio) {
        if (!playAudio) {
            pause();
        }
    }

    public void runInForeground() {
    }

    /**
     * Gives a blank bitmap of the view's size, at least 1x1, in this stub; the KSY player returns
     * the current video frame.
     */
    public Bitmap getScreenShot() {
        return Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
    }

    public void release() {
        stop();
        onCompletionListener = null;
        onPreparedListener = null;
        onInfoListener = null;
        onErrorListener = null;
    }
}
