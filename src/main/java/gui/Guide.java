/*
 * Base for guide popups that tracks, per text, how often it was shown and dismissed, in game-state
 * properties. Tutorial_ID turns text into a property key. isAvailable allows a text while it has
 * fewer than two dismissals and fewer than four showings. hide and dismiss count one dismissal for
 * previousText, then hide the window. The instance field is cleared by hide.
 */
package gui;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

public abstract class Guide extends Window {
	public static Guide instance = null;
	/**
	 * A text becomes unavailable once dismissed this many times, or shown MAXIMUM_SHOW times.
	 */
	private static int BLOCK_MINIMUM_DISMISS = 2;
	private static int MAXIMUM_SHOW = 4;
	
	private String previousText;

	public abstract void addListeners();
	public abstract void getElements();

	public Guide() {
		super(GameActivity.getLayoutResourceID("guide"),Window.AnimationStart.FADE_IN,Window.AnimationEnd.FADE_OUT, false);
	}

	public static void close() {
		if(instance != null){
			instance.hide();
		}
	}
	/**
	 * dismiss records the dismissal and hides the window; clearing the static instance afterwards
	 * makes isOpen report false.
	 */
	public void hide() {
		dismiss();
		instance = null;
		previousText = null;
	}
	public static boolean isOpen(){
		return (instance != null && WindowManager.isVisible(instance.getClass().getName()));
	}	

	public void dismiss() {
		// The static overload ignores a null or blank previousText, so hiding with no text counts
		// nothing.
		dismiss(previousText);
		super.hide();
		previousText = null;
	}

	public String getPreviousText() {
		return previousText;
	}

	public void setPreviousText(String previousText) {
		this.previousText = previousText;
	}

	public static int amountDismissed(String text) {
		String id = Tutorial_ID(text);
		return F.toInt(GameActivity.dcm.getGameStateProperty(id+"_totalDismissed"), 0);
	}

	public static boolean isAvailable(String text) {
		if (text == null || text.trim().equals("")) {
			return false;
		}

		String id = Tutorial_ID(text);

		int totalShown = F.toInt(GameActivity.dcm.getGameStateProperty(id+"_totalShown"), 0);
		int totalDismissed = F.toInt(GameActivity.dcm.getGameStateProperty(id+"_totalDismissed"), 0);

		// Shown 3 and dismissed 1 gives true; shown 4, or dismissed 2, gives false.
		if (totalDismissed < BLOCK_MINIMUM_DISMISS && totalShown < MAXIMUM_SHOW) {		
			return true;
		} else {
			return false;
		}
	}

	public static void textShown(String text) {
		if (text == null || text.trim().equals("")) {
			return;
		}

		String id = Tutorial_ID(text);

		int totalShown = F.toInt(GameActivity.dcm.getGameStateProperty(id+"_totalShown"), 0);
		// An absent property reads as 0, the fallback passed to F.toInt, so the first showing
		// stores 1.
		GameActivity.dcm.setGameStateProperty(id+"_totalShown", totalShown+1);		
	}

	public static void dismiss(String text) {
		if (text == null || text.trim().equals("")) {
			return;
		}

		String id = Tutorial_ID(text);

		int totalDismissed = F.toInt(GameActivity.dcm.getGameStateProperty(id+"_totalDismissed"), 0);		
		GameActivity.dcm.setGameStateProperty(id+"_totalDismissed", totalDismissed+1);			
	}

	public static String Tutorial_ID(String text) {
		// Whitespace runs and both quote marks are removed, then the text is lowercased; "Don't
		// Go\n" becomes "TUTORIAL_dontgo". Null text throws here, so callers check it first.
		return "TUTORIAL_" + text.replaceAll("[\\s\\n\\r\\f]+", "").replace("'","").replace("\"","").toLowerCase();
	}	
}
