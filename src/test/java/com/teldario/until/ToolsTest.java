/*
 * Checks the hex helpers in both directions and the SharedPreferences wrapper's defaults, round
 * trips for the two switch getters, and int and string round trips.
 */
package com.teldario.until;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void hexConversionsGoBothWaysAndGiveNullForNoBytes() {
		byte[] frame = Tools.hexStringToBytes("0b05040fA0ff0d");
		assertArrayEquals(new byte[] { 0x0b, 0x05, 0x04, 0x0f, (byte) 0xa0, (byte) 0xff, 0x0d }, frame);
		// Mixed-case input comes back in lower case only, so the round trip is checked against the
		// lower-case form.
		assertEquals("0b05040fa0ff0d", Tools.bytesToHexString(frame));
		assertNull(Tools.bytesToHexString(null));
		assertNull(Tools.bytesToHexString(new byte[0]));
	}

	@Test
	public void unsetSwitchesReadOffOrOnByTheGetterAndSavedOnesReadBack() {
		Application app = RuntimeEnvironment.getApplication();
		// The two getters differ only in their default: an unsaved key reads false from one and
		// true from the other, until a saved value overrides it.
		assertFalse(UtilSharedPreference.getBooleanValue(app, "swt7_setting"));
		assertTrue(UtilSharedPreference.getBooleanValue2(app, "swt3_setting"));
		UtilSharedPreference.saveBoolean(app, "swt3_setting", false);
		assertFalse(UtilSharedPreference.getBooleanValue2(app, "swt3_setting"));
		assertEquals("def", UtilSharedPreference.getStringValue(app, "name", "def"));
		UtilSharedPreference.saveInt(app, "use_room_index", 3);
		assertEquals(3, UtilSharedPreference.getIntValue(app, "use_room_index", 0));
	}
}
