/*
 * Shows the user's current purchase and a set of hide and menu-area check boxes. onCreate applies
 * the theme, binds views to public fields, wires click and check listeners, then builds a
 * Play Billing client and starts its connection. bindPurchase fills the order views from a
 * Purchase and enables the check boxes, which stay disabled until then. The views, settings helper
 * and purchaseItems are public fields shared with the listener and task classes, so onCreate must
 * assign them before any of those run. Leaving through the home button reports what changed as a
 * bit-flag result code.
 */
package com.veltazo.comicscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.veltazo.widget.LoadingProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import billing.PurchaseItem;
import compat.CompatActivity;
import core.ChkSettingsHelper;
import fileops.LocaleContextWrapper;
import listeners.ChkBillingListener;
import listeners.ChkCheckListener;
import listeners.ChkClickListener;
import listeners.ChkReadyListener;
import tasks.ChkRefreshTask;
import com.veltazo.archive.FileUtils;

public final class ChkActivity extends CompatActivity {
    /**
     * Result code when nothing changed; finishWithResult ORs bits onto it.
     */
    public static final int DEFAULT_FLAGS = 0;
    public BillingClient billingClient;
    public String currentSku;
    public CheckBox firstHideCheck;
    public TextView helpText;
    /**
     * Holds the "is_inapp_user" extra from the starting Intent; finishWithResult compares it with
     * the stored status to detect a change.
     */
    public boolean isInAppUser;
    public CheckBox menuAreaCheck;
    public ImageButton menuAreaButton;
    public TextView info1Text;
    public TextView info2Text;
    public TextView manageText;
    public ListView orderListView;
    public TextView orderTitleText;
    public TextView periodText;
    public TextView orderIdText;
    public TextView orderStateText;
    public CheckBox nextHideCheck;
    public CheckBox prevHideCheck;
    /**
     * Not assigned in this class; when true, finishWithResult adds bit 4 to the result.
     */
    public boolean purchaseChanged;
    public TextView refundText;
    public boolean restoreFlag;
    public LoadingProgressBar progressBar;
    /**
     * Searched by productId in bindPurchase; when no entry matches the purchase's SKU,
     * placeholders are shown instead of the order details.
     */
    public final ArrayList purchaseItems = new ArrayList();
    public ChkSettingsHelper settings;

