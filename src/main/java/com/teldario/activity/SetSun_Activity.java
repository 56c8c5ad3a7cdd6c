/*
 * Lets the user pick, for each of four rooms, a time of day at which a timer command is sent to
 * that room through MyApplication.bleService. setView restores switches and wheels from the
 * SharedPreferences keys Sunset1 to Sunset4 and hides rooms that have no stored address or that
 * have a CommonN entry. onCheckedChanged shows or hides a room's wheels as its switch flips. On
 * save, onClick turns each wheel position into seconds from the current clock time, stores the
 * chosen time, sends the count to the room, records whether any switch is on, then finishes the
 * screen and broadcasts. sendY and Hexstrto2str build a hex frame from two hex strings for a room
 * whose flag in MyApplication is set.
 */
package com.teldario.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.teldario.application.MyApplication;
import com.teldario.config.Confing;
import com.teldario.until.MyToast;
import com.teldario.until.ScreenSwitch;
import com.teldario.until.TimeUntil;
import com.teldario.until.Tools;
import com.teldario.until.UtilSharedPreference;
import com.teldario.weidiwei.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Sunset-mode screen for four rooms. Each room has a switch and hour and minute wheels. Saving
 * sends each enabled room the seconds left until its chosen time, and a switched-off room with a
 * stored time a cancel.
 */
