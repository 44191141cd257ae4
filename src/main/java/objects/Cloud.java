/*
 * Drifting background clouds: each Cloud picks a random sprite and scale, then moves diagonally
 * across the background with a move modifier. When that run finishes or the cloud leaves the area,
 * animate() restarts it from a new random start. A shared static count spreads the first clouds
 * horizontally and caps spawn().
 */
package objects;

import common.F;

import engine.GameActivity;

public class Cloud extends SpriteHolder {
	
	/**
	 * Incremented only in animate() and never decreased, so spawn() stops creating clouds once it
	 * reaches the cloud amount.
	 */
	private static int count = 0;
	private MoveModifier modifier;
	
	public Cloud()
	{
		createSprite("images/cloud" + F.getRandom(1, 2) + ".png");
		animate();
		this.setPaintWhenOutsideViewport(true);
	}
	
	/**
	 * Creates a cloud if fewer clouds than the configured amount exist.
	 */
	public static void spawn()
	{
		if (count < GameActivity.game_2.getCloudAmount())
		{
			new Cloud();
		}
	}
	
	private void animate()
	{
		int cloudAmount;
		int totalHeight;
		int totalWidth;
		int endX;
		int endY;
		int startX;
		int startY;
		float scale;
		
		scale = F.getRandom(200, 650) / 100f;
		scale(scale, scale);

		
		cloudAmount = GameActivity.game_2.getCloudAmount();
		totalHeight = GameActivity.getBackgroundTotalHeight();
		totalWidth = GameActivity.getBackgroundTotalWidth();
		
		startX = F.getRandom(-400, -200);
		startY = F.getRandom(totalHeight/4, totalHeight*3/2);
		
		if (count < cloudAmount)
		{
			// Staggers the first clouds; for example, with 3 clouds and width 1200 the offsets are
			// 0, 300 and 600.
			startX = startX + count * totalWidth / (cloudAmount+1);
			count++;
		}
		
		endX = startX + totalWidth;
		endY = startY - (totalHeight * 2 / 3);
		
		setLocation(startX, startY);
		
		modifier = new MoveModifier(startX, startY, endX, endY, 1000f * 100);
		setMoveModifier(modifier, false);

	}
	
	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		
		if (moveModifier != null && !moveModifier.isStarted())
		{
			moveModifier.start();
		}
		// Have we finished animation or left screen
		if ((moveModifier == null) || (moveModifier != null && moveModifier.isFinished()) || getX() >= GameActivity.getBackgroundTotalWidth() || getY() < -getHeight())
		{
			animate();
		}
	}
}
