/*
 * Checks app start and the home screen shell under Robolectric: the splash activity built from the
 * launch intent, the three bottom tabs over a ViewPager that ignores swipes, the double back press
 * that leaves, and the help page. setUp calls AppHost.prepare() before each test, and most tests
 * then start Home_Activity through AppHost.startHome(). Two tests wait in real time with
 * Thread.sleep, so each takes more than a second.
 */
package com.teldario.weidiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.teldario.activity.Home_Activity;
import com.teldario.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	@Test
	public void splashRecordsTheScreenAndOpensHomeAfterASecond() throws Exception {
		// Built from the package's launch intent, as a launcher would start it.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.teldario.weidiwei");
		long before = System.nanoTime();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Setup must have recorded a positive screen size in MyApplication's static fields, and
		// the activity's application must be the instance MyApplication.getInstance returns.
		assertTrue(MyApplication.screenWidht > 0 && MyApplication.screenHight > 0);
		assertSame(splash.getApplication(), MyApplication.getInstance());
		// Polls every 20 ms for up to 5 s of real time and stops as soon as an activity start is
		// queued.
		while (shadowOf(splash).peekNextStartedActivity() == null
				&& System.nanoTime() - before < 5_000_000_000L) {
			Thread.sleep(20);
		}
		// Home must not open before one second has passed; if nothing started within 5 s,
		// getNextStartedActivity gives null and the next line throws.
		assertTrue(System.nanoTime() - before >= 1_000_000_000L);
		assertEquals(Home_Activity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchPagesWithATickAndABuzzAndUseShowsTheStoredLayout() {
		// Layout 3 and swt9 on are saved before Home_Activity starts, so the use tab must show
		// bt_switch_chuan and tab clicks must tick and buzz.
		AppHost.save("use_room_index", 3);
		AppHost.save("swt9_setting", true);
		Home_Activity home = AppHost.startHome().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_noscroll);
		// Page 1 is the use tab, shown first; the help tab is page 0 and settings page 2.
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(home.findViewById(R.id.bt_switch_chuan));
		// A move event must not be handled, so only the tabs can change the page.
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0)));

		home.findViewById(R.id.help_rb__home).performClick();
		assertEquals(0, pager.getCurrentItem());
		MediaPlayer tick = ReflectionHelpers.getField(home, "mediaPlayer");
		// The tick must be playing after the tab click, and the buzz must last 50 ms.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tick).getState());
		assertEquals(50, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		home.findViewById(R.id.setting_rb__home).performClick();
		assertEquals(2, pager.getCurrentItem());
		home.findViewById(R.id.use_rb__home).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void backTwiceWithinASecondLeavesAndOnceOnlyHints() throws Exception {
		Home_Activity home = AppHost.startHome().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A first press returns false and only shows the to_exit toast.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(home.getString(R.string.to_exit), ShadowToast.getTextOfLatestToast());
		// 1.1 s is past the one-second window, so the next press counts as a first press again and
		// the activity stays open.
		Thread.sleep(1100);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		// A press 0.3 s after that falls within the window and finishes the activity.
		Thread.sleep(300);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void helpTabShowsTheHelpPage() throws Exception {
		Home_Activity home = AppHost.startHome().get();
		home.findViewById(R.id.help_rb__home).performClick();
		WebView page = (WebView) home.findViewById(R.id.wv_commodity);
		// The help tab loads help.html from the assets; reading the asset with the \A delimiter
		// makes next() return the whole file, and an empty file makes next() throw.
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream in = home.getAssets().open("help.html")) {
			assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("Adding a room"));
		}
	}
}
