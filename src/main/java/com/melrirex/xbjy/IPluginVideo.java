package com.melrirex.xbjy;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Methods called from page script, each taking its arguments as a JSONArray. Results that go back
 * to the page are delivered by evaluating script in a webview, not by a return value.
 */
public interface IPluginVideo {
    /**
     * 录制视频
     * @param array 第一个元素为分辨率
     * @throws JSONException 
     */
    void RecordVideo(IWebview pWebview,JSONArray array) throws JSONException;
	
    
    
    /**
     * 检查录音权限，并把结果回传给页面
     * @throws JSONException
     */
    void RecordAudio(IWebview pWebview,JSONArray array) throws JSONException;
    
    /**
     * 播放视频流
     * @param array 第一个元素为播放地址
     * @throws JSONException
     */
    void PlayVideo(IWebview pWebview,JSONArray array) throws JSONException;
	
    /**
	 * 转换视频格式
	 * @param array 输入文件路径、成功回调名、失败回调名
	 */    
    void TranscodeVideo(IWebview pWebview,JSONArray array) throws JSONException; 
    
    /**
	 * 提取视频截图
	 * @param array 输入文件路径、成功回调名、失败回调名
	 */
    void Snapshots(IWebview pWebview,JSONArray array) throws JSONException;
}