public class SetSun_Activity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Holds this activity so it can be passed both as Context and as the click and check listener.
	 */
	private SetSun_Activity context;
	private RelativeLayout rela_topback;
	private Button rela_topright;
	private TextView tv_toptitle;
	private TextView tv_devName1_common, tv_devName2_common,
			tv_devName3_common, tv_devName4_common;
	/**
	 * Index i holds i as two digits followed by the hour suffix, so a wheel position equals its
	 * hour. The adapters and the save code both read this array.
	 */
	private String[] cities;
	/**
	 * Same layout as cities but for minutes: index i holds minute i, for 60 entries.
	 */
	private String[] cities_min;
	private WheelView hour1, hour2, hour3, hour4;
	private WheelView min1, min2, min3, min4;
	/**
	 * Unit suffixes from resources, used to build the labels and stripped again in onClick to
	 * parse the labels back into numbers.
	 */
	private String hour, min;

	private Switch swt_dev1_common, swt_dev2_common, swt_dev3_common,
			swt_dev4_common;
	private LinearLayout linear_Timer1_common, linear_Timer2_common,
			linear_Timer3_common, linear_Timer4_common;
	private LinearLayout linear_light1_common, linear_light2_common,
			linear_light3_common, linear_light4_common;
	private TextView tv_now_time, tv_now2_time, tv_now3_time, tv_now4_time;

	/**
	 * Room addresses loaded in setView, where an empty address hides that room. onClick reads its
	 * own fresh copies instead of these.
	 */
	private String address1 = "", address2 = "", address3 = "", address4 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity);
		// Must be set before setTopView and setView, because both pass it as Context and as the
		// listener.
		context = this;
		setTopView();
		setView();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("", "tuichu" + "日落模式Activity" + "  断线" + "true");
		// Runs on every pause, including after save or back finishes the screen, and sets the
		// shared flag in MyApplication.
		MyApplication.Timing_sign = true;
	}

	private void setView() {
		address1 = UtilSharedPreference.getStringValue(context, "address1", "");
		address2 = UtilSharedPreference.getStringValue(context, "address2", "");
		address3 = UtilSharedPreference.getStringValue(context, "address3", "");
		address4 = UtilSharedPreference.getStringValue(context, "address4", "");

		tv_devName1_common = (TextView) findViewById(R.id.tv_devName1_common);
		tv_devName2_common = (TextView) findViewById(R.id.tv_devName2_common);
		tv_devName3_common = (TextView) findViewById(R.id.tv_devName3_common);
		tv_devName4_common = (TextView) findViewById(R.id.tv_devName4_common);

		// Each room's name is stored under its address as the key, falling back to the newRoom
		// string when nothing is stored there.
		tv_devName1_common.setText(UtilSharedPreference.getStringValue(context,
				address1, getResources().getString(R.string.newRoom)));
		tv_devName2_common.setText(UtilSharedPreference.getStringValue(context,
				address2, getResources().getString(R.string.newRoom)));
		tv_devName3_common.setText(UtilSharedPreference.getStringValue(context,
				address3, getResources().getString(R.string.newRoom)));
		tv_devName4_common.setText(UtilSharedPreference.getStringValue(context,
				address4, getResources().getString(R.string.newRoom)));

		hour = getResources().getString(R.string.hour);
		cities = new String[] { "00" + hour, "01" + hour, "02" + hour,
				"03" + hour, "04" + hour, "05" + hour, "06" + hour,
				"07" + hour, "08" + hour, "09" + hour, "10" + hour,
				"11" + hour, "12" + hour, "13" + hour, "14" + hour,
				"15" + hour, "16" + hour, "17" + hour, "18" + hour,
				"19" + hour, "20" + hour, "21" + hour, "22" + hour,
				"23" + hour
		};
		min = getResources().getString(R.string.min);

		cities_min = new String[] { "00" + min, "01" + min, "02" + min,
				"03" + min, "04" + min, "05" + min, "06" + min, "07" + min,
				"08" + min, "09" + min, "10" + min, "11" + min, "12" + min,
				"13" + min, "14" + min, "15" + min, "16" + min, "17" + min,
				"18" + min, "19" + min, "20" + min, "21" + min, "22" + min,
				"23" + min, "24" + min, "25" + min, "26" + min, "27" + min,
				"28" + min, "29" + min, "30" + min, "31" + min, "32" + min,
				"33" + min, "34" + min, "35" + min, "36" + min, "37" + min,
				"38" + min, "39" + min, "40" + min, "41" + min, "42" + min,
				"43" + min, "44" + min, "45" + min, "46" + min, "47" + min,
				"48" + min, "49" + min, "50" + min, "51" + min, "52" + min,
				"53" + min, "54" + min, "55" + min, "56" + min, "57" + min,
				"58" + min, "59" + min };

		// All eight wheels get the same look and show five rows. Hour wheels use CityAdapter and
		// minute wheels use MinAdapter.
		hour1 = (WheelView) findViewById(R.id.time_hour1);
		hour1.setVisibleItems(5); // Number of items
		hour1.setWheelBackground(R.drawable.wheel_bg_holo);
		hour1.setWheelForeground(R.drawable.wheel_val_holo);
		hour1.setViewAdapter(new CityAdapter(this));

		hour2 = (WheelView) findViewById(R.id.time_hour2);
		hour2.setVisibleItems(5); // Number of items
		hour2.setWheelBackground(R.drawable.wheel_bg_holo);
		hour2.setWheelForeground(R.drawable.wheel_val_holo);
		hour2.setViewAdapter(new CityAdapter(this));

		hour3 = (WheelView) findViewById(R.id.time_hour3);
		hour3.setVisibleItems(5); // Number of items
		hour3.setWheelBackground(R.drawable.wheel_bg_holo);
		hour3.setWheelForeground(R.drawable.wheel_val_holo);
		hour3.setViewAdapter(new CityAdapter(this));

		hour4 = (WheelView) findViewById(R.id.time_hour4);
		hour4.setVisibleItems(5); // Number of items
		hour4.setWheelBackground(R.drawable.wheel_bg_holo);
		hour4.setWheelForeground(R.drawable.wheel_val_holo);
		hour4.setViewAdapter(new CityAdapter(this));

		min1 = (WheelView) findViewById(R.id.time_min1);
		min1.setVisibleItems(5); // Number of items
		min1.setWheelBackground(R.drawable.wheel_bg_holo);
		min1.setWheelForeground(R.drawable.wheel_val_holo);
		min1.setViewAdapter(new MinAdapter(this));

		min2 = (WheelView) findViewById(R.id.time_min2);
		min2.setVisibleItems(5); // Number of items
		min2.setWheelBackground(R.drawable.wheel_bg_holo);
		min2.setWheelForeground(R.drawable.wheel_val_holo);
		min2.setViewAdapter(new MinAdapter(this));

		min3 = (WheelView) findViewById(R.id.time_min3);
		min3.setVisibleItems(5); // Number of items
		min3.setWheelBackground(R.drawable.wheel_bg_holo);
		min3.setWheelForeground(R.drawable.wheel_val_holo);
		min3.setViewAdapter(new MinAdapter(this));

		min4 = (WheelView) findViewById(R.id.time_min4);
		min4.setVisibleItems(5); // Number of items
		min4.setWheelBackground(R.drawable.wheel_bg_holo);
		min4.setWheelForeground(R.drawable.wheel_val_holo);

		min4.setViewAdapter(new MinAdapter(this));

		// Each room shows the clock time at which the screen opened. onCheckedChanged refreshes
		// this text when a switch turns on.
		tv_now_time = (TextView) findViewById(R.id.tv_now_time);
		tv_now_time.setText(R.string.now_time);
		tv_now_time.append(TimeUntil.getNowTimeHM());

		tv_now2_time = (TextView) findViewById(R.id.tv_now2_time);
		tv_now2_time.setText(R.string.now_time);
		tv_now2_time.append(TimeUntil.getNowTimeHM());

		tv_now3_time = (TextView) findViewById(R.id.tv_now3_time);
		tv_now3_time.setText(R.string.now_time);
		tv_now3_time.append(TimeUntil.getNowTimeHM());

		tv_now4_time = (TextView) findViewById(R.id.tv_now4_time);
		tv_now4_time.setText(R.string.now_time);
		tv_now4_time.append(TimeUntil.getNowTimeHM());

		swt_dev1_common = (Switch) findViewById(R.id.swt_dev1_common);
		swt_dev2_common = (Switch) findViewById(R.id.swt_dev2_common);
		swt_dev3_common = (Switch) findViewById(R.id.swt_dev3_common);
		swt_dev4_common = (Switch) findViewById(R.id.swt_dev4_common);

		// Listeners are attached before the stored state is restored below. So a setChecked call
		// that changes a switch also runs onCheckedChanged, which sets the same visibility and
		// refreshes the time text.
		swt_dev1_common.setOnCheckedChangeListener(context);
		swt_dev2_common.setOnCheckedChangeListener(context);
		swt_dev3_common.setOnCheckedChangeListener(context);
		swt_dev4_common.setOnCheckedChangeListener(context);

		linear_Timer1_common = (LinearLayout) findViewById(R.id.linear_Timer1_common);
		linear_Timer2_common = (LinearLayout) findViewById(R.id.linear_Timer2_common);
		linear_Timer3_common = (LinearLayout) findViewById(R.id.linear_Timer3_common);
		linear_Timer4_common = (LinearLayout) findViewById(R.id.linear_Timer4_common);

		linear_light1_common = (LinearLayout) findViewById(R.id.linear_light1_common);
		linear_light2_common = (LinearLayout) findViewById(R.id.linear_light2_common);
		linear_light3_common = (LinearLayout) findViewById(R.id.linear_light3_common);
		linear_light4_common = (LinearLayout) findViewById(R.id.linear_light4_common);

		// A non-empty SunsetN value means room N has a stored timer in the form hour:minute, as
		// onClick writes it.
		String time_sign_SUNSET1 = UtilSharedPreference.getStringValue(context,
				"Sunset1", "");
		String time_sign_SUNSET2 = UtilSharedPreference.getStringValue(context,
				"Sunset2", "");
		String time_sign_SUNSET3 = UtilSharedPreference.getStringValue(context,
				"Sunset3", "");
		String time_sign_SUNSET4 = UtilSharedPreference.getStringValue(context,
				"Sunset4", "");

		// CommonN values are only tested for being non-empty. A non-empty one hides that room
		// further down.
		String time_sign_COMMON1 = UtilSharedPreference.getStringValue(context,
				"Common1", "");
		String time_sign_COMMON2 = UtilSharedPreference.getStringValue(context,
				"Common2", "");
		String time_sign_COMMON3 = UtilSharedPreference.getStringValue(context,
				"Common3", "");
		String time_sign_COMMON4 = UtilSharedPreference.getStringValue(context,
				"Common4", "");

		if (!time_sign_SUNSET1.equals("")) {
			swt_dev1_common.setChecked(true);
			linear_Timer1_common.setVisibility(View.VISIBLE);
			// Stored parts are plain numbers, such as "7:5" for 07:05. Because the wheel index
			// equals the hour or minute, they are used directly as positions. A value without a
			// colon, or with a part that is not a number, makes parseInt or the index throw.
			String[] str = time_sign_SUNSET1.split(":");
			hour1.setCurrentItem(Integer.parseInt(str[0]));
			min1.setCurrentItem(Integer.parseInt(str[1]));
		} else {
			swt_dev1_common.setChecked(false);
			linear_Timer1_common.setVisibility(View.GONE);
		}

		if (!time_sign_SUNSET2.equals("")) {
			swt_dev2_common.setChecked(true);
			linear_Timer2_common.setVisibility(View.VISIBLE);
			String[] str = time_sign_SUNSET2.split(":");
			hour2.setCurrentItem(Integer.parseInt(str[0]));
			min2.setCurrentItem(Integer.parseInt(str[1]));
		} else {
			swt_dev2_common.setChecked(false);
			linear_Timer2_common.setVisibility(View.GONE);
		}

		if (!time_sign_SUNSET3.equals("")) {
			swt_dev3_common.setChecked(true);
			linear_Timer3_common.setVisibility(View.VISIBLE);
			String[] str = time_sign_SUNSET3.split(":");
			hour3.setCurrentItem(Integer.parseInt(str[0]));
			min3.setCurrentItem(Integer.parseInt(str[1]));
		} else {
			swt_dev3_common.setChecked(false);
			linear_Timer3_common.setVisibility(View.GONE);
		}

		if (!time_sign_SUNSET4.equals("")) {
			swt_dev4_common.setChecked(true);
			linear_Timer4_common.setVisibility(View.VISIBLE);
			String[] str = time_sign_SUNSET4.split(":");
			hour4.setCurrentItem(Integer.parseInt(str[0]));
			min4.setCurrentItem(Integer.parseInt(str[1]));
		} else {
			swt_dev4_common.setChecked(false);
			linear_Timer4_common.setVisibility(View.GONE);
		}

		// This block runs after the sunset block, so it wins. A room with no address or with a
		// CommonN entry gets both rows hidden, even if its switch was just restored on. The
		// non-short-circuit | evaluates both tests.
		if (address1.equals("") | !time_sign_COMMON1.equals("")) {
			linear_light1_common.setVisibility(View.GONE);
			linear_Timer1_common.setVisibility(View.GONE);
		} else {
			linear_light1_common.setVisibility(View.VISIBLE);
		}

		if (address2.equals("") | !time_sign_COMMON2.equals("")) {
			linear_light2_common.setVisibility(View.GONE);
			linear_Timer2_common.setVisibility(View.GONE);
		} else {
			linear_light2_common.setVisibility(View.VISIBLE);
		}

		if (address3.equals("") | !time_sign_COMMON3.equals("")) {
			linear_light3_common.setVisibility(View.GONE);
			linear_Timer3_common.setVisibility(View.GONE);
		} else {
			linear_light3_common.setVisibility(View.VISIBLE);
		}

		if (address4.equals("") | !time_sign_COMMON4.equals("")) {
			linear_light4_common.setVisibility(View.GONE);
			linear_Timer4_common.setVisibility(View.GONE);
		} else {
			linear_light4_common.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Wires the back area and the right-hand button to onClick, then sets the title text.
	 */
	private void setTopView() {
		rela_topback = (RelativeLayout) findViewById(R.id.rela_topback);
		rela_topright = (Button) findViewById(R.id.rela_topright);
		tv_toptitle = (TextView) findViewById(R.id.tv_toptitle);

		rela_topback.setOnClickListener(context);
		rela_topright.setOnClickListener(context);

		tv_toptitle.setText(R.string.sunset_mode);
	}

	/**
	 * Back only finishes the screen. The right-hand button handles rooms 1 to 4 in turn, then
	 * finishes and broadcasts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela_topback:
			ScreenSwitch.finish(context);
			break;
		case R.id.rela_topright:
			Log.e("", hour1.getCurrentItem() + "");
			Log.e("", min1.getCurrentItem() + "");

			// The current time is read once, so all four rooms share the same base. The code
			// expects three colon-separated fields here: hour, minute and second.
			String timehs1 = TimeUntil.getNowTimeHM();
			int htime = (Integer.parseInt(timehs1.split(":")[0]));
			int mtime = (Integer.parseInt(timehs1.split(":")[1]));
			int sctime = (Integer.parseInt(timehs1.split(":")[2]));

			// Addresses are read again here, and these locals shadow the fields loaded in setView.
			String address1 = UtilSharedPreference.getStringValue(this, "address1", "");
			String address2 = UtilSharedPreference.getStringValue(this, "address2", "");
			String address3 = UtilSharedPreference.getStringValue(this, "address3", "");
			String address4 = UtilSharedPreference.getStringValue(this, "address4", "");

			// A room is scheduled only when its switch is on and it has an address. Otherwise it
			// takes the cancel branch.
			if (swt_dev1_common.isChecked() && !address1.equals("")) {
				// Stripping the unit suffix from the label gives back the number. For example,
				// "19" plus the hour suffix becomes 19, which is also the wheel index.
				int ho = Integer.parseInt(cities[hour1.getCurrentItem()].replace(hour, ""));
				int mi = Integer.parseInt(cities_min[min1.getCurrentItem()].replace(min, ""));
				// Seconds from now until the chosen time today. At 17:30:15 with 19:00 chosen:
				// (19-17)*3600 + (0-30)*60 - 15 = 7200 - 1800 - 15 = 5385.
				int dinshitime = (ho - htime) * 3600 + (mi - mtime) * 60 - sctime;
				Log.e("定时1", "------------" + dinshitime + "秒");

				// A chosen time equal to now or already past today gives zero or less. In that
				// case only a toast is shown, nothing is sent, and the stored Sunset1 value is
				// left as it was.
				if (dinshitime <= 0) {
					MyToast.show(context, R.string.timeout);
				} else {
					// The time is stored without zero padding. For example, 7 and 5 become "7:5",
					// which setView parses back to wheel positions 7 and 5.
					UtilSharedPreference
							.saveString(
									context,
									"Sunset1",
									(ho + "").replace(hour, "") + ":"
											+ (mi + "").replace(min, ""));

					// Timer command carrying the seconds left until the chosen time as three bytes
					byte[] sum = new byte[] { 0x0b, 7, 4, 1, (byte) (dinshitime >> 16), (byte) ((dinshitime >> 8) % 256), (byte) (dinshitime & 0xff), 0x0d };
					// The second argument selects the room, 1 to 4, matching the removeIndex that
					// sendY passes.
					MyApplication.bleService.send(sum, 1);

				}

			} else {
				// A stored timer is cancelled on the lamp too, as on the ordinary screen.
				if (!UtilSharedPreference.getStringValue(context, "Sunset1", "").equals("")) {
					// The cancel is the same frame with all three count bytes set to zero.
					MyApplication.bleService.send(new byte[] { 0x0b, 7, 4, 1, 0, 0, 0, 0x0d }, 1);
				}
				// The key is cleared in this branch whether or not a cancel was sent, so the next
				// visit shows the switch off.
				UtilSharedPreference.saveString(context, "Sunset1", "");
			}

			// Rooms 2 to 4 repeat the room 1 steps with their own wheels, preference keys and room
			// number.
			if (swt_dev2_common.isChecked() && !address2.equals("")) {
				int ho = Integer.parseInt(cities[hour2.getCurrentItem()].replace(hour, ""));
				int mi = Integer.parseInt(cities_min[min2.getCurrentItem()].replace(min, ""));
				int dinshitime = (ho - htime) * 3600 + (mi - mtime) * 60 - sctime;
				Log.e("定时2", "------------" + dinshitime + "秒");

				if (dinshitime <= 0) {
					MyToast.show(context, R.string.timeout);
				} else {
					UtilSharedPreference
							.saveString(
									context,
									"Sunset2",
									(ho + "").replace(hour, "") + ":"
											+ (mi + "").replace(min, ""));

					// The seconds are packed big-endian into three bytes. 5385 = 0x1509 gives
					// 0x00, 0x15, 0x09. The largest reachable value is 86340 (23:59 chosen at
					// 00:00:00), which is 0x015144 and still fits.
					byte[] sum = new byte[] { 0x0b, 7, 4, 1, (byte) (dinshitime >> 16), (byte) ((dinshitime >> 8) % 256), (byte) (dinshitime & 0xff), 0x0d };
					MyApplication.bleService.send(sum, 2);

				}

			} else {
				if (!UtilSharedPreference.getStringValue(context, "Sunset2", "").equals("")) {
					MyApplication.bleService.send(new byte[] { 0x0b, 7, 4, 1, 0, 0, 0, 0x0d }, 2);
				}
				UtilSharedPreference.saveString(context, "Sunset2", "");
			}

			if (swt_dev3_common.isChecked() && !address3.equals("")) {
				int ho = Integer.parseInt(cities[hour3.getCurrentItem()].replace(hour, ""));
				int mi = Integer.parseInt(cities_min[min3.getCurrentItem()].replace(min, ""));
				int dinshitime = (ho - htime) * 3600 + (mi - mtime) * 60 - sctime;
				Log.e("定时3", "------------" + dinshitime + "秒");

				if (dinshitime <= 0) {
					MyToast.show(context, R.string.timeout);
				} else {
					UtilSharedPreference
							.saveString(
									context,
									"Sunset3",
									(ho + "").replace(hour, "") + ":"
											+ (mi + "").replace(min, ""));

					byte[] sum = new byte[] { 0x0b, 7, 4, 1, (byte) (dinshitime >> 16), (byte) ((dinshitime >> 8) % 256), (byte) (dinshitime & 0xff), 0x0d };
					MyApplication.bleService.send(sum, 3);

				}

			} else {
				if (!UtilSharedPreference.getStringValue(context, "Sunset3", "").equals("")) {
					MyApplication.bleService.send(new byte[] { 0x0b, 7, 4, 1, 0, 0, 0, 0x0d }, 3);
				}
				UtilSharedPreference.saveString(context, "Sunset3", "");
			}

			if (swt_dev4_common.isChecked() && !address4.equals("")) {
				int ho = Integer.parseInt(cities[hour4.getCurrentItem()].replace(hour, ""));
				int mi = Integer.parseInt(cities_min[min4.getCurrentItem()].replace(min, ""));
				int dinshitime = (ho - htime) * 3600 + (mi - mtime) * 60 - sctime;
				Log.e("定时4", "------------" + dinshitime + "秒");

				if (dinshitime <= 0) {
					MyToast.show(context, R.string.timeout);
				} else {
					UtilSharedPreference
							.saveString(
									context,
									"Sunset4",
									(ho + "").replace(hour, "") + ":"
											+ (mi + "").replace(min, ""));

					byte[] sum = new byte[] { 0x0b, 7, 4, 1, (byte) (dinshitime >> 16), (byte) ((dinshitime >> 8) % 256), (byte) (dinshitime & 0xff), 0x0d };
					MyApplication.bleService.send(sum, 4);

				}

			} else {
				if (!UtilSharedPreference.getStringValue(context, "Sunset4", "").equals("")) {
					MyApplication.bleService.send(new byte[] { 0x0b, 7, 4, 1, 0, 0, 0, 0x0d }, 4);
				}
				UtilSharedPreference.saveString(context, "Sunset4", "");
			}

			// sunsetenable depends only on the switches. A checked room with no address, or with a
			// time that was rejected, still counts as on.
			if (swt_dev1_common.isChecked() | swt_dev2_common.isChecked()
					| swt_dev3_common.isChecked() | swt_dev4_common.isChecked()) {
				UtilSharedPreference.saveBoolean(context, "sunsetenable", true);
			} else {
				UtilSharedPreference
						.saveBoolean(context, "sunsetenable", false);
			}

			// After finishing, a broadcast with action Confing.BLE_addMode2_Data is sent for any
			// receiver registered for it.
			ScreenSwitch.finish(context);
			Intent intent2 = new Intent(Confing.BLE_addMode2_Data);
			sendBroadcast(intent2);
			break;
		}
	}

	/**
	 * Turning a switch on shows its wheels and rewrites its time text as the now-time label
	 * followed by the current time. Turning it off only hides the wheels; the stored timer is
	 * cleared only when the user saves.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {

		case R.id.swt_dev1_common:
			if (isChecked) {
				linear_Timer1_common.setVisibility(View.VISIBLE);
				tv_now_time.setText(R.string.now_time);
				tv_now_time.append(TimeUntil.getNowTimeHM());
			} else {
				linear_Timer1_common.setVisibility(View.GONE);
			}
			break;
		case R.id.swt_dev2_common:
			if (isChecked) {
				linear_Timer2_common.setVisibility(View.VISIBLE);
				tv_now2_time.setText(R.string.now_time);
				tv_now2_time.append(TimeUntil.getNowTimeHM());
			} else {
				linear_Timer2_common.setVisibility(View.GONE);
			}
			break;
		case R.id.swt_dev3_common:
			if (isChecked) {
				linear_Timer3_common.setVisibility(View.VISIBLE);
				tv_now3_time.setText(R.string.now_time);
				tv_now3_time.append(TimeUntil.getNowTimeHM());
			} else {
				linear_Timer3_common.setVisibility(View.GONE);
			}
			break;
		case R.id.swt_dev4_common:
			if (isChecked) {
				linear_Timer4_common.setVisibility(View.VISIBLE);
				tv_now4_time.setText(R.string.now_time);
				tv_now4_time.append(TimeUntil.getNowTimeHM());
			} else {
				linear_Timer4_common.setVisibility(View.GONE);
			}
			break;

		}
	}

	/**
	 * Feeds the hour wheels from cities. The item layout's city_name view holds each label, and
	 * getItem only delegates to the base class.
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {

		protected CityAdapter(Context context) {
			super(context, R.layout.city_holo_layout, NO_RESOURCE);

			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// 24 entries, so positions run from 0 to 23 and map straight to hours.
			return cities.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cities[index];
		}
	}

	/**
	 * Feeds the minute wheels from cities_min, using the same item layout and text view as
	 * CityAdapter.
	 */
	private class MinAdapter extends AbstractWheelTextAdapter {

		protected MinAdapter(Context context) {
			super(context, R.layout.city_holo_layout, NO_RESOURCE);

			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// 60 entries, so positions run from 0 to 59 and map straight to minutes.
			return cities_min.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cities_min[index];
		}
	}

	/**
	 * Builds the hex text "0a0504", then two parts from Y, two from W, then "0d", and sends it to
	 * room removeIndex. It sends only when bleService is non-null and that room's flag in
	 * MyApplication is set. Any removeIndex other than 1 to 4 sends nothing.
	 */
	private void sendY(String Y, String W, int removeIndex) {
		switch (removeIndex) {
		case 1:
			if (MyApplication.bleService != null && MyApplication.Chable) {
				// With Y "1a3" and W "5", the text is "0a0504" + "01" + "a3" + "00" + "05" + "0d"
				// before Tools.hexStringToBytes converts it.
				String[] Ys = Hexstrto2str(Y);
				String[] Ws = Hexstrto2str(W);
				Log.e("y _ w", Ys[0] + Ys[1] + "  " + Ws[0] + Ws[1]);
				MyApplication.bleService.send(Tools
						.hexStringToBytes("0a0504" + Ys[0] + Ys[1] + Ws[0]
								+ Ws[1] + "0d"), removeIndex);
			}
			break;
		case 2:
			if (MyApplication.bleService != null && MyApplication.Chable_room2) {
				String[] Ys = Hexstrto2str(Y);
				String[] Ws = Hexstrto2str(W);
				Log.e("y _ w", Ys[0] + Ys[1] + "  " + Ws[0] + Ws[1]);
				MyApplication.bleService.send(Tools
						.hexStringToBytes("0a0504" + Ys[0] + Ys[1] + Ws[0]
								+ Ws[1] + "0d"), removeIndex);
			}
			break;
		case 3:
			if (MyApplication.bleService != null && MyApplication.Chable_room3) {
				String[] Ys = Hexstrto2str(Y);
				String[] Ws = Hexstrto2str(W);
				Log.e("y _ w", Ys[0] + Ys[1] + "  " + Ws[0] + Ws[1]);
				MyApplication.bleService.send(Tools
						.hexStringToBytes("0a0504" + Ys[0] + Ys[1] + Ws[0]
								+ Ws[1] + "0d"), removeIndex);
			}
			break;
		case 4:
			if (MyApplication.bleService != null && MyApplication.Chable_room4) {
				String[] Ys = Hexstrto2str(Y);
				String[] Ws = Hexstrto2str(W);
				Log.e("y _ w", Ys[0] + Ys[1] + "  " + Ws[0] + Ws[1]);
				MyApplication.bleService.send(Tools
						.hexStringToBytes("0a0504" + Ys[0] + Ys[1] + Ws[0]
								+ Ws[1] + "0d"), removeIndex);
			}

			break;
		}
	}

	/**
	 * Returns the lowercase hex digits of numb without padding; for example, 300 gives "12c".
	 */
	private String toHexString(int numb) {
		return Integer.toHexString(numb);
	}

	// Splits a hex string into its high part and its last two digits
	private String[] Hexstrto2str(String R) {
		String r1, r2;

		String[] str = new String[2];

		// The last two characters become the low part. What comes before them is padded to two
		// digits when it has one digit or none. For example, "1a3" gives "01" and "a3", and "ff"
		// gives "00" and "ff".
		if (R.length() >= 2) {

			if (R.substring(0, R.length() - 2).length() == 0) {
				r1 = "00";
			} else if (R.substring(0, R.length() - 2).length() == 1) {
				r1 = "0" + R.substring(0, R.length() - 2);
			} else {
				// Three or more leading characters are kept as they are, so "12345" gives "123"
				// and "45".
				r1 = R.substring(0, R.length() - 2);
			}

			r2 = R.substring(R.length() - 2);

		} else if (R.length() == 1) {
			// A single digit becomes "0" followed by that digit, with a high part of "00".
			r1 = "00";
			r2 = "0" + R;
		} else {
			// An empty string yields "00" and an empty low part.
			r1 = "00";
			r2 = R;
		}

		str[0] = r1;
		str[1] = r2;

		return str;
	}

}
