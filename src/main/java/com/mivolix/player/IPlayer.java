/*
 * Defines the player contract that PlayerView fulfils: a caller sets a PlayerConfig, calls play
 * with a URL, then steers playback with stop, pause, resume, seek and release, with all times in
 * milliseconds.
 */
package com.mivolix.player;

import android.graphics.Bitmap;

/*
 * 播放器接口类
 */
public interface IPlayer {
    /**
     * Flag values accepted by backOrFront; PlayerView ignores any other string.
     */
    public static final String PLAY_FRONT = "play_front";
    public static final String PLAY_BACK = "play_back";
    public static final String MODE_LIVE = "mode_live";
    public static final String MODE_VOD = "mode_vod";
    //设置播放参数
    public void setConfig(PlayerConfig _pc);
    //播放视频
    public void play(String _url);
    //停止播放视频
    public void stop();
    //暂停播放视频
    public void pause();
    //继续播放视频
    public void resume();
    //释放资源
    public void release();
    //切换至前台或后台，一般在生命周期中使用
    public void backOrFront(String _flag);
    //跳转至视频开始时间位置，单位 ms
    public void seek(long _time);
    //获取当前播放时间，单位 ms
    public long getCurrentPosition();
    //获得总时间长度，单位 ms
    public long getDuration();
    //截图
    public Bitmap getScreenShot();
}
