/*
 * Defines the reward for watching video ads as a RewardDefinition subclass. Its progress counter
 * is compared against a fixed table of thresholds, and its payout is in diamonds only, with cash
 * and XP fixed at zero. The diamond amounts shrink in steps as the counter rises, so the reward
 * gets worse the further the player goes. The instance is found through the shared
 * RewardDefinition.all list after createAll() has filled it. The reward is kept out of the rewards
 * list window, and isAvailable always returns false. Its button text and click listener come from
 * GameActivity.
 */
package definitions;

import android.view.View;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

public class VideoAdReward extends RewardDefinition {

    /**
     * Returns the first VideoAdReward in the shared list, or null if none is there. createAll()
     * runs first so that a call before any other setup still finds a filled list.
     */
    public static VideoAdReward get() {
        createAll();
        VideoAdReward reward = null;
        // A linear scan that stops at the first match, so only one registered instance is ever
        // returned.
        for(RewardDefinition rd : RewardDefinition.all) {
            if(rd instanceof VideoAdReward) {
                reward = (VideoAdReward)rd;
                break;
            }
        }
        return reward;
    }

    /**
     * Builds the definition from a fixed threshold table of 127 rows with five columns each. Only
     * the first column is non-zero. It rises by 5 from 5 to 500, then by 10 up to 600, by 20 up to
     * 700 and by 25 up to 1000, so the later levels need larger jumps.
     */
    public VideoAdReward() {
        super("WATCH_VIDEO_ADS", R.plurals.reward_watch_videos, true, "watchShortVideos", "incentivized_video.png",
                new long[][]{
                        new long[]{5, 0, 0, 0, 0},
                        new long[]{10, 0, 0, 0, 0},
                        new long[]{15, 0, 0, 0, 0},
                        new long[]{20, 0, 0, 0, 0},
                        new long[]{25, 0, 0, 0, 0},
                        new long[]{30, 0, 0, 0, 0},
                        new long[]{35, 0, 0, 0, 0},
                        new long[]{40, 0, 0, 0, 0},
                        new long[]{45, 0, 0, 0, 0},
                        new long[]{50, 0, 0, 0, 0},
                        new long[]{55, 0, 0, 0, 0},
                        new long[]{60, 0, 0, 0, 0},
                        new long[]{65, 0, 0, 0, 0},
                        new long[]{70, 0, 0, 0, 0},
                        new long[]{75, 0, 0, 0, 0},
                        new long[]{80, 0, 0, 0, 0},
                        new long[]{85, 0, 0, 0, 0},
                        new long[]{90, 0, 0, 0, 0},
                        new long[]{95, 0, 0, 0, 0},
                        new long[]{100, 0, 0, 0, 0},
                        new long[]{105, 0, 0, 0, 0},
                        new long[]{110, 0, 0, 0, 0},
                        new long[]{115, 0, 0, 0, 0},
                        new long[]{120, 0, 0, 0, 0},
                        new long[]{125, 0, 0, 0, 0},
                        new long[]{130, 0, 0, 0, 0},
                        new long[]{135, 0, 0, 0, 0},
                        new long[]{140, 0, 0, 0, 0},
                        new long[]{145, 0, 0, 0, 0},
                        new long[]{150, 0, 0, 0, 0},
                        new long[]{155, 0, 0, 0, 0},
                        new long[]{160, 0, 0, 0, 0},
                        new long[]{165, 0, 0, 0, 0},
                        new long[]{170, 0, 0, 0, 0},
                        new long[]{175, 0, 0, 0, 0},
                        new long[]{180, 0, 0, 0, 0},
                        new long[]{185, 0, 0, 0, 0},
                        new long[]{190, 0, 0, 0, 0},
                        new long[]{195, 0, 0, 0, 0},
                        new long[]{200, 0, 0, 0, 0},
                        new long[]{205, 0, 0, 0, 0},
                        new long[]{210, 0, 0, 0, 0},
                        new long[]{215, 0, 0, 0, 0},
                        new long[]{220, 0, 0, 0, 0},
                        new long[]{225, 0, 0, 0, 0},
                        new long[]{230, 0, 0, 0, 0},
                        new long[]{235, 0, 0, 0, 0},
                        new long[]{240, 0, 0, 0, 0},
                        new long[]{245, 0, 0, 0, 0},
                        new long[]{250, 0, 0, 0, 0},
                        new long[]{255, 0, 0, 0, 0},
                        new long[]{260, 0, 0, 0, 0},
                        new long[]{265, 0, 0, 0, 0},
                        new long[]{270, 0, 0, 0, 0},
                        new long[]{275, 0, 0, 0, 0},
                        new long[]{280, 0, 0, 0, 0},
                        new long[]{285, 0, 0, 0, 0},
                        new long[]{290, 0, 0, 0, 0},
                        new long[]{295, 0, 0, 0, 0},
                        new long[]{300, 0, 0, 0, 0},
                        new long[]{305, 0, 0, 0, 0},
                        new long[]{310, 0, 0, 0, 0},
                        new long[]{315, 0, 0, 0, 0},
                        new long[]{320, 0, 0, 0, 0},
                        new long[]{325, 0, 0, 0, 0},
                        new long[]{330, 0, 0, 0, 0},
                        new long[]{335, 0, 0, 0, 0},
                        new long[]{340, 0, 0, 0, 0},
                        new long[]{345, 0, 0, 0, 0},
                        new long[]{350, 0, 0, 0, 0},
                        new long[]{355, 0, 0, 0, 0},
                        new long[]{360, 0, 0, 0, 0},
                        new long[]{365, 0, 0, 0, 0},
                        new long[]{370, 0, 0, 0, 0},
                        new long[]{375, 0, 0, 0, 0},
                        new long[]{380, 0, 0, 0, 0},
                        new long[]{385, 0, 0, 0, 0},
                        new long[]{390, 0, 0, 0, 0},
                        new long[]{395, 0, 0, 0, 0},
                        new long[]{400, 0, 0, 0, 0},
                        new long[]{405, 0, 0, 0, 0},
                        new long[]{410, 0, 0, 0, 0},
                        new long[]{415, 0, 0, 0, 0},
                        new long[]{420, 0, 0, 0, 0},
                        new long[]{425, 0, 0, 0, 0},
                        new long[]{430, 0, 0, 0, 0},
                        new long[]{435, 0, 0, 0, 0},
                        new long[]{440, 0, 0, 0, 0},
                        new long[]{445, 0, 0, 0, 0},
                        new long[]{450, 0, 0, 0, 0},
                        new long[]{455, 0, 0, 0, 0},
                        new long[]{460, 0, 0, 0, 0},
                        new long[]{465, 0, 0, 0, 0},
                        new long[]{470, 0, 0, 0, 0},
                        new long[]{475, 0, 0, 0, 0},
                        new long[]{480, 0, 0, 0, 0},
                        new long[]{485, 0, 0, 0, 0},
                        new long[]{490, 0, 0, 0, 0},
                        new long[]{495, 0, 0, 0, 0},
                        new long[]{500, 0, 0, 0, 0},
                        new long[]{510, 0, 0, 0, 0},
                        new long[]{520, 0, 0, 0, 0},
                        new long[]{530, 0, 0, 0, 0},
                        new long[]{540, 0, 0, 0, 0},
                        new long[]{550, 0, 0, 0, 0},
                        new long[]{560, 0, 0, 0, 0},
                        new long[]{570, 0, 0, 0, 0},
                        new long[]{580, 0, 0, 0, 0},
                        new long[]{590, 0, 0, 0, 0},
                        new long[]{600, 0, 0, 0, 0},
                        new long[]{620, 0, 0, 0, 0},
                        new long[]{640, 0, 0, 0, 0},
                        new long[]{660, 0, 0, 0, 0},
                        new long[]{680, 0, 0, 0, 0},
                        new long[]{700, 0, 0, 0, 0},
                        new long[]{725, 0, 0, 0, 0},
                        new long[]{750, 0, 0, 0, 0},
                        new long[]{775, 0, 0, 0, 0},
                        new long[]{800, 0, 0, 0, 0},
                        new long[]{825, 0, 0, 0, 0},
                        new long[]{850, 0, 0, 0, 0},
                        new long[]{875, 0, 0, 0, 0},
                        new long[]{900, 0, 0, 0, 0},
                        new long[]{925, 0, 0, 0, 0},
                        new long[]{950, 0, 0, 0, 0},
                        new long[]{975, 0, 0, 0, 0},
                        new long[]{1000, 0, 0, 0, 0},
                }
        );
    }

