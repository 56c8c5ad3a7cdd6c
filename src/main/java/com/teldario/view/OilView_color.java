/*
 * Rotates a colour-temperature dial bitmap to follow a drag, using the same angle calculation and
 * bitmap-based geometry as OilView but with stops at 160 and 200 degrees. Every change of angle
 * goes to TempListener as a value from 0 at the left stop to 320 at the right stop. It also goes
 * to mListener as a progress from -100 to 100 when that rounded value changes. resetDraw takes a
 * value on the 0..320 scale and sets the angle from it.
 */
package com.teldario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.teldario.application.MyApplication;
import com.teldario.weidiwei.R;

public class OilView_color extends View {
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

	public OilView_color(Context context) {
		super(context);
		init();
	}

	public OilView_color(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OilView_color(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		matrix = new Matrix();
		needleBm = BitmapFactory.decodeResource(getResources(),
				R.drawable.color_temperature_in);
		width = needleBm.getWidth();
		height = needleBm.getHeight();
		centerX = width / 2;
		centerY = height / 2;

		// startY equals centerY, so k1 is zero and the angle below reduces to atan(|k2|) in
		// degrees.
		startX = width;
		startY = height / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		matrix.reset();
		matrix.preRotate(angel, needleBm.getWidth() / 2, needleBm.getHeight() / 2);
		canvas.drawBitmap(needleBm, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(MyApplication.colorTemp && MyApplication.Switch_state){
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

				if (endY < width / 2 && endX > width / 2) {
					angel = (int) (90 - tmpDegree);
				} else if (endY > width / 2 && endX > width / 2) {
					angel = (int) (90 + tmpDegree);
					// This clamp and the next push 161..179 to 160 and 180..199 to 200, so the
					// bottom of the dial is a dead zone.
					if (angel > 160 && angel < 180) {
						angel = 160;
					}
				} else if (endY > width / 2 && endX < width / 2) {
					angel = (int) (270 - tmpDegree);
					if (angel >= 180 && angel < 200) {
						angel = 200;
					}
				} else if (endX < width / 2 && endY < width / 2) {
					angel = (int) (270 + tmpDegree);
				} else if (endX == width / 2 && endY < width / 2) {
					angel = 0;
				}
				if (LastAngel != angel) {
					int pro = 0;
					if (0 <= angel && angel < 180) {
						// Unrolls the angle so the arc counts up from the left stop: 200 gives 0,
						// 359 gives 159, 0 gives 160 and 160 gives 320 after the subtraction
						// below.
						pro = 180 + angel;
					}else if (180 <= angel && angel < 360) {
						pro = angel - 180;
					}
					pro -= 20;
					// setColorTempListener has to be called before the first drag reaches this
					// line; it fires on every angle change, even when the rounded progress stays
					// the same.
					TempListener.onTempValue(pro);
					int progress = 50;
					if (0 <= angel && angel < 180) {
						// The right half scales 0..160 to 0..100 (80 gives 50). The left half goes
						// negative: 259 gives (259 - 360) / 160 * 100 = -63.1, truncated to -63.
						progress = (int) (angel / 160.0 * 100);
					}else if (180 <= angel && angel < 360) {
						progress = (int) ((angel - 360) / 160.0 * 100);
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
			return true;
		}else{
			return false;
		}
		
	}

	public void resetDraw(int ange) {
		angel = ange;
		// Inverse of the temperature mapping: 160..320 gives angles 0..160 (240 gives 80) and
		// 0..159 gives 200..359 (0 gives 200); any other value becomes the angle as it is.
		if (ange >= 160 && ange <= 320)
			angel = 160<=ange && ange <= 320 ? (ange-160) : (ange + 200);
		else if(ange >=0 && ange < 160)
			angel = 160<=ange && ange <= 320 ? (ange-160) : (ange + 200);
		Log.e("TAG", "---------------OilView_color = "+angel);
		postInvalidate();
	}
	
	private onSeekChangeListener_color mListener;

	public void setSeekbarChangeListener_color(onSeekChangeListener_color listener) {
		this.mListener = listener;
	}
	/**
	 * 进度变化接口
	 */
	public interface onSeekChangeListener_color {
		public void onProgressChange(int progress);
	}
	
	private onColorTempListener TempListener;

	public void setColorTempListener(onColorTempListener listener) {
		this.TempListener = listener;
	}
	/**
	 * 色温值变化接口
	 */
	public interface onColorTempListener {
		public void onTempValue(int value);
	}
	

}
