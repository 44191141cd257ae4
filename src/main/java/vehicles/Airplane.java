/*
 * Models one aircraft sprite that moves through the State cycle of hangar, runway, loading,
 * takeoff, air, landing and back onto the runway. The constructor reads the definition properties
 * for the key and builds two shadow sprites and an icon. onSceneUpdate runs each frame: it calls
 * the checkState hook, drops the runway pointer in off-runway states, picks the icon image,
 * animates frames, and sets which shadow shows. Location and z-index overrides pass the same
 * values to the shadows and icon so all three move and layer together. A runway is kept only when
 * the runway reports this plane as its airplane. Click, destination, takeoff and persistence
 * methods are no-ops or return neutral values in this class.
 */
package vehicles;

import android.graphics.Bitmap;

import common.Alert;
import common.F;
import common.Point;
import common.Timer;

import definitions.ObjectDefinition;

import drawables.Image;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Viewport;

import game.GameState;
import game.Sfx;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;

import managers.ObjectManager;
import managers.SoundManager;

import objects.Destination;
import objects.DestinationForPassengers;
import objects.GridObject;
import objects.Icon;
import objects.MoveModifier;
import objects.Runway;
import objects.SpriteHolder;

public class Airplane extends SpriteHolder {

	public static final String KEY = "plane";

	private String key; //object definition key
	private String name;

	/**
	 * isInHangar groups BROKEN, REPAIRING and IN_HANGAR, and isOnRunway groups ON_RUNWAY_OUT,
	 * ON_RUNWAY_IN and LOADING.
	 */
	public enum State {IN_HANGAR, BROKEN, REPAIRING, ON_RUNWAY_OUT, LOADING, TAKING_OFF, IN_AIR, LANDING, ON_RUNWAY_IN }
	protected State state = State.IN_HANGAR;
	
	/**
	 * Both indexes are zero-based; updateImage adds one to each when it builds the file name.
	 */
	protected int frameIndex = 0, imageIndex = 0, frameCount = 1;
	/**
	 * Created on the first visible update when there is more than one frame; its elapsed time
	 * alone picks the frame.
	 */
	private Timer animationTimer;
	
	protected Runway runway;
	private int minimumRunwayLevel;
	private int extraFuel;
	protected int passengersCapacity;
	protected int cargoCapacity;
	private int loadingTimeMillis;
	private int blocksX = 1;
	private int blocksY = 1;
	
	/**
	 * The landing sound starts once the move modifier's remaining time is at or below this many
	 * milliseconds; the constructor overrides it per key.
	 */
	private float landingSoundDurationMillis = 5173;
	/**
	 * Keeps the landing sound to one play per landing; it is reset whenever the state leaves
	 * LANDING and ON_RUNWAY_IN.
	 */
	private boolean landingSoundIsPlaying = false;
	private String takeoffSound = "takeoff1";
	private String landingSound = "landing1";

	protected Destination destination;
	protected Alert loadingTimer;
	protected Alert arrivalTimer;

	/**
	 * The north shadow shows for outgoing and airborne states, and the south shadow during landing
	 * and ON_RUNWAY_IN.
	 */
	protected SpriteHolder shadowNorth;
	protected SpriteHolder shadowSouth;
	protected Icon icon;

