/*
 * A window that slides up from the bottom and lists reward definitions in a grid. Definitions are
 * collected in a static list through clearList and addToList. The grid receives that list when the
 * views are looked up, so the list has to be filled before open creates the instance. A single
 * static instance lives from open until hide, and hide also closes any guide.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import engine.GameActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

import managers.WindowManager;

public class RewardList extends Window {

	// ---------------------------------------------------------------
	// Members
	// ---------------------------------------------------------------

	public static RewardList instance;

	private GridViewRewards rewards;
	private LinearLayout grid;
	private ImageView close;

	/**
	 * Null until the first clearList call. Until then, addToList discards what it is given.
	 */
	private static ArrayList<RewardDefinition> list;

	// ---------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------

	private RewardList() {
		super(GameActivity.getLayoutResourceID("reward_list"),
				AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM, false);
	}

	// ---------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------

	public static void clearList() {
		// Empties the old list and then replaces it with a new one, so later additions go only to
		// the new list.
		if (list != null)
			list.clear();
		list = new ArrayList<RewardDefinition>();
	}

	public static void addToList(RewardDefinition rewards) {
		if (list != null)
			list.add(rewards);
	}

	public static void open() {
		if (!isOpen()) {

			checkInstance();
			RewardList.instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	@Override
	public void hide() {
		// The guide is closed before the window hides.
		Guide.close();

		super.hide();

		// Clearing the instance makes the next open inflate a new window, which rebuilds the grid
		// from the current list.
		RewardList.instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardList();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null
				&& WindowManager.isVisible(RewardList.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();

		// The grid view is created and added to the "items" layout each time the views are looked
		// up.
		rewards = new GridViewRewards(GameActivity.instance, list);
		grid = (LinearLayout) GameActivity.instance.findViewByName(view,
				"items");
		grid.addView(rewards);
		close = (ImageView) GameActivity.instance.findViewByName(view,
				"close_rewardlist");
	}

	@Override
	public void addListeners() {

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (hasFocus()) {
					// Before the list closes, the HUD action icons are shown again and the confirm
					// icons are hidden.
					GameActivity.hud.showActionIcons();
					GameActivity.hud.hideConfirmIcons();
					RewardList.this.hide();
				}
			}
		});
	}

}
