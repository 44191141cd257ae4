/*
 * MovingUnit sprites wander randomly over Track pieces of a given class. All units are kept in one
 * static registry. On each scene update after the previous move has finished, a unit picks a
 * shuffled neighbour track (avoiding a U-turn when it can), turns its sprite to face it and starts
 * a MoveModifier toward it. An exclamation-mark icon floats above the unit. A unit with no track
 * or no neighbour removes itself from the scene.
 */
package objects;

import common.Constants;
import common.F;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricGame;

import java.util.ArrayList;
import java.util.Collections;

public class MovingUnit extends SpriteHolder {

	/**
	 * Every constructed unit is added here; clearAllObjects removes each one from the scene and
	 * empties the list.
	 */
	private static ArrayList<MovingUnit> INSTANCES = new ArrayList<MovingUnit>();
	private Track 					currentTrack;
	private Constants.Direction 	direction = Constants.Direction.NORTH;
	private boolean					isValid = false;
	private boolean					updateImageOnChangeOfDirection = true;
	/**
	 * Passed as the MoveModifier duration in milliseconds, so a larger value makes the unit move
	 * more slowly.
	 */
	private int						speed;
	private Class					trackClass;
	
	// Icon positioned relative to this unit
	private SpriteHolder			icon;	
	
	private String					imageSouth;
	private String					imageEast;
	private String					imageNorth;
	private String					imageWest;
	
	public MovingUnit(String imagePrefix, float scaling, int speed, Class trackClass) {

		// Create static list for objects
		if (INSTANCES == null) INSTANCES = new ArrayList<MovingUnit>();
		INSTANCES.add(this);

		this.speed = speed;
		this.trackClass = trackClass;
		
		final MovingUnit movingUnit = this;
		
		// The icon is centred horizontally over the unit, with its bottom edge a third of the way
		// down the unit, and is drawn only in the DEFAULT view.
		icon = new SpriteHolder() {
			@Override
			public int getX() {
				return movingUnit.getX() + movingUnit.getWidth() / 2 - MovingUnit.this.icon.getWidth() / 2;
			}
			@Override
			public int getY() {
				return movingUnit.getY() + movingUnit.getHeight() / 3 - MovingUnit.this.icon.getHeight();
			}
			
			@Override
			public boolean isVisible() {
				return IsometricGame.getViewType() != IsometricGame.ViewType.DEFAULT ? false : super.isVisible();
			}
		};

		icon.setVisible(false);
		icon.setSprite(Image.fromCache("images/icon_exclamation_mark.png"));
		this.setVisible(false);

		if (imagePrefix != null) {
			// The suffixes map directions to images: _1 south, _2 east, _3 north, _4 west. For
			// example, prefix "bus" gives "images/bus_3.png" for north.
			this.imageSouth 	= "images/" + imagePrefix + "_1.png";
			this.imageEast  	= "images/" + imagePrefix + "_2.png";
			this.imageNorth 	= "images/" + imagePrefix + "_3.png";
			this.imageWest  	= "images/" + imagePrefix + "_4.png";
	

			if (scaling != 1.0f)
				this.scale(scaling, scaling);

			// The initial sprite is the west image, whatever the starting direction value is.
			this.setSprite(Image.fromCache(imageWest));
		}
	}

	/**
	 * Exceptions while removing units are swallowed, so the list is cleared in every case.
	 */
	public static void clearAllObjects() {
		if (INSTANCES != null) {
			try {
				for (int i = 0; i < INSTANCES.size(); i++) {
					final MovingUnit unit = INSTANCES.get(i);
					if (unit != null) unit.removeFromScene();
				}
			}
			catch (Exception e) {}
	
			INSTANCES.clear();
		}
	}
	
	/**
	 * Returns the live registry list itself, so callers see later additions.
	 */
	public static ArrayList<MovingUnit> getAllObjects() {
		
		if (INSTANCES == null)
			INSTANCES = new ArrayList<MovingUnit>();
		
		return INSTANCES;
	}

	public MovingUnit(String imagePrefix, int speed, Class trackClass) {
		this(imagePrefix, 1.0f, speed, trackClass);
	}

	// Do not render in surfacesview
	@Override
	public boolean isVisible() {
		return IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES ? false : super.isVisible();
	}
	
	public SpriteHolder getIcon() {
		return icon;
	}
	
	public Constants.Direction getDirection() {
		return this.direction;
	}
	
	/**
	 * Both isMoving and isFinishedMoving are false when no move has been set.
	 */
	public boolean isMoving() {
		return moveModifier != null && moveModifier.getProgress() < 100;
	}
	
	public boolean isFinishedMoving() {
		return moveModifier != null && moveModifier.isFinished();
	}

	public boolean isValid() {
		return this.isValid;
	}

	public boolean isDriving() {
		return isMoving();
	}

	public Track getCurrentTrack() {
		return currentTrack;
	}
	
	/**
	 * Empty hook, called right after each new start position is set in onSceneUpdate.
	 */
	public void updateZindex() {}

	public void enableImageOnChangeOfDirection() {
		this.updateImageOnChangeOfDirection = true;
	}

	public void disableImageOnChangeOfDirection() {
		this.updateImageOnChangeOfDirection = false;
	}
	
