/*
 * Placeable map building built on StaticUnit. It turns the unit's numeric state into gray
 * rendering, status icons, summary text and speed-up prices: states 2, 4 and 5 each run their own
 * construction, upgrade or demolition timer, and state 3 is where upgrades and demolition are
 * allowed. Taps arrive through checkClick, which hit-tests the status icon and then the per-pixel
 * alpha bitmap before calling click. click then acts on IsometricGame's mode: it toggles a
 * demolition mark, starts relocation or opens the Building panel. Build affordability puts
 * ObjectManager's medal and facility-cap checks ahead of StaticUnit's own check, and build,
 * relocate and speedUp report success to RewardManager or the guide.
 */
package objects;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Viewport;

import game.Game;
import game.GameState;

import gui.Building;
import gui.CiaGuide;

import managers.ObjectManager;
import managers.RewardManager;

public class GridObject extends StaticUnit
{
	/**
	 * Empty, so a lookup in it finds no key.
	 */
	public static final String[] PREMIUM = {};

	public static final String[] ACCOMODATION = {"hotel1",
		  	  	  	  	  	  	   		 		 "hotel6",
		  	  	  	  	  	  	   		 		 "resort1",
		  	  	  	  	  	  	   		 		 "megahotel",
		  	  	  	  	  	  	   		 		 "hotel_resort_1",
		  	  	  	  	  	  	   		 		 "resort2",
		  	  	  	  	  	  	   		 		 "hotel2",
		  	  	  	  	  	  	   		 		 "resort3",
		  	  	  	  	  	  	   		 		 "hotel3",
		  	  	  	  	  	  	   		 		 "hotel_resort_3",
		  	  	  	  	  	  	   		 		 "hotel_on_water_1",
		  	  	  	  	  	  	   		 		 "hotel_resort_4",
		  	  	  	  	  	  	   		 		 "resort4",
		  	  	  	  	  	  	   		 		 "airplanehotel",
		  	  	  	  	  	  	   		 		 "hotel4",
		  	  	  	  	  	  	   		 		 "resort5",
		  	  	  	  	  	  	   		 		 "hotel_resort_2",
		  	  	  	  	  	  	   		 		 "resort_on_water_1",
		  	  	  	  	  	  	   		 		 "hotel5",
		  	  	  	  	  	  	   		 		 "hotel_on_water_2",
		  	  	  	  	  	  	   		 		 "resort_on_water_2" };

	public static final String[] ATTRACTION = {"obstaclepark",
		  			  						   "bigpark",
		  			  						   "waterpark",
		  			  						   "cinema",
		  			  						   "gocart",
		  			  						   "ferriswheel",
		  			  						   "restaurant",
		  			  						   "water_attraction",
		  			  						   "rollercoaster",
		  			  						   "skatepark",
		  			  						   "casino",
		  			  						   "windtunnel",
		  			  						   "rollercoaster_on_water",
		  			  						   "crazy_rotor",
		  			  						   "monster_trucks",
		  			  						   "toboggan",
		  			  						   "airballoon" };

	public static final String[] AIRPORT = {"traffictower",
		  			  						"terminal",
		  			  					    "runway1",
		  			  					    "repairfacilitity",
		  			  					    "fueldepot",
		  			  					    "hangar1",
		  			  					    "hangar2",
		  			  					    "runway2",
		  			  					    "cargofacility",
		  			  					    "fuelpump",
		  			  					    "fuelsilo",
		  			  					    "hangar3",
		  			  					    "runway3",
		  			  					    "hangar4",
		  			  					    "runway4",
		  			  					    "hangar5" };

	/**
	 * GuestFlight builds its plane pool from this array in order, reading unlock level, minimum
	 * runway type and passenger count for each key from ObjectDefinition.
	 */
	public static final String[] AIRPLANE = {"plane1",
		  					    			 "plane2",
		  					    			 "plane_cargo1",
		  					    			 "plane3",
		  					    			 "plane4",
		  					    			 "plane_cargo2",
		  					    			 "plane6",
		  					    			 "plane7",
		  					    			 "plane8" };

