/*
 * Fills the purchase dialog from the slots of the OptionDialog: option1 is the BillingClient,
 * option2 the Activity, option3 the ListView, option4 an optional progress view, and extraView is
 * shown at the end. After a successful connection it asks for the in-app purchases. The answer
 * comes back on a billing callback, and all view work is posted to the activity's UI thread. Every
 * outcome hides the progress view: a listed result, a failed setup or query (which also shows a
 * toast with its response code), or a disconnect.
 */
package graphics;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.veltazo.comicscreen.R;

import java.util.ArrayList;
import java.util.List;

import dialog.OptionDialog;
import misc.BillingSetupListener;

/**
 * The billing connection listener of the reader's purchase dialog: once connected it lists the
 * user's in-app purchases, else it shows the billing error.
 */
public class IndexedRunnable implements BillingClientStateListener {
    public final OptionDialog iabDialog;
    public final int kind;

    public IndexedRunnable(OptionDialog iabDialog, int kind) {
        this.iabDialog = iabDialog;
        this.kind = kind;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // The cast needs option2 to be an Activity; it is used for posting to the UI thread and
        // for toasts.
        final Activity activity = (Activity) iabDialog.option2;
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // failed posts its own work to the UI thread, so it can be called straight from the
            // billing callback.
            failed(activity, result.getResponseCode());
            return;
        }
        BillingClient client = (BillingClient) iabDialog.option1;
        // Only in-app purchases are requested; subscriptions are not part of this query.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(final BillingResult response, final List<Purchase> purchases) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress view is hidden before the response code is checked,
                                // so it goes away on success and on failure.
                                hideProgress();
                                if (response.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    failed(activity, response.getResponseCode());
                                    return;
                                }
                                // Each row is one product id, and a purchase adds all of its
                                // products; two purchases holding one and two products give three
                                // rows.
                                ArrayList<String> products = new ArrayList<>();
                                BillingSetupListener display = new BillingSetupListener(iabDialog);
                                for (Purchase purchase : purchases) {
                                    products.addAll(purchase.getProducts());
                                    // Each purchase is also handed to a BillingSetupListener built
                                    // on the same dialog.
                                    display.showPurchase(activity, purchase);
                                }
                                ((ListView) iabDialog.option3).setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, products));
                                // extraView is optional and is shown only after the list is
                                // filled.
                                if (iabDialog.extraView != null) {
                                    iabDialog.extraView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect only hides the progress; no message is shown and no reconnect is tried
        // here.
        Activity activity = (Activity) iabDialog.option2;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    private void hideProgress() {
        // The instanceof test also skips a null option4, so a dialog without a progress view still
        // works.
        if (iabDialog.option4 instanceof View) {
            ((View) iabDialog.option4).setVisibility(View.GONE);
        }
    }

    private void failed(final Activity activity, final int code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // The code is added to the message, so a response code of 3 shows the error text
                // followed by " [Code:3]".
                Toast.makeText(activity, activity.getString(R.string.error_msg28) + " [Code:" + code + "]", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
