/*
 * Contract for a video processor that runs raw commands and transcodes or snapshots a source file
 * to an output path, reporting through an IProcessListener; loading goes through prepareFFmpeg
 * with an ILoadListener.
 */
package com.mivolix.processor.interfaces;

/**
 * 视频处理器接口
 * 对ffmpeg的操作包括以下几类：
 * 1. 对视频转码
 * 2. 从视频中截取帧
 */
public interface IProcessor {
    void execCommand(String cmd,IProcessListener pl);
    // 将视频按指定比例转码，或固定宽度或高度
    void transcodeFixedWidth(String srcFilePath, String outFilePath, float width, IProcessListener pl);

    void transcodeFixedHeight(String srcFilePath, String outFilePath, float height, IProcessListener pl);

    /**
     * Scales both dimensions by a ratio instead of fixing one of them.
     */
    void transcode(String srcFilePath, String outFilePath, float ratio, IProcessListener pl);

    // 从视频中截取帧输出到指定位置
    void snapshots(String srcFilePath, String outFilePath, float ratio, IProcessListener pl);

    void snapshotsFixedWidth(String srcFilePath, String outFilePath, float width, IProcessListener pl);

    void snapshotsFixedHeight(String srcFilePath, String outFilePath, float height, IProcessListener pl);


    void release();
    void prepareFFmpeg(ILoadListener pll);

}
