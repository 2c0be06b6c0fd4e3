/*
 * ChkActivity's buttons: 0 resets the hide options, 1 manages the subscription, 2 the store's
 * order history, 3 help, 4 edits the menu area ("is_inapp_menu_area_rect").
 */
package listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltazo.comicscreen.ChkActivity;
import com.veltazo.comicscreen.R;

public class ChkClickListener implements View.OnClickListener {
    public final ChkActivity activity;
    public final int index;

    public ChkClickListener(ChkActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // The index is fixed per button when the listener is built. An index outside 0 to 4 does
        // nothing.
        switch (index) {
            case 0:
                // The defaults ImgActivity uses; the check listeners save them.
                activity.firstHideCheck.setChecked(false);
                activity.prevHideCheck.setChecked(false);
                activity.nextHideCheck.setChecked(true);
                activity.menuAreaCheck.setChecked(false);
                break;
            case 1: {
                // Without a known sku, the link opens the general subscriptions page. With one,
                // sku and package query parameters are appended so the page targets this app's
                // subscription.
                String url = "https://play.google.com/store/account/subscriptions";
                if (activity.currentSku != null) {
                    url += "?sku=" + activity.currentSku + "&package=" + activity.getPackageName();
                }
                openUrl(url);
                break;
            }
            case 2:
                openUrl("https://play.google.com/store/account/orderhistory");
                break;
            case 3:
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.menu_iab)
                        .setMessage(R.string.iab_help_msg)
                        .setPositiveButton(R.string.dialog_close_msg, null)
                        .show();
                break;
            case 4:
                showMenuAreaDialog();
                break;
        }
    }

    public final void openUrl(String url) {
        try {
            // Any installed app that handles ACTION_VIEW may open the url. When none exists, the
            // exception is only logged and the click has no visible effect.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Four sliders, left, top, width and height in percent of the page. */
    public final void showMenuAreaDialog() {
        // Slot 0 is a leading flag of 1, matching the value written on OK. The four defaults after
        // it are left 0.25, top 0.25, width 0.5 and height 0.5.
        float[] area = {1.0F, 0.25F, 0.25F, 0.5F, 0.5F};
        // The saved value is five comma-separated numbers, for example "1,0.25,0.25,0.5,0.5". A
        // missing key gives "", which splits into one part, so the defaults stay. Any count other
        // than five also keeps the defaults.
        String[] parts = activity.settings.preferences.getString("is_inapp_menu_area_rect", "").split(",");
        if (parts.length == 5) {
            // A bad number ends the loop where it occurs. Parts parsed before it stay in area, and
            // the slots after it keep their defaults.
            try {
                for (int i = 0; i < 5; i++) {
                    area[i] = Float.parseFloat(parts[i]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        int[] labels = {R.string.iab_menu_area_left, R.string.iab_menu_area_top, R.string.iab_menu_area_width, R.string.iab_menu_area_height};
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels with the screen density, for example 32 px at density 2.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        final SeekBar[] bars = new SeekBar[4];
        for (int i = 0; i < 4; i++) {
            TextView label = new TextView(activity);
            label.setText(labels[i]);
            layout.addView(label);
            bars[i] = new SeekBar(activity);
            bars[i].setMax(100);
            // Progress runs from 0 to 100 as percent. The index i + 1 skips the leading flag, so a
            // saved 0.25 sets a slider to 25.
            bars[i].setProgress(Math.round(area[i + 1] * 100));
            layout.addView(bars[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.iab_menu_area_title)
                .setView(layout)
                .setNegativeButton(R.string.dialog_cancel_msg, null)
                .setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is rebuilt as "1" followed by the four slider fractions. For
                        // example, sliders at 30, 25, 50 and 50 give "1,0.3,0.25,0.5,0.5".
                        StringBuilder value = new StringBuilder("1");
                        for (int i = 0; i < 4; i++) {
                            value.append(',').append(bars[i].getProgress() / 100.0F);
                        }
                        // commit writes synchronously. purchaseChanged is then set so the change
                        // is reported back through the result.
                        activity.settings.preferences.edit().putString("is_inapp_menu_area_rect", value.toString()).commit();
                        activity.purchaseChanged = true;
                    }
                })
                .show();
    }
}
