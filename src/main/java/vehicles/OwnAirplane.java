/*
 * Models a player-owned airplane across a cycle of hangar, loading on a runway, takeoff, flight,
 * landing, collecting profit and back to the hangar, with repairs once flight minutes since the
 * last repair reach a limit. The constructor rebuilds a plane from saved properties, restarting
 * timers from stored timestamps, and registers it with GameState. The state field changes in
 * setDestination, takeOff, click, putInHangar, checkState and onSceneUpdate, and timers and flags
 * are cleared in step with it. Most changes end in saveToDb, which writes getProperties once game
 * loading has completed. getHangar resolves and caches the hangar from hangarId on demand.
 */
package vehicles;

import android.graphics.Bitmap;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;
import common.Point;

import data.DataCollection;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.ErrorMessage;

import java.util.ArrayList;
import java.util.HashMap;

import managers.DataManager;
import managers.ObjectManager;
import managers.RewardManager;
import managers.SoundManager;

import objects.Destination;
import objects.DestinationForCargo;
import objects.DestinationForPassengers;
import objects.Hangar;
import objects.MoveModifier;
import objects.RepairFacility;
import objects.StaticUnit;

public class OwnAirplane extends Airplane
{
    /**
     * Persistent record id; null or 0 until saveToDb fetches a new one.
     */
    private Integer id;
    /**
     * Saved hangar id; getHangar turns it into the cached hangar field.
     */
    private Integer hangarId;
    private int flightCounter;
    private int repairCounter;
    private int totalFlightMinutes;
    /**
     * Compared with repairAfterMinutes in checkState: once it reaches the limit, a plane parked in
     * the hangar becomes BROKEN.
     */
    private int flightMinutesSinceLastRepair;
    /**
     * Per-type limit from the object definition, 86400 when the definition gives none.
     */
    private int repairAfterMinutes;
    private Alert repairTimer;
    private Hangar hangar;
    /**
     * Set while click hands out a landed plane's profit, so a second click in that time pays
     * nothing more.
     */
    private boolean isCollecting = false;
    private int cashToCollect = 0;
    private int xpToCollect = 0;

    /**
     * Props hold the strings written by getProperties; a missing or unreadable number falls back
     * to the default given to F.toInt or F.toLong.
     */
    public OwnAirplane(Integer id, String key, HashMap<String, String> props)
    {
        super(key);
        this.id = id;
        hangarId = F.toInt(props.get("hangarId"), null);
        flightCounter = F.toInt(props.get("flightCounter"), 0);
        repairCounter = F.toInt(props.get("repairCounter"), 0);
        totalFlightMinutes = F.toInt(props.get("totalFlightMinutes"), 0);
        flightMinutesSinceLastRepair = F.toInt(props.get("flightMinutesSinceLastRepair"), 0);
        repairAfterMinutes = F.toInt(ObjectDefinition.getProperty(getKey(), "repairAfterMinutes"), 86400);

        // A saved destination key is restored as a cargo destination when the cargo check accepts
        // it, and as a passenger destination otherwise; either one is kept only if isValid.
        if (props.get("destination") != null && !props.get("destination").equals(""))
        {
            if (DestinationForCargo.isValidCargoDestination(props.get("destination")))
            {
                DestinationForCargo toDestination = DestinationForCargo.get(props.get("destination"));
                if (toDestination != null && toDestination.isValid())
                    this.destination = toDestination;
            }
            else
            {
                DestinationForPassengers toDestination = new DestinationForPassengers(props.get("destination"));
                if (toDestination != null && toDestination.isValid())
                    this.destination = toDestination;
            }
        }

        // Registered before timers are restored so the game knows about the plane even if a later
        // step leaves it idle.
        GameState.addAirplane(this);

        long repairTimeStamp = F.toLong(props.get("repairTimeStamp"), 0);
        long arrivalTimeStamp = F.toLong(props.get("arrivalTimeStamp"), 0);
        // A repair timestamp takes precedence over an arrival timestamp. A repair that finished
        // while the game was closed only resets the minute count, leaving checkState to choose the
        // hangar state.
        if (repairTimeStamp > 0)
        {
            long secondsFromNow = Math.max(0, F.getSecondsDiff(F.getYYYYMMDDHHSS(), repairTimeStamp));
            if (secondsFromNow > 0)
            {
                repairTimer = Alert.setRelativeExpirationSeconds(secondsFromNow);
            }
            else
            {
                flightMinutesSinceLastRepair = 0;
            }
        }
        else if (destination != null && arrivalTimeStamp > 0)
        {
            // A flight due while the game was closed gets a 5-second timer, so the plane still
            // appears as in the air and lands soon after instead of instantly.
            long secondsFromNow = Math.max(0, F.getSecondsDiff(F.getYYYYMMDDHHSS(), arrivalTimeStamp));
            if (secondsFromNow > 0)
                arrivalTimer = Alert.setRelativeExpirationSeconds(secondsFromNow);
            else
                arrivalTimer = Alert.setRelativeExpirationSeconds(5);
            state = Airplane.State.IN_AIR;
        }
        else if (destination != null && arrivalTimeStamp == 0)
        {
            // A destination with no arrival time means the plane was still on the runway, so
            // loading restarts.
            state = Airplane.State.ON_RUNWAY_OUT;
            startLoading();
        }

        // Saving here assigns an id to a plane created after loading; checkState then settles the
        // state from the restored fields.
        saveToDb();
        checkState();
    }

