/*
 * Checks the ordinary and sunset timer screens and TimearService against a StandInLamp linked as
 * room 1. setUp saves the lamp's address, starts Home_Activity, connects room 1 and opens the
 * settings tab; open() clicks a timer entry and builds the screen Home_Activity asked for, and
 * save() sets the switch and wheels, saves, and returns the last frame the lamp got. The tests
 * read the countdown from characters 8 to 14 of that frame as hex seconds, then check the lamp's
 * timerMode, the stored time and which enable markers the home screen shows.
 */
package com.teldario.weidiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.teldario.activity.Common_Activity;
import com.teldario.activity.Home_Activity;
import com.teldario.activity.SetSun_Activity;
import com.teldario.service.TimearService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import kankan.wheel.widget.WheelView;
import lamp.StandInLamp;

/**
 * The ordinary and sunset timer screens, and TimearService. Under Robolectric the app's clock
 * (android.text.format.Time) starts at 00:00:00, so the times below are all still to come.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	/**
	 * Bluetooth address shared by the StandInLamp and the address1 preference, so that connecting
	 * room 1 links this lamp.
	 */
	private static final String A = "C8:FD:19:00:00:0A";
	private StandInLamp lamp;
	private Home_Activity home;

	@Before
	public void setUp() {
		// The lamp exists and is on before the app starts, so room 1 links when it is connected in
		// setUp.
		lamp = new StandInLamp(A, "Lamp-A");
		lamp.on = true;
		AppHost.save("address1", A);
		AppHost.prepare();
		home = AppHost.startHome().get();
		AppHost.connect(home, R.id.rela_room1);
		home.findViewById(R.id.setting_rb__home).performClick();
	}

	/**
	 * The click only queues an intent; building the screen from that intent gives it the same
	 * extras, and a wrong target fails the class name check first.
	 */
	private <T extends Activity> T open(int entry, Class<T> screen) {
		home.findViewById(entry).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Switches room 1 on or off, turns its wheels and saves; returns the last frame sent. */
	private String save(Activity screen, boolean on, int hour, int minute) {
		((Switch) screen.findViewById(R.id.swt_dev1_common)).setChecked(on);
		((WheelView) screen.findViewById(R.id.time_hour1)).setCurrentItem(hour);
		((WheelView) screen.findViewById(R.id.time_min1)).setCurrentItem(minute);
		// Clicking rela_topright saves; the 200 ms settle lets the frame reach the lamp before the
		// last one is read, and if none was ever received, get(-1) throws.
		screen.findViewById(R.id.rela_topright).performClick();
		AppHost.settle(200);
		return lamp.received.get(lamp.received.size() - 1);
	}

	@Test
	public void theOrdinaryTimerSendsTheCountdownStoresTheTimeAndCancels() {
		Common_Activity screen = open(R.id.linear_common_mode, Common_Activity.class);
		// Only room 1 has a saved address, and only its row shows.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_light1_common).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.linear_light2_common).getVisibility());
		// With the clock at 00:00, 1:00 is 3600 s ahead, sent as the six hex digits 000e10; the
		// lower bound 3500 leaves room for time spent before the frame is built.
		String frame = save(screen, true, 1, 0);
		assertTrue(frame, frame.startsWith("0b070400") && frame.endsWith("0d"));
		int seconds = Integer.parseInt(frame.substring(8, 14), 16);
		assertTrue(frame, seconds > 3500 && seconds <= 3600);
		assertEquals(StandInLamp.ORDINARY, lamp.timerMode);
		// The time is stored as hour:minute with no leading zeros, so 1:00 is kept as 1:0.
		assertEquals("1:0", AppHost.stored("Common1"));
		assertTrue(screen.isFinishing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_enable_ordinary).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tv_enable_sunset).getVisibility());

		// A fresh screen restores the switch and the hour wheel from Common1.
		screen = Robolectric.buildActivity(Common_Activity.class).setup().get();
		assertTrue(((Switch) screen.findViewById(R.id.swt_dev1_common)).isChecked());
		assertEquals(1, ((WheelView) screen.findViewById(R.id.time_hour1)).getCurrentItem());
		int sent = lamp.received.size();
		// 0:00 has already passed, so saving shows the timeout toast, sends nothing and leaves
		// Common1 as it was.
		save(screen, true, 0, 0);
		assertEquals(home.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, lamp.received.size());
		assertEquals("1:0", AppHost.stored("Common1"));

		screen = Robolectric.buildActivity(Common_Activity.class).setup().get();
		// Switching off sends a zero countdown, which the lamp takes as no timer, and Common1 is
		// cleared to an empty string.
		assertEquals("0b0704000000000d", save(screen, false, 1, 0));
		assertEquals(StandInLamp.NO_TIMER, lamp.timerMode);
		assertEquals("", AppHost.stored("Common1"));
	}

	@Test
	public void theSunsetTimerSendsAThreeByteCountdownHidesTheRoomFromTheOrdinaryOneAndCancels() {
		SetSun_Activity screen = open(R.id.linear_sunset_mode, SetSun_Activity.class);
		// 23:30 is 84600 s after midnight, 014a78 in hex; as with the ordinary timer, the lower
		// bound allows for elapsed time.
		String frame = save(screen, true, 23, 30);
		assertTrue(frame, frame.startsWith("0b070401"));
		int seconds = Integer.parseInt(frame.substring(8, 14), 16);
		assertTrue(frame, seconds > 84500 && seconds <= 84600);
		assertEquals(StandInLamp.SUNSET, lamp.timerMode);
		assertEquals("23:30", AppHost.stored("Sunset1"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_enable_sunset).getVisibility());
		// While room 1 has a sunset timer, the ordinary timer screen hides its row.
		Common_Activity ordinary = Robolectric.buildActivity(Common_Activity.class).setup().get();
		assertEquals(View.GONE, ordinary.findViewById(R.id.linear_light1_common).getVisibility());

		screen = Robolectric.buildActivity(SetSun_Activity.class).setup().get();
		// Cancelling keeps the sunset prefix and sends a zero countdown.
		assertEquals("0b0704010000000d", save(screen, false, 23, 30));
		assertEquals(StandInLamp.NO_TIMER, lamp.timerMode);
		assertEquals("", AppHost.stored("Sunset1"));
	}

	@Test
	public void timearServiceSwitchesTheLampOffAtItsOrdinaryTime() {
		// Starting Home_Activity in setUp already asked for TimearService, and its intent is used
		// to build the service.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TimearService.class.getName(), started.getComponent().getClassName());
		// 0:0 is already due, since the clock starts at midnight.
		AppHost.save("Common1", "0:0");
		// Two start commands are sent on purpose; the frequency check below requires a single
		// switch-off frame all the same.
		ServiceController<TimearService> service = Robolectric.buildService(TimearService.class, started)
				.create().startCommand(0, 1).startCommand(0, 2);
		AppHost.waitReal(3000);
		// Exactly one 0a0101000d, the frame StandInLamp takes as switching off, must arrive; the
		// lamp ends off and Common1 is cleared.
		assertEquals(1, Collections.frequency(lamp.received, "0a0101000d"));
		assertFalse(lamp.on);
		assertEquals("", AppHost.stored("Common1"));

		// After destroy, a due time saved again must not send a second switch-off frame.
		service.destroy();
		AppHost.save("Common1", "0:0");
		AppHost.waitReal(2000);
		assertEquals(1, Collections.frequency(lamp.received, "0a0101000d"));
	}
}
