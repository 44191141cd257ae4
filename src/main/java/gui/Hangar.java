/*
 * Shows one hangar building in a single window: its name and preview, and the state of its
 * airplane, with the buttons that fit that state. `open` stores the hangar in a static field and
 * lazily builds the single instance. It then calls `update` to fill the views and shows the
 * window. `update` schedules itself again every 500 ms while the window is open, so the timers and
 * states stay current. `hide` drops the instance and the cached bitmaps, which ends that refresh
 * chain. The static hangar outlives `hide` and stays readable through `getLastHangarWindowViewed`
 * until `clearLastHangarWindowViewed` runs.
 */
package gui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.DataManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.Runway;

import vehicles.OwnAirplane;

public class Hangar extends Window
{
	/**
	 * The single window object. It is null whenever the window has been hidden, and `reload`
	 * checks this to stop refreshing.
	 */
	private static Hangar instance = null;
	
	private View view = null;
	private View airplane = null;
	private View airplaneOptions = null;
	private View airplaneTitle = null;
	private View airplaneTimer = null;
	private ImageView close = null;
	private ImageView hangarPreview = null;
	private ImageView airplaneTitleImage = null;
	private ImageView airplaneTimerImage = null;
	private ImageView airplanePreview = null;
	private ImageView flyButton = null;
	private ImageView sellButton = null;
    private TextView hangarTitle = null;
	private TextView airplaneTitleText = null;
	private TextView airplaneTimerText = null;
	private Button hangarDemolish = null;
	private Button buyPlane = null;
	private Button action = null;
	/**
	 * Static so it survives `hide`. `open` sets it, and every listener and `update` read it rather
	 * than a captured copy.
	 */
	private static objects.Hangar hangar = null;
	/**
	 * Each preview is cached once per window, so the 500 ms refresh does not rebuild it. Both are
	 * reset in `hide`.
	 */
	private Bitmap hangarPreviewBitmap = null;
	private Bitmap airplanePreviewBitmap = null;
	
	public static void clearLastHangarWindowViewed()
	{
		hangar = null;
	}
	
	public static objects.Hangar getLastHangarWindowViewed()
	{
		return hangar;
	}
	
	private Hangar()
	{
		super(R.layout.hangar, false);
	}
	
	public static void open(objects.Hangar _hangar)
	{
		// A second `open` while the window is visible is ignored, so an open window is never
		// switched to another hangar.
		if (!isOpen() && _hangar != null)
		{
			hangar = _hangar;
			// The hangar must be stored before `update` runs, because `update` returns early when
			// `hangar` is null.
			Hangar.checkInstance();
			instance.update();
			instance.show();
		}
	}
	
	public static void close()
	{
		if (instance != null)
		{
    		instance.hide();
		}
	}
	
