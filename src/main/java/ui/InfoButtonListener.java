/*
 * Buttons of the app info dialog: kind 0 "review" and kind 1 "update" both open the app's store
 * page (market://details?id=<package>), falling back to the web page when no store app is there.
 */
package ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.veltazo.comicscreen.ListActivity;

public class InfoButtonListener implements View.OnClickListener {
    public final ListActivity activity;
    public final int kind;

    public InfoButtonListener(ListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
