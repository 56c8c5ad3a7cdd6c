package com.teldario.weidiwei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.teldario.activity.Home_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import lamp.StandInLamp;

/**
 * Starts the app as the launcher does, with one stand-in lamp in range, follows the splash to
 * Home and saves each screen it reaches under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		AppHost.prepare();
		new StandInLamp("C8:FD:19:00:00:01", "WDW-Lamp");
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.teldario.weidiwei");
		Activity splash = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		AppHost.saveScreen(splash, "1-splash");
		// A real one-and-a-half-second sleep and then a looper idle let whatever the splash
		// scheduled run before its started activity is read.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash opened: " + next.getComponent().getClassName());
		// Home is built from the intent the splash started, so it receives any extras the splash
		// put there.
		Home_Activity home = Robolectric.buildActivity(Home_Activity.class, next).setup().get();
		AppHost.settle(500);
		AppHost.saveScreen(home, "2-use");
		((RadioButton) home.findViewById(R.id.help_rb__home)).performClick();
		AppHost.settle(200);
		AppHost.saveScreen(home, "3-help");
		((RadioButton) home.findViewById(R.id.setting_rb__home)).performClick();
		AppHost.settle(200);
		AppHost.saveScreen(home, "4-settings");
		System.out.println("Screens saved in target/screens");
	}
}
