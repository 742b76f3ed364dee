/*
 * Holds playback settings as plain fields with getters and setters. PlayerView keeps the instance
 * passed to its setConfig and reads it when configuring the video view, on errors and when moving
 * to the background. The defaults describe an auto-playing, auto-reconnecting live stream at full
 * volume.
 */
package com.mivolix.player;

/**
 * 视频播放参数类
 */
public class PlayerConfig implements Cloneable {
    //debug模式
    private boolean debug = false;
    //是否是直播
    private boolean isLive = true;
    //是否自动播放
    private boolean autoPlay = true;
    //设置最大缓存时间（只在直播流中使用）
    private float  maxBufferTime = 5.0f;
    //是否后台播放声音
    private boolean playAudioInBack = false;
    //是否自动重连
    private boolean autoReconnect = true;
    //设置连接服务器超时时间
    private int connectTimeOut = 10;
    //设置播放超时时间
    private int playTimeOut = 30;
    //音量
    private float volume = 1;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * PlayerView.setConfig applies this only when isLive is true and passes 0 otherwise.
     */
    public float getMaxBufferTime() {
        return maxBufferTime;
    }

    public void setMaxBufferTime(float maxBufferTime) {
        this.maxBufferTime = maxBufferTime;
    }

    public boolean isPlayAudioInBack() {
        return playAudioInBack;
    }

    public void setPlayAudioInBack(boolean playAudioInBack) {
        this.playAudioInBack = playAudioInBack;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /**
     * Sent with playTimeOut as the two arguments of setTimeout in PlayerView.setConfig.
     */
    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public int getPlayTimeOut() {
        return playTimeOut;
    }

    public void setPlayTimeOut(int playTimeOut) {
        this.playTimeOut = playTimeOut;
    }

    /**
     * Used for both the left and right channel in PlayerView.setConfig.
     */
    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    //复制一份参数对象（浅拷贝），失败时返回null
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the shallow copy shares no state with the source.
        PlayerConfig pc = null;
        try {
            // Succeeds because the class implements Cloneable.
            pc = (PlayerConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return pc;
    }
}
