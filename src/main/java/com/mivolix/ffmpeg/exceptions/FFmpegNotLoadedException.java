package com.mivolix.ffmpeg.exceptions;

/**
 * <p/>
 * Thrown when you try to start a shell connection or execute a command but FFmpeg is not
 * loaded
 *
 */
public class FFmpegNotLoadedException extends Exception {

	private static final long serialVersionUID = 2991113984371642031L;

	/**
	 * The message is passed to Exception unchanged.
	 */
	public FFmpegNotLoadedException(String msg) {
		super(msg);
	}

}