	/**
	 * The direction is always stored; the sprite changes only when direction images are enabled
	 * and the matching image path exists.
	 */
	public void setDirection(Constants.Direction direction) {
		
		this.direction = direction;
		
		if (this.updateImageOnChangeOfDirection) {
			if (direction == Constants.Direction.WEST && this.imageWest != null)
				this.setSprite(Image.fromCache(imageWest));
			else if (direction == Constants.Direction.NORTH && this.imageNorth != null)
				this.setSprite(Image.fromCache(imageNorth));
			else if (direction == Constants.Direction.SOUTH && this.imageSouth != null)
				this.setSprite(Image.fromCache(imageSouth));
			else if (direction == Constants.Direction.EAST && this.imageEast != null)
				this.setSprite(Image.fromCache(imageEast));
		}
	}

	public void removeFromScene() {

		if (this.icon != null) {
			this.icon.setVisible(false);
			this.icon.setSprite(null);
		}
		
		this.setVisible(false);
		this.setSprite(null);
	}

	/**
	 * Returns true for a point inside the unit's box. Outside it, the point must fall in the
	 * visible icon widened by the margin. The result is always false in the SURFACES view, while
	 * dragging, or if reading positions throws.
	 */
	public boolean isCLicked(int x, int y) {
	
		boolean result = true;
		
		if (IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES) 
			result = false;
		else if (IsometricGame.getMode() == IsometricGame.Mode.DRAGGING)
			result = false;
		else {
		try {
			final int ox = this.getX();
			final int oy = this.getY();
			final int w = this.getWidth();
			final int h = this.getHeight();
			
			if (x < ox || x > ox + w || y < oy || y > oy + h) {
				
				// Check if the icon was selected
				final SpriteHolder icon = this.getIcon();
	
				if (icon != null) {
	
					if (icon.isVisible()) {
	
						final int margin = 15;
						// The icon area is widened by a 15 px margin on each side: icon at x=100,
						// width 40, accepts x 86..154.
						final int icon_x = x - icon.getX() + margin;
						final int icon_y = y - icon.getY() + margin;
	
						// The +30 is twice the 15 px margin, one margin for each side.
						if (icon_x > 0 && icon_x < icon.getWidth() + 30 && icon_y > 0 && icon_y < icon.getHeight() + 30) {
							result = true;
						}
						else {
							result = false;
						}
					}
					else {
						result = false;
					}
					
				}
				else {
					result = false;
				}
			}
		}
		catch (Exception e) {
			result = false;
		}
	}
	
		return result;
	}

	@Override
	public void onRemoveFromScene() {
		if (this.icon != null)
			this.icon.setSprite(null);
		super.onRemoveFromScene();
	}
	
	/**
	 * True only for the two exact north/south and east/west pairs.
	 */
	private boolean isOppositeDirection(Constants.Direction dir1, Constants.Direction dir2) {
		return dir1 == Constants.Direction.NORTH && dir2 == Constants.Direction.SOUTH ||
				dir1 == Constants.Direction.SOUTH && dir2 == Constants.Direction.NORTH ||
				dir1 == Constants.Direction.EAST && dir2 == Constants.Direction.WEST ||
				dir1 == Constants.Direction.WEST && dir2 == Constants.Direction.EAST; 
	}
	
	/**
	 * A new step is planned only after the current move has finished, so each track-to-track hop
	 * completes before the next is chosen.
	 */
	@Override
	public void onSceneUpdate() {
		
		// Only move when the World is loaded
		if (!GameActivity.isLoadingCompleted()) return;
		
		// Already moving
		if (this.moveModifier != null && this.moveModifier.isFinished() == false) return;
		
		boolean checkOppositeDirection = true;
		
		// New unit just created ?
		if (this.currentTrack == null) {
			// A new unit starts on a random track, and the U-turn check is switched off so any
			// first direction is allowed.
			this.currentTrack = Track.getRandom(trackClass);
			checkOppositeDirection = false;
		}
		
		// If no next track is found or something is broken, remove from the scene
		try {
			if (this.currentTrack == null) return;

			final ArrayList<Track.TrackNeighbour> neighbours = this.currentTrack.getNeighbours();
			if (neighbours.size() > 0) {
				
				// Randomly navigate to one of the neighbours
				Track.TrackNeighbour neighbour = null;
				
				Collections.shuffle(neighbours);
				
				// The loop keeps the first shuffled neighbour that is not a reversal. If every
				// neighbour is a reversal, it ends on the last one, so at a dead end with a single
				// neighbour the unit turns back.
				for (int j = 0; j < neighbours.size() && (neighbour == null || (checkOppositeDirection && isOppositeDirection(neighbour.getDirection(), this.getDirection()))); j++)
					neighbour = neighbours.get(j);
				
				if (neighbour != null) {
					final Track nextTrack = neighbour.getTrack();
					
					this.setDirection(neighbour.getDirection());
					
					final int startX = this.currentTrack.getCenterPixelX()-this.getWidth()/2;
					// The +50 minus the unit height sets the unit's bottom edge 50 px below the
					// track's y position.
					final int startY = this.currentTrack.getY() + 50 - this.getHeight();
					final int endX   = nextTrack.getCenterPixelX()-this.getWidth()/2;
					final int endY   = nextTrack.getY() + 50 - this.getHeight();
					
					this.setLocation(startX, startY);
					updateZindex();
					this.setMoveModifier(new MoveModifier(startX, startY, endX, endY, speed));	
					this.currentTrack = nextTrack;

					this.setVisible(true);
					return;
				}
			}
			
		}
		catch (Exception e) {
			F.debug(e);
		}

		// Reached when no track could be found, the track has no neighbours, or an exception was
		// thrown.
		this.removeFromScene();
}

}
