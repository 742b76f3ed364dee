/*
 * Hosts a KSYTextureView with a bottom control bar, a centered loading spinner and a top bar, and
 * drives them through the IPlayer calls. play stores the URL and, with autoPlay, calls prepare;
 * the prepared callback starts playback and a timer whose callback posts duration and position
 * through mMsgHandler to the control bar. Two specific error codes schedule delayed reconnect
 * messages on the same handler, retried up to three times. The play control chooses between
 * prepare, stop and pause or resume from the playing and isReconnect flags, and release nulls the
 * video view so later video calls are skipped.
 */
package com.mivolix.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.mivolix.player.ui.PlayerControl;
import com.mivolix.player.ui.TopBar;
import com.mivolix.timer.NBTimer;

import java.io.IOException;

/*
* 播放器类
*/
public class PlayerView extends FrameLayout implements IPlayer{
    private final String TAG = "PlayerView";
    /**
     * Message codes for mMsgHandler, compared in its switch, so they must differ from each other.
     */
    private final int CODE_RECONNECTING = 600;
    /**
     * A reconnect runs while retryCount, raised once per reconnect message, is at most this value.
     */
    private final int RECONNECT_COUNT = 3;//重连次数
    private final int UPDATE_UI_VIEW = 999;
    /**
     * Counts reconnect messages since the last successful prepare; onPrepared, stop and the
     * give-up path reset it to 0.
     */
    private int retryCount = 0;
    /**
     * Delay in ms between a reconnectable error and the retry it schedules.
     */
    private final int DELAY_TIME = 2000; //重连延迟时间是2000毫秒
    /**
     * Replaced in the two-argument constructor by 64 dp converted to pixels.
     */
    private int loadingSize = 360;
    private Context playerContext = null;
    //播放视频
    private KSYTextureView mVideoView = null;
    //底部控制栏
    private PlayerControl playerControl = null;
    //顶部标题栏
    private TopBar topBar = null;
    //加载进度
    private ProgressBar mLoading = null;
    //消息处理
    private Handler mMsgHandler = null;
    //计时器处理监听
    private NBTimer.TimerListener mTimerListener;
    //计时器
    private NBTimer timer = null;
    //播放参数
    private PlayerConfig mPCfg = new PlayerConfig();
    //是否重连
    private boolean isReconnect = false;
    //播放地址
    private String rtmpUrl = "";
    //播放标记
    private boolean playing = false;

    //返回按钮单击监听
    private View.OnClickListener mBackClickListener;
    //播放状态单击监听
    private View.OnClickListener mPlayClickListener;
    /**
     * Built in initEventListener and only then attached in the constructor; attaching them earlier
     * would pass null.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private View.OnTouchListener mTouchListener;

    /**
     * This constructor builds no child views, so the views stay null and the null-guarded
     * methods do nothing.
     */
    public PlayerView(Context context) {
        super(context);
        playerContext = context;
    }

    /**
     * Builds the view tree in drawing order: the video first, then the control bar, spinner and
     * top bar, each drawn above the ones added before it.
     */
    public PlayerView(Context context,AttributeSet attrs) {
        super(context,attrs);
        playerContext = context;
        if(mVideoView != null){
            Toast.makeText(playerContext,"未知异常！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Spinner side length in pixels, scaled from 64 dp for the screen density.
        loadingSize = getPixelsFromDp(64);
        //设置背景
        setBackgroundColor(Color.BLACK);
        //初始化视频控制
        mVideoView = new KSYTextureView(playerContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mVideoView,params);

        //底部控制栏
        playerControl = new PlayerControl(playerContext);
        // A fixed 190 px tall bar pinned to the bottom, not scaled by density unlike the spinner.
        LayoutParams pclp = new LayoutParams(LayoutParams.MATCH_PARENT,190,Gravity.BOTTOM);
        addView(playerControl,pclp);

        //加载控件
        mLoading = new ProgressBar(playerContext);
        LayoutParams ldlp = new LayoutParams(loadingSize,loadingSize,Gravity.CENTER);
        addView(mLoading,ldlp);
        // Hidden until prepare or a buffering event shows it.
        mLoading.setVisibility(GONE);

        //顶部标题栏
        topBar = new TopBar(playerContext);
        LayoutParams tblp = new LayoutParams(LayoutParams.MATCH_PARENT,120,Gravity.TOP);
        addView(topBar,tblp);

        //初始化监听事件
        initEventListener();

        // The listener fields were assigned by initEventListener just above; they are null before
        // it runs, so this order is required.
        mVideoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnTouchListener(mTouchListener);

        // Only the play listener is wired here; the back listener reaches topBar through
        // setOnBackClickListener.
        playerControl.setOnPlayClickListener(mPlayClickListener);
    }

    /**
     * Called on each successful prepare; stopping the old timer first keeps a single timer posting
     * progress.
     */
    private void initPlayerTime(){
        if(timer != null){
            timer.stop();
            timer = null;
        }
        timer = new NBTimer();
        mTimerListener = new NBTimer.TimerListener() {
            @Override
            public void runTimer() {
                // Values go through mMsgHandler so the control bar is updated in handleMessage on
                // the handler's thread, not inside this callback.
                Message msg = new Message();
                msg.what = UPDATE_UI_VIEW;
                Bundle b = new Bundle();
                // If mVideoView is null the bundle stays empty and getLong yields 0 for both
                // values.
                if(mVideoView != null){
                    b.putLong("duration",mVideoView.getDuration());
                    b.putLong("position",mVideoView.getCurrentPosition());
                }
                msg.setData(b);
                mMsgHandler.sendMessage(msg);
            }

            @Override
            public void finishTimer() {
                Log.e(TAG, "Timer Finished!");
            }
        };
        timer.setTimerListener(mTimerListener);
        timer.start();
    }

    @SuppressLint("HandlerLeak")
    private void initEventListener(){
        // Three cases: when not playing, a prepare starts; while a reconnect is pending, stop
        // cancels it; otherwise playback pauses or resumes according to the control bar's state,
        // and the bar is flipped to match.
        mPlayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!playing){
                    prepare();
                }
                else {
                    //正在重连，点击停止
                    if (isReconnect) {
                        stop();
                    }
                    else {
                        if (playerControl.isPlaying()) {
                            //正在播放，点击暂停
                            mVideoView.pause();
                        } else {
                            //暂停状态，点击继续
                            mVideoView.start();
                        }
                        playerControl.togglePause();
                    }
                }
            }
        };

