package imgviewer;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.veltazo.comicscreen.ImgActivity;

import pager.PagerView;

/**
 * Callback of the reader's settings, chosen by mode; run() applies a change.
 * 0: the orientation dialog closed; the sensor choice is re-read and applied.
 * 1: a filter changed; the filter values are re-read from the "system" preferences, the top-menu
 * filter icon follows, and the pages are rebuilt with the new filters.
 * 2: a bookmark was saved, so the list is told on leaving.
 * 3: the hardware-key dialog closed; the five key sets are re-read.
 * 4: the page-image processor of the loader options (process): applies the colour filters gray,
 * contrast, invert and night to each decoded page.
 * 5: finds the page image on screen with a given tag (findImageView).
 */
public class SettingCallback implements Runnable, BitmapProcessor {
    public final ImgActivity activity;
    public final int mode;

    public SettingCallback(ImgActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.orientSensor = activity.settings.prefs.getBoolean("set_img_orient_sensor_yn", false);
                applyOrientation(activity);
                break;
            case 1: {
                SharedPreferences prefs = activity.getSharedPreferences("system", 0);
                activity.filterGray = prefs.getBoolean("set_img_filter_gray_yn", false);
                activity.filterContrast = prefs.getBoolean("set_img_filter_contrast_yn", false);
                activity.filterUpscale = prefs.getBoolean("set_img_filter_upscale_yn", false);
                activity.upscaleMode = prefs.getInt("set_img_filter_upscale_mode", 2);
                activity.filterSharp = prefs.getBoolean("set_img_filter_sharp_yn", false);
                activity.sharpLevel = prefs.getInt("set_img_filter_sharp_level", 0);
                activity.filterInvert = prefs.getBoolean("set_img_filter_invert_yn", false);
                activity.filterNight = prefs.getBoolean("set_img_filter_night_yn", false);
                activity.nightLevel = prefs.getInt("set_img_filter_night_level", 50);
                activity.filterActive = activity.filterGray || activity.filterContrast || activity.filterUpscale
                        || activity.filterSharp || activity.filterInvert || activity.filterNight;
                if (activity.filterButton != null) {
                    activity.filterButton.setImageResource(activity.filterActive ? activity.iconFilterOn : activity.iconFilterOff);
                }
                if (activity.pagerController != null && activity.hasPages()) {
                    activity.pagerController.refresh();
                }
                break;
            }
            case 2:
                activity.bookmarkUpdated = true;
                break;
            case 3: {
                model.Settings keys = new model.Settings(activity, 1);
                activity.nextKeys = keys.getNextKeys();
                activity.prevKeys = keys.getPrevKeys();
                activity.forwardKeys = keys.getForwardKeys();
                activity.backKeys = keys.getBackKeys();
                activity.volumeKeys = keys.getVolumeKeys();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sensor on lets the device turn the reader; off fixes the orientation being shown, upside
     * down when the reverse option for it is set.
     */
    public static void applyOrientation(ImgActivity activity) {
        if (activity.orientSensor) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (activity.currentOrientation == 1) {
            activity.setRequestedOrientation(activity.reversePortrait
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(activity.reverseLandscape
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /** Mode 4: returns the page bitmap with the active colour filters drawn over it. */
    @Override
    public Bitmap process(Bitmap bitmap) {
        if (bitmap == null || !(activity.filterGray || activity.filterContrast || activity.filterInvert || activity.filterNight)) {
            return bitmap;
        }
        ColorMatrix matrix = new ColorMatrix();
        if (activity.filterGray) {
            matrix.setSaturation(0.0F);
        }
        if (activity.filterContrast) {
            float scale = 1.5F;
            float shift = -0.25F * 255.0F;
            matrix.postConcat(new ColorMatrix(new float[]{
                    scale, 0, 0, 0, shift,
                    0, scale, 0, 0, shift,
                    0, 0, scale, 0, shift,
                    0, 0, 0, 1, 0}));
        }
        if (activity.filterInvert) {
            matrix.postConcat(new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0}));
        }
        if (activity.filterNight) {
            float dim = 1.0F - Math.max(0, Math.min(100, activity.nightLevel)) / 100.0F * 0.8F;
            matrix.postConcat(new ColorMatrix(new float[]{
                    dim, 0, 0, 0, 0,
                    0, dim, 0, 0, 0,
                    0, 0, dim * 0.8F, 0, 0,
                    0, 0, 0, 1, 0}));
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /** Mode 5: the page image with this tag (display index, plus 100000 for a pair), or null. */
    public ImageView findImageView(int tag) {
        if (activity.pagerView == null) {
            return null;
        }
        View view = ((PagerView) activity.pagerView).findViewWithTag(tag);
        return view instanceof ImageView ? (ImageView) view : null;
    }
}
