package callback;

import android.graphics.Bitmap;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * The reader's small callbacks by kind. Kind 19 is the page displayer for
 * Universal-Image-Loader: it sets the decoded page on its view as is, with no animation. Kind 16
 * is the consent-update failure callback, which only logs.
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

    /** Kind 16: the consent information could not be updated. */
    @Override
    public void onConsentInfoUpdateFailure(FormError formError) {
        android.util.Log.e("consent", "consent info update failed: " + (formError == null ? null : formError.getMessage()));
    }
}
