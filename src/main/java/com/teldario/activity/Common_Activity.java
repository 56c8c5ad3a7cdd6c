/*
 * Shows one timer row for each of four stored device addresses, each row having a switch and an
 * hour/minute wheel pair, and sends countdown packets through the app-wide BLE service when the
 * top-right button is pressed. onCreate wires the header, then setView restores each row from
 * shared preferences: a non-empty "CommonN" value ("H:M") turns the switch on and sets the wheels,
 * while a non-empty "SunsetN" or an empty "addressN" hides the row. Toggling a switch only shows
 * or hides its wheels. onClick then cancels, or computes and sends, each slot's timer, stores
 * whether any switch is on, closes the screen and broadcasts Confing.BLE_addMode1_Data.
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
import com.teldario.until.UtilSharedPreference;
import com.teldario.weidiwei.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Acts as its own click listener for the header controls and checked-change listener for the four
 * switches, so the ids handled in onClick and onCheckedChanged must match the layout ids.
 */
public class Common_Activity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Same object as this; kept so listener registration and preference calls can pass the
	 * activity as both listener and Context.
	 */
	private Common_Activity context;
	private RelativeLayout rela_topback;
	private Button rela_topright;
	private TextView tv_toptitle;
	// 界面布局控件
	private WheelView hour1;
	private WheelView min1;
	private WheelView hour2;
	private WheelView min2;
	private WheelView hour3;
	private WheelView min3;
	private WheelView hour4;
	private WheelView min4;
	// 时间显示控件
	private TextView tv_now_time;
	private TextView tv_now2_time;
	private TextView tv_now3_time;
	private TextView tv_now4_time;
	// 开关
	private Switch swt_dev1_common;
	private Switch swt_dev2_common;
	private Switch swt_dev3_common;
	private Switch swt_dev4_common;
	// 设备名
	private TextView tv_devName1_common;
	private TextView tv_devName2_common;
	private TextView tv_devName3_common;
	private TextView tv_devName4_common;
	/**
	 * Device addresses loaded in setView from keys "address1".."address4"; an empty value hides
	 * that slot's row. Each address is also the preference key under which that device's display
	 * name is stored.
	 */
	private String address1 = "";
	private String address2 = "";
	private String address3 = "";
	private String address4 = "";
	// 线性布局
	private LinearLayout linear_Timer1_common;
	private LinearLayout linear_Timer2_common;
	private LinearLayout linear_Timer3_common;
	private LinearLayout linear_Timer4_common;
	private LinearLayout linear_light1_common;
	private LinearLayout linear_light2_common;
	private LinearLayout linear_light3_common;
	private LinearLayout linear_light4_common;
	/**
	 * Hour labels "00"+suffix through "23"+suffix; the index equals the hour value, so a wheel
	 * position can be saved and restored as a plain number.
	 */
	private String[] cities;
	/**
	 * Minute labels "00" through "59" with the minute suffix; like cities, position 0 is minute 0.
	 */
	private String[] cities_min;

	/**
	 * Localized suffixes appended to every label; onClick strips them with replace to recover the
	 * number, e.g. "07"+hour becomes "07" and parses to 7.
	 */
	private String hour;
	private String min;

	/**
	 * setTopView and setView both read the context field, so it is assigned before either of them
	 * runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity);
		context = this;
		setTopView();
		setView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("", "tuichu" + "普通模式Activity" + "  断线true");
		MyApplication.Timing_sign = true;
	}

	// 设置添加view
	private void setView() {
		// Addresses are read into the fields first because the name lookups below use them as keys
		// and the visibility rules at the end test them for emptiness.
		address1 = UtilSharedPreference.getStringValue(context, "address1", "");
		address2 = UtilSharedPreference.getStringValue(context, "address2", "");
		address3 = UtilSharedPreference.getStringValue(context, "address3", "");
		address4 = UtilSharedPreference.getStringValue(context, "address4", "");
		tv_devName1_common = (TextView) findViewById(R.id.tv_devName1_common);
		tv_devName2_common = (TextView) findViewById(R.id.tv_devName2_common);
		tv_devName3_common = (TextView) findViewById(R.id.tv_devName3_common);
		tv_devName4_common = (TextView) findViewById(R.id.tv_devName4_common);
		// The name is looked up under the address itself; if nothing is stored under that key, the
		// newRoom string is shown.
		tv_devName1_common.setText(UtilSharedPreference.getStringValue(context,
				address1, getResources().getString(R.string.newRoom)));
		tv_devName2_common.setText(UtilSharedPreference.getStringValue(context,
				address2, getResources().getString(R.string.newRoom)));
		tv_devName3_common.setText(UtilSharedPreference.getStringValue(context,
				address3, getResources().getString(R.string.newRoom)));
		tv_devName4_common.setText(UtilSharedPreference.getStringValue(context,
				address4, getResources().getString(R.string.newRoom)));

		// Both label arrays must exist before the adapters are attached, because CityAdapter and
		// MinAdapter read cities and cities_min whenever the wheel asks for an item.
		hour = getResources().getString(R.string.hour);// 小时
		cities = new String[] { "00" + hour, "01" + hour, "02" + hour,
				"03" + hour, "04" + hour, "05" + hour, "06" + hour,
				"07" + hour, "08" + hour, "09" + hour, "10" + hour,
				"11" + hour, "12" + hour, "13" + hour, "14" + hour,
				"15" + hour, "16" + hour, "17" + hour, "18" + hour,
				"19" + hour, "20" + hour, "21" + hour, "22" + hour,
				"23" + hour };
		min = getResources().getString(R.string.min);// 分钟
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
		// All eight wheels get the same look and five visible rows; the four hour wheels use the
		// hour labels and the four minute wheels use the minute labels, each through its own
		// adapter instance.
		hour1 = (WheelView) findViewById(R.id.time_hour1);
		hour1.setVisibleItems(5);
		hour1.setWheelBackground(R.drawable.wheel_bg_holo);
		hour1.setWheelForeground(R.drawable.wheel_val_holo);
		hour1.setViewAdapter(new CityAdapter(this));

		hour2 = (WheelView) findViewById(R.id.time_hour2);
		hour2.setVisibleItems(5);
		hour2.setWheelBackground(R.drawable.wheel_bg_holo);
		hour2.setWheelForeground(R.drawable.wheel_val_holo);
		hour2.setViewAdapter(new CityAdapter(this));

		hour3 = (WheelView) findViewById(R.id.time_hour3);
		hour3.setVisibleItems(5);
		hour3.setWheelBackground(R.drawable.wheel_bg_holo);
		hour3.setWheelForeground(R.drawable.wheel_val_holo);
		hour3.setViewAdapter(new CityAdapter(this));

		hour4 = (WheelView) findViewById(R.id.time_hour4);
		hour4.setVisibleItems(5);
		hour4.setWheelBackground(R.drawable.wheel_bg_holo);
		hour4.setWheelForeground(R.drawable.wheel_val_holo);
		hour4.setViewAdapter(new CityAdapter(this));

		min1 = (WheelView) findViewById(R.id.time_min1);
		min1.setVisibleItems(5);
		min1.setWheelBackground(R.drawable.wheel_bg_holo);
		min1.setWheelForeground(R.drawable.wheel_val_holo);
		min1.setViewAdapter(new MinAdapter(this));

		min2 = (WheelView) findViewById(R.id.time_min2);
		min2.setVisibleItems(5);
		min2.setWheelBackground(R.drawable.wheel_bg_holo);
		min2.setWheelForeground(R.drawable.wheel_val_holo);
		min2.setViewAdapter(new MinAdapter(this));

		min3 = (WheelView) findViewById(R.id.time_min3);
		min3.setVisibleItems(5);
		min3.setWheelBackground(R.drawable.wheel_bg_holo);
		min3.setWheelForeground(R.drawable.wheel_val_holo);
		min3.setViewAdapter(new MinAdapter(this));

		min4 = (WheelView) findViewById(R.id.time_min4);
		min4.setVisibleItems(5);
		min4.setWheelBackground(R.drawable.wheel_bg_holo);
		min4.setWheelForeground(R.drawable.wheel_val_holo);
		min4.setViewAdapter(new MinAdapter(this));

		// Each row shows the current time once at creation; only onCheckedChanged refreshes a
		// row's text later, when its switch is turned on.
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

		// "CommonN" holds a saved timer as "H:M", or "" when that slot is off; "SunsetN" is only
		// tested for emptiness here.
		String common1 = UtilSharedPreference.getStringValue(context, "Common1", "");
		String common2 = UtilSharedPreference.getStringValue(context, "Common2", "");
		String common3 = UtilSharedPreference.getStringValue(context, "Common3", "");
		String common4 = UtilSharedPreference.getStringValue(context, "Common4", "");

		String sunset1 = UtilSharedPreference.getStringValue(context, "Sunset1", "");
		String sunset2 = UtilSharedPreference.getStringValue(context, "Sunset2", "");
		String sunset3 = UtilSharedPreference.getStringValue(context, "Sunset3", "");
		String sunset4 = UtilSharedPreference.getStringValue(context, "Sunset4", "");
		// A saved "7:5" splits into ["7","5"], putting the hour wheel at position 7 and the minute
		// wheel at 5, shown as labels "07" and "05". The listeners are already attached, so
		// setChecked also runs onCheckedChanged whenever the state changes, repeating the
		// visibility change and refreshing the row's time text.
		if (!common1.equals("")) {
			swt_dev1_common.setChecked(true);
			linear_Timer1_common.setVisibility(View.VISIBLE);
			String[] hs = common1.split(":");
			hour1.setCurrentItem(Integer.parseInt(hs[0]));
			min1.setCurrentItem(Integer.parseInt(hs[1]));
		} else {
			swt_dev1_common.setChecked(false);
			linear_Timer1_common.setVisibility(View.GONE);
		}
		if (!common2.equals("")) {
			swt_dev2_common.setChecked(true);
			linear_Timer2_common.setVisibility(View.VISIBLE);
			String[] hs = common2.split(":");
			hour2.setCurrentItem(Integer.parseInt(hs[0]));
			min2.setCurrentItem(Integer.parseInt(hs[1]));
		} else {
			swt_dev2_common.setChecked(false);
			linear_Timer2_common.setVisibility(View.GONE);
		}
		if (!common3.equals("")) {
			swt_dev3_common.setChecked(true);
			linear_Timer3_common.setVisibility(View.VISIBLE);
			String[] hs = common3.split(":");
			hour3.setCurrentItem(Integer.parseInt(hs[0]));
			min3.setCurrentItem(Integer.parseInt(hs[1]));
		} else {
			swt_dev3_common.setChecked(false);
			linear_Timer3_common.setVisibility(View.GONE);
		}
		if (!common4.equals("")) {
			swt_dev4_common.setChecked(true);
			linear_Timer4_common.setVisibility(View.VISIBLE);
			String[] hs = common4.split(":");
			hour4.setCurrentItem(Integer.parseInt(hs[0]));
			min4.setCurrentItem(Integer.parseInt(hs[1]));
		} else {
			swt_dev4_common.setChecked(false);
			linear_Timer4_common.setVisibility(View.GONE);
		}
		// Runs after the timer checks and so overrides them: a non-empty SunsetN or an empty
		// address hides both the device row and its timer wheels, even if CommonN is saved. The
		// single | evaluates both tests. The else branch shows only the device row and leaves the
		// timer visibility set above.
		if (!sunset1.equals("") | address1.equals("")) {// 日出日落打开或无设备地址，隐藏定时器以及灯
			linear_light1_common.setVisibility(View.GONE);
			linear_Timer1_common.setVisibility(View.GONE);
		} else {
			linear_light1_common.setVisibility(View.VISIBLE);
		}
		if (!sunset2.equals("") | address2.equals("")) {
			linear_light2_common.setVisibility(View.GONE);
			linear_Timer2_common.setVisibility(View.GONE);
		} else {
			linear_light2_common.setVisibility(View.VISIBLE);
		}
		if (!sunset3.equals("") | address3.equals("")) {
			linear_light3_common.setVisibility(View.GONE);
			linear_Timer3_common.setVisibility(View.GONE);
		} else {
			linear_light3_common.setVisibility(View.VISIBLE);
		}
		if (!sunset4.equals("") | address4.equals("")) {
			linear_light4_common.setVisibility(View.GONE);
			linear_Timer4_common.setVisibility(View.GONE);
		} else {
			linear_light4_common.setVisibility(View.VISIBLE);
		}
	}

	// 顶部设置
	private void setTopView() {
		// The back area closes the screen without saving anything; the right button triggers the
		// save-and-send path in onClick.
		rela_topback = (RelativeLayout) findViewById(R.id.rela_topback);
		rela_topright = (Button) findViewById(R.id.rela_topright);
		tv_toptitle = (TextView) findViewById(R.id.tv_toptitle);
		rela_topback.setOnClickListener(context);
		rela_topright.setOnClickListener(context);
		tv_toptitle.setText(R.string.common_mode);
	}

	@Override
	public void onClick(View v) {
		// The back case finishes without touching preferences or sending any packet.
		switch (v.getId()) {
		case R.id.rela_topback:
			ScreenSwitch.finish(context);
			break;
		case R.id.rela_topright:
			Log.e("", hour1.getCurrentItem() + "");
			Log.e("", min1.getCurrentItem() + "");
			// The current time is split once, so all four slots are measured from the same
			// instant; getNowTimeHM must therefore return at least three colon-separated numbers,
			// hour, minute and second.
			String timehs = TimeUntil.getNowTimeHM();
			int htime = Integer.parseInt(timehs.split(":")[0]);
			int mtime = Integer.parseInt(timehs.split(":")[1]);
			int sctime = Integer.parseInt(timehs.split(":")[2]);

			// Addresses are re-read into locals that shadow the fields, so a slot is treated as
			// off whenever its stored address is now empty, even if its switch is checked.
			String address1 = UtilSharedPreference.getStringValue(this,
					"address1", "");
			String address2 = UtilSharedPreference.getStringValue(this,
					"address2", "");
			String address3 = UtilSharedPreference.getStringValue(this,
					"address3", "");
			String address4 = UtilSharedPreference.getStringValue(this,
					"address4", "");

			// Off branch: a cancel packet goes out only if a timer had been saved, then the saved
			// value is cleared either way, so a slot that was never set sends nothing.
			if (!swt_dev1_common.isChecked() | address1.equals("")) {
				String common1 = UtilSharedPreference.getStringValue(context,
						"Common1", "");
				if (!common1.equals("")) {
					// 发送下去取消定时命令
					byte[] sum = new byte[8];
					// The cancel packet has the same fixed bytes 0-2 and 7 as the set packet, with
					// all three time bytes zero; sum[3] is never assigned and stays 0 from array
					// creation.
					sum[0] = (byte) 0x0B;
					sum[1] = (byte) 0x07;
					sum[2] = (byte) 0x04;
					sum[4] = (byte) 0x0;
					sum[5] = (byte) 0x0;
					sum[6] = (byte) 0x0;
					sum[7] = (byte) 0x0D;
					// The second argument is the slot number: 1 here, 2 to 4 in the blocks below.
					MyApplication.bleService.send(sum, 1);
				}
				UtilSharedPreference.saveString(context, "Common1", "");
			} else {
				// The wheel position is mapped back through the label array and stripped of its
				// suffix, e.g. the hour label "16"+hour gives 16.
				int ho = Integer.parseInt(cities[hour1.getCurrentItem()]
						.replace(hour, ""));
				int mi = Integer.parseInt(cities_min[min1.getCurrentItem()]
						.replace(min, ""));
				// Seconds from now until the chosen time today; e.g. at 14:30:20 a choice of 16:45
				// gives (16-14)*3600 + (45-30)*60 - 20 = 8080. A time at or before now gives zero
				// or less, with no rollover to the next day.
				int dinshitime = (ho - htime) * 3600 + (mi - mtime) * 60
						- sctime;
				Log.e("定时1", "------------" + dinshitime + "秒");
				// A non-positive delay only shows the timeout toast; the preference and the device
				// keep what they held before, and the remaining slots and the finish still run.
				if (dinshitime <= 0) {
					MyToast.show(context, R.string.timeout);
				} else {
					// Saved without zero padding, e.g. 7 and 5 become "7:5", which setView parses
					// back with parseInt.
					UtilSharedPreference.saveString(context, "Common1",
							(ho + "").replace(hour, "") + ":"
									+ (mi + "").replace(min, ""));
					// 发送下去定时命令
					byte[] sum = new byte[8];
					sum[0] = (byte) 0x0B;
					sum[1] = (byte) 0x07;
					sum[2] = (byte) 0x04;
					// The delay is packed big-endian into bytes 4-6: 8080 gives 8080>>16 = 0,
					// (8080>>8)%256 = 31, and 8080&0xff = 144, which casts to byte -112 (0x90).
					// Any positive delay here is below 24*3600 = 86400, which fits in these three
					// bytes.
					sum[4] = (byte) (dinshitime >> 16);
					int shi3 = dinshitime >> 8;
					sum[5] = (byte) (shi3 % 256);
					sum[6] = (byte) (dinshitime & 0xff);
					sum[7] = (byte) 0x0D;
					MyApplication.bleService.send(sum, 1);
				}
			}
			// Slots 2 to 4 repeat slot 1's logic with their own switch, wheels, preference keys
			// and slot number.
			if (!swt_dev2_common.isChecked() | address2.equals("")) {
				String common2 = UtilSharedPreference.getStringValue(context,
						"Common2", "");
				if (!common2.equals("")) {
					// 发送下去取消定时命令
					byte[] sum = new byte[8];
					sum[0] = (byte) 0x0B;
					sum[1] = (byte) 0x07;
					sum[2] = (byte) 0x04;
					sum[4] = (byte) 0x0;
					sum[5] = (byte) 0x0;
					sum[6] = (byte) 0x0;
					sum[7] = (byte) 0x0D;
					MyApplication.bleService.send(sum, 2);
				}
				UtilSharedPreference.saveString(context, "Common2", "");
			} else {
				int ho = Integer.parseInt(cities[hour2.getCurrentItem()]
						.replace(hour, ""));
				int mi = Integer.parseInt(cities_min[min2.getCurrentItem()]
						.replace(min, ""));
				int dinshitime = (ho - htime) * 3600 + (mi - mtime) * 60
						- sctime;
				Log.e("定时2", "------------" + dinshitime + "秒");
				if (dinshitime <= 0) {
					MyToast.show(context, R.string.timeout);
				} else {
					UtilSharedPreference.saveString(context, "Common2",
							(ho + "").replace(hour, "") + ":"
									+ (mi + "").replace(min, ""));
					// 发送下去定时命令
					byte[] sum = new byte[8];
					sum[0] = (byte) 0x0B;
					sum[1] = (byte) 0x07;
					sum[2] = (byte) 0x04;
					sum[4] = (byte) (dinshitime >> 16);
					int shi3 = dinshitime >> 8;
					sum[5] = (byte) (shi3 % 256);
					sum[6] = (byte) (dinshitime & 0xff);
					sum[7] = (byte) 0x0D;
					MyApplication.bleService.send(sum, 2);
				}
			}
			if (!swt_dev3_common.isChecked() | address3.equals("")) {
				String common3 = UtilSharedPreference.getStringValue(context,
						"Common3", "");
				if (!common3.equals("")) {
					// 发送下去取消定时命令
					byte[] sum = new byte[8];
					sum[0] = (byte) 0x0B;
					sum[1] = (byte) 0x07;
					sum[2] = (byte) 0x04;
					sum[4] = (byte) 0x0;
					sum[5] = (byte) 0x0;
					sum[6] = (byte) 0x0;
					sum[7] = (byte) 0x0D;
					MyApplication.bleService.send(sum, 3);
				}
				UtilSharedPreference.saveString(context, "Common3", "");
			} else {
				int ho = Integer.parseInt(cities[hour3.getCurrentItem()]
						.replace(hour, ""));
				int mi = Integer.parseInt(cities_min[min3.getCurrentItem()]
						.replace(min, ""));
				int dinshitime = (ho - htime) * 3600 + (mi - mtime) * 60
						- sctime;
				Log.e("定时3", "------------" + dinshitime + "秒");
				if (dinshitime <= 0) {
					MyToast.show(context, R.string.timeout);
				} else {
					UtilSharedPreference.saveString(context, "Common3",
							(ho + "").replace(hour, "") + ":"
									+ (mi + "").replace(min, ""));
					// 发送下去定时命令
					byte[] sum = new byte[8];
					sum[0] = (byte) 0x0B;
					sum[1] = (byte) 0x07;
					sum[2] = (byte) 0x04;
					sum[4] = (byte) (dinshitime >> 16);
					int shi3 = dinshitime >> 8;
					sum[5] = (byte) (shi3 % 256);
					sum[6] = (byte) (dinshitime & 0xff);
					sum[7] = (byte) 0x0D;
					MyApplication.bleService.send(sum, 3);
				}
			}
			if (!swt_dev4_common.isChecked() | address4.equals("")) {
				String common4 = UtilSharedPreference.getStringValue(context,
						"Common4", "");
				if (!common4.equals("")) {
					// 发送下去取消定时命令
					byte[] sum = new byte[8];
					sum[0] = (byte) 0x0B;
					sum[1] = (byte) 0x07;
					sum[2] = (byte) 0x04;
					sum[4] = (byte) 0x0;
					sum[5] = (byte) 0x0;
					sum[6] = (byte) 0x0;
					sum[7] = (byte) 0x0D;
					MyApplication.bleService.send(sum, 4);
				}
				UtilSharedPreference.saveString(context, "Common4", "");
			} else {
				int ho = Integer.parseInt(cities[hour4.getCurrentItem()]
						.replace(hour, ""));
				int mi = Integer.parseInt(cities_min[min4.getCurrentItem()]
						.replace(min, ""));
				int dinshitime = (ho - htime) * 3600 + (mi - mtime) * 60
						- sctime;
				Log.e("定时4", "------------" + dinshitime + "秒");
				if (dinshitime <= 0) {
					MyToast.show(context, R.string.timeout);
				} else {
					UtilSharedPreference.saveString(context, "Common4",
							(ho + "").replace(hour, "") + ":"
									+ (mi + "").replace(min, ""));
					// 发送下去定时命令
					byte[] sum = new byte[8];
					sum[0] = (byte) 0x0B;
					sum[1] = (byte) 0x07;
					sum[2] = (byte) 0x04;
					sum[4] = (byte) (dinshitime >> 16);
					int shi3 = dinshitime >> 8;
					sum[5] = (byte) (shi3 % 256);
					sum[6] = (byte) (dinshitime & 0xff);
					sum[7] = (byte) 0x0D;
					MyApplication.bleService.send(sum, 4);
				}
			}

			// Non-short-circuit | over all four switches; stores true if any switch is checked,
			// including a checked slot whose address is empty or whose time was rejected.
			if ((swt_dev1_common.isChecked() | swt_dev2_common.isChecked()
					| swt_dev3_common.isChecked() | swt_dev4_common.isChecked())) {
				UtilSharedPreference.saveBoolean(context, "commonenable", true);
			} else {
				UtilSharedPreference.saveBoolean(context, "commonenable", false);
			}
			// Finishing and broadcasting come after all four slots are processed, so every packet
			// above is handed to the service before Confing.BLE_addMode1_Data is broadcast.
			ScreenSwitch.finish(context);
			Intent intent = new Intent(Confing.BLE_addMode1_Data);
			sendBroadcast(intent);
			break;
		}

	}

	/** 小时适配器 */
	private class CityAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected CityAdapter(Context context) {
			// Each wheel item inflates city_holo_layout and puts its label text into the city_name
			// view.
			super(context, R.layout.city_holo_layout, NO_RESOURCE);
			setItemTextResource(R.id.city_name);
		}

		/**
		 * Delegates unchanged to the base class.
		 */
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		/**
		 * Count and text both come from the outer cities array, so the wheel has 24 positions and
		 * shows the labels built in setView.
		 */
		@Override
		public int getItemsCount() {
			return cities.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cities[index];
		}
	}

	/** 分钟适配器 */
	private class MinAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected MinAdapter(Context context) {
			// Uses the same item layout and text view as the hour wheels.
			super(context, R.layout.city_holo_layout, NO_RESOURCE);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		/**
		 * Count and text come from cities_min, giving 60 positions.
		 */
		@Override
		public int getItemsCount() {
			return cities_min.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cities_min[index];
		}
	}

	/**
	 * Only shows or hides a row's wheels and refreshes its current-time text; preferences and the
	 * device change only when onClick runs for the right button. setView's setChecked calls also
	 * reach this method.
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

		default:
			break;
		}
	}
}
