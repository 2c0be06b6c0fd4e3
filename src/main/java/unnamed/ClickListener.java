/*
 * CropActivity's controls: 0 auto-detect, 1 apply, 2 fit top and bottom, 3 fit left and right,
 * 4 reset. Apply saves the crop for the reader (intent_caller 0), or writes the cropped page to
 * crop_to_path for a capture (intent_caller 1).
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.veltazo.comicscreen.CropActivity;
import com.veltazo.data.AppSettings;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each control gets its own instance, and kind picks which branch of onClick runs.
 */
public class ClickListener implements View.OnClickListener {
    public final CropActivity activity;
    public final int kind;

    public ClickListener(CropActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        CropActivity act = activity;
        switch (kind) {
            case 0:
                // autoChecked is read from the checkbox before anything else, so later seek bar
                // moves and apply see the new state. Unchecking only clears the flag and leaves
                // the window where it is.
                act.autoChecked = act.chkr0.isChecked();
                if (act.autoChecked) {
                    CropListener.placeWindow(act, CropListener.autoFractions(act), true, true);
                }
                break;
            case 1:
                apply();
                break;
            case 2:
                // Cases 2 and 3 use the detected bounds on one axis only. Case 2 moves just the
                // top and bottom edges, case 3 just left and right, and the other pair keeps its
                // position.
                CropListener.placeWindow(act, CropListener.autoFractions(act), true, false);
                break;
            case 3:
                CropListener.placeWindow(act, CropListener.autoFractions(act), false, true);
                break;
            case 4:
                // Fractions are left, top, width, height, so (0, 0, 1, 1) covers the whole page.
                CropListener.placeWindow(act, new RectF(0.0F, 0.0F, 1.0F, 1.0F), true, true);
                break;
        }
    }

    public final void apply() {
        CropActivity act = activity;
        // Until a page has loaded, apply does nothing and the screen stays open.
        if (act.sourceBitmap == null) {
            return;
        }
        // For a capture, the window's pixels are written as JPEG at quality 100. ok becomes 1 only
        // when compress reports success; an IOException from opening or writing leaves it 0. The
        // caller hears the result before the activity finishes.
        if (act.caller == 1) {
            int ok = 0;
            Bitmap cropped = act.cp.getCroppedImage();
            try (FileOutputStream out = new FileOutputStream(act.cudir)) {
                if (cropped.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    ok = 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            sendCaptureResult(act, ok);
            act.setResult(ok == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            act.finish();
            return;
        }
        // The leading 1.0 marks the ratio as set; ImageLoadCallback uses a saved crop only when
        // element 0 is not zero. For example, a window over the middle half gives {1, 0.25, 0.25,
        // 0.5, 0.5}.
        RectF frac = CropListener.windowFractions(act);
        act.cropRatio = new float[]{1.0F, frac.left, frac.top, frac.right, frac.bottom};
        AppSettings settings = new AppSettings(act);
        settings.setImgCropRatio(act.cropRatio);
        settings.setImgCropAuto(act.autoChecked);
        settings.setImgCropAutoPadV(act.percentVert);
        settings.setImgCropAutoPadH(act.percentHori);
        settings.setImgCropYn(true);
        Intent data = new Intent();
        // The page mode and spread the activity holds go back to the reader unchanged, along with
        // RESULT_OK.
        data.putExtra("opt_page_mode", act.pageOption);
        data.putExtra("spread", act.spread);
        act.setResult(Activity.RESULT_OK, data);
        act.finish();
    }

    /**
     * Only a capture caller with a messenger is told. The messenger is cleared after one send,
     * even when sending throws, so a later back press or load failure sends no second result. arg1
     * is 1 for a saved crop and 0 otherwise.
     */
    public static void sendCaptureResult(CropActivity act, int ok) {
        if (act.caller != 1 || act.captureHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = ok;
        try {
            act.captureHandler.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        act.captureHandler = null;
    }
}
