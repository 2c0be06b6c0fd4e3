/*
 * Shows pages in a zoomable RecyclerView and serves as a PageContainer for continuous scrolling.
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

import com.shockwave.pdfium.PdfDocument;
import com.veltazo.comicscreen.R;

import h4.k0_2;
import h4.u_2;

import pages.LinkTouchTarget;
import pages.PageContainer;

import pdf.PdfPageDrawable;

import recycler.HorizontalLayoutManager;
import recycler.ScrollOffsetRunnable;
import recycler.VerticalLayoutManager;
import recycler.ZoomRecyclerView;

import u4.a_2;

public class ImageRecyclerView
    extends ZoomRecyclerView
    implements PageContainer, LinkTouchTarget {
  /**
   * Returned by getCurrentItem when the layout manager reports -1, e.g. before any child is laid
   * out.
   */
  public int currentPosition = 0;
  public GestureDetector gestureDetector = null;

  @Override
  public final void clearAdapter() {
    super.setAdapter(null);
  }

  @Override
  public final PdfDocument.Link getLinkAt(MotionEvent e) {
    // Removes zoom first, then subtracts the child's left/top to get page-local coordinates. The
    // cast requires the child's img_img drawable to be a PdfPageDrawable.
    MotionEvent transformedEvt = transformEvent(e);
    float rawX = transformedEvt.getX();
    float rawY = transformedEvt.getY();
    View childV = E(rawX, rawY);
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
  public final void setCurrentItem(float position, int item) {
    currentPosition = item;
    final LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    lm.x = item;
    lm.y = 0;
    u_2 state = lm.z;
    if (state != null) {
      state.c = -1;
    }
    lm.o0();

    if (position > 0f) {
      post(new ScrollOffsetRunnable(this, lm, item, position));
    }
  }

  @Override
  public final boolean hasLinkAt(MotionEvent e) {
    MotionEvent transformedEvt = transformEvent(e);
    float rawX = transformedEvt.getX();
    float rawY = transformedEvt.getY();
    View childV = E(rawX, rawY);
    if (childV == null) {
      return false;
    }
    float x = rawX - childV.getLeft();
    float y = rawY - childV.getTop();

    ImageView img = childV.findViewById(R.id.img_img);
    return ((PdfPageDrawable)img.getDrawable()).hasLinkAt(x, y);
  }

  /**
   * While forward scrolling remains possible the result is lm.N0(). At the end of the list it
   * switches to lm.P0(), so the last item can be reported.
   */
  @Override
  public int getCurrentItem() {
    LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    int _item = lm.N0();
    if (_item == -1) {
      return currentPosition;
    }
    if (canScrollForward()) {
      return lm.N0();
    } else {
      return lm.P0();
    }
  }

  /**
   * Always 0 for horizontal layouts. For vertical it divides the negated k0_2.C(v) by the item
   * view's width, and gives 0 when lm.r(item) returns null.
   */
  @Override
  public float getCurrentItemOffset() {
    int item = getCurrentItem();
    float positionOffset = 0f;

    LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    if (lm.p == LinearLayoutManager.HORIZONTAL) {
      return 0f;
    } else {
      View v = lm.r(item);
      if (v != null) {
        positionOffset = (k0_2.C(v) * -1f) / (float)v.getWidth();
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
      setLayoutManager(new VerticalLayoutManager(this));
    }
    if (orientation == LinearLayoutManager.HORIZONTAL) {
      setLayoutManager(new HorizontalLayoutManager(this));
    }
  }

  /**
   * Does not call super, so the view itself is never rotated. Only the installed layout manager is
   * told whether rotation is non-zero.
   */
  @Override
  public void setRotation(float rotation) {
    if (getLayoutManager() instanceof VerticalLayoutManager) {
      VerticalLayoutManager vlm = (VerticalLayoutManager)getLayoutManager();
      if (rotation == 0f) {
        vlm.rotated = false;
      } else {
        vlm.rotated = true;
      }
    }
    if (getLayoutManager() instanceof HorizontalLayoutManager) {
      HorizontalLayoutManager hlm = (HorizontalLayoutManager)getLayoutManager();
      if (rotation == 0f) {
        hlm.f1(false);
      } else {
        hlm.f1(true);
      }
    }
  }

  /**
   * Calls to this override are ignored; clearAdapter reaches the superclass directly to detach.
   */
  @Override
  public void setAdapter(a_2 adapter) {}

  public ImageRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setItemAnimator(null);
  }

  /**
   * Vertical means down (1). Horizontal means 1, or -1 when lm.t is set.
   */
  public final boolean canScrollForward() {
    LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    if (lm.p == LinearLayoutManager.VERTICAL) {
      return canScrollVertically(1);
    } else {
      if (!lm.t) {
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
   * pagePx is negated for horizontal layouts with lm.t set, matching the direction flip in
   * canScrollForward.
   */
  public final void scrollByOffset(int pagePx, int currentPagePx) {
    LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
    int px = pagePx;
    if (lm.p == LinearLayoutManager.HORIZONTAL
        && lm.t) {
      px *= -1;
    }
    i0(px, currentPagePx, false);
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
