/*
 * Repeating timer that calls the listener's runTimer right away and then every intervalPeriod
 * milliseconds. Once a positive tick count is reached, it calls finishTimer and cancels itself; a
 * non-positive count runs until stop.
 */
package com.mivolix.timer;

import java.util.Timer;
import java.util.TimerTask;

public class NBTimer {
	private Timer timer;
	private TimerTask task;
	private TimerListener onRunTimer;
	private long intervalPeriod;
	private long counter;
	private long elapsedCounter;
	private volatile boolean isRunning = false;
	public interface TimerListener{
		void runTimer();
		void finishTimer();
	}
	
	public NBTimer(long intervalPeriod, long counter) {
		super();
		this.intervalPeriod = intervalPeriod;
		this.counter = counter;
		this.elapsedCounter = 0;
		timer = new Timer();
		
	}
	public NBTimer() {
		// Defaults to one-second ticks with no tick limit.
		this(1000, -1);
	}
	
	public void start() {
		if (!isRunning) {
			isRunning = true;
			// a cancelled Timer cannot schedule again, so a fresh one is needed after stop()
			if (timer == null) {
				timer = new Timer();
			}
			// stop() may clear the field from another thread while a tick runs
			final Timer current = timer;
			task = new TimerTask(){
				@Override  
				public void run() {  
					if(onRunTimer!=null)
						onRunTimer.runTimer();
					elapsedCounter++;
					// For counter 3, each of ticks one to three calls runTimer, and the third also
					// calls finishTimer.
					if(counter>0&&elapsedCounter>=counter){
						if(onRunTimer!=null)
							onRunTimer.finishTimer();
						current.cancel();
					}
				}
			};
			timer.scheduleAtFixedRate(task, 0, intervalPeriod);

		}
	}
	
	public void stop(){
		if(isRunning){
			timer.cancel();
			timer = null;
			task.cancel();
			isRunning = false;
			// Clearing the count lets a later start run the full counter again.
			elapsedCounter = 0;
		}
	}

	public void release(){
		if(isRunning)
			stop();
		timer = null;
		task = null;
		onRunTimer = null;
	}
	
	public void reset(){
		stop();
		start();
	}
	
	public void setTimerListener(TimerListener tl) {
		this.onRunTimer = tl;
	}

}
