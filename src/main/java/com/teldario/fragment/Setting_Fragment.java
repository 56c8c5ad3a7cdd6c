/*
 * Runs the settings screen for up to four room slots, each tied to a Bluetooth device address kept
 * in UtilSharedPreference, along with editable mode names, toggle switches, per-room password
 * state and a factory reset. onCreateView inflates the layout, and setView looks up every view,
 * loads the stored state and registers a broadcast receiver that refreshes the status labels and
 * password indicators. User actions open dialogs for device scan, rename, delete, set or cancel
 * password, and reset. These dialogs write preferences, send byte commands through
 * MyApplication.bleService, redraw the screen through initroom and pwd_iv, then broadcast
 * BLE_ChangeMode_Data so other screens reload. The address1..address4 fields, list_address,
 * list_device and list_rssi are shared by these paths, and the receiver is registered in
 * onCreateView and unregistered in onDestroy.
 */
package com.teldario.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.teldario.activity.Common_Activity;
import com.teldario.activity.SetSun_Activity;
import com.teldario.application.MyApplication;
import com.teldario.config.Confing;
import com.teldario.until.MyToast;
import com.teldario.until.ScreenSwitch;
import com.teldario.until.Tools;
import com.teldario.until.UtilSharedPreference;
import com.teldario.weidiwei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the click and checked-change listener for every view it wires, including the
 * views inside the layout-selection dialog, and both handlers dispatch on the view id.
 */
