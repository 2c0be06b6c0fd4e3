/*
 * The settings screen that ListActivity's "settings" item opens, over the "system" preferences the
 * list and the reader read. Leaving starts the list again, which reads the changed values.
 */
package com.veltazo.comicscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import compat.CompatActivity;
import fileops.LocaleContextWrapper;
import com.veltazo.archive.FileUtils;

/**
 * Applies the theme stored in the "system" preferences before inflating its layout. Back and the
 * toolbar's up arrow both leave through backToList.
 */
public class SettingActivity extends CompatActivity {

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is wrapped before the activity attaches, so every resource lookup on
        // this screen goes through the wrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as enabled from the start, so every back press goes to backToList instead of
        // only finishing this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backToList();
            }
        });
        SharedPreferences sys_settings = getSharedPreferences("system", 0);
        // setTheme must come before setContentView for the layout to inflate with the chosen
        // theme. A missing key falls back to value 0.
        setTheme(FileUtils.getThemeResId(this, sys_settings.getInt("set_system_theme", 0)));
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dialog_setting_msg);
        // After a recreate, such as a theme change, the fragment manager restores the existing
        // fragment, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.setting_container, new SettingFragment()).commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** ListActivity finished itself when it opened this screen, so leaving starts it again. */
    public final void backToList() {
        // finish after starting the list keeps this screen out of the back stack.
        startActivity(new Intent(this, ListActivity.class));
        finish();
    }

    /** The settings list, built in code over the "system" preferences file. */
    public static class SettingFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before any preference is added, so the check boxes persist into the same
            // "system" file that ChoicePreference and the activities read.
            getPreferenceManager().setSharedPreferencesName("system");
            Context context = getActivity();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            setPreferenceScreen(screen);

            PreferenceCategory list = category(screen, R.string.set_category_list);
            // The only choice built with recreate set to true. Picking a theme recreates this
            // activity, and its onCreate then applies the new theme.
            list.addPreference(new ChoicePreference(context, "set_system_theme", R.string.set_system_theme_title,
                    new int[]{R.string.set_system_theme_system, R.string.set_system_theme_light, R.string.set_system_theme_dark},
                    new int[]{0, 1, 2}, 0, true));
            list.addPreference(new ChoicePreference(context, "set_menu_list_mode", R.string.dialog_listmode_title,
                    new int[]{R.string.pop_listmode_icon_txt, R.string.pop_listmode_img_txt, R.string.pop_listmode_grid_txt},
                    new int[]{0, 1, 2}, 1, false));
            list.addPreference(new ChoicePreference(context, "set_menu_list_sort", R.string.dialog_sort_title,
                    new int[]{R.string.dialog_sort_rb_name_asc, R.string.dialog_sort_rb_name_desc, R.string.dialog_sort_rb_size_asc,
                            R.string.dialog_sort_rb_size_desc, R.string.dialog_sort_rb_lastupdate_asc, R.string.dialog_sort_rb_lastupdate_desc},
                    new int[]{0, 1, 2, 3, 4, 5}, 0, false));
            // Here the values differ from the row indices. The default 4 is a value: currentIndex
            // finds it at values[2], so the summary shows the set_number_4 text.
            list.addPreference(new ChoicePreference(context, "set_menu_grid_column", R.string.set_menu_grid_column_title,
                    new int[]{R.string.set_number_2, R.string.set_number_3, R.string.set_number_4, R.string.set_number_5,
                            R.string.set_number_6, R.string.set_number_7, R.string.set_number_8},
                    new int[]{2, 3, 4, 5, 6, 7, 8}, 4, false));
            list.addPreference(check(context, "set_menu_grid_text_visible", R.string.pop_listmode_text_txt, true));
            list.addPreference(check(context, "set_menu_grid_square_cell", R.string.pop_listmode_square_txt, false));
            list.addPreference(check(context, "set_menu_list_statusbar", R.string.set_menu_list_statusbar_title, true));
            list.addPreference(check(context, "set_menu_list_pathview", R.string.set_menu_list_pathview_title, true));
            list.addPreference(check(context, "set_menu_list_quickfab", R.string.set_menu_list_quickfab_title, true));
            list.addPreference(check(context, "set_menu_recent_file", R.string.set_menu_recent_file_title, true));
            list.addPreference(new ChoicePreference(context, "set_menu_list_resume_type", R.string.set_menu_list_resume_title,
                    new int[]{R.string.pop_resume_popup_txt, R.string.pop_resume_pages_txt}, new int[]{0, 1}, 1, false));

            PreferenceCategory reader = category(screen, R.string.set_category_img);
            reader.addPreference(check(context, "set_menu_img_fullscreen", R.string.set_menu_img_fullscreen_title, true));
            reader.addPreference(check(context, "set_menu_img_statusbar", R.string.set_menu_img_statusbar_title, false));
            // Unlike the other check boxes, this default is read from AppSettings when the screen
            // is built, not fixed in code.
            reader.addPreference(check(context, "set_img_page_direction_right", R.string.set_img_page_direction_right_title,
                    new com.veltazo.data.AppSettings(context).isImgPageDirectionRight()));
            reader.addPreference(check(context, "set_img_page_direction_vertical", R.string.set_img_page_direction_vertical_title, false));
            reader.addPreference(new ChoicePreference(context, "set_img_pagemode_default", R.string.set_img_pagemode_title,
                    new int[]{R.string.set_img_pagemode_off, R.string.set_img_pagemode_1, R.string.set_img_pagemode_2, R.string.set_img_pagemode_auto},
                    new int[]{0, 1, 2, 3}, 0, false));
            reader.addPreference(new ChoicePreference(context, "set_img_fitscreen", R.string.menu_img_fitscreen,
                    new int[]{R.string.set_img_fitscreen_screen, R.string.set_img_fitscreen_height, R.string.set_img_fitscreen_width, R.string.set_img_fitscreen_stretch},
                    new int[]{0, 1, 2, 3}, 0, false));
            reader.addPreference(check(context, "set_img_slide_chapter", R.string.set_img_slide_chapter_title, true));
            reader.addPreference(check(context, "set_menu_img_history", R.string.set_menu_img_history_title, true));
            reader.addPreference(check(context, "set_system_light_keep", R.string.pop_light_keep_txt, false));
            reader.addPreference(check(context, "set_img_orient_sensor_yn", R.string.set_img_orient_sensor_title, false));

            PreferenceCategory info = category(screen, R.string.set_category_info);
            // Has no key, so nothing is stored; a tap only starts AboutActivity through its
            // intent.
            Preference about = new Preference(context);
            about.setTitle(R.string.set_menu_about_title);
            about.setIntent(new Intent(context, AboutActivity.class));
            info.addPreference(about);
        }

        /**
         * The category is attached to the screen before it is returned, so callers add their
         * preferences to a group already in the hierarchy.
         */
        public final PreferenceCategory category(PreferenceScreen screen, int titleRes) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(titleRes);
            screen.addPreference(category);
            return category;
        }

        /**
         * The default value stands in for the key only while the key is absent from the "system"
         * file.
         */
        public final CheckBoxPreference check(Context context, String key, int titleRes, boolean defaultValue) {
            CheckBoxPreference preference = new CheckBoxPreference(context);
            preference.setKey(key);
            preference.setTitle(titleRes);
            preference.setDefaultValue(defaultValue);
            return preference;
        }
    }

    /** One int setting chosen from a list, stored with putInt (ListPreference would store a String). */
    public static class ChoicePreference extends Preference {
        public final String prefKey;
        /**
         * Parallel to values: row i shows entries[i] and stores values[i], so both arrays must
         * have the same length for onClick and updateSummary to index safely.
         */
        public final int[] entries;
        public final int[] values;
        /**
         * A stored value, not a row index; it is used when the key is missing.
         */
        public final int defaultValue;
        /**
         * When true, a choice made inside SettingActivity recreates the activity.
         */
        public final boolean recreate;

        public ChoicePreference(Context context, String key, int titleRes, int[] entries, int[] values, int defaultValue, boolean recreate) {
            super(context);
            this.prefKey = key;
            this.entries = entries;
            this.values = values;
            this.defaultValue = defaultValue;
            this.recreate = recreate;
            setTitle(titleRes);
            // The framework's own persistence is off, because it would store the wrong type. All
            // writes go through putInt in the dialog listener.
            setPersistent(false);
            // The summary is filled at construction from whatever is already stored.
            updateSummary();
        }

        public final SharedPreferences prefs() {
            return getContext().getSharedPreferences("system", 0);
        }

        public final int currentIndex() {
            // Returns -1 when the stored value is not listed, for example a grid column of 9. The
            // dialog then preselects no row and the summary is left empty.
            int value = prefs().getInt(prefKey, defaultValue);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    return i;
                }
            }
            return -1;
        }

        public final void updateSummary() {
            int index = currentIndex();
            setSummary(index < 0 ? "" : getContext().getString(entries[index]));
        }

        @Override
        protected void onClick() {
            // String resources are resolved to text because the single-choice list takes strings.
            String[] items = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                items[i] = getContext().getString(entries[i]);
            }
            new AlertDialog.Builder(getContext())
                    .setTitle(getTitle())
                    .setSingleChoiceItems(items, currentIndex(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes synchronously, so the new value is stored before
                            // recreate below runs and reads it back.
                            prefs().edit().putInt(prefKey, values[which]).commit();
                            updateSummary();
                            dialog.dismiss();
                            // Skipped when the preference's context is not a SettingActivity, in
                            // which case the value is saved without redrawing.
                            if (recreate && getContext() instanceof SettingActivity) {
                                ((SettingActivity) getContext()).recreate();
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel_msg, null)
                    .show();
        }
    }
}
