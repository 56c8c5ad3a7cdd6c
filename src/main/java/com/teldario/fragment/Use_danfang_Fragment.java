/*
 * Runs the control page for one paired lamp, keyed by the address saved under "address1", over the
 * shared MyApplication.bleService link. Touches on the brightness and colour-temperature sliders,
 * the four preset radio buttons, the extra-channel checkbox and the power button become short hex
 * frames sent through that service. Incoming BLE broadcasts go back the other way: they update
 * icons, slider positions and which controls may be clicked. A 10 s timer watches each connect
 * attempt, and a Handler brings its timeout back to the UI thread. State is shared through static
 * MyApplication flags such as Chable, Switch_state and otherState, and through SharedPreferences.
 */
package com.teldario.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teldario.application.MyApplication;
import com.teldario.config.Confing;
import com.teldario.until.MyToast;
import com.teldario.until.Tools;
import com.teldario.until.UtilSharedPreference;
import com.teldario.view.OilView;
import com.teldario.view.OilView.onSeekChangeListener;
import com.teldario.view.OilView_color;
import com.teldario.view.OilView_color.onColorTempListener;
import com.teldario.view.OilView_color.onSeekChangeListener_color;
import com.teldario.weidiwei.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for all five compound buttons and for the connect image, so both callbacks
 * below switch on the view id.
 */