    //<editor-fold desc="GET">
    public Integer getId() { return id; }

    public int getRepairCount() { return repairCounter; }

    public int getFlightCount() { return flightCounter; }

    public int getTotalFlightMinutes() { return totalFlightMinutes; }

    @Override
    public Bitmap getPreviewBitmap()
    {
        // Broken and repairing planes show a gray preview.
        if (state == Airplane.State.BROKEN || state == Airplane.State.REPAIRING)
            return ObjectManager.getGrayPreviewBitmap(getKey());
        else
            return super.getPreviewBitmap();
    }

    /**
     * Base repair time from the definition (14400 seconds by default) reduced by the repair
     * facility's discount. Multiplying before dividing keeps precision: 14400 with a 25% discount
     * gives 75 * 14400 / 100 = 10800.
     */
    public static int getRepairTimeSeconds(String key)
    {
        int result = F.toInt(ObjectDefinition.getProperty(key, "repairTime"), 14400);
        int discount = RepairFacility.getRepairDiscountPercentage();
        return (100 - discount) * result / 100;
    }

    private int finishFlightCost()
    {
        // Every started minute counts: 150 seconds left gives 3 minutes and costs 300. Any
        // remaining time costs at least 100.
        return (destination != null && arrivalTimer != null && arrivalTimer.getTimeLeftSeconds() > 0)? Math.max(1, (int) Math.ceil(arrivalTimer.getTimeLeftSeconds() / 60.0)) * 100 : 0;
    }

    /**
     * Before takeoff (ON_RUNWAY_OUT with no arrival timer) the full flight time is reported, since
     * the arrival timer is only created in takeOff.
     */
    public long getArrivalTimeSecondsLeft()
    {
        if (destination != null)
        {
            if (arrivalTimer != null)
                return Math.max(0, arrivalTimer.getTimeLeftSeconds());
            else if (state == Airplane.State.ON_RUNWAY_OUT)
                return destination.getFlightTimeSeconds();
            else
                return 0;
        }
        else
            return 0;
    }

    public long getRepairTimeSecondsLeft()
    {
        return repairTimer != null ? Math.max(0, repairTimer.getTimeLeftSeconds()) : 0;
    }

    /**
     * A quarter of the construction cash, less the repair discount: construction 10000 with 20%
     * off gives 2500, then 80 * 2500 / 100 = 2000.
     */
    public int getRepairCostCash()
    {
        int discount = RepairFacility.getRepairDiscountPercentage();
        int cashCost = F.toInt(ObjectDefinition.getProperty(this.getKey(), "constructionCash"), 0);
        int result =  cashCost / 4;
        return (100 - discount) * result / 100;
    }

    /**
     * A tenth of the construction cash, rounded down by integer division.
     */
    public int getSellPriceCash()
    {
        int cashCost = F.toInt(ObjectDefinition.getProperty(this.getKey(), "constructionCash"), 0);
        return cashCost / 10;
    }