	public Airplane(String pKey) {
		key = pKey;

		name = ObjectDefinition.getProperty(key, "name");
		minimumRunwayLevel = F.toInt(ObjectDefinition.getProperty(key, "minRunwayType"), 0);
		extraFuel = F.toInt(ObjectDefinition.getProperty(key, "fuel"), 0);
		passengersCapacity = F.toInt(ObjectDefinition.getProperty(key, "passengers"), 0);
		cargoCapacity = F.toInt(ObjectDefinition.getProperty(key, "cargo"), 0);
		loadingTimeMillis = F.toInt(ObjectDefinition.getProperty(key, "loadingTime"), 0);
		frameCount = F.toInt(ObjectDefinition.getProperty(key, "frames"), 1);
		blocksX = F.toInt(ObjectDefinition.getProperty(key, "blocksX"), 1);
		blocksY = F.toInt(ObjectDefinition.getProperty(key, "blocksY"), 1);
		
		shadowNorth = new SpriteHolder();
		// Shadow paths follow the key, so "plane2" loads images/airplanes/plane2_shadow_north.png.
		shadowNorth.setSprite( Image.fromCache("images/airplanes/"+key+"_shadow_north.png") );
		shadowNorth.setVisible(false);
		
		shadowSouth = new SpriteHolder();
		shadowSouth.setSprite( Image.fromCache("images/airplanes/"+key+"_shadow_south.png") );
		shadowSouth.setVisible(false);

		// The plane's priority of 2 places it above its shadows at 1; setZindex(int) applies these
		// values again on every call.
		setZpriority(2);
		shadowNorth.setZpriority(1);
		shadowSouth.setZpriority(1);
		
		// runway is still null here, so setZindex gives the fallback z of 99999999.
		updateImage();
		setZindex();
		
		setPaintWhenOutsideViewport(true);
		shadowNorth.setPaintWhenOutsideViewport(true);
		shadowSouth.setPaintWhenOutsideViewport(true);
		
		//prevent delete of shared texture
		super.setEnableGlTextureDelete(false);
		shadowNorth.setEnableGlTextureDelete(false);
		shadowSouth.setEnableGlTextureDelete(false);
		
		icon = new Icon( this );
		
		// Keys not matched here keep the field defaults takeoff1, landing1 and 5173 ms.
		if( key.equals("plane1") ) {
			takeoffSound = "takeoff1";
			landingSound = "landing1";
			landingSoundDurationMillis = 5173;
		} else if( key.equals("plane2") || key.equals("plane3") || key.equals("plane_cargo1")  ) {
			takeoffSound = "takeoff2";
			landingSound = "landing2";
			landingSoundDurationMillis = 5173;
		} else if( key.equals("plane4") || key.equals("plane5") || key.equals("plane_cargo2")  ) {
			takeoffSound = "takeoff3";
			landingSound = "landing2";
			landingSoundDurationMillis = 6256;
		} else if( key.equals("plane6") || key.equals("plane7") || key.equals("plane8")  ) {
			takeoffSound = "takeoff4";
			landingSound = "landing3";
			landingSoundDurationMillis = 8227;
		}
	}

	/**
	 * Static so a definition can be checked without building a plane; any positive cargo value
	 * counts.
	 */
	public static boolean isCargoPlane( String pKey ) {
		return F.toInt(ObjectDefinition.getProperty(pKey, "cargo"), 0) > 0;
	}
	
	public boolean isCargoPlane() {
		return isCargoPlane( key );
	}

	@Override
	public void onRemoveFromScene() {
		if( icon!=null ) {
			icon.setSprite( null );
		}
	}
	
	public String getKey() {
		return key;
	}

	public int getTakeOffSoundResourceId() {
		return GameActivity.getRawResourceID(takeoffSound);
	}
	
	public int getLandingSoundResourceId() {
		return GameActivity.getRawResourceID(landingSound);
	}

	public int getExtraFuelNeedsPerFlight() {
		return extraFuel;
	}
	
	@Override
	public int getIconLocationY( int heightIcon ) {
		// For example, a height of 90 and an icon height of 20 give getY() + 30 - 10 - 10 = getY()
		// + 10.
		return getY() + getHeight()/3 - heightIcon/2 - ( 10 );
	}

	@Override
	public float getIconScale() {
		return 0.8f;
	}
	
	public String getName() {
		return name;
	}

	public Runway getRunway() {
		return runway;
	}

	public int getCargoCapacity() {
		return cargoCapacity;
	}

	public int getPassengersCapacity() {
		return passengersCapacity;
	}

	public int getMinimumRunwayLevel() {
		return minimumRunwayLevel;
	}

