/*
 * Finds the external storage root and builds image folder paths and timestamped JPEG names.
 * checkSDCard returns null when storage is not mounted. The folder helpers only append a fixed
 * subfolder, with a trailing slash, to whatever root they are given.
 */
package com.teldario.until;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

/**
 * 获取手机sd卡路径
 */   
public class SDCardPath {

	//检查手机中是否存在SD卡，如果存在返回它的路径
		public static String getSDPath(){ 
			File sdDir = null; 
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);    
			if(sdCardExist) {                               
		    sdDir = Environment.getExternalStorageDirectory(); 
			}   
			return sdDir.toString(); 
		} 
		public static String checkSDCard(){

			// Only the MEDIA_MOUNTED state counts. Read-only storage reports a different state and
			// gets null here.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 如果sd卡不存在或无法使用，则无法存储数据
				Log.v("SQL", "SD card is not avaiable/writeable right now.");
				return null;
			}else{
				// 获得存储卡的路径
				String sdpath = Environment.getExternalStorageDirectory() + "";
				return sdpath;
			}
		}
		
		 public static String getFilePath(String mSdRootPath) {
			  StringBuilder sb = new StringBuilder();           			  
			  sb.delete(0, sb.length());
			  sb.append(mSdRootPath);
			  // A root of "/sdcard" gives "/sdcard/MyImages/", ready for a file name to be
			  // appended.
			  sb.append("/MyImages/");
			  return sb.toString();
		 }
		 
		 public static String getImgPath(String mSdRootPath) {
			  StringBuilder sb = new StringBuilder();           			  
			  sb.delete(0, sb.length());
			  sb.append(mSdRootPath);
			  sb.append("/MyImages_sl/");
			  return sb.toString();
		 }
		 
		 /** 生成上传图片的文件名 */
		 public static String getImagePath(String filePath) {
			  StringBuilder sb = new StringBuilder();         			  
			  sb.delete(0, sb.length());
			  // The name has one-second resolution, so two calls within the same second produce
			  // the same file name.
			  sb.append(getUploadImageName());
			  sb.append(".jpg");
			  return sb.toString();
		 }
		 /**
		  * 获取当前日期生成图片的名称
		  * @return 图片名称
		  */
		 public static String getUploadImageName(){
			  String imageName = "";
			  Calendar c = Calendar.getInstance();
			  // Calendar months start at 0, hence the +1. Every field is zero-padded, so 9:05:07
			  // ends the name with "_090507".
			  imageName = String.format("IMG_%04d%02d%02d_%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
			    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
			  Log.i("info", "系统时间="+imageName);
			  return imageName;
		 }
}
