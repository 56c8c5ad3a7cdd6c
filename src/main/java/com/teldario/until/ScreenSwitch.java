/*
 * Static helpers that open one activity from another, passing an optional bundle as the new
 * screen's extras, and that close a screen.
 */
package com.teldario.until;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转
 */
public class ScreenSwitch {

	/**
	 * Opens the screen over the caller, with the bundle as its extras.
	 */
	public static void switchActivity(Activity from, Class<?> to, Bundle extras) {
		Intent intent = new Intent(from, to);
		// A null bundle starts the screen with no extras instead of failing.
		if (extras != null) {
			intent.putExtras(extras);
		}
		from.startActivity(intent);
	}

	public static void finish(Activity activity) {
		activity.finish();
	}
}