	public static final String[] DECORATION = {"smallpark",
											   "fountain",
											   "plant1",
											   "flowers1",
											   "plant2",
											   "flowers2",
											   "palm1",
											   "flowers3",
											   "palm2",
											   "flowers4",
											   "palm3",
											   "bush1",
											   "thuja1",
											   "bush2",
											   "thuja2",
											   "bush3",
											   "thuja3",
											   "bush4",
											   "tree1",
											   "bush5",
											   "tree2",
											   "rocks1",
											   "tree3",
											   "rocks2",
											   "tree4",
											   "rocks3" };

	public static final String[] HOUSE = {"countryhouse",
		  								  "cozyhouse",
		  								  "housewithpool",
		  								  "bungalow",
		  								  "apartments",
		  								  "chalet",
		  								  "bigvilla",
		  								  "duplex",
		  								  "rowhouse",
		  								  "villa",
		  								  "manor",
		  								  "mansion" };

	public static final String[] LANDMARK = {"stonehenge",
  			 								 "samurai_monument",
  			 								 "acropolis",
  			 								 "pisa",
  			 								 "castle",
  	  										 "sphynx",
  	  										 "machu_picchu",
  	  										 "safari",
  	  										 "asian_temple1",
  	  										 "christ",
  	  										 "alcatraz",
  	  										 "rice_fields",
  	  										 "dragontower",
  	  										 "eiffeltower",
  	  										 "peace_monument",
  	  										 "rushmore",
  	  										 "statueofliberty",
  	  										 "the_white_house",
  	  										 "asian_temple2",
  	  										 "asian_temple3" };

	/**
	 * Fixed at construction from the key prefix, so tree1 to tree4 count as trees while the thuja,
	 * bush and palm keys do not.
	 */
	private boolean isTree;

	public GridObject(Integer id, String key, int state)
	{
		super(id, key, state);
		this.isTree = key.startsWith("tree");
		
		super.setEnableGlTextureDelete(false);
	}

	@Override
	public void activateUpdateIcon()
	{
		this.icon.setImagePath("images/icon_upgrade.png", 5);

	}

	@Override
	public void activateNoRoadIcon()
	{
		this.icon.setImagePath("images/icon_noroad.png", 8);

	}

	@Override
	public void finalize()
	{
		// Any Throwable raised by the superclass finalizer is caught and dropped here.
		try
		{
			super.finalize();
		}
		catch(Throwable e)
		{ }
	}

	@Override
	public Bitmap getAlphaBitmap()
	{
		// The unscaled alpha bitmap for the current upgrade level is flipped by F.mirrorImage when
		// isMirrored is set; checkClick reads its pixels at unit-local coordinates.
		Bitmap result = ObjectManager.getAlphaBitmapUnscaled(key, this.getCurrentUpgradeLevel());

		if(this.isMirrored())
			result = F.mirrorImage(result);

		return result;
	}

	public Bitmap getBitmap()
	{
		Bitmap result = ObjectManager.getBitmapUnscaled(key, this.getCurrentUpgradeLevel());

		if(this.isMirrored())
			result = F.mirrorImage(result);

		return result;
	}

	@Override
	public boolean relocate()
	{
		boolean success = false;
		// The guide's drag hint is shown only when StaticUnit accepted the relocation.
		if(super.relocate())
		{
			CiaGuide.show(Game.Character.ALEX, GameActivity.instance.getResources().getString(R.string.guide_building_drag_to_empty_space), false);
			success = true;
		}

		return success;
	}

	public boolean isTree()
	{
		return this.isTree;
	}

	@Override
	public boolean mayUpgrade()
	{
		// All three must hold: upgrades allowed for this type, state 3 and a current level below
		// the maximum, so level 2 of a maximum of 2 returns false.
		return this.allowUpgrades() &&
			   this.getState() == 3 &&
			  (this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel());
	}