public class Use_danfang_Fragment extends Fragment implements
		OnCheckedChangeListener, OnClickListener {
	/**
	 * Holds the fragment itself. It is passed as the listener and used to reach resources in
	 * setView.
	 */
	private Use_danfang_Fragment context;
	
	private RadioButton cb_danfang1, cb_danfang2, cb_danfang3, cb_danfang4;
	private CheckBox cb_danfang5;
	private ImageView iv_room_pro_dan,iv_room_null_dan;
	private ImageView iv_room_plug_dan;
	private TextView tv_room_name_dan;

	private TextView tv_room_Timing_dan;
	private TextView tv_summer_danfang, tv_moon_danfang, tv_sun_danfang,
			tv_winter_danfang, tv_other_danfang;
	private OilView view_ontouch_bri_danfang;
	private OilView_color view_ontouch_col_danfang;
	private TextView tv_brivalue_danfang, tv_colvalue_danfang;
	private Button bt_switch_danfang;
	
	/**
	 * Tick, brightness and colour-temperature sounds. Each one is null if its raw resource could
	 * not be prepared.
	 */
	private MediaPlayer mediaPlayer, brightnessPlayer, colorTempPlayer;
	/**
	 * Connection-timeout dialog, built once in setView and shown by the handler on message 17.
	 */
	private Dialog Ndialog;

	/**
	 * The layout must be inflated before setView looks up its children. The receiver is registered
	 * last because its callbacks use those views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this;
		view = inflater.inflate(R.layout.use_danfang_frag, container, false);
		setView();
		getActivity().registerReceiver(receiver, Confing.getfilter());
		return view;
	}

	/**
	 * Unregistering here pairs with the registration in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		// A pending connect timeout would report on a page that is gone.
		stopTimer1();
		Tools.release(mediaPlayer, brightnessPlayer, colorTempPlayer);
		Log.e("danfang receiver","onDestroy()");
	}

	/**
	 * Sounds play only when the "swt8_setting" preference is on. A player left null by a failed
	 * prepare is skipped, and the two methods below follow the same rule.
	 */
	private void playsound() {
		if (UtilSharedPreference.getBooleanValue(getActivity(), "swt8_setting") && mediaPlayer != null)
			mediaPlayer.start();
	}

	private void playBrightness() {
		if (UtilSharedPreference.getBooleanValue(getActivity(), "swt8_setting") && brightnessPlayer != null)
			brightnessPlayer.start();
	}

	private void playColorTemp() {
		if (UtilSharedPreference.getBooleanValue(getActivity(), "swt8_setting") && colorTempPlayer != null)
			colorTempPlayer.start();
	}

	/**
	 * Prepares the sounds and the timeout dialog, binds every view and listener, then loads room
	 * and mode state from preferences. It ends by setting up the spinner animation.
	 */
	private void setView() {

		mediaPlayer = new MediaPlayer();
		// Rewinding on completion lets the next start() replay the clip from the beginning without
		// another prepare.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(0);
			}
		});
		AssetFileDescriptor file = context.getResources().openRawResourceFd(
				R.raw.effect_tick);
		try {
			// The asset descriptor gives the clip's offset and length inside the packaged
			// resource, so the player reads only that slice.
			mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.setVolume(100, 100);
			mediaPlayer.prepare();
		} catch (IOException e) {
			mediaPlayer = null;
		}

		brightnessPlayer = new MediaPlayer();
		brightnessPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(0);
			}
		});
		AssetFileDescriptor file2 = context.getResources().openRawResourceFd(
				R.raw.brightness);
		try {
			brightnessPlayer.setDataSource(file2.getFileDescriptor(),
					file2.getStartOffset(), file2.getLength());
			file2.close();
			brightnessPlayer.setVolume(100, 100);
			brightnessPlayer.prepare();
		} catch (IOException e) {
			brightnessPlayer = null;
		}

		colorTempPlayer = new MediaPlayer();
		colorTempPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(0);
			}
		});
		AssetFileDescriptor file3 = context.getResources().openRawResourceFd(
				R.raw.trmpcolor);
		try {
			colorTempPlayer.setDataSource(file3.getFileDescriptor(),
					file3.getStartOffset(), file3.getLength());
			file3.close();
			colorTempPlayer.setVolume(100, 100);
			colorTempPlayer.prepare();
		} catch (IOException e) {
			colorTempPlayer = null;
		}

		Ndialog = new Dialog(getActivity(), R.style.no_title);
		Ndialog.setCanceledOnTouchOutside(false);
		Ndialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		View pview = View.inflate(getActivity(),
				R.layout.dialog_notitle_timeout, null);
		final TextView tv_timeout_ok = (TextView) pview
				.findViewById(R.id.tv_timeout_ok);
		tv_timeout_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Ndialog.dismiss();
			}
		});
		Ndialog.setContentView(pview);
		iv_room_pro_dan = (ImageView) view.findViewById(R.id.iv_room_pro_dan);
		iv_room_plug_dan = (ImageView) view.findViewById(R.id.iv_room_plug_dan);
		tv_room_name_dan = (TextView) view.findViewById(R.id.tv_room_name_dan);
		
		tv_room_Timing_dan = (TextView) view
				.findViewById(R.id.tv_room_Timing_dan);
		iv_room_null_dan = (ImageView) view.findViewById(R.id.iv_room_null_dan);
		// Tapping the placeholder image starts a connect, or disconnects if already connected (see
		// connectdevice).
		iv_room_null_dan.setOnClickListener(context);

		view_ontouch_bri_danfang = (OilView) view
				.findViewById(R.id.view_ontouch_bri_danfang);
		view_ontouch_col_danfang = (OilView_color) view
				.findViewById(R.id.view_ontouch_col_danfang);

		tv_brivalue_danfang = (TextView) view
				.findViewById(R.id.tv_brivalue_danfang);
		tv_colvalue_danfang = (TextView) view
				.findViewById(R.id.tv_colvalue_danfang);
		tv_summer_danfang = (TextView) view
				.findViewById(R.id.tv_summer_danfang);
		tv_moon_danfang = (TextView) view.findViewById(R.id.tv_moon_danfang);
		tv_sun_danfang = (TextView) view.findViewById(R.id.tv_sun_danfang);
		tv_winter_danfang = (TextView) view
				.findViewById(R.id.tv_winter_danfang);
		tv_other_danfang = (TextView) view.findViewById(R.id.tv_other_danfang);
		cb_danfang1 = (RadioButton) view.findViewById(R.id.cb_danfang1);
		cb_danfang2 = (RadioButton) view.findViewById(R.id.cb_danfang2);
		cb_danfang3 = (RadioButton) view.findViewById(R.id.cb_danfang3);
		cb_danfang4 = (RadioButton) view.findViewById(R.id.cb_danfang4);
		cb_danfang5 = (CheckBox) view.findViewById(R.id.cb_danfang5);
		Log.e("danfang", "onCreate =====otherState=" + MyApplication.otherState);
		// The checkbox is restored before its listener is attached at 218, so rebuilding the view
		// sends no extra-channel frame.
		cb_danfang5.setChecked(MyApplication.otherState);
		Log.e("danfang", "onCreate =====otherState=" + MyApplication.otherState);
		bt_switch_danfang = (Button) view.findViewById(R.id.bt_switch_danfang);

		cb_danfang1.setOnCheckedChangeListener(context);
		cb_danfang2.setOnCheckedChangeListener(context);
		cb_danfang3.setOnCheckedChangeListener(context);
		cb_danfang4.setOnCheckedChangeListener(context);
		cb_danfang5.setOnCheckedChangeListener(context);
		bt_switch_danfang.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Sound, vibration and the toggle come once a tap, on ACTION_UP. Returning true
				// consumes the whole gesture.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					playsound();
					Tools.playBeepSoundAndVibrate(getActivity());
					// Asks for the opposite of the last reported state. Switch_state itself
					// changes only when a BLE_ONOFF_Data broadcast arrives.
					sendon_off(!MyApplication.Switch_state);
					break;

				default:
					break;
				}
				return true;
			}
		});
		// initroom must run before any connect, password or receiver path, because it loads
		// address1, which those paths use.
		initroom();
		initMode();

		// Example: with white=160, yellow=160 and newProgress=50, each channel is
		// 160/320*2000*50/100 = 500. That is hex "1f4", split into "01","f4".
		view_ontouch_bri_danfang
				.setSeekbarChangeListener(new onSeekChangeListener() {
					@Override
					public void onProgressChange(int newProgress) {
						playsound();
						Tools.playBeepSoundAndVibrate(getActivity());
						tv_brivalue_danfang.setText(newProgress + "");
						brightness = newProgress;
						sendY(toHexString((int) (((white / 320.0) * MaxBr
								* brightness / 100.0))),
								toHexString((int) (((yellow / 320.0) * MaxBr
										* brightness / 100.0))));
						// Moving a slider leaves no preset selected. Each uncheck fires
						// onCheckedChanged with false, which only plays the feedback sound.
						if (cb_danfang1.isChecked())
							cb_danfang1.setChecked(false);
						if (cb_danfang2.isChecked())
							cb_danfang2.setChecked(false);
						if (cb_danfang3.isChecked())
							cb_danfang3.setChecked(false);
						if (cb_danfang4.isChecked())
							cb_danfang4.setChecked(false);
					}
				});
		// This callback only updates the label and clears presets. The colour frame itself is sent
		// from onTempValue.
		view_ontouch_col_danfang
				.setSeekbarChangeListener_color(new onSeekChangeListener_color() {
					@Override
					public void onProgressChange(int newProgress) {
						playsound();
						Tools.playBeepSoundAndVibrate(getActivity());
						tv_colvalue_danfang.setText(newProgress + "");
						if (cb_danfang1.isChecked())
							cb_danfang1.setChecked(false);
						if (cb_danfang2.isChecked())
							cb_danfang2.setChecked(false);
						if (cb_danfang3.isChecked())
							cb_danfang3.setChecked(false);
						if (cb_danfang4.isChecked())
							cb_danfang4.setChecked(false);
					}
				});
		// White and yellow always add up to 320 here. Example: value 240 with brightness 50 gives
		// 750 ("02","ee") and 250 ("00","fa").
		view_ontouch_col_danfang.setColorTempListener(new onColorTempListener() {

			@Override
			public void onTempValue(int value) {
				white = value;
				yellow = 320 - value;
				sendY(toHexString((int) (((white / 320.0) * MaxBr * brightness / 100.0))),
						toHexString((int) (((yellow / 320.0) * MaxBr
								* brightness / 100.0))));
			}
		});
		rotate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.progress_con);
		LinearInterpolator linin = new LinearInterpolator();// 设置匀速旋转
		rotate.setInterpolator(linin);
	}

	/**
	 * Asks for the device password. The hint shows the room name stored under the device address,
	 * followed by the given text.
	 */
	private void showNotitleDialog(String content) {
		// This local dialog shadows the timeout-dialog field, so dismissing it leaves the field
		// untouched.
		final Dialog Ndialog = new Dialog(getActivity(), R.style.no_title);
		Ndialog.setCanceledOnTouchOutside(false);
		Ndialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		View pview = View.inflate(getActivity(), R.layout.dialog_notitle_et,
				null);
		final TextView tv_content = (TextView) pview
				.findViewById(R.id.et_content_inpwddialog);
		tv_content.setHint(UtilSharedPreference.getStringValue(getActivity(),
				address1, "")
				+ content);
		TextView tv_cancel = (TextView) pview
				.findViewById(R.id.tv_cancel_inpwddialog);
		TextView tv_ok = (TextView) pview.findViewById(R.id.tv_ok_inpwddialog);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				// Cancelling drops the connection, so the lamp is not used without a password.
				MyApplication.bleService.disconnect(1);
				Ndialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				String pwd = tv_content.getText().toString();
				// Pads input of one to three characters to four with leading zeros; "7" becomes
				// "0007". Empty input and input of four or more characters are compared as typed.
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
				// On a match, the password is saved under address1+"thispwd". The BLE_PWD_Data
				// branch compares against that key, so it stops prompting for this device. A
				// mismatch disconnects.
				if (MyApplication.PWD.equals(pwd)) {
					MyToast.show(getActivity(), R.string.PWD_success);
					UtilSharedPreference.saveString(getActivity(), address1
							+ "thispwd", pwd);
				} else {
					MyToast.show(getActivity(), R.string.PWD_error);
					MyApplication.bleService.disconnect(1);
				}
				Ndialog.dismiss();
			}
		});
		Ndialog.setContentView(pview);
		Ndialog.show();
	}

	/**
	 * An empty "address1" means no room is paired: the room widgets are cleared and hidden.
	 */
	private void initroom() {
		address1 = UtilSharedPreference.getStringValue(getActivity(),
				"address1", "");
		String common1 = UtilSharedPreference.getStringValue(getActivity(),
				"Common1", "");
		String sunset1 = UtilSharedPreference.getStringValue(getActivity(),
				"Sunset1", "");
		if (address1.equals("")) {
			iv_room_pro_dan.setVisibility(View.GONE);
			iv_room_plug_dan.setVisibility(View.GONE);
			tv_room_name_dan.setText("");
			tv_room_Timing_dan.setText("");
		} else {
			iv_room_plug_dan.setVisibility(View.VISIBLE);
			tv_room_name_dan.setText(UtilSharedPreference.getStringValue(
					getActivity(), address1, getResources().getString(
							R.string.newRoom)));

			// A "Common1" timing takes priority over "Sunset1". The timing line stays blank only
			// when both are empty.
			if (!common1.equals("")) {
				Log.e("", "普通模式关灯1 : " + common1);
				tv_room_Timing_dan.setText(R.string.common);
				tv_room_Timing_dan.append(":" + common1);
			} else {
				if (!sunset1.equals("")) {
					Log.e("", "普通模式关灯1 : " + sunset1);
					tv_room_Timing_dan.setText(R.string.sunset);
					tv_room_Timing_dan.append(":" + sunset1);
				} else {
					tv_room_Timing_dan.setText("");
				}
			}
		}
		// The power button image is updated only while connected. When disconnected, only the plug
		// icon changes.
		if (MyApplication.Chable) {
			if (MyApplication.Switch_state) {
				iv_room_plug_dan.setBackgroundResource(R.drawable.room_on);
				bt_switch_danfang.setBackgroundResource(R.drawable.on);
			} else {
				iv_room_plug_dan.setBackgroundResource(R.drawable.room_off);
				bt_switch_danfang.setBackgroundResource(R.drawable.off);
			}
		} else {
			iv_room_plug_dan.setBackgroundResource(R.drawable.plug);
		}
	}

	/**
	 * Each control is clickable only if its feature preference is on and the lamp is on. Labels
	 * fall back to string resources when no custom name is saved.
	 */
	private void initMode() {
		cb_danfang1
				.setClickable(UtilSharedPreference.getBooleanValue2(
						getActivity(), "swt3_setting")
						&& MyApplication.Switch_state);
		cb_danfang2
				.setClickable(UtilSharedPreference.getBooleanValue2(
						getActivity(), "swt4_setting")
						&& MyApplication.Switch_state);
		cb_danfang3
				.setClickable(UtilSharedPreference.getBooleanValue2(
						getActivity(), "swt5_setting")
						&& MyApplication.Switch_state);
		cb_danfang4
				.setClickable(UtilSharedPreference.getBooleanValue2(
						getActivity(), "swt6_setting")
						&& MyApplication.Switch_state);
		cb_danfang5.setClickable(UtilSharedPreference.getBooleanValue(
				getActivity(), "swt7_setting")
				&& MyApplication.Switch_state);
		tv_summer_danfang.setText(UtilSharedPreference.getStringValue(
				getActivity(), "summer_set", getResources().getString(
						R.string.Summer)));
		tv_moon_danfang.setText(UtilSharedPreference.getStringValue(
				getActivity(), "moon_set", getResources().getString(
						R.string.Moonlight)));
		tv_sun_danfang.setText(UtilSharedPreference.getStringValue(
				getActivity(), "sun_set", getResources().getString(
						R.string.Sunlight)));
		tv_winter_danfang.setText(UtilSharedPreference.getStringValue(
				getActivity(), "winter_set", getResources().getString(
						R.string.Winter)));
		tv_other_danfang.setText(UtilSharedPreference.getStringValue(
				getActivity(), "other_set", getResources().getString(
						R.string.other)));
	}

	/**
	 * Each change, including an uncheck made from code, plays the feedback sound. Presets act only
	 * on being checked, and unchecking the other three gives radio-group behaviour by hand.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		playsound();
		Tools.playBeepSoundAndVibrate(getActivity());
		switch (buttonView.getId()) {
		case R.id.cb_danfang1:
			// Full white at 100%: white = 320/320*2000 = 2000 ("07","d0") and yellow = 0
			// ("00","00").
			if (isChecked) {
				cb_danfang2.setChecked(false);
				cb_danfang3.setChecked(false);
				cb_danfang4.setChecked(false);
				brightness = 100;
				white = 320;
				yellow = 0;
				sendY(toHexString((int) (((white / 320.0) * MaxBr * brightness / 100.0))),
						toHexString((int) (((yellow / 320.0) * MaxBr
								* brightness / 100.0))));
				view_ontouch_bri_danfang.resetDraw(brightness);
				view_ontouch_col_danfang.resetDraw(white);
				tv_brivalue_danfang.setText("100");
				tv_colvalue_danfang.setText("100");
			}
			break;
		case R.id.cb_danfang2:
			if (isChecked) {
				cb_danfang1.setChecked(false);
				cb_danfang3.setChecked(false);
				cb_danfang4.setChecked(false);
				// White and yellow each at 160 with brightness 1 give 160/320*2000*1/100 = 10.
				// That is hex "a", sent as "00","0a".
				brightness = 1;
				white = 160;
				yellow = 160;
				sendY(toHexString((int) (((white / 320.0) * MaxBr * brightness / 100.0))),
						toHexString((int) (((yellow / 320.0) * MaxBr
								* brightness / 100.0))));
				view_ontouch_bri_danfang.resetDraw(brightness);
				view_ontouch_col_danfang.resetDraw(white);
				tv_brivalue_danfang.setText("1");
				tv_colvalue_danfang.setText("0");
			}
			break;
		case R.id.cb_danfang3:
			if (isChecked) {
				cb_danfang2.setChecked(false);
				cb_danfang1.setChecked(false);
				cb_danfang4.setChecked(false);
				brightness = 100;
				white = 320;
				yellow = 320;
				sendY(toHexString((int) (((white / 320.0) * MaxBr * brightness / 100.0))),
						toHexString((int) (((yellow / 320.0) * MaxBr
								* brightness / 100.0))));
				view_ontouch_bri_danfang.resetDraw(brightness);
				// Both channels are sent at 2000, but the colour slider is drawn at its middle
				// value of 160.
				view_ontouch_col_danfang.resetDraw(160);
				tv_brivalue_danfang.setText("100");
				tv_colvalue_danfang.setText("0");
			}
			break;
		case R.id.cb_danfang4:
			if (isChecked) {
				cb_danfang2.setChecked(false);
				cb_danfang1.setChecked(false);
				cb_danfang3.setChecked(false);
				brightness = 100;
				// Full yellow: white 0 and yellow 320 give "00","00" and "07","d0".
				white = 0;
				yellow = 320;
				sendY(toHexString((int) (white / 320.0 * MaxBr * brightness / 100.0)),
						toHexString((int) (yellow / 320.0 * MaxBr * brightness / 100.0)));
				view_ontouch_bri_danfang.resetDraw(brightness);
				view_ontouch_col_danfang.resetDraw(white);
				tv_brivalue_danfang.setText("100");
				tv_colvalue_danfang.setText("-100");
			}
			break;
		case R.id.cb_danfang5:
				// The extra-channel on or off frame goes out 200 ms later on the handler's thread.
				// The captured isChecked picks the frame.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (isChecked) {
							MyApplication.bleService.send(Tools.hexStringToBytes("0b0901010d"), 1);
						} else {
							MyApplication.bleService.send(Tools.hexStringToBytes("0b0901000d"), 1);
						}
					}
				}, 200);
			// Saved in MyApplication so that a rebuilt view restores the checkbox at 210.
			MyApplication.otherState = isChecked;
					break;
		}
	}

	/**
	 * Does nothing unless the service exists and is connected. When turning on, it restores the
	 * preset and extra channel saved at the last turn-off. When turning off, it saves them and
	 * clears the controls.
	 */
	private void sendon_off(boolean able) {
		if (MyApplication.bleService != null&&MyApplication.Chable) {

			if (able) {
				MyApplication.bleService.send(
						Tools.hexStringToBytes("0b010101" + "0d"), 1);
				Log.e("Tag", "------------开灯时上一次其他路状态 ： "+otherbeforeOFFisCheck);
				if (otherbeforeOFFisCheck&&MyApplication.Chable)
					cb_danfang5.setChecked(true);
				// Re-checking the saved preset fires onCheckedChanged, which sends that preset's
				// light values after the power-on frame.
				if (modelSelect == 1)
					cb_danfang1.setChecked(true);
				else if (modelSelect == 2)
					cb_danfang2.setChecked(true);
				else if (modelSelect == 3)
					cb_danfang3.setChecked(true);
				else if (modelSelect == 4)
					cb_danfang4.setChecked(true);

			} else {
				MyApplication.bleService.send(
						Tools.hexStringToBytes("0b010100" + "0d"), 1);
				// modelSelect records which preset was active: 1 to 4, or 0 for none.
				if (cb_danfang1.isChecked())
					modelSelect = 1;
				else if (cb_danfang2.isChecked())
					modelSelect = 2;
				else if (cb_danfang3.isChecked())
					modelSelect = 3;
				else if (cb_danfang4.isChecked())
					modelSelect = 4;
				else
					modelSelect = 0;
				cb_danfang1.setChecked(false);
				cb_danfang2.setChecked(false);
				cb_danfang3.setChecked(false);
				cb_danfang4.setChecked(false);
				// Read before the checkbox is cleared, so the next power-on can restore it.
				otherbeforeOFFisCheck = cb_danfang5.isChecked();
				Log.e("Tag", "------------关灯时其他路状态 ： "+otherbeforeOFFisCheck);
				// Either way, one extra-channel off frame goes out 200 ms later. Unchecking fires
				// onCheckedChanged, and otherwise the frame is posted here.
				if (cb_danfang5.isChecked())
					cb_danfang5.setChecked(false);
				else {
					handler.postDelayed(new Runnable() {
						public void run() {
					MyApplication.bleService.send(Tools.hexStringToBytes("0b0901000d"), 1);
						}
					}, 200);
				}
				
			}
		}
	}

	// Connection timeout: stop the progress animation and show the timeout dialog
	Handler handler = new Handler() {
		// Message 17 comes from the connect timer thread. It acts only while the spinner is
		// visible, so a timeout that arrives after a connect has finished shows no dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				if (iv_room_pro_dan.getVisibility() == View.VISIBLE) {
					iv_room_pro_dan.clearAnimation();
					iv_room_pro_dan.setVisibility(View.GONE);
					Ndialog.show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sends the frame "0b0504", then the first argument's two hex bytes, then the second's, then
	 * "0d". Callers pass the white-derived value first. Nothing is sent while disconnected.
	 */
	private void sendY(String Y, String W) {
		if (MyApplication.bleService != null&&MyApplication.Chable) {
			String[] Ys = Hexstrto2str(Y);
			String[] Ws = Hexstrto2str(W);
			Log.e("y _ w", Ys[0] + Ys[1] + "  " + Ws[0] + Ws[1]);
			MyApplication.bleService.send(
					Tools.hexStringToBytes("0b0504" + Ys[0] + Ys[1] + Ws[0]
							+ Ws[1] + "0d"), 1);
		}
	}
	/**
	 * Gives lowercase hex with no leading zeros; 10 gives "a" and 2000 gives "7d0".
	 */
	private String toHexString(int numb){
		return Integer.toHexString(numb);
	}

	/**
	 * Splits a hex string into a high and a low byte pair, padding each to two digits. Examples:
	 * "7d0" gives "07","d0"; "fa" gives "00","fa"; "a" gives "00","0a". A high part of more than
	 * two digits is kept whole.
	 */
	private String[] Hexstrto2str(String R) {
		String[] R4str = new String[2];
		String r1 = "00", r2;
		if (R.length() >= 2) {
			if (R.substring(0, R.length() - 2).length() == 0) {
				r1 = "00";
			} else if (R.substring(0, R.length() - 2).length() == 1) {
				r1 = "0" + R.substring(0, R.length() - 2);
			} else {
				r1 = R.substring(0, R.length() - 2);
			}
			r2 = R.substring(R.length() - 2);
		} else if (R.length() == 1) {
			r2 = "0" + R;
		} else {
			r2 = R;
		}
		R4str[0] = r1;
		R4str[1] = r2;
		return R4str;
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only the placeholder image is registered on this fragment in setView.
	 */
	@Override
	public void onClick(View v) {
		playsound();
		Tools.playBeepSoundAndVibrate(getActivity());
		switch (v.getId()) {
		case R.id.iv_room_null_dan:
			connectdevice();
			break;
		case R.id.bt_switch_danfang:
			sendon_off(!MyApplication.Switch_state);
			
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing without a paired address, or while a connect is already in progress, which the
	 * visible spinner marks.
	 */
	private void connectdevice() {
		if (!address1.equals("")&&iv_room_pro_dan.getVisibility() != View.VISIBLE) {
			if (!address1.equals("") && !MyApplication.Chable) {
				Log.e("", "dan11--------");
					iv_room_pro_dan.setVisibility(View.VISIBLE);
					iv_room_pro_dan.setAnimation(rotate);
					// The spinner is shown before connecting so that the guard above blocks repeat
					// taps.
					MyApplication.bleService.connect(address1, 1);
					stopTimer1();
					if (mTimer1 == null) {
						mTimer1 = new Timer();
					}
					if (mTiTask1 == null) {
						mTiTask1 = new TimerTask() {

							@Override
							public void run() {
								Log.e("danfang", "-----第一盏定时器");
								if (!MyApplication.Chable) {
									handler.sendEmptyMessage(17);
									MyApplication.bleService.disconnect(1);
								}
								// Stopping the timer inside its own task makes the task run only
								// once. The 1000 ms period never fires again.
								stopTimer1();
							}
						};
					}
					if (mTimer1 != null && mTiTask1 != null) {
						// The first run comes 10 s after the connect request. If Chable is still
						// false by then, the attempt is treated as timed out.
						mTimer1.schedule(mTiTask1, 10000, 1000);
					}

			} else {
				// Already connected: disconnect and hold ClickisAutoCon false. The task sets it
				// back to true once, after 500 ms.
				MyApplication.ClickisAutoCon = false;
				MyApplication.bleService.disconnect(1);
				stopAutoTimer();
				if (AutoconTimer == null) {
					AutoconTimer = new Timer();
				}
				if (AutoTiTask == null) {
					AutoTiTask = new TimerTask() {

						@Override
						public void run() {
							MyApplication.ClickisAutoCon = true;
						}
					};
				}
				if (AutoconTimer != null && AutoTiTask != null) {
					AutoconTimer.schedule(AutoTiTask, 500);
				}
			}
			Log.e("", "dan1--------");
		}
	}
	/**
	 * Cancels and clears any pending restore of ClickisAutoCon, so that only the latest 500 ms
	 * task runs.
	 */
	private void stopAutoTimer() {
		if (AutoconTimer != null) {
			AutoconTimer.cancel();
			AutoconTimer = null;
		}
		if (AutoTiTask != null) {
			AutoTiTask.cancel();
			AutoTiTask = null;
		}
	}

	/**
	 * Synchronized because this runs both on the UI thread and on the timer's own thread.
	 */
	private synchronized void stopTimer1() {
		if (mTimer1 != null) {
			mTimer1.cancel();
			mTimer1 = null;
		}
		if (mTiTask1 != null) {
			mTiTask1.cancel();
			mTiTask1 = null;
		}
	}
	private Timer mTimer1,AutoconTimer;
	private TimerTask mTiTask1,AutoTiTask;
	private View view;
	private Animation rotate;
	/**
	 * Empty until initroom loads it. Empty means no paired device.
	 */
	private String address1 = "";

	/**
	 * White and yellow are on a 0 to 320 scale. sendY values scale this range to 0 to MaxBr.
	 */
	private int yellow = 160, white = 160;
	private float MaxBr = 2000;// 灯泡最大值
	/**
	 * Brightness in percent. It divides by 100 in every frame computation.
	 */
	private int brightness = 50;
	/**
	 * The preset to restore on power-on: 0 for none, 1 to 4 for the presets.
	 */
	private int modelSelect = 0;
	/**
	 * Starts true, so the first power-on in a fragment's life checks the extra channel.
	 */
	private boolean otherbeforeOFFisCheck = true;
	/**
	 * Reacts to BLE service broadcasts by action. Each branch updates fields and views that the UI
	 * code above also reads.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Confing.BLE_ChangeMode_Data)) {
				Log.e("danfang receiver", "change Mode");
				initroom();
				initMode();
			}else
			 if(action.equals(Confing.BLE_DISCONNECT)) {
				if (!address1.equals(""))
					iv_room_plug_dan.setVisibility(View.VISIBLE);
				bt_switch_danfang.setBackgroundResource(R.drawable.off);
				MyApplication.Switch_state = false;
				iv_room_plug_dan.setBackgroundResource(R.drawable.plug);
				if (!MyApplication.Chable) {
					cb_danfang1.setClickable(false);
					cb_danfang2.setClickable(false);
					cb_danfang3.setClickable(false);
					cb_danfang4.setClickable(false);
					cb_danfang5.setClickable(false);
				}
			}else
			 if(action.equals(Confing.BLE_NOTiFY)) {
				stopTimer1();
				iv_room_pro_dan.clearAnimation();
				iv_room_pro_dan.setVisibility(View.GONE);
				iv_room_plug_dan.setBackgroundResource(R.drawable.room_off);
			}else
			 if(action.equals(Confing.BLE_ONOFF_Data)) {
				String swi = intent.getStringExtra("switch");
				if (swi.equals("OFF")) {
					iv_room_plug_dan.setBackgroundResource(R.drawable.room_off);
					bt_switch_danfang.setBackgroundResource(R.drawable.off);
					MyApplication.Switch_state = false;
				} else if (swi.equals("ON")) {
					iv_room_plug_dan.setBackgroundResource(R.drawable.room_on);
					bt_switch_danfang.setBackgroundResource(R.drawable.on);
					MyApplication.Switch_state = true;
				}
				cb_danfang1
						.setClickable(UtilSharedPreference.getBooleanValue2(
										getActivity(), "swt3_setting")
								&& MyApplication.Switch_state);
				cb_danfang2
						.setClickable(UtilSharedPreference.getBooleanValue2(
										getActivity(), "swt4_setting")
								&& MyApplication.Switch_state);
				cb_danfang3
						.setClickable(UtilSharedPreference.getBooleanValue2(
										getActivity(), "swt5_setting")
								&& MyApplication.Switch_state);
				cb_danfang4
						.setClickable(UtilSharedPreference.getBooleanValue2(
										getActivity(), "swt6_setting")
								&& MyApplication.Switch_state);
				cb_danfang5.setClickable(UtilSharedPreference
								.getBooleanValue(getActivity(), "swt7_setting")
						&& MyApplication.Switch_state);
			}else
			 if(action.equals(Confing.BLE_WY_Data)) {

				// Example: a brightness of 0.5 gives 50. A raw white of 1000 gives 1000/2000*320 =
				// 160 on the 0 to 320 scale, capped at 320.
				int bri = (int) (intent.getFloatExtra("brightness", 50) * 100);
				int w = intent.getIntExtra("white", 0);
				int y = intent.getIntExtra("yellow", 0);

				brightness = bri;
				white = (int) (((w / MaxBr) * 320));
				yellow = (int) (((y / MaxBr) * 320));
				if (white > 320)
					white = 320;
				if (yellow > 320)
					yellow = 320;
				Log.e("danfang  ", "连接读取黄白光值 : " + bri + "   " + white + "  "
						+ yellow);
				tv_brivalue_danfang.setText(brightness + "");
				// Maps the raw white value to a label from -100 to 100 using integer division. For
				// example, 1000 gives (800-1000)/-8 = 25, 800 gives 0, and 2000 gives 150, which
				// is capped at 100.
				int colvalue = (800 - w) / (-8);
				if (colvalue < -100)
					colvalue = -100;
				if (colvalue > 100)
					colvalue = 100;
				tv_colvalue_danfang.setText(colvalue + "");
				view_ontouch_bri_danfang.resetDraw(bri);
				view_ontouch_col_danfang.resetDraw(white);
			}else
			 if(action.equals(Confing.BLE_PWD_Data)) {
				// Prompts only when the password saved for this address differs from
				// MyApplication.PWD.
				String thispwd = UtilSharedPreference.getStringValue(
						getActivity(), address1 + "thispwd", "");
				if (!thispwd.equals(MyApplication.PWD)) {
					showNotitleDialog(getResources().getString(R.string.dePWD));
				}
			}else
			 if(action.equals(Confing.BLE_addMode1_Data)) {

				initroom();
			}else
			 if(action.equals(Confing.BLE_addMode2_Data)) {

				initroom();
			}else
			 if(action.equals(Confing.AutoConnect1)) {

					// An auto-connect request goes through the same guards as a tap on the
					// placeholder image.
					connectdevice();
			}
		}
	};
}
