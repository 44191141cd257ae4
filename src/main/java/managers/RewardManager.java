/*
 * Turns game events into counter increments, for achievements through RewardDefinition and for
 * tutorial steps through TutorialReward, using fixed counter names. The medal methods record at
 * most one medal per destination and tier in game-state properties. They then raise that tier's
 * total, queue a medal notice and queue each unbuilt landmark whose requirement for that tier has
 * just been reached. Some event hooks count nothing.
 */
package managers;

import common.F;

import definitions.RewardDefinition;
import definitions.TutorialReward;
import definitions.VideoAdReward;

import engine.GameActivity;

import game.GameState;

import gui.BuildingReward;
import gui.MedalReward;

import objects.DestinationForPassengers;
import objects.GridObject;

public class RewardManager
{
    /**
     * Landmarks count nothing. Other keys are tested in this order: accommodation, attraction,
     * house, then the key prefixes runway, fueldepot and plane. Only the first match counts, and a
     * key that matches none counts nothing.
     */
    public static void objectBuilt(GridObject object)
    {
        if (!ObjectManager.isLandmark(object.getKey())) {
            if (ObjectManager.isAccomodation(object.getKey())) {
                RewardDefinition.plusOne("ACCOMODATIONS_BUILT");
                TutorialReward.plusOne("TUTORIAL_BUILD_ACCOMODATION");
            }
            else if (ObjectManager.isAttraction(object.getKey())) {
                RewardDefinition.plusOne("ATTRACTIONS_BUILT");
                TutorialReward.plusOne("TUTORIAL_BUILD_ATTRACTION");
            }
            else if (ObjectManager.isHouse(object.getKey())) {
                RewardDefinition.plusOne("HOUSES_BUILT");
                TutorialReward.plusOne("TUTORIAL_BUILD_HOUSE");
            }
            else if (object.getKey().startsWith("runway")) {
                TutorialReward.plusOne("TUTORIAL_BUILD_RUNWAY");
            }
            else if (object.getKey().startsWith("fueldepot")) {
                TutorialReward.plusOne("TUTORIAL_BUILD_FUEL_DEPOT");
            }
            else if (object.getKey().startsWith("plane")) {
                TutorialReward.plusOne("TUTORIAL_BUY_PLANE");
            }
        }
    }


    public static void objectRelocated()
    {
        // Counts only when a relocate tutorial step is defined.
        RewardDefinition def = TutorialReward.get("TUTORIAL_RELOCATE");
        if (def != null) def.plusOne();
    }


    public static void roadsBuilt(int amount)
    {
        TutorialReward.plusOne("TUTORIAL_BUILD_ROAD");
    }


    public static void setTerminalUpgradeLevel(int level)
    {
        // Sets the counter to the given level instead of adding to it, so it follows the highest
        // level passed in most recently.
        RewardDefinition.setCurrentValue("TERIMINAL_UPGRADES", level);
    }

    public static void setTrafficTowerUpgradeLevel(int level)
    {
        RewardDefinition.setCurrentValue("TRAFFIC_TOWER_UPGRADES", level);
    }


    public static void passengersCollected()
    {
        RewardDefinition.plusOne("PASSENGERS_COLLECTED");
        TutorialReward.plusOne("TUTORIAL_COLLECT_PASSENGERS");
    }


    public static void fuelCollected()
    {
        RewardDefinition.plusOne("FUEL_COLLECTED");
        TutorialReward.plusOne("TUTORIAL_COLLECT_FUEL");
    }


    public static void touristPointsCollected()
    {
        RewardDefinition.plusOne("TOURISTPOINTS_COLLECTED");
        TutorialReward.plusOne("TUTORIAL_COLLECT_TOURIST");
    }


    public static void cashCollected()
    {
        RewardDefinition.plusOne("CASH_COLLECTED");
        TutorialReward.plusOne("TUTORIAL_COLLECT_CASH");
    }


    public static void airplaneBought()
    {
    }


    public static void videoAdWatched()
    {
        // Counts nothing when VideoAdReward.get returns null.
        VideoAdReward trophy = VideoAdReward.get();
        if (trophy != null) trophy.plusOne();
    }


    public static void cashAdded()
    {
    }


    public static void diamondsAdded()
    {
    }


    public static void ownAirplaneSent()
    {
    }


    public static void airplaneReceivedFromFacebookFriend()
    {
        RewardDefinition.plusOne("RECEIVE_PLANE_FROM_FRIEND");
    }


    public static void airplaneSentToFacebookFriend()
    {
        RewardDefinition.plusOne("SEND_PLANE_TO_FRIEND");
    }


