/*
 * Defines a one-time reward of 40 diamonds for sharing the island. get returns the reward
 * registered under "SHARE_ISLAND". setCurrentValue shows the payout whatever value it receives,
 * and sets a static flag that makes isAvailable false from then on. The progress values are fixed
 * overrides, and the button only closes all windows.
 */
package definitions;

import android.view.View;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import gui.MoneyReceived;

import managers.WindowManager;

//######################################################################
public class ShareIslandReward extends RewardDefinition {
  private static final int CASH = 0;
  private static final int DIAMONDS = 40;
  private static final int XP = 0;

  //##########################
  public static ShareIslandReward get() {
    RewardDefinition def = RewardDefinition.get( "SHARE_ISLAND" );

    // The cast throws ClassCastException if a different reward type was registered under this key.
    return ( def != null ) ? ( ShareIslandReward ) def : null;
  }

  /**
   * Shared by all instances, so once the reward is earned, every instance is unavailable.
   */
  private static boolean rewardEarned = false;

  //##########################
  public ShareIslandReward() {
    super(
      "SHARE_ISLAND",
      R.string.social_post_screenshot_description,
      false,
      null,
      "reward_share_island.png",
      new long[][] { { 0, CASH, DIAMONDS, XP } }
    );
    setShown( false );
  }

  //##########################
  @Override
  public boolean isAvailable() {
    // Ignores the base class availability; only the earned flag counts.
    return !rewardEarned;
  }

  //##########################
  @Override
  public int getPriority() {
    return 1;
  }

  //##########################
  @Override
  public long getCashReward( int level ) {
    return CASH;
  }

  //##########################
  @Override
  public long getDiamondReward( int level ) {
    return DIAMONDS;
  }

  //##########################
  @Override
  public long getXpReward( int level ) {
    return XP;
  }

  //##########################
  @Override
  public long getCurrentValue() {
    // Current, previous and per-level values are fixed at 0 and next at 1, whatever
    // setCurrentValue receives.
    return 0;
  }

  //##########################
  @Override
  public long getNextValue() {
    return 1;
  }

  //##########################
  @Override
  public long getPreviousValue() {
    return 0;
  }

  //##########################
  @Override
  public long getValue( int level ) {
    return 0;
  }

  //##########################
  @Override
  public void setCurrentValue( long value ) {
    // The passed value plays no part; each call shows the payout again and sets the flag.
    MoneyReceived.show( "", CASH, 0, DIAMONDS, XP );
    rewardEarned = true;
  }

  //##########################
  @Override
  public String getButtonText() {
    return "** " + GameActivity.instance.getString( R.string.click_here ) + " **";
  }

  //##########################
  @Override
  public View.OnClickListener getButtonListener() {
    // Clicking closes all windows and grants nothing by itself.
    return new View.OnClickListener() { @Override public void onClick( View v ) { WindowManager.closeAll(); } };
  }
}
//######################################################################