    /**
     * The level argument is ignored and the result is always zero.
     */
    @Override
    public long getCashReward(int level) {
        return 0;
    }

    /**
     * Chooses the diamond amount from the current counter value, not from a level, using strict
     * upper bounds. For example, 49 gives 10, 50 gives 9, 149 gives 8, and any value of 250 or
     * more gives 5.
     */
    @Override
    public long getNextLevelDiamonds() {

        // getCurrentValue() is read once per branch, so all the checks see the same value only
        // while nothing changes it in the meantime.
        if (getCurrentValue() < 50) return 10;
        else if (getCurrentValue() < 100) return 9;
        else if (getCurrentValue() < 150) return 8;
        else if (getCurrentValue() < 200) return 7;
        else if (getCurrentValue() < 250) return 6;

        return 5;
    }

    /**
     * Ignores the level argument and uses the same bands as getNextLevelDiamonds, but with
     * inclusive bounds. At an exact boundary the two methods therefore differ: a value of 50 gives
     * 10 here but 9 there, and 250 gives 6 here but 5 there.
     */
    @Override
    public long getDiamondReward(int level) {

        if (getCurrentValue() <= 50) return 10;
        else if (getCurrentValue() <= 100) return 9;
        else if (getCurrentValue() <= 150) return 8;
        else if (getCurrentValue() <= 200) return 7;
        else if (getCurrentValue() <= 250) return 6;

        return 5;
    }

