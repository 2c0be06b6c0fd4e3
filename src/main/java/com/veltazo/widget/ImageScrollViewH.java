/*
 * Horizontal scroller for a page image that decides which touches go to itself, to the images
 * inside it or to the enclosing ImageViewPager. Once attached inside an ImgActivity it finds that
 * pager and builds two gesture detectors. One sees every dispatched event; the other is used only
 * when deciding whether to intercept. That decision depends on whether either photo view has
 * highlights and on the pager's zoom lock. Every scroll or overscroll repaints the main and sub
 * image views, and findHitView maps a touch to whichever of them it lands on.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

import f7.PageGestureListener;

import he.PageDrawable;

import me.PhotoDrawable;

import qe.ImageScrollGestureListener;

public class ImageScrollViewH extends HorizontalScrollView {
    /**
     * Fed events only from onInterceptTouchEvent, and only when no highlighted photo is shown and
     * the zoom lock is off; null until onAttachedToWindow runs inside an ImgActivity.
     */
    public GestureDetector scrollGestureDetector;
    /**
     * Sees every event in dispatchTouchEvent, before interception or child dispatch; its result is
     * ignored.
     */
    public GestureDetector gestureDetector;
    public ImageViewPager viewPager;

    public ImageScrollViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setDefaultFocusHighlightEnabled(false);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof ImgActivity) {
            // The pager, both detectors and all touch handling below rely on this lookup; they
            // stay null when the context is not an ImgActivity.
            this.viewPager = (ImageViewPager) ((ImgActivity) getContext()).findViewById(R.id.img_viewPager);
            gestureDetector = new GestureDetector(getContext(), new ImageScrollGestureListener(this));
            scrollGestureDetector = new GestureDetector(getContext(), new PageGestureListener(this, 1));
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // On API 28 a pager rotated by 180 degrees gets a rebuilt copy of the event
        if (Build.VERSION.SDK_INT == 28 && viewPager.getRotation() == 180) {
            int aSource = event.getSource();
            // The copy keeps only the first pointer's position and the masked action. Obtain takes
            // no source, so the source is saved before the copy and restored after it.
            event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getActionMasked(), event.getX(), event.getY(), event.getMetaState());
            event.setSource(aSource);
            boolean handled = super.onTouchEvent(event);
            event.recycle();
            return handled;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only the main and sub image views are repainted, and only when they hold a PageDrawable
        // or PhotoDrawable; missing views and other drawables are skipped.
        View imgView = findViewById(R.id.img_img);
        if (imgView != null && imgView instanceof ImageView) {
            ImageView imgImageView = (ImageView) imgView;
            Drawable drawable = imgImageView.getDrawable();
            if (drawable instanceof PageDrawable) {
                imgView.invalidate();
            } else if (drawable instanceof PhotoDrawable) {
                imgView.invalidate();
            }
        }
        View subImgView = findViewById(R.id.img_img_sub);
        if (subImgView != null && subImgView instanceof ImageView) {
            ImageView subImgImageView = (ImageView) subImgView;
            Drawable subDrawable = subImgImageView.getDrawable();
            if (subDrawable instanceof PageDrawable) {
                subImgView.invalidate();
            } else if (subDrawable instanceof PhotoDrawable) {
                subImgView.invalidate();
            }
        }
    }

    @Override
    public final void scrollTo(int x, int y) {
        // Same repaint as onOverScrolled, done after the offset is applied, so programmatic
        // scrolls refresh the images too.
        super.scrollTo(x, y);
        View imgView = findViewById(R.id.img_img);
        if (imgView != null && imgView instanceof ImageView) {
            ImageView imgImageView = (ImageView) imgView;
            Drawable drawable = imgImageView.getDrawable();
            if (drawable instanceof PageDrawable) {
                imgView.invalidate();
            } else if (drawable instanceof PhotoDrawable) {
                imgView.invalidate();
            }
        }
        View subImgView = findViewById(R.id.img_img_sub);
        if (subImgView != null && subImgView instanceof ImageView) {
            ImageView subImgImageView = (ImageView) subImgView;
            Drawable subDrawable = subImgImageView.getDrawable();
            if (subDrawable instanceof PageDrawable) {
                subImgView.invalidate();
            } else if (subDrawable instanceof PhotoDrawable) {
                subImgView.invalidate();
            }
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        ImagePhotoView imgPhotoView = (ImagePhotoView) findViewById(R.id.img_img);
        // True unless the main view, or failing that the sub view, shows a PhotoDrawable with
        // highlights; the casts require both ids to be ImagePhotoView when present.
        boolean noHighlights = imgPhotoView == null || !(imgPhotoView.getDrawable() instanceof PhotoDrawable) || !imgPhotoView.hasHighlights();
        if (noHighlights) {
            ImagePhotoView imgPhotoViewSub = (ImagePhotoView) findViewById(R.id.img_img_sub);
            noHighlights = imgPhotoViewSub == null || !(imgPhotoViewSub.getDrawable() instanceof PhotoDrawable) || !imgPhotoViewSub.hasHighlights();
        }
        boolean zoomLock = this.viewPager.getZoomLockMode();
        // A highlighted photo gets plain scroll-view interception, whatever the zoom lock says.
        if (!noHighlights) {
            return super.onInterceptTouchEvent(ev);
        }
        // With the zoom lock on and no highlights, every event is claimed, so children stop
        // receiving the gesture.
        if (zoomLock) {
            return true;
        }
        // Intercept only when the scroll view wants the event and the page listener did not
        // consume it.
        boolean mPageOnScroll = scrollGestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev) && !mPageOnScroll;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final int computeHorizontalScrollRange() {
        // Delegates unchanged; the override only makes the range public and final.
        return super.computeHorizontalScrollRange();
    }

    public static View findHitView(ImageScrollViewH scrollView, MotionEvent e) {
        // Touch coordinates are moved into content space by adding the scroll offsets (scrollX 300
        // plus x 50 gives 350). The result is tested against each view's hit rectangle, which is
        // in its parent's coordinates. The main view is checked first and wins where the two
        // overlap; null means neither was hit.
        int scrollX = scrollView.computeHorizontalScrollOffset();
        int scrollY = scrollView.computeVerticalScrollOffset();
        int dispatchX = scrollX + (int) e.getX();
        int dispatchY = scrollY + (int) e.getY();
        View imgView = scrollView.findViewById(R.id.img_img);
        if (imgView != null) {
            Rect imgBounds = new Rect();
            imgView.getHitRect(imgBounds);
            if (imgBounds.contains(dispatchX, dispatchY)) {
                return imgView;
            }
        }
        View subImgView = scrollView.findViewById(R.id.img_img_sub);
        if (subImgView != null) {
            Rect subImgBounds = new Rect();
            subImgView.getHitRect(subImgBounds);
            if (subImgBounds.contains(dispatchX, dispatchY)) {
                return subImgView;
            }
        }
        return null;
    }

    public ImageScrollViewH(Context context) {
        super(context);
    }
}
