/*
 * Single-instance text window: open stores the requested type, creates and inflates the window
 * only when none exists, fills its texts, then shows it. Hiding drops the instance, so the next
 * open builds a fresh one.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import managers.WindowManager;

/**
 * Text window opened from Settings: type 1 shows the game help, type 2 the about text (title and
 * version).
 */
public class LanguageSelector extends Window {

	private static LanguageSelector instance;
	/**
	 * Defaults to 1, and any value other than 2 selects the help text.
	 */
	private static int type = 1;

	private TextView title;
	private TextView text;
	private View close;

	private LanguageSelector() {
		super(R.layout.language_selector, false);
	}

	public static void open(int type) {
		// When the window is already open the call does nothing, so the shown text keeps its old
		// type.
		if (!isOpen()) {
			LanguageSelector.type = type;
			checkInstance();
			instance.update();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	@Override
	public void hide() {
		super.hide();
		// Clearing the reference makes isOpen false, so the next open builds a fresh window.
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new LanguageSelector();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(LanguageSelector.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		title = (TextView) view.findViewById(R.id.language_selector_title);
		text = (TextView) view.findViewById(R.id.language_selector_text);
		close = view.findViewById(R.id.language_selector_close);
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) hide();
			}
		});
	}

	private void update() {
		if (type == 2) {
			title.setText(R.string.language_selector_about_title);
			// The game title and version fill the about string's two format arguments.
			text.setText(GameActivity.instance.getResources().getString(R.string.language_selector_about_text,
					GameActivity.instance.getResources().getString(R.string.GAME_TITLE), GameActivity.getVersion()));
		} else {
			title.setText(R.string.language_selector_help_title);
			text.setText(R.string.language_selector_help_text);
		}
	}
}
