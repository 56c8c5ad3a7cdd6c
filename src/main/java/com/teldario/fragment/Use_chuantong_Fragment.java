/*
 * Shows the room wired to device slot 1: its saved name and timer mode, a spinning connect
 * indicator, a plug/online icon and an on/off button. A broadcast receiver registered with the
 * shared filter redraws the page on notify, disconnect, on/off, mode and password broadcasts, and
 * it reads and writes the static flags in MyApplication. Tapping the empty room icon starts a
 * connect through the shared BluetoothService and arms a 10-second timer. If the timer fires
 * first, it posts message 17 to the handler, which shows a timeout dialog. Tapping while connected
 * disconnects and pauses auto connect for 500 ms.
 */
package com.teldario.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldario.application.MyApplication;
import com.teldario.config.Confing;
import com.teldario.until.MyToast;
import com.teldario.until.Tools;
import com.teldario.until.UtilSharedPreference;
import com.teldario.weidiwei.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Use_chuantong_Fragment extends Fragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * The fragment itself, used as the click listener and to reach resources.
	 */
	private Use_chuantong_Fragment context;
	private View view;
	private ImageView iv_room_pro_chuan, iv_room_null_chuan, iv_room_plug_chuan;
	private TextView tv_room_name_chuan, tv_room_Timing_chuan;
	private Button bt_switch_chuan;
	private Animation anim;
	private MediaPlayer mediaPlayer;
	/**
	 * The timeout dialog, built once in setView and shown only from handler message 17.
	 */
	private Dialog Ndialog;

	/**
	 * Address of this room's saved device, loaded by initroom from preference "address1". Empty
	 * means no device. It is also the preference key for the room name and the prefix of the
	 * "thispwd" key.
	 */
	private String address1 = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this;
		view = inflater.inflate(R.layout.use_chuantong_frag, container, false);
		setView();
		// onReceive touches the views that setView finds, so registration has to follow setView.
		// It is undone in onDestroy.
		getActivity().registerReceiver(receiver, Confing.getfilter());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		// A pending connect timeout would report on a page that is gone.
		stopTimer1();
		Tools.release(mediaPlayer);
	}

	/**
	 * Builds a new password prompt each call, with the stored room name plus content as hint.
	 * Cancel disconnects slot 1, and OK checks the entry against MyApplication.PWD.
	 */
	private void showNotitleDialog(String content) {
		final Dialog Ndialog = new Dialog(getActivity(), R.style.no_title);
		Ndialog.setCanceledOnTouchOutside(false);
		Ndialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		View pview = View.inflate(getActivity(), R.layout.dialog_notitle_et,
				null);
		final TextView tv_content = (TextView) pview
				.findViewById(R.id.et_content_inpwddialog);
		tv_content.setHint(UtilSharedPreference.getStringValue(getActivity(),
				address1, "") + content);
		TextView tv_cancel = (TextView) pview
				.findViewById(R.id.tv_cancel_inpwddialog);
		TextView tv_ok = (TextView) pview.findViewById(R.id.tv_ok_inpwddialog);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				MyApplication.bleService.disconnect(1);
				Ndialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(getActivity());
				String pwd = tv_content.getText().toString();
				// Left-pads the entry to four digits, e.g. "7" becomes "0007" and "42" becomes
				// "0042". Other lengths pass through unchanged.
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
				}
				// A match stores the entry under address1 + "thispwd", so later BLE_PWD_Data
				// broadcasts for this device do not prompt again. A mismatch disconnects slot 1.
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

	private void playsound() {
		// Plays the tick only when preference "swt8_setting" is true and the player was prepared.
		// The completion listener rewinds to 0, so every start replays from the beginning.
		if (UtilSharedPreference.getBooleanValue(getActivity(), "swt8_setting") && mediaPlayer != null)// 判断播放

			mediaPlayer.start();
	}

	private void setView() {
		// Loads raw effect_tick into a prepared player. On IOException the field is set to null,
		// and playsound checks for that.
		mediaPlayer = new MediaPlayer();
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.seekTo(0);
					}
				});
		AssetFileDescriptor file = context.getResources().openRawResourceFd(
				R.raw.effect_tick);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.setVolume(100, 100);
			mediaPlayer.prepare();
		} catch (IOException ioe) {
			mediaPlayer = null;
		}
		Ndialog = new Dialog(getActivity(), R.style.no_title);
		Ndialog.setCanceledOnTouchOutside(false);
		Ndialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		View pview = View.inflate(getActivity(),
				R.layout.dialog_notitle_timeout, null);
		TextView tv_timeout_ok = (TextView) pview
				.findViewById(R.id.tv_timeout_ok);
		tv_timeout_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ndialog.dismiss();
			}
		});
		Ndialog.setContentView(pview);
		iv_room_pro_chuan = (ImageView) view
				.findViewById(R.id.iv_room_pro_chuan);
		iv_room_null_chuan = (ImageView) view
				.findViewById(R.id.iv_room_null_chuan);
		iv_room_null_chuan.setOnClickListener(context);
		iv_room_plug_chuan = (ImageView) view
				.findViewById(R.id.iv_room_plug_chuan);

		tv_room_name_chuan = (TextView) view
				.findViewById(R.id.tv_room_name_chuan);// 名字
		tv_room_Timing_chuan = (TextView) view
				.findViewById(R.id.tv_room_Timing_chuan);// 定时

		bt_switch_chuan = (Button) view.findViewById(R.id.bt_switch_chuan);
		// Sound, vibration and the toggle come once a tap, on ACTION_UP. Returning true consumes
		// the touch.
		bt_switch_chuan.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					playsound();
					Tools.playBeepSoundAndVibrate(getActivity());
					// Toggles relative to MyApplication.Switch_state, which only changes when an
					// ON/OFF broadcast comes back, not when the command is sent.
					sendon_off(!MyApplication.Switch_state);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return true;
			}
		});

		initroom();
		anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.progress_con);
		LinearInterpolator linin = new LinearInterpolator();
		anim.setInterpolator(linin);
	}
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread, while the connect timer
	 * posts to it from its own thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				// The spinner is still visible only if no BLE_NOTiFY hid it, so a connect that
				// succeeded late shows no dialog.
				if (iv_room_pro_chuan.getVisibility() == View.VISIBLE) {
					iv_room_pro_chuan.clearAnimation();
					iv_room_pro_chuan.setVisibility(View.GONE);
					Ndialog.show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Redraws from preferences and globals. With no address, the spinner and plug are hidden and
	 * both texts are cleared. Otherwise the name is read under the address, defaulting to the
	 * newRoom string. Common1 wins over Sunset1, e.g. Common1 "22:30" shows the common label
	 * followed by ":22:30".
	 */
	private void initroom() {
		address1 = UtilSharedPreference.getStringValue(getActivity(),
				"address1", "");
		String common1 = UtilSharedPreference.getStringValue(getActivity(),
				"Common1", "");
		String sunset1 = UtilSharedPreference.getStringValue(getActivity(),
				"Sunset1", "");
		if (address1.equals("")) {
			iv_room_pro_chuan.setVisibility(View.GONE);
			iv_room_plug_chuan.setVisibility(View.GONE);
			tv_room_name_chuan.setText("");
			tv_room_Timing_chuan.setText("");
		} else {
			iv_room_plug_chuan.setVisibility(View.VISIBLE);
			tv_room_name_chuan.setText(UtilSharedPreference.getStringValue(
					getActivity(), address1,
					getResources().getString(R.string.newRoom)));
			if (!common1.equals("")) {
				Log.e("", "普通模式关灯1 : " + common1);
				tv_room_Timing_chuan.setText(R.string.common);
				tv_room_Timing_chuan.append(":" + common1);
			} else if (!sunset1.equals("")) {
				Log.e("", "日落模式关灯1 : " + sunset1);
				tv_room_Timing_chuan.setText(R.string.sunset);
				tv_room_Timing_chuan.append(":" + sunset1);
			} else {
				tv_room_Timing_chuan.setText("");
			}
		}
		// While not connected only the plug icon changes, and the switch button keeps whatever
		// background it had.
		if (MyApplication.Chable) {
			if (MyApplication.Switch_state) {
				bt_switch_chuan.setBackgroundResource(R.drawable.on);
				iv_room_plug_chuan.setBackgroundResource(R.drawable.room_on);
			} else {
				bt_switch_chuan.setBackgroundResource(R.drawable.off);
				iv_room_plug_chuan.setBackgroundResource(R.drawable.room_off);
			}
		} else {
			iv_room_plug_chuan.setBackgroundResource(R.drawable.plug);
		}
	}
	/**
	 * Receives every action in the shared filter but reacts only to the slot-1 variants
	 * (BLE_NOTiFY, BLE_DISCONNECT, AutoConnect1) and to the shared data actions. All other actions
	 * fall through.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Confing.BLE_ChangeMode_Data)) {
				Log.e("chuantong receiver", "change Mode");
				initroom();
			} else if (action.equals(Confing.BLE_NOTiFY)) {
				// Cancelling the timer first keeps a later timeout from posting message 17 for a
				// connect that succeeded.
				stopTimer1();
				iv_room_pro_chuan.clearAnimation();
				iv_room_pro_chuan.setVisibility(View.GONE);
				iv_room_plug_chuan.setBackgroundResource(R.drawable.room_off);// 在线
			} else if (action.equals(Confing.BLE_DISCONNECT)) {
				if (!address1.equals("")) {
					iv_room_plug_chuan.setVisibility(View.VISIBLE);// 断线
				}
				bt_switch_chuan.setBackgroundResource(R.drawable.off);
				iv_room_plug_chuan.setBackgroundResource(R.drawable.plug);
			} else if (action.equals(Confing.BLE_ONOFF_Data)) {// 开关灯
				String swi = intent.getStringExtra("switch");
				// "OFF" clears both Switch_state and otherState, "ON" sets only Switch_state, and
				// any other value changes nothing.
				if (swi.equals("OFF")) {
					iv_room_plug_chuan.setBackgroundResource(R.drawable.room_off);
					bt_switch_chuan.setBackgroundResource(R.drawable.off);
					MyApplication.Switch_state = false;
					MyApplication.otherState = false;
				} else if (swi.equals("ON")) {
					iv_room_plug_chuan.setBackgroundResource(R.drawable.room_on);
					bt_switch_chuan.setBackgroundResource(R.drawable.on);
					MyApplication.Switch_state = true;
				}
			} else if (action.equals(Confing.BLE_PWD_Data)) {
				String thispwd = UtilSharedPreference.getStringValue(
						getActivity(), address1 + "thispwd", "");
				// Prompts only when the password saved for this address differs from
				// MyApplication.PWD.
				if (!thispwd.equals(MyApplication.PWD)) {
					showNotitleDialog(getResources().getString(R.string.dePWD));
				}
			} else if (action.equals(Confing.BLE_addMode1_Data)) {
				initroom();
			} else if (action.equals(Confing.BLE_addMode2_Data)) {
				initroom();
			} else if (action.equals(Confing.AutoConnect1)) {
				connectdevice();
			}

		}
	};

	@Override
	public void onClick(View v) {
		playsound();
		Tools.playBeepSoundAndVibrate(getActivity());
		switch (v.getId()) {
		case R.id.iv_room_null_chuan:
			connectdevice();
			break;
		case R.id.bt_switch_chuan:
			sendon_off(!MyApplication.Switch_state);
			break;
		}
	}

	private void connectdevice() {
		// Needs a saved address and a hidden spinner, so taps while a connect is already in
		// progress are ignored.
		if (!address1.equals("")&&iv_room_pro_chuan.getVisibility() != View.VISIBLE) {// 点击连接，10秒后无反馈则断开并弹出提示框
			if (!address1.equals("") && !MyApplication.Chable) {// 可以连接
				Log.e("", "chun11--------");
				iv_room_pro_chuan.setVisibility(View.VISIBLE);// 转动
				iv_room_pro_chuan.setAnimation(anim);
				MyApplication.bleService.connect(address1, 1);
				// A cancelled java.util.Timer cannot be scheduled again, so stopTimer1 nulls both
				// objects and new ones are built for every attempt.
				stopTimer1();
				if (mTimer1 == null) {
					mTimer1 = new Timer();
				}
				if (mTiTask1 == null) {
					mTiTask1 = new TimerTask() {
						@Override
						public void run() {// 10s后未连接到设备会发出提示
							Log.e("chuantong ", "-----第一盏定时器");
							// Still unconnected after the delay, it shows the timeout dialog and
							// drops the slot-1 connect attempt.
							if (!MyApplication.Chable) {
								handler.sendEmptyMessage(17);
								MyApplication.bleService.disconnect(1);
							}
							stopTimer1();
						}
					};
				}

				if (mTimer1 != null && mTiTask1 != null)
					mTimer1.schedule(mTiTask1, 10000, 1000);
			} else {// 停止连接
				// Blocks auto connect until the task below sets the flag back to true, once, after
				// 500 ms.
				MyApplication.ClickisAutoCon = false;
				MyApplication.bleService.disconnect(1);
				// 500毫秒后重新允许自动连接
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
				if (AutoconTimer != null && AutoTiTask != null)
					AutoconTimer.schedule(AutoTiTask, 500);
			}
			Log.e("", "chun1--------");
		}
	}

	private Timer AutoconTimer;
	private TimerTask AutoTiTask;
	private Timer mTimer1;
	private TimerTask mTiTask1;// 10秒后取消连接

	/**
	 * Synchronized because it is called both on the UI thread and from the timer task's own
	 * thread.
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
	 * Gives sound and vibration feedback only and changes no state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		playsound();
		Tools.playBeepSoundAndVibrate(getActivity());
	}

	/**
	 * Sends only when the service exists and slot 1 is connected. It writes the on or off frame to
	 * slot 1, and when switching off it sends a second frame 200 ms later through the handler.
	 */
	private void sendon_off(final boolean able) {
		if (MyApplication.bleService != null && MyApplication.Chable) {
			if (able) {
				MyApplication.bleService.send(
						Tools.hexStringToBytes("0b0101010d"), 1);
			} else {
				MyApplication.bleService.send(
						Tools.hexStringToBytes("0b0101000d"), 1);
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!able) {
						MyApplication.bleService.send(
								Tools.hexStringToBytes("0b0901000d"), 1);
					}
				}
			}, 200);
		}
	}
}
