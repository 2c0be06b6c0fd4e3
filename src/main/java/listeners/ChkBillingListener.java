/*
 * ChkActivity's purchases listener: a purchase is bound to the order views and sets bit 4 of the
 * result; a failure other than the user's cancel shows the billing error.
 */
package listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.veltazo.comicscreen.ChkActivity;

import java.util.List;

public class ChkBillingListener implements PurchasesUpdatedListener {
    public final ChkActivity activity;

    public ChkBillingListener(ChkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The code is final so that the error Runnable below can capture it.
        final int code = result.getResponseCode();
        // An OK result that comes with a null list does not enter this branch. It falls to the
        // else branch, which shows the billing error with code OK.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                // Each purchase is posted as its own Runnable, so purchaseChanged is set and
                // bindPurchase runs once per purchase on the main thread.
                ChkActivity.runOnMainThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        activity.purchaseChanged = true;
                        ChkActivity.bindPurchase(activity, purchase);
                    }
                });
            }
        } else if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
            ChkActivity.runOnMainThread(activity, new Runnable() {
                @Override
                public void run() {
                    activity.showBillingError(code);
                }
            });
        }
    }
}
