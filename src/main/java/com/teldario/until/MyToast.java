package com.teldario.until;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 自定义Toast
 */   
public class MyToast {
	/**
	 * 模仿系统自带的Toast
	 * @param context 上下文（从哪往哪）
	 * @param msg 弹出的信息
	 */
	public static void show(Context context,String msg){
		Toast toast = Toast.makeText(context,msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 模仿系统自带的Toast
	 * @param context 上下文（从哪往哪）
	 * @param msg 弹出的信息
	 */
	public static void show(Context context,int msg){
		// In this overload msg is a string resource id, not text.
		Toast toast = Toast.makeText(context,msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 模仿系统自带的Toast,并且位于屏幕的中央
	 * @param context 上下文（从哪往哪）
	 * @param msg 弹出的信息
	 */
	public static void showcenter(Context context,String msg){
		Toast toast = Toast.makeText(context,msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 模仿系统自带的Toast,并且位于屏幕的中央
	 * @param context 上下文（从哪往哪）
	 * @param msg 弹出的信息
	 */
	public static void showcenter(Context context,int msg){
		Toast toast = Toast.makeText(context,msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * 模仿系统自带的Toast,位于屏幕中央,信息前面加一个ImageView
	 * @param context 上下文（从哪往哪）
	 * @param msg 弹出的信息
	 */
	public static void showToast(Context context,String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);  
		// Casts the default toast view to LinearLayout. The new ImageView has no image and goes in
		// at index 0, so it sits before the text.
		LinearLayout toastView = (LinearLayout) toast.getView();  
		ImageView imageCodeProject = new ImageView(context);  
		toastView.addView(imageCodeProject, 0);
		toast.show();
	}
}
