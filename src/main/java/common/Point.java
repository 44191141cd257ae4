package common;

/**
 * Integer point (scene pixels or grid coordinates).
 */
public class Point {

	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Fractions are cut off, as for touch positions.
	 */
	public Point(float x, float y) {
		// The casts cut toward zero, so (2.9f, -0.5f) becomes (2, 0), not (2, -1).
		this((int) x, (int) y);
	}

	@Override
	public Point clone() {
		return new Point(x, y);
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
