/*
 * Shows one grid object's details in a window with a relocate option and at most one main action,
 * chosen from the object's state: speed-up, upgrade or demolish. open fills the window through
 * update before showing it, and for terminals, traffic towers and the three fuel building types it
 * also opens the guide with that building's text. While the window stays visible, update
 * reschedules itself every 500 ms through reload, rebinding every button to current costs. The
 * static buttonClicked flag is shared by all action listeners to stop a committed action from
 * firing twice.
 */
package gui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ObjectManager;
import managers.WindowManager;

import objects.FuelDepot;
import objects.FuelPump;
import objects.FuelSilo;
import objects.GridObject;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;

public class Building extends Window {

	/**
	 * Created lazily by checkInstance and set to null in hide, so each opening after a close
	 * builds and inflates a new window.
	 */
	private static Building instance;
	/**
	 * The object being shown; every listener reads it at click time, and hide clears it.
	 */
	private GridObject object;

	/**
	 * Fetched only while null, so it is loaded once per opening; a level change while the window
	 * is open does not change the picture until it is reopened.
	 */
	private Bitmap previewBitmap;
	private ImageView close;
	private TextView title;
	private ImageView preview;
	private TextView properties;
	private Button button1, button2;
	private TextView buttonText1, buttonText2;
	private ImageView buttonImage1, buttonImage2;
	private View option1, option2;
	/**
	 * open sets it false, and each committed speed-up, upgrade or demolish sets it true, so later
	 * clicks do nothing until the next open. It starts true, so no action click passes before the
	 * first open.
	 */
	private static boolean buttonClicked = true;
	
	private Building() {
		super(R.layout.building, false);
	}

	public static void open(GridObject object) {
		// The call is ignored when the window is already visible or no object is given, so a
		// second tap does not replace the object being shown.
		if (isOpen() == false && object != null) {
		
			checkInstance();
			buttonClicked = false;
			
			instance.object = object;
			// update must run before show so the views hold this object's data; it also starts the
			// 500 ms refresh loop.
			instance.update();
			instance.show();

			// Each type check below is independent and opens the guide with that building's text;
			// the upgrade hint is appended only while the current level is below the maximum.
			if (object instanceof Terminal) {
			
				Terminal terminal = (Terminal)object;
				
				String text = GameActivity.instance.getResources().getString(R.string.your_terminal_can_hold_n_people, Terminal.getMaxPassengers());
				if (terminal.getCurrentUpgradeLevel() < terminal.getUpgradeMaxLevel())
					text += "\n" + GameActivity.instance.getResources().getString(R.string.you_can_upgrade_your_terminal);
				
				CiaGuide.show(Game.Character.SARAH, R.drawable.passengers, text);
			}
		
			if (object instanceof TrafficTower) {
			
				TrafficTower traffictower = (TrafficTower)object;
				
				String text = GameActivity.instance.getResources().getString(R.string.traffic_tower_description);
				if (traffictower.getCurrentUpgradeLevel() < traffictower.getUpgradeMaxLevel())
					text += " " + GameActivity.instance.getResources().getString(R.string.traffic_tower_upgrade);
				
				CiaGuide.show(Game.Character.SARAH, R.drawable.tourist, text);
			}
			
			
			if (object instanceof FuelDepot) {
			
				FuelDepot fueldepot = (FuelDepot)object;
				
				// The format takes two values: the literal 200 and the depot's current profit.
				String text = GameActivity.instance.getResources().getString(R.string.fuel_depot_description, 200, fueldepot.getCurrentProfit());
				if (fueldepot.getCurrentUpgradeLevel() < fueldepot.getUpgradeMaxLevel())
					text += " " + GameActivity.instance.getResources().getString(R.string.fuel_depot_upgrade);
				
				CiaGuide.show(Game.Character.SARAH, R.drawable.fuel, text);
			}
			
			
			if (object instanceof FuelPump) {
			
				FuelPump fuelpump = (FuelPump)object;
				
				String text = GameActivity.instance.getResources().getString(R.string.fuel_pump_description, fuelpump.getCurrentProfit());
				if (fuelpump.getCurrentUpgradeLevel() < fuelpump.getUpgradeMaxLevel())
					text += " " + GameActivity.instance.getResources().getString(R.string.fuel_pump_upgrade);
				
				CiaGuide.show(Game.Character.SARAH, R.drawable.fuel, text);
			}
			

			if (object instanceof FuelSilo) {
			
				FuelSilo fuelsilo = (FuelSilo)object;
				
				String text = GameActivity.instance.getResources().getString(R.string.fuel_silo_description, fuelsilo.getStorage());
				if (fuelsilo.getCurrentUpgradeLevel() < fuelsilo.getUpgradeMaxLevel())
					text += " " + GameActivity.instance.getResources().getString(R.string.fuel_silo_upgrade);
				
				CiaGuide.show(Game.Character.SARAH, R.drawable.fuel, text);
			}
		}
	}
	
