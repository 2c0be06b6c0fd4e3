/*
 * Base class of the app's screens (ListActivity, ImgActivity, ChkActivity, AboutActivity): the
 * AppCompat activity with its support action bar, fragment manager and result launchers.
 */
package compat;

import androidx.appcompat.app.AppCompatActivity;

public class CompatActivity extends AppCompatActivity {
}
