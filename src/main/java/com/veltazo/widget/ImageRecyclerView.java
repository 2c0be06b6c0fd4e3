/*
 * Shows pages in a zoomable RecyclerView and serves as a PagerView for continuous scrolling.
 * Touch points are mapped back through the zoom matrix into the child page's coordinates for PDF
 * link lookups. The current item is read from and written to the LinearLayoutManager. Orientation
 * is set by swapping in the vertical or horizontal layout manager, and rotation is recorded on
 * whichever is installed. All touches are intercepted and handled here, passing first through an
 * optional gesture detector.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.shockwave.pdfium.PdfDocument;
import com.veltazo.comicscreen.R;

import pager.GestureTarget;
import pager.PagerView;

import pdf.PdfPageDrawable;

import recycler.ScrollOffsetRunnable;

public class ImageRecyclerView
    extends ZoomRecyclerView
    implements PagerView, GestureTarget {
  /**
   * Returned by getCurrentItem when the layout manager reports -1, e.g. before any child is laid
   * out.
   */
  public int currentPosition = 0;
  public GestureDetector gestureDetector = null;

  @Override
  public final void release() {
    super.setAdapter(null);
  }

  @Override
  public final PdfDocument.Link getLinkAt(MotionEvent e) {
    // Removes zoom first, then subtracts the child's left/top to get page-local coordinates. The
    // cast requires the child's img_img drawable to be a PdfPageDrawable.
    MotionEvent transformedEvt = transformEvent(e);
    float rawX = transformedEvt.getX();
    float rawY = transformedEvt.getY();
    transformedEvt.recycle();
    View childV = findChildViewUnder(rawX, rawY);
    if (childV == null) {
      return null;
    }
    float x = rawX - childV.getLeft();
    float y = rawY - childV.getTop();

    ImageView img = childV.findViewById(R.id.img_img);
    return ((PdfPageDrawable)img.getDrawable()).getLinkAt(x, y);
  }

  /**
   * Stores item in currentPosition and writes it into the layout manager before requesting layout.
   * A positive offset is applied later by a posted runnable, not during this call.
   */
  @Override
  public final void moveTo(float offset, int item) {
    currentPosition = item;
    final LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    lm.scrollToPositionWithOffset(item, 0);

    if (offset > 0f) {
      post(new ScrollOffsetRunnable(this, lm, item, offset));
    }
  }

  @Override
  public final boolean hasLinkAt(MotionEvent e) {
    MotionEvent transformedEvt = transformEvent(e);
    float rawX = transformedEvt.getX();
    float rawY = transformedEvt.getY();
    transformedEvt.recycle();
    View childV = findChildViewUnder(rawX, rawY);
    if (childV == null) {
      return false;
    }
    float x = rawX - childV.getLeft();
    float y = rawY - childV.getTop();

    ImageView img = childV.findViewById(R.id.img_img);
    return ((PdfPageDrawable)img.getDrawable()).hasLinkAt(x, y);
  }

  /**
   * While forward scrolling remains possible the result is the first visible item. At the end of
   * the list it switches to the last visible item, so the last item can be reported.
   */
  @Override
  public int getCurrentItem() {
    LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    int _item = lm.findFirstVisibleItemPosition();
    if (_item == -1) {
      return currentPosition;
    }
    if (canScrollForward()) {
      return lm.findFirstVisibleItemPosition();
    } else {
      return lm.findLastVisibleItemPosition();
    }
  }

  /**
   * Always 0 for horizontal layouts. For vertical it divides the negated decorated top of the item
   * view by its width, and gives 0 when that view is not laid out. ScrollOffsetRunnable applies
   * the fraction back against the same width.
   */
  @Override
  public float getCurrentItemOffset() {
    int item = getCurrentItem();
    float positionOffset = 0f;

    LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    if (lm.getOrientation() == LinearLayoutManager.HORIZONTAL) {
      return 0f;
    } else {
      View v = lm.findViewByPosition(item);
      if (v != null) {
        positionOffset = (lm.getDecoratedTop(v) * -1f) / (float)v.getWidth();
      }
    }
    return positionOffset;
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public ImageViewPager getViewPager() {
    return null;
  }

  @Override
  public ImageRecyclerView getViewRecycler() {
    return this;
  }

  @Override
  public void setGestureDetector(GestureDetector gestureDetector) {
    this.gestureDetector = gestureDetector;
  }

  /**
   * The old manager is cleared first. Any value other than VERTICAL or HORIZONTAL leaves no layout
   * manager at all.
   */
  public void setOrientation(int orientation) {
    setLayoutManager(null);
    if (orientation == LinearLayoutManager.VERTICAL) {
      setLayoutManager(new ZoomLayoutManager(this, LinearLayoutManager.VERTICAL));
    }
    if (orientation == LinearLayoutManager.HORIZONTAL) {
      setLayoutManager(new ZoomLayoutManager(this, LinearLayoutManager.HORIZONTAL));
    }
  }

  /**
   * Does not call super, so the view itself is never rotated. Only the installed layout manager is
   * told whether rotation is non-zero: a vertical one records it, a horizontal one reverses its
   * layout.
   */
  @Override
  public void setRotation(float rotation) {
    if (getLayoutManager() instanceof ZoomLayoutManager
        && ((ZoomLayoutManager) getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
      ZoomLayoutManager vlm = (ZoomLayoutManager)getLayoutManager();
      if (rotation == 0f) {
        vlm.rotated = false;
      } else {
        vlm.rotated = true;
      }
    }
    if (getLayoutManager() instanceof ZoomLayoutManager
        && ((ZoomLayoutManager) getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
      ZoomLayoutManager hlm = (ZoomLayoutManager)getLayoutManager();
      if (rotation == 0f) {
        hlm.setReverseLayout(false);
      } else {
        hlm.setReverseLayout(true);
      }
    }
  }

  /**
   * Calls to this override are ignored; release reaches the superclass directly to detach.
   */
  @Override
  public void setAdapter(PagerAdapter adapter) {}

  public ImageRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setItemAnimator(null);
  }

  /**
   * Vertical means down (1). Horizontal means 1, or -1 when the layout is reversed.
   */
  public final boolean canScrollForward() {
    LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    if (lm.getOrientation() == LinearLayoutManager.VERTICAL) {
      return canScrollVertically(1);
    } else {
      if (!lm.getReverseLayout()) {
        return canScrollHorizontally(1);
      }
      return canScrollHorizontally(-1);
    }
  }

  /**
   * Inverts the matrix's scale and translation. Example: translate 100 and scale 2 map touch x=300
   * to (300−100)/2 = 100. A new event is obtained, so the caller's event is left unchanged.
   */
  public final MotionEvent transformEvent(MotionEvent e) {
    float diffX;
    float diffY;
    float _scaleX;
    float _scaleY;

    Matrix _matrix = getScaleMatrix();
    float[] _floats = new float[9];
    _matrix.getValues(_floats);
    // ( [2] -> translateX,  [0] -> scaleX ) , ( [5] -> translateY, [4] -> scaleY )
    diffX = _floats[Matrix.MTRANS_X];
    diffY = _floats[Matrix.MTRANS_Y];
    _scaleX = _floats[Matrix.MSCALE_X];
    _scaleY = _floats[Matrix.MSCALE_Y];
    float transformedX = (e.getX() - diffX) / _scaleX;
    float transformedY = (e.getY() - diffY) / _scaleY;

    MotionEvent transformedEvt = MotionEvent.obtain(e);
    transformedEvt.setLocation(transformedX, transformedY);
    return transformedEvt;
  }

  /**
   * pagePx is negated for reversed horizontal layouts, matching the direction flip in
   * canScrollForward. The scroll is smooth.
   */
  public final void scrollByOffset(int pagePx, int currentPagePx) {
    LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    int px = pagePx;
    if (lm.getOrientation() == LinearLayoutManager.HORIZONTAL
        && lm.getReverseLayout()) {
      px *= -1;
    }
    smoothScrollBy(px, currentPagePx);
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent e) {
    // Returning true takes every gesture away from the children, so onTouchEvent here handles them
    // all.
    super.onInterceptTouchEvent(e);
    return true;
  }

  @Override
  public final boolean onTouchEvent(MotionEvent e) {
    // The detector sees every event before RecyclerView scrolling, and the event is always
    // reported as consumed.
    if (gestureDetector != null) {
      gestureDetector.onTouchEvent(e);
    }
    super.onTouchEvent(e);
    return true;
  }

}
