package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import managers.ObjectManager;
import managers.WindowManager;

import objects.StaticUnit;

/**
 * Build window for one building key, opened from the shop and the item-sale notice. Mode 0 is an
 * unlocked key, 1 a key above the player's level (the convention of Airplane.open); the window
 * reads the lock from the level itself, since the item-sale notice always passes 0. A locked key
 * can be built early for an extra diamond premium. Buying starts dragging the new object; its
 * price is taken by Game.confirmDragging, the premium by dragEnded(true) when it is placed.
 */
public class ConstructionOption extends Window {

	/**
	 * Cleared by hide(), so the next open() inflates a fresh window.
	 */
	private static ConstructionOption instance;
	private static String activeKey;
	/** Early-build diamonds still to take once the dragged object is placed */
	private static long premium = 0;

	private TextView title;
	private TextView details;
	private TextView unlock;
	private ImageView preview;
	private View buy;
	private View cancel;

	private long cash, diamonds, extra;

	private ConstructionOption() {
		super(R.layout.construction_detail, false);
	}

	public static void open(String key, int mode) {
		// A second open while the window shows is ignored. The mode is not read; the lock comes
		// from the level.
		if (!isOpen()) {
			activeKey = key;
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
		instance = null;
		activeKey = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new ConstructionOption();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(ConstructionOption.class.getName());
	}

	/**
	 * Called by the HUD when dragging ends: the premium is taken only if the object was placed.
	 */
	public static void dragEnded(boolean placed) {
		// Reset on either outcome, so a cancelled drag never carries its premium into the next
		// purchase.
		if (placed && premium > 0) {
			GameState.substractDiamonds(premium);
		}
		premium = 0;
	}

	@Override
	public void getElements() {
		View view = getView();
		title = (TextView) view.findViewById(R.id.construction_title);
		details = (TextView) view.findViewById(R.id.construction_details);
		unlock = (TextView) view.findViewById(R.id.construction_unlock);
		preview = (ImageView) view.findViewById(R.id.construction_preview);
		buy = view.findViewById(R.id.construction_buy);
		cancel = view.findViewById(R.id.construction_cancel);
	}

	@Override
	public void addListeners() {
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) hide();
			}
		});
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) buy();
			}
		});
	}

	private void update() {
		String key = activeKey;
		android.content.res.Resources res = GameActivity.instance.getResources();

		// At the facility cap only the diamond price applies (GridObject.getConstructionDiamonds)
		if (ObjectManager.maximumFacilitiesReached(key)) {
			cash = 0;
			// Cash is 0 at the cap, so only diamonds are asked.
			diamonds = ObjectManager.getDiamondsCostWhenMaximumReached(key);
		} else {
			cash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
			diamonds = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
		}

		// Early build of a locked key: Airplane's formula without the price part
		int unlockLevel = ObjectManager.getUnlockLevel(key);
		long levelsShort = Math.max(0, unlockLevel - GameState.getLevel());
		// Integer division throughout. Worked example: 5 levels short gives (250 + 100 + 100) / 2
		// = 225; 1 level short gives 25; an unlocked key gives 0.
		extra = (levelsShort * 50 + levelsShort / 2 * 50 + levelsShort / 5 * 100) / 2;

		int bronze = ObjectManager.bronzeMedalsNeededToBuild(key);
		int silver = ObjectManager.silverMedalsNeededToBuild(key);
		int gold = ObjectManager.goldMedalsNeededToBuild(key);
		// Buying is disabled while any medal count falls short; a need of 0 or less always passes.
		boolean medalsOk = bronze <= GameState.getAmountBronzeMedals() && silver <= GameState.getAmountSilverMedals() && gold <= GameState.getAmountGoldMedals();

		StringBuilder text = new StringBuilder();
		if (cash > 0) text.append(res.getString(R.string.construction_price_cash, F.numberFormat(cash, false))).append("\n");
		if (diamonds > 0) text.append(res.getString(R.string.construction_price_diamonds, F.numberFormat(diamonds, false))).append("\n");
		if (cash <= 0 && diamonds <= 0) text.append(res.getString(R.string.construction_price_free)).append("\n");
		long time = F.toLong(ObjectDefinition.getProperty(key, "constructionTime"), 0);
		text.append(time > 0 ? res.getString(R.string.construction_time, F.timeFormat(time)) : res.getString(R.string.construction_time_instant));
		if (unlockLevel > 1) text.append("\n").append(res.getString(R.string.construction_unlock_level, unlockLevel));
		if (bronze > 0 || silver > 0 || gold > 0) text.append("\n").append(res.getString(R.string.construction_medals, Math.max(0, bronze), Math.max(0, silver), Math.max(0, gold)));
		if ("true".equals(ObjectDefinition.getProperty(key, "checkForRoad"))) text.append("\n").append(res.getString(R.string.construction_needs_road));
		if (ObjectManager.maximumFacilitiesReached(key)) text.append("\n").append(res.getString(R.string.construction_max_reached));

		title.setText(ObjectDefinition.getProperty(key, "name"));
		details.setText(text.toString());
		if (extra > 0) {
			unlock.setText(res.getString(R.string.construction_unlock_now, unlockLevel, extra));
			unlock.setVisibility(View.VISIBLE);
		} else {
			unlock.setVisibility(View.GONE);
		}
		buy.setEnabled(medalsOk);
		setDirtyBitmap(preview, levelsShort > 0 ? ObjectManager.getGrayPreviewBitmap(key) : ObjectManager.getPreviewBitmap(key));
	}

	private void buy() {
		if (cash > 0 && GameState.getAmountCash() < cash) {
			Exchange.show(Exchange.Currency.CASH, cash - GameState.getAmountCash());
		} else if (diamonds + extra > 0 && GameState.getAmountDiamonds() < diamonds + extra) {
			GoToBank.open(diamonds + extra - GameState.getAmountDiamonds());
		} else {
			// Copied before hide(), which sets activeKey to null.
			String key = activeKey;
			StaticUnit unit = StaticUnit.create(null, key, 1);
			// If create gives null, the window stays open and nothing is charged.
			if (unit != null) {
				premium = extra;
				hide();
				ShopMenu.close();
				ItemSaleNotification.close();
				GameActivity.game.setTileTypeOfDraggedBuilding(ObjectManager.getTileType(key));
				Game.startDragging(unit);
				Game.hud.showHelpDescription(GameActivity.instance.getResources().getString(R.string.hud_help_drag));
			}
		}
	}
}