	public Bitmap getPreviewBitmap() {
		return ObjectManager.getPreviewBitmap(key);
	}

	public Destination getDestination() {
		return destination;
	}

	public boolean hasDestination() {
		// False in any hangar state, even when a destination is still set.
		return destination!=null && !isInHangar();
	}
	
	public boolean isBroken() {
		return state == State.BROKEN;
	}
	
	public boolean isRepairing() {
		return state == State.REPAIRING;
	}
	
	public boolean isInHangar() {
		return state == State.BROKEN || state == State.REPAIRING || state == State.IN_HANGAR;
	}

	public boolean isInAir() {
		return state == State.IN_AIR;
	}

	public boolean isLanding() {
		return state == State.LANDING;
	}
	
	public boolean isOnRunway() {
		return state == State.ON_RUNWAY_OUT || state == State.ON_RUNWAY_IN || state == State.LOADING;
	}
	
	public boolean isTakeOff() {
		return state == State.ON_RUNWAY_OUT;
	}
	
	public String getSummary() {
		return "";
	}

	public void focus() {
		focus(true);
	}
	
	/**
	 * Does nothing without a viewport; otherwise it can zoom to MIN_ZOOM, then centers on the
	 * sprite's middle.
	 */
	public void focus(boolean zoom) {
		Viewport v = Engine.viewport;
		if( v!=null ) {
			if( zoom ) {
				v.setZoom( Viewport.MIN_ZOOM );
			}
			v.setCenter( getX()+getWidth()/2, getY()+getHeight()/2 );
		}
	}
	
	/**
	 * Returns true without change when the plane is already on a runway and holds one. Otherwise
	 * it takes a free runway, but rejects it unless the runway's airplane is this plane, then
	 * places the plane at the runway start in ON_RUNWAY_OUT.
	 */
	public boolean setOnRunway() {
		if( !isOnRunway() || runway==null ) {
			runway = Runway.getFree(this);
			if( runway!=null && runway.getAirplane()!=this ) {
				runway = null;
			}
			if( runway==null ) {
				return false;
			}
			state = State.ON_RUNWAY_OUT;
			F.debug( " -> putting plane on runway with id: "+ runway.getId() );
			// z is set before the move because it is derived from the runway just taken.
			setZindex();
			setLocation( getLocationOnRunwayStart(runway) );
			icon.setImagePath("images/icon_transparent.png");
			setVisible(true);
			shadowNorth.setVisible(true);
			shadowSouth.setVisible(false);
		}
		return true;
	}
	
	public boolean click() {
		return false;
	}
	
	public boolean setDestination( Destination toDestination ) {
		return false;
	}
	
	/**
	 * Acts only from ON_RUNWAY_OUT; the loading timer and the collect effect start only when a
	 * runway is held, and the effect plays only for OwnAirplane.
	 */
	public void startLoading() {
		if( state == State.ON_RUNWAY_OUT ) {
			state = State.LOADING;
			if( runway == null ) {
				setOnRunway();
			}
			if( runway!=null ) {
				loadingTimer = Alert.setRelativeExpirationMillis( loadingTimeMillis );
				if( this instanceof OwnAirplane ) {
					Sfx.collect();
				}
			}
		}
	}
	
	public void takeOff() {}

