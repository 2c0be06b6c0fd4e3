/*
 * Turns a confirmed single tap on a page into link navigation. The target first reports whether a
 * link lies under the tap. An internal link jumps to its page through ImgActivity.showPage, and an
 * external one opens with an ACTION_VIEW intent. Returning false leaves the tap unconsumed.
 * resetRemote is a separate static hook that releases the app's storage source.
 */
package imgviewer;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.shockwave.pdfium.PdfDocument;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.init.AppConfig;

import pager.GestureTarget;

/**
 * Tap listener of a PDF page view: a tap on a link follows it; taps elsewhere are left to the
 * reader.
 */
public class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ImgActivity activity;
    public final GestureTarget target;

    public PageGestureListener(ImgActivity activity, GestureTarget target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // GestureDetector delivers later tap callbacks, including onSingleTapConfirmed, only when
        // onDown returns true.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (!target.hasLinkAt(event)) {
            return false;
        }
        PdfDocument.Link link = target.getLinkAt(event);
        if (link == null) {
            return false;
        }
        Integer page = link.getDestPageIdx();
        if (page != null) {
            ImgActivity.showPage(activity, page);
            return true;
        }
        String uri = link.getUri();
        if (uri != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public static void resetRemote() {
        AppConfig.getInstance().releaseStorageSource();
    }
}
