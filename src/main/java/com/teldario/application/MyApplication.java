/*
 * Holds process-wide state in public static fields that pages read and write directly: the
 * Bluetooth adapter and service, the device password, per-room connection flags and UI flags such
 * as the switch state. onCreate records the system-created instance that getInstance returns.
 */
package com.teldario.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.teldario.service.BluetoothService;

public class MyApplication extends Application {
	private static MyApplication app;
	public static BluetoothAdapter mBluetoothAdapter;
	public static BluetoothService bleService;
	public static int screenWidht, screenHight;

	public static String PWD = "";
	public static boolean supportBle = false;
	public static boolean Chable = false,Chable_room2 = false,Chable_room3 = false,Chable_room4 = false;
	public static int use_room_index = 0;
	public static boolean brightness=true, colorTemp=true,Switch_state = false,
			Timing_sign = true,
			ClickisAutoCon = true,otherState=false;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public static MyApplication getInstance() {
		if (null == app) {
			app = new MyApplication();
		}
		return app;
	}

}
