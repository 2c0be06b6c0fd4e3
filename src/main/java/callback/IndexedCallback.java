/*
 * Two small callbacks in one class, used where the reader needs them: as a BitmapDisplayer it puts
 * the decoded bitmap straight on the target with no animation, and as a consent-update failure
 * listener it only logs the error message. Both methods act the same whatever kind holds.
 */
package callback;

import android.graphics.Bitmap;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * The reader's small callbacks by kind: 19 the loader's page displayer (no animation), 16 the
 * consent-update failure callback.
 */
public class IndexedCallback implements BitmapDisplayer, ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError formError) {
        // A null FormError logs as "null" instead of throwing.
        android.util.Log.e("consent", "consent info update failed: " + (formError == null ? null : formError.getMessage()));
    }
}
