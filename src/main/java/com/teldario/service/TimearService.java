/*
 * Polls the clock once a second in a started service and, for each of four stored time slots that
 * matches the current minute, sends one fixed command through the shared BLE service. Slot times
 * are kept in shared preferences under Common1 to Common4. A fired slot is cleared, and a
 * BLE_addMode1_Data broadcast tells the rest of the app. The timer is created in onStartCommand
 * and cancelled in onDestroy.
 */
package com.teldario.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.teldario.application.MyApplication;
import com.teldario.config.Confing;
import com.teldario.until.TimeUntil;
import com.teldario.until.Tools;
import com.teldario.until.UtilSharedPreference;

import java.util.Timer;
import java.util.TimerTask;

public class TimearService extends Service {
	/**
	 * Kept so that a later start or onDestroy can cancel it. Timer runs its task on its own
	 * thread, so the BLE sends and broadcasts happen off the main thread.
	 */
	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("TimearService", "onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("TimearService", "onStartCommand()");
		// A repeated start replaces the running timer, so one timer thread polls at a time.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// First run after 2000 ms, then every 1000 ms. A slot fires when its stored string equals
		// the current hour and minute in the unpadded "H:M" form that the timer screens store.
		timer.schedule(new TimerTask() {
			public void run() {
				// getNowTimeHM gives zero-padded "HH:mm:s". Parsing each part drops the padding,
				// so 09:05:07 becomes "9:5".
				String[] now = TimeUntil.getNowTimeHM().split(":");
				String time = Integer.parseInt(now[0]) + ":" + Integer.parseInt(now[1]);
				String common1 = UtilSharedPreference.getStringValue(
						TimearService.this, "Common1", "");
				String common2 = UtilSharedPreference.getStringValue(
						TimearService.this, "Common2", "");
				String common3 = UtilSharedPreference.getStringValue(
						TimearService.this, "Common3", "");
				String common4 = UtilSharedPreference.getStringValue(
						TimearService.this, "Common4", "");
				// A match only fires while that room's connection flag is set. Otherwise the slot
				// stays stored and is retried every second until the minute ends, then waits for
				// the same time the next day. Clearing the slot after sending keeps the command
				// from repeating within the same minute.
				if (!common1.equals("") && common1.equals(time)) {
					if (MyApplication.bleService != null && MyApplication.Chable) {
						Log.e("onStartCommand", "关灯1  ");
						MyApplication.bleService.send(
								Tools.hexStringToBytes("0a0101000d"), 1);
						UtilSharedPreference.saveString(TimearService.this,
								"Common1", "");
						Intent intent = new Intent(Confing.BLE_addMode1_Data);
						sendBroadcast(intent);
					}
				}
				if (!common2.equals("") && common2.equals(time)) {
					if (MyApplication.bleService != null
							&& MyApplication.Chable_room2
							) {
						Log.e("onStartCommand", "关灯 2 ");
						// The second argument is the slot number, matching the Common key that was
						// checked.
						MyApplication.bleService.send(
								Tools.hexStringToBytes("0a0101000d"), 2);
						UtilSharedPreference.saveString(TimearService.this,
								"Common2", "");
						Intent intent = new Intent(Confing.BLE_addMode1_Data);
						sendBroadcast(intent);
					}
				}
				if (!common3.equals("") && common3.equals(time)) {
					if (MyApplication.bleService != null
							&& MyApplication.Chable_room3) {
						Log.e("onStartCommand", "关灯 3 ");
						MyApplication.bleService.send(
								Tools.hexStringToBytes("0a0101000d"), 3);
						UtilSharedPreference.saveString(TimearService.this,
								"Common3", "");
						Intent intent = new Intent(Confing.BLE_addMode1_Data);
						sendBroadcast(intent);
					}
				}
				if (!common4.equals("") && common4.equals(time)) {
					if (MyApplication.bleService != null
							&& MyApplication.Chable_room4) {
						Log.e("onStartCommand", "关灯4  ");
						MyApplication.bleService.send(
								Tools.hexStringToBytes("0a0101000d"), 4);
						UtilSharedPreference.saveString(TimearService.this,
								"Common4", "");
						Intent intent = new Intent(Confing.BLE_addMode1_Data);
						sendBroadcast(intent);
					}
				}
			}

		}, 2000, 1000);
		// The default Service implementation also calls onStart, so its log line follows this one.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("TimearService", "onStart()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		Log.e("TimearService", "onDestroy()");
	}
}
