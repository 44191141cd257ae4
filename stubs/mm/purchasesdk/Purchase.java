// Stand-in for the MM billing SDK (outside library, not rebuilt): no billing service; every order ends unpaid (failure code, null map) on the main looper.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {

	private static final String INIT_DONE = "INIT_DONE";
	private static final String NOT_PAID = "NOT_PAID";

	private static Purchase instance;

	private String appId;
	private String appKey;

	private Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/** Answers onInitFinish on the main looper. */
	public void init(Context context, final OnPurchaseListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_DONE);
			}
		});
	}

	/** Answers onBillingFinish(failure code, null) on the main looper: nothing is paid. Returns no order id. */
	public String order(Context context, String paycode, final OnPurchaseListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(NOT_PAID, null);
			}
		});
		return null;
	}

	public static String getReason(String code) {
		if (INIT_DONE.equals(code)) {
			return "Billing not available on this build";
		} else if (NOT_PAID.equals(code)) {
			return "Not paid: no billing service";
		}
		return "Code " + code;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
