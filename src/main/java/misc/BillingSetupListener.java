/*
 * Handles the result of a purchase flow for the dialog it is built with. The dialog's activity is
 * read first; with none, the result is dropped. On the UI thread, an OK result shows each purchase
 * in turn, while any code other than OK or a user cancel shows a toast carrying the code. A
 * purchased state also writes the device marker and tells the dialog's control, when that is an
 * ActivityCallback.
 */
package misc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.veltazo.comicscreen.R;

import java.util.List;

import dialog.OptionDialog;

/**
 * The purchases listener of the reader's in-app purchase dialog (ImgActivity.showAdDialog): a
 * purchase marks this device as an in-app user ("is_inapp_user" in "basedata").
 */
public class BillingSetupListener implements PurchasesUpdatedListener {
    public final OptionDialog iabDialog;

    public BillingSetupListener(OptionDialog iabDialog) {
        this.iabDialog = iabDialog;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, final List<Purchase> purchases) {
        final Activity activity = (Activity) iabDialog.option2;
        final int code = result.getResponseCode();
        if (activity == null) {
            return;
        }
        // Toasts and the dialog's views are touched here, so the work is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        showPurchase(activity, purchase);
                    }
                } else if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(activity, activity.getString(R.string.error_msg28) + " [Code:" + code + "]", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showPurchase(Activity activity, Purchase purchase) {
        int state = purchase.getPurchaseState();
        if (state == Purchase.PurchaseState.PURCHASED) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("basedata", 0).edit();
            // The stored value is the device model and device name joined, for example "Pixel 7" +
            // "panther".
            editor.putString("is_inapp_user", Build.MODEL + Build.DEVICE);
            editor.apply();
            if (iabDialog.control instanceof imgviewer.ActivityCallback) {
                ((imgviewer.ActivityCallback) iabDialog.control).onPurchaseUpdated();
            }
        }
        // The order id is shown for every state, pending included.
        if (iabDialog.titleText != null) {
            iabDialog.titleText.setText(purchase.getOrderId());
            iabDialog.titleText.setVisibility(View.VISIBLE);
        }
        if (iabDialog.valueText != null) {
            // Only PENDING gets the pending text; any other state shows the purchased text.
            iabDialog.valueText.setText(state == Purchase.PurchaseState.PENDING ? R.string.iab_order_pending : R.string.iab_order_purchased);
            iabDialog.valueText.setVisibility(View.VISIBLE);
        }
    }
}
