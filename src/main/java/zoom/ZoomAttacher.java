/*
 * Turns touches on an ImageView into a zoom and pan matrix. onTouch feeds every event to a scale
 * detector and a gesture detector. A pinch goes to onScaleBy, a scroll to onDrag, a fling to a
 * FlingRunnable and a double tap to an AnimatedZoomRunnable, and each of these changes suppMatrix
 * and then calls checkAndDisplayMatrix, which corrects the bounds before the combined matrix
 * reaches the view. Layout and scale type changes rebuild baseMatrix and clear the user's zoom.
 * The edge fields written by checkMatrixBounds are what onDrag reads to decide whether the parent
 * may take the gesture.
 */
package zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * The zoom engine of a ZoomImageView, after the PhotoViewAttacher design: a base matrix fits the
 * drawable by the scale type, a support matrix carries the user's pinch, drag, fling and double-tap
 * zoom, and their product is set on the ImageView. checkMatrixBounds keeps the image on screen and
 * records which edges are reached, so a drag at an edge hands the gesture back to the enclosing
 * pager or scroll view. Reader additions: public scale limits and display rect, a watch listener
 * that sees every touch first, and spreadAligned, which keeps a spread page pushed toward its
 * facing page (by the FIT_START/FIT_END scale type) while it is centred vertically.
 */
