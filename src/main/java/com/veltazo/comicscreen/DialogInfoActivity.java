/*
 * Shows the app's version dialog and fills it in once the latest version arrives from a remote
 * service. onCreate picks a dialog theme and reads the installed version before building
 * VersionDialog, whose constructor reads currentVersionLabel. The dialog's constructor creates and
 * shows the dialog, sets up the +1 button and starts the version fetch. The fetch callback parses
 * the JSON reply, then posts UI updates to the main thread: the new version label, the localized
 * feature text, and enabling the update button. Dismissing the dialog in any way finishes the
 * activity.
 */
package com.veltazo.comicscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.veltazo.component.ThemeHelper;
import com.veltazo.util.AppClass;
import com.veltazo.util.Settings;

import e.e_2;
import e.f_2;
import e.u;
import e.x;
import e.z;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogInfoActivity extends Activity {
    AlertDialog dialog;

    PlusOneButton plusOneButton;

    TextView newVersionText;
    TextView featureText;

    Settings settings;

    String currentVersionLabel;
    String newVersionLabel;
    int currentVersionCode;
    int newVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate so the light or dark dialog style is in place before
        // any view is created.
        if (new ThemeHelper(this).isLightTheme()) {
            setTheme(R.style.DialogLightTheme);
        } else {
            setTheme(R.style.DialogDarkTheme);
        }

        super.onCreate(savedInstanceState);

        ((AppClass)getApplicationContext()).getTracker();

        /* Initialize */
        settings = new Settings(this, null, 4);
        // Must run before VersionDialog is built, because the constructor reads
        // currentVersionLabel. If the package lookup fails, the label stays null and
        // currentVersionCode stays 0.
        loadVersionInfo();

        // The constructor builds and shows the dialog itself, so the builder instance is not kept.
        new VersionDialog(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // plusOneButton stays null until bindViews runs inside the dialog constructor. Calling
        // refreshPlusOne here sets the button up again each time the activity resumes.
        refreshPlusOne();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Load current version information
     */
    public void loadVersionInfo() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            currentVersionLabel = getResources().getString(R.string.set_menu_versioninfo_curversion) + " " + info.versionName;
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void refreshPlusOne() {
        if (plusOneButton != null) {
            // A +1 click starts the intent it is given with request code 0xca and then finishes
            // this activity.
            plusOneButton.initialize("https://market.android.com/details?id=com.veltazo.comicscreen", new PlusOneButton.OnPlusOneClickListener() {
                @Override
                public void onPlusOneClick(Intent intent) {
                    DialogInfoActivity.this.startActivityForResult(intent, 0xca);
                    DialogInfoActivity.this.finish();
                }
            });
        }
    }

    public class VersionDialog extends AlertDialog.Builder {
        Button reviewButton;
        Button updateButton;

        public VersionDialog(Context context) {
            super(context);

            setTitle(R.string.app_name);
            setIcon(R.mipmap.ic_launcher);
            setCancelable(true);

            View view = View.inflate(context, R.layout.item_dialog_info, null);
            setView(view);

            // Assigns plusOneButton and initializes it, since refreshPlusOne skips a null button.
            bindViews(view);
            ((TextView)view.findViewById(R.id.info_curversion_txt)).setText(currentVersionLabel);
            // These two fields are written here and read later by the fetch callback on the main
            // thread.
            newVersionText = (TextView)view.findViewById(R.id.info_newversion_txt);
            featureText = (TextView)view.findViewById(R.id.info_feature_txt);

            setPositiveButton(R.string.dialog_review_msg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltazo.comicscreen"));
                    startActivity(intent);
                }
            });

            setNeutralButton(R.string.dialog_update_msg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltazo.comicscreen"));
                    startActivity(intent);
                }
            });

            setNegativeButton(R.string.dialog_close_msg, null);

            // getButton is called only after show(), because the dialog's buttons are set up when
            // it is first shown.
            dialog = create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // The close button, an outside touch or a back press all dismiss the dialog and so
            // finish the activity. The review and update buttons also dismiss it after starting
            // the store intent.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                DialogInfoActivity.this.finish();
                }
            });

            /* Disable buttons */
            // The review button stays hidden until 45 books have been opened.
            if (getSharedPreferences("basedata", 0).getInt("base_bookcnt", 0) < 45) {
                reviewButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                reviewButton.setVisibility(View.GONE);
            }
            updateButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            // The update button stays disabled unless the fetched version code is greater than the
            // installed one.
            updateButton.setEnabled(false);

            fetchLatestVersion();
        }

        public void bindViews(View view) {
            plusOneButton = (PlusOneButton)view.findViewById(R.id.pop_plus1_plusone_btn);
            refreshPlusOne();
        }

        /**
         * Detect the latest version
         */
        public void fetchLatestVersion() {
            x request = new x.a_2().a("http://version.service.example").a();

            u client = new u();
            client.a(request).a(new f_2() {
                @Override
                public void a(e_2 call, final IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void a(e_2 call, final z response) {
                    // The body is parsed only when response.c() is true. Any other response leaves
                    // the new-version text empty and the update button disabled.
                    if (response.c()) {
                        try {
                            /* Get the contents of the url */
                            String responseData = response.f().e();
                            JSONObject json = new JSONObject(responseData);
                            // Only the first element of the "inform" array is read. Its "name" and
                            // "code" keys must exist, or a JSONException is caught below and
                            // nothing in the dialog changes.
                            final JSONObject json2 = json.getJSONArray("inform").getJSONObject(0);

                            String newVersionName = getResources().getString(R.string.set_menu_versioninfo_newversion) + " " + json2.getString("name");
                            newVersionLabel = newVersionName;
                            newVersionCode = json2.getInt("code");

                            // Posting to the main looper runs the view changes on the main thread,
                            // whatever thread invokes this callback.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        newVersionText.setText(newVersionLabel);

                                        // A language of "ko" shows lang_ko, and any other language
                                        // shows lang_en. A missing key is only logged, and the
                                        // version check below still runs.
                                        if (settings.language.equals("ko")) {
                                            featureText.setText(json2.getString("lang_ko"));
                                        } else {
                                            featureText.setText(json2.getString("lang_en"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // For example, a fetched code of 31 against an installed 30
                                    // enables the button, while an equal code does not. If the
                                    // installed version could not be read, currentVersionCode is
                                    // 0, so any positive code enables it.
                                    if (newVersionCode > currentVersionCode) {
                                        updateButton.setEnabled(true);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
