/*
 * Keeps the current filter choices in public fields that the listeners set directly. apply stores
 * all of them in the "system" preferences, then runs the caller's callback, so the callback sees
 * the values just written.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's image filter dialog: the filters as public fields, changed by the Filter* listeners
 * and saved to "system" by apply().
 */
public class FilterDialog extends AlertDialog.Builder {
    public boolean gray;
    public boolean contrast;
    public boolean upscale;
    public boolean sharp;
    public boolean invert;
    public boolean night;
    public int upscaleMode;
    public int sharpLevel;
    public int nightLevel;
    public final Context context;

    public FilterDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Writes all nine values on every call, not only the changed one. editor.apply updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences("system", 0).edit();
        editor.putBoolean("set_img_filter_gray_yn", gray);
        editor.putBoolean("set_img_filter_contrast_yn", contrast);
        editor.putBoolean("set_img_filter_upscale_yn", upscale);
        editor.putInt("set_img_filter_upscale_mode", upscaleMode);
        editor.putBoolean("set_img_filter_sharp_yn", sharp);
        editor.putInt("set_img_filter_sharp_level", sharpLevel);
        editor.putBoolean("set_img_filter_invert_yn", invert);
        editor.putBoolean("set_img_filter_night_yn", night);
        editor.putInt("set_img_filter_night_level", nightLevel);
        editor.apply();
    }

    public void apply(Runnable callback) {
        save();
        // With a null callback the call only saves.
        if (callback != null) {
            callback.run();
        }
    }
}