	public static void close() {
		if (instance != null)
			instance.hide();
	}
	
	@Override
	public void hide() {
		// The guide that open may have started is closed together with the window.
		CiaGuide.close();
		super.hide();
		instance = null;
		object = null;
		previewBitmap = null;
	}
	
	/**
	 * Creates and inflates the window only when none exists; open needs this before update touches
	 * the views.
	 */
	public static void checkInstance() {
		if (instance == null) {
			instance = new Building();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		// Both must hold, so an instance that WindowManager reports as hidden still counts as
		// closed.
		return (instance != null && WindowManager.isVisible(Building.class.getName()));
	}
	
	public void getElements() {
		View view = getView();
		close = (ImageView)view.findViewById(R.id.close_building);
		
		title = (TextView)view.findViewById(R.id.building_name);
		preview = (ImageView)view.findViewById(R.id.building_preview);
		properties = (TextView)view.findViewById(R.id.building_properties);
		
		option1 = view.findViewById(R.id.option1);
		button1 = (Button)view.findViewById(R.id.button1);
		buttonImage1 = (ImageView)view.findViewById(R.id.button1_image);
		buttonText1 = (TextView)view.findViewById(R.id.button1_text);
		
		option2 = view.findViewById(R.id.option2);
		button2 = (Button)view.findViewById(R.id.button2);
		buttonImage2 = (ImageView)view.findViewById(R.id.button2_image);
		buttonText2 = (TextView)view.findViewById(R.id.button2_text);
	}
	
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only when hasFocus reports true.
				if (hasFocus()) {
					hide();
				}
			}
		});

	}
	
	/**
	 * Yields null unless the window is visible, so callers get an object only while it is on
	 * screen.
	 */
	public static StaticUnit getObject() {
		return (instance != null && WindowManager.isVisible(Building.class.getName()) ? instance.object : null);
	}
	
	@SuppressLint("StringFormatMatches")
	public void update() {
		if (object != null && getView() != null) {

			if (previewBitmap == null)
				previewBitmap = ObjectManager.getPreviewBitmap(object.getKey(), object.getCurrentUpgradeLevel());

			setDirtyBitmap(preview, previewBitmap);
			
			title.setText(object.getName());
			properties.setText(object.getSummary());
			
			// Relocate is the default second option; its listener is rebound on every refresh so
			// that it uses the current object.
			option2.setVisibility(View.VISIBLE);
			buttonImage2.setImageResource(R.drawable.option_relocate);
			buttonText2.setText(GameActivity.instance.getResources().getString(R.string.relocate));
			button2.setColor("black");
			button2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (buttonClicked == false && WindowManager.hasFocus(Building.class.getName())) {

						object.relocate();
						hide();						
					}
				}
			});
			
			// For states 2, 4 and 5 the first option becomes speed-up and relocate is hidden.
			// Otherwise upgrade takes precedence over demolish, and when neither is allowed
			// option1 is hidden.
			if (object.getState() == 2 || object.getState() == 5 || object.getState() == 4) {
			
				option1.setVisibility(View.VISIBLE);
				option2.setVisibility(View.GONE);
				
				// These values are captured when update runs, and the 500 ms refresh rebinds the
				// listener, so a click uses a cost that is at most about half a second old.
				final long speedup_diamonds = object.getSpeedUpCostDiamonds();
				final long speedup_seconds = object.getSpeedUpSeconds();

				properties.setText(object.getSummary() + "\n\n" + GameActivity.instance.getResources().getString(R.string.building_speedup_diamonds, speedup_diamonds));

				buttonImage1.setImageResource(R.drawable.option_speed);
				buttonText1.setText(GameActivity.instance.getResources().getString(R.string.speedup));
				button1.setColor("black");
				button1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (buttonClicked == false && WindowManager.hasFocus(Building.class.getName())) {
						
							// A shortfall goes to the bank: a cost of 30 with 12 diamonds on hand
							// opens GoToBank for 18.
							if (speedup_diamonds > GameState.getAmountDiamonds()) {
								long remaining_diamonds_needed = speedup_diamonds - GameState.getAmountDiamonds();
								GoToBank.open(remaining_diamonds_needed);
							}

							else if (object.getState() == 3) {
								// do nothing
							}
							else {
								// Reached only when the diamonds suffice and the state at click
								// time is not 3. The guard is set before paying, and diamonds are
								// deducted before speedUp runs.
								buttonClicked = true;

								GameState.substractDiamonds(speedup_diamonds);
								object.speedUp(speedup_seconds);

								Game.trackDiamondsEvent("Speedup", speedup_diamonds);
								Building.close();
							}
						}
					}
				});
				
			} else if (object.mayUpgrade() == true) {
			
				option1.setVisibility(View.VISIBLE);
				
				buttonImage1.setImageResource(R.drawable.option_upgrade);
				buttonText1.setText(GameActivity.instance.getResources().getString(R.string.upgrade));
				button1.setColor("black");
				button1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (buttonClicked == false && WindowManager.hasFocus(Building.class.getName())) {
						
							// Costs are read at click time. A cost of 0 skips that currency's
							// balance check and its tracking event.
							final long costCash = object.getUpgradeCostCash();
							final long costDiamonds = object.getUpgradeCostDiamonds();
						
							// Cash is checked first, so when both currencies fall short only the
							// exchange opens: a cost of 500 with 200 cash on hand asks for 300.
							if (costCash > 0 && costCash > GameState.getAmountCash()) {
								long remaining_cash_needed = costCash - GameState.getAmountCash();	
								Exchange.show(Exchange.Currency.CASH, remaining_cash_needed);
							}
							else if (costDiamonds > 0 && costDiamonds > GameState.getAmountDiamonds()) {
								long remaining_diamonds_needed = costDiamonds - GameState.getAmountDiamonds();		
								GoToBank.open(remaining_diamonds_needed);
							}
							else {
								buttonClicked = true;
								// No currency is deducted here; only tracking events are sent, one
								// for each non-zero cost.
								object.startUpgrade();
								if (costCash > 0) 
									Game.trackCashEvent("Upgrade", costCash);
								if (costDiamonds > 0) 
									Game.trackDiamondsEvent("Upgrade", costDiamonds);
								hide();
							}
						}
					}
				});
			}
			else if (object.mayDemolish() == true) {
			
				option1.setVisibility(View.VISIBLE);
				
				buttonImage1.setImageResource(R.drawable.option_demolish);
				buttonText1.setText(GameActivity.instance.getResources().getString(R.string.destroy));
				button1.setColor("black");
				button1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (buttonClicked == false && WindowManager.hasFocus(Building.class.getName())) {

							// Demolishing asks for confirmation first, and the OK listener checks
							// the Dialog's focus, not this window's.
							Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.destroy_building_confirm));
							Dialog.setOkListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (WindowManager.hasFocus(Dialog.class.getName())) {
										// mayDemolish is checked again because the object can
										// change between opening the dialog and confirming.
										if (object.mayDemolish() == false) { // make sure we can really destroy
											ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_cant_be_destroyed));
										}
										else {
											buttonClicked = true;
											object.startDemolish();						
											// Closes every window rather than only calling hide on
											// this one.
											WindowManager.closeAll();
										}												
									}
								}});
							Dialog.open();
						}
					}
				});
				
			} else {
				option1.setVisibility(View.GONE);
			}
			
			// Each update schedules the next one, which forms the refresh loop.
			reload();	
		}
	}

	/**
	 * Posts one delayed update on the calling thread's looper. The loop ends after the window is
	 * hidden, because the runnable checks instance and visibility before calling update.
	 */
	private void reload() {
	
 		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run() {

				if (instance != null && Building.isOpen() == true) {
					instance.update();
				}
        	}
		}, 500);
	}
}
