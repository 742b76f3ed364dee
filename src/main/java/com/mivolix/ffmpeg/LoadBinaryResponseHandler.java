package com.mivolix.ffmpeg;

/**
 * Empty load handler; callers override the callbacks they need.
 */
public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

	/**
	 * FFmpeg.loadBinary calls all four together, on the main thread.
	 */
	@Override
	public void onStart() {}

	@Override
	public void onSuccess() {}

	@Override
	public void onFailure() {}

	@Override
	public void onFinish() {}
}
