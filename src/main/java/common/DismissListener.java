package common;

import android.content.DialogInterface;

/**
 * What happens when a reader dialog closes, by kind. 4 (filters) and 5 (hardware keys) run the
 * settings callback so the reader re-reads what the dialog saved. 6 (purchase dialog) ends the
 * billing client's connection.
 */
public class DismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int kind;

    public DismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (kind == 6) {
            Object client = ((dialog.OptionDialog) target).option1;
            if (client instanceof com.android.billingclient.api.BillingClient) {
                ((com.android.billingclient.api.BillingClient) client).endConnection();
            }
            return;
        }
        if (target instanceof Runnable) {
            ((Runnable) target).run();
        }
    }
}
