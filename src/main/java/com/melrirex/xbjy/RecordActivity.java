/*
 * Shows the camera preview and lets one button toggle recording of an mp4 at the size parsed from
 * the "resolution" extra. onCreate parses the extra, opens the camera and starts the preview once
 * the surface exists. Recording state is held by the recorder field: startRecording unlocks the
 * camera and hands it to a new MediaRecorder, and stopRecorder releases the recorder and locks the
 * camera again. Only a second button tap reports the file to the page and finishes the activity.
 * onPause ends an active recording, and onDestroy releases the camera.
 */
package com.melrirex.xbjy;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Camera preview with one button that starts and stops recording an mp4 at the "resolution" extra
 * (WIDTHxHEIGHT). The finished file's path goes to the page through window.recordVideoFinish.
 */
@SuppressWarnings("deprecation")
public class RecordActivity extends Activity {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Parsed from the extra; for example, "1280x720" gives 1280 and 720, which are passed
	 * unchanged to setVideoSize.
	 */
	private int videoWidth, videoHeight;
	private Camera camera = null;
	/**
	 * Non-null exactly while a recording runs; the button tap and onPause use this to tell idle
	 * from recording.
	 */
	private MediaRecorder recorder = null;
	private SurfaceHolder holder = null;
	private Button recordButton = null;
	/**
	 * Replaced at each start, and read after the stop to build the script sent to the page.
	 */
	private File outputFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String resolution = getIntent().getStringExtra("resolution");
		// The regex needs digits, an "x", then digits, so null, "abc" or "1280*720" are refused.
		// Returning before setContentView means no camera is opened, which is why onDestroy checks
		// for null.
		if (resolution == null || !resolution.matches("\\d+x\\d+")) {
			Toast.makeText(this, "分辨率格式错误！", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		String[] size = resolution.split("x");
		videoWidth = Integer.parseInt(size[0]);
		videoHeight = Integer.parseInt(size[1]);
		setContentView(R.layout.activity_record);
		// Camera.open() takes the first back-facing camera; the preview itself can only start in
		// surfaceCreated, once the surface exists.
		camera = Camera.open();
		holder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				try {
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
				} catch (IOException e) {
					// A failed preview is only logged, and the button still works.
					Log.e(TAG, "Preview fail: " + e.getMessage());
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			}
		});
		recordButton = findViewById(R.id.recordButton);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					startRecording();
				} else {
					stopRecorder();
					// 把视频路径回传给最后一个页面
					ArrayList<IWebview> webviews = SDK.obtainAllIWebview();
					// JSONObject.quote turns the path into a quoted, escaped JavaScript string
					// literal, so a path with quotes or backslashes still yields a valid call.
					webviews.get(webviews.size()-1).evalJS("window.recordVideoFinish(" + JSONObject.quote(outputFile.getPath()) + ")");
					RecordActivity.this.finish();
				}
			}
		});
	}

	private void startRecording() {
		// The name is "VID_", then the local time as yyyyMMdd_HHmmss, then ".mp4". Locale.US keeps
		// the digits ASCII. Two recordings started within the same second get the same name.
		String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
		outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), name);
		// The camera must be unlocked before setCamera so that MediaRecorder can use it;
		// stopRecorder and the failure path below lock it again.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder requires sources before the output format, and the format before encoders,
		// size and output file; a different order throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoSize(videoWidth, videoHeight);
		recorder.setOutputFile(outputFile.getPath());
		recorder.setPreviewDisplay(holder.getSurface());
		try {
			// On any failure, the recorder is released and set to null so the next tap tries again
			// from idle, and the camera is locked back to this activity.
			recorder.prepare();
			recorder.start();
			recordButton.setText("停止");
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Record fail: " + e.getMessage());
			Toast.makeText(this, "录制失败！", Toast.LENGTH_SHORT).show();
			recorder.release();
			recorder = null;
			camera.lock();
		}
	}

	/**
	 * Stops and releases the recorder and gives the camera back.
	 */
	private void stopRecorder() {
		try {
			// stop throws when no usable data was captured; catching it lets release and lock
			// still run, and the tap handler then sends the path regardless.
			recorder.stop();
		} catch (RuntimeException e) {
			Log.e(TAG, "Stop fail: " + e.getMessage());
		}
		recorder.release();
		recorder = null;
		camera.lock();
		recordButton.setText("录制");
	}

	@Override
	protected void onPause() {
		// A recording cut short by a pause is stopped here, but the page is not told, since only
		// the tap handler calls evalJS.
		if (recorder != null) {
			stopRecorder();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The camera is null when onCreate returned early on a bad resolution.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}
}
