/*
 * Diamond-shortage prompt window with the same singleton lifecycle as `Exchange`. `open` does not
 * build or show the window. It only shows a toast and then either calls `GameActivity.payIndex` or
 * opens `Vip`, depending on `isUiOpen2` and network availability. When the window is shown, its ok
 * button closes all windows, calls `payIndex(4, 0)`, tracks the click and hides; the close view
 * only hides.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import gui.component.Button;

import managers.WindowManager;

//钻石不足的钻石兑换券
public class GoToBank extends Window {

	private static GoToBank instance;

	private View close;
	private ImageView image;
	private TextView title;
	private Button ok;

	private long diamondsNeeded;

	private GoToBank() {
		super(R.layout.go_to_bank, true);
	}



	/**
	 * Network up: `payIndex(4, 2)`. No network: `payIndex(3, 2)`. With `isUiOpen2` set:
	 * `Vip.open(4, 2)` and a plain shortage toast.
	 */
	public static void open(long _diamondsNeeded){
		if(!GameActivity.isUiOpen2){
			if (GameActivity.isNetAvailable(GameActivity.instance)) {
				Toast.makeText(GameActivity.instance, "钻石礼包：立刻购买600钻石，双倍返利！", 10000).show();
				GameActivity.payIndex(4, 2);
			}
			else{Toast.makeText(GameActivity.instance, "钻石礼包：立刻购买230钻石，双倍返利！", 10000).show();
				GameActivity.payIndex(3, 2);	
			}
		}else{
			Vip.open(4, 2);
			Toast.makeText(GameActivity.instance, "钻石不足！", 10000).show();
		}
	}
	public static void close() {
		if (instance != null) instance.hide();
	}

	/**
	 * Clearing `instance` lets `checkInstance` build a fresh window next time.
	 */
	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new GoToBank();
			instance.inflate();
		}
	}

	/**
	 * Requires both a live instance and visibility reported by `WindowManager`.
	 */
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(GoToBank.class.getName()));
	}

	public void getElements() {
		View view = getView();
		image = (ImageView) view.findViewById(R.id.image);
		title = (TextView) view.findViewById(R.id.title);
		ok = (Button) view.findViewById(R.id.button_bank);
		close = view.findViewById(R.id.close);
	}

	public void addListeners() {
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks are ignored unless this window has focus.
				if (hasFocus()) {
					WindowManager.closeAll();
					GameActivity.payIndex(4, 0);
					GameActivity.trackClickEvent("Go to market button");
					// `hide` runs last, after `closeAll`, so the static reference is cleared in
					// every case.
					GoToBank.this.hide();					
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					GoToBank.this.hide();
				}
			}
		});
	}
}
