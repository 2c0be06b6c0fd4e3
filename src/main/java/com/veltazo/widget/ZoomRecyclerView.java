/*
 * Displays a scrolling list of pages that can be pinch-zoomed and panned. One Matrix holds a
 * uniform scale and a translation, and dispatchDraw applies them to the canvas before drawing
 * children, so the items themselves never change size. Two-finger events feed a
 * ScaleGestureDetector, and one-finger moves pan the matrix while zoomed in. Each matrix change is
 * followed by clamping or centering, then a redraw of the list and of the visible page images.
 * ZoomAnimation steps the scale over 200 ms, and the nested layout manager shrinks scroll deltas
 * by the current scale through scaleScrollDelta.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.comicscreen.R;

import he.PageDrawable;

/*
 * RecyclerView with pinch zoom and pan through a scale matrix applied when drawing children. Its
 * ZoomLayoutManager divides scroll deltas by the zoom scale, so zoomed content follows the finger.
 */
public class ZoomRecyclerView extends RecyclerView {
	/**
	 * These are pinch limits, but onScale only stops a gesture once the scale is already past
	 * them, so one step can overshoot slightly.
	 */
	private final float maxScale = 3f;
	private final float minScale = 0.2f;
	/**
	 * This is the last touch point of a pan. The value -1 marks that the next move starts a new
	 * pan, so that move's first delta is zero.
	 */
	private float lastX, lastY;
	
	/**
	 * downTime is when the first finger went down, and upTime is when a secondary finger was last
	 * lifted. upTime < downTime means no second finger has been lifted since the gesture began.
	 */
	private long downTime, upTime;
	
	private ScaleGestureDetector scaleDetector;
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();
	private Matrix scaleMatrix = new Matrix(); // MATRIX_IDENTITY
	
	public ZoomRecyclerView(Context context) {
		super(context);
	}
	
	public ZoomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The detector is created here, so multi-pointer touch handling needs the view to be
		// attached.
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only multi-finger events reach the pinch detector.
		if(e.getPointerCount() > 1)
		scaleDetector.onTouchEvent(e);
		switch(e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: downTime = e.getDownTime(); break;
			case MotionEvent.ACTION_MOVE:
				// Panning happens only when zoomed in and with a single finger.
				if(1.0f < getCurrentScale() && e.getPointerCount() == 1) {
					float x = e.getX(), y = e.getY();
					if(lastX == -1) lastX = x;
					if(lastY == -1) lastY = y;
					float dx = x - lastX;
					float dy = y - lastY;
					final int dy_sign = sign(dy);
					// This damps the pan, so a 25 px finger move pans the content 20 px.
					float DAMPER = 1.25f;
					dx /= DAMPER;
					dy /= DAMPER;
					// While no second finger has lifted in this gesture, the list scrolls too. If
					// it can still scroll against the drag direction, only the horizontal part
					// pans and the vertical part is left to the list's own scroll.
					if(upTime < downTime) {
						if(canScrollVertically(-dy_sign)) {
							scaleMatrix.postTranslate(dx, 0);
						} else {
							scaleMatrix.postTranslate(dx, dy);
						}
					} else {
						scaleMatrix.postTranslate(dx, dy);
					}
					clampMatrixToBounds();
					lastX = x; lastY = y;
					invalidate(); invalidateVisibleImages();
				}
			break;
			// Letting go while zoomed below 1 animates back to scale 1 around the view's center.
			case MotionEvent.ACTION_UP: if(getCurrentScale() < 1) post(new ZoomAnimation(getCurrentScale(), 1f, getMeasuredWidth() / 2, getMeasuredHeight() / 2)); // 완전 원복
				lastX = lastY = -1; break;
			case MotionEvent.ACTION_POINTER_UP:
				// Recording the lift time keeps super.onTouchEvent away for the rest of the
				// gesture, so ending a pinch does not scroll the list.
				upTime = e.getEventTime(); lastX = lastY = -1; break;
		}
		