    /**
     * Prices the longer of the repair and arrival waits at 0.19 per started 30 seconds, rounded up
     * and at least 1. For 100 seconds the loop runs for 100, 70, 40 and 10, giving 0.76, which
     * rounds up to 1.
     */
    public int getSpeedupCostDiamonds()
    {
        long repairTime = getRepairTimeSecondsLeft();
        long arriveTime = getArrivalTimeSecondsLeft();
        long seconds = Math.max(repairTime, arriveTime);

        double diamonds = 0.0;

        while (seconds > 0)
        {
            diamonds += 0.19;
            seconds -= 30;
        }

        return Math.max(1, (int)Math.ceil(diamonds));
    }

    @Override
    public String getSummary()
    {
        // Checks run in this order, so a broken, repairing or parked plane never shows destination
        // details.
        String summary = "";
        if (state == Airplane.State.BROKEN)
        {
            summary = "This plane needs to be repaired";
        }
        else if (state == Airplane.State.REPAIRING)
        {
            summary = "Repair time left: " + F.timeFormat(repairTimer.getTimeLeftSeconds());
        }
        else if (state == Airplane.State.IN_HANGAR)
        {
            summary = "Ready for flight!";
        }
        else if (destination != null)
        {
            summary += "Destination: " + destination.getName() + "\n";
            if (arrivalTimer != null)
            {
                summary += "Time left to arrival: " + F.timeFormat(arrivalTimer.getTimeLeftSeconds()) + "\n";
                summary += "\nYou can finish this flight immediately for $ " + finishFlightCost();
            }
        }
        return summary;
    }
    //</editor-fold>

    //<editor-fold desc="HANGAR">
    public Hangar getHangar()
    {
        // Resolves only when nothing is cached: units whose key starts with "hangar" are matched
        // by id. The loop does not stop at a match, so the last match is kept.
        if (hangar == null && hangarId != null)
        {
            ArrayList<StaticUnit> units = GameState.getUnits();
            for (StaticUnit object : units)
                if (object.getKey().startsWith("hangar") && object.getId().intValue() == hangarId.intValue())
                    hangar = (Hangar) object;

            // No matching hangar once loading is done means the saved one is gone, so a free
            // hangar is taken and its id saved through getProperties.
            if (hangar == null && Game.isLoadingCompleted())
            {
                hangar = Hangar.getFree(this);
                if (hangar != null)
                {
                    F.debug(" *** PUT IN NEW HANGAR ***");
                    saveToDb();
                }
            }
        }
        return hangar;
    }
    //</editor-fold>

    //<editor-fold desc="SET & OTHER">
    public void setHangar(Hangar hangar)
    {
        // Clears the cache so the next getHangar resolves the new id. The hangar passed in must
        // not be null.
        hangarId = hangar.getId();
        this.hangar = null;
        saveToDb();
    }

    /**
     * Shortens each running timer by the time it has left, so it expires on the next check; the
     * diamond price comes from getSpeedupCostDiamonds.
     */
    public void speedUp()
    {
        long repairTime = getRepairTimeSecondsLeft();
        long arriveTime = getArrivalTimeSecondsLeft();

        if (repairTime > 0)
            repairTimer.speedUpSeconds(repairTime);

        // Before takeoff there is no arrival timer yet, so nothing of the flight is shortened.
        if (arriveTime > 0 && arrivalTimer != null)
            arrivalTimer.speedUpSeconds(arriveTime);

        saveToDb();
        RewardManager.speedUpExecuted();
    }

    public void putInHangar()
    {
        // Flight data is only cleared when a hangar exists; without one the plane keeps its fields
        // and checkState still runs to settle the state.
        if (getHangar() != null)
        {
            setVisible(false);
            runway = null;
            destination = null;
            loadingTimer = null;
            repairTimer = null;
            arrivalTimer = null;
            saveToDb();
        }

        checkState();
    }

    //</editor-fold>

