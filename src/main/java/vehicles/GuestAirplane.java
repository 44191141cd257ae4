/*
 * A guest plane is built from a GuestFlight and starts in state IN_AIR. On the incoming runway, a
 * click pays the flight's fuel and tourist point costs, grants its XP and starts loading. After
 * loading, a click sends it along the outgoing runway and diagonally off the map. checkState,
 * called repeatedly, moves it between LOADING, ON_RUNWAY_OUT, ON_RUNWAY_IN, TAKING_OFF and IN_AIR
 * based on the loading timer and the move modifiers. The profitCollected flag is shared by click
 * and checkState and limits the payment to one.
 */
package vehicles;

import common.Point;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;

import game.GameState;
import game.Sfx;

import gui.Exchange;

import java.util.ArrayList;

import managers.RewardManager;
import managers.SoundManager;

import objects.Destination;
import objects.GuestFlight;
import objects.MoveModifier;

/**
 * Like airplane but can have a flight with some profit.
 *
 */
public class GuestAirplane extends Airplane {

	/**
	 * Once true, clicks on the incoming runway do nothing, and a stopped plane is put on the
	 * outgoing runway instead of the incoming one.
	 */
	private boolean profitCollected = false;
	private int xpToCollect = 0;
	private GuestFlight flightData;

	public GuestAirplane(GuestFlight flightData) {
		super(flightData.getAirplaneKey());
		this.flightData = flightData;
		this.profitCollected = false;
		this.setDestination(flightData.getDestination());
		this.state = State.IN_AIR;
		updateImage();
	}
	
	
	@Override
	protected void updateImage() {
		// For example, key 3, imageIndex 0, frameCount 2 and frameIndex 1 give
		// images/airplanes/guest3_i1_f2.png; with a single frame the _f part is left out.
		setSprite(Image.fromCache("images/airplanes/guest"+getKey()+"_i"+(imageIndex+1)+(frameCount>1?"_f"+(frameIndex+1):"")+".png"));
	}


