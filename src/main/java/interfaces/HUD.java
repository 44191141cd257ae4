/*
 * Contract for the on-screen HUD: showing and hiding the confirm and action icon sets, help text,
 * refreshing or reloading its contents, the rank list, and switching hardware rendering.
 */
package interfaces;

public interface HUD {
	void hideConfirmIcons();
	
	void showConfirmIcons();
	
	void clearAttention();
	
	void drop();
	
	void update();
	
	/**
	 * ignoreLastUpdate forces a refresh even if one ran recently.
	 */
	void update(boolean ignoreLastUpdate);
	
	void reload();
	
	boolean isVisible();

	void showHelpDescription(String text);

	void openRankList();

	void saveCountTime();

	void setEnableHardwareRendering(boolean enable);

	void pushLibao(int type, int delay);

	void showConfirmIcons(boolean showSaveBtn);

	void showHelpDescriptionForced(String text);

	void hideActionIcons();

	void showActionIcons();

	void upDateUI();

	void checkSocial();
}
