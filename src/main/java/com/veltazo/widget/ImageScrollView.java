/*
 * Wraps a single image in a vertically scrolling container with no scrollbar, and decides whether
 * touches go to its own gesture detector or to normal scrolling and the children. When the
 * ImgActivity pager's interceptTouch flag is set, touches are intercepted and offered to the
 * detector first. A confirmed single tap posts message 0 to the activity's UI handler. In
 * double-tap mode, a double tap clears the flag and replays itself as raw events. The pager,
 * handler and detector are only assigned in onAttachedToWindow when the context is an ImgActivity.
 */
package com.veltazo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.veltazo.drawable.ImageDrawable;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

public class ImageScrollView extends ScrollView {
    private GestureDetector gestureDetector;
    private Handler handler;
    private ImageViewPager imageViewPager;

    public ImageScrollView(Context context) {
        super(context);
        this.setVerticalScrollBarEnabled(false);
    }

    public ImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The super call runs first so the scroll state is updated. The child is then invalidated
        // only when it is an ImageView showing an ImageDrawable, so it is drawn again at the new
        // position.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        View view = this.getChildAt(0);
        if ((view != null) && (view instanceof ImageView)
                && (((ImageView) view).getDrawable() instanceof ImageDrawable)) {
            view.invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof ImgActivity) {
            ImgActivity imgActivity = (ImgActivity) getContext();
            imageViewPager = (ImageViewPager) imgActivity.findViewById(R.id.img_viewPager);
            handler = imgActivity.uiHandler;
            // doubleTapMode is read once here, so a later change takes effect only after the view
            // is attached again.
            if (imgActivity.doubleTapMode) {
                gestureDetector = new GestureDetector(getContext(), new DoubleTapEmulator());
            }
            else {
                gestureDetector = new GestureDetector(getContext(), new SingleTapListener());
            }
        }
    }

    /**
     * 点击事件传递到子view时如果为true，则触发自身的onTouchEvent方法。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !imageViewPager.interceptTouch ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the flag is set, the detector sees each event first and only events it does not
        // consume reach normal dispatch; with the flag clear, the detector is skipped.
        return (!imageViewPager.interceptTouch || !gestureDetector.onTouchEvent(ev))
                ? super.dispatchTouchEvent(ev) : true;
    }

    /**
     * Clears the pager's intercept flag and replays the double tap as raw down/up events.
     */
    private class DoubleTapEmulator extends SingleTapListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (imageViewPager.interceptTouch) {
                // The flag must be cleared before dispatching, otherwise the replayed events would
                // pass through the detector again instead of reaching the children.
                imageViewPager.interceptTouch = false;
                long downTime = SystemClock.uptimeMillis();
                // All four events use the tap's coordinates and are spaced 50 ms apart: down at t,
                // up at t+50, down at t+100, up at t+150, forming two taps.
                MotionEvent motionEvent1 = MotionEvent.obtain(downTime, downTime,
                        MotionEvent.ACTION_DOWN, e.getX(), e.getY(), 0);
                MotionEvent motionEvent2 = MotionEvent.obtain(downTime, downTime + 50,
                        MotionEvent.ACTION_UP, e.getX(), e.getY(), 0);
                MotionEvent motionEvent3 = MotionEvent.obtain(downTime, downTime + 100,
                        MotionEvent.ACTION_DOWN, e.getX(), e.getY(), 0);
                MotionEvent motionEvent4 = MotionEvent.obtain(downTime, downTime + 150,
                        MotionEvent.ACTION_UP, e.getX(), e.getY(), 0);
                dispatchTouchEvent(motionEvent1);
                dispatchTouchEvent(motionEvent2);
                dispatchTouchEvent(motionEvent3);
                dispatchTouchEvent(motionEvent4);
                // Events from obtain are pooled, so each is recycled after dispatch returns.
                motionEvent1.recycle();
                motionEvent2.recycle();
                motionEvent3.recycle();
                motionEvent4.recycle();
            }
            // Returns true even when the flag was already clear, so the double tap always counts
            // as handled.
            return true;
        }
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only after the detector has ruled out a double tap.
            handler.sendEmptyMessage(0);
            return true;
        }
    }
}
