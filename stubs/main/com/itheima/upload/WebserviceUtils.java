/*
 * Stand-in for the vendor's registration web service client, which can't be had here. It sends
 * nothing and grants nothing: each call is only logged.
 */
package com.itheima.upload;

import android.content.Context;
import android.util.Log;

public class WebserviceUtils {

	public WebserviceUtils(Context context) {
	}

	public void setCode(Context context, String deviceId, String code, String platform, String model) {
		Log.i("WebserviceUtils", "setCode not sent (stand-in): " + code + " " + platform + " " + model);
	}

	public void getCode(Context context, String code) {
		Log.i("WebserviceUtils", "getCode not sent (stand-in): " + code);
	}
}