	/**
	 * On click starts loading or takes off if on runway out,
	 * collects the flight profit if on runway in.
	 * @return true if clicked on
	 */
	@Override
	public boolean click() {
		boolean result = true; 
		
		// While loading, checkState holds the state at LOADING, so this branch is only reached
		// before loading starts or after the timer has expired.
		if (state == State.ON_RUNWAY_OUT) { 
			if (loadingTimer == null) {
				startLoading();
			} else {
				takeOff();
			}
		} else if (state == State.ON_RUNWAY_IN) {
			if (profitCollected) {
				// do nothing
			} else {
				int fuel = flightData.getFuelCost();
				int tourists = flightData.getTouristPointsCost();
				// Fuel is checked before tourist points, so only the fuel exchange opens when both
				// are short. It asks for the shortfall, e.g. a cost of 50 with 30 held asks for
				// 20, and nothing is charged until both amounts suffice.
				if (fuel > GameState.getAmountFuel()) {
					Exchange.show(Exchange.Currency.FUEL, fuel-GameState.getAmountFuel());
				} else if (tourists > GameState.getAmountTouristPoints()) {
					Exchange.show(Exchange.Currency.TOURISTPOINTS, tourists-GameState.getAmountTouristPoints());
				} else {
					profitCollected = true;
					this.state = State.ON_RUNWAY_OUT;
					ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
					if (flightData.getProfitXP() > 0) {
						this.xpToCollect = flightData.getProfitXP();
						pairs.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), flightData.getProfitXP(), 1.0F));
					}
					// xpToCollect is still 0 here when the flight's XP profit is not positive, so
					// no XP is added.
					GameState.addXP(xpToCollect);
					xpToCollect = 0;
					GameState.substractFuel(fuel);
					GameState.substractTouristPoints(tourists);
					startLoading();
					if (pairs.size() > 0) {
						createLabels(pairs);
						this.animateProfitLabels();
					}
					Sfx.collect();
					RewardManager.guestAirplaneReceived();
				}
			}
		} else {
			result = false;
		}
		
		return result;
	}
	

	/**
	 * Returns status of super.startLanding().
	 * @return success
	 */
	@Override
	public boolean startLanding() {
		boolean landed = false;
		// check the super landing method
		if (super.startLanding()) {
			Sfx.prepareForLanding();
			landed = true;
		}
		return landed;
	}	
	@Override
	public boolean setDestination(Destination toDestination) {
		// No check is made on the destination, and the result is always true.
		destination = toDestination;
		return true;
	}
	
	
	/**
	 * Starts moving on the runway out. When finished it is on state IN_AIR.
	 */
	@Override
	public void takeOff() {
		if (this.state == State.ON_RUNWAY_OUT) {
			if (runway == null) {
				setOnRunway();
			} 
			// If setOnRunway found no runway, nothing happens and the plane stays in
			// ON_RUNWAY_OUT.
			if (runway != null) {			
				Point runwayStart = this.getLocationOnRunwayStart(runway);
				Point runwayEnd = this.getLocationOnRunwayEnd(runway);
				// The plane climbs at 45 degrees to the right map edge, and the shadow rises half
				// as far. With width 1000 and runway end (800,400), the plane goes to (1000,200)
				// and the shadow to (1000,300). Each leg lasts 10 units per horizontal pixel, so
				// 2000 here.
				Point offMap = new Point(GameActivity.getBackgroundTotalWidth(), runwayEnd.y-(GameActivity.getBackgroundTotalWidth()-runwayEnd.x));
				Point offMapShadow = new Point(GameActivity.getBackgroundTotalWidth(), runwayEnd.y-(GameActivity.getBackgroundTotalWidth()-runwayEnd.x)/2);
				this.setImageIndex(1);
				this.setLocation(runwayStart);
				this.setZindex();
				// move airplane
				this.setMoveModifier(new MoveModifier(
						runwayStart.x, runwayStart.y, 
						runwayEnd.x, runwayEnd.y, 
						Math.abs(runwayEnd.x-runwayStart.x) * 10,
						new MoveModifier(
								runwayEnd.x, runwayEnd.y, 
								offMap.x, offMap.y, 
								Math.abs(offMap.x-runwayEnd.x) * 10
						)
								
				));
				// move shadow
				this.shadowNorth.setMoveModifier(new MoveModifier(
						runwayStart.x, runwayStart.y, 
						runwayEnd.x, runwayEnd.y, 
						Math.abs(runwayEnd.x-runwayStart.x) * 10,
						new MoveModifier(
								runwayEnd.x, runwayEnd.y, 
								offMapShadow.x, offMapShadow.y, 
								Math.abs(offMap.x-runwayEnd.x) * 10
						)
				));
				// logic
				loadingTimer = null;
				this.state = State.TAKING_OFF;
				SoundManager.playSfx(getTakeOffSoundResourceId());
				icon.setImagePath("images/icon_transparent.png");
			}
		}
	}
	
	
	
	
	//******************************** state logic ************************************************
	/**
	 * Updates the logic of plane. 
	 * Changes states depending on moveModifiers finished.
	 */
	@Override
	public void checkState() {
		// The timer is checked first, so while it exists the state can only be LOADING or
		// ON_RUNWAY_OUT. The takeoff sound cue plays only on the change into ON_RUNWAY_OUT.
		if (loadingTimer != null) {
			if (loadingTimer.isExpired()) {
				if (this.state != State.ON_RUNWAY_OUT) {
					Sfx.readyForTakeoff();
				}
				this.state = State.ON_RUNWAY_OUT;
			} else {
				this.state = State.LOADING;
			}
		} else if (this.state == State.TAKING_OFF &&
				moveModifier != null && moveModifier.isFinished() &&
				(moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished())) {
			this.state = State.IN_AIR;
		} else if (moveModifier == null || (moveModifier.isFinished() && (moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished()))) {
			if (this.state == State.IN_AIR) {
				// This is reached on the call after a finished takeoff has set IN_AIR, and it
				// removes the plane from the game.
				GameState.removeAirplane(this);
			} else if (!profitCollected) {
				if (this.state != State.ON_RUNWAY_IN) {
					this.state = State.ON_RUNWAY_IN;
				}
			} else {
				this.state = State.ON_RUNWAY_OUT;
			}
		}
	}
}
