/*
 * Shows a slide-in summary of received cash, gold, diamonds and XP, and credits those amounts to
 * the game as it fills the view. The static show overloads default missing amounts to zero and
 * pass through to the five-argument version. That version does nothing unless some amount is
 * positive; otherwise it runs on the UI thread, gets or creates the single instance, sets the
 * title, packs the positive amounts into display rows in a fixed order and shows the window. hide
 * drops the instance, so the next show inflates a fresh layout.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

public class MoneyReceived extends Window {
	private MoneyReceived() {
		// The layout and the drawables are looked up by name through GameActivity.
		super(GameActivity.getLayoutResourceID("money_received"),Window.AnimationStart.FROM_RIGHT,Window.AnimationEnd.TO_LEFT,true);
	}

	private static MoneyReceived instance;

	public static void close(){
		if(MoneyReceived.instance != null){
			MoneyReceived.instance.hide();
		}	
	}

	public void hide() {
		super.hide();
		MoneyReceived.instance = null;
	}

	public static void checkInstance() {
		if(MoneyReceived.instance == null){
			MoneyReceived.instance = new MoneyReceived();
			MoneyReceived.instance.inflate();
		}
	}

	public static boolean isOpen(){
		return MoneyReceived.instance != null && WindowManager.isVisible(MoneyReceived.class.getName());
	}

	private ImageView currency1Image, currency2Image, currency3Image;
	private TextView currency1Value, currency2Value, currency3Value;
	private TextView title, button;

	public void getElements(){
		View view = this.getView();
		this.currency1Image = (ImageView) GameActivity.instance.findViewByName(view,"currency_image1");
		this.currency2Image = (ImageView) GameActivity.instance.findViewByName(view,"currency_image2");
		this.currency3Image = (ImageView) GameActivity.instance.findViewByName(view,"currency_image3");
		this.currency1Value = (TextView) GameActivity.instance.findViewByName(view,"currency_value1");
		this.currency2Value = (TextView) GameActivity.instance.findViewByName(view,"currency_value2");
		this.currency3Value = (TextView) GameActivity.instance.findViewByName(view,"currency_value3");
		this.title = (TextView) GameActivity.instance.findViewByName(view,"title");
		this.button = (TextView) GameActivity.instance.findViewByName(view,"button");
	}

	public void addListeners(){
		this.button.setOnClickListener(
				new TextView.OnClickListener(){
					public void onClick(View v) {
						if(MoneyReceived.this.hasFocus()) {
							MoneyReceived.this.hide();
						}
					}
				}
		);
	}

	public static void show(final String titleText, final long cash, final long gold){
		MoneyReceived.show(titleText, cash, gold, 0);
	}

	public static void show(final String titleText, final long cash, final long gold, final long diamonds){
		MoneyReceived.show(titleText, cash, gold, diamonds, 0);
	}
	public static void show(final String titleText, final long cash, final long gold, final long diamonds, final long xp){
		// Zero and negative amounts are neither credited nor displayed; if all four are zero or
		// less, nothing runs.
		if(cash > 0 || gold > 0 || diamonds > 0 || xp > 0){
			GameActivity.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An instance that is already visible is reused, so a second show overwrites
					// its contents.
					MoneyReceived.checkInstance();

					MoneyReceived.instance.title.setText(titleText);
					// A null or whitespace-only title hides the title line.
					if(titleText == null || titleText.trim().equals("")){
						MoneyReceived.instance.title.setVisibility(View.GONE);
					}else{
						MoneyReceived.instance.title.setVisibility(View.VISIBLE);
					}

					// Each row holds {amount, drawable id}; -1 marks an unused slot
					long[][] values = new long[][]{{-1,-1},{-1,-1},{-1,-1},{-1,-1}};
					// Index of the next free row. Positive amounts fill rows in the order cash,
					// gold, diamonds, XP, leaving no gaps; for example, cash 0, gold 50, diamonds
					// 2 and xp 0 put gold in row 0 and diamonds in row 1, and hide the third slot.
					int x = 0;
					if(cash > 0){
						values[x][0] = cash;
						values[x][1] = GameActivity.getDrawableResourceID("cash_small");
						x++;
						// Each amount is credited when its row is filled, not when the window
						// closes.
						GameActivity.game_2.addCash(cash,false);
					}
					if(gold > 0){
						values[x][0] = gold;
						values[x][1] = GameActivity.getDrawableResourceID("gold_small");
						x++;
						GameActivity.game_2.addGold(gold,false);
					}
					if(diamonds > 0){
						values[x][0] = diamonds;
						values[x][1] = GameActivity.getDrawableResourceID("diamond_small");
						x++;
						GameActivity.game_2.addDiamonds(diamonds);
					}
					if(xp > 0){
						values[x][0] = xp;
						values[x][1] = GameActivity.getDrawableResourceID("xp_small");
						x++;
						GameActivity.game_2.addXP(xp);
					}

					// Only rows 0 to 2 reach the screen, so when all four amounts are positive the
					// XP in row 3 is credited but has no slot.
					if(values[0][0] >= 0){
						MoneyReceived.instance.currency1Value.setText(F.numberFormat(values[0][0],false));
						// Casting back to int is lossless because the row holds an int resource
						// id.
						MoneyReceived.instance.currency1Image.setImageResource((int)values[0][1]);
						MoneyReceived.instance.currency1Value.setVisibility(View.VISIBLE);
						MoneyReceived.instance.currency1Image.setVisibility(View.VISIBLE);
					}else{
						MoneyReceived.instance.currency1Image.setVisibility(View.GONE);
						MoneyReceived.instance.currency1Value.setVisibility(View.GONE);
					}					
					if(values[1][0] >= 0){
						MoneyReceived.instance.currency2Value.setText(F.numberFormat(values[1][0],false));
						MoneyReceived.instance.currency2Image.setImageResource((int)values[1][1]);
						MoneyReceived.instance.currency2Value.setVisibility(View.VISIBLE);
						MoneyReceived.instance.currency2Image.setVisibility(View.VISIBLE);
					}else{
						MoneyReceived.instance.currency2Image.setVisibility(View.GONE);
						MoneyReceived.instance.currency2Value.setVisibility(View.GONE);
					}					
					if(values[2][0] >= 0){
						MoneyReceived.instance.currency3Value.setText(F.numberFormat(values[2][0],false));
						MoneyReceived.instance.currency3Image.setImageResource((int)values[2][1]);
						MoneyReceived.instance.currency3Value.setVisibility(View.VISIBLE);
						MoneyReceived.instance.currency3Image.setVisibility(View.VISIBLE);
					}else{
						MoneyReceived.instance.currency3Image.setVisibility(View.GONE);
						MoneyReceived.instance.currency3Value.setVisibility(View.GONE);
					}

					// The window is shown only after every slot is set, so it appears with its
					// final contents.
					MoneyReceived.instance.show();
				}
			});
		}
	}
}
