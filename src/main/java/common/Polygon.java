package common;

import java.util.ArrayList;

/**
 * Closed polygon of integer points, used for the tile diamonds.
 */
public class Polygon {

	private ArrayList<Point> points = new ArrayList<Point>();

	public Polygon() {
	}

	public void addPoint(int x, int y) {
		points.add(new Point(x, y));
	}

	public boolean contains(Point p) {
		return contains(p.x, p.y);
	}

	/**
	 * Even-odd rule: counts the edges a ray to the right of the point crosses.
	 */
	public boolean contains(int x, int y) {
		boolean inside = false;
		// j trails i by one and starts at the last point, so the closing edge from the last point
		// to the first is tested too. With no points the result is false.
		for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
			Point a = points.get(i);
			Point b = points.get(j);
			// Only edges that straddle row y pass the first test, so b.y - a.y is never zero there
			// and horizontal edges are skipped.
			if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (double) (b.y - a.y) + a.x)
				inside = !inside;
		}
		return inside;
	}
}
