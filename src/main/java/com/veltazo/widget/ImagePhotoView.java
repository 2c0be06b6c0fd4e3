/*
 * Provides a zoomable page image for ImgActivity that sizes itself to the drawable's aspect ratio.
 * It also works out double-tap zoom targets and answers PDF link queries. setImageDrawable fixes
 * alignment for spread pages, sets the width inside horizontal scrollers and flags extreme aspect
 * ratios. computeZoomScale later reads that flag together with the activity's double-tap settings.
 * The zoom attacher is cached on attach, and the methods that read the field need it set first.
 * Touch events go to an optional gesture detector before normal dispatch.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.shockwave.pdfium.PdfDocument;
import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

import gestures.DoubleTapHandler;

import java.util.ArrayList;

import pager.GestureTarget;
import pager.PagerView;

import pdf.PdfPageDrawable;

import tasks.BackgroundTask;

import touch.WatchTouchListener;

import zoom.ZoomAttacher;
import zoom.ZoomImageView;

public class ImagePhotoView
    extends ZoomImageView implements GestureTarget {
  public static final int DEFAULT_MODE = 0;

  /**
   * Assigned in onAttachedToWindow; until then it is null and computeZoomScale modes 1–3 cannot
   * use it.
   */
  public ZoomAttacher attacher;
  public GestureDetector gestureDetector;

  /**
   * Set by each setImageDrawable: true when width/height is above 2.8 or below 0.3. Mode 2 of
   * computeZoomScale then toggles to fit instead of multiplying.
   */
  public boolean isExtremeAspect = false;

  public ImagePhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Returns the scale to zoom to on a double tap. With no drawable or mode 0 the input is returned
   * unchanged and unclamped. Modes 1–3 either toggle between fit scale and attacher.minScale or
   * multiply by doubleTapZoomPercent, then clamp the result.
   */
  public final float computeZoomScale(float scale, float focusX, float focusY) {
    ImgActivity imgActivity = (ImgActivity) getContext();
    Drawable d = getDrawable();
    if (d == null || imgActivity.doubleTapZoomMode == DEFAULT_MODE) {
      return scale;
    }
    switch (imgActivity.doubleTapZoomMode) {
      case 1:
        float fitScale = computeFitScale(d);
        // Toggle: if fit scale is 2.0 and the view is already at 2.0, go back to minScale;
        // otherwise go to 2.0.
        if (FileUtils.floatEquals(fitScale, scale)) {
          scale = attacher.minScale;
        } else {
          scale = fitScale;
        }
        break;
      case 2:
        if (isExtremeAspect) {
          fitScale = computeFitScale(d);
          if (FileUtils.floatEquals(fitScale, scale)) {
            scale = attacher.minScale;
          } else {
            scale = fitScale;
          }
        } else {
          // Example: scale 1.5 with doubleTapZoomPercent 200 gives 3.0 before clamping.
          scale *= imgActivity.doubleTapZoomPercent / 100f;
        }
        break;
      case 3:
        // Screen area currently covered by the image
        attacher.checkMatrixBounds();
        Matrix drawMatrix = attacher.getDrawMatrix();
        RectF displayRect = attacher.displayRect;
        Drawable attachedDrawable = attacher.imageView.getDrawable();
        if (attachedDrawable != null) {
          displayRect.set(0f, 0f, attachedDrawable.getIntrinsicWidth(), attachedDrawable.getIntrinsicHeight());
          drawMatrix.mapRect(displayRect);
        } else {
          displayRect = null;
        }
        // A tap outside the image's on-screen rectangle toggles fit/min. A tap inside multiplies
        // by the percent, as mode 2 does.
        if (!displayRect.contains(focusX, focusY)) {
          fitScale = computeFitScale(d);
          if (FileUtils.floatEquals(fitScale, scale)) {
            scale = attacher.minScale;
          } else {
            scale = fitScale;
          }
        } else {
          scale *= imgActivity.doubleTapZoomPercent / 100f;
        }
        break;
    }

    // Results under 1.05 or infinite fall back to minScale, e.g. 1.02 → minScale; anything above
    // maxScale is capped.
    if (Float.isInfinite(scale) || scale < 1.05f) {
      scale = attacher.minScale;
    } else if (scale > attacher.maxScale) {
      scale = attacher.maxScale;
    }
    return scale;
  }

  @Override
  public final PdfDocument.Link getLinkAt(MotionEvent e) {
    if (getDrawable() instanceof PdfPageDrawable) {
      return ((PdfPageDrawable) getDrawable()).getLinkAt(e.getX(), e.getY());
    }
    return null;
  }

  @Override
  public final boolean canScrollHorizontally(int direction) {
    ImgActivity imgActivity = (ImgActivity) getContext();
    PagerView imgPagerView = (PagerView) imgActivity.pagerView;
    // When the pager is rotated the scroll direction is inverted before the check, so direction 1
    // is tested as -1.
    if (imgPagerView.getRotation() != 0) {
      direction *= -1;
    }
    return super.canScrollHorizontally(direction);
  }
  @Override
  public final boolean canScrollVertically(int direction) {
    ImgActivity imgActivity = (ImgActivity) getContext();
    PagerView imgPagerView = (PagerView) imgActivity.pagerView;
    if (imgPagerView.getRotation() != 0) {
      direction *= -1;
    }
    return super.canScrollVertically(direction);
  }

  /**
   * Divides the larger aspect ratio by the smaller. Example: image 1000×3000 (0.333) and view
   * 1080×1920 (0.5625) give 0.5625/0.333 ≈ 1.69. An unmeasured view (height 0) makes the value
   * infinite or NaN, and equal ratios make it 1; both return 1.8 instead.
   */
  public final float computeFitScale(Drawable d) {
    float scale;
    float imgRatio = d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
    float scrRatio = getMeasuredWidth() / (float) getMeasuredHeight();
    if (imgRatio > scrRatio) {
      scale = imgRatio / scrRatio;
    } else {
      scale = scrRatio / imgRatio;
    }
    if (!Float.isNaN(scale) && !Float.isInfinite(scale) && scale > 1f) {
      return scale;
    } else {
      return 1.8f;
    }
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    // The detector sees every event, but its result is ignored and the normal dispatch result is
    // returned.
    if (gestureDetector != null) {
      gestureDetector.onTouchEvent(ev);
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public final boolean hasLinkAt(MotionEvent e) {
    if (getDrawable() instanceof PdfPageDrawable) {
      return ((PdfPageDrawable) getDrawable()).hasLinkAt(e.getX(), e.getY());
    }
    return false;
  }

  public final boolean hasHighlights() {
    if (getDrawable() instanceof PdfPageDrawable) {
      ArrayList highlights = ((PdfPageDrawable) getDrawable()).highlights;
      return highlights != null && highlights.size() > 0;
    }
    return false;
  }

  /**
   * Starts BackgroundTask on a new thread to reload tag_img_uri at full size. It needs a
   * BitmapDrawable whose tag_img_insamplesize is 2 or more and no tag_img_isReadableRegion.
   */
  public final void loadFullImage() {
    Drawable drawable = getDrawable();
    if (drawable != null && drawable instanceof BitmapDrawable) {
      Object sampleSize = getTag(R.id.tag_img_insamplesize);
      // Only reload images that were decoded at reduced size
      if (sampleSize != null
          && ((Integer) sampleSize).intValue() >= 2
          && getTag(R.id.tag_img_isReadableRegion) == null) {
        String uriStr = (String) getTag(R.id.tag_img_uri);
        if (uriStr != null) {
          new Thread(new BackgroundTask(this, uriStr, this, 9)).start();
        }
      }
    }
  }

  /**
   * Scale relative to the minimum, e.g. 3.0 over a minimum of 1.5 gives 2.0.
   */
  public float getRealScale() {
    return super.getScale() / getMinimumScale();
  }

  /**
   * scaleFactor is relative to the minimum scale, and the result is clamped. Example: minimum 1.5
   * and factor 4 give 6.0, which a maximum of 5.0 reduces to 5.0. Does nothing while getAttacher()
   * is null.
   */
  public final void zoomToPoint(float scaleFactor, float focusY) {
    if (getAttacher() != null) {
      float newScale = getMinimumScale() * scaleFactor;
      if (newScale > getMaximumScale()) {
        newScale = getMaximumScale();
      } else if (newScale < getMinimumScale()) {
        newScale = getMinimumScale();
      }
      zoomAttacher.setScale(newScale, focusY, 0f, false);
    }
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The touch and double-tap listeners are installed only when the host is ImgActivity. The
    // attacher is cached regardless.
    if (getContext() instanceof ImgActivity) {
      setOnWatchTouchListener(new WatchTouchListener(this));
      setOnDoubleTapListener(new DoubleTapHandler(this, 17));
    }
    this.attacher = getAttacher();
    setZoomTransitionDuration(150);
  }

  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  public void setGestureDetector(GestureDetector gestureDetector) {
    this.gestureDetector = gestureDetector;
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    // FIT_XY drawables bypass all alignment, width and aspect handling.
    if (getScaleType() == ImageView.ScaleType.FIT_XY) {
      super.setImageDrawable(drawable);
      return;
    }
    if (drawable != null) {
      float imgRatio;
      Object vtag = getTag(R.id.tag_img_spread);
      if (vtag != null) {
        float scrRatio = getWidth() / (float) getHeight();
        imgRatio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        // Alignment changes only when the view is wider in ratio than the image, leaving
        // horizontal space to push the page into.
        if (scrRatio > imgRatio) {
          ZoomAttacher attacher = getAttacher();
          attacher.spreadAligned = true;
          // A split page's halves are pushed toward each other, the left half (1) to the right
          // and the right half (2) to the left. Right-to-left reading turns the page back upright
          // inside the turned pager (ImgActivity.arrangeImageView), so the sides hold there too.
          if (vtag.equals(1)) {
            setScaleType(ImageView.ScaleType.FIT_END);
          } else if (vtag.equals(2)) {
            setScaleType(ImageView.ScaleType.FIT_START);
          }
        }

        ViewParent parent = getParent();
        // Inside a HorizontalScrollView grandparent the width becomes height × aspect. Example:
        // height 2000 with aspect 20 gives 40000, which is at least 32766/2000 ≈ 16.4, so the
        // width is 32766.
        if (parent != null && parent.getParent() instanceof HorizontalScrollView) {
          ViewGroup.LayoutParams param;
          scrRatio = getMeasuredHeight();
          imgRatio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
          // Width is capped at 32766 px
          imgRatio = !(imgRatio >= 32766f / scrRatio) ? (int) (scrRatio * imgRatio) : 32766f;
          param = getLayoutParams();
          param.width = (int) imgRatio;
          setLayoutParams(param);
        }
      }
      imgRatio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
      // Extreme pages get a maximum zoom of twice their fit scale, e.g. fit 3.0 gives max 6.0;
      // other pages get the attacher's default back.
      isExtremeAspect = imgRatio > 2.8f || imgRatio < 0.3f;
      if (isExtremeAspect) {
        setMaximumScale(computeFitScale(drawable) * 2f);
      } else {
        setMaximumScale(ZoomAttacher.DEFAULT_MAX_SCALE);
      }
    }
    super.setImageDrawable(drawable);
  }

  @Override
  public void setMaximumScale(float maximumScale) {
    // Ignored while getAttacher() returns null, so setImageDrawable can call it without checking.
    if (getAttacher() != null) {
      super.setMaximumScale(maximumScale);
    }
  }

}
