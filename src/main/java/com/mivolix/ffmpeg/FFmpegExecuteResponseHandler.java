package com.mivolix.ffmpeg;

/**
 * <p/>
 * If you need to get log messages from the ffmpeg binary while it is executing
 * implement this interface
 *
 *
 */
public interface FFmpegExecuteResponseHandler extends ResponseHandler {
	/**
	 * Receives the final output when the command completes without error.
	 */
	public void onSuccess(String message);

	/**
	 * Called for output produced while the command is still running.
	 */
	public void onProgress(String message);

	public void onFailure(String message);

}
