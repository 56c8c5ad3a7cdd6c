/*
 * Rotates a knob bitmap to follow the user's finger and reports a progress value to a listener: 50
 * and above on the right half of the dial, below 50 on the left. Touch handling turns a point into
 * a clockwise angle from the top, stores it in angel and redraws. resetDraw sets angel from a
 * progress value instead. Touch input is handled only while MyApplication.brightness and
 * Switch_state are both true.
 */
package com.teldario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teldario.application.MyApplication;
import com.teldario.weidiwei.R;

public class OilView extends View {
	private Bitmap needleBm;
	private Matrix matrix;
	private int angel = 0;
	private int LastAngel = 0;
	private int LastProgress = 0;

	private int centerX = 0;
	private int centerY = 0;
	private float startX = 0;
	private float startY = 0;

	private int width = 0;
	private int height = 0;

	public OilView(Context context) {
		super(context);
		init();
	}

	public OilView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OilView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		matrix = new Matrix();
		needleBm = BitmapFactory.decodeResource(getResources(),
				R.drawable.brightness_in);
		width = needleBm.getWidth();
		height = needleBm.getHeight();
		centerX = width / 2;
		centerY = height / 2;

		// startY equals centerY, so the reference slope k1 is zero and the angle below reduces to
		// atan(|k2|) in degrees.
		startX = width;
		startY = height / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		matrix.reset();
		matrix.preRotate(
				angel,
				needleBm.getWidth() / 2,
				needleBm.getHeight() / 2);
		canvas.drawBitmap(needleBm, matrix, null);
	}

	public void resetDraw(int ange) {
		angel = ange;
		if (ange >= 50 && ange <= 100)
		{
			// 50..100 maps onto 0..158 degrees (75 gives 79) and 0..49 onto 200..355 (20 gives
			// 263); any other value is used as the angle unchanged.
			angel = (int) (50 <= ange && ange <= 100 ? ((ange - 50) / 49.0 * 155.0)
					: (ange / 49.0 * 155.0) + 200);
		}else if (ange >= 0 && ange < 50) {
			angel = (int) (50 <= ange && ange <= 100 ? ((ange - 50) / 49.0 * 155.0)
					: (ange / 49.0 * 155.0) + 200);
		}
		
		postInvalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(MyApplication.brightness && MyApplication.Switch_state){
			float endX = event.getX();
			float endY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// 求源坐标和旋转之后的坐标斜率
				double k1 = (double) (startY - centerY) / (startX - centerX);
				double k2 = (double) (endY - centerY) / (endX - centerX);
				// 计算旋转角度
				double tmpDegree = Math.atan(Math.abs(k1 - k2)
						/ (1 + k1 * k2))
						/ Math.PI * 180;

				// Both axes are tested against width / 2, treating the bitmap as square; a point
				// exactly on the horizontal center line matches no branch and keeps the previous
				// angle.
				if (endY < width / 2 && endX > width / 2) {
					angel = (int) (90 - tmpDegree);
				} else if (endY > width / 2 && endX > width / 2) {
					angel = (int) (90 + tmpDegree);
					// This clamp and the next push 156..179 to 155 and 180..202 to 203, leaving a
					// dead zone at the bottom of the dial.
					if (angel > 155 && angel < 180) {
						angel = 155;
					}
				} else if (endY > width / 2 && endX < width / 2) {
					angel = (int) (270 - tmpDegree);
					if (angel >= 180 && angel < 203) {
						angel = 203;
					}
				} else if (endX < width / 2 && endY < width / 2) {
					angel = (int) (270 + tmpDegree);
				} else if (endX == width / 2 && endY < width / 2) {
					angel = 0;
				}
				if (LastAngel != angel) {
					int progress = 50;
					if (0 <= angel && angel < 180) {
						// Angles 0..155 become 50..99 (79 gives 74), and 203..359 become 1..49
						// (263 gives 20).
						progress = (int) (angel / 155.0 * 49) + 50;
					}else if (180 <= angel && angel < 360) {
						progress = (int) ((angel - 200) / 160.0 * 49) + 1;
					}
					if (LastProgress != progress) {
						mListener.onProgressChange(progress);
					}
					
					postInvalidate();
					LastProgress = progress;
				}
				LastAngel = angel;
				break;
			}
			// Returning true on the down event keeps the following move events coming to this
			// view.
			return true;
		}else{
			return false;
		}
		
	}

	private onSeekChangeListener mListener;

	public void setSeekbarChangeListener(onSeekChangeListener listener) {
		this.mListener = listener;
	}

	/**
	 * 进度变化接口
	 */
	public interface onSeekChangeListener {
		public void onProgressChange(int progress);
	}
}