	@Override
	public long getSpeedUpCostCash()
	{
		long result = 0;

		long speedTimeInSeconds = 0;

		int state = this.getState();
		
		// Only the timer that matches the current state counts: 2 construction, 4 upgrade, 5
		// demolition; a missing or finished timer leaves zero seconds and the price stays 0.
		if(state == 2 && this.constructionTimer != null && this.constructionTimer.getTimeLeftSeconds() > 0)
		{
			speedTimeInSeconds = this.constructionTimer.getTimeLeftSeconds();
		}
		else if(state == 4 && this.upgradeTimer != null && this.upgradeTimer.getTimeLeftSeconds() > 0)
		{
			speedTimeInSeconds = this.upgradeTimer.getTimeLeftSeconds();
		}
		else if(state == 5 && this.demolishTimer != null && this.demolishTimer.getTimeLeftSeconds() > 0)
		{
			speedTimeInSeconds = this.demolishTimer.getTimeLeftSeconds();
		}

		// Example: with 61 seconds left the loop runs at 61, 31 and 1, giving 750 cash; 30 seconds
		// gives one pass, 250.
		if(speedTimeInSeconds > 0)
		{
			long prize = 0;

			// 250 cash per started block of 30 seconds
			for(; speedTimeInSeconds > 0; speedTimeInSeconds -= 30)
				prize += 250;

			prize = Math.max(250, prize);
			prize = Math.max(250, prize);

			result = prize;
		}

		return result;
	}

	@Override
	public long getSpeedUpCostGold()
	{
		// Speed-ups on these objects are never priced in gold.
		return 0;
	}

	/**
	 * Uses the same state and timer choice as the cash price, but charges 0.31 diamond per started
	 * 30-second block, rounded up with a minimum of 1; e.g. 100 seconds gives four blocks, 1.24,
	 * so 2 diamonds.
	 */
	public long getSpeedUpCostDiamonds()
	{
		long result = 0;

		long speedTimeInSeconds = 0;

		int state = this.getState();
		
		if(state == 2 && this.constructionTimer != null && this.constructionTimer.getTimeLeftSeconds() > 0)
		{
			speedTimeInSeconds = this.constructionTimer.getTimeLeftSeconds();
		}
		else if(state == 4 && this.upgradeTimer != null && this.upgradeTimer.getTimeLeftSeconds() > 0)
		{
			speedTimeInSeconds = this.upgradeTimer.getTimeLeftSeconds();
		}
		else if(state == 5 && this.demolishTimer != null && this.demolishTimer.getTimeLeftSeconds() > 0)
		{
			speedTimeInSeconds = this.demolishTimer.getTimeLeftSeconds();
		}

		if(speedTimeInSeconds > 0)
		{
			double prize = 0;

			for(; speedTimeInSeconds > 0; speedTimeInSeconds -= 30)
				prize += 0.31;

			result = Math.max(1, (int) Math.ceil(prize));
		}

		return result;
	}

	@Override
	public void setState(int state)
	{
		super.setState(state);

		// The superclass stores the state first; the icon and graying changes are skipped in
		// DESTROY mode, and states other than 2, 3 and 5 keep their current look.
		if(IsometricGame.getMode() != IsometricGame.Mode.DESTROY)
		{
			if(state == 2)
			{
				this.icon.setImagePath("images/icon_construction.png");
				this.makeGray();
			}
			else if(state == 5)
			{
				this.makeGray();
			}
			else if(state == 3)
			{
				this.icon.setImagePath("images/icon_transparent.png");
				this.restoreOriginal();
			}
		}
	}

