/*
 * Records the display size in MyApplication, passes the device identifier and model to
 * WebserviceUtils, then opens Home_Activity after a one-second pause.
 */
package com.teldario.weidiwei;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.teldario.activity.Home_Activity;
import com.teldario.application.MyApplication;
import com.teldario.until.ScreenSwitch;
import com.itheima.upload.WebserviceUtils;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		 WindowManager wm = this.getWindowManager();  
	     Display mDisplay = wm.getDefaultDisplay();  
	     // Kept in static MyApplication fields, shared across the app.
	     MyApplication.screenWidht=mDisplay.getWidth();  
	     MyApplication.screenHight =mDisplay.getHeight();
	     
	     Log.e("screen", MyApplication.screenWidht+"   "+MyApplication.screenHight);
	     
	     //获取手机IMEI串号和手机类型
	     TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	 	 String deviceId = tm.getDeviceId(); 
	 	 String model=Build.MODEL;
	 	 Log.e("deviceId", deviceId+"     "+model);
	 	 
	 	// setCode gets the device ID, a fixed code string, the platform name and the model;
	 	// getCode is then called with the same code string.
	 	WebserviceUtils wu=new WebserviceUtils(this);
	 	wu.setCode(MainActivity.this, deviceId, "wdw20150717android01v1.0", "Android", model);
	 	wu.getCode(MainActivity.this, "wdw20150717android01v1.0");
	 	
		// The wait runs on its own thread so onCreate returns at once; if the sleep is
		// interrupted, the stack trace is printed and the switch is skipped.
		new Thread(
		new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					ScreenSwitch.switchActivity(MainActivity.this, Home_Activity.class, null);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}

}
