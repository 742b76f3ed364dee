/*
 * Runs FFmpeg jobs through a shared FFmpeg instance, and every job is refused until prepareFFmpeg
 * has loaded the binary and marked this object ready. The transcode and snapshot methods build a
 * scale filter and fill it, with the paths, into a video or one-frame JPEG template. They pass the
 * argument array to a common runner that forwards its callbacks to the caller's listener. release
 * stops running processes and clears readiness, so prepareFFmpeg must run again before more work.
 */
package com.mivolix.processor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivolix.ffmpeg.ExecuteBinaryResponseHandler;
import com.mivolix.ffmpeg.FFmpeg;
import com.mivolix.ffmpeg.LoadBinaryResponseHandler;
import com.mivolix.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.mivolix.ffmpeg.exceptions.FFmpegNotSupportedException;
import com.mivolix.processor.interfaces.ILoadListener;
import com.mivolix.processor.interfaces.IProcessListener;
import com.mivolix.processor.interfaces.IProcessor;

public class Processor implements IProcessor{

    private Context _context;
    private FFmpeg ffmpeg;
    private final String TAG = this.getClass().getSimpleName();
    private boolean isPrepared = false;
    /**
     * Three placeholders in order: input path, scale filter, output path. -y overwrites the
     * output, and -strict -2 permits the experimental AAC encoder in older FFmpeg builds.
     */
    private final String video_cmd = "-y -hide_banner -i %s -strict -2 -vcodec libx264 -acodec aac -ar 44100 -ac 2 -vf scale=%s %s";
    /**
     * Takes the single frame one second into the input, writes it as MJPEG and drops audio;
     * placeholders follow the same order.
     */
    private final String image_cmd = "-y -hide_banner -i %s -vframes 1 -ss 00:00:01 -f mjpeg -vf scale=%s -an %s";

    public Processor(Context context){
        _context = context;
        ffmpeg = FFmpeg.getInstance(_context);
    }

    @Override
    public void prepareFFmpeg(final ILoadListener loadListener){
        // release sets the instance to null, so it is fetched again here before loading.
        if (ffmpeg == null) {
            ffmpeg = FFmpeg.getInstance(_context);
        }
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {}

                @Override
                public void onFailure() {
                	if (loadListener != null) {
                		loadListener.onLoadFail("incompatible with this device");
                	}
                }

                @Override
                public void onSuccess() {
                    // Set before the listener runs, so onLoadSuccess may start a command at once.
                    isPrepared = true;
                	if (loadListener != null) {
                		loadListener.onLoadSuccess();
                	}
                }

                @Override
                public void onFinish() {}
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
            if (loadListener != null) {
                loadListener.onLoadFail(e.getMessage());
            }
        }
    }

    @Override
    public void execCommand(String cmd, final IProcessListener mListener){
        // A command given as one line is split on single spaces, so its paths may not contain
        // spaces, and the quotes around a scale filter stay inside the argument.
        execCommand(cmd.split(" "), mListener);
    }

    private void execCommand(String[] cmds, final IProcessListener mListener){
        // A refused call returns without touching the listener, so the caller gets no callback,
        // only a log line and a short toast.
        if (!isPrepared) {
            Log.e(TAG, "FFmpeg is not loaded!");
            Toast.makeText(_context, "FFmpeg没有准备完成!", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, TextUtils.join(" ", cmds));

        try {
            ffmpeg.execute(cmds, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    // The listener is used without a null check, so callers must pass one.
                    mListener.onExecStart();
                }

                @Override
                public void onProgress(String message) {
                	mListener.onExecProgress(message);
                }

                @Override
                public void onFailure(String message) {
                	mListener.onExecFail(message);
                }

                @Override
                public void onSuccess(String message) {
                	mListener.onExecSuccess(message);
                }

                @Override
                public void onFinish() {}
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            // A second command while one is running is reported as an ordinary failure, not
            // queued.
            mListener.onExecFail(e.getMessage());
        }
    }

    @Override
	public void transcode(String source, String target, float ratio, final IProcessListener proListener) {
		// Both sides are rounded down to even numbers, e.g. ratio 0.5 on 1281x721: 640.5/2 =
		// 320.25, trunc 320, times 2 = 640, and 360.5 gives 360.
		String scale = "'w=trunc(iw*" + ratio + "/2)*2:h=trunc(ih*" + ratio + "/2)*2'";
		execCommand(arguments(video_cmd, source, scale, target), proListener);
	}

    @Override
	public void transcodeFixedWidth(String source, String target, float width, final IProcessListener proListener) {
		// a is the input aspect ratio iw/ih, so height follows width: width 640 on a 16:9 source
		// gives 640/1.777.../2 = 180, hence 360.
		String scale = "'w=trunc(" + width + "/2)*2:h=trunc(" + width + "/a/2)*2'";
		execCommand(arguments(video_cmd, source, scale, target), proListener);
	}

    @Override
	public void transcodeFixedHeight(String source, String target, float height, final IProcessListener proListener) {
		// Mirror of the fixed-width case: height 720 on 16:9 gives 720*1.777.../2 = 640, hence
		// 1280.
		String scale = "'w=trunc(" + height + "*a/2)*2:h=trunc(" + height + "/2)*2'";
		execCommand(arguments(video_cmd, source, scale, target), proListener);
	}
    
    @Override
    public void snapshots(String source, String target, float ratio, final IProcessListener proListener) {
    	String scale = "'w=trunc(iw*" + ratio + "/2)*2:h=trunc(ih*" + ratio + "/2)*2'";
		execCommand(arguments(image_cmd, source, scale, target), proListener);
	}
	
    @Override
	public void snapshotsFixedWidth(String source, String target, float width, final IProcessListener proListener) {
		String scale = "'w=trunc(" + width + "/2)*2:h=trunc(" + width + "/a/2)*2'";
		execCommand(arguments(image_cmd, source, scale, target), proListener);
	}
	
    @Override
	public void snapshotsFixedHeight(String source, String target, float height, final IProcessListener proListener) {
		String scale = "'w=trunc(" + height + "*a/2)*2:h=trunc(" + height + "/2)*2'";
		execCommand(arguments(image_cmd, source, scale, target), proListener);
	}
    
    /**
     * Splits the template on single spaces first and fills each %s after, so a path with spaces
     * stays one argument.
     */
    private String[] arguments(String template, String... values) {
        String[] cmds = template.split(" ");
        // v counts filled placeholders, so values must come in template order and number at least
        // the %s tokens, or indexing fails.
        for (int i = 0, v = 0; i < cmds.length; i++) {
            if (cmds[i].contains("%s")) {
                cmds[i] = String.format(cmds[i], values[v++]);
            }
        }
        return cmds;
    }

    @Override
	public void release() {
		if (ffmpeg != null) {
			ffmpeg.killRunningProcesses();			
			ffmpeg = null;
		}
		// Cleared even when ffmpeg was already null, so any later execCommand returns early
		// instead of using the null instance.
		isPrepared = false;
	}
}