    public static void ownPassengerAirplaneReceived()
    {
        RewardDefinition.plusOne("FLIGHTS");
    }


    public static void ownCargoAirplaneReceived()
    {
        RewardDefinition.plusOne("CARGO_FLIGHTS");
    }


    public static void guestAirplaneReceived()
    {
        RewardDefinition.plusOne("GUESTFLIGHTS");
        TutorialReward.plusOne("TUTORIAL_RECEIVE_FLIGHT");
    }


    public static void speedUpExecuted()
    {
        RewardDefinition.plusOne("SPEEDUP");
    }


    public static void minutePlayed()
    {
        RewardDefinition.plusOne("MINUTES_PLAYED");
    }


    public static void addBronzeMedal(DestinationForPassengers destination)
    {
        // Each destination has its own flag property, such as "<key>_bronze", and there is one
        // running total for the tier.
        String dbPropertyDestination  = destination.getKey() + "_bronze";
        String dbPropertyTotalMedals = "bronzeMedals";

        int medals = 0;
        medals = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyDestination), 0);
        // A destination that already has a bronze medal changes nothing, so repeated calls never
        // raise the total twice.
        if (medals == 0) {
            GameActivity.dcm.setGameStateProperty(dbPropertyDestination, 1);
            int total = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyTotalMedals), 0) + 1;
            GameActivity.dcm.setGameStateProperty(dbPropertyTotalMedals, total);

            MedalReward.add(new MedalReward.Medal(MedalReward.Medal.Type.BRONZE, destination));

            // check for new unlock buildings
            for (int i = 0; i < GridObject.LANDMARK.length; i++) {
                if (GameState.countFacilities(GridObject.LANDMARK[i]) == 0) {
                    int stars = ObjectManager.bronzeMedalsNeededToBuild(GridObject.LANDMARK[i]);
                    // The exact match queues a landmark only when the total reaches its threshold.
                    // Example: when the total goes from 2 to 3, a landmark that needs 3 is offered
                    // and one that needs 2 is not offered again. A requirement of 0 or less never
                    // triggers, and landmarks that are already built are skipped.
                    if (stars > 0 && stars == total) BuildingReward.add(GridObject.LANDMARK[i]);
                }
            }
        }
    }


    public static void addSilverMedal(DestinationForPassengers destination)
    {
        // Same steps as the bronze case, using the "_silver" flag, the "silverMedals" total and
        // the silver requirements.
        String dbPropertyDestination  = destination.getKey() + "_silver";
        String dbPropertyTotalMedals = "silverMedals";

        int medals = 0;
        medals = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyDestination), 0);
        if (medals == 0) {
            GameActivity.dcm.setGameStateProperty(dbPropertyDestination, 1);
            int total = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyTotalMedals), 0) + 1;
            GameActivity.dcm.setGameStateProperty(dbPropertyTotalMedals, total);

            MedalReward.add(new MedalReward.Medal(MedalReward.Medal.Type.SILVER, destination));

            // check for new unlock buildings
            for (int i = 0; i < GridObject.LANDMARK.length; i++) {
                if (GameState.countFacilities(GridObject.LANDMARK[i]) == 0) {
                    int stars = ObjectManager.silverMedalsNeededToBuild(GridObject.LANDMARK[i]);
                    if (stars > 0 && stars == total) BuildingReward.add(GridObject.LANDMARK[i]);
                }
            }
        }
    }


    public static void addGoldMedal(DestinationForPassengers destination)
    {
        // Same steps as the bronze case, using the "_gold" flag, the "goldMedals" total and the
        // gold requirements.
        String dbPropertyDestination  = destination.getKey() + "_gold";
        String dbPropertyTotalMedals = "goldMedals";

        int medals = 0;
        medals = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyDestination), 0);
        if (medals == 0) {
            GameActivity.dcm.setGameStateProperty(dbPropertyDestination, 1);
            int total = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyTotalMedals), 0) + 1;
            GameActivity.dcm.setGameStateProperty(dbPropertyTotalMedals, total);
            // The total is read back from storage after being written, so the unlock check uses
            // the stored value.
            total = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyTotalMedals), 0);

            MedalReward.add(new MedalReward.Medal(MedalReward.Medal.Type.GOLD, destination));

            // check for new unlock buildings
            for (int i = 0; i < GridObject.LANDMARK.length; i++) {
                if (GameState.countFacilities(GridObject.LANDMARK[i]) == 0) {
                    int stars = ObjectManager.goldMedalsNeededToBuild(GridObject.LANDMARK[i]);
                    if (stars > 0 && stars == total) BuildingReward.add(GridObject.LANDMARK[i]);
                }
            }
        }
    }
}