	/**
	 * Acts only while IN_AIR, using the same runway ownership check as setOnRunway. It chains two
	 * moves: from an off-map point to the runway end, then from the end to the start. Each move
	 * takes 10 ms per pixel of horizontal distance.
	 */
	public boolean startLanding() {
		if( isInAir() ) {
			if( runway==null ) {
				runway = Runway.getFree(this);
			}
			if( runway!=null && runway.getAirplane()!=this ) {
				runway = null;
			}
			if( runway!=null ) {
				state = State.LANDING;
				
				Point runwayStart = getLocationOnRunwayStart(runway);
				Point runwayEnd = getLocationOnRunwayEnd(runway);

				//do animation
				Point offMap = new Point( GameActivity.getBackgroundTotalWidth(), runwayEnd.y - (GameActivity.getBackgroundTotalWidth() - runwayEnd.x) );
				Point offMapShadow = new Point( GameActivity.getBackgroundTotalWidth(), runwayEnd.y - (GameActivity.getBackgroundTotalWidth() - runwayEnd.x) /2 );

				setImageIndex(0);
				setLocation( runwayStart );
				setZindex();

				MoveModifier onFinishModifier = new MoveModifier( runwayEnd.x, runwayEnd.y, runwayStart.x, runwayStart.y,  Math.abs(runwayStart.x - runwayEnd.x) * 10  );
				setMoveModifier( new MoveModifier( offMap.x, offMap.y, runwayEnd.x, runwayEnd.y,  Math.abs(runwayEnd.x - offMap.x) * 10, onFinishModifier ) );
				shadowSouth.setMoveModifier( new MoveModifier( offMapShadow.x, offMapShadow.y, runwayEnd.x, runwayEnd.y,  Math.abs(runwayEnd.x - offMap.x) * 10,
						new MoveModifier( runwayEnd.x, runwayEnd.y, runwayStart.x, runwayStart.y,  Math.abs(runwayStart.x - runwayEnd.x) * 10  ) ) );
				moveModifier.start();
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Called at the start of each onSceneUpdate; empty in this class.
	 */
	public void checkState() {
	}
	
	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();

		checkState();

		// With the pointer cleared in these states, setZindex falls back to the fixed value.
		if( state == State.BROKEN || state == State.IN_AIR || state == State.IN_HANGAR || state == State.REPAIRING || state == State.TAKING_OFF ) {
			runway = null;
		}
		
		if( runway != null ) {
			setZindex();
		}
		
		// LANDING, ON_RUNWAY_OUT and TAKING_OFF keep their move modifiers; every other state stops
		// movement.
		if( state == State.BROKEN || state == State.IN_AIR || state == State.IN_HANGAR || state == State.LOADING || state == State.ON_RUNWAY_IN || state == State.REPAIRING ) {
			setMoveModifier( null );
		}

		if( state == State.IN_AIR ) {
			runway = null; //don't keep runway-pointer (if plane just took off or on route etc..)
			icon.setImagePath("images/icon_transparent.png");
		} else if( state == State.LOADING ) {
			icon.setImagePath("images/icon_loading.png");
		} else if( state == State.ON_RUNWAY_IN ) {
			// GuestAirplane arrivals show the xp icon; all others show cash.
			icon.setImagePath( this instanceof GuestAirplane? "images/icon_xp.png" : "images/icon_cash.png" );
		} else if( state == State.ON_RUNWAY_OUT ) {
			icon.setImagePath("images/icon_attention.png");
		} else {
			icon.setImagePath("images/icon_transparent.png");
		}
		
		//animate, but only if visible
		if( isVisible() ) {
			if( frameCount > 1 ) {
				if( animationTimer == null ) {
					animationTimer = new Timer();
				}
				// The frame changes every 100 ms: after 1250 ms with 4 frames, 12 % 4 gives frame
				// 0.
				setFrame( (int) ( (animationTimer.getProgressMillis() / 100) % frameCount) );
			}
		}
		
		//animate landing, flying and taking off
		if( state == State.LANDING || state == State.ON_RUNWAY_IN ) {
			// Image 0 (file suffix _i1) is used on approach and after landing, and image 1 (_i2)
			// otherwise.
			setImageIndex(0);
			shadowNorth.setVisible(false);
			shadowSouth.setVisible(true);

			if( !landingSoundIsPlaying ) {
				if( moveModifier!=null && moveModifier.getTotalTimeLeftMillis() <= landingSoundDurationMillis ) {
					landingSoundIsPlaying = true;
					SoundManager.playSfx( getLandingSoundResourceId() );
				}
			}
		} else {
			landingSoundIsPlaying = false;
			setImageIndex(1);
			shadowNorth.setVisible( isVisible() );
			shadowSouth.setVisible(false);
		}
		
		//set visibility
		if( IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES ) {
			setVisible(false);
		} else {
			// setVisible first gives both shadows the plane's value, then the next two lines
			// narrow them by state.
			setVisible( state == State.IN_AIR || isInHangar()? false : true );
			shadowSouth.setVisible( state == State.LANDING || state == State.ON_RUNWAY_IN );
			shadowNorth.setVisible( state == State.ON_RUNWAY_OUT || state == State.LOADING || state == State.TAKING_OFF || state == State.IN_AIR );
		}
		
	}
	
	@Override
	public void setFrame(int frameIndex) {
		// The sprite is reloaded only when the frame actually changes.
		if( this.frameIndex != frameIndex ) {
			this.frameIndex = frameIndex;
			updateImage();
		}
	}
	
	protected void setImageIndex( int index ) {
		if( imageIndex != index ) {
			this.imageIndex = index;
			updateImage();
		}
	}
	
	protected void updateImage() {
		// Key plane3, imageIndex 1, frameIndex 0 and 4 frames give
		// images/airplanes/plane3_i2_f1.png; with one frame, plane3_i2.png.
		setSprite( Image.fromCache("images/airplanes/" + key + "_i" + (imageIndex+1) +
				( frameCount>1? "_f" + (frameIndex+1) : "" ) + ".png" ) );
	}
	
	public static boolean checkClicked( int x, int y ) {
		// A list changed during iteration ends the search with false.
		try {
			for( Airplane a : GameState.getAirplanes() ) {
				if( a.isOnRunway() && a.isCLicked(x, y) ) {
					return true;
				}
			}
		} catch( ConcurrentModificationException e ) {}
		return false;
	}
	
	public boolean isCLicked( int x, int y ) {
		// Hits count only in the default view and mode, on the plane's bounds or on a visible
		// icon's bounds.
		return IsometricGame.getViewType() == IsometricGame.ViewType.DEFAULT && IsometricGame.getMode() == IsometricGame.Mode.DEFAULT &&
				( getNonScaledBounds().contains(x, y) ||  ( icon!=null && icon.isVisible() && icon.getNonScaledBounds().contains(x, y) ) );
	}
	
	public HashMap<String, String> getSqlProps() {
		return new HashMap<String, String>();
	}
	
	public static void loadFromDb( HashMap<String, String> pProps ) {}

	public void saveToDb() {}
	public void removeFromDb() {}
	
	/**
	 * A frameCount of 0 stops frame animation and drops the _f suffix from later image paths.
	 */
	public void clear() {
		clearProfitLabels();
		setVisible(false);
		if( icon!=null ) {
			icon.remove();
		}
		setSprite( null );
		frameCount = 0;
	}

	@Override
	public void setVisible( boolean visible ) { //propagate : hide shadows
		super.setVisible(visible);
		if( shadowNorth!=null ) {
			shadowNorth.setVisible( visible );
		}
		if( shadowSouth!=null ) {
			shadowSouth.setVisible( visible );
		}
	}
	public void setZindex() {
		try {
			if( runway != null ) {
				// z is taken from the runway's far corner cell as a 1x1 object; any exception is
				// logged and z is left unchanged.
				setZindex( GridObject.getZindex( runway.getGridX() + runway.getBlocksSizeX() - 1, runway.getGridY() + runway.getBlocksSizeY() - 1, 1, 1 ) );
			} else {		
				setZindex(99999999);
			}
		} catch ( Exception e ) {
			F.debug(e);
		}
	}

	@Override
	public void setZindex(int z) {
		setZpriority(2);
		shadowNorth.setZpriority(1);
		shadowSouth.setZpriority(1);
		super.setZindex(z, false);
		if( shadowNorth!=null ) {
			shadowNorth.setZindex(z, false);
		}
		if( shadowSouth!=null ) {
			shadowSouth.setZindex(z, false);
		}
	}
	
	public void setLocation( Point p ) {
		setLocation(p.x, p.y);
	}
	
	@Override
	public void setLocation(int pX, int pY) {
		super.setLocation(pX, pY);
		if( shadowNorth!=null ) {
			shadowNorth.setLocation(pX, pY);
		}
		if( shadowSouth!=null ) {
			shadowSouth.setLocation(pX, pY);
		}
		if( icon != null ) {
			// The icon is centered horizontally above the plane; larger planes push it down, e.g.
			// blocks 2x2 with height 150 give (150 - 4/2*50)/2 = 25.
			icon.setLocation( 
				pX + ( getWidth()-icon.getWidth() ) / 2,
				pY - icon.getHeight() + ( blocksX+blocksY<=2? 0 : (getHeight() - (blocksX*blocksY/2*50) ) / 2 ) 
			);
		}
	}

	public String getStateName() {
		// Hangar states map to "?".
		return state==State.LOADING? "LOADING" : (state==State.TAKING_OFF? "TAKING_OFF" : (state==State.IN_AIR? "IN_AIR" :
				(state==State.LANDING? "LANDING" : (state==State.ON_RUNWAY_IN? "ON_RUNWAY_IN" : (state==State.ON_RUNWAY_OUT? "ON_RUNWAY_OUT" : "?")))));
	}
	
	/**
	 * A null runway yields null after setOnRunway is called. The correction shifts a narrower
	 * plane across the runway: runway width 3 and blocksX 1 give +50 in x and -25 in y.
	 */
	public Point getLocationOnRunwayStart( Runway pRunway ) {
		if( pRunway==null ) {
			setOnRunway();
		}
		if( pRunway==null ) {
			return null;
		}
		int correctionX = (((pRunway.getBlocksSizeX()-blocksX) * 100) / 4);
		int correctionY = (((pRunway.getBlocksSizeX()-blocksX) *  50) / 4) *-1;
		return new Point(
				pRunway.getX() + correctionX,
				pRunway.getY() + pRunway.getHeight() - getHeight() + correctionY
		);
	}
	
	/**
	 * Same as the start point but moved along the runway length: block length 5 adds 200 in x and
	 * subtracts 100 in y.
	 */
	public Point getLocationOnRunwayEnd( Runway pRunway ) {
		if( pRunway==null ) {
			setOnRunway();
		}
		if( pRunway==null ) {
			return null;
		}
		int correctionX = (((pRunway.getBlocksSizeX()-blocksX) * 100) / 4);
		int correctionY = (((pRunway.getBlocksSizeX()-blocksX) *  50) / 4) *-1;
		return new Point(
				pRunway.getX() + ( (pRunway.getBlocksSizeY()-1) * 100 ) / 2 + correctionX,
				pRunway.getY() + pRunway.getHeight() - getHeight() - ( (pRunway.getBlocksSizeY()-1) *50 ) / 2 + correctionY
		);
	}
	
	/**
	 * Uses the key's digits minus one, so "plane4" checks "plane3"; it returns the first
	 * destination in list order that plane3 can't serve. "plane1" gives 0 and returns null.
	 */
	public DestinationForPassengers getFirstDestinationForPlanesWithThisSizeOrBigger() {
		int plane = F.toInt(getKey().replaceAll("[^0-9]", ""), 0) -1; //TODO : this ain't working for cargo planes.
		if( plane > 0 ) {
			String minimumAirplaneForDestination = "plane"+plane;
			ArrayList<String> destinationsImport = DestinationForPassengers.getListOfNames();
			for( String destination : destinationsImport ) {
				DestinationForPassengers d = new DestinationForPassengers(destination);
				//first destination that the next smaller plane can't serve
				if( !d.airplaneIsBigEnough(minimumAirplaneForDestination) ) {
					return d;
				}
			}
		}
		return null;
	}
}