	@Override
	public boolean checkClick(int scene_x, int scene_y)
	{
		// The status icon is tested before the building beneath it and wins; bounds are exclusive,
		// so a tap exactly on the icon's left or top edge misses it.
		if(this.icon != null && this.icon.isVisible())
		{
			int icon_x = scene_x - this.icon.getX();
			int icon_y = scene_y - this.icon.getY();

			if(icon_x > 0 && icon_x < this.icon.getWidth() &&
			   icon_y > 0 && icon_y < this.icon.getHeight())
			{
				return this.click();
			}
		}

		// Scene coordinates become unit-local ones, which then index straight into the alpha
		// bitmap; a hit needs a pixel whose ARGB value is not 0.
		int x = scene_x - getX();
		int y = scene_y - getY();

		// first check the static rect on the tile...
		if(x > 0 && x < getWidth() &&
		   y > 0 && y < getHeight())
		{
			Bitmap bmp = getAlphaBitmap();

			// check if the right coordinates were calculated...
			if(bmp != null &&
			   !bmp.isRecycled() &&
			   x < bmp.getWidth() &&
			   y < bmp.getHeight())
			{
				// check if the bitmap's pixel at this tile's local coordinates has an alpha != 0
				if(bmp.getPixel(x, y) != Color.TRANSPARENT)
				{
					bmp.recycle();
					// handle building's click event
					return this.click();
				}
			}
		}

		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean click()
	{
		boolean result = false;

		// In DESTROY mode only a visible state-3 object toggles its mark; checking
		// isMarkedForDemolishing lets an already marked object be unmarked even when mayDemolish
		// is now false.
		if(IsometricGame.getMode() == IsometricGame.Mode.DESTROY &&
		   this.getState() == 3 &&
		   this.isVisible() &&
		   (this.mayDemolish() || this.isMarkedForDemolishing()))
		{
			this.setMarkForDemolishing(!this.isMarkedForDemolishing());
			result = true;
		}
		else if(IsometricGame.getMode() == IsometricGame.Mode.RELOCATE &&
				this.isVisible())
		{
			// RELOCATE mode reports the tap as handled even when relocate returns false.
			this.relocate();
			result = true;
		}
		else if(this.getState() != 1 &&
				IsometricGame.getMode() == IsometricGame.Mode.DEFAULT)
		{
            final GridObject object = this;
            
            // Building.open is posted through Game.executeOnUiThread rather than called here, so
            // the panel is opened on Android's UI thread; objects in state 1 open nothing.
            Game.executeOnUiThread(new Runnable()
			{
                @Override
                public void run()
                {
                    Building.open(object);
                }
			});

			result = true;
		}

		return result;
	}

	@SuppressWarnings({"deprecation"})
	@Override
	public void findSuitableBuildSpot()
	{
		// The object is first moved to the viewport centre and stays there if that spot is valid;
		// the search below runs only otherwise.
		this.centerOnViewport();

		if(this.isValidLocation() == false)
		{
			Integer gridX = this.getGridX();
			Integer gridY = this.getGridY();

			// Without grid coordinates the search starts at the far corner, pulled in by the
			// object's size; e.g. a 2 by 3 object starts at (54, 61).
			if(gridX == null || gridY == null)
			{
				gridX = 56 - this.getBlocksSizeX();
				gridY = 64 - this.getBlocksSizeY();
			}

			// The ring radius runs up to the larger of the two grid bounds plus one, 65.
			int max_distance = Math.max(56, 64) + 1;

			// search outwards in growing square rings around the start position
			for(int step = 1; step <= max_distance; ++step)
				for(int x = Math.max(0, gridX - step); x <= Math.min(56, gridX + step); x++)
					for(int y = Math.max(0, gridY - step); y <= Math.min(64, gridY + step); y++)
						if((x == gridX - step ||
							x == gridX + step ||
							y == gridY - step ||
							y == gridY + step) &&
							this.isValidLocation(x, y))
						{
							// Only cells on the border of the current ring are tested, so the
							// first valid cell found lies on the smallest ring around the start;
							// e.g. step 1 around (10,10) tests the eight cells from (9,9) to
							// (11,11) but not (10,10). If no ring holds a valid cell, the object
							// stays where centerOnViewport put it.
							this.setCoordinates(x, y);
							this.focus(false);
							return;
						}
		}
	}

	@Override
	public String getSummary()
	{
		// Timed states report their remaining time, and upgrading shows the next level, current
		// plus one. Otherwise a road warning appears only when this type checks for roads and has
		// none, and an empty string means nothing to report.
		if(this.getState() == 2)
		{
			return GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(this.getConstructionTimeLeftSeconds()));
		}
		else if(this.getState() == 4)
		{
			return GameActivity.instance.getResources().getString(R.string.upgrading_to_level, this.getCurrentUpgradeLevel() + 1) +
				   "\n\n" +
				   GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(this.getUpgradeTimeLeftSeconds()));
		}
		else if(this.getState() == 5)
		{
			return GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(this.getDemolishTimeLeftSeconds()));
		}
		else if(this.checkForRoad() && this.hasRoad() == false)
		{
			return GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}

		return "";
	}

	public long getProfitTime()
	{
		// GridObject keeps no profit timer: these accessors return 0 and null, and the setter
		// ignores its argument.
		return 0;
	}

	public Alert getProfitTimer()
	{
		return null;
	}

	public void setProfitTimer(Alert timer)
	{

	}

	@Override
	public void focus()
	{
		Viewport viewPort = Engine.viewport;

		if(viewPort != null)
		{
			// Zoom is reset before centring, and the centre is the middle of the object's pixel
			// rectangle; with no viewport nothing happens.
			viewPort.setZoom(Viewport.DEFAULT_ZOOM);
			viewPort.setCenter(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2);
		}
	}

	@Override
	public boolean iCanAffordToBuildThis()
	{
		boolean result = false;

		// Medals are checked in the order bronze, silver, gold, and a requirement of zero or less
		// means none. Once ObjectManager reports the facility cap reached, only the diamond cost
		// is compared with the player's diamonds and StaticUnit's own check is skipped.
		int requiredBronzes = ObjectManager.bronzeMedalsNeededToBuild(this.key);
		if(requiredBronzes <= 0 || requiredBronzes <= GameState.getAmountBronzeMedals())
		{
			int requiredSilvers = ObjectManager.silverMedalsNeededToBuild(this.key);
			if(requiredSilvers <= 0 || requiredSilvers <= GameState.getAmountSilverMedals())
			{
				int requiredGolds = ObjectManager.goldMedalsNeededToBuild(this.key);
				if(requiredGolds <= 0 || requiredGolds <= GameState.getAmountGoldMedals())
				{
					if(ObjectManager.maximumFacilitiesReached(this.key))
					{
						long requiredDiamonds = ObjectManager.getDiamondsCostWhenMaximumReached(this.key);
						if(requiredDiamonds <= GameActivity.game.getAmountDiamonds())
						{
							result = true;
						}
					}
					else
					{
						result = super.iCanAffordToBuildThis();
					}
				}
			}
		}

		return result;
	}

	@Override
	public long getConstructionDiamonds()
	{
		// Follows the same cap rule as iCanAffordToBuildThis, so this price matches the amount
		// that check compares against.
		if(maximumFacilitiesReached())
			return ObjectManager.getDiamondsCostWhenMaximumReached(getKey());
		else
			return super.getConstructionDiamonds();
	}

	@Override
	public boolean build()
	{
		boolean result = false;
		if(super.build())
		{
			// A null old location marks a first placement, which gets the construction icon and
			// gray look when there is build time and is reported through
			// RewardManager.objectBuilt; otherwise the build is a move and counts only as a
			// relocation.
			if(this.getOldLocation() == null)
			{
				if(this.getConstructionTime() > 0)
				{
					this.icon.setImagePath("images/icon_construction.png");
					this.makeGray();
				}

				RewardManager.objectBuilt(this);
			}
			else
			{
				RewardManager.objectRelocated();
			}
			
			result = true;
		}

		return result;
	}

	@Override
	public long getUpgradeXP()
	{
		// Upgrading and constructing these objects grant no XP.
		return 0;
	}

	@Override
	public long getConstructionXP()
	{
		return 0;
	}

	@Override
	public boolean speedUp(long seconds)
	{
		boolean result = false;
		// RewardManager hears about the speed-up only when StaticUnit applied it.
		if(super.speedUp(seconds))
		{
			RewardManager.speedUpExecuted();
			result = true;
		}
		
		return result;
	}

	@Override
	public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray)
	{
		// Image names come from ObjectManager by key; this object adds nothing to the lookup.
		return ObjectManager.getImageFileName(this.key, level, imageIndex, frame, preview, gray);
	}
}