        // Created with no explicit Looper, so messages run on the looper of the thread that built
        // this view.
        mMsgHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case CODE_RECONNECTING:{
                        // Trace: the first error makes retryCount 1, the second 2, the third 3,
                        // all retried; the fourth makes it 4 and the attempt is abandoned.
                        retryCount ++;
                        if(retryCount <= RECONNECT_COUNT){
                            if (mVideoView != null) {
                                // softReset runs before prepare, which sets rtmpUrl as the data
                                // source again.
                                mVideoView.softReset();
                            }
                            prepare();
                        }else {
                            if(mLoading != null){
                                mLoading.setVisibility(GONE);
                            }
                            Toast.makeText(playerContext,"连接服务器失败，请点击屏幕重试！",Toast.LENGTH_SHORT).show();
                            // The next tap on the play control prepares again.
                            playing = false;
                            isReconnect = false;
                            retryCount = 0;
                        }
                        break;
                    }
                    case UPDATE_UI_VIEW:{
                        if(playerControl != null){
                            playerControl.setDuration(msg.getData() != null ? msg.getData().getLong("duration") : 0);
                            playerControl.setProgress(msg.getData() != null ? msg.getData().getLong("position") : 0);
                        }
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        //播放器完成监听
        mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if(mVideoView !=null){
                    mVideoView.stop();
                }
            }
        };
        //播放器准备监听
        mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if(mVideoView !=null){
                    mVideoView.setVideoScalingMode(1);
                    mVideoView.start();
                    // The progress timer is started here, after preparation, rather than in play,
                    // and is restarted on every reconnect.
                    initPlayerTime();

                    playerControl.setPlaying(true);
                    // A successful prepare ends any reconnect sequence and gives the next failure
                    // a fresh three attempts.
                    isReconnect = false;
                    retryCount = 0;
                }
            }
        };
        //播放状态变化监听
        mOnInfoListener = new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Only the listed codes change the spinner; any other code leaves it unchanged.
                switch (what) {
                    //开始缓冲
                    case 701:
                        if(mLoading != null){
                            mLoading.setVisibility(VISIBLE);
                        }
                        break;
                    //缓冲结束、开始渲染视频或音频
                    case 702:
                    case 3:
                    case 10002:
                        if(mLoading != null){
                            mLoading.setVisibility(GONE);
                        }
                        break;
                    //需要重新加载播放地址
                    case 40020:
                        if(mVideoView != null){
                            // Reloads the last URL passed to play.
                            mVideoView.reload(rtmpUrl, false);
                        }
                        break;
                }
                return false;
            }
        };
        //播放错误监听
        mOnErrorListener = new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Only these two codes trigger a reconnect, and only when the config allows it;
                // other errors are not handled here.
                switch (what) {
                    case -10004:
                    case -1004:
                        if(mPCfg.isAutoReconnect()){
                            //显示加载并延迟自动重连
                            isReconnect = true;
                            mLoading.setVisibility(VISIBLE);
                            if(mMsgHandler != null){
                                // The retry runs DELAY_TIME ms later; stop removes the message if
                                // it is still pending.
                                mMsgHandler.sendEmptyMessageDelayed(CODE_RECONNECTING,DELAY_TIME);
                            }
                        }
                        break;
                }
                return false;
            }
        };
        //播放触摸监听
        mTouchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true for every action, so the video surface consumes all touches.
                switch (event.getActionMasked()) {
                    // 如果调用performClick，onTouch返回false。如果不调用，onTouch返回true。
                    default:
                        return true;
                }
            }
        };
    }

    //dp 转 px 像素点
    private int getPixelsFromDp(int dpSize) {
        // Example: densityDpi 480 and 64 dp give 480 * 64 / 160 = 192 px; multiplying first keeps
        // integer precision.
        DisplayMetrics metrics = playerContext.getResources().getDisplayMetrics();
        return metrics.densityDpi * dpSize / DisplayMetrics.DENSITY_DEFAULT;
    }

    /*
    设置播放参数，统一调用该方法
    */
    @Override
    public void setConfig(PlayerConfig _pc) {
        // A null config is ignored and the previous one kept; the reference itself is stored, so
        // later changes to it are seen by onError and backOrFront.
        if(_pc != null){
            //设置播放参数
            mPCfg = _pc;
            if(mVideoView != null){
                if(mPCfg.isLive()){
                    mVideoView.setBufferTimeMax(mPCfg.getMaxBufferTime());
                }
                else {
                    //非直播时最大缓存时间设为0
                    mVideoView.setBufferTimeMax(0);
                }
                mVideoView.setTimeout(mPCfg.getConnectTimeOut(),mPCfg.getPlayTimeOut());
                mVideoView.setVolume(mPCfg.getVolume(),mPCfg.getVolume());
            }

            if(playerControl != null){
                // The control bar gets MODE_LIVE or MODE_VOD from the isLive flag.
                playerControl.setMode(mPCfg.isLive() ? MODE_LIVE : MODE_VOD);
            }
        }
    }

    /**
     * playing becomes true and prepareAsync is called only if setDataSource succeeds.
     */
    private void prepare(){
        // The spinner is shown first so it stays visible during the asynchronous prepare; a later
        // info event hides it.
        if(mVideoView != null){
            if (mLoading != null) {
                mLoading.setVisibility(VISIBLE);
            }
            try {
                mVideoView.setDataSource(rtmpUrl);
                playing = true;
                mVideoView.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //播放前检查，地址变化时重置播放器并重新配置参数，开启自动播放时开始播放
    @Override
    public void play(String _url) {
        // _url must be non-null; an empty string only shows a toast and changes nothing.
        if(_url.isEmpty()){
            Toast.makeText(playerContext,"播放地址为空!",Toast.LENGTH_LONG).show();
            return;
        }
        else {
            if(rtmpUrl != _url){
                if(mVideoView != null){
                    // setConfig follows the reset so buffer, timeout and volume are applied again
                    // before the new source is set.
                    mVideoView.reset();
                    //先配置播放参数
                    setConfig(mPCfg);
                }
            }
            rtmpUrl = _url;
            // Without autoPlay the URL is only stored; a tap on the play control then starts it
            // through prepare.
            if(mPCfg.isAutoPlay()) {
                prepare();
            }
        }
    }

    @Override
    public void stop() {
        // Removing pending reconnect messages keeps a delayed retry from restarting playback after
        // stop.
        if(mMsgHandler != null){
            mMsgHandler.removeMessages(CODE_RECONNECTING);
        }
        if(mVideoView !=null){
            mVideoView.stop();
            playerControl.setPlaying(false);
        }

        if (mLoading != null) {
            mLoading.setVisibility(GONE);
        }
        // With playing false, the next play-control tap calls prepare.
        playing = false;
        retryCount = 0;
    }

    @Override
    public void pause() {
        // Unlike the play control, pause and resume set the control bar to a fixed state instead
        // of toggling it.
        if(mVideoView != null){
            mVideoView.pause();
            playerControl.setPlaying(false);
        }
    }

    @Override
    public void resume() {
        if(mVideoView != null){
            mVideoView.start();
            playerControl.setPlaying(true);
        }
    }

    @Override
    public void release() {
        // With the view nulled, the null-guarded methods skip their work and the getters return 0
        // or null.
        if(mVideoView !=null){
            mVideoView.release();
            mVideoView = null;
        }
        if(playerControl != null){
            playerControl.release();
        }
        playing = false;
        if(timer != null){
            // Releasing the timer ends progress messages; mMsgHandler itself is kept.
            timer.release();
            timer = null;
        }
    }

    @Override
    public void backOrFront(String _flag) {
        if(mVideoView != null){
            // Going to the background passes playAudioInBack from the current config; PLAY_FRONT
            // also restarts playback; any other flag does nothing.
            if(PLAY_BACK.equals(_flag)){
                mVideoView.runInBackground(mPCfg.isPlayAudioInBack());
            }
            else if(PLAY_FRONT.equals(_flag)){
                mVideoView.runInForeground();
                mVideoView.start();
            }
        }
    }

    @Override
    public void seek(long _time) {
        if(mVideoView != null){
            mVideoView.seekTo(_time);
        }
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 once release has cleared the video view; getDuration and getScreenShot below
        // behave the same way, the latter with null.
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    @Override
    public Bitmap getScreenShot() {
        return mVideoView != null ? mVideoView.getScreenShot() : null;
    }

    public View.OnClickListener getOnBackClickListener() {
        return mBackClickListener;
    }

    /**
     * The listener is stored even when topBar is null, as with the one-argument constructor, and
     * getOnBackClickListener returns it.
     */
    public void setOnBackClickListener(View.OnClickListener mBackClickListener) {
        this.mBackClickListener = mBackClickListener;
        if(topBar != null){
            topBar.setOnBackClickListener(mBackClickListener);
        }
    }
}
