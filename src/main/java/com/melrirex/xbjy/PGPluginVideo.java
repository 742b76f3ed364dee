/*
 * Bridges page calls from the DCloud webview runtime to native recording, playback and video
 * processing. onStart stores the Context that later calls use to build intents and processors.
 * RecordVideo and PlayVideo start activities and pass the first array element as an extra.
 * RecordAudio probes the microphone and reports the result to the page. TranscodeVideo and
 * Snapshots read an input path and two callback names, derive an output path, load the processing
 * library, and then run the job, with every result reported through runJSFunction.
 */
package com.melrirex.xbjy;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mivolix.processor.Processor;
import com.mivolix.processor.interfaces.ILoadListener;
import com.mivolix.processor.interfaces.IProcessListener;
import com.mivolix.processor.interfaces.IProcessor;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGPluginVideo extends StandardFeature implements IPluginVideo {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Stays null until the runtime calls onStart; every intent and Processor below is built from
	 * it.
	 */
	private Context context = null;
    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
        context = pContext;
    }
	
	
    
    @Override
	public void RecordVideo(IWebview pWebview, JSONArray array)
			throws JSONException {
		Log.e(TAG, "拍摄视频2!");
		// 检查权限
		Log.e(TAG, array.get(0).toString());
		// The probe opens and then releases the camera. If it fails, a toast is shown and the page
		// gets no callback.
		if (isCameraCanUse()) {
			Intent recordIntent = new Intent(context, RecordActivity.class);
			// JSONArray.get throws JSONException when index 0 is missing, so an empty array ends
			// the call here before any activity starts.
			recordIntent.putExtra("resolution", array.get(0).toString());
			// The activity is started from the calling webview's activity, not from the stored
			// context.
			pWebview.getActivity().startActivity(recordIntent);
		} else {
			Toast.makeText(context, "当前没有摄像头权限，请添加权限！", Toast.LENGTH_SHORT)
					.show();
		}
	}

    
    
	@Override
	public void RecordAudio(IWebview pWebview, JSONArray array)
			throws JSONException {
		// The probe blocks while it records and reads one buffer of audio before this call
		// continues.
		boolean ckresult = checkAudioPermission();
		ArrayList<IWebview> webviews = SDK.obtainAllIWebview();
		// The boolean is concatenated into a quoted string, so the page receives
		// window.recordVideo('true') or window.recordVideo('false'). The target is the last
		// webview returned by the SDK, not pWebview.
		webviews.get(webviews.size()-1).evalJS("window.recordVideo('"+ckresult+"')");
	}

	@Override
	public void PlayVideo(IWebview pWebview, JSONArray array)
			throws JSONException {
		Log.d(TAG, "播放推流!");
		Intent playIntent = new Intent(context, PlayerActivity.class);
		// PlayerActivity reads this extra under the same "playurl" key.
		playIntent.putExtra("playurl", array.get(0).toString());
		pWebview.getActivity().startActivity(playIntent);
	}

	/**
	 * This is an older entry name that only forwards to RecordVideo.
	 */
	@Deprecated
	public void PluginVideo(IWebview pWebview, JSONArray array) throws JSONException {
		RecordVideo(pWebview, array);
	}

	/**
	 * This is an older entry name that only forwards to RecordAudio.
	 */
	@Deprecated
	public void PluginRadio(IWebview pWebview, JSONArray array) throws JSONException {
		RecordAudio(pWebview, array);
	}

    /**
     * 检测 Camera 是否可用
     *
     * @return true = 可用
     */
    @SuppressWarnings("deprecation")
	private boolean isCameraCanUse() {
		// Only an exception clears this flag, so a camera that opens and accepts its own
		// parameters counts as usable.
		boolean canUse = true;
		Camera mCamera = null;
		try {
			// Camera.open returns null when the device has no back-facing camera. The
			// getParameters call on the next line then throws, and the catch turns that into
			// false.
			mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			canUse = false;
		}
		// The camera is released on both paths, so it is free again for RecordActivity.
		if (mCamera != null) {
			mCamera.release();
		}

		return canUse;
	}
    
	 /**
     * 检查录音权限
     */
	@SuppressWarnings("deprecation")
	private boolean checkAudioPermission() {
        int sampleRate=44100;
        int audioFormat=AudioFormat.ENCODING_PCM_16BIT;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        // getMinBufferSize gives the minimum for 44100 Hz, mono, 16-bit PCM.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channelConfiguration, audioFormat);
        // The recorder's internal buffer is set to 100 times that minimum.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate,
                channelConfiguration, audioFormat,
                bufferSize * 100);
        // The array has bufferSize elements, and the read below asks for all of them.
        short[] buffer = new short[bufferSize];
        try {
            // startRecording throws if the recorder did not initialize. The catch then releases it
            // and reports false.
            audioRecord.startRecording();
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
                Log.e("CheckAudioPermission", "无法进入录音初始状态");
            }
            return false;
        }

        // Here start returned, but the recorder is not in the recording state, which is logged as
        // the device being busy.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.e("CheckAudioPermission", "录音机被占用");
            }
            return false;
        } else {
            // The result is the number of samples read, or a negative error code. So only a
            // positive count makes the check pass, and every branch stops and releases the
            // recorder before it returns.
            int r = audioRecord.read(buffer, 0,buffer.length); //读取录音数据
            if (r <= 0) {
            	if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
            	Log.e("CheckAudioPermission", "录音的结果为空");
                return false;
            } else {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
                Log.e("CheckAudioPermission", "录音正常使用");
                return true;
            }

        }
    }
	
	/**
	 * 转换视频格式
	 * @param array 输入文件路径、成功回调名、失败回调名
	 */
	@Override
	public void TranscodeVideo(IWebview pWebview, JSONArray array) throws JSONException {
		// The array holds the input path at index 0, then the success callback name, then the fail
		// callback name. A missing index throws JSONException before any work starts.
		final String inputPath = array.get(0).toString();
		// 在扩展名前插入 "_new"
		int dot = inputPath.lastIndexOf(".");
		// Only the last dot counts, so "a/x.v.mp4" becomes "a/x.v_new.mp4"; "a/x" becomes "a/x_new".
		final String outputPath = dot < 0 ? inputPath + "_new" : inputPath.substring(0, dot) + "_new" + inputPath.substring(dot);
		final String success = array.get(1).toString();
		final String fail = array.get(2).toString();
		// A new Processor is made for each call and captured by the listeners below.
		final IProcessor processor= new Processor(context);
		processor.prepareFFmpeg(new ILoadListener()
        {
            @Override
            public void onLoadSuccess()
            {
                Log.v(TAG, "load library succeed");
                // Transcoding is started only inside onLoadSuccess, so it runs after the library
                // has loaded. The 0.5f value is passed through unchanged.
                processor.transcode(inputPath, outputPath,0.5f, new IProcessListener()
                {
                    @Override
                    public void onExecSuccess(String msg)
                    {
                        Log.i(TAG, "Success " + msg);
                        // On success, the page receives the derived output path, for example
                        // "a/x_new.mp4".
                        runJSFunction(success, outputPath);
                    }

                    @Override
                    public void onExecProgress(String msg)
                    {
                        Log.i(TAG, "Progress " + msg);
                    }

                    @Override
                    public void onExecFail(String reason)
                    {
                        Log.e(TAG, "Fail " + reason);
                        // The page receives a fixed message; the library's reason is only logged.
                        runJSFunction(fail, "运行FFmpeg失败!");
                    }

                    @Override
                    public void onExecStart() {

                    }
                });
            }

            @Override
            public void onLoadFail(String msg)
            {
                Log.i(TAG, "load library fail:"+msg);
                // A load failure reaches the same fail callback as an execution failure, but with
                // a different message.
                runJSFunction(fail, "加载FFmpeg库失败!");
            }
        });
	}

	/**
	 * 提取视频截图
	 * @param array 输入文件路径、成功回调名、失败回调名
	 */
	@Override
	public void Snapshots(IWebview pWebview, JSONArray array) throws JSONException {
		final String inputPath = array.get(0).toString();
		// "a/clip.mp4" becomes "a/clip.jpg", and "a/clip" "a/clip.jpg".
		int dot = inputPath.lastIndexOf(".");
		final String outputPath = (dot < 0 ? inputPath : inputPath.substring(0,dot)) + ".jpg";
		final String success = array.get(1).toString();
		final String fail = array.get(2).toString();
		// The processor is prepared the same way as in TranscodeVideo, but with a snapshot job.
		final IProcessor processor= new Processor(context);
	    //开始加载FFmpeg命令库
	    processor.prepareFFmpeg(new ILoadListener()
        {
            @Override
            public void onLoadSuccess()
            {
            	Log.v(TAG, "load library succeed");
            	// The snapshot starts only after the library loads. The 1.0f value is passed
            	// through unchanged.
            	processor.snapshots(inputPath, outputPath,1.0f, new IProcessListener()
                {
                    @Override
                    public void onExecSuccess(String msg)
                    {
                        Log.i(TAG, "Success " + msg);
                        // On success, the page receives the .jpg path, for example "a/clip.jpg".
                        runJSFunction(success, outputPath);
                    }

                    @Override
                    public void onExecProgress(String msg)
                    {
                        Log.i(TAG, "Progress " + msg);
                    }

                    @Override
                    public void onExecFail(String reason)
                    {
                        Log.e(TAG, "Fail " + reason);
                        // Only the fixed message reaches the page; the reason is logged.
                        runJSFunction(fail, "运行FFmpeg失败!");
                    }

                    @Override
                    public void onExecStart() {

                    }
                });
            }

            @Override
            public void onLoadFail(String msg)
            {
                Log.i(TAG, "load library fail:"+msg);
                runJSFunction(fail, "加载FFmpeg库失败!");
            }
        });
	}
	
	/**
	 * For jsFunc "onDone" and args "a/x.jpg", the built script is window["onDone"]("a/x.jpg"). A
	 * null args becomes "".
	 */
	private void runJSFunction(String jsFunc, String args){
        // 以 JS 字符串字面量形式传入，避免引号破坏脚本
        String jsString = "window[" + JSONObject.quote(jsFunc) + "](" + JSONObject.quote(args == null ? "" : args) + ")";
        Log.w(TAG, jsString);
        ArrayList<IWebview> webviews = SDK.obtainAllIWebview();
        // The script runs in the last webview the SDK lists, whichever page made the original
        // call.
        webviews.get(webviews.size()-1).evalJS(jsString);
    }
}