    //<editor-fold desc="Overrides: Position (takeoff/landing) & Destination">
    @Override
    public boolean setDestination(Destination _toDestination)
    {
        if (_toDestination instanceof DestinationForPassengers)
        {
            DestinationForPassengers toDestination = (DestinationForPassengers)_toDestination;

            // The plane must be parked and the destination valid, unlocked, large enough for this
            // plane and supplied with enough passengers. Passengers and fuel are deducted only
            // after a runway is secured.
            if (isInHangar() && toDestination != null && toDestination.isValid() && toDestination.isUnlocked() && toDestination.airplaneIsBigEnough(this) && toDestination.enoughPassengersAvailable())
            {
                if (setOnRunway())
                {
                    destination = toDestination;
                    GameState.substractPassengers(toDestination.getPassengers());
                    GameState.substractFuel(toDestination.getFuelCost(this));
                    startLoading();
                    repairTimer = null;
                    saveToDb();
                    return true;
                }
                else
                {
                    // No fitting runway: the player is told, and the plane is parked again.
                    ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.no_runway_of_type_n_or_higher_available));
                    putInHangar();
                }
            }
        }
        else if (_toDestination instanceof DestinationForCargo)
        {
            DestinationForCargo toDestination = (DestinationForCargo)_toDestination;

            // Same checks and order as the passenger branch, but cargo rather than passengers is
            // deducted.
            if (isInHangar() && toDestination != null && toDestination.isValid() && toDestination.isUnlocked() && toDestination.airplaneIsBigEnough(this) && toDestination.enoughCargoAvailable())
            {
                if (setOnRunway())
                {
                    destination = toDestination;
                    GameState.substractCargo(toDestination.getCargoCost());
                    GameState.substractFuel(toDestination.getFuelCost(this));
                    startLoading();
                    repairTimer = null;
                    saveToDb();
                    return true;
                }
                else
                {
                    ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.no_runway_of_type_n_or_higher_available));
                    putInHangar();
                }
            }
        }
        return false;
    }

    @Override
    public void takeOff()
    {
        // A runway may be lost on reload, so one more is sought; if none is found the plane goes
        // back to the hangar and the takeoff is dropped.
        if (state == Airplane.State.ON_RUNWAY_OUT)
        {
            if (runway == null)
                setOnRunway();
            if (runway == null)
                putInHangar();
            if (runway != null)
            {
                Point runwayStart = getLocationOnRunwayStart(runway);
                Point runwayEnd = getLocationOnRunwayEnd(runway);
                if (runwayStart != null && runwayEnd != null)
                {
                    // The arrival timer is only created on the first takeoff, so a repeated call
                    // does not count the flight twice.
                    if (arrivalTimer == null)
                    {
                        arrivalTimer = Alert.setRelativeExpirationSeconds(destination.getFlightTimeSeconds());
                        // Started minutes count: 90 seconds counts as 2 minutes, and even a short
                        // flight counts as at least 1.
                        int flightTime = (int) Math.max(1, Math.ceil(destination.getFlightTimeSeconds() / 60.0));
                        flightCounter++;
                        totalFlightMinutes += flightTime;
                        flightMinutesSinceLastRepair += flightTime;
                    }

                    // Target points past the right edge of the background, for the plane and its shadow
                    Point offMap = new Point(GameActivity.getBackgroundTotalWidth(), runwayEnd.y - ((GameActivity.getBackgroundTotalWidth() - runwayEnd.x)));
                    Point offMapShadow = new Point(GameActivity.getBackgroundTotalWidth(), runwayEnd.y - ((GameActivity.getBackgroundTotalWidth() - runwayEnd.x) / 2));

                    setImageIndex(1);
                    setLocation(runwayStart);
                    setZindex();
                    // Each leg takes ten units of duration per pixel of horizontal distance; the
                    // second leg is chained to run after the runway roll.
                    setMoveModifier(new MoveModifier(runwayStart.x, runwayStart.y, runwayEnd.x, runwayEnd.y, Math.abs(runwayEnd.x - runwayStart.x) * 10, new MoveModifier(runwayEnd.x, runwayEnd.y, offMap.x, offMap.y, Math.abs(offMap.x - runwayEnd.x) * 10)));
                    shadowNorth.setMoveModifier(new MoveModifier(runwayStart.x, runwayStart.y, runwayEnd.x, runwayEnd.y, Math.abs(runwayEnd.x - runwayStart.x) * 10, new MoveModifier(runwayEnd.x, runwayEnd.y, offMapShadow.x, offMapShadow.y, Math.abs(offMap.x - runwayEnd.x) * 10)));
                    // Clearing the loading timer and moving to TAKING_OFF keeps checkState from
                    // reading the plane as still loading.
                    loadingTimer = null;
                    state = Airplane.State.TAKING_OFF;
                    saveToDb();

                    RewardManager.ownAirplaneSent();

                    SoundManager.playSfx(getTakeOffSoundResourceId());
                    icon.setImagePath("images/icon_transparent.png");
                }
            }
        }
    }

    @Override
    public boolean startLanding()
    {
        boolean result = false;

        // Saved only when the base class actually started the landing.
        if (super.startLanding())
        {
            saveToDb();
            result = true;
        }
        return result;
    }

    public void startRepairing()
    {
        // A running repair is not restarted or counted again.
        if (repairTimer == null)
        {
            int repairTimeSeconds = getRepairTimeSeconds(getKey());
            repairTimer = Alert.setRelativeExpirationSeconds(repairTimeSeconds);
            repairCounter++;
            saveToDb();
        }
    }
    //</editor-fold>

    //<editor-fold desc="CLICK">
    @Override
    public boolean click()
    {
        boolean result = true;
        // On the runway a click first starts loading, and once loading has been started the next
        // click takes off.
        if (state == Airplane.State.ON_RUNWAY_OUT)
        {
            if (loadingTimer == null)
                startLoading();
            else
                takeOff();
        }
        else if (state == Airplane.State.ON_RUNWAY_IN && destination != null)
        {
            if (!isCollecting)
            {
                isCollecting = true;

                // Only cash is scaled by the hit number; XP is paid as is. A profit of 200 with
                // hit 1.5 pays 300, while the label shows 200 with its 1.5 multiplier.
                float hit = GameState.getHitNum();
                int cashProfit = (int) (destination.getProfitCash() * hit);
                final ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();

                if (destination.getProfitCash() > 0)
                {
                    pairs.add(new ProfitLabel(Image.fromCache("images/icon_cash.png"), destination.getProfitCash(), hit));
                    cashToCollect = destination.getProfitCash();
                }

                if (destination.getProfitXP() > 0)
                {
                    pairs.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), destination.getProfitXP(), 1.0f));
                    xpToCollect = destination.getProfitXP();
                }

                GameState.addCash(cashProfit, true);
                GameState.addXP(xpToCollect);

                // The amounts are only held until paid, and are reset so a later landing starts
                // from zero.
                cashToCollect = 0;
                xpToCollect = 0;

                if (pairs.size() > 0)
                {
                    createLabels(pairs);
                    animateProfitLabels();
                }

                Sfx.collect();
                // The destination is marked complete before putInHangar clears it, and saving
                // comes last so the stored record shows the parked plane.
                destination.completed();
                if (!isCargoPlane())                 { RewardManager.ownPassengerAirplaneReceived(); }
                else                                 {  RewardManager.ownCargoAirplaneReceived(); }
                putInHangar();
                isCollecting = false;
                saveToDb();

            }
        }
        else
            result = false;

        return result;
    }
    //</editor-fold>

    @Override
    public void checkState()
    {
        // Only one branch runs per call. With no runway, destination or timers, the plane is
        // repairing, broken or parked, chosen in that order.
        if (runway == null && destination == null && arrivalTimer == null && loadingTimer == null)
        {
            if (repairTimer != null && !repairTimer.isExpired())
                state = Airplane.State.REPAIRING;
            else if (flightMinutesSinceLastRepair >= repairAfterMinutes)
                state = Airplane.State.BROKEN;
            else
                state = Airplane.State.IN_HANGAR;
        }
        else if (state == Airplane.State.TAKING_OFF && moveModifier != null && moveModifier.isFinished() && (moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished()))
        {
            state = Airplane.State.IN_AIR;
        }
        else if (state == Airplane.State.LOADING && loadingTimer != null && loadingTimer.isExpired())
        {
            state = Airplane.State.ON_RUNWAY_OUT;
            Sfx.readyForTakeoff();
        }
        else if (state == Airplane.State.REPAIRING && repairTimer != null && repairTimer.isExpired())
        {
            repairTimer = null;
            flightMinutesSinceLastRepair = 0;
            saveToDb();
        }
        else if (destination != null && destination.isValid())
        {
            // When the flight time is up, a plane with no move yet starts landing, and once the
            // landing moves end it waits on the runway to be collected.
            if (arrivalTimer != null && arrivalTimer.isExpired())
            {
                if (moveModifier == null)
                    startLanding();
                else if (moveModifier.isFinished() && (moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished()))
                {
                    if (state != Airplane.State.ON_RUNWAY_IN)
                        state = Airplane.State.ON_RUNWAY_IN;
                }
            }
            else if (arrivalTimer != null && !arrivalTimer.isExpired() && (moveModifier == null || moveModifier.isFinished()) && (moveModifier == null || moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished()))
            {
                state = Airplane.State.IN_AIR;
            }
        }
    }

    @Override
    public void onSceneUpdate()
    {
        super.onSceneUpdate();

        // Also ends an expired repair each frame, going straight to IN_HANGAR because the minute
        // count has just been reset.
        if (repairTimer != null && repairTimer.isExpired())
        {
            flightMinutesSinceLastRepair = 0;
            repairTimer = null;
            saveToDb();
            state = Airplane.State.IN_HANGAR;
        }

        Hangar hangar = getHangar();

        // The hangar icon follows the plane state, and is hidden while the plane is out.
        if (state == Airplane.State.BROKEN && hangar != null && hangar.getId() != null)
        {
            hangar.getIcon().setImagePath("images/icon_broken.png");
        }
        else if (state == Airplane.State.REPAIRING && hangar != null && hangar.getId() != null)
        {
            hangar.getIcon().setImagePath("images/icon_repairing.png");
        }
        else if (state == Airplane.State.IN_HANGAR && hangar != null && hangar.getId() != null)
        {
            hangar.getIcon().setImagePath("images/icon_zzz.png");
        }
        else if (hangar != null && hangar.getId() != null)
        {
            hangar.getIcon().setImagePath("images/icon_transparent.png");
        }

        // The plane's own icon shows loading, cash to collect or ready for takeoff.
        if (state == Airplane.State.LOADING)
            icon.setImagePath("images/icon_loading.png");
        else if (state == Airplane.State.ON_RUNWAY_IN)
            icon.setImagePath("images/icon_cash.png");
        else if (state == Airplane.State.ON_RUNWAY_OUT)
            icon.setImagePath("images/icon_attention.png");
        else
            icon.setImagePath("images/icon_transparent.png");

        // Sets the hangar doors from whether the plane is in the hangar.
        if (hangar != null && hangar.getId() != null)
        {
            if (isInHangar())
                hangar.setDoorsOpen();
            else
                hangar.setDoorsClosed();
        }
    }

    //<editor-fold desc="PERSISTENCE">
    public HashMap<String, String> getProperties()
    {
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("key", this.getKey());
        // Absent timers and destinations are written as the string "null".
        props.put("arrivalTimeStamp", arrivalTimer == null ? "null" : String.valueOf(arrivalTimer.getExpirationTimeStamp()));
        props.put("repairTimeStamp", repairTimer == null ? "null" : String.valueOf(repairTimer.getExpirationTimeStamp()));
        props.put("destination", destination == null ? "null" : String.valueOf(destination.getKey()));
        props.put("flightCounter", String.valueOf(flightCounter));
        props.put("totalFlightMinutes", String.valueOf(totalFlightMinutes));
        props.put("flightMinutesSinceLastRepair", String.valueOf(flightMinutesSinceLastRepair));
        props.put("repairCounter", String.valueOf(repairCounter));
        // The hangar id is written only when a hangar resolves, so records without one are skipped
        // by loadFromDb.
        if (getHangar() != null && getHangar().getId() != null)
            props.put("hangarId", String.valueOf(getHangar().getId()));
        return props;
    }

    public static void loadFromDb(DataCollection.Record record)
    {
        Integer id = F.toInt(record.getValue("id"), null);
        Integer hangarId = F.toInt(record.getValue("hangarId"), null);

        // Only records with a hangar id become planes; the constructor does the rest.
        if (hangarId != null)
            new OwnAirplane(id, record.getValue("key"), record.getData());
    }

    @Override
    public void saveToDb()
    {
        // Nothing is written while the game is still loading; a missing or zero id is replaced
        // with a new one first.
        if (Game.isLoadingCompleted())
        {
            if (id == null || id == 0)
                id = DataManager.planes.getNewId();
            ((DataManager) GameActivity.dcm).saveAirplane(id, this.getProperties());
        }
    }

    @Override
    public void removeFromDb()
    {
        ((DataManager) GameActivity.dcm).removeAirplane(this);
    }
    //</editor-fold>

    @Override
    public String getStateName()
    {
        // Names the three states this class handles itself; any other state is named by the base
        // class.
        if (state == Airplane.State.IN_HANGAR)
            return "IN_HANGAR";
        else if (state == Airplane.State.BROKEN)
            return "BROKEN";
        else if (state == Airplane.State.REPAIRING)
            return "REPAIRING";
        else
            return super.getStateName();
    }
}
