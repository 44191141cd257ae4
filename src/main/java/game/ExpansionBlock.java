/*
 * Represents one purchasable plot of 8 by 8 tiles, addressed by block coordinates. The constructor
 * places its isometric shape and a buy-land sign; the sign is shown only while isAvailableToUnlock
 * holds. Clicking a visible sign opens BuyLand. unlock executes the block's ExpansionDefinition,
 * refreshes the grid's tile flags and re-evaluates the sign of every block. The prices come from
 * tables indexed by the number of expansions already made, are reduced for invalid tiles and are
 * halved during a sale.
 */
package game;

import definitions.ExpansionDefinition;

import drawables.Image;

import engine.IsometricShape;

import gui.BuyLand;

import managers.ApiManager;

import objects.SpriteHolder;

public class ExpansionBlock extends IsometricShape {
	private int coordX;
	private int coordY;
	private SpriteHolder sign;
	private boolean unlocked;
	public static final int WIDTH = 800;
	public static final int TILES_X = 8;
	public static final int HEIGHT = 400;
	public static final int TILES_Y = 8;
	
	protected ExpansionBlock(final int coordX, final int coordY) {
		// Isometric placement: block (0,0) sits at (1520, 130) and block (1,0) at (1920, 330).
		super((coordX - coordY) * WIDTH / 2 + 1920 - 400, (coordX + coordY) * HEIGHT / 2 + 130, TILES_X, TILES_Y);
		this.coordX = coordX;
		this.coordY = coordY;
		sign = new SpriteHolder();
		// Blocks that contain invalid tiles get a different sign image from complete 8x8 blocks.
		if(getNumberOfInvalidTiles() > 0)
			sign.setSprite(Image.fromCache("images/buy_land.png"));
		else
			sign.setSprite(Image.fromCache("images/buy_land_8x8.png"));
		// The sign is centred across the block width, with its bottom edge 200 px below the top
		// corner.
		sign.setLocation(getLeftCorner().x + (WIDTH - sign.getWidth()) / 2,  getTopCorner().y + 200 - sign.getHeight());
		sign.setVisible(isAvailableToUnlock());
		// This flag is cached here and set on unlock, whereas isAvailableToUnlock asks the
		// definitions afresh each time.
		unlocked = new ExpansionDefinition(coordX, coordY).isAlreadyExecuted();
	}
	
	public int getCoordX() {
		return coordX;
	}
	
	public int getCoordY() {
		return coordY;
	}

	public boolean checkClick(final int viewport_x, final int viewport_y) {
		if(sign.isVisible() && sign.getNonScaledBounds().contains(viewport_x, viewport_y)) {
			BuyLand.open(this);
			return true;
		}

		return false;
	}

	private int getNumberOfInvalidTiles() {
		int inValidTiles = 0;
		// Block (2,1) covers tile x 16 to 23 and y 8 to 15; note that GRID_TILETYPES is indexed
		// [y][x].
		for(int x = coordX*TILES_X ; x < (coordX + 1) * TILES_X; x++) {
			for(int y = coordY*TILES_Y; y < (coordY + 1) * TILES_Y; y++) {
				if(Game.GRID_TILETYPES[y][x] == -1)
					inValidTiles++;
			}
		}
		return inValidTiles;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public boolean isAvailableToUnlock() {
		// A block qualifies when it is not yet bought, has no more than 48 of its 64 tiles
		// invalid, and has a bought neighbour left, right (only for coordX below 6), above, or
		// below (only for coordY below 7).
		return 	new ExpansionDefinition(coordX, coordY).isAlreadyExecuted() == false &&
				getNumberOfInvalidTiles() <= 48 &&
				(coordX > 0 && new ExpansionDefinition(coordX-1, coordY).isAlreadyExecuted() ||
				 coordX < Math.ceil(7.0) - 1 && new ExpansionDefinition(coordX+1, coordY).isAlreadyExecuted() ||
				 coordY > 0 && new ExpansionDefinition(coordX, coordY-1).isAlreadyExecuted() ||
				 coordY < Math.ceil(8.0) - 1 && new ExpansionDefinition(coordX, coordY+1).isAlreadyExecuted());
	}

	public boolean unlock() {
		boolean returnValue  = false;
		if(isAvailableToUnlock()) {
			// returnValue is whatever execute reports; the grid refresh and sign updates below run
			// after it in either case.
			returnValue = new ExpansionDefinition(coordX, coordY).execute();

			Game.grid.expand();
			unlocked = true;
			sign.setVisible(false);
			// Buying this block can make its neighbours available, so every block's sign is
			// recomputed.
			for(ExpansionBlock block : Grid.getBlocks())
				block.sign.setVisible(block.isAvailableToUnlock());
		}
		return returnValue;
	}
	
	public int getCostCash() {
		int cost[] = {	50000, 100000, 500000, 1000000, 2000000, 3000000, 4000000, 5000000, 6000000, 7000000, 
						8000000, 9000000, 10000000, 12000000, 14000000, 16000000, 18000000, 20000000, 22000000,
						24000000, 26000000, 28000000, 30000000, 33000000, 36000000, 39000000, 42000000,
						45000000, 48000000, 54000000, 60000000, 60000000, 60000000
					 };
		// Once the count of expansions reaches the table length, the price is 0.
		if(ExpansionDefinition.expansionsExecuted() >= cost.length)
			return 0;
		int result = cost[ExpansionDefinition.expansionsExecuted()];
		int invalid = getNumberOfInvalidTiles();
		if (invalid > 0) {
			int totalTiles = 64;
			int availableTiles = totalTiles - invalid ;
			int percentage = ((availableTiles * 100) / totalTiles);
			// Example: 16 invalid tiles leave 48, which is 75%; with one expansion done, 100000
			// becomes 75000, and 37500 during a sale. The long cast keeps 60000000*100 from
			// overflowing int.
			result = (int) ((long) result * percentage / 100);  
		}
		if(ApiManager.isExpansionSale())
			result = (int) Math.ceil(result / 2.0);
		return result;
	}
	
	public int getCostDiamonds() {
		int cost[] = {	50, 100, 150, 200, 250, 300, 350, 400, 500, 500, 
				        500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
				        500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
				        500, 500, 500, 500
				       };
		if(ExpansionDefinition.expansionsExecuted() >= cost.length)
			return 0;
		int result = cost[ExpansionDefinition.expansionsExecuted()];
		int invalid = getNumberOfInvalidTiles();
		if (invalid > 0) {
			int totalTiles = 64;
			int availableTiles = totalTiles - invalid ;
			int percentage = ((availableTiles * 100) / totalTiles);
			// Example: 20 invalid tiles give 44*100/64 = 68%, so a price of 500 becomes 340.
			result = result * percentage / 100;
		}
		
		if(ApiManager.isExpansionSale())
			result = (int) Math.ceil(result / 2.0);
		return result;
	}
}