	@Override
	public void hide()
	{
		// Closes the guide bubble that `update` may have shown.
		CiaGuide.close();
		super.hide();
		// Nulling the instance makes the pending `reload` runnable stop, and the next `open`
		// inflates a fresh window.
		instance = null;
		hangarPreviewBitmap = null;
		airplanePreviewBitmap = null;
	}
	
	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new Hangar();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		// Needs both a live instance and the window manager reporting this window visible.
		return (instance != null && WindowManager.isVisible(Hangar.class.getName()));
	}
	
	@Override
	public void getElements()
	{
		this.view = getView();
		this.airplane = view.findViewById(R.id.airplane);
		this.airplaneOptions = view.findViewById(R.id.airplane_options);
		this.airplaneTitle = view.findViewById(R.id.airplane_title);
		this.airplaneTimer = view.findViewById(R.id.airplane_timer);
		this.hangarPreview = (ImageView) view.findViewById(R.id.hangar_preview);
		this.airplaneTitleImage = (ImageView) view.findViewById(R.id.airplane_title_image);
		this.airplaneTimerImage = (ImageView) view.findViewById(R.id.airplane_timer_image);
		this.airplanePreview = (ImageView) view.findViewById(R.id.airplane_preview);
		this.hangarDemolish = (Button) view.findViewById(R.id.button_destroy);
		this.flyButton = (ImageView) view.findViewById(R.id.airplane_fly);
		this.sellButton = (ImageView) view.findViewById(R.id.airplane_sell);
		this.hangarTitle = (TextView) view.findViewById(R.id.hangar_title);
		this.airplaneTitleText = (TextView) view.findViewById(R.id.airplane_title_text);
		this.airplaneTimerText = (TextView) view.findViewById(R.id.airplane_timer_value);
		this.buyPlane = (Button) view.findViewById(R.id.button_buy_plane);
		this.action = (Button) view.findViewById(R.id.button_action);
		this.close = (ImageView) view.findViewById(R.id.hangar_close);
	}
	
	@Override
	public void addListeners()
	{
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks are ignored while another window, such as a dialog on top, holds focus.
				if (!hasFocus())
				{
					return;
				}
				
				hide();
			}
		});
		
		hangarDemolish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!hasFocus())
				{
					return;
				}
				
				// Demolition is refused while an airplane sits in the hangar. The confirmation
				// dialog only appears for an empty one.
				if (hangar.getAirplane() != null)
				{
					ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.cant_destroy_hangar));
				} 
				else
				{
					Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.destroy_building_confirm));
					Dialog.setOkListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (!WindowManager.hasFocus(Dialog.class.getName()))
							{
								return;
							}
							
							// `mayDemolish` is checked only at confirmation time, after the player
							// has already accepted the dialog.
							if (!hangar.mayDemolish())
							{
								ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_cant_be_destroyed));
							} 
							else
							{
								Hangar.hangar.startDemolish();
								hide();
								// After demolition starts, this window and every other open window
								// close.
								WindowManager.closeAll();
							}
						}
					});
					
					Dialog.open();
				}
			}
		});
		
		buyPlane.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!hasFocus())
				{
					return;
				}
				
				BuyAirplane.open();
			}
		});
	}
	
    /**
     * Rebuilds the whole window from the current hangar and airplane state, then schedules the
     * next refresh. It does nothing before inflation or without a hangar.
     */
    public void update()
    {
    	if (hangar == null || getView() == null)
    	{
    		return;
    	}
    	
    	// Holds a string resource id for the guide message. It stays 0 when no branch picks one,
    	// and then no guide is shown.
    	int cia = 0;
    	
    	if (hangarPreviewBitmap == null)
    	{
    		// The preview depends on both the object key and its upgrade level.
    		hangarPreviewBitmap = ObjectManager.getPreviewBitmap(hangar.getKey(), hangar.getCurrentUpgradeLevel());
    	}
    	
		final OwnAirplane plane = hangar.getAirplane();
		
    	hangarTitle.setText(hangar.getName());
    	setDirtyBitmap(hangarPreview, hangarPreviewBitmap);
    	
    	if (plane == null)
    	{
    		cia = R.string.hangar_is_empty;
    		buyPlane.setVisibility(View.VISIBLE);
			airplane.setVisibility(View.GONE);
    	}
    	else
    	{
    		buyPlane.setVisibility(View.GONE);
    		airplane.setVisibility(View.VISIBLE);
    		
    		if (airplanePreviewBitmap == null)
        	{
        		airplanePreviewBitmap = plane.getPreviewBitmap();
        	}
			
    		setDirtyBitmap(airplanePreview, airplanePreviewBitmap);
			
			// Recreated on every refresh so it captures the current `plane`. It is attached to the
			// sell button only in the in-hangar branch.
			View.OnClickListener sellListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!WindowManager.hasFocus(Hangar.class.getName()))
					{
						return;
					}
					
					// The price is read when the dialog opens, and that same value is credited on
					// confirm.
					final int sellPriceCash = plane.getSellPriceCash();
					Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.sell_airplane, F.numberFormat(sellPriceCash, false) + " " + GameActivity.instance.getResources().getString(R.string.cash)));
					Dialog.setOkListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (!WindowManager.hasFocus(Dialog.class.getName()))
							{
								return;
							}
							
							// Order of the sale: credit cash, drop the plane from game state,
							// detach it from its hangar, clear it, remove it from the data
							// manager, then free its preview.
							GameState.addCash(sellPriceCash, false);
							GameState.removeAirplane(plane);
							
							objects.Hangar hangar = plane.getHangar();
							
							if (hangar != null)
							{
								hangar.removeAirplane();
							}
							
							plane.clear();
							((DataManager) GameActivity.dcm).removeAirplane(plane);
							
							if (airplanePreviewBitmap != null)
							{
								airplanePreviewBitmap.recycle();
							}
							
							// With the plane gone, the `update` below takes the empty-hangar
							// branch and shows the buy button.
							airplanePreviewBitmap = null;
							Dialog.close();
							hangar.setDoorsClosed();
							update();
						}
					});
					Dialog.open();
				}
			};
			
			// Unlike the other listeners, it reads the plane from the hangar at click time. The
			// diamond cost is fixed when the dialog opens.
			View.OnClickListener speedUpListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!WindowManager.hasFocus(Hangar.class.getName()))
					{
						return;
					}
					
					final OwnAirplane plane = hangar.getAirplane();
					final int diamondsCost = plane.getSpeedupCostDiamonds();
					
					Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.speedup_dialog_diamonds, diamondsCost));
					Dialog.setOkListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (!WindowManager.hasFocus(Dialog.class.getName()))
							{
								return;
							}
							
							if (plane == null)
							{
								return;
							}
							
							// When diamonds are short, the bank opens with the missing amount. For
							// example, a cost of 12 with 5 owned opens it with 7.
							if (diamondsCost <= GameState.getAmountDiamonds())
							{
								plane.speedUp();
								GameState.substractDiamonds(diamondsCost);
								WindowManager.closeAll();
								Game.trackDiamondsEvent("Speedup flight", diamondsCost);
							} 
							else
							{
								GoToBank.open(diamondsCost - GameState.getAmountDiamonds());
							}
						}
					});
					
					Dialog.open();
				}
			};
			
			// Branch order sets priority: repair timer, then broken, then in the hangar, then
			// having a destination, else every detail row hidden.
			if (plane.getRepairTimeSecondsLeft() > 0)
			{
				cia = R.string.airplane_is_repairing;
				airplaneOptions.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.VISIBLE);
				airplaneTitle.setVisibility(View.VISIBLE);
				airplaneTitleText.setText(GameActivity.instance.getResources().getString(R.string.repairing));
				airplaneTitleImage.setImageResource(R.drawable.repair);
				airplaneTimerText.setText(F.timeFormat(plane.getRepairTimeSecondsLeft()));
				airplaneTimerImage.setImageResource(R.drawable.clock);
				
				if (plane.getRepairTimeSecondsLeft() > 0)
				{
					action.setVisibility(View.VISIBLE);
					action.setText(GameActivity.instance.getResources().getString(R.string.finish_repairing));
					action.setOnClickListener(speedUpListener);
				}
				else
				{
					action.setVisibility(View.GONE);	
				}
			}
			else if (plane.isBroken())
			{
				cia = R.string.airplane_is_broken;
				airplaneOptions.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.VISIBLE);
				airplaneTitle.setVisibility(View.VISIBLE);
				airplaneTitleText.setText(GameActivity.instance.getResources().getString(R.string.broken));
				airplaneTitleImage.setImageResource(R.drawable.broken);
				
				// Captured at refresh time. The listener is rebuilt every 500 ms, so the price it
				// charges stays current.
				final int repairCostCash = plane.getRepairCostCash();
				
				airplaneTimerText.setText(F.numberFormat(repairCostCash, false));
				airplaneTimerImage.setImageResource(R.drawable.cash);
				action.setVisibility(View.VISIBLE);
				action.setText(GameActivity.instance.getResources().getString(R.string.repair_now));
				action.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!WindowManager.hasFocus(Hangar.class.getName()))
						{
							return;
						}
						
						// The exchange opens for the shortfall. For example, a cost of 500 with
						// 320 cash asks for 180.
						if (repairCostCash > GameState.getAmountCash())
						{
							Exchange.show(Exchange.Currency.CASH, repairCostCash - GameState.getAmountCash());
						} 
						else
						{
							plane.startRepairing();
							GameState.substractCash(repairCostCash);
						}
					}
				});
			}
			else if (plane.isInHangar())
			{
				// Only the guide message depends on a runway existing. The fly button is wired
				// either way.
				if (GameState.countFacilities(Runway.class) == 0)
				{
					cia = R.string.airplane_ready_runway_needed;
				}
				else
				{
					cia = R.string.airplane_ready_to_fly;
				}
				
				action.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.GONE);
				airplaneOptions.setVisibility(View.VISIBLE);
				airplaneTitle.setVisibility(View.GONE);
				
				flyButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!WindowManager.hasFocus(Hangar.class.getName()))
						{
							return;
						}
						
						// Cargo and passenger planes go to different destination lists.
						if (plane.isCargoPlane())
						{
							DestinationListForCargo.open(plane);
						} 
						else
						{
							DestinationListForPassengers.open(plane);
						}
					}
				});
				
				sellButton.setOnClickListener(sellListener);
			} 
			else if (plane.getDestination() != null)
			{
				// If none of the three states matches, `cia` stays 0 and no guide appears.
				if (plane.isOnRunway())
				{
					cia = R.string.airplane_on_runway;
				}
				else if (plane.isInAir())
				{
					cia = R.string.airplane_waiting_for_arrival;
				}
				else if (plane.isLanding())
				{
					cia = R.string.airplane_is_landing;
				}
					
				airplaneOptions.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.VISIBLE);
				
				// Cargo planes hide the title row. Passenger planes show the destination's name in
				// it.
				if (plane.isCargoPlane())
				{
					airplaneTitleImage.setImageResource(R.drawable.cargo_small);
					airplaneTitle.setVisibility(View.GONE);
				} 
				else
				{
					airplaneTitleImage.setImageResource(R.drawable.passengers_small);
					airplaneTitle.setVisibility(View.VISIBLE);
					airplaneTitleText.setText(plane.getDestination().getName());
				}
				
				airplaneTimerText.setText(F.timeFormat(plane.getArrivalTimeSecondsLeft()));
				airplaneTimerImage.setImageResource(R.drawable.clock);
				
				// Finishing early is offered only while airborne with time remaining, not on the
				// runway or while landing.
				if (plane.getArrivalTimeSecondsLeft() > 0 && plane.isInAir())
				{
					action.setVisibility(View.VISIBLE);
					action.setText(GameActivity.instance.getResources().getString(R.string.finish_flight));
					action.setOnClickListener(speedUpListener);
				}
				else
				{
					action.setVisibility(View.GONE);
				}
			} 
			else
			{
				airplaneTimer.setVisibility(View.GONE);
				action.setVisibility(View.GONE);
				airplaneOptions.setVisibility(View.GONE);
				airplaneTitle.setVisibility(View.GONE);
			}
    	}
    	
    	// Runs on every refresh, but only while this window itself has focus and not under a
    	// dialog.
    	if (cia > 0 && WindowManager.hasFocus(Hangar.class.getName()))
    	{
			CiaGuide.show(Game.Character.TOM, GameActivity.instance.getResources().getString(cia));
		}
    	
    	reload();
    }
    
    private void reload()
    {
		// The no-argument Handler posts to the calling thread's looper. The runnable re-enters
		// `update` only while the instance exists and is visible.
		new Handler().postDelayed(new Runnable()
    	{
			@Override
			public void run()
			{
				if (Hangar.instance != null && Hangar.isOpen())
				{
					Hangar.instance.update();
				}
			}
		}, 500);
    }
}
