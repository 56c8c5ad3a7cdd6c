/*
 * Defines the broadcast action strings that carry BLE events and data between the service side and
 * the UI, and builds one IntentFilter that covers all of them. Notify, disconnect and auto-connect
 * actions come in four numbered variants. The unnumbered or "1" variant is what the slot-1 room
 * page reacts to. Data actions such as on/off, mode and password are single actions shared by
 * every receiver.
 */
package com.teldario.config;

import android.content.IntentFilter;

public class Confing {

	public static final String BLE_NOTiFY = "ble.notifyChange";
	public static final String BLE_NOTiFY2 = "ble.notifyChange2";
	public static final String BLE_NOTiFY3 = "ble.notifyChange3";
	public static final String BLE_NOTiFY4 = "ble.notifyChange4";

	public static final String BLE_DISCONNECT = "ble.disconnect";
	public static final String BLE_DISCONNECT2 = "ble.disconnect2";
	public static final String BLE_DISCONNECT3 = "ble.disconnect3";
	public static final String BLE_DISCONNECT4 = "ble.disconnect4";

	public static final String BLE_ChangeMode_Data = "ble.change.value";

	public static final String BLE_ONOFF_Data = "ble.onoff.value";
	public static final String BLE_WY_Data = "ble.WY.value";
	public static final String BLE_addMode1_Data = "ble.addMode1.value";
	public static final String BLE_addMode2_Data = "ble.addMode2.value";
	public static final String BLE_PWD_Data = "ble.PWD.value";
	public static final String BLE_SETPWDState_Data = "ble.SETPWD.value";
	public static final String BLE_cancelPWDState_Data = "ble.cancelPWD.value";
	public static final String BLE_PWDSetUpdate_Data = "ble.PWDSetUpdate.value";

	public static final String AutoConnect1 = "ble.autoconnect1";
	public static final String AutoConnect2 = "ble.autoconnect2";
	public static final String AutoConnect3 = "ble.autoconnect3";
	public static final String AutoConnect4 = "ble.autoconnect4";
	/**
	 * Each call builds a new filter holding all 21 actions. Every receiver registered with it
	 * therefore gets every action and must branch on getAction(). A new action constant reaches no
	 * receiver until it is added here.
	 */
	public static IntentFilter getfilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Confing.BLE_NOTiFY);
		filter.addAction(Confing.BLE_NOTiFY2);
		filter.addAction(Confing.BLE_NOTiFY3);
		filter.addAction(Confing.BLE_NOTiFY4);

		filter.addAction(Confing.BLE_DISCONNECT);
		filter.addAction(Confing.BLE_DISCONNECT2);
		filter.addAction(Confing.BLE_DISCONNECT3);
		filter.addAction(Confing.BLE_DISCONNECT4);

		filter.addAction(Confing.BLE_ChangeMode_Data);

		filter.addAction(Confing.BLE_ONOFF_Data);
		filter.addAction(Confing.BLE_WY_Data);
		filter.addAction(Confing.BLE_addMode1_Data);
		filter.addAction(Confing.BLE_addMode2_Data);
		filter.addAction(Confing.BLE_PWD_Data);
		filter.addAction(Confing.BLE_SETPWDState_Data);
		filter.addAction(Confing.BLE_cancelPWDState_Data);
		filter.addAction(Confing.BLE_PWDSetUpdate_Data);

		filter.addAction(AutoConnect1);
		filter.addAction(AutoConnect2);
		filter.addAction(AutoConnect3);
		filter.addAction(AutoConnect4);
		return filter;
	}
	
}
