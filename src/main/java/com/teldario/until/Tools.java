/*
 * Static helpers that turn frame bytes into hex text and back, give a short vibration on key
 * presses when the setting allows it, and release media players.
 */
package com.teldario.until;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * 十六进制转换与按键震动
 */
public class Tools {

	/**
	 * "0b0101010d" gives the five bytes 0b 01 01 01 0d.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// Two characters make one byte, so a trailing odd character is dropped: "0b0" gives the
		// single byte 0b. Null input throws, and a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Radix 16 accepts upper and lower case, so "A0" and "a0" both give 0xa0.
			bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Lower case, two characters a byte; null for null or empty input.
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			// The mask turns a negative byte into 0 to 255 before formatting, so (byte) 0xa0,
			// which is -96, prints as "a0" rather than a sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 按键震动：设置里的震动开关（swt9_setting）打开时短震一下
	 */
	public static void playBeepSoundAndVibrate(Context context) {
		// The switch reads false until it has been saved, so there is no vibration by default.
		if (UtilSharedPreference.getBooleanValue(context, "swt9_setting")) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}
	}

	/**
	 * Releases the sound players a screen prepared; one that failed to load is null and skipped.
	 */
	public static void release(MediaPlayer... players) {
		for (MediaPlayer player : players) {
			if (player != null) {
				player.release();
			}
		}
	}
}
