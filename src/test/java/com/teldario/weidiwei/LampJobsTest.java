package com.teldario.weidiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.teldario.activity.Home_Activity;
import com.teldario.application.MyApplication;
import com.teldario.until.UtilSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lamp.StandInLamp;

@RunWith(RobolectricTestRunner.class)
public class LampJobsTest {
	private StandInLamp lamp;
	private Home_Activity home;

	@Before
	public void setUp() {
		lamp = new StandInLamp("C8:FD:19:00:00:01", "Lamp-A");
		UtilSharedPreference.saveString(RuntimeEnvironment.getApplication(), "address1", lamp.device.getAddress());
		UtilSharedPreference.saveString(RuntimeEnvironment.getApplication(), lamp.device.getAddress(), "Kitchen");
		AppHost.prepare();
		home = AppHost.startHome().get();
	}

	@Test
	public void tappingARoomConnectsItsLamp() {
		home.findViewById(R.id.rela_room1).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_room_pro1).getVisibility());
		AppHost.settle(1500);
		assertTrue(MyApplication.Chable);
		assertEquals(View.GONE, home.findViewById(R.id.iv_room_pro1).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_room_constate1).getVisibility());
		assertEquals("Kitchen", ((TextView) home.findViewById(R.id.tv_room_name1)).getText().toString());
		System.out.println(lamp.received);
	}
}
