/*
 * Models a river tile as a Track piece that picks its sprite from which sides connect to other
 * track pieces. Building or demolishing it asks each object on the surrounding tiles to re-run its
 * road check, since a river change can alter their connection. checkImage first refreshes the
 * neighbour list and shows only the red sprite while demolition is pending. Otherwise it maps the
 * north, south, east and west links to one of the numbered images named after imageName.
 */
package objects;

import common.Constants;

import drawables.Image;

import engine.GameActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

public class River extends Track {

	public static final String KEY = "river";

	public River(Integer identifier) {
		super(identifier, KEY, KEY);
	}

	@Override
	public void demolish() {
		// Base demolition runs first, so the neighbours re-check after the base has handled the
		// removal.
		super.demolish();

		ArrayList<TileNeighbour> neighbourList = null;

		// let the neighbouring objects re-check their road connection
		neighbourList = GameActivity.game_2.getGrid().getTile(getGridX(), getGridY()).getNeighbours();

		if (neighbourList != null) {
			for (TileNeighbour neighbour : neighbourList) {
				if (neighbour.getTile() != null) {
					if (neighbour.getTile().getObject() != null) {
						neighbour.getTile().getObject().performRoadCheck();
					}
				}
			}
		}
	}

	@Override
	public boolean build() {
		// Neighbours are notified only when the base build succeeds; a failed build returns false
		// without touching them.
		if (super.build() == false) {
			return false;
		}

		ArrayList<TileNeighbour> neighbourList = null;

		// let the neighbouring objects re-check their road connection
		neighbourList = GameActivity.game_2.getGrid().getTile(getGridX(), getGridY()).getNeighbours();

		if (neighbourList != null) {
			for (TileNeighbour neighbour : neighbourList) {
				if (neighbour.getTile() != null) {
					if (neighbour.getTile().getObject() != null) {
						neighbour.getTile().getObject().performRoadCheck();
					}
				}
			}
		}

		return true;
	}

	@Override
	public synchronized void checkImage(boolean recursive) {

		checkNeighbours();

		if (isMarkedForDemolishing()) {
			setVisible(false);
			red.setVisible(true);

			return;
		} else {
			setVisible(true);
			red.setVisible(false);
		}

		// Flags gathered from the track neighbours; several entries in the same direction still
		// set just one flag.
		boolean north = false, south = false, east = false, west = false;

		ArrayList<TrackNeighbour> trackNeighbours = getNeighbours();
		int index = 0;
		int len = trackNeighbours.size();

		for (int i = 0; i < len; i++) {
			if (trackNeighbours.get(i).getDirection() == Constants.Direction.NORTH) {
				north = true;
			} else if (trackNeighbours.get(i).getDirection() == Constants.Direction.SOUTH) {
				south = true;
			} else if (trackNeighbours.get(i).getDirection() == Constants.Direction.EAST) {
				east = true;
			} else if (trackNeighbours.get(i).getDirection() == Constants.Direction.WEST) {
				west = true;
			}
		}

		if (trackNeighbours == null || trackNeighbours.size() == 0) {
			index = 16;
		} else if (north && east && south && west) {
			index = 7;
		} else if (east && south && west) {
			index = 8;
		} else if (north && east && west) {
			index = 9;
		} else if (north && south && west) {
			index = 10;
		} else if (north && east && south) {
			index = 11;
		} else if (south && west) {
			index = 3;
		} else if (north && east) {
			index = 4;
		} else if (east && south) {
			index = 5;
		} else if (north && west) {
			index = 6;
		} else if (north && south) {
			index = 2;
		} else if (north) {
			index = 14;
		} else if (south) {
			index = 12;
		} else if (west && east) {
			index = 1;
		} else if (west) {
			index = 15;
		} else if (east) {
			index = 13;
		} else {
			index = 7;
		}

		// The sprite is reloaded only when the index changes, avoiding a cache lookup on each
		// call.
		if (index != currentIndex) {
			setSprite(Image.fromCache("images/" + imageName + index + ".png"));
			currentIndex = index;
		}

		// recursive check neighbours
		if (recursive) {
			len = trackNeighbours.size();
			for (int i = 0; i < len; i++) {
				Track neighbour = trackNeighbours.get(i).getTrack();
				if (neighbour.isMarkedForDemolishing() == false) {
					trackNeighbours.get(i).getTrack().neighboursChanged = true;
					trackNeighbours.get(i).getTrack().checkImage(false);
				}
			}
		}

		return;
	}
}
