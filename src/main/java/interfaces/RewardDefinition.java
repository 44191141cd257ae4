/*
 * Contract for one reward entry: key, name and image, a shown flag, progress as text and relative
 * to a comparison value, the next-level gold, cash, XP and diamond amounts, and a button label
 * with its click listener.
 */
package interfaces;

import android.graphics.Bitmap;
import android.view.View;

public interface RewardDefinition {
	
	String getKey();
	
	String getName();
	
	Bitmap getBitmap();
	
	boolean isShown();

	void setShown(boolean isShown);
	
	String getProgressAsString();
	
	int getProgressRelative(long comparisonValue);
	
	void onHide();
	
	long getCurrentValue();
	
	long getNextLevelGold();
	
	long getNextLevelCash();
	
	long getNextLevelXP();

	long getNextLevelDiamonds();

	String getButtonText();

	View.OnClickListener getButtonListener();
}
