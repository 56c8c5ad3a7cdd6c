/*
 * Drives the settings page of Home_Activity under Robolectric and checks what each change leaves
 * behind. Every test reaches the page through settings(), works its rows and dialogs by clicks and
 * AppHost helpers, then reads stored preferences through UtilSharedPreference or AppHost.stored
 * and the texts and switches on the home screen. Values a test depends on, such as a lamp address
 * or non-default settings, are saved with AppHost.save before settings() is called. The
 * feature-switch test also starts a second Home_Activity to check which switch states were kept.
 */
package com.teldario.weidiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.Switch;

import com.teldario.activity.Home_Activity;
import com.teldario.until.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lamp.StandInLamp;

/** The Settings tab's own jobs: layout, mode labels, feature switches, factory reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Bluetooth address shared by the StandInLamp and the address1 preference, so that connecting
	 * the room 1 entry reaches this lamp.
	 */
	private static final String A = "C8:FD:19:00:00:0A";
	/**
	 * The nine feature switches in page order; the reset test relies on this order, expecting the
	 * first eight on and swt9 off.
	 */
	private static final int[] SWITCHES = { R.id.swt1_setting, R.id.swt2_setting, R.id.swt3_setting,
			R.id.swt4_setting, R.id.swt5_setting, R.id.swt6_setting, R.id.swt7_setting, R.id.swt8_setting,
			R.id.swt9_setting };

	/**
	 * Prepares the app, starts Home_Activity and clicks the settings tab, so every test starts on
	 * the settings page with the other tabs already built.
	 */
	private Home_Activity settings() {
		AppHost.prepare();
		Home_Activity home = AppHost.startHome().get();
		home.findViewById(R.id.setting_rb__home).performClick();
		return home;
	}

	/**
	 * Casts to Switch, so an id that names any other kind of view fails with ClassCastException
	 * rather than giving false.
	 */
	private static boolean checked(Home_Activity home, int id) {
		return ((Switch) home.findViewById(id)).isChecked();
	}

	@Test
	public void choosingALayoutStoresItAndTheUseTabShowsIt() {
		Home_Activity home = settings();
		// Taken before the layout changes, so the loop at the end can check that this earlier
		// fragment gave up its sound players.
		Fragment whole = home.getSupportFragmentManager().findFragmentById(R.id.fl_use);
		home.findViewById(R.id.linear_jiemian_setting).performClick();
		AppHost.answer(0, null, R.id.tv_jianyue_dialog);
		// Choosing jianyue must store index 2; the default 0 passed to getIntValue cannot match,
		// so a missing key fails the check.
		assertEquals(2, UtilSharedPreference.getIntValue(home, "use_room_index", 0));
		assertEquals(home.getString(R.string.jianyue), AppHost.text(home, R.id.tv_jianmian_setting));
		// Returning to the use tab and settling 100 ms gives the use tab time to rebuild with the
		// new layout, whose iv_room_null_jian view must then exist.
		home.findViewById(R.id.use_rb__home).performClick();
		AppHost.settle(100);
		assertNotNull(home.findViewById(R.id.iv_room_null_jian));
		// ShadowMediaPlayer reports END only after release, so this fails if the replaced fragment
		// left any of its three players open; the field name is the assertion message, which
		// identifies the failing player.
		for (String player : new String[] { "mediaPlayer", "brightnessPlayer", "colorTempPlayer" }) {
			MediaPlayer sound = ReflectionHelpers.getField(whole, player);
			assertEquals(player, ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		}
	}

	@Test
	public void theFiveModeLabelsCanBeRenamedButNotEmptied() {
		Home_Activity home = settings();
		// Each pair holds one mode's label on the settings page and the same mode's label in the
		// quanjia view, which must change together.
		int[][] labels = { { R.id.tv_summer_setting, R.id.tv_summer_quanjia }, { R.id.tv_moon_setting, R.id.tv_moon_quanjia },
				{ R.id.tv_sun_setting, R.id.tv_sun_quanjia }, { R.id.tv_winter_setting, R.id.tv_winter_quanjia },
				{ R.id.tv_other_setting, R.id.tv_other_quanjia } };
		// Preference keys for the five labels, in the same order as labels.
		String[] keys = { "summer_set", "moon_set", "sun_set", "winter_set", "other_set" };
		home.findViewById(R.id.tv_summer_setting).performClick();
		// An empty name is refused: the change_mode_empty toast appears and the dialog stays open
		// instead of closing.
		AppHost.answer(R.id.tv_content_dialog, "", R.id.tv_ok_dialog);
		assertEquals(home.getString(R.string.change_mode_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.dialog().isShowing());
		// Each label gets a different name, Mode 0 to Mode 4, so a name stored under the wrong key
		// or shown in the wrong view fails the check.
		for (int i = 0; i < labels.length; i++) {
			home.findViewById(labels[i][0]).performClick();
			AppHost.answer(R.id.tv_content_dialog, "Mode " + i, R.id.tv_ok_dialog);
			assertEquals("Mode " + i, AppHost.stored(keys[i]));
			assertEquals("Mode " + i, AppHost.text(home, labels[i][0]));
			assertEquals("Mode " + i, AppHost.text(home, labels[i][1]));
		}
	}

	@Test
	public void featureSwitchesAreKeptAndGateWhatTheyName() {
		// The lamp is on and its address is saved before the app starts, so connecting room 1
		// gives a linked room.
		StandInLamp lamp = new StandInLamp(A, "Lamp");
		lamp.on = true;
		AppHost.save("address1", A);
		Home_Activity home = settings();
		AppHost.connect(home, R.id.rela_room1);
		// Starting state before any switch changes: cb_quanjia1 clickable, cb_quanjia5 not; the
		// clicks below must turn both around.
		assertTrue(home.findViewById(R.id.cb_quanjia1).isClickable());
		assertFalse(home.findViewById(R.id.cb_quanjia5).isClickable());

		// Each click toggles a switch from its starting state; switches 2, 4, 5 and 6 are left
		// alone, and swt2 is checked later to show it kept its state.
		for (int id : new int[] { R.id.swt1_setting, R.id.swt3_setting, R.id.swt7_setting, R.id.swt8_setting, R.id.swt9_setting }) {
			home.findViewById(id).performClick();
		}
		// Settling 100 ms lets the switch changes reach the room view before its check boxes are
		// read.
		AppHost.settle(100);
		assertFalse(home.findViewById(R.id.cb_quanjia1).isClickable());
		assertTrue(home.findViewById(R.id.cb_quanjia2).isClickable());
		assertTrue(home.findViewById(R.id.cb_quanjia5).isClickable());
		// With these switches changed, a press in the brightness touch area must not be consumed.
		long now = SystemClock.uptimeMillis();
		assertFalse(home.findViewById(R.id.view_ontouch_bri).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 130, 100, 0)));
		// After the switch changes a tab click must not start the tick sound, yet the vibrator
		// must still run.
		MediaPlayer tick = ReflectionHelpers.getField(home, "mediaPlayer");
		home.findViewById(R.id.help_rb__home).performClick();
		assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tick).getState());
		assertTrue(shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// A second Home_Activity reads the switches from storage, so this checks that the toggled
		// states were kept.
		Home_Activity again = AppHost.startHome().get();
		assertFalse(checked(again, R.id.swt1_setting));
		assertTrue(checked(again, R.id.swt2_setting));
		assertFalse(checked(again, R.id.swt3_setting));
		assertTrue(checked(again, R.id.swt7_setting));
		assertFalse(checked(again, R.id.swt8_setting));
		assertTrue(checked(again, R.id.swt9_setting));
	}

	@Test
	public void factoryResetAfterConfirmingRestoresLabelsAndSwitches() {
		// Non-default values are saved before the page opens so the reset has something to undo: a
		// renamed summer label, swt1 and swt6 off, swt9 on.
		AppHost.save("summer_set", "Beach");
		AppHost.save("swt1_setting", false);
		AppHost.save("swt6_setting", false);
		AppHost.save("swt9_setting", true);
		Home_Activity home = settings();
		home.findViewById(R.id.linear_factoryset_setting).performClick();
		// The reset takes effect only once the prompt is confirmed with tv_okPrompt_dialog.
		AppHost.answer(0, null, R.id.tv_okPrompt_dialog);
		// The summer label must be back to the string resource in both the settings page and the
		// quanjia view.
		assertEquals(home.getString(R.string.Summer), AppHost.text(home, R.id.tv_summer_setting));
		assertEquals(home.getString(R.string.Summer), AppHost.text(home, R.id.tv_summer_quanjia));
		// i < 8 expects indexes 0 to 7 (swt1 to swt8) on and index 8 (swt9) off.
		for (int i = 0; i < SWITCHES.length; i++) {
			assertEquals(i < 8, checked(home, SWITCHES[i]));
		}
	}
}
