package engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Gets the billing SDK's messages from IAPListener on the UI thread; only the init result
 * (10000, text in obj) is sent, and it is logged.
 */
public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;

	public IAPHandler() {
		// Bound to the main looper, so messages are handled on the UI thread whatever thread
		// creates it.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any other message is ignored.
		if (msg.what == INIT_FINISH) {
			Log.d("IAPHandler", String.valueOf(msg.obj));
		}
	}
}