    /**
     * Takes the first product of the purchase as the SKU, stores it in currentSku, and marks the
     * settings as an in-app user when its state is 1 (PURCHASED).
     */
    public static void bindPurchase(ChkActivity chkActivity, Purchase purchase) {
        PurchaseItem purchaseBinder = null;
        chkActivity.currentSku = (String) purchase.getProducts().get(0);
        if (purchase.getPurchaseState() == 1) {
            chkActivity.settings.markInAppUser();
        }
        String sku = (String) purchase.getProducts().get(0);
        // Linear search where the first item whose productId equals the SKU wins, so with
        // duplicate ids the earliest entry is used.
        ArrayList pItems = chkActivity.purchaseItems;
        for (int i = 0; i < pItems.size(); i++) {
            if (((PurchaseItem) pItems.get(i)).productId.equals(sku)) {
                purchaseBinder = (PurchaseItem) pItems.get(i);
                break;
            }
        }

        TextView periodView = chkActivity.periodText;
        // When no item matches, this shows the generic order label and dashes, and leaves
        // orderStateText as it was.
        if (purchaseBinder == null) {
            chkActivity.orderIdText.setText(R.string.iab_myorder);
            chkActivity.orderTitleText.setText("-");
            chkActivity.periodText.setText("-");
        } else {
            chkActivity.orderIdText.setText(purchase.getOrderId());
            if (purchase.getPurchaseState() == 2) {
                chkActivity.orderStateText.setVisibility(View.VISIBLE);
            }
            // The greedy pattern removes everything from the first "(" to the last ")", so
            // "Premium (Viewer)" becomes "Premium " with the trailing space kept.
            chkActivity.orderTitleText.setText(purchaseBinder.title.replaceAll("\\(.*\\)", ""));
            StringBuilder period_txt = new StringBuilder();
            // Both dates are formatted as yyyy-MM-dd in the device's default time zone.
            String time_utc = new SimpleDateFormat("yyyy-MM-dd").format(purchase.getPurchaseTime());
            period_txt.append(time_utc).append(" ~ ");
            String productId = (String) purchase.getProducts().get(0);
            long purchaseTime = purchase.getPurchaseTime();
            Calendar calendar_c = Calendar.getInstance();
            calendar_c.setTimeInMillis(purchaseTime);
            // Yearly products end with "y"; otherwise the second-to-last character holds the month count
            if (productId.endsWith("y")) {
                calendar_c.add(Calendar.YEAR, 1);
            } else {
                // For "sub_3m" the character at length-2 is '3', giving 3 months; a '9' would be
                // capped to 6. The end date is purchaseTime plus that span, so the text reads
                // "start ~ end".
                String sub_str = Character.toString(productId.charAt(productId.length() - 2));
                int i_month = Character.getNumericValue(sub_str.charAt(0));
                if (i_month > 6) i_month = 6;
                calendar_c.add(Calendar.MONTH, i_month);
            }
            long sub_time = calendar_c.getTimeInMillis();
            String time_local = new SimpleDateFormat("yyyy-MM-dd").format(sub_time);
            period_txt.append(time_local);
            periodView.setText(period_txt.toString());
        }
        // Posts a ChkRefreshTask to the list's message queue so it runs later on the UI thread;
        // onCreate posts the same task with the same arguments.
        chkActivity.orderListView.post(new ChkRefreshTask(chkActivity, false, 5));
        // onCreate disables these controls; they are enabled here even when no matching item was
        // found.
        chkActivity.firstHideCheck.setEnabled(true);
        chkActivity.prevHideCheck.setEnabled(true);
        chkActivity.nextHideCheck.setEnabled(true);
        chkActivity.menuAreaCheck.setEnabled(true);
        chkActivity.menuAreaButton.setEnabled(true);
        chkActivity.menuAreaButton.setAlpha(1.0f);
        // The refund cutoff is two hours before now. Bought at 10:00 and bound at 11:30, the
        // cutoff is 9:30, which is before the purchase, so the refund text shows. Bound at 12:30,
        // the cutoff is 10:30, which is after the purchase, so it is hidden.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, -2);
        long refund_time = cal.getTimeInMillis();
        if (refund_time < purchase.getPurchaseTime()) {
            // periodView is reused here only as a local handle for refundText.
            periodView = chkActivity.refundText;
            periodView.setVisibility(View.VISIBLE);
        } else {
            periodView = chkActivity.refundText;
            periodView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the runnable inline when already on the main looper. Otherwise it posts it to a
     * handler on the main looper, so the work always runs on the UI thread.
     */
    public static void runOnMainThread(ChkActivity chkActivity, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Bit 8 means the in-app status differs from the Intent's value, and bit 4 means
     * purchaseChanged is set. Both together give 12; neither gives 0.
     */
    public final void finishWithResult() {
        int flags = DEFAULT_FLAGS;

        if (isInAppUser != settings.isInAppUser()) {
            flags |= 8;
        }

        if (purchaseChanged) {
            flags |= 4;
        }

        // setResult must precede finish so the calling activity receives the flags.
        setResult(flags);
        finish();
    }

    /**
     * Maps a billing response code to a name for the log line and a short toast; codes outside -2
     * to 8 show as "UNKNOWN".
     */
    public final void showBillingError(int responseCode) {
        String result;
        switch (responseCode) {
            case -2:
                result = "FEATURE_NOT_SUPPORTED";
                break;
            case -1:
                result = "SERVICE_DISCONNECTED";
                break;
            case 0:
                result = "OK";
                break;
            case 1:
                result = "USER_CANCELED";
                break;
            case 2:
                result = "SERVICE_UNAVAILABLE";
                break;
            case 3:
                result = "BILLING_UNAVAILABLE";
                break;
            case 4:
                result = "ITEM_UNAVAILABLE";
                break;
            case 5:
                result = "DEVELOPER_ERROR";
                break;
            case 6:
                result = "ERROR";
                break;
            case 7:
                result = "ITEM_ALREADY_OWNED";
                break;
            case 8:
                result = "ITEM_NOT_OWNED";
                break;
            default:
                result = "UNKNOWN";
        }

        Log.d("debug printMsg", "responseCode: ".concat(result));
        // The toast text is the error_msg28 string, the numeric code and its name.
        Toast.makeText(this, getResources().getString(R.string.error_msg28) + " [Code:" + responseCode + " " + result + "]", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses go to a callback registered with this activity as lifecycle owner, so it is
        // dropped when the activity is destroyed; like the home button it reports the change flags.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithResult();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // isSubs is always false here. It supplies preference mode 0, theme 0 and the false
        // defaults below, so the check boxes start disabled.
        boolean isSubs = false;
        this.isInAppUser = getIntent().getBooleanExtra("is_inapp_user", isSubs);

        this.settings = new ChkSettingsHelper(this, 0);

        SharedPreferences prf = getSharedPreferences("system", isSubs ? 1 : 0);
        prf.edit();
        int theme = prf.getInt("set_system_theme", isSubs ? 1 : 0);
        // The theme must be set before setContentView to affect the inflated views.
        setTheme(FileUtils.getThemeResId(this, theme));

        setContentView(R.layout.activity_chk);
        setRequestedOrientation(14);

        LoadingProgressBar loadingProgressBar;

        loadingProgressBar = (LoadingProgressBar) findViewById(R.id.iab_progress);
        progressBar = loadingProgressBar;
        orderIdText = (TextView) findViewById(R.id.iab_cur_order_id);
        orderStateText = (TextView) findViewById(R.id.iab_cur_order_state);
        orderTitleText = (TextView) findViewById(R.id.iab_cur_order_title);
        periodText = (TextView) findViewById(R.id.iab_cur_order_period);
        orderListView = (ListView) findViewById(R.id.iab_listview);
        info1Text = (TextView) findViewById(R.id.iab_info1_txt);
        info2Text = (TextView) findViewById(R.id.iab_info2_txt);
        // Both info texts start hidden.
        info1Text.setVisibility(View.GONE);
        info2Text.setVisibility(View.GONE);
        // First refresh of the order list, posted so it runs after onCreate's current work;
        // bindPurchase posts it again.
        orderListView.post(new ChkRefreshTask(this, isSubs, 5));

        Toolbar toolbar = (Toolbar) findViewById(R.id.iab_toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menu_iab));

        TextView helpText = (TextView) findViewById(R.id.iab_manage_txt);
        this.manageText = helpText;
        TextView refundText = (TextView) findViewById(R.id.iab_refund_txt);
        this.refundText = refundText;
        TextView helpText1 = (TextView) findViewById(R.id.iab_help_txt);
        this.helpText = helpText1;

        // Each control gets a ChkClickListener with its own index: 1 for manage, 2 for refund, 3
        // for help, 4 for the menu-area button and 0 for the reset button.
        manageText.setOnClickListener(new ChkClickListener(this, 1));
        refundText.setOnClickListener(new ChkClickListener(this, 2));
        helpText1.setOnClickListener(new ChkClickListener(this, 3));

        this.firstHideCheck = (CheckBox) findViewById(R.id.iab_frst_hide_chk);
        this.prevHideCheck = (CheckBox) findViewById(R.id.iab_prev_hide_chk);
        this.nextHideCheck = (CheckBox) findViewById(R.id.iab_next_hide_chk);
        this.menuAreaCheck = (CheckBox) findViewById(R.id.iab_menu_area_chk);
        this.menuAreaButton = (ImageButton) findViewById(R.id.iab_menu_area_btn);
        // Saved states come from the helper's preferences; next-hide defaults to checked and the
        // others to unchecked.
        this.firstHideCheck.setChecked(this.settings.preferences.getBoolean("is_inapp_frst_hide", isSubs));
        this.prevHideCheck.setChecked(this.settings.preferences.getBoolean("is_inapp_prev_hide", isSubs));
        this.nextHideCheck.setChecked(this.settings.preferences.getBoolean("is_inapp_next_hide", true));
        this.menuAreaCheck.setChecked(this.settings.preferences.getBoolean("is_inapp_menu_area", isSubs));
        // These stay disabled, and the button dimmed to 0.3 alpha, until bindPurchase enables them
        // and restores full alpha.
        this.firstHideCheck.setEnabled(isSubs);
        this.prevHideCheck.setEnabled(isSubs);
        this.nextHideCheck.setEnabled(isSubs);
        this.menuAreaCheck.setEnabled(isSubs);
        this.menuAreaButton.setEnabled(isSubs);
        this.menuAreaButton.setAlpha(0.3f);

        // Check listeners get indices 0 to 3 in the same order as the boxes; the first is 0
        // because isSubs is false.
        this.firstHideCheck.setOnCheckedChangeListener(new ChkCheckListener(this, isSubs ? 1 : 0));
        this.prevHideCheck.setOnCheckedChangeListener(new ChkCheckListener(this, 1));
        this.nextHideCheck.setOnCheckedChangeListener(new ChkCheckListener(this, 2));
        this.menuAreaCheck.setOnCheckedChangeListener(new ChkCheckListener(this, 3));
        this.menuAreaButton.setOnClickListener(new ChkClickListener(this, 4));
        ((ImageButton) findViewById(R.id.iab_hide_reset_btn)).setOnClickListener(new ChkClickListener(this, 0));

        // The builder receives the pending-purchases setting and the billing listener before
        // build(). The connection is then started with a ChkReadyListener bound to this activity.
        ChkBillingListener chkBillingListener = new ChkBillingListener(this);
        PendingPurchasesParams pending = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases(pending);
        builder.setListener(chkBillingListener);

        this.billingClient = builder.build();

        BillingClient bClientWrapper = this.billingClient;
        bClientWrapper.startConnection(new ChkReadyListener(this));
    }

    @Override
    public final void onDestroy() {
        BillingClient bClientWrapper = this.billingClient;
        // Ends the connection and clears the field only when a client exists and reports ready; a
        // client that never became ready is left in place.
        boolean isReady = bClientWrapper != null && bClientWrapper.isReady();

        if (isReady) {
            BillingClient bClientWrapper2 = this.billingClient;
            bClientWrapper2.endConnection();
            this.billingClient = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation goes through finishWithResult so the caller still gets the change flags,
        // which a plain finish would not set.
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
