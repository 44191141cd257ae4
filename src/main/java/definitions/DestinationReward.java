/*
 * Defines a per-destination reward keyed by the destination key plus "_completed". It becomes
 * available once its destination is unlocked and has at least 30 completions. Progress is pushed
 * in from outside through the static update, which finds the registered reward by that same key,
 * while images and the displayed name come from the destination.
 */
package definitions;

import android.graphics.Bitmap;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import objects.DestinationForPassengers;

//######################################################################
public class DestinationReward extends RewardDefinition {
    private DestinationForPassengers destination;

    //##########################
    public DestinationReward( DestinationForPassengers destination ) {
        // The key is built the same way in update, so the two must stay identical or update will
        // find nothing.
        super(
            destination.getKey() + "_completed",
            0,
            true,
            destination.getKey() + "_completed",
            "",
            new long[][] {
                {  50, 0, 15, 0, 2000 },
                { 100, 0, 15, 0, 2000 },
                { 150, 0, 15, 0, 2000 },
                { 200, 0, 15, 0, 2000 }
            }
        );
        this.destination = destination;
    }

    //##########################
    @Override
    public boolean isAvailable() {
        // All three conditions must hold; an unlocked destination with 29 completions is still not
        // available.
        return super.isAvailable() && ( destination.isUnlocked() ) && ( destination.getAmountCompleted() >= 30 );
    }

    //##########################
    @Override
    public Bitmap getBitmap() {
        return destination.getBitmap();
    }

    //##########################
    @Override
    public Bitmap getSmallBitmap() {
        Bitmap result = destination.getSmallBitmap();

        // Falls back to the full-size image when the destination has no small one.
        if ( result == null ) {
            result = getBitmap();
        }

        return result;
    }

    //##########################
    public static void update( DestinationForPassengers destination, int amount ) {
        RewardDefinition reward = RewardDefinition.get( destination.getKey() + "_completed" );

        // Does nothing if no reward was registered under this key.
        if ( reward != null ) {
            reward.setCurrentValue( amount );
        }
    }

    //##########################
    @Override
    protected String getName( long level ) {
        return GameActivity.instance.getResources().getString( R.string.reward_destination, getNextValue(), destination.getName() );
    }
}
//######################################################################
