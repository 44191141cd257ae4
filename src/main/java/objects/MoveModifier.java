/*
 * A MoveModifier moves a point in a straight line from a start to an end position over a duration
 * in milliseconds, measured on the GameActivity clock from the moment start is called. An optional
 * follow-up modifier is chained only for the total remaining time.
 */
package objects;

import engine.GameActivity;

public class MoveModifier {

	private float 			fromX, fromY, toX, toY;
	private float 			durationMillis;
	private float 			progressPercentage;
	private long			startTime;
	public MoveModifier		afterMoveModifier;
	
	public MoveModifier(float startX, float startY, float endX, float endY, float durationMillis, MoveModifier afterMoveModifier) {
		this(startX, startY, endX, endY, durationMillis);
		this.afterMoveModifier = afterMoveModifier;
	}
	
	public MoveModifier(float startX, float startY, float endX, float endY, float durationMillis) {
		this.fromX = startX;
		this.fromY = startY;
		this.toX = endX;
		this.toY = endY;
		this.durationMillis = durationMillis;
		this.progressPercentage = 0;
		this.startTime = 0;
	}

	/**
	 * Example: a duration of 1000 at 40% progress leaves 600 ms, plus whatever the chained
	 * modifier still needs.
	 */
	public float getTotalTimeLeftMillis() {
		float timeLeft = this.durationMillis - durationMillis * getProgress() / 100;
		
		if (afterMoveModifier != null)
			timeLeft += afterMoveModifier.getTotalTimeLeftMillis();
		
		return timeLeft;
	}
	
	public void start() {
		this.startTime = GameActivity.getTimePassedMillis();
	}
	
	/**
	 * A start time of 0 means not started; getProgress then reports 0.
	 */
	public boolean isStarted() {
		return this.startTime > 0;
	}
	
	public boolean isFinished() {
		return getProgress() == 100;
	}

	/**
	 * Progress is elapsed time as a percentage of the duration, capped at 100. Example: 250 ms
	 * into 1000 gives 25.
	 */
	public float getProgress() {
		
		if (this.startTime == 0) return 0;
		
		this.progressPercentage = (GameActivity.getTimePassedMillis() - this.startTime) * 100.0f / this.durationMillis;
		return Math.min(100, this.progressPercentage);
	}
	
	public int getX() {
		final float perc = getProgress();
		// Example: from 0 to 200 at 50% gives 100; before start the position is the start value.
		return perc == 0 ? (int)fromX : (int)(fromX + (toX - fromX) * perc / 100);
	}

	public int getY() {
		final float perc = getProgress();
		return perc == 0 ? (int)fromY :(int)(fromY + (toY - fromY) * perc / 100);
	}
}
