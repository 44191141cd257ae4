/*
 * Measures elapsed game time from GameActivity.getTimePassedMillis and leaves out paused spans.
 * Progress is the end time, or now while running, minus the start and minus the total pause.
 */
package common;

import engine.GameActivity;

public class Timer {

	private long startTimeMillis = 0;
	private long endTimeMillis = 0;
	/**
	 * Zero means not paused, so a pause taken at time 0 looks the same as running.
	 */
	private long pauseTimeMillis = 0;
	private long pauseDuration = 0;

	public Timer(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}
	
	public Timer() {
		this(GameActivity.getTimePassedMillis());
	}
	
	public synchronized void start() {
		this.startTimeMillis = GameActivity.getTimePassedMillis();
		this.pauseDuration = 0;
		this.endTimeMillis = 0;
		// A timer started while paused stays paused from the new start on.
		if (this.pauseTimeMillis > 0) this.pauseTimeMillis = this.startTimeMillis;
	}

	public synchronized void stop() {
		this.endTimeMillis = GameActivity.getTimePassedMillis();
	}
	
	public synchronized void pause() {
		this.pauseTimeMillis = GameActivity.getTimePassedMillis();
	}
	
	public synchronized void resume() {
		if (this.pauseTimeMillis > 0) {
			// Only a pause in progress adds to the total, so resume without a pause adds nothing.
			this.pauseDuration += (GameActivity.getTimePassedMillis() - this.pauseTimeMillis);
		}
		this.pauseTimeMillis = 0;
	}

	public synchronized long getProgressMillis() {
		long end = (this.endTimeMillis > 0) ? this.endTimeMillis : GameActivity.getTimePassedMillis();
		long pause = this.pauseDuration;
		if (this.pauseTimeMillis > 0) {
			// Example: started at 1000, paused at 3000, read at 5000 gives 5000 - 1000 - 2000 =
			// 2000 ms.
			pause += GameActivity.getTimePassedMillis() - this.pauseTimeMillis;
		}
		return end - this.startTimeMillis - pause;
	}
	
	public synchronized long getProgressSeconds() {
		return getProgressMillis() / 1000;
	}
	
}
