/*
 * ChkActivity's billing connection listener: lists the user's subscriptions with their product
 * titles, or shows the billing error and leaves the toggles disabled.
 */
package listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.veltazo.comicscreen.ChkActivity;

import java.util.ArrayList;
import java.util.List;

import billing.PurchaseItem;
import tasks.ChkRefreshTask;

public class ChkReadyListener implements BillingClientStateListener {
    public final ChkActivity activity;

    public ChkReadyListener(ChkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // The code is final so the error path can capture it.
        final int code = result.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK) {
            showError(code);
            return;
        }
        // When the activity holds no client, nothing is queried and no error is shown.
        final BillingClient client = activity.billingClient;
        if (client == null) {
            return;
        }
        // The first step queries the user's subscription purchases. Product titles are only
        // fetched after this succeeds with at least one purchase.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult purchasesResult, final List<Purchase> purchases) {
                if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showError(purchasesResult.getResponseCode());
                    return;
                }
                // No subscriptions means no product lookup. The same ChkRefreshTask arguments are
                // used as on the error path, but the task runs without showing an error.
                if (purchases.isEmpty()) {
                    ChkActivity.runOnMainThread(activity, new ChkRefreshTask(activity, false, 5));
                    return;
                }
                // Every product id of every purchase becomes a SUBS product query. Ids shared by
                // several purchases are added once per purchase, not deduplicated.
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    for (String id : purchase.getProducts()) {
                        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.SUBS).build());
                    }
                }
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult detailsResult, final List<ProductDetails> details) {
                        // The rest runs on the main thread, where purchaseItems and the order
                        // views are touched.
                        ChkActivity.runOnMainThread(activity, new Runnable() {
                            @Override
                            public void run() {
                                if (details != null) {
                                    for (ProductDetails detail : details) {
                                        // Titles are added to purchaseItems before any purchase is
                                        // bound in the loop below.
                                        activity.purchaseItems.add(new PurchaseItem(detail.getProductId(), detail.getTitle()));
                                    }
                                }
                                for (Purchase purchase : purchases) {
                                    ChkActivity.bindPurchase(activity, purchase);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A lost connection is reported like a failed setup, using SERVICE_DISCONNECTED as the
        // code.
        showError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * This is the shared error path. On the main thread it shows the billing error, then posts the
     * refresh to orderListView, so the refresh runs after the work already queued on the UI
     * thread.
     */
    public final void showError(final int code) {
        ChkActivity.runOnMainThread(activity, new Runnable() {
            @Override
            public void run() {
                activity.showBillingError(code);
                activity.orderListView.post(new ChkRefreshTask(activity, false, 5));
            }
        });
    }
}
