/*
 * Runs each lamp job end to end through Home_Activity and the real BluetoothService against
 * StandInLamp objects. A test asserts on the frames a lamp records in received, its fields and
 * link state, the MyApplication flags and the stored values. setUp saves room 1's address and name
 * before any start, since prepare() expects settings to be stored first. start() prepares the host
 * and builds Home, and startConnected() also connects room 1 with the lamp on or off.
 */
package com.teldario.weidiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.teldario.activity.Home_Activity;
import com.teldario.application.MyApplication;
import com.teldario.until.UtilSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import lamp.StandInLamp;

/** The jobs that reach a lamp, each through the app's own screens and BluetoothService. */
@RunWith(RobolectricTestRunner.class)
public class LampJobsTest {
	private static final String A = "C8:FD:19:00:00:0A", B = "C8:FD:19:00:00:0B", D = "C8:FD:19:00:00:0D";
	private StandInLamp lamp;
	private ActivityController<Home_Activity> controller;
	private Home_Activity home;

	@Before
	public void setUp() {
		// A lamp is created with its address before the app starts, so it is there when the app
		// connects to that address.
		lamp = new StandInLamp(A, "Lamp-A");
		AppHost.save("address1", A);
		AppHost.save(A, "Kitchen");
	}

	private void start() {
		AppHost.prepare();
		controller = AppHost.startHome();
		home = controller.get();
	}

	private void startConnected(boolean on) {
		lamp.on = on;
		start();
		AppHost.connect(home, R.id.rela_room1);
	}

	private boolean sent(String frame) {
		return lamp.received.contains(frame);
	}

