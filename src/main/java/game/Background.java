/*
 * Builds the scene backdrop once. It lays out a 15 by 20 grid of tile sprites that together span
 * the background's total size, then two rows of six sky and six mountain strips starting at the
 * top-left, and finally 21 drifting clouds, three rounds of four back clouds and three front
 * clouds. Every image goes into its own SpriteHolder at a fixed location. Each cloud is an
 * anonymous SpriteHolder that picks a new scale, height and path whenever its movement ends.
 */
package game;

import common.F;

import drawables.Image;

import engine.GameActivity;

import objects.MoveModifier;
import objects.SpriteHolder;

public class Background {
	public static void create(){		
		int x = 0, y = 0;		
		for(int r = 0; r < 15; r++) {
			for(int c = 0; c < 20; c++) {
				// Rows 0 to 3 load png tiles; rows from 4 onward load jpg tiles.
				String file = "images/background/background_" + r + "_" + c + "." + ((r >= 4)?"jpg":"png");
				final SpriteHolder holder = new SpriteHolder();
				Image sprite = Image.fromCache(file);
				sprite.setAntiAliasing(false);
				holder.setSprite(sprite);
				holder.setLocation(x, y);
				holder.setPreloadingRequired(true);
				// The step is the total width divided by 20 with integer division, so any
				// remainder leaves the last column short of the right edge.
				x += GameActivity.getBackgroundTotalWidth() / 20;
			}
			x = 0;
			y += GameActivity.getBackgroundTotalHeight() / 15;
		}
		
		// y is reset so that both the sky and the mountain rows start at the scene's top edge.
		x = 0;
		y = 0;
		
		for(int c = 0; c < 6; c++) {
			final SpriteHolder holder = new SpriteHolder();
			Image sprite = Image.fromCache("images/sky/sky_0_" + c + ".jpg");
			sprite.setAntiAliasing(false);
			holder.setPreloadingRequired(true);
			holder.setSprite(sprite);
			holder.setLocation(x, y);
			x += GameActivity.getBackgroundTotalWidth() / 6;
		}
		
		x = 0;
		for(int c = 0; c < 6; c++) {
			final SpriteHolder holder = new SpriteHolder();
			Image sprite = Image.fromCache("images/mountains/mountains_0_" + c + ".png");
			sprite.setAntiAliasing(false);
			holder.setPreloadingRequired(true);
			holder.setSprite(sprite);
			holder.setLocation(x, y);
			x += GameActivity.getBackgroundTotalWidth() / 6;
		}
		
		for(int r = 1; r <= 3; r++) {
			for(int c = 1; c <= 4; c++) {
				// Back clouds use zindex 0 and a longer duration drawn from 100000 to 180000;
				// front clouds use zindex 1 and 60000 to 100000.
				createCloud("images/cloudBg" + c + ".png", F.getRandom(100000, 180000), 0);
			}
			for(int c = 1; c <= 3; c++) {
				createCloud("images/cloud" + c + ".png", F.getRandom(60000, 100000), 1);
			}
		}
	}
	
	private static void createCloud(final String fileName, final int duration, final int zindex) {
		final SpriteHolder cloud = new SpriteHolder() {
			public void onSceneUpdate() {
				super.onSceneUpdate();
				// A new path starts when there has been no movement yet, when the movement has
				// finished, or when the cloud has drifted past the right edge.
				if(moveModifier == null || moveModifier.isFinished() || getX() > GameActivity.getBackgroundTotalWidth()) {
					float scale = F.getRandom(80, 150) / 100f;
					this.scale(scale, scale);
					int startX, startY, endX;
					startX = -getWidth();
					// On the first path a cloud may start anywhere across the width, so the clouds
					// begin spread out; later paths start one cloud-width off the left edge.
					if(moveModifier == null)
						startX = F.getRandom(-getWidth(), GameActivity.getBackgroundTotalWidth());
					startY = F.getRandom(0, 350);
					endX = startX + GameActivity.getBackgroundTotalWidth();
					setLocation(startX, startY);
					this.setMoveModifier(new MoveModifier(startX, startY, endX, startY, duration));
				}
			}
		};
		cloud.createSprite(fileName);
		cloud.setZindex(zindex);
	}
}
