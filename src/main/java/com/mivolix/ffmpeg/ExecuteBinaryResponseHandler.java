package com.mivolix.ffmpeg;

/**
 * Empty execute handler; callers override the callbacks they need.
 */
public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

	/**
	 * FFmpeg.execute calls all five of these on the main thread.
	 */
	@Override
	public void onStart() {}

	@Override
	public void onSuccess(String message) {}

	@Override
	public void onProgress(String message) {}

	@Override
	public void onFailure(String message) {}

	@Override
	public void onFinish() {}
}
