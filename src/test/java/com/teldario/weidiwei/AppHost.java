/*
 * Fills in what a phone provides and Robolectric does not, then gives the UI tests shared gestures
 * and waits. prepare() must run before an activity is built. It grants the permission, sets the
 * feature and media info, resets MyApplication's statics and registers a started BluetoothService
 * as the result of bindService. settle() advances the main looper in 50 ms steps, with short real
 * sleeps so background threads can run. waitReal() follows the wall clock instead.
 */
package com.teldario.weidiwei;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teldario.activity.Home_Activity;
import com.teldario.application.MyApplication;
import com.teldario.service.BluetoothService;
import com.teldario.until.UtilSharedPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part that a phone does and Robolectric doesn't: the phone-state permission, the
 * Bluetooth LE feature, media info for the app's sounds, and the bound BluetoothService. Also the
 * few gestures the tests repeat.
 */
public final class AppHost {

	/** Call first in each test, after any stored settings the start should find. */
	public static void prepare() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Every media source reports a 40 ms duration with no preparation delay, so the app's
		// sounds prepare and finish at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40, 0));
		// The app keeps its state in statics; each test starts as a fresh process would.
		MyApplication.bleService = null;
		MyApplication.PWD = "";
		MyApplication.Chable = MyApplication.Chable_room2 = MyApplication.Chable_room3 = MyApplication.Chable_room4 = false;
		MyApplication.use_room_index = 0;
		MyApplication.brightness = MyApplication.colorTemp = MyApplication.Timing_sign = MyApplication.ClickisAutoCon = true;
		MyApplication.Switch_state = MyApplication.otherState = false;
		// The service is created and registered before any activity binds, so Home's bindService
		// gets this instance's binder straight away.
		BluetoothService service = Robolectric.setupService(BluetoothService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
				service.onBind(new Intent(app, BluetoothService.class)));
	}

	public static ActivityController<Home_Activity> startHome() {
		ActivityController<Home_Activity> home = Robolectric.buildActivity(Home_Activity.class).setup();
		settle(500);
		return home;
	}

	/** Taps a room on the Use page and waits for its lamp to connect. */
	public static void connect(Activity home, int room) {
		home.findViewById(room).performClick();
		settle(1500);
	}

	/** Lets the app's threads and the main looper run for the given time. */
	public static void settle(long millis) {
		// Each round sleeps 10 ms of real time, then idles the looper for 50 ms. settle(500) is 10
		// rounds: about 100 ms real and 500 ms on the looper. A value that is not a multiple of 50
		// rounds up, so settle(1) still runs one round.
		for (long t = 0; t < millis; t += 50) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits on the wall clock, for the app's java.util.Timer threads. */
	public static void waitReal(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// A round is settle(50) (10 ms sleep) plus a 40 ms sleep, so looper time advances
			// about as fast as the wall clock.
			settle(50);
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void save(String key, Object value) {
		Application app = RuntimeEnvironment.getApplication();
		if (value instanceof Boolean) {
			UtilSharedPreference.saveBoolean(app, key, (Boolean) value);
		} else if (value instanceof Integer) {
			UtilSharedPreference.saveInt(app, key, (Integer) value);
		} else {
			// Types other than Boolean and Integer are cast to String, so anything else throws
			// ClassCastException, while null is saved as a null string.
			UtilSharedPreference.saveString(app, key, (String) value);
		}
	}

	public static String stored(String key) {
		// Missing and cleared keys both read as "", so the tests cannot tell them apart.
		return UtilSharedPreference.getStringValue(RuntimeEnvironment.getApplication(), key, "");
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a view of the latest dialog, after typing into its field when text is given. */
	public static void answer(int field, String text, int button) {
		Dialog dialog = dialog();
		// A null text skips the field lookup, so callers pass 0 as the field when they only press
		// a button.
		if (text != null) {
			((TextView) dialog.findViewById(field)).setText(text);
		}
		dialog.findViewById(button).performClick();
		settle(300);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger down and up on the view, for the switches that listen to touches. */
	public static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up come at the same point 50 ms apart, so views that react to the touch, not to
		// a click, see one complete tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(500);
	}

	public static void saveScreen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The window must already be laid out: createBitmap throws for a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
