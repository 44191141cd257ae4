/*
 * Lays out SpriteHolders in a grid centred on a point of the screen, which defaults to the screen
 * centre. Each row takes the height of its tallest holder and each column the width of its widest,
 * with padding between cells and around the outside. updateSpriteHolders computes these sizes,
 * optionally stretches rows or columns towards the screen size minus the margins, and then places
 * each holder within its cell by the chosen horizontal and vertical alignment. Every cell must be
 * filled through setSpriteHolder before updateSpriteHolders runs.
 */
package drawables;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import java.util.ArrayList;

import objects.SpriteHolder;

public class TableLayout {
	
	private int margin = 0;
	private int padding = 0;
	
	private int rows = 0;
	private int columns = 0;
	
	private Integer center_x = null;
	private Integer center_y = null;

	private Align cellAlign = Align.CENTER;
	private VAlign cellVAlign = VAlign.MIDDLE;

	private ArrayList<ArrayList<SpriteHolder>> table;
	
	private Type type;

	public enum Align {
		LEFT, CENTER, RIGHT
	}

	public enum VAlign {
		TOP, MIDDLE, BOTTOM
	}

	public enum Type {
		AUTO, STRETCH, STRETCH_HORIZONTAL, STRETCH_VERTICAL
	}
	
	/*
	 * There is one MARGIN from the left or start side screen
	 * There is one PADDING between cells 
	 */
	public TableLayout(int rows, int columns, int margin, int padding) {
		this(rows, columns, margin, padding, Type.AUTO);
	}
	
	public TableLayout(int rows, int columns, int margin, int padding, Type type) {
		this.rows = rows;
		this.columns = columns;
		this.margin = margin;
		this.padding = padding;
		this.type = type;
		
		// Every cell starts as null and gets filled through setSpriteHolder.
		table = new ArrayList<ArrayList<SpriteHolder>>();
		for (int r = 0; r < rows; r++) {
			ArrayList<SpriteHolder> row = new ArrayList<SpriteHolder>();
			for (int c = 0; c < columns; c++) {
				row.add(null);
			}
			table.add(row);
		}
	}
	
	public void setCellAlign(Align cellAlign) {
		this.cellAlign = cellAlign;
	}
	
	public void setCellVAlign(VAlign cellVAlign) {
		this.cellVAlign = cellVAlign;
	}

	public void setSpriteHolder(SpriteHolder holder, int row, int column) {
		table.get(row).set(column, holder);
	}
	
	/**
	 * Without this call the centre is set to half the screen size on the first update and kept
	 * after that.
	 */
	public void setCenterLocationOnViewport(int x, int y) {
		center_x = x;
		center_y = y;
	}

	public void updateSpriteHolders() {

		int[] rowHeights = new int[rows];
		int[] columnWidths = new int[columns];

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				SpriteHolder holder = table.get(r).get(c);
				rowHeights[r] = Math.max(holder.getHeight(), rowHeights[r]);
				columnWidths[c] = Math.max(holder.getWidth(), columnWidths[c]);
			}
		}
		
		int w = F.sum(columnWidths);
		int h = F.sum(rowHeights);
		
		// Padding is counted once more than the cell count: a 3-column grid of widths 50, 60 and
		// 40 with padding 5 gives 150 + 20 = 170.
		w += (columns + 1) * padding;
		h += (rows + 1) * padding;

		int sW = MetaData.getScreenWidthPixels(GameActivity.instance);
		int sH = MetaData.getScreenHeightPixels(GameActivity.instance);

		int maxW = sW - margin * 2;
		int maxH = sH - margin * 2;

		// Only STRETCH_HORIZONTAL widens columns and only STRETCH_VERTICAL heightens rows; AUTO
		// and STRETCH leave both differences at 0.
		int wDiff = (type == Type.STRETCH_HORIZONTAL) ? maxW - w : 0;
		int hDiff = (type == Type.STRETCH_VERTICAL) ? maxH - h : 0;

		if (center_x == null)
			center_x = sW / 2;
		if (center_y == null)
			center_y = sH / 2;
		
		int y = margin + padding;

		for (int r = 0; r < rows; r++) {
			
			int x = margin + padding;
			int rH = rowHeights[r];

			// the row height is stretched once per row
			if (hDiff > 0) 
				rH += hDiff * rH / h;

			for (int c = 0; c < columns; c++) {
				SpriteHolder holder = table.get(r).get(c);

				int rW = columnWidths[c];
				
				if (wDiff > 0) 
					rW += wDiff * rW / w;
				
				// Offsets are relative to the grid center. The x and y counters start at the
				// margin and the first padding rather than 0.
				int positionX = center_x + x - w / 2;
				int positionY = center_y + y - h / 2;

				if (cellAlign == Align.LEFT)
					positionX += padding;
				else if (cellAlign == Align.CENTER)
					positionX += (rW - holder.getWidth()) / 2;
				else if (cellAlign == Align.RIGHT)
					positionX += rW - holder.getWidth() - padding;

				if (cellVAlign == VAlign.TOP)
					positionY += padding;
				else if (cellVAlign == VAlign.MIDDLE)
					positionY += (rH - holder.getHeight()) / 2;
				else if (cellVAlign == VAlign.BOTTOM)
					positionY += rH - holder.getHeight() - padding;

				holder.setLocation(positionX, positionY);

				// The next column starts after this one's possibly stretched width plus padding,
				// so stretched cells push the ones after them.
				x += rW + padding;
			}
			
			y += rH + padding;
		}
	}
}