public class ZoomAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * verticalScrollEdge reuses these values: EDGE_LEFT means the top edge is reached and
     * EDGE_RIGHT the bottom edge.
     */
    public static final int EDGE_NONE = -1;
    public static final int EDGE_LEFT = 0;
    public static final int EDGE_RIGHT = 1;
    public static final int EDGE_BOTH = 2;

    public final ImageView imageView;
    /**
     * Scales are measured on suppMatrix alone, so 1.0 is the size the base fit gives.
     */
    public float minScale = 1.0f;
    public float mediumScale = 1.75f;
    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public float maxScale = DEFAULT_MAX_SCALE;
    /**
     * getDisplayRect returns this same object each time, so a caller's rectangle is overwritten by
     * the next call.
     */
    public final RectF displayRect = new RectF();
    /**
     * spreadAligned affects only vertical placement. With FIT_START or FIT_END the page is then
     * centred vertically but still pushed sideways by the scale type.
     */
    public boolean spreadAligned = false;
    /**
     * zoomDuration is in milliseconds. The animation divides by at least 1, so 0 makes the zoom
     * jump in one frame.
     */
    public int zoomDuration = 200;
    public boolean zoomEnabled = true;
    /**
     * When this is false, onDrag keeps the parent from intercepting, even at an edge.
     */
    public boolean allowParentInterceptOnEdge = true;

    /**
     * The draw matrix is baseMatrix followed by suppMatrix. getDrawMatrix rebuilds it, and the
     * other two are its only inputs.
     */
    public final Matrix baseMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public final Matrix suppMatrix = new Matrix();
    public final float[] matrixValues = new float[9];
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Both edges start as EDGE_BOTH, so a drag before the first bounds check goes to the parent.
     */
    public int horizontalScrollEdge = EDGE_BOTH;
    public int verticalScrollEdge = EDGE_BOTH;

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    /**
     * When set, this listener replaces all three default tap handlers, including the zoom cycle.
     */
    public GestureDetector.OnDoubleTapListener doubleTapListener;
    /**
     * The watch listener runs before the zoomEnabled and drawable checks, so it sees every touch,
     * and its return value is ignored.
     */
    public View.OnTouchListener watchTouchListener;
    public final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    public FlingRunnable currentFling;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor is rejected so that it never reaches suppMatrix.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                onScaleBy(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives the previous position minus the current one, so the values
                // are negated to get the finger's movement.
                onDrag(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling at the end of a pinch or a multi-finger gesture is ignored, so the zoom
                // is not followed by a slide.
                if (scaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                currentFling = new FlingRunnable();
                // The scroller tracks the offset -left, which grows as the image moves left, so
                // the velocities are negated to match.
                currentFling.fling(getImageViewWidth(), getImageViewHeight(), (int) -velocityX, (int) -velocityY);
                ZoomAttacher.this.imageView.post(currentFling);
                return true;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleTapListener != null) {
                    return doubleTapListener.onSingleTapConfirmed(e);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    return doubleTapListener.onDoubleTap(e);
                }
                // Default cycle: minimum, medium, maximum, back to minimum.
                float scale = getScale();
                // With the defaults (min 1, medium 1.75, max 3), a tap at scale 1 goes to 1.75, at
                // 2 goes to 3, and at 3 goes back to 1.
                if (scale < mediumScale) {
                    setScale(mediumScale, e.getX(), e.getY(), true);
                } else if (scale < maxScale) {
                    setScale(maxScale, e.getX(), e.getY(), true);
                } else {
                    setScale(minScale, e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (doubleTapListener != null) {
                    return doubleTapListener.onDoubleTapEvent(e);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (watchTouchListener != null) {
            watchTouchListener.onTouch(v, ev);
        }
        // Returning false leaves the event unconsumed, so the view and its parent handle it
        // normally.
        if (!zoomEnabled || imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the parent from taking the gesture until a drag reaches an edge.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A new finger stops a running fling where it is.
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch past the limits springs back to them.
                float scale = getScale();
                RectF rect = getDisplayRect();
                if (rect != null) {
                    // For example, a pinch released at 0.8 with minScale 1 animates from 0.8 to 1
                    // around the image's centre.
                    if (scale < minScale) {
                        v.post(new AnimatedZoomRunnable(scale, minScale, rect.centerX(), rect.centerY()));
                    } else if (scale > maxScale) {
                        v.post(new AnimatedZoomRunnable(scale, maxScale, rect.centerX(), rect.centerY()));
                    }
                }
                break;
        }
        // Both detectors see every event, and the touch is always consumed once zoom is active.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any change of the view's bounds, such as a rotation, refits the drawable, and
        // updateBaseMatrix also clears the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix(imageView.getDrawable());
        }
    }

    public void onScaleBy(float factor, float focusX, float focusY) {
        // Limits are checked before the step, so a pinch can overshoot. At 2.9 with max 3, a
        // factor of 1.1 gives 3.19. Shrinking is allowed down to 0.75 times minScale, and onTouch
        // springs back on release.
        if ((getScale() < maxScale || factor < 1f) && (getScale() > minScale * 0.75f || factor > 1f)) {
            suppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    public void onDrag(float dx, float dy) {
        if (scaleDetector.isInProgress()) {
            return;
        }
        // The translation is corrected by checkMatrixBounds, which also refreshes the edge fields
        // read below for this drag.
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // At an edge the drag goes back to the parent (pager or scroll view).
        ViewParent parent = imageView.getParent();
        if (parent == null) {
            return;
        }
        if (allowParentInterceptOnEdge) {
            // The larger component picks the axis. For example, with the image's right edge at the
            // view's right (EDGE_RIGHT), a leftward drag of dx -5 would open a gap, so the parent
            // may take it and turn the page. EDGE_BOTH hands over any drag on that axis.
            boolean horizontal = Math.abs(dx) >= Math.abs(dy);
            if (horizontal && (horizontalScrollEdge == EDGE_BOTH
                    || (horizontalScrollEdge == EDGE_LEFT && dx >= 1f)
                    || (horizontalScrollEdge == EDGE_RIGHT && dx <= -1f))) {
                parent.requestDisallowInterceptTouchEvent(false);
            } else if (!horizontal && (verticalScrollEdge == EDGE_BOTH
                    || (verticalScrollEdge == EDGE_LEFT && dy >= 1f)
                    || (verticalScrollEdge == EDGE_RIGHT && dy <= -1f))) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        } else {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // The scale is the length of the first column (scale x and skew y), so a rotated matrix
        // still reports its true scale.
        return (float) Math.sqrt(Math.pow(matrixValues[Matrix.MSCALE_X], 2) + Math.pow(matrixValues[Matrix.MSKEW_Y], 2));
    }

    public void setScale(float scale, boolean animate) {
        setScale(scale, imageView.getRight() / 2f, imageView.getBottom() / 2f, animate);
    }

    /**
     * Zooms to scale around (focalX, focalY); out-of-range scales are applied as given.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (animate) {
            // The animated form steps through onScaleBy, so its range checks apply each frame. The
            // immediate form replaces suppMatrix with a pure scale about the focus, which drops
            // any pan, and then corrects the bounds.
            imageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
        } else {
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    public void setMediumScale(float scale) {
        mediumScale = scale;
    }

    public void setMaximumScale(float scale) {
        maxScale = scale;
        // setMediumScale does no such check. Here, min 1, max 1.5 and medium 1.75 would reset
        // medium to 1.25.
        if (mediumScale > maxScale) {
            mediumScale = (minScale + maxScale) / 2f;
        }
    }

    public void setScaleType(ImageView.ScaleType type) {
        // MATRIX is refused because this class builds the matrix itself. Setting the current type
        // again returns early, so it does not clear the zoom.
        if (type != null && type != ImageView.ScaleType.MATRIX && type != scaleType) {
            scaleType = type;
            update();
        }
    }

    public void update() {
        if (zoomEnabled) {
            updateBaseMatrix(imageView.getDrawable());
        } else {
            // Disabling zoom keeps the old base fit and only clears the user's zoom and pan.
            resetMatrix();
        }
    }

    public Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after the fit, so pinch focus points and drags are in view
        // coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    public Matrix getImageMatrix() {
        // This returns the last computed draw matrix without rebuilding it.
        return drawMatrix;
    }

    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    public boolean setSuppMatrix(Matrix matrix) {
        if (matrix == null || imageView.getDrawable() == null) {
            return false;
        }
        // The given matrix is copied and then bounds-corrected, so the stored matrix can differ
        // from it.
        suppMatrix.set(matrix);
        checkAndDisplayMatrix();
        return true;
    }

    public RectF getDisplayRect() {
        // This corrects suppMatrix and the edge fields as a side effect, but does not push the
        // result to the view.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    public RectF getDisplayRect(Matrix matrix) {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            // The drawable's intrinsic size is mapped through the matrix, giving its rectangle in
            // view content coordinates.
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(displayRect);
            return displayRect;
        }
        return null;
    }

    public void checkAndDisplayMatrix() {
        if (checkMatrixBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * Pulls the image back so no gap shows where it is larger than the view, and aligns it where
     * it is smaller; records the reached edges. False when there is no drawable.
     */
    public boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = getImageViewHeight();
        // For example, with view height 1000 and a 600-high image at top 100 under FIT_CENTER,
        // deltaY is (1000 - 600) / 2 - 100 = 100, which moves the top to 200. A 1500-high image at
        // top 50 gets EDGE_LEFT and deltaY -50.
        if (height <= viewHeight) {
            if (!spreadAligned && scaleType == ImageView.ScaleType.FIT_START) {
                deltaY = -rect.top;
            } else if (!spreadAligned && scaleType == ImageView.ScaleType.FIT_END) {
                deltaY = viewHeight - height - rect.top;
            } else {
                deltaY = (viewHeight - height) / 2 - rect.top;
            }
            verticalScrollEdge = EDGE_BOTH;
        } else if (rect.top > 0) {
            verticalScrollEdge = EDGE_LEFT;
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            verticalScrollEdge = EDGE_RIGHT;
            deltaY = viewHeight - rect.bottom;
        } else {
            verticalScrollEdge = EDGE_NONE;
        }
        int viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            // The horizontal side ignores spreadAligned, so a spread page stays against its facing
            // page while centred vertically.
            if (scaleType == ImageView.ScaleType.FIT_START) {
                deltaX = -rect.left;
            } else if (scaleType == ImageView.ScaleType.FIT_END) {
                deltaX = viewWidth - width - rect.left;
            } else {
                deltaX = (viewWidth - width) / 2 - rect.left;
            }
            horizontalScrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            horizontalScrollEdge = EDGE_LEFT;
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            horizontalScrollEdge = EDGE_RIGHT;
        } else {
            horizontalScrollEdge = EDGE_NONE;
        }
        // Both axes are corrected in one translation. Callers rebuild the draw matrix afterward
        // when they need it.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    /**
     * Whether the zoomed image can still move toward direction (positive: show more on the
     * right/bottom).
     */
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        if (direction > 0) {
            // The 0.5 px margins stop rounding from reporting a scroll. A direction of 0 is
            // treated like a negative one.
            return rect.right > getImageViewWidth() + 0.5f;
        }
        return rect.left < -0.5f;
    }

    public boolean canScrollVertically(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        if (direction > 0) {
            return rect.bottom > getImageViewHeight() + 0.5f;
        }
        return rect.top < -0.5f;
    }

    public void resetMatrix() {
        // Clearing suppMatrix drops both the user's zoom and the pan, leaving only the base fit.
        suppMatrix.reset();
        imageView.setImageMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    /**
     * Fits the drawable into the view by the scale type, then clears the user's zoom.
     */
    public void updateBaseMatrix(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        float viewWidth = getImageViewWidth();
        float viewHeight = getImageViewHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        baseMatrix.reset();
        // For CENTER_INSIDE, a 2160x3000 drawable in a 1080x1920 view gets min(0.5, 0.64) = 0.5
        // and is shifted (0, 210). The cap of 1.0 means a small image is never enlarged.
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;
        if (scaleType == ImageView.ScaleType.CENTER) {
            baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            float scale = Math.max(widthScale, heightScale);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        } else if (drawableWidth > 0 && drawableHeight > 0) {
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            if (scaleType == ImageView.ScaleType.FIT_START) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
            } else if (scaleType == ImageView.ScaleType.FIT_END) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
            } else if (scaleType == ImageView.ScaleType.FIT_XY) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            } else {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
        }
        resetMatrix();
    }

    public int getImageViewWidth() {
        // Sizes exclude padding, so all fitting and bounds math works on the content area.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    public int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    public void cancelFling() {
        if (currentFling != null) {
            // The scroller is forced to finish so a run already posted stops, and the reference is
            // dropped.
            currentFling.cancelFling();
            currentFling = null;
        }
    }

    /**
     * Steps the support matrix from one scale to another over zoomDuration.
     */
    public class AnimatedZoomRunnable implements Runnable {
        public final float focalX;
        public final float focalY;
        public final long startTime;
        public final float zoomStart;
        public final float zoomEnd;

        public AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            this.focalX = focalX;
            this.focalY = focalY;
            this.startTime = System.currentTimeMillis();
            this.zoomStart = currentZoom;
            this.zoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // For example, with zoomDuration 200 and 100 ms elapsed, t is 0.5 and stays 0.5 after
            // the interpolator. A zoom from 1 to 1.75 aims at 1.375 for that frame.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) Math.max(1, zoomDuration));
            t = interpolator.getInterpolation(t);
            float scale = zoomStart + t * (zoomEnd - zoomStart);
            // The target is turned into a factor relative to the current scale, because onScaleBy
            // scales relatively. A step that onScaleBy refuses is made up by a larger factor on
            // later frames.
            float deltaScale = scale / getScale();
            onScaleBy(deltaScale, focalX, focalY);
            if (t < 1f) {
                imageView.postOnAnimation(this);
            }
        }
    }

    /**
     * Continues a fling of a zoomed image with an OverScroller until it stops or is cancelled.
     */
    public class FlingRunnable implements Runnable {
        public final OverScroller scroller = new OverScroller(imageView.getContext());
        public int currentX;
        public int currentY;

        public void cancelFling() {
            scroller.forceFinished(true);
        }

        public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // The scroller works in offsets: 0 puts the image's left edge at the view's left. For
            // example, an image 3000 wide in a 1000 view at left -500 starts at 500 with range 0
            // to 2000.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX;
            int maxX;
            int minY;
            int maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An axis on which the image fits gets a zero-width range, so the fling cannot
                // move it.
                minX = maxX = startX;
            }
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            // A cancelled fling stops at its next frame.
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // The offset grows as the image moves left or up, so the translation is the old
                // offset minus the new one.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplayMatrix();
                currentX = newX;
                currentY = newY;
                // The fling reposts itself each frame until the scroller reports no more movement
                // or is cancelled.
                imageView.postOnAnimation(this);
            }
        }
    }
}
