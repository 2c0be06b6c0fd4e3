package imgviewer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

/**
 * Callback of the reader for several parties. As the page-image listener (pageCallback) it fits
 * a page once its bitmap is shown: in the pager the image may be wrapped in a scroll view
 * (arrangeImageView), in the recycler its row takes the fitted height or width. run() tells the
 * reader that bookmarks changed (bookmark edit or delete), so the list is told on leaving.
 * onPurchaseUpdated re-reads the in-app status after the purchase dialog. As the crop screen's
 * result callback it reads the crop saved there again and rebuilds the pages, so it shows.
 */
public class ActivityCallback implements Runnable, ImageLoadingListener, ActivityResultCallback<ActivityResult> {
    public final ImgActivity activity;

    public ActivityCallback(ImgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bookmarkUpdated = true;
    }

    /** The in-app status may have changed: menu-area button and seek-bar padding follow it. */
    public void onPurchaseUpdated() {
        activity.inAppUser = new model.Settings(activity, 0).isInAppUser();
        if (activity.menuButton != null) {
            activity.updateMenuVisibility();
        }
        if (activity.pageSeekBar != null) {
            activity.updateSoftKeyPadding();
        }
        if (activity.inAppUser) {
            View adLayout = activity.findBindingView(R.id.img_layout_ad_bottom);
            if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
                activity.findBindingView(R.id.img_soft_layout).setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != android.app.Activity.RESULT_OK || activity.isFinishing()
                || activity.pagerController == null || !activity.hasPages()) {
            return;
        }
        common.ViewerOptions crop = new common.ViewerOptions(activity, null, 2);
        activity.autoCropEnabled = crop.autoCropEnabled;
        activity.cropMargins = crop.cropMargins;
        activity.cropPadVertical = crop.cropThreshold;
        activity.cropPadHorizontal = crop.cropLevel;
        activity.cropButton.setImageResource(activity.autoCropEnabled ? activity.iconCropOn : activity.iconCropOff);
        activity.pagerController.refresh();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        loadEnded();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        loadEnded();
        if (bitmap == null || !(view instanceof ImageView) || view.getParent() == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (activity.pagerMode) {
            ImgActivity.arrangeImageView(activity, (ImageView) view, width, height);
        } else if (activity.verticalScroll) {
            ImgActivity.adjustViewHeight(activity, view, width, height);
        } else {
            ImgActivity.adjustViewWidth(activity, view, width, height);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        loadEnded();
    }

    public void loadEnded() {
        if (activity.pendingLoads <= 0 && activity.loadingBar != null) {
            activity.loadingBar.setVisibility(View.GONE);
        }
    }
}
