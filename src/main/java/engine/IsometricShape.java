/*
 * Describes the diamond footprint of an object that covers size_x by size_y tiles, where x and y
 * are the top-left of its bounding box. The width and height are the tile sum times half the tile
 * size, and each corner is derived from these. getShape builds the polygon once and reuses it
 * until setLocation clears it; writing the public x or y fields directly does not clear it.
 */
package engine;

import common.Point;
import common.Polygon;

import java.util.ArrayList;

public class IsometricShape {

	public int x;
	public int y;
	
	private int size_x;
	private int size_y;
	private Polygon shape;
	
	public IsometricShape(Point location, int size) {
		this(location.x, location.y, size);
	}
	
	public IsometricShape(Point location, int size_x, int size_y) {
		this(location.x, location.y, size_x, size_y);
	}
	
	
	public IsometricShape(int x, int y, int size) {
		this(x, y, size, size);
	}
	
	
	public IsometricShape(int x, int y, int size_x, int size_y) {
		this(x, y, size_x, size_y, true);
	}
	
	

	
	/**
	 * For example, a 2 by 3 footprint is 5 * Tile.WIDTH / 2 wide and 5 * Tile.HEIGHT / 2 tall.
	 */
	public IsometricShape(int x, int y, int size_x, int size_y, boolean isDrawable) {
		this.x = x;
		this.y = y;
		this.size_x = size_x;
		this.size_y = size_y;
		width = (size_x + size_y) * Tile.WIDTH / 2;
		height = (size_x + size_y) * Tile.HEIGHT / 2;
		
		
		
		
	}
	
	
	protected int width;
	protected int height;
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	
	/**
	 * For a 1 by 1 footprint the corners are top (x+W/2, y), left (x, y+H/2), bottom (x+W/2, y+H)
	 * and right (x+W, y+H/2), with W and H the tile size.
	 */
	public Point getTopCorner() {
		return new Point(x + ((size_y * Tile.WIDTH) / 2), y);
	}
	
	public Point getLeftCorner() {
		return new Point(x, y + ((size_y * Tile.HEIGHT) / 2));
	}
	
	public Point getRightCorner() {
		return new Point(x + ((size_x + size_y) * Tile.WIDTH) / 2, y + ((size_x * Tile.HEIGHT) / 2));
	}
	
	public Point getBottomCorner() {
		return new Point(x + (size_x * Tile.WIDTH) / 2, y + (((size_x + size_y) * Tile.HEIGHT) / 2));
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public Point getLocation() {
		return new Point(getLeftCorner().x, y);
	}
	
	public void setLocation(Point location) {
		setLocation(location.x, location.y);
	}
	
	public void setLocation(float x, float y) {
		setLocation((int)x, (int)y);
	}
	
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		shape = null;
	}
	
	
	/**
	 * The corners are added in the order top, left, bottom, right, tracing the diamond outline in
	 * one direction.
	 */
	public Polygon getShape() {
		if(shape == null) {
			ArrayList<Point> points = new ArrayList<Point>();
			points.add(getTopCorner());
			points.add(getLeftCorner());
			points.add(getBottomCorner());
			points.add(getRightCorner());
			shape = new Polygon();
			int len = points.size();
			for(int i = 0; i < len; i++) {
				shape.addPoint(points.get(i).x, points.get(i).y);
			}
			points.clear();
		}
		return shape;
	}

	
}
