/*
 * An InvisibleRoad behaves as a road that is never drawn (setSprite does nothing) and may be
 * placed anywhere. Its checkImage only refreshes the images of its neighbouring tracks.
 */
package objects;

import drawables.Sprite;

import java.util.ArrayList;

public class InvisibleRoad extends Road {
	public InvisibleRoad(Integer id) {
		super(id);
	}

	@Override
	public void setSprite(Sprite sprite) {
	}

	@Override
	public boolean isValidLocation() {
		return true;
	}

	/**
	 * Each neighbour not marked for demolishing is flagged as changed and redrawn with
	 * checkNeighbours false, so the refresh stops one step away.
	 */
	@Override
	public synchronized void checkImage(boolean checkNeighbours) {
		// Recursive ?
		if (checkNeighbours) {
			checkNeighbours();
			ArrayList<Track.TrackNeighbour> neighbours = getNeighbours();
			for (int i = 0, count = neighbours.size(); i < count; i++)
				if (!neighbours.get(i).getTrack().isMarkedForDemolishing()) {
					neighbours.get(i).getTrack().neighboursChanged = true; // Mark as changed
					neighbours.get(i).getTrack().checkImage(false);
				}
		}
	}

}
