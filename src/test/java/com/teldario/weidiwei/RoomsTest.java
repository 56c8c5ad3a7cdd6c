package com.teldario.weidiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldario.activity.Home_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lamp.StandInLamp;

/** Adding, renaming and deleting rooms in Settings. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
	private static final String A = "C8:FD:19:00:00:0A", B = "C8:FD:19:00:00:0B";
	private Home_Activity home;
	private StandInLamp lampA, lampB;

	@Before
	public void setUp() {
		lampA = new StandInLamp(A, "Lamp-A");
		lampB = new StandInLamp(B, "Lamp-B");
	}

	private void start() {
		AppHost.prepare();
		home = AppHost.startHome().get();
		home.findViewById(R.id.setting_rb__home).performClick();
	}

	@Test
	public void addingARoomListsNearbyLampsLeavesOutBoundOnesAndBindsThePick() {
		// Lamp B is already bound to room 2 before the start.
		AppHost.save("address2", B);
		start();
		home.findViewById(R.id.tv_addroom1_setting).performClick();
		for (StandInLamp lamp : new StandInLamp[] { lampA, lampB }) {
			lamp.rssi = -48;
			lamp.advertise();
		}
		AppHost.settle(100);
		ListView list = (ListView) AppHost.dialog().findViewById(R.id.lv_devices);
		// Both lamps advertise at -48, but only Lamp-A is listed, since B already belongs to a
		// room.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Lamp-A", ((TextView) row.findViewById(R.id.tv_name_adapter)).getText().toString());
		assertEquals("-48", ((TextView) row.findViewById(R.id.tv_rssi_adapter)).getText().toString());

		shadowOf(list).performItemClick(0);
		AppHost.settle(100);
		// Picking the row saves the address as room 1's, closes the dialog, hides the add button
		// and shows the lamp's name on both pages.
		assertEquals(A, AppHost.stored("address1"));
		assertFalse(AppHost.dialog().isShowing());
		assertEquals("Lamp-A", AppHost.text(home, R.id.tv_devicename1_setting));
		assertEquals(View.GONE, home.findViewById(R.id.tv_addroom1_setting).getVisibility());
		assertEquals("Lamp-A", AppHost.text(home, R.id.tv_room_name1));
	}

	@Test
	public void theSimplePageShowsARoomAsSoonAsSettingsBindsIt() {
		AppHost.save("use_room_index", 2);
		start();
		home.findViewById(R.id.tv_addroom1_setting).performClick();
		lampA.advertise();
		AppHost.settle(100);
		shadowOf((ListView) AppHost.dialog().findViewById(R.id.lv_devices)).performItemClick(0);
		AppHost.settle(100);
		// With use_room_index 2, the simple page shows the new room's name without a restart.
		assertEquals("Lamp-A", AppHost.text(home, R.id.tv_room_name_jian));
	}

	@Test
	public void renamingARoomRefusesAnEmptyName() {
		AppHost.save("address1", A);
		AppHost.save(A, "Kitchen");
		start();
		home.findViewById(R.id.tv_editroom1_setting).performClick();
		assertEquals("Kitchen", ((TextView) AppHost.dialog().findViewById(R.id.tv_content_dialog)).getText().toString());
		AppHost.answer(R.id.tv_content_dialog, "", R.id.tv_ok_dialog);
		assertEquals(home.getString(R.string.change_mode_empty), ShadowToast.getTextOfLatestToast());
		// An empty name gets a toast and the dialog stays open, so the next answer goes into the
		// same dialog.
		assertTrue(AppHost.dialog().isShowing());
		AppHost.answer(R.id.tv_content_dialog, "Den", R.id.tv_ok_dialog);
		assertFalse(AppHost.dialog().isShowing());
		assertEquals("Den", AppHost.stored(A));
		assertEquals("Den", AppHost.text(home, R.id.tv_devicename1_setting));
		assertEquals("Den", AppHost.text(home, R.id.tv_room_name1));
	}

	@Test
	public void deletingARoomAfterConfirmingClearsItsAddressAndTimers() {
		AppHost.save("address1", A);
		AppHost.save("Common1", "1:0");
		AppHost.save("Sunset1", "2:0");
		start();
		home.findViewById(R.id.tv_delroom1_setting).performClick();
		AppHost.answer(0, null, R.id.tv_cancel_notitledialog);
		// Cancelling the confirmation leaves the address in place.
		assertEquals(A, AppHost.stored("address1"));
		home.findViewById(R.id.tv_delroom1_setting).performClick();
		AppHost.answer(0, null, R.id.tv_ok_notitledialog);
		assertEquals("", AppHost.stored("address1"));
		// Confirming clears the address and both of the room's timer values, hides
		// linear_Use_rights and shows the add button again.
		assertEquals("", AppHost.stored("Common1"));
		assertEquals("", AppHost.stored("Sunset1"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_addroom1_setting).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.linear_Use_rights).getVisibility());
		assertEquals("", AppHost.text(home, R.id.tv_room_name1));
	}
}
