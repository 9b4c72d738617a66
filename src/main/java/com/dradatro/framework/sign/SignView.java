package com.dradatro.framework.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名画板：手指划过的笔迹画在视图自己的位图上，位图铺满整个视图。
 * 传入的旧签名画在位图左上角(0,0)，之后的笔迹叠加在它上面；长按清空画板，重新签名；
 * SignActivity 通过绘图缓存把视图保存成图片。
 */
public class SignView extends View {

	// 笔迹宽度(像素)
	private static final float STROKE_WIDTH = 4f;
	// 手指移动小于该距离(像素)时不加新的线段
	private static final float TOUCH_TOLERANCE = 2f;

	/**
	 * 是否已经签过名(画过至少一笔)
	 */
	public boolean isDrawed = false;

	// 之前保存的签名，可为空
	private Bitmap signBitmap;
	// 画板位图及其画布
	private Bitmap mBitmap;
	private Canvas mCanvas;
	// 当前这一笔
	private Path mPath;
	private Paint mPaint;
	private Paint mBitmapPaint;
	private float mX, mY;
	// 当前这一笔是否移动过
	private boolean mMoved;
	// 长按识别
	private GestureDetector mGestureDetector;
	// 这一笔已被长按清空，抬起前不再画
	private boolean mCleared;

	/**
	 * @param context
	 * @param signBitmap 之前保存的签名，没有时为 null(空白画板)
	 */
	public SignView(Context context, Bitmap signBitmap) {
		// Assigning a previous signature does not set isDrawed; only a stroke does.
		super(context);
		this.signBitmap = signBitmap;

		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(STROKE_WIDTH);

		setBackgroundColor(Color.WHITE);

		// The detector sees every touch event, so a long press clears the board even during a
		// stroke.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				clear();
			}
		});
	}

	/**
	 * 清空画板：白底，旧签名也去掉，回到未签名状态
	 */
	private void clear() {
		// Stops the rest of the current touch from drawing; the next ACTION_DOWN resets it.
		mCleared = true;
		mPath.reset();
		// Dropped so nothing can draw the old signature again.
		signBitmap = null;
		// Reached only from onTouchEvent after its mCanvas check, so mCanvas is set.
		mCanvas.drawColor(Color.WHITE);
		isDrawed = false;
		invalidate();
	}

	/**
	 * 尺寸确定后建立画板位图：白底，旧签名画在(0,0)，尺寸变化时保留已画的笔迹
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bitmap.createBitmap rejects a zero width or height, so such sizes are skipped.
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(newBitmap);
		newCanvas.drawColor(Color.WHITE);
		if (mBitmap != null) {
			// The old bitmap is copied unscaled at (0,0): shrinking crops the right and bottom,
			// growing adds white.
			newCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			mBitmap.recycle();
		} else if (signBitmap != null) {
			// The old signature is drawn only on the first sizing, unscaled, at (0,0).
			newCanvas.drawBitmap(signBitmap, 0, 0, mBitmapPaint);
		}
		mBitmap = newBitmap;
		mCanvas = newCanvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		} else if (signBitmap != null) {
			canvas.drawBitmap(signBitmap, 0, 0, mBitmapPaint);
		}
		// 正在画的这一笔
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCanvas == null) {
			// Until the size is known, touches go to the default View handling.
			return super.onTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCleared = false;
			touchStart(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCleared) {
				break;
			}
			// 把两次事件之间的历史点也连上，快速划动时笔迹不走样
			for (int i = 0; i < event.getHistorySize(); i++) {
				touchMove(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			touchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel commits the stroke just like a lift.
			if (!mCleared) {
				touchUp(x, y);
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * 落笔
	 */
	private void touchStart(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		mMoved = false;
	}

	/**
	 * 移动：用二次曲线连接，线条更平滑
	 */
	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Steps under 2 pixels on both axes are ignored; reaching 2 on either axis adds a segment.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves to the midpoint using the last point as control, e.g. from (0,0) to (10,4)
			// the segment ends at (5,2).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
			mMoved = true;
		}
	}

	/**
	 * 抬笔：把这一笔画到画板位图上
	 */
	private void touchUp(float x, float y) {
		if (mMoved) {
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
		} else {
			// 只点了一下，画一个点
			mCanvas.drawPoint(mX, mY, mPaint);
		}
		mPath.reset();
		// Set even for a single tap, since a dot counts as signing.
		isDrawed = true;
	}
}
