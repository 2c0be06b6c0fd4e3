package imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.veltazo.comicscreen.ImgActivity;

/**
 * The reader's page-loading listener for Universal-Image-Loader: when a page load ends, whether
 * it succeeded, failed or was cancelled, the reader's loading bar is hidden (kind 3).
 */
public class DecodeListener extends SimpleImageLoadingListener {
    private final ImgActivity activity;
    private final int kind;

    public DecodeListener(ImgActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    private void done() {
        if (kind == 3 && activity.loadingBar != null) {
            activity.loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        done();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        done();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        done();
    }
}
