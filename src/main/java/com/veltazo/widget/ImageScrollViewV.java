/*
 * Vertical scroller for a page image, with the same touch rules and image repainting as the
 * horizontal one but no gesture detectors of its own. When unlocked and without highlights it uses
 * plain scroll-view interception. animateViewOut swaps this scroller in its parent for the photo
 * view, shown as a frozen snapshot. It then posts an AnimateOutRunnable that receives the old
 * drawable, the scales and the geometry captured before the swap, plus this scroller.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

import he.PageDrawable;

import me.PhotoDrawable;

import qe.AnimateOutRunnable;

public class ImageScrollViewV extends ScrollView {
    /**
     * Assigned in onAttachedToWindow only when the context is an ImgActivity; touch handling below
     * dereferences it.
     */
    public ImageViewPager viewPager;

    public ImageScrollViewV(ImgActivity context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setDefaultFocusHighlightEnabled(false);
    }

    public ImageScrollViewV(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setDefaultFocusHighlightEnabled(false);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof ImgActivity) {
            viewPager = (ImageViewPager) ((ImgActivity) getContext()).findViewById(R.id.img_viewPager);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // On API 28 a pager rotated by 180 degrees gets a rebuilt copy of the event
        if (Build.VERSION.SDK_INT == 28 && viewPager.getRotation() == 180) {
            int aSource = event.getSource();
            // The copy keeps only the first pointer's position and the masked action. The source
            // is carried over by hand because obtain does not take one.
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
        // Repaints only main and sub image views holding a PageDrawable or PhotoDrawable; others
        // are left alone.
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
        // Same repaint as onOverScrolled, after the new offset is applied.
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
        // highlights.
        boolean noHighlights = imgPhotoView == null || !(imgPhotoView.getDrawable() instanceof PhotoDrawable) || !imgPhotoView.hasHighlights();
        if (noHighlights) {
            ImagePhotoView imgPhotoViewSub = (ImagePhotoView) findViewById(R.id.img_img_sub);
            noHighlights = imgPhotoViewSub == null || !(imgPhotoViewSub.getDrawable() instanceof PhotoDrawable) || !imgPhotoViewSub.hasHighlights();
        }
        boolean zoomLock = viewPager.getZoomLockMode();
        if (!noHighlights) {
            return super.onInterceptTouchEvent(ev);
        }
        // Zoom lock on without highlights claims every event, so children see no more of the
        // gesture.
        if (zoomLock) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public final void animateViewOut(final ImagePhotoView view) {
        // Requires the parent to be a LinearLayout and the view to be a descendant of this
        // scroller.
        final ViewGroup pager = (LinearLayout) getParent();

        // All geometry is read before any view is detached. The height ratio, for example, is 3000
        // / 1500 = 2.0 for a 3000 px photo in a 1500 px scroller.
        float photoHeight = view.getHeight();
        final float scrollHeight = getHeight();
        final float scrollY = getScrollY();
        final float targHeight = photoHeight / scrollHeight;
        final float oldScale = view.getScale();
        final float mediumScale = view.getMediumScale();
        final float maxScale = view.getMaximumScale();

        if (view.getDrawable() != null) {
            RectF tempRect = view.getDisplayRect();
            // Copied into a new RectF so the runnable keeps its own values.
            final RectF targResultRect = new RectF(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
            buildDrawingCache();
            Bitmap cacheBit = getDrawingCache();
            if (cacheBit != null) {
                // The snapshot is copied immutable before the views are rearranged; with no
                // drawable or no drawing cache, the method does nothing.
                final Bitmap copyBit = cacheBit.copy(cacheBit.getConfig(), false);
                final Drawable oldDrawable = view.getDrawable();
                final ViewGroup.LayoutParams orignalParam = getLayoutParams();

                // Replace this scroll view in its parent by the photo view showing a snapshot
                ((ViewGroup) view.getParent()).removeView(view);
                // The photo view leaves its own parent inside this scroller first, so it has no
                // parent when it is added to the pager below.
                pager.removeView(this);

                if (getRotation() == 180) {
                    view.setRotation(180);
                }
                view.setImageBitmap(copyBit);

                // The tag must be an Integer. Tags at or above 100000 put the view after the
                // pager's last child, and smaller tags put it first. In both cases it takes this
                // scroller's layout params.
                if ((int) view.getTag() >= 100000) {
                    pager.addView(view, pager.getChildCount(), orignalParam);
                } else {
                    pager.addView(view, 0, orignalParam);
                }

                // Posted so the animation starts after the swapped-in view has been laid out.
                view.post(new AnimateOutRunnable(view, oldDrawable, targHeight, mediumScale, maxScale, oldScale, targResultRect, scrollY, ImageScrollViewV.this));
            }
        }
    }
}
