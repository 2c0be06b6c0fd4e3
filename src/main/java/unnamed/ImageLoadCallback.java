/*
 * CropActivity's page load listener: puts the page into the crop view and places the window on
 * the detected content, the saved crop or the whole page. A failed load cancels the screen.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.veltazo.comicscreen.CropActivity;

public class ImageLoadCallback extends SimpleImageLoadingListener {
    public final CropActivity activity;
    public final int kind;

    public ImageLoadCallback(CropActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        final CropActivity act = activity;
        // Both listeners are attached only after the page has loaded, so auto-detect and apply
        // cannot run before sourceBitmap exists.
        act.sourceBitmap = loadedImage;
        act.cp.setImageBitmap(loadedImage);
        act.chkr0.setChecked(act.autoChecked);
        act.chkr0.setOnClickListener(new ClickListener(act, 0));
        act.bttn4.setOnClickListener(new ClickListener(act, 1));
        // Placement is posted so it runs after the crop view has laid out the new bitmap.
        // placeWindow measures the bitmap's rectangle inside that view.
        act.cp.post(new Runnable() {
            @Override
            public void run() {
                RectF frac;
                // Auto-detect wins over a saved crop, and a saved crop counts only when element 0
                // is non-zero, as apply writes 1.0 there. Elements 1 to 4 are left, top, width and
                // height fractions.
                if (act.autoChecked) {
                    frac = CropListener.autoFractions(act);
                } else if (act.cropRatio != null && act.cropRatio[0] != 0.0F) {
                    frac = new RectF(act.cropRatio[1], act.cropRatio[2], act.cropRatio[3], act.cropRatio[4]);
                } else {
                    frac = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                }
                CropListener.placeWindow(act, frac, true, true);
            }
        });
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A capture caller gets arg1 0 before the screen closes with RESULT_CANCELED.
        ClickListener.sendCaptureResult(activity, 0);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
