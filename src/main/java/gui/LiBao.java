package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import managers.WindowManager;

/**
 * Gift-pack (礼包) offer for resources, shown instead of an immediate purchase when
 * GameActivity.isUiOpen1 is set. The argument is the mark passed on to payIndex (the screen the
 * offer came from). Online the big pack 7 is offered, offline pack 8, as Exchange does.
 */
public class LiBao extends Window {

	private static LiBao instance;
	/**
	 * Kept across opens until the next open replaces it.
	 */
	private static int mark = 0;
	private static int product = 7;

	private TextView description;
	private View buy;
	private View close;

	private LiBao() {
		super(R.layout.libao, false);
	}

	public static void open(int mark) {
		if (!isOpen()) {
			LiBao.mark = mark;
			// Chosen anew on every open: 7 when the network is available, 8 otherwise.
			product = GameActivity.isNetAvailable(GameActivity.instance) ? 7 : 8;
			checkInstance();
			// Safe to set right after checkInstance because inflate has already found the
			// elements.
			instance.description.setText(product == 7 ? R.string.libao_description_7 : R.string.libao_description_8);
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
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new LiBao();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(LiBao.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		description = (TextView) view.findViewById(R.id.libao_description);
		buy = view.findViewById(R.id.libao_buy);
		close = view.findViewById(R.id.libao_close);
	}

	@Override
	public void addListeners() {
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// The pack and the mark from open go to payIndex before the window closes.
					GameActivity.payIndex(product, mark);
					hide();
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) hide();
			}
		});
	}
}
