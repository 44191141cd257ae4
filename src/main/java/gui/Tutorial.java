/*
 * Runs a numbered tutorial whose current step is kept as a game-state property. check() is polled;
 * when no window is visible and no delay is pending, it queues UI-thread work that shows the
 * message for that step, either in this window or as a CiaGuide. Showing a message marks the step
 * as shown and stores the next step. hide() starts a short delay through the shared static alert,
 * so messages follow one another instead of stacking. The tutorial counts as finished from level 5
 * or once the completion reward is finished, and that result is cached in memory.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import definitions.TutorialReward;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ResourceManager;
import managers.WindowManager;

public class Tutorial extends Window {
	/**
	 * Key of the persisted current step; the same key with "_shown" appended holds the highest
	 * step already displayed.
	 */
	private static final String TUTORIAL_STEP = "tutorialStep";
	
	/**
	 * The one live window, or null while closed; hide() clears it and checkInstance() builds a
	 * fresh one.
	 */
	public static Tutorial instance;
	
	/**
	 * Last step whose display work ran; -1 at start, so no real step matches it before the first
	 * run.
	 */
	private static int previousStep = -1;
	private static boolean showRewards = false;
	/**
	 * Once set to true, nothing in this class sets it back to false.
	 */
	private static boolean isFinished = false;
	
	/** Kept by the class, so the delay set by hide() outlives the window it closes. */
	private static Alert alert;
	/**
	 * Delay that hide() applies before the next message. showAsWindow overwrites it with its
	 * argument, which is 400 for every step here. A window opened by showSimple keeps 500, because
	 * hide() drops the instance and checkInstance() makes a new one.
	 */
	private int millisToNextMessage = 500;
	
	// character
	private ImageView character;

	// text
	private TextView title;
	private TextView text;
	
	// button
	private Button forward;
	private TextView buttonText;

	private Tutorial() {
		super(R.layout.tutorial, true);
	}

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

	/**
	 * The alert is set before anything else, so check() stays quiet for millisToNextMessage ms
	 * after any close.
	 */
	public void hide() {
		alert = Alert.setRelativeExpirationMillis(millisToNextMessage);

		super.hide();
		instance = null;
		
		int currentStep = getCurrentStep();
		
		// When the stored step is exactly 10 and the one-key state is still 0, a one-off message
		// opens in a new window, since instance was just cleared. Setting the state to 10 stops it
		// from showing again on later closes.
		if (GameState.getOneKeyGetState() == 0 && currentStep == 10) {
			showSimple(Game.Character.SARAH, "开启新功能", "恭喜您！开启了VIP一键收获功能，此功能可在一定时间内，自动收获所有产出的资源，VIP等级越高，持续的时间越长，普通用户10级前可免费试用，每次90秒钟！可重复！");
			GameState.setOneKeyGetState(10);
		}

	}

	/**
	 * A freshly made window also gets a 100 ms alert, which holds back the next check() briefly.
	 */
	public static void checkInstance() {
		if (instance == null) {
			instance = new Tutorial();
			instance.inflate();
			alert = Alert.setRelativeExpirationMillis(100);
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Tutorial.class.getName());
	}
	
	public void getElements() {
		View view = getView();

		// character
		character = (ImageView) view.findViewById(R.id.tutorial_character);
		
		// text
		title = (TextView) view.findViewById(R.id.tutorial_title);
		text = (TextView) view.findViewById(R.id.tutorial_text);
		
		// continue button
		buttonText = (TextView) view.findViewById(R.id.button_continue_text);
		forward = (Button) view.findViewById(R.id.button_continue);
	}

	/**
	 * The forward button only calls hide(), so closing is what starts the delay before the next
	 * step.
	 */
	public void addListeners() {
		if (instance == null || forward == null) return;
		
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
	}
	
	/**
	 * Returns true when a step from 1 to 8 was queued for display, and false otherwise. The guards
	 * run in order: finished tutorial, any visible window, then a pending delay.
	 */
	public static boolean check() {
		if (isFinished || WindowManager.isAnyWindowVisible() || isFinished()) return false;
		if (alert != null && !alert.isExpired()) return false;
		
		final int step = getCurrentStep();
		
		// update
		showRewards = step >= 7;
		
		// Step 9 and above end the scripted messages. A step equal to previousStep and already
		// marked shown is skipped; for example, previousStep 3 with shown 3 returns false until
		// the stored step becomes 4.
		if (step >= 9 || (step == previousStep && isShown(step))) return false;
		
		// The step is read here, but the window work runs on the UI thread, so previousStep is
		// only updated after this method has returned. Runs queued meanwhile find the step moved
		// on and do nothing, or each would advance it again.
		Game.executeOnUiThread(new Runnable() {
			public void run() {
				if (step != getCurrentStep()) return;
				checkInstance();
				
				if (step == 1) {
					showAsWindow(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_1_title), GameActivity.instance.getResources().getString(R.string.tutorial_step_1), 400);
				}
				else if (step == 2) {
					showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_2), false);
				}
				else if (step == 3) {
					showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_3), false);
				}
				else if (step == 4) {
					showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_4), false);
				}
				else if (step == 5) {
					showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_5), false);
				}
				else if (step == 6) {
					showAsWindow(Game.Character.TOM, GameActivity.instance.getResources().getString(R.string.tutorial_step_6_title), GameActivity.instance.getResources().getString(R.string.tutorial_step_6), 400);
				}
				else if (step == 7) {
					showAsWindow(Game.Character.ALEX, GameActivity.instance.getResources().getString(R.string.tutorial_step_7_title), GameActivity.instance.getResources().getString(R.string.tutorial_step_7), 400);
				}
				else if (step == 8) {
					showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_8), false);
				}
				
				previousStep = step;
			}
		});
		
		// True even when the queued run later returns early because the step changed.
		if (step >= 1 && step <= 8) return true;
		
		return false;
	}
	
	public static boolean showRewards() {
		return showRewards;
	}
	
	private static void showAsCiaGuide(Game.Character character, String text, boolean isFocusable) {
		showAsCiaGuide(character, null, text, isFocusable);
	}
	
	/**
	 * If this guide text was dismissed before, it is not shown again. Instead the step is marked
	 * shown and advanced, with a 400 ms delay, so the next poll moves on. Otherwise the guide is
	 * shown, and this method leaves the stored step unchanged.
	 */
	private static void showAsCiaGuide(Game.Character character, Integer imgResourceId, String text, boolean isFocusable) {
		if (CiaGuide.amountDismissed(text) > 0) {
			alert = Alert.setRelativeExpirationMillis(400);
			
			int step = getCurrentStep();
			setStepShown(step);
			setStep(step + 1);
		}
		else CiaGuide.show(character, imgResourceId, text, isFocusable, false);
	}
	
	/**
	 * The step advances as soon as the window opens, not when it closes. The next check() sees the
	 * new step but waits for the window to close and then for the alert set by hide().
	 */
	public static void showAsWindow(Game.Character _character, String _title, String _text, int millis) {
		checkInstance();
		
		if (_character == Game.Character.SARAH) instance.character.setImageResource(R.drawable.character_sarah_tall);
		if (_character == Game.Character.TOM) instance.character.setImageResource(R.drawable.character_tom_tall);
		if (_character == Game.Character.ALEX) instance.character.setImageResource(R.drawable.character_alex_tall);

		instance.title.setText(_title);
		instance.text.setText(_text);
		instance.buttonText.setText(GameActivity.instance.getResources().getString(R.string.continue_message_simple));
		instance.text.setLineSpacing(0, 1.4f);

		instance.title.setTypeface(ResourceManager.getSerifBoldFont());
		instance.text.setTypeface(ResourceManager.getSerifBoldFont());
		
		instance.millisToNextMessage = millis;
		
		instance.show();

		int step = getCurrentStep();
		setStepShown(step);
		setStep(step + 1);
	}
	
	/**
	 * Same look as showAsWindow, but the step, the shown mark and millisToNextMessage are left
	 * untouched.
	 */
	public static void showSimple(Game.Character _character, String _title, String _text) {
		checkInstance();
		
		if (_character == Game.Character.SARAH) instance.character.setImageResource(R.drawable.character_sarah_tall);
		if (_character == Game.Character.TOM) instance.character.setImageResource(R.drawable.character_tom_tall);
		if (_character == Game.Character.ALEX) instance.character.setImageResource(R.drawable.character_alex_tall);

		instance.title.setText(_title);
		instance.text.setText(_text);
		instance.buttonText.setText(GameActivity.instance.getResources().getString(R.string.continue_message_simple));
		instance.text.setLineSpacing(0, 1.4f);

		instance.title.setTypeface(ResourceManager.getSerifBoldFont());
		instance.text.setTypeface(ResourceManager.getSerifBoldFont());
		
		instance.show();
	}
	
	
	public static int getCurrentStep() {
		return F.toInt(GameActivity.dcm.getGameStateProperty(TUTORIAL_STEP), 1);
	}
	
	private static void setStep(int step) {
		GameActivity.dcm.setGameStateProperty(TUTORIAL_STEP, step);
	}
	
	private static void setStepShown(int step) {
		GameActivity.dcm.setGameStateProperty(TUTORIAL_STEP + "_shown", step);
	}
	
	/**
	 * A single shown mark covers every step at or below it; for example, a stored 5 makes steps 1
	 * through 5 count as shown.
	 */
	private static boolean isShown(int step) {
		return F.toInt(GameActivity.dcm.getGameStateProperty(TUTORIAL_STEP + "_shown"), 0) >= step;
	}
	
	/**
	 * The checks run in order: memory cache, level, persisted flag, then the completion reward.
	 * Level 5 or above returns true without caching or persisting. A finished reward is written to
	 * the flag, so later sessions skip the reward lookup.
	 */
	public static boolean isFinished() {
		if (isFinished) return true;
		
		if (GameState.getLevel() >= 5) return true;
		
		isFinished = F.toInt(GameActivity.dcm.getGameStateProperty("tutorialIsFinished"), 0) == 1;
		if (!isFinished) {
			TutorialReward reward = TutorialReward.getTutorialCompletionReward();
			isFinished = reward != null && reward.isFinished();
			if (isFinished) GameActivity.dcm.setGameStateProperty("tutorialIsFinished", 1);
		}
		
		return isFinished;
	}
}
