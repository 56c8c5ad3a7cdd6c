/*
 * Drives BluetoothService's notification callback directly with hand-made frames and checks the
 * broadcasts and stored values that result. Room 1's address is saved before the service starts.
 * feed() pushes a frame through a Robolectric GATT for that address and collects what the service
 * broadcast. The timer test reads the keys ending in 1 that the status frame writes.
 */
package com.teldario.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.teldario.until.Tools;
import com.teldario.until.UtilSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/** How BluetoothService reads the frames a lamp notifies. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
	private static final String A = "C8:FD:19:00:00:0A";
	private final Application app = RuntimeEnvironment.getApplication();
	private BluetoothService service;
	private BluetoothGatt gatt;
	/**
	 * The characteristic is built with the service's notify UUID, so the callback treats fed
	 * values as frames from that characteristic.
	 */
	private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
			UUID.fromString(BluetoothService.CH_UUID_Notif), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

	@Before
	public void setUp() {
		// Saved before setupService so the stored address is already present when the service is
		// created.
		UtilSharedPreference.saveString(app, "address1", A);
		service = Robolectric.setupService(BluetoothService.class);
		gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(A));
	}

	private List<Intent> feed(String frame) {
		// Broadcasts are cleared first, so the returned list holds only what this one frame
		// caused.
		shadowOf(app).clearBroadcastIntents();
		notify.setValue(Tools.hexStringToBytes(frame));
		service.mGattcallback.onCharacteristicChanged(gatt, notify);
		return shadowOf(app).getBroadcastIntents();
	}

	private Intent levels(String frame) {
		List<Intent> sent = feed(frame);
		// A lamp-on status frame yields at least three broadcasts; the second carries switch "ON"
		// and the third carries the levels.
		assertEquals("ON", sent.get(1).getStringExtra("switch"));
		return sent.get(2);
	}

	@Test
	public void shortAndUnknownFramesAreIgnored() {
		// Each of these gives no broadcast: a two-byte frame, a seven-byte frame cut short of the
		// eleven-byte status frames, a frame whose first byte differs, and one whose fourth byte
		// differs.
		assertTrue(feed("0b08").isEmpty());
		assertTrue(feed("0b08080102580190").isEmpty());
		assertTrue(feed("0c0101010d").isEmpty());
		assertTrue(feed("0b0101020d").isEmpty());
	}

	@Test
	public void theStatusFrameScalesLevelsToTheBrightnessAndClampsHighOnes() {
		Intent half = levels("0b08080102580190000000");
		assertEquals(0.5f, half.getFloatExtra("brightness", -1), 0.001);
		assertEquals(1200, half.getIntExtra("white", -1));
		assertEquals(800, half.getIntExtra("yellow", -1));
		Intent high = levels("0b0808010bb809c4000000");
		assertEquals(1f, high.getFloatExtra("brightness", -1), 0.001);
		assertEquals(1000, high.getIntExtra("white", -1));
		assertEquals(1000, high.getIntExtra("yellow", -1));
		Intent dark = levels("0b08080100000000000000");
		assertEquals(0, dark.getIntExtra("white", -1));
		// When the lamp reports off, only two broadcasts come, so no levels broadcast follows the
		// "OFF" one.
		List<Intent> off = feed("0b08080007d007d0000000");
		assertEquals(2, off.size());
		assertEquals("OFF", off.get(1).getStringExtra("switch"));
	}

	private static String inTwoMinutes() {
		Calendar end = Calendar.getInstance();
		end.add(Calendar.SECOND, 120);
		// Hour and minute are joined without zero padding, for example 5 and 0 give "5:0",
		// matching how the values are stored.
		return end.get(Calendar.HOUR_OF_DAY) + ":" + end.get(Calendar.MINUTE);
	}

	@Test
	public void theStatusFramesTimerBitsPickTheStoredKey() {
		UtilSharedPreference.saveString(app, "Common1", "5:0");
		String before = inTwoMinutes();
		feed("0b08080107d007d0400078");
		String sunset = UtilSharedPreference.getStringValue(app, "Sunset1", "");
		// The expected time is taken both before and after the feed, so a minute turning over
		// during the call still passes.
		assertTrue(sunset, sunset.equals(before) || sunset.equals(inTwoMinutes()));
		// The frame's timer bits select Sunset1, so the Common1 value saved beforehand stays as it
		// was.
		assertEquals("5:0", UtilSharedPreference.getStringValue(app, "Common1", ""));
		feed("0b08080107d007d0000000");
		// A frame whose timer bytes are all zero clears Sunset1 back to empty.
		assertEquals("", UtilSharedPreference.getStringValue(app, "Sunset1", ""));
	}
}
