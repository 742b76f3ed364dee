package com.mivolix.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivolix.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.mivolix.ffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the ffmpeg program, one command at a time, off the main thread. Every handler callback
 * comes on the main thread. The program is "ffmpeg" on the PATH.
 */
public class FFmpeg {

	private static final String BINARY = "ffmpeg";
	private static FFmpeg instance = null;

	/**
	 * Every callback is posted here, which is why handlers always run on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Process process = null;
	private boolean running = false;

	private FFmpeg() {
	}

	/**
	 * One shared instance, so the running flag limits the whole app to one command at a time.
	 */
	public static synchronized FFmpeg getInstance(Context context) {
		if (instance == null) {
			instance = new FFmpeg();
		}
		return instance;
	}

	/**
	 * Checks that the program runs; then onStart, onSuccess or onFailure, and onFinish.
	 */
	public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null listener keeps this check out of the process field, so
				// killRunningProcesses cannot end it.
				final boolean loaded = runBinary(new String[] {"-version"}, null) == 0;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// All four callbacks go in one post, after the check has finished.
						handler.onStart();
						if (loaded) {
							handler.onSuccess();
						} else {
							handler.onFailure();
						}
						handler.onFinish();
					}
				});
			}
		}).start();
	}

	/**
	 * Runs the program with these arguments, no shell. Each output line goes to onProgress; exit
	 * code 0 gives onSuccess with all output, anything else onFailure with all output.
	 */
	public synchronized void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
			throws FFmpegCommandAlreadyRunningException {
		// Checked and set while holding the instance lock, so two callers cannot both pass.
		if (running) {
			throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, only one runs at a time");
		}
		running = true;
		// Posted before the worker starts; the main queue runs in order, so onStart always
		// precedes onProgress.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final StringBuilder output = new StringBuilder();
				final int exitCode = runBinary(cmd, new OutputListener() {
					@Override
					public void onLine(final String line) {
						output.append(line).append('\n');
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								handler.onProgress(line);
							}
						});
					}
				});
				// Cleared before the result is posted, so calling execute again from onSuccess or
				// onFinish does not throw.
				synchronized (FFmpeg.this) {
					running = false;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (exitCode == 0) {
							handler.onSuccess(output.toString());
						} else {
							handler.onFailure(output.toString());
						}
						handler.onFinish();
					}
				});
			}
		}).start();
	}

	/**
	 * Ends the command that runs, if any.
	 */
	public synchronized void killRunningProcesses() {
		if (process != null) {
			// The ended process closes its output, so the worker stops reading and reports the
			// exit code.
			process.destroy();
		}
	}

	private interface OutputListener {
		void onLine(String line);
	}

	/**
	 * Runs the program and waits for it; the exit code, or -1 when it could not run. Only a run
	 * with a listener, an executed command, is the one that killRunningProcesses ends.
	 */
	private int runBinary(String[] args, OutputListener listener) {
		// Program name first, then the arguments as given: {"-i","a.mp4"} becomes
		// {"ffmpeg","-i","a.mp4"}.
		String[] command = new String[args.length + 1];
		command[0] = BINARY;
		System.arraycopy(args, 0, command, 1, args.length);
		Process p;
		try {
			// ffmpeg writes its log to stderr; merging it into stdout sends it to onLine and
			// leaves one stream to drain.
			p = new ProcessBuilder(command).redirectErrorStream(true).start();
		} catch (IOException e) {
			if (listener != null) {
				// The start error becomes the only output line, so onFailure receives its message.
				listener.onLine(e.getMessage());
			}
			return -1;
		}
		if (listener != null) {
			synchronized (this) {
				process = p;
			}
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			// Output is read to the end before waitFor, so a full pipe cannot stall the process.
			while ((line = reader.readLine()) != null) {
				if (listener != null) {
					listener.onLine(line);
				}
			}
			return p.waitFor();
		} catch (IOException | InterruptedException e) {
			p.destroy();
			return -1;
		} finally {
			synchronized (this) {
				// Clears the field only if it still holds this process.
				if (process == p) {
					process = null;
				}
			}
		}
	}
}
