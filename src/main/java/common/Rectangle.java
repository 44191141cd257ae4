package common;

import java.io.Serializable;

/**
 * Integer rectangle: top left corner plus size.
 */
@SuppressWarnings("serial")
public class Rectangle implements Serializable {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The left and top edges are inside, the right and bottom edges are not.
	 */
	public boolean contains(int px, int py) {
		// Rectangle(0, 0, 10, 10) holds (9, 9) but not (10, 10). A width or height of zero or less
		// holds no point.
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