public class Setting_Fragment extends Fragment implements OnClickListener,
		OnCheckedChangeListener {
	/**
	 * Root of the inflated layout; setView finds every child view through it, so setView can only
	 * run after the inflate in onCreateView.
	 */
	private View view;
	/**
	 * Refers to this fragment itself, not to an Android Context; it is passed as the listener and
	 * used to reach getActivity() and getResources() from inner classes.
	 */
	private Setting_Fragment context;

	/**
	 * Holds the layout-selection dialog opened by linear_jiemian_setting; the four option clicks
	 * in onClick dismiss it, and those option ids only come in while this dialog is showing.
	 */
	private Dialog dialog;

	/**
	 * Tick player prepared in setView from the raw effect_tick resource; it is set to null when
	 * preparation throws IOException, and playsound checks for that.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Per-slot detail rows; initroom shows row N only when slot N has a stored address.
	 */
	private LinearLayout linear_roommsg1_setting, linear_roommsg2_setting,
			linear_roommsg3_setting, linear_roommsg4_setting;
	/**
	 * Add-room labels; initroom shows one only when its slot address is empty, and a click opens
	 * the device scan for that slot number.
	 */
	private TextView tv_addroom1_setting, tv_addroom2_setting,
			tv_addroom3_setting, tv_addroom4_setting;
	/**
	 * Rename buttons; a click opens showChangeDialog with itemIndex 5 to 8 for rooms 1 to 4.
	 */
	private TextView tv_editroom1_setting, tv_editroom2_setting,
			tv_editroom3_setting, tv_editroom4_setting;
	/**
	 * Delete buttons; a click opens showNotitleDialog with zero-based index 0 to 3 for rooms 1 to
	 * 4.
	 */
	private TextView tv_delroom1_setting, tv_delroom2_setting,
			tv_delroom3_setting, tv_delroom4_setting;
	/**
	 * Room name labels, filled from the preference stored under the slot's address, or the newRoom
	 * string when that preference is absent.
	 */
	private TextView tv_devicename1_setting, tv_devicename2_setting,
			tv_devicename3_setting, tv_devicename4_setting;

	/**
	 * linear_Use_rights is hidden by pwd_iv when all four slot addresses are empty; linear_setPWDN
	 * rows follow the same per-slot visibility as the room rows.
	 */
	private LinearLayout linear_jiemian_setting, linear_setPWD1_setting,
			linear_setPWD2_setting, linear_setPWD3_setting,
			linear_setPWD4_setting, linear_Use_rights,
			linear_factoryset_setting;
	/**
	 * The iv_issetpwd texts are more than display: onClick compares their text with no_setPWD to
	 * choose between opening the set-password dialog and the cancel-password prompt.
	 */
	private TextView tv_jianmian_setting, iv_issetpwd1_jiemian,
			iv_issetpwd2_jiemian, iv_issetpwd3_jiemian,
			iv_issetpwd4_jiemian;
	/**
	 * Password-row labels; initroom and showChangeDialog keep them equal to the matching device
	 * name labels.
	 */
	private TextView tv_pwdName1_setting, tv_pwdName2_setting,
			tv_pwdName3_setting, tv_pwdName4_setting;
	/**
	 * Lock icons; pwd_iv switches each one between the setpwd and no_setpwd drawables together
	 * with the matching text.
	 */
	private ImageView iv_pwdlock1_setting, iv_pwdlock2_setting,
			iv_pwdlock3_setting, iv_pwdlock4_setting;
	private LinearLayout linear_common_mode, linear_sunset_mode;

	/**
	 * swt1 to swt9 are each saved under a preference key equal to the field name; swt_zidong is
	 * never saved and only sends a command through sendAuto.
	 */
	private Switch swt1_setting, swt2_setting, swt3_setting, swt4_setting,
			swt5_setting, swt6_setting, swt7_setting, swt8_setting,
			swt9_setting, swt_zidong;
	/**
	 * Mode name labels, backed by the keys summer_set, moon_set, sun_set, winter_set and
	 * other_set.
	 */
	private TextView tv_summer_setting, tv_moon_setting, tv_sun_setting,
			tv_winter_setting, tv_other_setting;
	/**
	 * Devices found by the current scan, in discovery order; Dialog_Adapter shows one row per
	 * entry.
	 */
	private List<BluetoothDevice> list_device;
	/**
	 * The four slot addresses in slot order, rebuilt by initroom, used by ScanCallback to keep
	 * devices already assigned to a slot out of the scan list.
	 */
	private List<String> list_address;
	/**
	 * Signal strengths; Dialog_Adapter reads entry i as the strength of list_device entry i, and
	 * ScanCallback appends to both lists together.
	 */
	private List<Integer> list_rssi;
	/**
	 * One adapter instance reused by every scan dialog; it reads list_device and list_rssi
	 * directly, so it must be notified after either list changes.
	 */
	private Dialog_Adapter dv_adapter;

	// 显示全局日落设置的变量
	private TextView tv_enable_ordinary, tv_enable_sunset;

	/**
	 * Creation order matters: context is assigned first, setView needs the inflated view, and the
	 * receiver is registered only after every view field it touches has been found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must precede setView, which passes context as the listener to each view.
		context = this;
		view = inflater.inflate(R.layout.setting_frag, container, false);
		setView();

		// Registered here and unregistered in onDestroy; if setView had not run first, an early
		// broadcast would reach null view fields.
		getActivity().registerReceiver(receiver, Confing.getfilter());
		return view;
	}

	/**
	 * Handler created with the no-argument constructor, so it is bound to the looper of the thread
	 * that builds the fragment; ScanCallback posts message 17 to it after adding a device.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 17 is the code ScanCallback sends with sendEmptyMessage; it only redraws the scan
			// list.
			case 17:
				dv_adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reacts to preference changes made by other screens. addMode1 refreshes both mode indicators,
	 * addMode2 refreshes only the sunset one, the two password-state actions show a toast and
	 * refresh the lock indicators, and the four notify actions only refresh the lock indicators.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A slot counts as configured when its Common key holds a non-empty string. For
			// example, Common1 "" and Common2 "x" give com2 true, so tv_enable_ordinary becomes
			// VISIBLE.
			if (action.equals(Confing.BLE_addMode1_Data)) {
				String common1 = UtilSharedPreference.getStringValue(getActivity(), "Common1",
								"");
				String common2 = UtilSharedPreference.getStringValue(getActivity(), "Common2",
								"");
				String common3 = UtilSharedPreference.getStringValue(getActivity(), "Common3",
								"");
				String common4 = UtilSharedPreference.getStringValue(getActivity(), "Common4",
						"");
				// Each comN below ends up equal to !commonN.equals(""); the initial false is
				// always overwritten.
				boolean com1 = false;
				boolean com2 = false;
				boolean com3 = false;
				boolean com4 = false;
				if (common1.equals("")) {
					com1 = false;
				} else {
					com1 = true;
				}
				if (common2.equals("")) {
					com2 = false;
				} else {
					com2 = true;
				}
				if (common3.equals("")) {
					com3 = false;
				} else {
					com3 = true;
				}
				if (common4.equals("")) {
					com4 = false;
				} else {
					com4 = true;
				}

				// The label is shown if at least one of the four slots is configured and hidden
				// only when all four are empty.
				if (com1 || com2 || com3 || com4) {
					tv_enable_ordinary.setVisibility(View.VISIBLE);
				} else {
					tv_enable_ordinary.setVisibility(View.GONE);
				}

				// Same test over the Sunset keys, driving tv_enable_sunset.
				String sunset1 = UtilSharedPreference.getStringValue(getActivity(),
						"Sunset1", "");
				String sunset2 = UtilSharedPreference.getStringValue(getActivity(),
						"Sunset2", "");
				String sunset3 = UtilSharedPreference.getStringValue(getActivity(),
						"Sunset3", "");
				String sunset4 = UtilSharedPreference.getStringValue(getActivity(),
						"Sunset4", "");
				boolean sun1 = false;
				boolean sun2 = false;
				boolean sun3 = false;
				boolean sun4 = false;
				if (sunset1.equals("")) {
					sun1 = false;
				} else {
					sun1 = true;
				}
				if (sunset2.equals("")) {
					sun2 = false;
				} else {
					sun2 = true;
				}
				if (sunset3.equals("")) {
					sun3 = false;
				} else {
					sun3 = true;
				}
				if (sunset4.equals("")) {
					sun4 = false;
				} else {
					sun4 = true;
				}

				// Visible when at least one Sunset key is non-empty, otherwise GONE.
				if (sun1 || sun2 || sun3 || sun4) {
					tv_enable_sunset.setVisibility(View.VISIBLE);
				} else {
					tv_enable_sunset.setVisibility(View.GONE);
				}

			} else if (action.equals(Confing.BLE_addMode2_Data)) {
				// For this action only the sunset indicator is recomputed; tv_enable_ordinary
				// keeps its current visibility.
				String sunset1 = UtilSharedPreference.getStringValue(getActivity(),
						"Sunset1", "");
				String sunset2 = UtilSharedPreference.getStringValue(getActivity(),
						"Sunset2", "");
				String sunset3 = UtilSharedPreference.getStringValue(getActivity(),
						"Sunset3", "");
				String sunset4 = UtilSharedPreference.getStringValue(getActivity(),
						"Sunset4", "");
				boolean sun1 = false;
				boolean sun2 = false;
				boolean sun3 = false;
				boolean sun4 = false;
				if (sunset1.equals("")) {
					sun1 = false;
				} else {
					sun1 = true;
				}
				if (sunset2.equals("")) {
					sun2 = false;
				} else {
					sun2 = true;
				}
				if (sunset3.equals("")) {
					sun3 = false;
				} else {
					sun3 = true;
				}
				if (sunset4.equals("")) {
					sun4 = false;
				} else {
					sun4 = true;
				}

				// Same four-way test as the addMode1 branch, applied to the sunset label.
				if (sun1 || sun2 || sun3 || sun4) {
					tv_enable_sunset.setVisibility(View.VISIBLE);
				} else {
					tv_enable_sunset.setVisibility(View.GONE);
				}

			} else if (action.equals(Confing.BLE_SETPWDState_Data)) {
				// A missing pwd extra reads as false, so it produces the failure toast.
				boolean sta = intent.getBooleanExtra("pwd", false);
				if (sta) {
					MyToast.show(getActivity(), R.string.setPWD_success);
				} else {
					MyToast.show(getActivity(), R.string.setPWD_defeat);
				}
				// The toast reports the device's answer, but the lock indicators come from the
				// stored issetpwd flags that pwd_iv reads again.
				pwd_iv();
			} else if (action.equals(Confing.BLE_cancelPWDState_Data)) {
				// The cancel result reuses the same success and failure strings as the set result.
				boolean sta = intent.getBooleanExtra("cancelpwd", false);
				if (sta) {
					MyToast.show(getActivity(), R.string.setPWD_success);
				} else {
					MyToast.show(getActivity(), R.string.setPWD_defeat);
				}
				pwd_iv();

			} else if (action.equals(Confing.BLE_NOTiFY)
					| action.equals(Confing.BLE_NOTiFY2)
					| action.equals(Confing.BLE_NOTiFY3)
					| action.equals(Confing.BLE_NOTiFY4)) {
				// The four notify actions are joined with the non-short-circuit |, so all four
				// comparisons are evaluated; a match only refreshes the lock indicators.
				pwd_iv();
			}
		}
	};

	/**
	 * Uses the cached address fields rather than reading preferences, so any caller that changes a
	 * slot address must call initroom first. The flag key is the address followed by issetpwdN:
	 * slot 1 with address "X" reads "Xissetpwd1", and an empty slot reads "issetpwd1".
	 */
	private void pwd_iv() {
		if (address1.equals("") && address2.equals("") && address3.equals("")
				&& address4.equals("")) {
			linear_Use_rights.setVisibility(View.GONE);
		} else {
			linear_Use_rights.setVisibility(View.VISIBLE);
		}

		// A true flag shows yes_setPWD with the setpwd drawable; anything else shows no_setPWD,
		// which onClick later treats as "no password yet".
		if (UtilSharedPreference.getBooleanValue(getActivity(), address1 + "issetpwd1")) {
			iv_issetpwd1_jiemian.setText(R.string.yes_setPWD);
			iv_pwdlock1_setting.setBackgroundResource(R.drawable.setpwd);
		} else {
			iv_issetpwd1_jiemian.setText(R.string.no_setPWD);
			iv_pwdlock1_setting.setBackgroundResource(R.drawable.no_setpwd);
		}

		// Slot 2 uses the suffix issetpwd2, so each slot's key stays separate even if two slots
		// ever held the same address.
		if (UtilSharedPreference.getBooleanValue(getActivity(), address2 + "issetpwd2")) {
			iv_issetpwd2_jiemian.setText(R.string.yes_setPWD);
			iv_pwdlock2_setting.setBackgroundResource(R.drawable.setpwd);

		} else {
			iv_issetpwd2_jiemian.setText(R.string.no_setPWD);
			iv_pwdlock2_setting.setBackgroundResource(R.drawable.no_setpwd);

		}
		if (UtilSharedPreference.getBooleanValue(getActivity(), address3 + "issetpwd3")) {
			iv_issetpwd3_jiemian.setText(R.string.yes_setPWD);
			iv_pwdlock3_setting.setBackgroundResource(R.drawable.setpwd);

		} else {
			iv_issetpwd3_jiemian.setText(R.string.no_setPWD);
			iv_pwdlock3_setting.setBackgroundResource(R.drawable.no_setpwd);

		}
		if (UtilSharedPreference.getBooleanValue(getActivity(), address4 + "issetpwd4")) {
			iv_issetpwd4_jiemian.setText(R.string.yes_setPWD);
			iv_pwdlock4_setting.setBackgroundResource(R.drawable.setpwd);

		} else {
			iv_issetpwd4_jiemian.setText(R.string.no_setPWD);
			iv_pwdlock4_setting.setBackgroundResource(R.drawable.no_setpwd);

		}

	}

	// 开关音效声音
	private void playsound() {
		// Plays only when the swt8_setting preference is true and the player was prepared; the
		// completion listener rewinds to 0, so each call replays the tick from its start.
		if (UtilSharedPreference.getBooleanValue(getActivity(), "swt8_setting") && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Cached slot addresses, where an empty string means an empty slot. setView and initroom load
	 * them, and pwd_iv, showCPWDDialog and showChangeDialog use them as preference key prefixes,
	 * so they must be reloaded after a slot is assigned or cleared.
	 */
	private String address1 = "";
	private String address2 = "";
	private String address3 = "";
	private String address4 = "";

	/**
	 * Order inside this method matters: addresses are loaded before pwd_iv reads them,
	 * list_address is created before initroom clears it, and the switches are found before
	 * initModeName sets their checked state.
	 */
	private void setView() {
		// Loaded here so the first pwd_iv call, which runs before initroom, sees the stored slots.
		address1 = UtilSharedPreference.getStringValue(getActivity(), "address1", "");
		address2 = UtilSharedPreference.getStringValue(getActivity(), "address2", "");
		address3 = UtilSharedPreference.getStringValue(getActivity(), "address3", "");
		address4 = UtilSharedPreference.getStringValue(getActivity(), "address4", "");

		// 初始化音频
		mediaPlayer = new MediaPlayer();
		// Rewinding at completion leaves the player prepared at position 0, so playsound can call
		// start again without another prepare.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// 播放结束时调用该函数
				player.seekTo(0);
			}
		});
		// A raw resource is stored inside the package file, so the descriptor comes with a start
		// offset and length that must be passed on to setDataSource.
		AssetFileDescriptor file = context.getResources().openRawResourceFd(
				R.raw.effect_tick);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			// The descriptor is closed once the data source is set and before prepare.
			file.close();
			mediaPlayer.setVolume(100, 100);
			// prepare is synchronous, so the player is ready when setView returns and playsound
			// can start it at once.
			mediaPlayer.prepare();
		} catch (IOException e) {
			// A failed load only turns off the tick sound; playsound skips a null player and the
			// rest of the screen still builds.
			mediaPlayer = null;

		}

		linear_Use_rights = (LinearLayout) view
				.findViewById(R.id.linear_Use_rights);
		// 修改房间名称以及更换设备
		list_device = new ArrayList<BluetoothDevice>();
		// Created together with list_device; the two lists are read pairwise by position.
		list_rssi = new ArrayList<Integer>();
		// Built once here and bound to each scan dialog's ListView in showSearchDV.
		dv_adapter = new Dialog_Adapter();

		linear_roommsg1_setting = (LinearLayout) view
				.findViewById(R.id.linear_roommsg1_setting);
		linear_roommsg2_setting = (LinearLayout) view
				.findViewById(R.id.linear_roommsg2_setting);
		linear_roommsg3_setting = (LinearLayout) view
				.findViewById(R.id.linear_roommsg3_setting);
		linear_roommsg4_setting = (LinearLayout) view
				.findViewById(R.id.linear_roommsg4_setting);

		tv_devicename1_setting = (TextView) view
				.findViewById(R.id.tv_devicename1_setting);
		tv_devicename2_setting = (TextView) view
				.findViewById(R.id.tv_devicename2_setting);
		tv_devicename3_setting = (TextView) view
				.findViewById(R.id.tv_devicename3_setting);
		tv_devicename4_setting = (TextView) view
				.findViewById(R.id.tv_devicename4_setting);

		tv_addroom1_setting = (TextView) view
				.findViewById(R.id.tv_addroom1_setting);
		tv_addroom2_setting = (TextView) view
				.findViewById(R.id.tv_addroom2_setting);
		tv_addroom3_setting = (TextView) view
				.findViewById(R.id.tv_addroom3_setting);
		tv_addroom4_setting = (TextView) view
				.findViewById(R.id.tv_addroom4_setting);

		tv_editroom1_setting = (TextView) view
				.findViewById(R.id.tv_editroom1_setting);
		tv_editroom2_setting = (TextView) view
				.findViewById(R.id.tv_editroom2_setting);
		tv_editroom3_setting = (TextView) view
				.findViewById(R.id.tv_editroom3_setting);
		tv_editroom4_setting = (TextView) view
				.findViewById(R.id.tv_editroom4_setting);

		tv_delroom1_setting = (TextView) view
				.findViewById(R.id.tv_delroom1_setting);
		tv_delroom2_setting = (TextView) view
				.findViewById(R.id.tv_delroom2_setting);
		tv_delroom3_setting = (TextView) view
				.findViewById(R.id.tv_delroom3_setting);
		tv_delroom4_setting = (TextView) view
				.findViewById(R.id.tv_delroom4_setting);

		// Every add, edit and delete label routes into onClick, which tells them apart by view id.
		tv_addroom1_setting.setOnClickListener(context);
		tv_addroom2_setting.setOnClickListener(context);
		tv_addroom3_setting.setOnClickListener(context);
		tv_addroom4_setting.setOnClickListener(context);

		tv_editroom1_setting.setOnClickListener(context);
		tv_editroom2_setting.setOnClickListener(context);
		tv_editroom3_setting.setOnClickListener(context);
		tv_editroom4_setting.setOnClickListener(context);

		tv_delroom1_setting.setOnClickListener(context);
		tv_delroom2_setting.setOnClickListener(context);
		tv_delroom3_setting.setOnClickListener(context);
		tv_delroom4_setting.setOnClickListener(context);

		// Must exist before initroom runs, since initroom clears it and refills it with the four
		// addresses.
		list_address = new ArrayList<String>();

		linear_jiemian_setting = (LinearLayout) view
				.findViewById(R.id.linear_jiemian_setting);
		linear_setPWD1_setting = (LinearLayout) view
				.findViewById(R.id.linear_setPWD1_setting);
		linear_setPWD2_setting = (LinearLayout) view
				.findViewById(R.id.linear_setPWD2_setting);
		linear_setPWD3_setting = (LinearLayout) view
				.findViewById(R.id.linear_setPWD3_setting);
		linear_setPWD4_setting = (LinearLayout) view
				.findViewById(R.id.linear_setPWD4_setting);
		linear_factoryset_setting = (LinearLayout) view
				.findViewById(R.id.linear_factoryset_setting);

		// The layout row, the four password rows and the reset row all dispatch through onClick.
		linear_jiemian_setting.setOnClickListener(context);
		linear_setPWD1_setting.setOnClickListener(context);
		linear_setPWD2_setting.setOnClickListener(context);
		linear_setPWD3_setting.setOnClickListener(context);
		linear_setPWD4_setting.setOnClickListener(context);
		linear_factoryset_setting.setOnClickListener(context);

		tv_jianmian_setting = (TextView) view
				.findViewById(R.id.tv_jianmian_setting);
		iv_issetpwd1_jiemian = (TextView) view
				.findViewById(R.id.iv_issetpwd1_jiemian);
		iv_issetpwd2_jiemian = (TextView) view
				.findViewById(R.id.iv_issetpwd2_jiemian);
		iv_issetpwd3_jiemian = (TextView) view
				.findViewById(R.id.iv_issetpwd3_jiemian);
		iv_issetpwd4_jiemian = (TextView) view
				.findViewById(R.id.iv_issetpwd4_jiemian);

		tv_pwdName1_setting = (TextView) view
				.findViewById(R.id.tv_pwdName1_setting);
		tv_pwdName2_setting = (TextView) view
				.findViewById(R.id.tv_pwdName2_setting);
		tv_pwdName3_setting = (TextView) view
				.findViewById(R.id.tv_pwdName3_setting);
		tv_pwdName4_setting = (TextView) view
				.findViewById(R.id.tv_pwdName4_setting);

		// 密码使用权
		iv_pwdlock1_setting = (ImageView) view
				.findViewById(R.id.iv_pwdlock1_setting);
		iv_pwdlock2_setting = (ImageView) view
				.findViewById(R.id.iv_pwdlock2_setting);
		iv_pwdlock3_setting = (ImageView) view
				.findViewById(R.id.iv_pwdlock3_setting);
		iv_pwdlock4_setting = (ImageView) view
				.findViewById(R.id.iv_pwdlock4_setting);
		// Runs with the addresses loaded at the top of this method, before initroom reloads them;
		// both read the same preference keys.
		pwd_iv();

		// Sets room and password row visibility and names from the stored addresses.
		initroom();
		// 模式设置
		linear_common_mode = (LinearLayout) view
				.findViewById(R.id.linear_common_mode);
		linear_sunset_mode = (LinearLayout) view
				.findViewById(R.id.linear_sunset_mode);
		linear_common_mode.setOnClickListener(context);
		linear_sunset_mode.setOnClickListener(context);
		// use_room_index 0 to 3 selects one of four layout label strings; any other stored value
		// leaves the label as the layout defines it. The fallback 0 shows quanjie.
		switch (UtilSharedPreference.getIntValue(getActivity(), "use_room_index", 0)) {
		case 0:
			tv_jianmian_setting.setText(R.string.quanjie);
			break;
		case 1:
			tv_jianmian_setting.setText(R.string.danfang);
			break;
		case 2:
			tv_jianmian_setting.setText(R.string.jianyue);
			break;
		case 3:
			tv_jianmian_setting.setText(R.string.chuantong);
			break;

		default:
			break;
		}
		// 初始化开关
		swt1_setting = (Switch) view.findViewById(R.id.swt1_setting);
		swt2_setting = (Switch) view.findViewById(R.id.swt2_setting);
		swt3_setting = (Switch) view.findViewById(R.id.swt3_setting);
		swt4_setting = (Switch) view.findViewById(R.id.swt4_setting);
		swt5_setting = (Switch) view.findViewById(R.id.swt5_setting);
		swt6_setting = (Switch) view.findViewById(R.id.swt6_setting);
		swt7_setting = (Switch) view.findViewById(R.id.swt7_setting);
		swt8_setting = (Switch) view.findViewById(R.id.swt8_setting);
		swt9_setting = (Switch) view.findViewById(R.id.swt9_setting);
		
		swt_zidong = (Switch) view.findViewById(R.id.swt_zidong);
		
		// Listeners are attached before initModeName calls setChecked. A restored state that
		// differs from the layout default therefore runs onCheckedChanged, which plays the
		// feedback, writes the same value back and, for swt3 to swt7, broadcasts.
		swt1_setting.setOnCheckedChangeListener(context);
		swt2_setting.setOnCheckedChangeListener(context);
		swt3_setting.setOnCheckedChangeListener(context);
		swt4_setting.setOnCheckedChangeListener(context);
		swt5_setting.setOnCheckedChangeListener(context);
		swt6_setting.setOnCheckedChangeListener(context);
		swt7_setting.setOnCheckedChangeListener(context);
		swt8_setting.setOnCheckedChangeListener(context);
		swt9_setting.setOnCheckedChangeListener(context);
		
		// Nothing below restores swt_zidong, so it always opens in its layout state.
		swt_zidong.setOnCheckedChangeListener(context);

		tv_summer_setting = (TextView) view.findViewById(R.id.tv_summer_setting);
		tv_moon_setting = (TextView) view.findViewById(R.id.tv_moon_setting);
		tv_sun_setting = (TextView) view.findViewById(R.id.tv_sun_setting);
		tv_winter_setting = (TextView) view.findViewById(R.id.tv_winter_setting);
		tv_other_setting = (TextView) view.findViewById(R.id.tv_other_setting);
		// Applies stored mode names and switch states; it needs the five mode labels found just
		// above and the switches found earlier.
		initModeName();
		tv_summer_setting.setOnClickListener(context);
		tv_moon_setting.setOnClickListener(context);
		tv_sun_setting.setOnClickListener(context);
		tv_winter_setting.setOnClickListener(context);
		tv_other_setting.setOnClickListener(context);

		tv_enable_ordinary = (TextView) view.findViewById(R.id.tv_enable_ordinary);
		tv_enable_sunset = (TextView) view.findViewById(R.id.tv_enable_sunset);
		// Same visibility test as the receiver's addMode1 branch, run once at startup because no
		// broadcast has arrived yet.
		String common1 = UtilSharedPreference.getStringValue(getActivity(), "Common1", "");
		String common2 = UtilSharedPreference.getStringValue(getActivity(), "Common2", "");
		String common3 = UtilSharedPreference.getStringValue(getActivity(), "Common3", "");
		String common4 = UtilSharedPreference.getStringValue(getActivity(), "Common4", "");
		boolean com1 = false;
		boolean com2 = false;
		boolean com3 = false;
		boolean com4 = false;
		if (common1.equals("")) {
			com1 = false;
		} else {
			com1 = true;
		}
		if (common2.equals("")) {
			com2 = false;
		} else {
			com2 = true;
		}
		if (common3.equals("")) {
			com3 = false;
		} else {
			com3 = true;
		}
		if (common4.equals("")) {
			com4 = false;
		} else {
			com4 = true;
		}

		// tv_enable_ordinary is visible if at least one Common key is non-empty.
		if (com1 || com2 || com3 || com4) {
			tv_enable_ordinary.setVisibility(View.VISIBLE);
		} else {
			tv_enable_ordinary.setVisibility(View.GONE);
		}

		// Same rule for the Sunset keys and tv_enable_sunset.
		String sunset1 = UtilSharedPreference.getStringValue(getActivity(), "Sunset1", "");
		String sunset2 = UtilSharedPreference.getStringValue(getActivity(), "Sunset2", "");
		String sunset3 = UtilSharedPreference.getStringValue(getActivity(), "Sunset3", "");
		String sunset4 = UtilSharedPreference.getStringValue(getActivity(), "Sunset4", "");
		boolean sun1 = false;
		boolean sun2 = false;
		boolean sun3 = false;
		boolean sun4 = false;
		if (sunset1.equals("")) {
			sun1 = false;
		} else {
			sun1 = true;
		}
		if (sunset2.equals("")) {
			sun2 = false;
		} else {
			sun2 = true;
		}
		if (sunset3.equals("")) {
			sun3 = false;
		} else {
			sun3 = true;
		}
		if (sunset4.equals("")) {
			sun4 = false;
		} else {
			sun4 = true;
		}

		if (sun1 || sun2 || sun3 || sun4) {
			tv_enable_sunset.setVisibility(View.VISIBLE);
		} else {
			tv_enable_sunset.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the slot state from preferences. An empty address shows only the add label and
	 * hides the detail and password rows; a stored address shows both rows and fills in the name
	 * saved under that address, or newRoom when none is saved. For example, with address2 "X" and
	 * no "X" key, room 2 reads newRoom.
	 */
	private void initroom() {
		// Cleared before refilling so the list always holds exactly four entries, with index i for
		// slot i + 1, even after repeated calls.
		list_address.clear();
		address1 = UtilSharedPreference.getStringValue(getActivity(), "address1", "");
		address2 = UtilSharedPreference.getStringValue(getActivity(), "address2", "");
		address3 = UtilSharedPreference.getStringValue(getActivity(), "address3", "");
		address4 = UtilSharedPreference.getStringValue(getActivity(), "address4", "");
		// Empty addresses are added too; ScanCallback compares scanned addresses against all four
		// entries.
		list_address.add(address1);
		list_address.add(address2);
		list_address.add(address3);
		list_address.add(address4);
		if (address1.equals("")) {
			linear_roommsg1_setting.setVisibility(View.GONE);
			tv_addroom1_setting.setVisibility(View.VISIBLE);
			linear_setPWD1_setting.setVisibility(View.GONE);
		} else {
			linear_setPWD1_setting.setVisibility(View.VISIBLE);
			linear_roommsg1_setting.setVisibility(View.VISIBLE);
			tv_addroom1_setting.setVisibility(View.GONE);
			// The device address doubles as the key of the room's display name, the same key
			// showChangeDialog writes and the scan dialog seeds.
			tv_devicename1_setting.setText(UtilSharedPreference.getStringValue(
					getActivity(), address1, getResources().getString(R.string.newRoom)));
			tv_pwdName1_setting.setText(UtilSharedPreference.getStringValue(
					getActivity(), address1, getResources().getString(R.string.newRoom)));
		}
		if (address2.equals("")) {
			linear_roommsg2_setting.setVisibility(View.GONE);
			tv_addroom2_setting.setVisibility(View.VISIBLE);
			linear_setPWD2_setting.setVisibility(View.GONE);
		} else {
			linear_setPWD2_setting.setVisibility(View.VISIBLE);
			linear_roommsg2_setting.setVisibility(View.VISIBLE);
			tv_addroom2_setting.setVisibility(View.GONE);
			tv_devicename2_setting.setText(UtilSharedPreference.getStringValue(
					getActivity(), address2, getResources().getString(R.string.newRoom)));
			tv_pwdName2_setting.setText(UtilSharedPreference.getStringValue(
					getActivity(), address2, getResources().getString(R.string.newRoom)));
		}
		if (address3.equals("")) {
			linear_roommsg3_setting.setVisibility(View.GONE);
			tv_addroom3_setting.setVisibility(View.VISIBLE);
			linear_setPWD3_setting.setVisibility(View.GONE);
		} else {
			linear_setPWD3_setting.setVisibility(View.VISIBLE);
			linear_roommsg3_setting.setVisibility(View.VISIBLE);
			tv_addroom3_setting.setVisibility(View.GONE);
			tv_devicename3_setting.setText(UtilSharedPreference.getStringValue(
					getActivity(), address3, getResources().getString(R.string.newRoom)));
			tv_pwdName3_setting.setText(UtilSharedPreference.getStringValue(
					getActivity(), address3, getResources().getString(R.string.newRoom)));
		}
		if (address4.equals("")) {
			linear_roommsg4_setting.setVisibility(View.GONE);
			tv_addroom4_setting.setVisibility(View.VISIBLE);
			linear_setPWD4_setting.setVisibility(View.GONE);
		} else {
			linear_setPWD4_setting.setVisibility(View.VISIBLE);
			linear_roommsg4_setting.setVisibility(View.VISIBLE);
			tv_addroom4_setting.setVisibility(View.GONE);
			tv_devicename4_setting.setText(UtilSharedPreference.getStringValue(
					getActivity(), address4, getResources().getString(R.string.newRoom)));
			tv_pwdName4_setting.setText(UtilSharedPreference.getStringValue(
					getActivity(), address4, getResources().getString(R.string.newRoom)));
		}

	}

	/**
	 * Pushes stored mode names onto the labels, using the localized resource strings when no name
	 * is stored, and restores switch states. swt7 and swt9 are read with getBooleanValue and the
	 * rest with getBooleanValue2, so a key should keep the same getter if this is changed.
	 */
	private void initModeName() {
		tv_summer_setting.setText(UtilSharedPreference.getStringValue(getActivity(),
				"summer_set", getResources().getString(R.string.Summer)));
		tv_moon_setting
				.setText(UtilSharedPreference.getStringValue(getActivity(), "moon_set",
						getResources().getString(R.string.Moonlight)));
		tv_sun_setting.setText(UtilSharedPreference.getStringValue(getActivity(), "sun_set",
				getResources().getString(R.string.Sunlight)));
		tv_winter_setting.setText(UtilSharedPreference.getStringValue(getActivity(),
				"winter_set", getResources().getString(R.string.Winter)));
		tv_other_setting
				.setText(UtilSharedPreference.getStringValue(getActivity(), "other_set",
						getResources().getString(R.string.other)));

		swt1_setting.setChecked(UtilSharedPreference.getBooleanValue2(getActivity(),
				"swt1_setting"));
		swt2_setting.setChecked(UtilSharedPreference.getBooleanValue2(getActivity(),
				"swt2_setting"));

		// Copies the stored switch values into the globals so other code reading
		// MyApplication.brightness and colorTemp agrees with the switches without waiting for a
		// toggle.
		MyApplication.brightness = UtilSharedPreference.getBooleanValue2(getActivity(),
				"swt1_setting");
		MyApplication.colorTemp = UtilSharedPreference.getBooleanValue2(getActivity(),
				"swt2_setting");

		swt3_setting.setChecked(UtilSharedPreference.getBooleanValue2(getActivity(),
				"swt3_setting"));
		swt4_setting.setChecked(UtilSharedPreference.getBooleanValue2(getActivity(),
				"swt4_setting"));
		swt5_setting.setChecked(UtilSharedPreference.getBooleanValue2(getActivity(),
				"swt5_setting"));
		swt6_setting.setChecked(UtilSharedPreference.getBooleanValue2(getActivity(),
				"swt6_setting"));
		swt7_setting.setChecked(UtilSharedPreference.getBooleanValue(getActivity(),
				"swt7_setting"));
		swt8_setting.setChecked(UtilSharedPreference.getBooleanValue2(getActivity(),
				"swt8_setting"));
		swt9_setting.setChecked(UtilSharedPreference.getBooleanValue(getActivity(),
				"swt9_setting"));
	}

	/**
	 * Every click plays the tick and beep before the id is dispatched. Rename indices 0 to 4 cover
	 * the mode names and 5 to 8 rooms 1 to 4, delete indices 0 to 3 cover rooms 1 to 4, and
	 * password indices 1 to 4 cover rooms 1 to 4.
	 */
	@Override
	public void onClick(View v) {
		String title = getResources().getString(R.string.change_mode);
		playsound();
		Tools.playBeepSoundAndVibrate(getActivity());
		String content0;
		String content1;
		String content2;
		String content3;
		String content4;
		switch (v.getId()) {
		// The four layout options exist only in the dialog built for linear_jiemian_setting; each
		// one saves its index 0 to 3 and dismisses that dialog through the field.
		case R.id.tv_quanjia_dialog:
			tv_jianmian_setting.setText(R.string.quanjie);
			UtilSharedPreference.saveInt(getActivity(), "use_room_index", 0);
			dialog.dismiss();
			break;
		case R.id.tv_danfang_dialog:
			tv_jianmian_setting.setText(R.string.danfang);
			UtilSharedPreference.saveInt(getActivity(), "use_room_index", 1);
			dialog.dismiss();
			break;
		case R.id.tv_jianyue_dialog:
			tv_jianmian_setting.setText(R.string.jianyue);
			UtilSharedPreference.saveInt(getActivity(), "use_room_index", 2);
			dialog.dismiss();
			break;
		case R.id.tv_chuantong_dialog:
			tv_jianmian_setting.setText(R.string.chuantong);
			UtilSharedPreference.saveInt(getActivity(), "use_room_index", 3);
			dialog.dismiss();
			break;
		// Slot numbers for showSearchDV run from 1 to 4 and select which addressN key receives the
		// chosen device.
		case R.id.tv_addroom1_setting:
			showSearchDV(1);
			break;
		case R.id.tv_editroom1_setting:
			// The current room name becomes the editable text, and 5 tells showChangeDialog to
			// save it under address1.
			showChangeDialog(getResources().getString(R.string.editRoom),
					tv_devicename1_setting.getText().toString(), 5);
			break;
		case R.id.tv_delroom1_setting:
			// Zero-based index 0 here clears slot 1 in showNotitleDialog.
			showNotitleDialog(getResources().getString(R.string.confirm_del), 0);
			break;
		case R.id.tv_addroom2_setting:
			showSearchDV(2);
			break;
		case R.id.tv_editroom2_setting:
			showChangeDialog(getResources().getString(R.string.editRoom),
					tv_devicename2_setting.getText().toString(), 6);
			break;
		case R.id.tv_delroom2_setting:
			showNotitleDialog(getResources().getString(R.string.confirm_del), 1);
			break;
		case R.id.tv_addroom3_setting:
			showSearchDV(3);
			break;
		case R.id.tv_editroom3_setting:
			showChangeDialog(getResources().getString(R.string.editRoom),
					tv_devicename3_setting.getText().toString(), 7);
			break;
		case R.id.tv_delroom3_setting:
			showNotitleDialog(getResources().getString(R.string.confirm_del), 2);
			break;
		case R.id.tv_addroom4_setting:
			showSearchDV(4);
			break;
		case R.id.tv_editroom4_setting:
			showChangeDialog(getResources().getString(R.string.editRoom),
					tv_devicename4_setting.getText().toString(), 8);
			break;
		case R.id.tv_delroom4_setting:
			showNotitleDialog(getResources().getString(R.string.confirm_del), 3);
			break;
		case R.id.linear_jiemian_setting:
			// A new dialog is built on each click and stored in the field so the option clicks can
			// dismiss it.
			dialog = new Dialog(getActivity(), R.style.no_title);
			dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
			View view = View.inflate(getActivity(), R.layout.change_jiemian, null);
			TextView tv_quanjia_dialog = (TextView) view
					.findViewById(R.id.tv_quanjia_dialog);
			TextView tv_danfang_dialog = (TextView) view
					.findViewById(R.id.tv_danfang_dialog);
			TextView tv_jianyue_dialog = (TextView) view
					.findViewById(R.id.tv_jianyue_dialog);
			TextView tv_chuantong_dialog = (TextView) view
					.findViewById(R.id.tv_chuantong_dialog);

			// Option clicks come back into this onClick, where the first four cases handle them.
			tv_quanjia_dialog.setOnClickListener(context);
			tv_danfang_dialog.setOnClickListener(context);
			tv_jianyue_dialog.setOnClickListener(context);
			tv_chuantong_dialog.setOnClickListener(context);
			dialog.setContentView(view);
			dialog.show();
			break;

		// Mode names are edited with the shared change_mode title and itemIndex 0 to 4.
		case R.id.tv_summer_setting:
			content0 = tv_summer_setting.getText().toString();
			showChangeDialog(title, content0, 0);
			break;
		case R.id.tv_moon_setting:
			content1 = tv_moon_setting.getText().toString();
			showChangeDialog(title, content1, 1);
			break;
		case R.id.tv_sun_setting:
			content2 = tv_sun_setting.getText().toString();
			showChangeDialog(title, content2, 2);
			break;
		case R.id.tv_winter_setting:
			content3 = tv_winter_setting.getText().toString();
			showChangeDialog(title, content3, 3);
			break;
		case R.id.tv_other_setting:
			content4 = tv_other_setting.getText().toString();
			showChangeDialog(title, content4, 4);
			break;

		case R.id.linear_setPWD1_setting:
			// The displayed text decides the action: no_setPWD opens the set-password dialog for
			// slot 1, anything else asks to cancel with mode 0 and slot 1.
			if (iv_issetpwd1_jiemian.getText().toString()
					.equals(getResources().getString(R.string.no_setPWD))) {
				showCPWDDialog(1);
			} else {
				showCpromptDialog(getResources().getString(R.string.cancelPWD),
						getResources().getString(R.string.confirm_cancelPWD), 0, 1);
			}
			break;
		case R.id.linear_setPWD2_setting:
			if (iv_issetpwd2_jiemian.getText().toString()
					.equals(getResources().getString(R.string.no_setPWD))) {
				showCPWDDialog(2);
			} else {
				showCpromptDialog(getResources().getString(R.string.cancelPWD),
						getResources().getString(R.string.confirm_cancelPWD), 0, 2);
			}
			break;
		case R.id.linear_setPWD3_setting:
			if (iv_issetpwd3_jiemian.getText().toString()
					.equals(getResources().getString(R.string.no_setPWD))) {
				showCPWDDialog(3);
			} else {
				showCpromptDialog(getResources().getString(R.string.cancelPWD),
						getResources().getString(R.string.confirm_cancelPWD), 0, 3);
			}
			break;
		case R.id.linear_setPWD4_setting:
			if (iv_issetpwd4_jiemian.getText().toString()
					.equals(getResources().getString(R.string.no_setPWD))) {
				showCPWDDialog(4);
			} else {
				showCpromptDialog(getResources().getString(R.string.cancelPWD),
						getResources().getString(R.string.confirm_cancelPWD), 0, 4);
			}
			break;
		// Mode 1 in showCpromptDialog is the factory reset; its index argument is not used in that
		// mode.
		case R.id.linear_factoryset_setting:
			showCpromptDialog(getResources().getString(R.string.restore_factory),
					getResources().getString(R.string.confirm_restorefactory), 1, 0);

			break;

		case R.id.linear_common_mode:
			Log.e("", "跳入普通模式Activity  断线false");
			// MyApplication.Timing_sign is cleared before opening the common-mode activity; the
			// sunset-mode branch below does the same.
			MyApplication.Timing_sign = false;
			ScreenSwitch.switchActivity(getActivity(), Common_Activity.class, null);
			break;
		case R.id.linear_sunset_mode:
			Log.e("", "跳入日落模式Activity  断线false");
			MyApplication.Timing_sign = false;
			ScreenSwitch.switchActivity(getActivity(), SetSun_Activity.class, null);

			break;

		default:
			break;
		}
	}

	/**
	 * Opens the device list and starts a scan after the dialog is shown. The dismiss listener
	 * stops the scan however the dialog closes. Choosing a device seeds its name if none is
	 * stored, writes its address to the slot key, refreshes the screen and broadcasts the change.
	 */
	private void showSearchDV(final int roomIndex) {
		final Dialog dvdialog = new Dialog(getActivity(), R.style.no_title);
		dvdialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		View dvview = View.inflate(getActivity(),
				R.layout.change_searchdevice, null);
		ListView lv_devices = (ListView) dvview.findViewById(R.id.lv_devices);
		// The shared adapter is reused, so the rows come from list_device, which
		// Time_limitScanBle(true) clears below.
		lv_devices.setAdapter(dv_adapter);

		lv_devices.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				// The advertised name is stored under the address only when the device has a name
				// and no name is stored yet, so a room renamed earlier keeps its custom name when
				// the device is assigned again.
				if (list_device.get(position).getName() != null) {
					if (UtilSharedPreference.getStringValue(getActivity(),
							list_device.get(position).getAddress(), "").equals("")) {
						UtilSharedPreference.saveString(getActivity(), list_device
								.get(position).getAddress(), list_device
								.get(position).getName());
					}
				}
				// Only 1 to 4 write a slot key; any other roomIndex still runs the refresh and
				// broadcast below without changing a slot.
				switch (roomIndex) {
				case 1:
					UtilSharedPreference.saveString(getActivity(), "address1",list_device.get(position).getAddress());
					break;
				case 2:
					UtilSharedPreference.saveString(getActivity(), "address2",list_device.get(position).getAddress());
					break;
				case 3:
					UtilSharedPreference.saveString(getActivity(), "address3",list_device.get(position).getAddress());
					break;
				case 4:
					UtilSharedPreference.saveString(getActivity(), "address4",list_device.get(position).getAddress());
					break;

				default:
					break;
				}

				// initroom reloads address1 to 4 from preferences, so pwd_iv then builds its flag
				// keys from the new address.
				initroom();
				pwd_iv();
				sendChangeModeBroad(Confing.BLE_ChangeMode_Data);
				// Dismissing fires the listener set below, which stops the scan.
				dvdialog.dismiss();
			}
			
		});
		dvdialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal, including back or outside touch, ends the scan started for this
				// dialog.
				Time_limitScanBle(false);
			}
		});
		dvdialog.setContentView(dvview);
		dvdialog.show();
		// The scan starts after show, and Time_limitScanBle clears list_device first so earlier
		// results do not reappear.
		Time_limitScanBle(true);
	}

	@SuppressLint("NewApi")
	private void Time_limitScanBle(boolean scanble) {
		if (scanble) {
			list_device.clear();
			if (MyApplication.mBluetoothAdapter.isEnabled()) {
				MyApplication.mBluetoothAdapter.startLeScan(ScanCallback);
			}
		} else {
			if (MyApplication.mBluetoothAdapter.isEnabled()) {
				MyApplication.mBluetoothAdapter.stopLeScan(ScanCallback);
			}
		}
	}

	@SuppressLint("NewApi")
	BluetoothAdapter.LeScanCallback ScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// A device whose address already fills one of the four slots is kept out of
					// the list.
					boolean isAdd = true;
					for (int i = 0; i < list_address.size(); i++) {
						if (list_address.get(i).equals(device.getAddress())) {
							isAdd = false;
							break;
						}
					}
					// BluetoothDevice equality compares addresses, so a device seen again is not
					// added twice; a new one is appended with its strength, and message 17 redraws
					// the list.
					if (!list_device.contains(device) && isAdd) {
						list_device.add(device);
						list_rssi.add(rssi);
						handler.sendEmptyMessage(17);
					}

					// Every callback, including the one that just added the device, overwrites the
					// stored strength at the device's position so the list shows the latest
					// reading.
					for (int i = 0; i < list_device.size(); i++) {
						if (list_device.get(i).getAddress().equals(device
								.getAddress())) {
							list_rssi.set(i, rssi);
							dv_adapter.notifyDataSetChanged();
						}
					}

				}
			});

		}
	};

	/**
	 * List adapter for the scan dialog; getItem returns the position rather than the device, so
	 * callers index list_device themselves, as onItemClick does.
	 */
	private class Dialog_Adapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list_device.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewholder;
			// A recycled row already carries its ViewHolder in its tag, so the text views are not
			// looked up again.
			if (convertView != null) {
				view = convertView;
				viewholder = (ViewHolder) view.getTag();
			} else {
				viewholder = new ViewHolder();
				view = View.inflate(getActivity(),
						R.layout.devices_name_rssi, null);
				viewholder.tv_name_adapter = (TextView) view.findViewById(R.id.tv_name_adapter);
				viewholder.tv_rssi_adapter = (TextView) view.findViewById(R.id.tv_rssi_adapter);
				view.setTag(viewholder);

			}
			// Name precedence: a name stored under the device address wins, then the advertised
			// name, then the no_name string when the device reports none.
			String name = list_device.get(position).getName();
			if (name == null) {
				name = getResources().getString(R.string.no_name);
			}
			viewholder.tv_name_adapter.setText(UtilSharedPreference.getStringValue(
					getActivity(), list_device.get(position).getAddress(), name));
			// Reads the strength at the same position as the device, which relies on list_rssi
			// lining up with list_device.
			viewholder.tv_rssi_adapter.setText(String.valueOf(list_rssi.get(position)));
			return view;
		}

	}

	/**
	 * Caches a scan row's two text views in the row's tag.
	 */
	static class ViewHolder {
		TextView tv_rssi_adapter, tv_name_adapter;
	}

	/**
	 * Sets a password for slot index 1 to 4. Empty input only shows a toast, and the dialog is
	 * dismissed in every case. Input is left-padded to four digits and sent as a hex frame only
	 * when the service exists and the slot's connection flag (Chable, Chable_room2 to
	 * Chable_room4) is true; otherwise nothing is sent or saved.
	 */
	private void showCPWDDialog(final int index) {

		final Dialog pwddialog = new Dialog(getActivity(), R.style.no_title);
		pwddialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		View pview = View.inflate(getActivity(), R.layout.change_pwd, null);
		final TextView tv_pwd = (TextView) pview.findViewById(R.id.tv_contentpwd_dialog);
		TextView tv_cancel = (TextView) pview.findViewById(R.id.tv_cancelpwd_dialog);
		TextView tv_ok = (TextView) pview.findViewById(R.id.tv_okpwd_dialog);

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				pwddialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				String pwd = tv_pwd.getText().toString();
				// The empty check runs before any padding, so an empty entry never reaches the
				// device.
				if (pwd.equals("")) {
					MyToast.show(getActivity(), R.string.PWD_empty);
				} else {
					switch (index) {
					case 1:
						if (MyApplication.bleService != null && MyApplication.Chable) {
							// Inputs shorter than four characters are padded: "7" becomes "0007",
							// giving the frame string "0b0302" + "0007" + "0d". Inputs of four or
							// more characters are used as typed.
							switch (pwd.length()) {
							case 1:
								pwd = "000" + pwd;
								break;
							case 2:
								pwd = "00" + pwd;
								break;
							case 3:
								pwd = "0" + pwd;
								break;

							default:
								break;
							}
							Log.e("设置密码", "设置密码1");
							// Tools.hexStringToBytes turns the string into bytes, so four padded
							// digits become two payload bytes; the second argument is the slot
							// number 1 to 4.
							MyApplication.bleService
									.send(Tools.hexStringToBytes("0b0302" + pwd
											+ "0d"), 1);
							// Saved as soon as the frame is sent, without waiting for the result
							// broadcast; the issetpwd flag that pwd_iv reads is not written here.
							UtilSharedPreference.saveString(getActivity(), address1
									+ "thispwd", pwd);
						}
						break;
					case 2:
						// Slot 2 is gated on Chable_room2, slot 3 on Chable_room3 and slot 4 on
						// Chable_room4; the padding and frame are the same as for slot 1.
						if (MyApplication.bleService != null && MyApplication.Chable_room2) {
							switch (pwd.length()) {
							case 1:
								pwd = "000" + pwd;
								break;
							case 2:
								pwd = "00" + pwd;
								break;
							case 3:
								pwd = "0" + pwd;
								break;

							default:
								break;
							}
							Log.e("设置密码", "设置密码2");
							MyApplication.bleService
									.send(Tools.hexStringToBytes("0b0302" + pwd
											+ "0d"), 2);
							UtilSharedPreference.saveString(getActivity(), address2
									+ "thispwd", pwd);
						}
						break;
					case 3:
						if (MyApplication.bleService != null && MyApplication.Chable_room3) {
							switch (pwd.length()) {
							case 1:
								pwd = "000" + pwd;
								break;
							case 2:
								pwd = "00" + pwd;
								break;
							case 3:
								pwd = "0" + pwd;
								break;

							default:
								break;
							}
							Log.e("设置密码", "设置密码3");
							MyApplication.bleService
									.send(Tools.hexStringToBytes("0b0302" + pwd
											+ "0d"), 3);
							UtilSharedPreference.saveString(getActivity(), address3
									+ "thispwd", pwd);
						}
						break;
					case 4:
						if (MyApplication.bleService != null && MyApplication.Chable_room4) {
							switch (pwd.length()) {
							case 1:
								pwd = "000" + pwd;
								break;
							case 2:
								pwd = "00" + pwd;
								break;
							case 3:
								pwd = "0" + pwd;
								break;

							default:
								break;
							}
							Log.e("设置密码", "设置密码4");
							MyApplication.bleService
									.send(Tools.hexStringToBytes("0b0302" + pwd
											+ "0d"), 4);
							UtilSharedPreference.saveString(getActivity(), address4
									+ "thispwd", pwd);
						}
						break;
					default:
						break;
					}

				}
				// Also runs after the empty-input toast, so the user has to reopen the dialog to
				// try again.
				pwddialog.dismiss();
			}
		});
		pwddialog.setContentView(pview);
		pwddialog.show();
	}

	/**
	 * Confirms deleting a slot with zero-based index 0 to 3. The slot's link is disconnected if
	 * its connection flag is set, then its address, Common and Sunset keys are cleared. The room
	 * name stored under the old address and its password keys are left as they are.
	 */
	private void showNotitleDialog(String content, final int index) {
		final Dialog Ndialog = new Dialog(getActivity(), R.style.no_title);
		Ndialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		View pview = View.inflate(getActivity(), R.layout.dialog_notitle_tv, null);
		TextView tv_content = (TextView) pview.findViewById(R.id.tv_content_notitledialog);
		tv_content.setText(content);
		TextView tv_cancel = (TextView) pview.findViewById(R.id.tv_cancel_notitledialog);
		TextView tv_ok = (TextView) pview.findViewById(R.id.tv_ok_notitledialog);

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				Ndialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				switch (index) {
				case 0:
					// The disconnect is sent only when the service exists and the slot is flagged
					// as connected; the preferences are cleared either way.
					if (MyApplication.bleService != null && MyApplication.Chable) {
							MyApplication.bleService.disconnect(1);
					}
					UtilSharedPreference.saveString(getActivity(), "address1", "");
	          		// Clearing Common and Sunset makes this slot count as unconfigured in the
	          		// mode-indicator tests.
	          		UtilSharedPreference.saveString(getActivity(), "Common1", "");
	          		UtilSharedPreference.saveString(getActivity(), "Sunset1", "");
					break;
				case 1:
					if (MyApplication.bleService != null && MyApplication.Chable_room2) {
							MyApplication.bleService.disconnect(2);
					}
					UtilSharedPreference.saveString(getActivity(), "address2", "");
	          		UtilSharedPreference.saveString(getActivity(), "Common2", "");
	          		UtilSharedPreference.saveString(getActivity(), "Sunset2", "");
					break;
				case 2:
					if (MyApplication.bleService != null && MyApplication.Chable_room3) {
							MyApplication.bleService.disconnect(3);
					}
					UtilSharedPreference.saveString(getActivity(), "address3", "");
	          		UtilSharedPreference.saveString(getActivity(), "Common3", "");
	          		UtilSharedPreference.saveString(getActivity(), "Sunset3", "");
					break;
				case 3:
					if (MyApplication.bleService != null && MyApplication.Chable_room4) {
							MyApplication.bleService.disconnect(4);
					}
					UtilSharedPreference.saveString(getActivity(), "address4", "");
	          		UtilSharedPreference.saveString(getActivity(), "Common4", "");
	          		UtilSharedPreference.saveString(getActivity(), "Sunset4", "");
					break;
				default:
					break;
				}
				Ndialog.dismiss();
				// initroom runs before the broadcast so this screen already shows the freed slot,
				// and before pwd_iv, which reads the addresses it reloads.
				initroom();
				pwd_iv();
				// Sent after the preferences are written, so receivers that reread them see the
				// cleared slot.
				sendChangeModeBroad(Confing.BLE_ChangeMode_Data);
			}
		});
		Ndialog.setContentView(pview);
		Ndialog.show();
	}

	/**
	 * Two-button confirmation. Mode 0 cancels the password on slot index 1 to 4. Mode 1 resets
	 * mode names and switches to their defaults; it leaves slot addresses, room names and
	 * use_room_index unchanged.
	 */
	private void showCpromptDialog(String title, String content,
			final int mode, final int index) {
		final Dialog Cpromptdialog = new Dialog(getActivity(), R.style.no_title);
		Cpromptdialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		View pview = View.inflate(getActivity(), R.layout.change_prompt, null);
		TextView tv_title = (TextView) pview.findViewById(R.id.tv_titlePrompt_dialog);
		TextView tv_content = (TextView) pview.findViewById(R.id.tv_contentPrompt_dialog);
		tv_title.setText(title);
		tv_content.setText(content);
		TextView tv_cancel = (TextView) pview.findViewById(R.id.tv_cancelPrompt_dialog);
		TextView tv_ok = (TextView) pview.findViewById(R.id.tv_okPrompt_dialog);

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				Cpromptdialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				switch (mode) {
				case 0:
					switch (index) {
					case 1:
						if (MyApplication.bleService != null && MyApplication.Chable) {
							Log.e("设置密码", "取消密码设置 : ");
							// The fixed cancel frame goes to the slot's channel only when
							// connected; the lock indicator changes only when
							// BLE_cancelPWDState_Data arrives and pwd_iv rereads the stored flag.
							MyApplication.bleService.send(Tools.hexStringToBytes("0b0401010d"), 1);
						}
						break;
					case 2:
						if (MyApplication.bleService != null && MyApplication.Chable_room2) {
							Log.e("设置密码", "取消密码设置 : ");
							MyApplication.bleService
									.send(Tools.hexStringToBytes("0b0401010d"), 2);
						}
						break;
					case 3:
						if (MyApplication.bleService != null && MyApplication.Chable_room3) {
							Log.e("设置密码", "取消密码设置 : ");
							MyApplication.bleService
									.send(Tools.hexStringToBytes("0b0401010d"), 3);
						}
						break;
					case 4:
						if (MyApplication.bleService != null && MyApplication.Chable_room4) {
							Log.e("设置密码", "取消密码设置 : ");
							MyApplication.bleService
									.send(Tools.hexStringToBytes("0b0401010d"), 4);
						}
					default:
						break;
					}
					break;
				case 1:
					// Mode names return to the resource strings, swt1 to swt8 become true and swt9
					// false; brightness and colorTemp are kept in step with swt1 and swt2.
					UtilSharedPreference.saveString(context.getActivity(),"summer_set",getResources().getString(R.string.Summer));
					UtilSharedPreference.saveString(context.getActivity(), "moon_set",getResources().getString(R.string.Moonlight));
					UtilSharedPreference.saveString(context.getActivity(), "sun_set",getResources().getString(R.string.Sunlight));
					UtilSharedPreference.saveString(context.getActivity(), "winter_set",getResources().getString(R.string.Winter));
					UtilSharedPreference.saveString(context.getActivity(), "other_set",getResources().getString(R.string.other));
					UtilSharedPreference.saveBoolean(context.getActivity(), "swt1_setting",true);
					MyApplication.brightness = true;
					UtilSharedPreference.saveBoolean(context.getActivity(), "swt2_setting",true);
					MyApplication.colorTemp = true;
					UtilSharedPreference.saveBoolean(context.getActivity(), "swt3_setting",true);
					UtilSharedPreference.saveBoolean(context.getActivity(), "swt4_setting",true);
					UtilSharedPreference.saveBoolean(context.getActivity(), "swt5_setting",true);
					UtilSharedPreference.saveBoolean(context.getActivity(), "swt6_setting",true);
					UtilSharedPreference.saveBoolean(context.getActivity(), "swt7_setting",true);
					UtilSharedPreference.saveBoolean(context.getActivity(), "swt8_setting",true);
					UtilSharedPreference.saveBoolean(context.getActivity(), "swt9_setting",false);
					// Applies the reset values to the views; each switch whose state changes also
					// runs onCheckedChanged.
					initModeName();
					// Broadcast once after every reset key has been written.
					sendChangeModeBroad(Confing.BLE_ChangeMode_Data);
					break;

				default:
					break;
				}
				Cpromptdialog.dismiss();
			}
		});
		Cpromptdialog.setContentView(pview);
		Cpromptdialog.show();
	}

	/**
	 * Edits a name. itemIndex 0 to 4 saves a mode name under summer_set to other_set, and 5 to 8
	 * renames room 1 to 4 under the slot's cached address and updates both of its labels. For
	 * example, itemIndex 6 with address2 "X" and text "Kitchen" stores "Kitchen" under key "X".
	 * Empty text shows a toast and keeps the dialog open.
	 */
	private void showChangeDialog(String title, String content, final int itemIndex) {
		final Dialog Changedialog = new Dialog(getActivity(), R.style.no_title);
		Changedialog.getWindow()
				.setWindowAnimations(R.style.main_menu_animstyle);
		View cview = View.inflate(getActivity(), R.layout.change_mode, null);
		TextView tv_title = (TextView) cview.findViewById(R.id.tv_title_dialog);
		final EditText tv_content = (EditText) cview
				.findViewById(R.id.tv_content_dialog);
		tv_title.setText(title);
		// The title doubles as the hint, so it shows if the user clears the field.
		tv_content.setHint(title);
		tv_content.setText(content);
		TextView tv_cancel = (TextView) cview.findViewById(R.id.tv_cancel_dialog);
		TextView tv_ok = (TextView) cview.findViewById(R.id.tv_ok_dialog);

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				Changedialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				String content = tv_content.getText().toString();
				// The dialog is dismissed only on the non-empty path, so empty input can be
				// corrected in place.
				if (content.equals("")) {
					MyToast.show(context.getActivity(), R.string.change_mode_empty);
				} else {
					Changedialog.dismiss();
					switch (itemIndex) {
					case 0:
						tv_summer_setting.setText(content);
						UtilSharedPreference.saveString(context.getActivity(),"summer_set", content);
						break;
					case 1:
						tv_moon_setting.setText(content);
						UtilSharedPreference.saveString(context.getActivity(),"moon_set", content);
						break;
					case 2:
						tv_sun_setting.setText(content);
						UtilSharedPreference.saveString(context.getActivity(),"sun_set", content);
						break;
					case 3:
						tv_winter_setting.setText(content);
						UtilSharedPreference.saveString(
								context.getActivity(), "winter_set",
								content);
						break;
					case 4:
						tv_other_setting.setText(content);
						UtilSharedPreference.saveString(
								context.getActivity(), "other_set",
								content);
						break;
					// The room name key is the cached address1, which initroom keeps current; the
					// password-row label is updated together with the device label so the two stay
					// the same.
					case 5:
						tv_devicename1_setting.setText(content);
						UtilSharedPreference.saveString(
								getActivity(), address1, content);
						tv_pwdName1_setting.setText(content);
						break;
					case 6:
						tv_devicename2_setting.setText(content);
						UtilSharedPreference.saveString(
								getActivity(), address2, content);
						tv_pwdName2_setting.setText(content);
						break;
					case 7:
						tv_devicename3_setting.setText(content);
						UtilSharedPreference.saveString(
								getActivity(), address3, content);
						tv_pwdName3_setting.setText(content);
						break;
					case 8:
						tv_devicename4_setting.setText(content);
						UtilSharedPreference.saveString(
								getActivity(), address4, content);
						tv_pwdName4_setting.setText(content);
						break;

					default:
						break;
					}

					// Broadcast after every accepted edit, including an itemIndex outside 0 to 8
					// that saves nothing.
					sendChangeModeBroad(Confing.BLE_ChangeMode_Data);
				}
			}
		});
		Changedialog.setContentView(cview);
		Changedialog.show();
	}

	/**
	 * Undoes the registration made in onCreateView and hands the tick player to Tools.release;
	 * mediaPlayer may be null there if preparation failed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		Tools.release(mediaPlayer);
	}

	// 更换数据
	private void sendChangeModeBroad(String action) {
		Intent intent = new Intent(action);
		context.getActivity().sendBroadcast(intent);
	}

	/**
	 * Feedback plays before the new value is saved, so for swt8 it follows the old setting:
	 * switching the sound on is silent, and switching it off still ticks. swt1 and swt2 update the
	 * globals without broadcasting, swt3 to swt7 broadcast, and swt8 and swt9 only save.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 开关音效声音
		playsound();
		Tools.playBeepSoundAndVibrate(getActivity());
		switch (buttonView.getId()) {
		case R.id.swt1_setting:
			// Each key equals the switch's field name, the same key initModeName reads back.
			UtilSharedPreference.saveBoolean(context.getActivity(), "swt1_setting", isChecked);
			MyApplication.brightness = isChecked;
			break;
		case R.id.swt2_setting:
			UtilSharedPreference.saveBoolean(context.getActivity(), "swt2_setting", isChecked);
			MyApplication.colorTemp = isChecked;
			break;
		case R.id.swt3_setting:
			UtilSharedPreference.saveBoolean(context.getActivity(), "swt3_setting", isChecked);
			sendChangeModeBroad(Confing.BLE_ChangeMode_Data);
			break;
		case R.id.swt4_setting:
			UtilSharedPreference.saveBoolean(context.getActivity(), "swt4_setting", isChecked);
			sendChangeModeBroad(Confing.BLE_ChangeMode_Data);
			break;
		case R.id.swt5_setting:
			UtilSharedPreference.saveBoolean(context.getActivity(), "swt5_setting", isChecked);
			sendChangeModeBroad(Confing.BLE_ChangeMode_Data);
			break;
		case R.id.swt6_setting:
			UtilSharedPreference.saveBoolean(context.getActivity(), "swt6_setting", isChecked);
			sendChangeModeBroad(Confing.BLE_ChangeMode_Data);
			break;
		case R.id.swt7_setting:
			UtilSharedPreference.saveBoolean(context.getActivity(), "swt7_setting", isChecked);
			sendChangeModeBroad(Confing.BLE_ChangeMode_Data);
			break;
		case R.id.swt8_setting:
			UtilSharedPreference.saveBoolean(context.getActivity(), "swt8_setting", isChecked);
			break;
		case R.id.swt9_setting:
			UtilSharedPreference.saveBoolean(context.getActivity(), "swt9_setting", isChecked);
			break;
			
		// This switch is never saved; each change only sends the auto command.
		case R.id.swt_zidong:
			sendAuto(isChecked);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends one of two fixed frames on channel 5, "0b0201000d" when checked and "0b0201010d" when
	 * unchecked; it is skipped only when the service is null, and no connection flag is checked.
	 */
	private void sendAuto(boolean able) {
		if(MyApplication.bleService != null){
			if(able){
				MyApplication.bleService.send(Tools.hexStringToBytes("0b0201000d"),5);
			}else{
				MyApplication.bleService.send(Tools.hexStringToBytes("0b0201010d"),5);
			}
		}
	}
}