		// The list scrolls only on single-finger events in a gesture that never had a second
		// finger lifted. The event is reported as handled either way.
		if(1 >= e.getPointerCount() && upTime < downTime) {
			super.onTouchEvent(e);
		}
		return true;
	}
	
	/**
	 * 확대 상태에서는 스크롤 이동량을 현재 배율로 나누어 적용한다. (ZoomLayoutManager applies the result.)
	 */
	public final int scaleScrollDelta(int dx) {
		// Rounding is away from zero, so a delta never shrinks to nothing. At scale 2, dx 7 gives
		// ceil(3.5) = 4 and dx -7 gives floor(-3.5) = -4. Deltas of magnitude 1 or less pass
		// unchanged.
		if(1.0f < getCurrentScale()) {
			if(Math.abs(dx) <= 1) {
				return dx;
			} else if(0 < dx) {
				return (int) Math.ceil(dx / getCurrentScale()); // 확대된 비율 만큼 이동
			} else {
				return (int) Math.floor(dx / getCurrentScale());
			}
		}
		return dx;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only the translation and scale entries are applied, translating first. A child point p
		// therefore lands at trans + scale * p, as the matrix maps it.
		final float[] floats = new float[9];
		scaleMatrix.getValues(floats);
		canvas.save();
		canvas.translate(floats[Matrix.MTRANS_X], floats[Matrix.MTRANS_Y]);
		canvas.scale(floats[Matrix.MSCALE_X], floats[Matrix.MSCALE_Y]);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	private void invalidateVisibleImages() {
		// 가시 영역의 보여지는 이미지 뷰의 내용을 새로고침한다.
		LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();
		// This assumes a LinearLayoutManager. Each visible row's img_img view is redrawn only when
		// it is an ImageView showing a PageDrawable.
		int last = layout.findLastVisibleItemPosition();
		for(int i = layout.findFirstVisibleItemPosition(); i<=last; ++i){
			RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(i);
			if(holder == null) continue;
			View v = holder.itemView.findViewById(R.id.img_img);
			if(v == null) continue;
			if(!(v instanceof ImageView)) continue;
			Drawable drawable = ((ImageView) v).getDrawable();
			if(drawable instanceof PageDrawable) {
				v.invalidate();
			}
		}
	}
	
	private int sign(float a) {
		if(a > 0) { return 1; }
		if(a < 0) { return -1; }
		return 0;
	}
	
	public float getCurrentScale() {
		final float[] floats = new float[9];
		scaleMatrix.getValues(floats);
		// Scale is always applied with equal x and y factors, so the X entry stands for both axes.
		return floats[Matrix.MSCALE_X];
	}
	
	public void resetToCenter() {
		final RectF scrbds = new RectF();
		// Maps the empty rectangle at the origin through the matrix, then sets the whole matrix
		// with setRectToRect to the view bounds using CENTER.
		scaleMatrix.mapRect(scrbds);
		final RectF screen = new RectF(0, 0, getWidth(), getHeight());
		scaleMatrix.setRectToRect(scrbds, screen, Matrix.ScaleToFit.CENTER);
	}
	
	private void clampMatrixToBounds() {
		// 확대 상태에서 화면 가장자리에 여백이 생기지 않도록 이동을 제한한다.
		float[] matrixValues = new float[9];
		scaleMatrix.getValues(matrixValues);
		// Content spans [transX, transX + width * scale] horizontally, and likewise vertically.
		float scale = matrixValues[Matrix.MSCALE_X];
		float minX = matrixValues[Matrix.MTRANS_X];
		float maxX = minX + getMeasuredWidth() * scale;
		float minY = matrixValues[Matrix.MTRANS_Y];
		float maxY = minY + getMeasuredHeight() * scale;
		
		// This runs only at scale 1 or more, and pulls each edge back so no gap opens. For
		// example, with width 1000, scale 2 and transX -1200, maxX is 800, so the content shifts
		// right 200 to transX -1000.
		if(1.0f <= scale){
			if(0 < minX) {
				scaleMatrix.postTranslate(-minX, 0);
			}
			if(maxX < getMeasuredWidth()) {
				float tx = getMeasuredWidth() - maxX;
				scaleMatrix.postTranslate(tx, 0);
			}
			if(0 < minY) {
				scaleMatrix.postTranslate(0, -minY);
			}
			if(maxY < getMeasuredHeight()) {
				float ty = getMeasuredHeight() - maxY;
				scaleMatrix.postTranslate(0, ty);
			}
		}
	}
	
	public Matrix getScaleMatrix() {
		// This returns the field itself, so changes made through it show at the next draw.
		return scaleMatrix;
	}

	/**
	 * 지정한 배율까지 애니메이션으로 줌한다.
	 *
	 * @param scale zoom scale
	 */
	public void zoomTo(float scale, float x, float y) {
		// The zoom starts from the current scale and runs on the UI thread through post.
		post(new ZoomAnimation(getCurrentScale(), scale, x, y));
	}
	
	/**
	 * 이미지가 화면보다 가로로 넓으면 가로 폭에 맞는 배율을, 아니면 delta 퍼센트 배율을 돌려준다.
	 */
	public float computeFitScale(Drawable image, float delta) {
		final float imageRatio = (float) image.getIntrinsicWidth() / image.getIntrinsicHeight();
		final float viewRatio = (float) getMeasuredWidth() / getMeasuredHeight();
		// For example, a 2000x1000 image in a 1000x1500 view gives ratios 2 and 0.667, so scale 3
		// fits the width. A narrower image, a zero size giving NaN or infinity, or a result of 1
		// or less all fall back to delta/100, so 150 gives 1.5.
		float scale = (imageRatio > viewRatio) ? (imageRatio / viewRatio) : (delta / 100f);
		if (Float.isNaN(scale) || Float.isInfinite(scale) || scale <= 1) {
			scale = (delta / 100f);
		}
		return scale;
	}
	
	private class ZoomAnimation implements Runnable {
		private final float fromScale, toScale, pivotX, pivotY;
		private final long startTime;
		/**
		 * This is the fallback delay between frames on API levels below JELLY_BEAN.
		 */
		private final int frameDelay = 16;
		
		public ZoomAnimation(final float fromScale, final float toScale, final float pivotX, final float pivotY) {
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			
			startTime = System.currentTimeMillis();
			this.fromScale = fromScale;
			this.toScale = toScale;
		}
		
		@Override
		public void run() {
			final float fraction = getAnimatedFraction();
			// The target scale is interpolated between fromScale and toScale, then divided by the
			// current scale because zoomAt multiplies by a relative factor. At scale 1.5 heading
			// for 2.0, zoomAt gets 2.0 / 1.5.
			final float scale = fromScale + (toScale - fromScale) * fraction;
			final float zoom = scale / getCurrentScale();
			
			zoomAt(zoom, pivotX, pivotY);
			
			// The animation reschedules itself each frame until the interpolated fraction reaches
			// 1.
			if(fraction < 1f) {
				// We haven't finished zooming
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					postOnAnimation(this);
				} else {
					postDelayed(this, frameDelay);
				}
			} else if(fraction == 1f && toScale == 1f) {
				resetToCenter(); //애니메이션 종료 시 초기화
			}
		}
		
		private float getAnimatedFraction() {
			float accDur = (float) (System.currentTimeMillis() - startTime);
			// Elapsed time over 200 ms gives linear progress, capped at 1 and shaped by the
			// accelerate-decelerate curve.
			accDur /= 200;
			float fraction = Math.min(1f, accDur);
			return interpolator.getInterpolation(fraction);
		}
	}
	
	private void zoomAt(final float scale, final float x, final float y) {
		// The scale is multiplied around the pivot. Above 1 the result is clamped; otherwise it is
		// centered.
		scaleMatrix.postScale(scale, scale, x, y);
		if(1.0f < getCurrentScale()) {
			clampMatrixToBounds();
		} else {
			// 화면 중앙정렬
			final float[] floats = new float[9];
			scaleMatrix.getValues(floats);
			final float ratio = floats[Matrix.MSCALE_X];
			float mesuw = getMeasuredWidth(); float mesuh = getMeasuredHeight();
			float ml = floats[Matrix.MTRANS_X]; float mr = ml + (mesuw * ratio);
			float mt = floats[Matrix.MTRANS_Y]; float mb = mt + (mesuh * ratio);
			// This shifts the content so its center meets the view center. With width 1000, scale
			// 0.5 and transX 100, the content spans 100 to 600, its center is at 350, and it
			// shifts by 150.
			float cx = getMeasuredWidth()  / 2 - (ml + mr) / 2f;
			float cy = getMeasuredHeight() / 2 - (mt + mb) / 2f;
			scaleMatrix.postTranslate(cx, cy);
		}
		invalidate();
		invalidateVisibleImages();
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			final float currentScale = getCurrentScale();
			if(currentScale < minScale && detector.getScaleFactor() < 1){ // Out return
				return true;
			}
			if(maxScale < currentScale && 1 < detector.getScaleFactor()){ // In return
				return true;
			}
			
			float SMOOTHER = 1.35f;
			// The gesture factor's distance from 1 is divided by 1.35, so a factor of 1.27 becomes
			// 1.2.
			final float scale = ((detector.getScaleFactor() - 1f) / SMOOTHER) + 1f;
			// When zoomed in, the pinch focus is the pivot and the result is clamped. At 1 or
			// below, the view center is the pivot.
			if(1.0f < currentScale) {
				scaleMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY()); // 사용자가 두손가락을 두기 편한 부분을 중심으로
				clampMatrixToBounds();
			} else {
				scaleMatrix.postScale(scale, scale, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
			}
			invalidate(); invalidateVisibleImages();
			return true;
		}
	}

	/**
	 * The layout manager of a ZoomRecyclerView: scroll deltas go through scaleScrollDelta. A delta
	 * moved in full is reported as fully consumed, so flings and edge effects see no remainder.
	 * rotated records whether the host stands rotated (set by ImageRecyclerView.setRotation for
	 * vertical layouts).
	 */
	public static class ZoomLayoutManager extends LinearLayoutManager {
		/**
		 * This is the host whose scaleScrollDelta converts every scroll delta.
		 */
		public final ZoomRecyclerView view;
		public boolean rotated;

		public ZoomLayoutManager(ZoomRecyclerView view, int orientation) {
			super(view.getContext(), orientation, false);
			this.view = view;
		}

		@Override
		public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
			int scaled = view.scaleScrollDelta(dx);
			int consumed = super.scrollHorizontallyBy(scaled, recycler, state);
			// For example, at scale 2, dx 10 becomes 5. If all 5 pixels are consumed, 10 is
			// reported; otherwise the partial amount is reported.
			return consumed == scaled ? dx : consumed;
		}

		@Override
		public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
			int scaled = view.scaleScrollDelta(dy);
			int consumed = super.scrollVerticallyBy(scaled, recycler, state);
			return consumed == scaled ? dy : consumed;
		}
	}
}
