package com.mivolix.ffmpeg;

/**
 * Since a lot of the commands from the FFmpeg binary need the binary to be loaded
 * first, implement this interface if you need to post process things after 
 * the binary has either loaded or failed to load.
 * 
 *
 */
public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {

	/**
	 * Called after the binary has loaded, so commands that need it can run from here on.
	 */
	public void onSuccess();
	//if this fails to install then it is probably safe to assume that 
	//FFmpeg is not supported on this device
	public void onFailure();

}
