/*
 * Shows a static about screen. It applies the saved theme, inflates the layout, installs the
 * toolbar as the action bar with a back arrow, and closes when that arrow is pressed.
 */
package com.veltazo.comicscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import compat.CompatActivity;
import com.veltazo.archive.FileUtils;

public class AboutActivity extends CompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read from the "system" preferences and applied before setContentView,
        // because a theme set after inflation does not restyle views already created; 0 is used
        // when none was saved.
        SharedPreferences sys_settings = getSharedPreferences("system", 0);
        int theme = sys_settings.getInt("set_system_theme", 0);
        setTheme(FileUtils.getThemeResId(this, theme));
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow_back);
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so no menu entries appear.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's navigation arrow arrives as android.R.id.home; pressing it finishes the
        // screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
