package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's image filter dialog (showFilterDialog): the filter switches and levels as public
 * fields, loaded by the reader from "system" and changed by the Filter* listeners. apply() stores
 * them under the same keys and tells the reader, which re-renders its pages with them.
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

    /**
     * Saves the filters and runs the reader's filter callback (imgviewer.SettingCallback 1, a Runnable).
     */
    public void apply(Runnable callback) {
        save();
        if (callback != null) {
            callback.run();
        }
    }
}
