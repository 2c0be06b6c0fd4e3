/*
 * Page pager for the image viewer, also serving as a PagerView that returns itself as both
 * view and pager. Touch routing depends on the current page, found by tag. If it has a highlighted
 * photo or anything scrollable, or the zoom lock is off, normal pager handling applies; otherwise
 * the pager claims the events. A second finger releases the lock. Adapter calls through the
 * recycler-adapter signature are ignored; release clears the adapter directly.
 */
package com.veltazo.widget;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veltazo.comicscreen.R;

import me.PhotoDrawable;

import pager.PagerView;

public class ImageViewPager extends ViewPager implements PagerView {
    /**
     * Starts locked. Cleared by a second pointer in dispatchTouchEvent and read by both scroll
     * views when deciding interception.
     */
    public boolean zoomLockMode = true;

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void moveTo(float offset, int position) {
        // The offset is ignored; only the position is passed on.
        setCurrentItem(position, false);
    }

    @Override
    public final void release() {
        // Goes straight to the superclass because this class's own setAdapter override ignores its
        // argument.
        super.setAdapter(null);
    }

    @Override
    public float getCurrentItemOffset() {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public ImageViewPager getViewPager() {
        return this;
    }

    /**
     * Intentionally empty, so adapters set through this signature never reach the pager.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        MotionEvent copy = null;
        try {
            // Both checks return true when the current page view cannot be found, which keeps
            // normal pager handling.
            boolean highlights = hasHighlightedPhoto();
            boolean scroll = canPageScroll();

            // On API 28 a pager rotated by 180 degrees gets a rebuilt copy of the event
            if (Build.VERSION.SDK_INT == 28 && getRotation() == 180) {
                int aSource = ev.getSource();
                ev = copy = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getActionMasked(), ev.getX(), ev.getY(), ev.getMetaState());
                ev.setSource(aSource);
            }

            // Any one of highlights, scrollable content or an unlocked zoom hands the event to the
            // pager; only a locked zoom over a static page falls through to claim it.
            if (highlights) {
                return super.onInterceptTouchEvent(ev);
            } else if (scroll) {
                return super.onInterceptTouchEvent(ev);
            } else if (!getZoomLockMode()) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            // Exceptions thrown by the superclass are logged and the event is claimed by the
            // return below.
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            // The rebuilt copy goes back to the pool once the pager has seen it.
            if (copy != null) {
                copy.recycle();
            }
        }

        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // A second pointer releases the zoom lock and restarts the gesture with a fresh down event
            if (getZoomLockMode() && ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                // Cleared before the synthetic down is dispatched, so the nested call does not
                // re-enter this branch.
                setZoomLockMode(false);
                long startTime = SystemClock.uptimeMillis();
                // The synthetic down uses the first pointer's coordinates and a fresh time,
                // restarting the gesture before the pointer-down itself is dispatched.
                MotionEvent down = MotionEvent.obtain(startTime, startTime, MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0);
                dispatchTouchEvent(down);
                down.recycle();
            }
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // After a superclass exception the event is reported as not handled.
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (Build.VERSION.SDK_INT == 28 && getRotation() == 180) {
            int aSource = ev.getSource();
            ev = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getActionMasked(), ev.getX(), ev.getY(), ev.getMetaState());
            ev.setSource(aSource);
            boolean handled = super.onTouchEvent(ev);
            ev.recycle();
            return handled;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * True when no page view is found, or when its main or sub view shows a PhotoDrawable with
     * highlights.
     */
    public final boolean hasHighlightedPhoto() {
        // Page views are tagged with their position plus 100000000
        ViewGroup currentView = (ViewGroup) findViewWithTag((getCurrentItem() + 100000000));
        if (currentView == null) {
            return true;
        }

        ImagePhotoView imgPhotoView = (ImagePhotoView) currentView.findViewById(R.id.img_img);
        if (imgPhotoView != null && imgPhotoView.getDrawable() instanceof PhotoDrawable && imgPhotoView.hasHighlights()) {
            return true;
        } else {
            ImagePhotoView imgPhotoViewSub = (ImagePhotoView) currentView.findViewById(R.id.img_img_sub);
            return (imgPhotoViewSub != null && imgPhotoViewSub.getDrawable() instanceof PhotoDrawable && imgPhotoViewSub.hasHighlights());
        }
    }

    /**
     * True when no page view is found, or when either scroll container on the current page can
     * move in any of the four directions.
     */
    public final boolean canPageScroll() {
        ViewGroup currentView = (ViewGroup) findViewWithTag((getCurrentItem() + 100000000));
        if (currentView == null) {
            return true;
        }

        View scrollHView = currentView.findViewById(R.id.img_scroll);
        if (scrollHView != null) {
            if ((scrollHView.canScrollHorizontally(-1)) || scrollHView.canScrollHorizontally(1)
                    || scrollHView.canScrollVertically(-1)   || scrollHView.canScrollVertically(1)) {
                return true;
            }
        }

        View scrollHViewSub = currentView.findViewById(R.id.img_scroll_sub);
        if (scrollHViewSub != null  && (scrollHViewSub.canScrollHorizontally(-1)
                || scrollHViewSub.canScrollHorizontally(1)
                || scrollHViewSub.canScrollVertically(-1)
                || scrollHViewSub.canScrollVertically(1))) {
            return true;
        }

        // Photo views count only when their medium scale exceeds 1.0 and they can scroll
        // vertically.
        ImagePhotoView imgPhotoView = (ImagePhotoView) currentView.findViewById(R.id.img_img);
        if (imgPhotoView != null && imgPhotoView.getMediumScale() > 1.0f && (imgPhotoView.canScrollVertically(-1) || imgPhotoView.canScrollVertically(1))) {
            return true;
        }

        ImagePhotoView imgPhotoViewSub = (ImagePhotoView) currentView.findViewById(R.id.img_img_sub);
        if (imgPhotoViewSub != null && imgPhotoViewSub.getMediumScale() > 1.0f && (imgPhotoViewSub.canScrollVertically(-1) || imgPhotoViewSub.canScrollVertically(1))) {
            return true;
        }

        return false;
    }

    /** True while onInterceptTouchEvent claims every event: zoom lock on over a page at rest. */
    public final boolean holdsTouches() {
        return getZoomLockMode() && !hasHighlightedPhoto() && !canPageScroll();
    }

    public boolean getZoomLockMode() {
        return zoomLockMode;
    }

    public void setZoomLockMode(boolean zoomLockMode) {
        this.zoomLockMode = zoomLockMode;
    }

    /**
     * Always null for this pager.
     */
    @Override
    public ImageRecyclerView getViewRecycler() {
        return null;
    }
}