	@Test
	public void tappingARoomConnectsWithASpinnerAndTappingAgainDisconnects() {
		start();
		home.findViewById(R.id.rela_room1).performClick();
		// The spinner shows right after the click, before any looper time passes, and is hidden
		// once the link is up.
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_room_pro1).getVisibility());
		AppHost.settle(1500);
		assertTrue(MyApplication.Chable);
		// A fresh connection sends exactly these two frames, in this order, and nothing else.
		assertEquals(Arrays.asList("0ba001010d", "0b0801010d"), lamp.received);
		assertEquals(View.GONE, home.findViewById(R.id.iv_room_pro1).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_room_constate1).getVisibility());
		assertEquals("Kitchen", AppHost.text(home, R.id.tv_room_name1));

		AppHost.connect(home, R.id.rela_room1);
		assertFalse(MyApplication.Chable);
		assertFalse(lamp.isLinked());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_room_plug1).getVisibility());
	}

	@Test
	public void aLampThatNeverAnswersGivesTheTimeoutDialogAfterTenSeconds() {
		// Room 1's lamp is out of range, and room 2's links but lacks the lamp service, so neither
		// connection completes.
		lamp.inRange = false;
		StandInLamp other = new StandInLamp(B, "Other");
		other.lampService = false;
		AppHost.save("address2", B);
		start();
		home.findViewById(R.id.rela_room1).performClick();
		home.findViewById(R.id.rela_room2).performClick();
		// waitReal is used because the timeout runs on wall-clock timers. At 8 s both spinners are
		// still showing and room 2 is linked.
		AppHost.waitReal(8000);
		assertTrue(other.isLinked());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_room_pro1).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_room_pro2).getVisibility());
		// After about 11 s in all, the timeout dialog is up, both spinners are hidden, both flags
		// are false and room 2's link has been dropped.
		AppHost.waitReal(3000);
		assertTrue(AppHost.dialog().isShowing());
		assertTrue(AppHost.dialog().findViewById(R.id.tv_timeout_ok) != null);
		assertEquals(View.GONE, home.findViewById(R.id.iv_room_pro1).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.iv_room_pro2).getVisibility());
		assertFalse(MyApplication.Chable || MyApplication.Chable_room2);
		assertFalse(other.isLinked());

		AppHost.dialog().findViewById(R.id.tv_timeout_ok).performClick();
		home.findViewById(R.id.rela_room1).performClick();
		// Room 1 is tapped again, use_room_index is saved as 3 and the Use tab is left and
		// reopened. The test then expects no timeout dialog 10.5 s later.
		AppHost.save("use_room_index", 3);
		home.findViewById(R.id.setting_rb__home).performClick();
		home.findViewById(R.id.use_rb__home).performClick();
		AppHost.waitReal(10500);
		assertFalse(AppHost.dialog().isShowing());
	}

	@Test
	public void theLampsReportedStateReachesThePageAndTheStoredValues() {
		AppHost.save(A + "issetpwd1", true);
		lamp.white = 1600;
		lamp.yellow = 400;
		lamp.timerMode = StandInLamp.ORDINARY;
		// The timer ends an hour and 500 ms from now, so the remaining time is at least an hour
		// when the status arrives.
		lamp.timerEnds = android.os.SystemClock.elapsedRealtime() + 3_600_500;
		startConnected(true);
		assertTrue(MyApplication.Switch_state);
		assertEquals("100", AppHost.text(home, R.id.tv_brivalue_quanjia));
		assertEquals("100", AppHost.text(home, R.id.tv_colvalue_quanjia));
		// The issetpwd1 flag saved as true is cleared when the connected lamp reports its state.
		assertFalse(UtilSharedPreference.getBooleanValue(home, A + "issetpwd1"));
		String off = AppHost.stored("Common1");
		Calendar inAnHour = Calendar.getInstance();
		inAnHour.add(Calendar.HOUR_OF_DAY, 1);
		int minute = inAnHour.get(Calendar.HOUR_OF_DAY) * 60 + inAnHour.get(Calendar.MINUTE);
		String[] stored = off.split(":");
		// Common1 must be within one minute of the clock an hour from now, which allows for a
		// minute turning over while the test runs.
		assertTrue(off, Math.abs(Integer.parseInt(stored[0]) * 60 + Integer.parseInt(stored[1]) - minute) <= 1);
		assertEquals(home.getString(R.string.common) + ":" + off, AppHost.text(home, R.id.tv_room_Timing1));

		lamp.timerMode = StandInLamp.NO_TIMER;
		AppHost.save("Sunset1", "9:5");
		AppHost.connect(home, R.id.rela_room1);
		// Disconnecting and reconnecting makes the lamp report no timer, which must clear both
		// Common1 and the Sunset1 value saved just before.
		AppHost.connect(home, R.id.rela_room1);
		assertEquals("", AppHost.stored("Common1"));
		assertEquals("", AppHost.stored("Sunset1"));
	}

	@Test
	public void theSwitchTurnsTheLampOnAndOffOnEveryLayout() {
		// Each row pairs the room view to tap with the switch button for use_room_index 0 to 3.
		int[][] pages = { { R.id.rela_room1, R.id.bt_switch_quanjia }, { R.id.iv_room_null_dan, R.id.bt_switch_danfang },
				{ R.id.iv_room_null_jian, R.id.bt_switch_jian }, { R.id.iv_room_null_chuan, R.id.bt_switch_chuan } };
		for (int layout = 0; layout < pages.length; layout++) {
			AppHost.save("use_room_index", layout);
			start();
			AppHost.connect(home, pages[layout][0]);
			AppHost.touch(home.findViewById(pages[layout][1]), 10, 10);
			assertTrue("layout " + layout, lamp.on);
			AppHost.touch(home.findViewById(pages[layout][1]), 10, 10);
			assertFalse("layout " + layout, lamp.on);
			// Destroying the activity and clearing addresscon1 stops the next start from
			// reconnecting room 1 by itself, as bindingTheServiceConnectsTheFlaggedRooms shows a
			// saved true flag does.
			controller.pause().stop().destroy();
			AppHost.save("addresscon1", false);
			lamp.received.clear();
		}
	}

	@Test
	public void presetsSendTheirLevelsAndAreLockedWhileTheLampIsOff() {
		startConnected(true);
		int[] presets = { R.id.cb_quanjia1, R.id.cb_quanjia2, R.id.cb_quanjia3, R.id.cb_quanjia4 };
		String[] frames = { "0b050407d000000d", "0b0504000a000a0d", "0b050407d007d00d", "0b0504000007d00d" };
		for (int i = 0; i < presets.length; i++) {
			assertTrue(home.findViewById(presets[i]).isClickable());
			home.findViewById(presets[i]).performClick();
			AppHost.settle(100);
			// Each preset is checked against the last frame the lamp received, so earlier
			// connection frames do not matter.
			assertEquals(frames[i], lamp.received.get(lamp.received.size() - 1));
		}
		AppHost.touch(home.findViewById(R.id.bt_switch_quanjia), 10, 10);
		for (int preset : presets) {
			// After the switch turns the lamp off, all four presets stop being clickable.
			assertFalse(home.findViewById(preset).isClickable());
		}
	}

	@Test
	public void dialsSendLevelsOnlyWhileTheLampIsOn() {
		startConnected(false);
		View dial = home.findViewById(R.id.view_ontouch_bri);
		AppHost.touch(dial, 130, 100);
		// With the lamp off, a touch on the brightness dial sends no level frame; the prefix
		// matches the preset frames.
		assertFalse(lamp.received.get(lamp.received.size() - 1).startsWith("0b0504"));
		AppHost.touch(home.findViewById(R.id.bt_switch_quanjia), 10, 10);
		lamp.received.clear();
		AppHost.touch(dial, 130, 100);
		// The same touch with the lamp on shows 86 on the readout, and the first frame sent
		// afterwards is the level frame below.
		assertEquals("86", AppHost.text(home, R.id.tv_brivalue_quanjia));
		assertEquals("0b0504035c035c0d", lamp.received.get(0));
		AppHost.touch(home.findViewById(R.id.view_ontouch_col), 130, 100);
		assertTrue(lamp.received.get(lamp.received.size() - 1).startsWith("0b0504"));
	}

	@Test
	public void theOtherLightGoesOnAndOff() {
		// swt7_setting is saved true before the start that the cb_quanjia5 checks follow.
		AppHost.save("swt7_setting", true);
		startConnected(true);
		home.findViewById(R.id.cb_quanjia5).performClick();
		AppHost.settle(300);
		assertTrue(lamp.other && sent("0b0901010d"));
		home.findViewById(R.id.cb_quanjia5).performClick();
		AppHost.settle(300);
		assertFalse(lamp.other);
	}

	@Test
	public void theSimplePageHasColdAndWarmButtonsWhoseLabelsRenameOnALongPress() {
		AppHost.save("use_room_index", 2);
		lamp.on = true;
		start();
		AppHost.connect(home, R.id.iv_room_null_jian);
		home.findViewById(R.id.cb_coldlight_jian).performClick();
		AppHost.settle(100);
		// The cold and warm buttons each set their level to 2000, and pressing cold again sets it
		// back to 0.
		assertEquals(2000, lamp.white);
		home.findViewById(R.id.cb_warmlight_jian).performClick();
		AppHost.settle(100);
		assertEquals(2000, lamp.yellow);
		home.findViewById(R.id.cb_coldlight_jian).performClick();
		AppHost.settle(100);
		assertEquals(0, lamp.white);
		home.findViewById(R.id.tv_coldlight_jian).performLongClick();
		// The long-press dialog renames the label and stores the new name under jianmodel1.
		AppHost.answer(R.id.tv_content_dialog, "Ice", R.id.tv_ok_dialog);
		assertEquals("Ice", AppHost.text(home, R.id.tv_coldlight_jian));
		assertEquals("Ice", AppHost.stored("jianmodel1"));
	}

	@Test
	public void aPasswordIsSetPaddedAndCancelledInSettings() {
		StandInLamp fourth = new StandInLamp(D, "Lamp-D");
		AppHost.save("address4", D);
		startConnected(true);
		home.findViewById(R.id.setting_rb__home).performClick();
		home.findViewById(R.id.linear_setPWD1_setting).performClick();
		AppHost.answer(R.id.tv_contentpwd_dialog, "", R.id.tv_okpwd_dialog);
		// An empty password is refused with a toast, and nothing reaches the lamp.
		assertEquals(home.getString(R.string.PWD_empty), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.linear_setPWD1_setting).performClick();
		AppHost.answer(R.id.tv_contentpwd_dialog, "7", R.id.tv_okpwd_dialog);
		assertTrue(sent("0b030200070d"));
		// The one-digit entry "7" reaches the lamp as the four-digit "0007".
		assertEquals("0007", lamp.password);
		assertEquals(home.getString(R.string.yes_setPWD), AppHost.text(home, R.id.iv_issetpwd1_jiemian));

		home.findViewById(R.id.linear_setPWD1_setting).performClick();
		// With a password set, the same row opens a prompt instead; confirming it leaves the lamp
		// at "ffff" and the label at not set.
		AppHost.answer(0, null, R.id.tv_okPrompt_dialog);
		assertEquals("ffff", lamp.password);
		assertEquals(home.getString(R.string.no_setPWD), AppHost.text(home, R.id.iv_issetpwd1_jiemian));

		home.findViewById(R.id.linear_setPWD4_setting).performClick();
		AppHost.answer(R.id.tv_contentpwd_dialog, "4321", R.id.tv_okpwd_dialog);
		// Room 4 is bound but not connected, so setting its password sends nothing to lamp D and
		// stores nothing.
		assertTrue(fourth.received.isEmpty());
		assertEquals("", AppHost.stored(D + "thispwd"));
	}

	@Test
	public void aLampWithAPasswordAsksForItDropsOnAWrongOneAndRemembersARightOne() {
		lamp.password = "0007";
		startConnected(true);
		// The lamp holds a password, so connecting opens the input dialog. A wrong entry drops the
		// link and clears Chable.
		AppHost.answer(R.id.et_content_inpwddialog, "12", R.id.tv_ok_inpwddialog);
		assertFalse(MyApplication.Chable);
		assertFalse(lamp.isLinked());
		AppHost.connect(home, R.id.rela_room1);
		AppHost.answer(R.id.et_content_inpwddialog, "7", R.id.tv_ok_inpwddialog);
		assertTrue(MyApplication.Chable);
		// The right entry, typed as "7", is kept in padded form under the address plus "thispwd".
		assertEquals("0007", AppHost.stored(A + "thispwd"));
	}

	@Test
	public void theAutoSwitchSendsItsFrameToEveryConnectedLamp() {
		StandInLamp second = new StandInLamp(B, "Lamp-B");
		AppHost.save("address2", B);
		start();
		AppHost.connect(home, R.id.rela_room1);
		AppHost.connect(home, R.id.rela_room2);
		home.findViewById(R.id.swt_zidong).performClick();
		AppHost.settle(100);
		// One click on the auto switch sends the same frame to both connected lamps.
		assertTrue(sent("0b0201000d") && second.received.contains("0b0201000d"));
	}

	@Test
	public void roomsDroppedOnLeavingHomeReconnectOnReturn() {
		StandInLamp second = new StandInLamp(B, "Lamp-B");
		AppHost.save("address2", B);
		startConnected(true);
		AppHost.connect(home, R.id.rela_room2);
		controller.pause();
		AppHost.settle(200);
		assertFalse(lamp.isLinked() || second.isLinked());
		// Pausing drops both links but leaves addresscon1 true, marking room 1 to reconnect.
		assertTrue(UtilSharedPreference.getBooleanValue(home, "addresscon1"));
		lamp.received.clear();
		second.received.clear();
		controller.resume();
		AppHost.settle(1500);
		assertTrue(MyApplication.Chable && lamp.isLinked() && MyApplication.Chable_room2 && second.isLinked());
		// On resume each lamp gets the same two frames as on a first connection, and nothing else.
		assertEquals(Arrays.asList("0ba001010d", "0b0801010d"), lamp.received);
		assertEquals(Arrays.asList("0ba001010d", "0b0801010d"), second.received);
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_room_constate1).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_room_constate2).getVisibility());
	}

	@Test
	public void bindingTheServiceConnectsTheFlaggedRooms() {
		AppHost.save("addresscon1", true);
		AppHost.prepare();
		Robolectric.buildActivity(Home_Activity.class).setup();
		// Only the looper is idled here, with no real sleep, so the connection comes from the bind
		// alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(MyApplication.Chable && lamp.isLinked());
		// Home's resume check, 200 ms after onResume, finds the room connected and leaves it be.
		AppHost.waitReal(300);
		assertTrue(MyApplication.Chable && lamp.isLinked());
	}

	@Test
	public void aDroppedLinkIsReconnectedUnlessTheUserDisconnected() {
		startConnected(true);
		// A link dropped from the lamp's side is reconnected within 1.5 s. A disconnect made by
		// tapping the room is not.
		lamp.dropLink();
		AppHost.settle(1500);
		assertTrue(MyApplication.Chable && lamp.isLinked());
		AppHost.connect(home, R.id.rela_room1);
		assertFalse(MyApplication.Chable || lamp.isLinked());
	}
}
