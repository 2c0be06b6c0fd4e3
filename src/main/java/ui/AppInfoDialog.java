/*
 * Shows the installed version next to the newest release recorded in AppPrefs, with its release
 * notes in Korean or English, and offers buttons that open the app's store page. showInfo
 * reads both versions and fills the text before creating the dialog, then wires the buttons after
 * show, since getButton needs a shown dialog and listeners set on the buttons keep the dialog open
 * on click. Update is enabled only when the stored release code is higher than the installed one,
 * and review only appears after enough books.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltazo.archive.ScreenUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.data.AppPrefs;

public class AppInfoDialog extends AlertDialog.Builder {

    public TextView currentVersionText;
    public TextView newVersionText;
    public TextView featureText;
    public int currentVersionCode;
    public int releaseCode;
    public String currentVersionLabel;
    public String newVersionLabel;
    public String featureKo;
    public String featureEn;
    AlertDialog dialog;

    /** ListActivity's form: it inflates the view, fills the fields and wires the buttons itself. */
    public AppInfoDialog(Context context)
    {
        super(context);
    }

    /** The self-contained form: reads both versions from the package and AppPrefs, then shows. */
    public void showInfo(Context context)
    {
        setTitle(R.string.app_name);
        setIcon(R.mipmap.ic_launcher);
        setupViews(context);
        setCancelable(true);

        //update info.
        readCurrentVersion(context);
        readRemoteVersion(context);
        fillContent(context);

        //dialog
        setPositiveButton(R.string.dialog_review_msg, null);
        setNeutralButton(R.string.dialog_update_msg, null);
        setNegativeButton(R.string.dialog_close_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        dialog=create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        setupButtons(context);
    }

    private void setupViews(Context context)
    {
        View dialogview = View.inflate(context, R.layout.item_dialog_info, null);
        setView(dialogview);

        currentVersionText = (TextView) dialogview.findViewById(R.id.info_curversion_txt);
        newVersionText = (TextView) dialogview.findViewById(R.id.info_newversion_txt);
        featureText = (TextView) dialogview.findViewById(R.id.info_feature_txt);
    }

    private void fillContent(Context context)
    {
        //update info
        currentVersionText.setText(currentVersionLabel);
        newVersionText.setText(newVersionLabel);
        // Only the language "ko" gets the Korean notes; every other language falls back to
        // English.
        if(ScreenUtils.getLanguage(context).equals("ko")) {
            featureText.setText(featureKo);
        } else {
            featureText.setText(featureEn);
        }
    }

    private void setupButtons(final Context context)
    {
        //Postive button(review) listener
        Button reviewButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Review and update both open the same store details page through an ACTION_VIEW
                // intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltazo.comicscreen"));
                context.startActivity(intent);
            }
        });

        Button updateButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltazo.comicscreen"));
                context.startActivity(intent);
            }
        });

        AppPrefs prefs = new AppPrefs(context);
        // The review button stays hidden until getBookCount reaches 45; for example 44 hides it
        // and 45 shows it.
        if(prefs.getBookCount()<45) {
            reviewButton.setVisibility(View.GONE);
        }

        //version compare
        if(currentVersionCode<releaseCode) {
            updateButton.setEnabled(true);
        } else {
            updateButton.setEnabled(false);
        }
    }

    /**
     * Builds the labelled current version name and the version code from the package info; if the
     * lookup fails, both keep their field defaults, null and 0.
     */
    private void readCurrentVersion(Context context)
    {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            currentVersionLabel=context.getResources().getString(R.string.set_menu_versioninfo_curversion)+" "+pi.versionName;
            currentVersionCode=pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the release data already held in AppPrefs; nothing is fetched here, so the comparison
     * is only as current as those preferences.
     */
    private void readRemoteVersion(Context context)
    {
        AppPrefs prefs = new AppPrefs(context);
        int remoteVersionCode = prefs.getReleaseCode();
        String remoteVersionName = prefs.getReleaseName();


        releaseCode = remoteVersionCode;
        newVersionLabel = context.getResources().getString(R.string.set_menu_versioninfo_newversion)+" "+remoteVersionName;
        featureKo = prefs.getReleaseLangKo();
        featureEn = prefs.getReleaseLangEn();
    }


}
