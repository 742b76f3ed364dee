package com.mivolix.ffmpeg.exceptions;

/**
 * <p/>
 * Thrown when you try to start a shell connection or execute a command but FFmpeg is not
 * supported on the device
 *
 */
public class FFmpegNotSupportedException extends Exception {

	private static final long serialVersionUID = 3802290474541959347L;

	/**
	 * The message is passed to Exception unchanged.
	 */
	public FFmpegNotSupportedException(String msg) {
		super(msg);
	}
}
