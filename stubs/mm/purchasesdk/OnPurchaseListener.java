// Stand-in for the MM billing SDK's listener (outside library, not rebuilt): the callbacks engine.IAPListener implements.
package mm.purchasesdk;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public interface OnPurchaseListener {
	public void onBeforeApply();

	public void onAfterApply();

	public void onBeforeDownload();

	public void onAfterDownload();

	public void onInitFinish(String code);

	public void onBillingFinish(String code, HashMap result);

	public void onQueryFinish(String code, HashMap result);

	public void onUnsubscribeFinish(String code);
}
