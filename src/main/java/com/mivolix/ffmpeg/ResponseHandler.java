package com.mivolix.ffmpeg;

/**
 * Package-private base for both handler types; onStart and onFinish bracket the other callbacks.
 */
interface ResponseHandler {

	/** Fired when the handler starts. */
	public void onStart();

	/** Fired when the handler finishes. */
	public void onFinish();

}