    /**
     * The level argument is ignored and the XP reward is always zero.
     */
    @Override
    public long getXpReward(int level) {

        return 0;
    }

    @Override
    public boolean isVisibleInRewardsListWindow() {

        return false;   //Do not display the video ad reward in the rewards list window
    }

    /**
     * Wraps the superclass update so that a change of level can be reported to tracking.
     */
    @Override
    public void setCurrentValue(long currentValue) {

        // The old level and its cash and XP amounts must be captured before super.setCurrentValue
        // runs. After that call, getCurrentLevel reflects the new value, and the old amounts could
        // no longer be read.
        int oldLevel = getCurrentLevel();
        long oldCash = getCashReward(oldLevel);
        long oldXP = getXpReward(oldLevel);

        super.setCurrentValue(currentValue);

        // Events fire only when the level actually changes. Setting a value within the same level,
        // or the same value again, tracks nothing.
        if(oldLevel != getCurrentLevel()) {
            // Zero amounts are skipped so that no empty profit events are sent. The amounts
            // reported belong to the level that was just left.
            if(oldCash > 0) {
                GameActivity.trackCashProfitEvent("Video Reward", oldCash);
            }
            if(oldXP > 0) {
                GameActivity.trackXpProfitEvent("Video Reward", oldXP);
            }
        }
    }

    /**
     * Resolves the localized label through the static GameActivity.instance, so it needs that
     * instance to be set first.
     */
    @Override
    public String getButtonText() {

        return GameActivity.instance.getString(R.string.click_to_watch_video);
    }

    /**
     * Creates a new listener on every call rather than sharing one.
     */
    @Override
    public View.OnClickListener getButtonListener() {

        // The listener only records the click under a fixed label and starts nothing else itself.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameActivity.trackClickEvent("Watch video button");
            }
        };
    }

    /**
     * Always unavailable, whatever the counter value or level.
     */
    @Override
    public boolean isAvailable() {

        return false;
    }
}
