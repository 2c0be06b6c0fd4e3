/*
 * Groups the reader's settings work in one class switched on mode. run() reloads orientation,
 * filter or key settings from preferences into ImgActivity fields. process() is the image loader's
 * bitmap hook, which halves, crops and then colour-filters each decoded page. Every step that
 * replaces the bitmap recycles the one it was given, so callers must use only the returned bitmap.
 * applyOrientation is shared with the top menu.
 */
package imgviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.veltazo.comicscreen.CropActivity;
import com.veltazo.comicscreen.ImgActivity;

import pager.PagerView;

/**
 * Callback of the reader's settings, by mode: run() re-reads 0 the orientation, 1 the filters,
 * 2 marks a saved bookmark, 3 the hardware keys; 4 is the page bitmap's crop and colour-filter
 * processor, and 6 and 7 that of a split page's left and right half; 5 finds a page image by tag.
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
                SharedPreferences prefs = activity.getSharedPreferences("system", Context.MODE_PRIVATE);
                activity.filterGray = prefs.getBoolean("set_img_filter_gray_yn", false);
                activity.filterContrast = prefs.getBoolean("set_img_filter_contrast_yn", false);
                activity.filterUpscale = prefs.getBoolean("set_img_filter_upscale_yn", false);
                activity.upscaleMode = prefs.getInt("set_img_filter_upscale_mode", 2);
                activity.filterSharp = prefs.getBoolean("set_img_filter_sharp_yn", false);
                activity.sharpLevel = prefs.getInt("set_img_filter_sharp_level", 0);
                activity.filterInvert = prefs.getBoolean("set_img_filter_invert_yn", false);
                activity.filterNight = prefs.getBoolean("set_img_filter_night_yn", false);
                activity.nightLevel = prefs.getInt("set_img_filter_night_level", 50);
                // filterActive covers all six switches, including upscale and sharpen, which
                // process() does not apply itself, so the filter icon lights for them too.
                activity.filterActive = activity.filterGray || activity.filterContrast || activity.filterUpscale
                        || activity.filterSharp || activity.filterInvert || activity.filterNight;
                if (activity.filterButton != null) {
                    activity.filterButton.setImageResource(activity.filterActive ? activity.iconFilterOn : activity.iconFilterOff);
                }
                // Pages are refreshed only when a controller exists and pages are loaded.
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

    public static void applyOrientation(ImgActivity activity) {
        // The sensor setting takes precedence over the fixed orientation. currentOrientation 1
        // selects portrait and any other value landscape, each optionally reversed.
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

    @Override
    public Bitmap process(Bitmap bitmap) {
        bitmap = crop(half(bitmap));
        // Only gray, contrast, invert and night are colour-matrix filters; with none of them on,
        // the halved and cropped bitmap is returned as is.
        if (bitmap == null || !(activity.filterGray || activity.filterContrast || activity.filterInvert || activity.filterNight)) {
            return bitmap;
        }
        ColorMatrix matrix = new ColorMatrix();
        if (activity.filterGray) {
            // Each later matrix is post-concatenated, so it acts on the output of the earlier
            // ones; for example, inversion applies after contrast.
            matrix.setSaturation(0.0F);
        }
        if (activity.filterContrast) {
            // Contrast scales each channel by 1.5 around mid-grey: v' = 1.5v - 63.75. So 127.5
            // stays 127.5, while 0 clips to 0 and 255 to 255.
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
            // nightLevel is clamped to 0..100 and maps to a dim factor from 1.0 down to 0.2. For
            // example, 50 gives 1 - 0.5*0.8 = 0.6 for red and green and 0.48 for blue.
            float dim = 1.0F - Math.max(0, Math.min(100, activity.nightLevel)) / 100.0F * 0.8F;
            matrix.postConcat(new ColorMatrix(new float[]{
                    dim, 0, 0, 0, 0,
                    0, dim, 0, 0, 0,
                    0, 0, dim * 0.8F, 0, 0,
                    0, 0, 0, 1, 0}));
        }
        // The filtered copy is drawn into a new ARGB_8888 bitmap of the same size, and the input
        // is recycled afterwards.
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

    /** Modes 6 and 7: the left or right half of a split page, cut from the whole decoded page. */
    public Bitmap half(Bitmap bitmap) {
        if (bitmap == null || mode < 6) {
            return bitmap;
        }
        // Integer halving drops an odd last column; width 1001 gives halves of 500, with the right
        // one starting at x 501.
        int width = bitmap.getWidth() / 2;
        Bitmap half = Bitmap.createBitmap(bitmap, mode == 7 ? bitmap.getWidth() - width : 0, 0, width, bitmap.getHeight());
        bitmap.recycle();
        return half;
    }

    /**
     * The crop the crop screen saved: with auto-crop on, each page's own content bounds
     * (CropActivity.calcCropBounds) widened by the saved margins, as the crop screen does; else the
     * saved window ({flag, left, top, width, height} fractions) when its flag is set.
     */
    public Bitmap crop(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect rect;
        if (activity.autoCropEnabled) {
            // A result of (0,0,1,1) from calcCropBounds is treated as no bounds found and leaves
            // the page uncropped.
            rect = CropActivity.calcCropBounds(null, bitmap);
            if (rect.equals(new Rect(0, 0, 1, 1))) {
                return bitmap;
            }
            // Padding is a percentage of the wider side margin. With cropPadHorizontal 10 and
            // content from x 100 to 900 on a 1000-wide page, dx = 10*max(100,100)/100 = 10.
            int dx = activity.cropPadHorizontal * Math.max(rect.left, width - rect.right) / 100;
            int dy = activity.cropPadVertical * Math.max(rect.top, height - rect.bottom) / 100;
            rect.set(rect.left - dx, rect.top - dy, rect.right + dx, rect.bottom + dy);
        } else if (activity.cropMargins != null && activity.cropMargins[0] != 0.0F) {
            float[] m = activity.cropMargins;
            rect = new Rect(Math.round(m[1] * width), Math.round(m[2] * height),
                    Math.round((m[1] + m[3]) * width), Math.round((m[2] + m[4]) * height));
        } else {
            return bitmap;
        }
        // intersect clamps the rect to the bitmap. A rect wholly outside it, or one covering the
        // whole bitmap, returns the page uncropped.
        if (!rect.intersect(0, 0, width, height) || (rect.width() == width && rect.height() == height)) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        bitmap.recycle();
        return cropped;
    }

    /** Mode 5: the page image with this tag (display index, plus 100000 for a pair), or null. */
    public ImageView findImageView(int tag) {
        if (activity.pagerView == null) {
            return null;
        }
        // findViewWithTag matches with equals, so the int is boxed to Integer and compared against
        // the Integer tags set at bind time.
        View view = ((PagerView) activity.pagerView).findViewWithTag(tag);
        return view instanceof ImageView ? (ImageView) view : null;
    }
}
