package com.mivolix.ffmpeg.exceptions;

/**
 * <p/>
 * Thrown when you try to execute a new command or open a new connection while
 * one is already opened
 *
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

	private static final long serialVersionUID = 4725088343755146010L;

	/**
	 * The message is passed to Exception unchanged.
	 */
	public FFmpegCommandAlreadyRunningException(String msg) {
		super(msg);
	}
}
