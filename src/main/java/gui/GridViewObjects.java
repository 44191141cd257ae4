/*
 * Builds the shop grid for one ShopMenu category and reacts to taps on it. attach filters the
 * category's keys to those ObjectManager reports available for sale; for landmarks it also drops
 * ones already built and sorts the rest. It hands a copy of the keys to ObjectsAdapter and
 * installs a click listener that opens the Airplane or ConstructionOption window. The adapter
 * renders each tile by inflating the construction_option layout, filling it and drawing it into an
 * off-screen bitmap. All state is static: the attached view, the KEYS list the listener indexes,
 * and every rendered bitmap, which dropCache recycles; attach calls dropCache first, so each new
 * grid replaces the previous one.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;
import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

public class GridViewObjects
{		
	/**
	 * Grid attached by the last successful attach; null after dropCache.
	 */
	private static TwoWayGridView view;
	/**
	 * Every tile bitmap rendered since the last dropCache. Each getView call appends a new one, so
	 * scrolling keeps growing this list until dropCache recycles them all.
	 */
	private static ArrayList<Bitmap> BITMAPS = new ArrayList<Bitmap>();
	/**
	 * Keys of the grid attached last, in display order; the click listener resolves positions
	 * against this list, not against the adapter's own copy.
	 */
	private static ArrayList<String> KEYS = new ArrayList<String>();	
	/**
	 * Category of the grid attached last; the click listener reads it at click time, not at attach
	 * time.
	 */
	private static ShopMenu.Type type;
	
	
	/**
	 * Detaches the listener and drawables from the current grid, forgets the grid, then recycles
	 * and clears every cached bitmap; when no grid is attached only the bitmap part runs.
	 */
	public static void dropCache ()
	{	
		if (view != null) 
		{	
			view.setOnItemClickListener(null);
			
			// Only API level 11 gets its adapter cleared before the drawables are unbound;
			// unbindDrawables clears it on every later level too.
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				view.setAdapter(null);
			}
			
			// The view is unbound before the loop below so no ImageView is still drawing a bitmap
			// when it gets recycled; drawing a recycled bitmap fails on Android.
			Window.unbindDrawables(view);
		}
		
		view = null;
				
		if (BITMAPS != null) 
		{
			for (Bitmap b : BITMAPS) 
			{
				if (b != null)  b.recycle();
			}
			BITMAPS.clear();
		}
	}
	
	
	/**
	 * A null _view returns at once and leaves all state, including the previously attached grid
	 * and its keys, untouched.
	 */
	public static void attach(Context context, TwoWayGridView _view, ShopMenu.Type _type) 
	{
		if (_view != null) 
		{
			// Clear memory (view and bitmaps) just in case
			dropCache();
			
			// Set the passed in view as our view
			view = _view;
				
			// Clear the KEYS array just in case.
			if (KEYS == null) KEYS = new ArrayList<String>();
			// The list is cleared in place rather than replaced, so the keys from the previous
			// grid are gone before the branches below refill it.
			KEYS.clear();
					
			// Set the type of the grid
			type = _type;
			
			// Populate KEYS values with only the enabled buildings array item
			if (type == ShopMenu.Type.AIRPLANE)
			{
				// Each non-landmark branch copies its category's array in array order, keeping
				// only keys that are available for sale; a type matching no branch leaves KEYS
				// empty, so the grid shows nothing.
				for (int i = 0; i < GridObject.AIRPLANE.length; i++) 
				{				
					if(ObjectManager.isAvailableForSale(GridObject.AIRPLANE[i]))
					{
						KEYS.add(GridObject.AIRPLANE[i]);
					}
				}
			}
			else if (type == ShopMenu.Type.AIRPORT)
			{
				for (int i = 0; i < GridObject.AIRPORT.length; i++)
				{				
					if(ObjectManager.isAvailableForSale(GridObject.AIRPORT[i]))
					{					
						KEYS.add(GridObject.AIRPORT[i]);
					}
				}
			}
			else if (type == ShopMenu.Type.HOUSES)
			{
				for (int i = 0; i < GridObject.HOUSE.length; i++)
				{							
					if(ObjectManager.isAvailableForSale(GridObject.HOUSE[i]))
					{					
						KEYS.add(GridObject.HOUSE[i]);
					}
				}
			}
			else if (type == ShopMenu.Type.ACCOMODATIONS)
			{
				for (int i = 0; i < GridObject.ACCOMODATION.length; i++)
				{				
					if(ObjectManager.isAvailableForSale(GridObject.ACCOMODATION[i]))
					{
						KEYS.add(GridObject.ACCOMODATION[i]);
					}
				}
			}
			else if (type == ShopMenu.Type.ATTRACTIONS)
			{
				for (int i = 0; i < GridObject.ATTRACTION.length; i++)
				{				
					if(ObjectManager.isAvailableForSale(GridObject.ATTRACTION[i]))
					{
						KEYS.add(GridObject.ATTRACTION[i]);
					}
				}
			}
			else if (type == ShopMenu.Type.DECORATIONS)
			{
				for (int i = 0; i < GridObject.DECORATION.length; i++)
				{				
					if(ObjectManager.isAvailableForSale(GridObject.DECORATION[i]))
					{
						KEYS.add(GridObject.DECORATION[i]);
					}
				}	
			}
			else if (type == ShopMenu.Type.LANDMARK)
			{
				int count; // 1 if this landmark has already been built, otherwise 0
				
				for (String s : GridObject.LANDMARK)
				{
					if (ObjectManager.isAvailableForSale(s)) 
					{									
						// Any existing instance of a landmark counts as built, so each landmark is
						// listed only until its first one exists.
						if(GameState.countFacilities(s) > 0)
						{
							count = 1;
						}
						else
						{
							count = 0;	
						}
				
						if(count <= 0)
						{
							KEYS.add(s);		
						}
					}
				}
				
				// Sort our LANDMARKS according to the amount of medals needed to unlock each one
				// item with not enough level (lock) should be in the end of list (but still sorted by medals)
				Comparator<String> KEYvalueComparator = new Comparator<String>() 
				{
				    // Orders unlocked before locked; within the same lock state, fewer total
				    // medals first, then a weighted cost, then key text. Example: A needs 2
				    // bronze, B needs 1 bronze and 1 silver; both total 2, costs are 2 and 101, so
				    // A comes first.
				    public int compare(String id1, String id2)
				    {
				    	int bronzeMedalsC1 = 0;
				    	int silverMedalsC1 = 0;
				    	int goldMedalsC1 = 0;
				    
				    	int bronzeMedalsC2 = 0;
				    	int silverMedalsC2 = 0;
				    	int goldMedalsC2 = 0;				    	
				    					    
				    	int result = 0;	
				    				    
				    	if (ObjectManager.isLocked(id1) == true && ObjectManager.isLocked(id2) == false)
				    	{
				    		result = 1; // entry 2 is returned first
				    	}
				    	else if (ObjectManager.isLocked(id1) == false && ObjectManager.isLocked(id2) == true)
				    	{
				    		result = -1; // entry 1 is returned first
				    	}
				    	else
				    	{

				    		bronzeMedalsC1 = ObjectManager.bronzeMedalsNeededToBuild(id1);
				    		silverMedalsC1 = ObjectManager.silverMedalsNeededToBuild(id1);
				    		goldMedalsC1 = ObjectManager.goldMedalsNeededToBuild(id1);
				    		
				    		bronzeMedalsC2 = ObjectManager.bronzeMedalsNeededToBuild(id2);
				    		silverMedalsC2 = ObjectManager.silverMedalsNeededToBuild(id2);
				    		goldMedalsC2 = ObjectManager.goldMedalsNeededToBuild(id2);
				    		
				    		// Plain count of medals of all kinds, so one gold counts the same as
				    		// one bronze at this stage.
				    		int medalsC1 = (bronzeMedalsC1 + silverMedalsC1 + goldMedalsC1);
				    		int medalsC2 = (bronzeMedalsC2 + silverMedalsC2 + goldMedalsC2);
				    		
				    		if (medalsC1 > medalsC2)
				    		{
				    			result = 1; // entry 2 is returned first
				    		}
				    		else if (medalsC1 < medalsC2)
				    		{
				    			result = -1; // entry 1 is returned first
				    		}
				    		else
				    		{
				    			// Weighting by 100 and 10000 makes a higher kind outweigh any
				    			// realistic amount of lower ones; as long as fewer than 100 of a
				    			// lower kind are needed, a single higher medal decides.
				    			int costC1 = bronzeMedalsC1 + (silverMedalsC1*100) + (goldMedalsC1*10000);
				    			int costC2 = bronzeMedalsC2 + (silverMedalsC2*100) + (goldMedalsC2*10000);
	
				    			if (costC1 > costC2)
				    			{
				    				result = 1; // entry 2 is returned first
				    			}
				    			else if (costC1 < costC2)
				    			{
				    				result = -1; // entry 1 is returned first
				    			}
				    			else // fall back to key order
				    			{		    					    			
				    				// The final fallback on the key's natural String order keeps
				    				// the comparison consistent, so equal-cost landmarks always
				    				// land in the same order.
				    				result = id1.compareTo(id2);
				    			}
				    		}
				    	}
				    	return result;
				    }
				};
				// Only landmarks are sorted; every other category keeps its array order.
				Collections.sort(KEYS, KEYvalueComparator);
			}
			
			
			// Clone keys
			ArrayList<String> _keys = (ArrayList<String>) KEYS.clone();

			// Assign an adapter to our view
			ObjectsAdapter adapter = new ObjectsAdapter(_keys);
			// The adapter gets a shallow copy, so clearing KEYS in a later attach doesn't change
			// the count this adapter reports.
			view.setAdapter(adapter);

			// Assign OnItemClickListener to the above view, so we can get feedback
			view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id)
				{
					// Airplane mode applies when this grid is the airplane category, when the
					// buy-airplane window is open, or when the focused shop shows airplanes.
					boolean showAirplanes = false;					
					
					// Both modes index KEYS, the keys of the grid attached last. The two fallbacks fire
					// only for a grid of another type, which can't be clicked while the airplane
					// list shows.
					if (type == ShopMenu.Type.AIRPLANE)
					{
						showAirplanes = true;						
					}
					else if (BuyAirplane.isOpen())
					{
						showAirplanes = true;						
					}
					else if (WindowManager.hasFocus(ShopMenu.class.getName()) && ShopMenu.getActiveType() == ShopMenu.Type.AIRPLANE)
					{
						showAirplanes = true;						
					}
					
					if (showAirplanes)
					{
						// Position indexes the static KEYS, which matches the adapter's copy only
						// while no other grid has been attached since.
						String key = KEYS.get(position);
						
						// An unlocked key opens Airplane in mode 0 and a locked key in mode 1,
						// closing BuyAirplane first; a null key does nothing.
						if (key != null && !ObjectManager.isLocked(key)) 
						{
							BuyAirplane.close();
							Airplane.open(key, 0);
						}
						else
						{
							if (key != null && ObjectManager.isLocked(key))
							{
								BuyAirplane.close();
								Airplane.open(key, 1);
							}
						}
					}
					else
					{
						// Construction taps are ignored unless the ShopMenu window has focus.
						if (WindowManager.hasFocus(ShopMenu.class.getName()))
						{
							String key = KEYS.get(position);
						
							if (key != null)
							{
								int bronzeMedals = ObjectManager.bronzeMedalsNeededToBuild(key);
								int silverMedals = ObjectManager.silverMedalsNeededToBuild(key);
								int goldMedals = ObjectManager.goldMedalsNeededToBuild(key);
								
								// Medal kinds are checked bronze, silver, then gold, and only the
								// first shortfall is reported. For example, with 5 bronze needed
								// and 3 held, the message gets 2 and the fixed number 5 for bronze
								// (15 silver, 30 gold).
								if (bronzeMedals > 0 && bronzeMedals > GameState.getAmountBronzeMedals())
								{
									Tutorial.showSimple(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars), GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars_how_to_receive, bronzeMedals - GameState.getAmountBronzeMedals(), 5));
								}
								else if (silverMedals > 0 && silverMedals > GameState.getAmountSilverMedals())
								{
									Tutorial.showSimple(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars), GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars_how_to_receive, silverMedals - GameState.getAmountSilverMedals(), 15));
								}
								else if (goldMedals > 0 && goldMedals > GameState.getAmountGoldMedals())
								{
									Tutorial.showSimple(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars), GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars_how_to_receive, goldMedals - GameState.getAmountGoldMedals(), 30));
								}								
								
								else if (!ObjectManager.isLocked(key))
								{
									// Once every medal requirement is met, the same mode
									// convention as airplanes applies: 0 for unlocked, 1 for
									// locked.
									ConstructionOption.open(key, 0);
									System.out.println("1111111111111111111111111");
								}
								else if (ObjectManager.isLocked(key)) 
								{
									ConstructionOption.open(key, 1);
									System.out.println("222222222222222222222");

								}
							}
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * Adapter over a fixed list of object keys; items and ids are just positions, and each view is
	 * a pre-rendered tile bitmap.
	 */
	public static class ObjectsAdapter extends BaseAdapter 
	{
		private ArrayList<String> keys;
		

		public ObjectsAdapter(ArrayList<String> keys) 
		{
			this.keys = keys;
		}
		

        public void unregisterDataSetObserver (DataSetObserver observer)
        {
        	// Null observers are skipped instead of being passed on to BaseAdapter.
        	if (observer != null) super.unregisterDataSetObserver(observer);
        }
        
        
		@Override
		public int getCount() {
			return keys.size();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the position itself; the click listener uses it to index KEYS rather than
			// asking the adapter for the key.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView view;
			
			if (convertView == null) { 
				// New cells are created with the Game.instance context rather than the parent's.
				view = new ImageView(Game.instance);
			} else {
				view = (ImageView) convertView;
			}

			// A fresh bitmap is rendered on every call, even for reused cells; earlier tiles are
			// never looked up again, only kept for dropCache.
			String key = keys.get(position);

			// Grab a bitmap for this key position
			Bitmap bitmap = getObjectBitmap(key);

			// Apply bitmap
			view.setImageBitmap(bitmap);
			
			return view;
		}
	}
	
	
	/**
	 * Gathers cost, medal, lock and sale data for the key, fills a freshly inflated
	 * construction_option layout, and draws it into a new transparent bitmap kept in BITMAPS.
	 */
	private static Bitmap getObjectBitmap(String key) 
	{
		long cDiamonds = 0;
		long cCash = 0;
		int bronzeMedals = 0; 
		int silverMedals = 0; 
		int goldMedals = 0;
		
		// Missing or unparsable construction prices fall back to 0 through F.toLong.
		cDiamonds = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
		cCash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);		
		
		bronzeMedals = ObjectManager.bronzeMedalsNeededToBuild(key); 
		silverMedals = ObjectManager.silverMedalsNeededToBuild(key); 
		goldMedals = ObjectManager.goldMedalsNeededToBuild(key);

		// Once the maximum number of this facility is reached, a cash price is replaced by
		// ObjectManager's diamond price; objects with no cash price keep their own diamond price.
		if (cCash > 0)
		{
			if (ObjectManager.maximumFacilitiesReached(key)) 
			{
				cDiamonds = ObjectManager.getDiamondsCostWhenMaximumReached(key);
				cCash = 0;
			}
		}
		
		boolean onSale = ApiManager.isItemOnSale(key);
		
		// Later assignments override earlier ones, so the label follows the priority diamonds,
		// gold, silver, bronze, cash. For example, 3 silver medals and 50 diamonds give
		// "50diamonds".
		String cost = String.valueOf(cCash) + "cash";
		
		if (bronzeMedals > 0)
		{
			cost = String.valueOf(bronzeMedals) + "bronzeMedals"; 
		}
		
		if (silverMedals > 0)
		{
			cost = String.valueOf(silverMedals) + "silverMedals"; 
		}
		
		if (goldMedals > 0)
		{
			cost = String.valueOf(goldMedals) + "goldMedals"; 
		}
		
		if (cDiamonds > 0)
		{
			cost = String.valueOf(cDiamonds) + "diamonds";
		}
		
		int unlockLevel = ObjectManager.getUnlockLevel(key);
		boolean locked = ObjectManager.isLocked(key);
		// Joins key, cost label, unlock level and the lock and sale flags as 0/1; for key k, 500
		// cash, level 4, unlocked and on sale this gives "k-500cash-4-0-1".
		String uniquekey = String.format("%s-%s-%d-%d-%d", key, cost, unlockLevel, locked ? 1 : 0, onSale ? 1 : 0);
		
		{
			// Inflate building option view
			View b = Game.instance.inflate(R.layout.construction_option);

			// Grab our subviews
			View back = b.findViewById(R.id.building_background);
			TextStrokeView title = (TextStrokeView) b.findViewById(R.id.building_title);
			TextStrokeView cValue = (TextStrokeView) b.findViewById(R.id.building_currency_value);
			ImageView currencyImage = (ImageView) b.findViewById(R.id.building_currency_image);
			ImageView preview = (ImageView) b.findViewById(R.id.building_preview);
			ImageView lock = (ImageView) b.findViewById(R.id.building_lock);
			ImageView sale = (ImageView) b.findViewById(R.id.building_sale);


			title.setText(ObjectDefinition.getProperty(key, "name"));

			if (onSale)
			{
				sale.setImageResource(R.drawable.sale25);
			}
			else
			{
				sale.setImageResource(R.drawable.transparent);
			}

			// A locked tile gets the gray back, the lock icon and the gray preview. Its price slot
			// shows the first medal requirement in the order bronze, silver, gold, otherwise
			// "Level" with the unlock level.
			if (locked) 
			{
				back.setBackgroundResource(R.drawable.buildingoption_back_gray);
				lock.setImageResource(R.drawable.building_locked);
				preview.setImageBitmap(ObjectManager.getGrayPreviewBitmap(key));

				if (bronzeMedals > 0)
				{
					currencyImage.setImageResource(R.drawable.medal_bronze_small);
					cValue.setText(String.valueOf(bronzeMedals));
				}
				else if (silverMedals > 0)
				{
					currencyImage.setImageResource(R.drawable.medal_silver_small);
					cValue.setText(String.valueOf(silverMedals));
				}
				else if (goldMedals > 0)
				{
					currencyImage.setImageResource(R.drawable.medal_gold_small);
					cValue.setText(String.valueOf(goldMedals));
				}				
				else
				{
					currencyImage.setImageBitmap(null);
					cValue.setText(GameActivity.instance.getResources().getString(R.string.level) + " " + unlockLevel);
				}				

			}
			else 
			{
				back.setBackgroundResource(R.drawable.buildingoption_back);
				preview.setImageBitmap(ObjectManager.getPreviewBitmap(key));
				lock.setImageBitmap(null);

				// On unlocked tiles the maximum-reached diamond price takes precedence over
				// medals, then medals, then diamonds, then cash; with none of these the tile reads
				// free and hides the icon.
				if (ObjectManager.maximumFacilitiesReached(key))
				{
					currencyImage.setVisibility(View.VISIBLE);
					currencyImage.setImageResource(R.drawable.diamond_small);
					cValue.setText(String.valueOf(ObjectManager.getDiamondsCostWhenMaximumReached(key)));
				}
				else if (bronzeMedals > 0)
				{
					currencyImage.setImageResource(R.drawable.medal_bronze_small);
					cValue.setText(String.valueOf(bronzeMedals));
				}
				else if (silverMedals > 0)
				{
					currencyImage.setImageResource(R.drawable.medal_silver_small);
					cValue.setText(String.valueOf(silverMedals));
				}
				else if (goldMedals > 0)
				{
					currencyImage.setImageResource(R.drawable.medal_gold_small);
					cValue.setText(String.valueOf(goldMedals));
				}				
				else
				{
					if (cDiamonds > 0)
					{
						currencyImage.setImageResource(R.drawable.diamond_small);
						cValue.setText(String.valueOf(cDiamonds));
					}
					else
					{
						// Show Cash
						if (cCash > 0) 
						{
							currencyImage.setVisibility(View.VISIBLE);
							currencyImage.setImageResource(R.drawable.cash_small);
							cValue.setText(F.numberFormat(cCash, false));
						}
						else
						{
							currencyImage.setVisibility(View.GONE);
							cValue.setText(GameActivity.instance.getResources().getString(R.string.free));
						}
					}
				}
			}							


			// The value is forced visible here; the icon keeps the GONE set for free items above.
			cValue.setVisibility(View.VISIBLE);

			// Create a bitmap that will have the dimensions of above view
			b.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// UNSPECIFIED specs let the layout take its natural size, which becomes the bitmap's
			// size.
			b.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// Draw subviews on a canvas that we will be using to draw our bitmap
			Bitmap alphaBitmap = F.createTransparentImage(b.getMeasuredWidth(), b.getMeasuredHeight());
			// Layout has to follow measure and come before draw; without it the children have no
			// positions and nothing is drawn.
			b.layout(0, 0, b.getMeasuredWidth(), b.getMeasuredHeight());
			b.draw(new Canvas(alphaBitmap));
			
			// Kept so that dropCache can recycle it later.
			BITMAPS.add(alphaBitmap);
			
			return alphaBitmap;
		}		 
	}	
}
