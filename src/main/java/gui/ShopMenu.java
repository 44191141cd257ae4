/*
 * Runs the in-game shop window as one lazily created instance whose layout switches between a main
 * screen of category icons and an item grid for a single category. The static activeType holds the
 * current category, and setType posts the switch to the UI thread. That switch refreshes the medal
 * counts, shows or hides the option rows, back button and grid, sets the title and attaches the
 * grid's data source. open applies activeType before showing. hide resets the category to MAIN,
 * detaches and drops the grid caches and clears the instance, so the next open inflates a fresh
 * window. Icon and back listeners go through setType and then showCiaGuide, which shows a guide
 * for the new category.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;
import gui.component.TextStrokeView;
import gui.component.TwoWayGridView;

import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

public class ShopMenu extends Window {
	private static ShopMenu instance;
	/**
	 * Static so that a category set through setType while the window is closed is the one that
	 * open applies; hide puts it back to MAIN.
	 */
	private static Type activeType = Type.MAIN;
	private View shopIcon, airportIcon, airplanesIcon, housesIcon, accomodationsIcon, attractionsIcon, decorationsIcon, landmarkIcon, optionsRow1, optionsRow2, close, back;
	private TwoWayGridView grid;
	private TextStrokeView title, bronze_medals, silver_medals, gold_medals;
	private Button backButton;
	private View landmark_notification;
	private TextView landmark_notification_text;
	
	private ShopMenu() {
		super(R.layout.shopmenu, false);
	}
	
	/**
	 * This will open the last active submenu
	 */
	public static void open() {
		if (!isOpen()) {
			// override the user's last location so the hangar won't get opened
			Hangar.clearLastHangarWindowViewed();
			
			checkInstance();
			// The window is not open yet, so setType's isOpen() check is false and the views are
			// rebuilt even when activeType has not changed.
			setType(activeType);
			instance.show();
			showCiaGuide();
			trackPageview();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	@Override
	public void hide() {
		// Returns the layout to the main icon screen before hiding, so a reopened window does not
		// start inside a category grid.
		setType(Type.MAIN);
		if (grid != null) {
			// Detaches the adapter so the grid no longer holds item views once the window is gone.
			grid.setAdapter(null);
		}
		CiaGuide.close();
		super.hide();
		GridViewObjects.dropCache();
		GridViewTreasures.dropCache();
		activeType = Type.MAIN;
		System.gc(); // to clear images
		// Clearing the instance makes the next checkInstance inflate a new window rather than
		// reuse these views.
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new ShopMenu();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		// Needs both an instance and WindowManager reporting this class's window as visible, so an
		// inflated window that has not been shown counts as closed.
		return instance != null && WindowManager.isVisible(ShopMenu.class.getName());
	}
	
	@Override
	public void getElements() {
		View view = getView();
		shopIcon = view.findViewById(R.id.option1);
		airportIcon = view.findViewById(R.id.option2);
		airplanesIcon = view.findViewById(R.id.option3);
		housesIcon = view.findViewById(R.id.option4);
		accomodationsIcon = view.findViewById(R.id.option5);
		attractionsIcon = view.findViewById(R.id.option6);
		decorationsIcon = view.findViewById(R.id.option7);
		landmarkIcon = view.findViewById(R.id.option8);
		optionsRow1 = view.findViewById(R.id.options_row1);
		optionsRow2 = view.findViewById(R.id.options_row2);
		close = view.findViewById(R.id.close_shopmenu);
		back = view.findViewById(R.id.button);
		backButton = (Button)view.findViewById(R.id.button_back);
		grid = (TwoWayGridView)view.findViewById(R.id.grid);
		title = (TextStrokeView)view.findViewById(R.id.title);
		bronze_medals = (TextStrokeView)view.findViewById(R.id.medal_bronze_amount);
		silver_medals = (TextStrokeView)view.findViewById(R.id.medal_silver_amount);
		gold_medals = (TextStrokeView)view.findViewById(R.id.medal_gold_amount);
		landmark_notification_text = (TextView)view.findViewById(R.id.landmark_notification_text);
		landmark_notification = view.findViewById(R.id.landmark_notification);
		
		// Fresh views start out matching the current static category.
		setType(activeType);
	}
	
	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener acts only while hasFocus() is true. The category listeners also
				// ignore a click on the category that is already shown.
				if (hasFocus()) {
					Game.hud.showActionIcons();
					Game.hud.hideConfirmIcons();
					hide();
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.MAIN) {
					setType(Type.MAIN);
					showCiaGuide();
				}
			}
		});
		
		shopIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop icon does not switch to SHOP here. It opens Mall, restores the HUD
				// action icons and closes this menu.
				if (hasFocus() && activeType != Type.SHOP) {
					Mall.open();
					Game.hud.showActionIcons();
					Game.hud.hideConfirmIcons();
					hide();
				}
			}
		});
		
		airportIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.AIRPORT) {
					setType(Type.AIRPORT);
					showCiaGuide();
				}
			}
		});
		
		airplanesIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.AIRPLANE) {
					setType(Type.AIRPLANE);
					showCiaGuide();
				}
			}
		});
		
		housesIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.HOUSES) {
					setType(Type.HOUSES);
					showCiaGuide();
				}
			}
		});
		
		accomodationsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.ACCOMODATIONS) {
					setType(Type.ACCOMODATIONS);
					showCiaGuide();
				}
			}
		});
		
		attractionsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.ATTRACTIONS) {
					setType(Type.ATTRACTIONS);
					showCiaGuide();
				}
			}
		});
		
		decorationsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.DECORATIONS) {
					setType(Type.DECORATIONS);
					showCiaGuide();
				}
			}
		});
		
		landmarkIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.LANDMARK) {
					setType(Type.LANDMARK);
					showCiaGuide();
				}
			}
		});
	}
	
	public static ShopMenu.Type getActiveType() {
		return activeType;
	}
	
	/**
	 * Does not open the submenu (show at first when necessary)
	 * @param type
	 */
	public static void setType(final ShopMenu.Type type) {
		setType(type, false);
	}
	
	/**
	 * Does nothing when the requested type is already active and the window is open; otherwise the
	 * rebuild is posted through Game.executeOnUiThread. For example, setType(AIRPORT) while
	 * AIRPORT is on screen is skipped, but the same call while the window is closed rebuilds the
	 * views.
	 */
	public static void setType(final ShopMenu.Type type, final boolean open) {
		if (!type.equals(activeType) || !isOpen()) {
			Game.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					// we need to get the instance before proceeding
					checkInstance();
					
					// Drops cached object data before a new grid source is attached.
					GridViewObjects.dropCache();
					
					// set medal amounts
					instance.bronze_medals.setText(String.valueOf(GameState.getAmountBronzeMedals()));
					instance.silver_medals.setText(String.valueOf(GameState.getAmountSilverMedals()));
					instance.gold_medals.setText(String.valueOf(GameState.getAmountGoldMedals()));
					
					// activeType changes only inside this runnable, so a caller that reads
					// getActiveType right after setType may still see the previous value.
					activeType = type;
					if (activeType == Type.MAIN) {
						instance.optionsRow1.setVisibility(View.VISIBLE);
						instance.optionsRow2.setVisibility(View.VISIBLE);
						instance.back.setVisibility(View.GONE);
						instance.grid.setVisibility(View.GONE);
						instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_title));
						
						// count landmarks that can be built with the current medals
						int notification = 0;
						// Counts each landmark that is for sale, not yet built (countFacilities <=
						// 0) and affordable in at least one medal kind. The else-if chain counts a
						// landmark once even if several kinds suffice, and a requirement of 0
						// never counts. For example, a landmark needing 3 bronze with 5 bronze
						// owned adds 1. One needing 6 bronze and 2 silver, with 5 bronze and 2
						// silver owned, fails on bronze but adds 1 on silver.
						for (String key : GridObject.LANDMARK) {
							if (ObjectManager.isAvailableForSale(key) && GameState.countFacilities(key) <= 0) {
								int bronzeMedals = ObjectManager.bronzeMedalsNeededToBuild(key);
								int silverMedals = ObjectManager.silverMedalsNeededToBuild(key);
								int goldMedals = ObjectManager.goldMedalsNeededToBuild(key);
								if (bronzeMedals > 0 && bronzeMedals <= GameState.getAmountBronzeMedals()) {
									notification++;
								}
								else if (silverMedals > 0 && silverMedals <= GameState.getAmountSilverMedals()) {
									notification++;
								}
								else if (goldMedals > 0 && goldMedals <= GameState.getAmountGoldMedals()) {
									notification++;
								}
							}
						}
						
						if (notification > 0) {
							instance.landmark_notification.setVisibility(View.VISIBLE);
							instance.landmark_notification_text.setVisibility(View.VISIBLE);
							instance.landmark_notification_text.setText(String.valueOf(notification));
						}
						else {
							// Only the badge container is hidden; the text view's visibility is
							// left as it was.
							instance.landmark_notification.setVisibility(View.GONE);
						}
					}
					else {
						instance.optionsRow1.setVisibility(View.GONE);
						instance.optionsRow2.setVisibility(View.GONE);
						instance.back.setVisibility(View.VISIBLE);
						instance.grid.setVisibility(View.VISIBLE);
						instance.landmark_notification.setVisibility(View.GONE);
						// SHOP and CASH both fill the grid through GridViewTreasures, passing 2
						// and 1. The treasure view is recorded only if the window is already
						// visible, and trackPageview covers the SHOP case when the window opens.
						if (activeType == Type.SHOP) {
							instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_title));
							GridViewTreasures.attach(Game.instance, instance.grid, 2);
							if (ShopMenu.isOpen()) {
								treasuresAreVisible();	
							}
						}
						else if (activeType == Type.CASH) {
							instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_title));
							GridViewTreasures.attach(Game.instance, instance.grid, 1);
							if (ShopMenu.isOpen()) {
								treasuresAreVisible();	
							}
						}
						else {
							if (activeType == Type.ACCOMODATIONS) {
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_accomodations));
							}
							else if (activeType == Type.AIRPLANE) {
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_airplanes));
							}
							else if (activeType == Type.AIRPORT) {
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_airport));
							}
							else if (activeType == Type.ATTRACTIONS) {
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_attractions));
							}
							else if (activeType == Type.DECORATIONS) {
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_decorations));
							}
							else if (activeType == Type.HOUSES) {
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_houses));
							}
							else if (activeType == Type.LANDMARK) {
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_landmarks));
							}
							// Every other category keeps its own title and fills the grid from
							// GridViewObjects, keyed by the type.
							GridViewObjects.attach(Game.instance, instance.grid, activeType);
						}
					}
					// With open set, the window is shown through open(). Without it, a page view
					// is tracked only when the window is already visible.
					if (open) {
						open();
					}
					else if (isOpen()) {
						ShopMenu.trackPageview();
					}
				}
			});
		}
	}
	
	/**
	 * Will open the submenu necessary (show with animation)
	 * @param type
	 */
	public static void showType(final ShopMenu.Type type) {
		setType(type, true);
	}
	
	private static void showCiaGuide() {
		// Any current guide is closed first. MAIN and CASH match no branch, so they leave no guide
		// on screen.
		CiaGuide.close();
		
		if (activeType == Type.SHOP) {
			CiaGuide.show(Game.Character.SARAH, R.drawable.market, GameActivity.instance.getResources().getString(R.string.guide_shop_currencies));
		}
		if (activeType == Type.AIRPORT) {
			CiaGuide.show(Game.Character.TOM, GameActivity.instance.getResources().getString(R.string.guide_shop_airport));
		}
		if (activeType == Type.AIRPLANE) {
			CiaGuide.show(Game.Character.TOM, GameActivity.instance.getResources().getString(R.string.guide_shop_airplanes));
		}
		if (activeType == Type.HOUSES) {
			CiaGuide.show(Game.Character.ALEX, R.drawable.passengers, GameActivity.instance.getResources().getString(R.string.guide_shop_houses));
		}
		if (activeType == Type.ACCOMODATIONS) {
			CiaGuide.show(Game.Character.ALEX, R.drawable.cash, GameActivity.instance.getResources().getString(R.string.guide_shop_accomodations));
		}
		if (activeType == Type.ATTRACTIONS) {
			CiaGuide.show(Game.Character.SARAH, R.drawable.tourist, GameActivity.instance.getResources().getString(R.string.guide_shop_attractions));
		}
		if (activeType == Type.DECORATIONS) {
			CiaGuide.show(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.guide_shop_decorations));
		}
		if (activeType == Type.LANDMARK) {
			CiaGuide.show(Game.Character.SARAH, R.drawable.medal_gold, GameActivity.instance.getResources().getString(R.string.guide_shop_landmarks));
		}
	}
	
	private static void treasuresAreVisible() {
		// Stores the current "sessions" count as the last session in which the treasure grid was
		// on screen.
		int sessions = F.toInt(GameActivity.dcm.getGameStateProperty("sessions", ""), 0);
		GameActivity.dcm.setGameStateProperty("lastSessionTreasuresAreShown", sessions);
	}
	
	private static void trackPageview() {
		// Only the SHOP category is tracked as a page view, and it also records that treasures
		// were shown.
		if (activeType == Type.SHOP) {
			GameActivity.trackPageview("Currency menu");
			treasuresAreVisible();
		}
	}
	
	public enum Type {
		/**
		 * No icon in this class selects SHOP or CASH through setType; those types come from
		 * setType or showType calls made elsewhere.
		 */
		MAIN, SHOP, AIRPORT, AIRPLANE, HOUSES, ACCOMODATIONS, ATTRACTIONS, DECORATIONS, LANDMARK, CASH
	}
}
