/*
 * Runs the home screen: three pages in a pager that cannot be swiped, chosen by a radio-button tab
 * bar, on top of a Bluetooth LE service. onCreate builds the pages, checks for BLE and turns on
 * the adapter, starts the timer service, and binds BluetoothService, whose binder puts its
 * instance in the static MyApplication.bleService. On each resume, a background thread sends an
 * auto-connect broadcast for each of the four saved device slots that qualifies. On pause, when
 * MyApplication.Timing_sign is set, it saves each slot's connected flag and disconnects slots 1 to
 * 4, so the next resume reconnects the same slots. The state is shared through static
 * MyApplication fields and shared preferences.
 */
package com.teldario.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.teldario.adapter.MyFragment;
import com.teldario.application.MyApplication;
import com.teldario.config.Confing;
import com.teldario.fragment.Help_Fragment;
import com.teldario.fragment.Setting_Fragment;
import com.teldario.fragment.Use_Fragment;
import com.teldario.fragment.Use_chuantong_Fragment;
import com.teldario.fragment.Use_danfang_Fragment;
import com.teldario.fragment.Use_jianyue_Fragment;
import com.teldario.fragment.Use_quanjia_Fragment;
import com.teldario.service.BluetoothService;
import com.teldario.service.TimearService;
import com.teldario.until.MyToast;
import com.teldario.until.Tools;
import com.teldario.until.UtilSharedPreference;
import com.teldario.view.NoScrollViewPager;
import com.teldario.weidiwei.R;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class Home_Activity extends FragmentActivity implements OnClickListener, OnCheckedChangeListener {
	/**
	 * Holds this activity so it can be passed as the Context and as the checked-change listener.
	 */
	private Home_Activity context;

	/**
	 * Page order is help at 0, use at 1 and setting at 2; the indices passed to setCurrentItem in
	 * onCheckedChanged depend on this order.
	 */
	private ArrayList<Fragment> list_frag;
	private Use_Fragment flag2_use;
	private Help_Fragment flag1_help;
	private Setting_Fragment flag3_setting;

	private RadioGroup rg_tab_home;
	private RadioButton help_rb__home, use_rb__home, setting_rb__home;
	private NoScrollViewPager vp_noscroll;
	/**
	 * Set to null if loading the tick sound fails; playsound checks for null, so clicks are then
	 * silent.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Each of the four is created once in setView and handed to flag2_use.replace, chosen by
	 * use_room_index 0 to 3 in that order.
	 */
	private Use_quanjia_Fragment quanjia;
	private Use_danfang_Fragment danfang;
	private Use_jianyue_Fragment jianyue;
	private Use_chuantong_Fragment chuantong;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
	 * the first press always shows the toast.
	 */
	private long exittime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Must be set before setView and initBle, which both use context.
		context = this;
		setView();
		initBle();
		startService(new Intent(context, TimearService.class));
		// The binding completes asynchronously, so MyApplication.bleService stays null until
		// onServiceConnected runs; onResume and onPause check for that.
		boolean ressult = bindService(new Intent(context, BluetoothService.class), con, Context.BIND_AUTO_CREATE);
		Log.e("home", "启动服务 ： " + ressult);
	}
	@SuppressLint("NewApi") 
	private void initBle() {
		// Without the BLE feature, supportBle is set to false and the adapter field is left
		// untouched.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			MyToast.showcenter(context, R.string.supportBle);
			MyApplication.supportBle = false;
		} else {
			MyApplication.supportBle = true;
			final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			MyApplication.mBluetoothAdapter = mBluetoothManager.getAdapter();
			// getAdapter can return null, so enable() is only called on a non-null adapter that is
			// off; it switches Bluetooth on directly rather than through a user prompt.
			if(MyApplication.mBluetoothAdapter != null&&!MyApplication.mBluetoothAdapter.isEnabled()){
				MyApplication.mBluetoothAdapter.enable();
			}
			Log.e("home", "支持BLE");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(MyApplication.mBluetoothAdapter != null&&!MyApplication.mBluetoothAdapter.isEnabled()){
			MyApplication.mBluetoothAdapter.enable();
		}
		// Read on the main thread into finals so the runnable below can capture them; an empty
		// string means no device is stored for that slot.
		final String address1 = UtilSharedPreference.getStringValue(context, "address1", "");
		final String address2 = UtilSharedPreference.getStringValue(context, "address2", "");
		final String address3 = UtilSharedPreference.getStringValue(context, "address3", "");
		final String address4 = UtilSharedPreference.getStringValue(context, "address4", "");

		Log.e("home", "Home ...............onResume()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The checks run 200 ms after onResume, so on the first resume the bind
					// started in onCreate has that long to set bleService; if it is still null, no
					// broadcast is sent.
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Log.e("home", "Home ...............onResume() 第一台");

				// A slot's broadcast goes out only if all four hold: an address is stored, its
				// addresscon flag (written in onPause) is true, the service is bound, and the
				// slot's connected flag is false. For example, address2 set, addresscon2 true and
				// Chable_room2 false sends AutoConnect2.
				if (!address1.equals("") && UtilSharedPreference.getBooleanValue(context, "addresscon1")) {
					if (MyApplication.bleService != null&&!MyApplication.Chable) {
						Log.e("home", "Home ...............onResume()   开启连接1");
						sendBroadcast(new Intent(Confing.AutoConnect1));// 广播出去
					}
				}
				Log.e("home", "Home ...............onResume() 第二台");

				if (!address2.equals("") && UtilSharedPreference.getBooleanValue(context, "addresscon2")) {
					if (MyApplication.bleService != null&&!MyApplication.Chable_room2) {
						Log.e("home", "Home ...............onResume()   开启连接2");
						sendBroadcast(new Intent(Confing.AutoConnect2));// 广播出去
					}
				}
				Log.e("home", "Home ...............onResume() 第三台");

				if (!address3.equals("") && UtilSharedPreference.getBooleanValue(context, "addresscon3")) {
					if (MyApplication.bleService != null&&!MyApplication.Chable_room3) {
						Log.e("home", "Home ...............onResume()   开启连接");
						sendBroadcast(new Intent(Confing.AutoConnect3));// 广播出去
					}
				}
				Log.e("home", "Home ...............onResume() 第四台");

				if (!address4.equals("") && UtilSharedPreference.getBooleanValue(context, "addresscon4")) {
					if (MyApplication.bleService != null&&!MyApplication.Chable_room4) {
						Log.e("home", "Home ...............onResume()   开启连接");
						sendBroadcast(new Intent(Confing.AutoConnect4));// 广播出去
					}
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("home", "Home ...............onPause()");

		// The connected flags are saved even when bleService is null, but disconnect is called
		// only on a bound service.
		if(MyApplication.Timing_sign){
			UtilSharedPreference.saveBoolean(context, "addresscon1", MyApplication.Chable);
			UtilSharedPreference.saveBoolean(context, "addresscon2", MyApplication.Chable_room2);
			UtilSharedPreference.saveBoolean(context, "addresscon3", MyApplication.Chable_room3);
			UtilSharedPreference.saveBoolean(context, "addresscon4", MyApplication.Chable_room4);
			if(MyApplication.bleService != null){
				MyApplication.bleService.disconnect(1);
				MyApplication.bleService.disconnect(2);
				MyApplication.bleService.disconnect(3);
				MyApplication.bleService.disconnect(4);
				Log.e("home", "Home ...............onPause()  断开连接");
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("Home", "Home onDestroy");

		// Slot 5 is passed to disconnect before unbinding; the process is then killed, so all
		// static MyApplication state is lost and nothing after this runs.
		if(MyApplication.bleService != null)
			MyApplication.bleService.disconnect(5);
		unbindService(con);
		//关闭 程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * A failed initialize is only logged, and bleService keeps the instance. onServiceDisconnected
	 * clears the static field so the null checks elsewhere skip the service.
	 */
	ServiceConnection con = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			MyApplication.bleService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MyApplication.bleService = ((BluetoothService.BLEBinder) service).getService();
			if (!MyApplication.bleService.initialize()) {
				Log.e("BLE", "初始化失败");
			}
		}
	};

	private void setView() {

		// 初始化音频
		mediaPlayer = new MediaPlayer();
		// Rewinds when playback ends so the next start() plays the tick from the beginning.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.seekTo(0);
			}

		});
		// The descriptor is closed once setDataSource has it. An IOException in any of these steps
		// leaves mediaPlayer null.
		AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.effect_tick);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.setVolume(100, 100);
			mediaPlayer.prepare();
		} catch (IOException ioe) {
			mediaPlayer = null;
		}
		// 记录status选择哪一个房间
		MyApplication.use_room_index = UtilSharedPreference.getIntValue(context, "use_room_index", 0);

		vp_noscroll = (NoScrollViewPager) findViewById(R.id.vp_noscroll);

		rg_tab_home = (RadioGroup) findViewById(R.id.rg_tab_home);
		help_rb__home = (RadioButton) findViewById(R.id.help_rb__home);
		use_rb__home = (RadioButton) findViewById(R.id.use_rb__home);
		// Checked before the listener is attached below, so startup does not trigger
		// onCheckedChanged, its sound, or a page switch.
		use_rb__home.setChecked(true);
		setting_rb__home = (RadioButton) findViewById(R.id.setting_rb__home);

		rg_tab_home.setOnCheckedChangeListener(context);

		flag1_help = new Help_Fragment();
		flag2_use = new Use_Fragment();
		flag3_setting = new Setting_Fragment();

		list_frag = new ArrayList<>();
		list_frag.add(flag1_help);
		list_frag.add(flag2_use);
		list_frag.add(flag3_setting);

		// 实例化四个子Fragment
		quanjia = new Use_quanjia_Fragment();
		danfang = new Use_danfang_Fragment();
		jianyue = new Use_jianyue_Fragment();
		chuantong = new Use_chuantong_Fragment();

		vp_noscroll.setAdapter(new MyFragment(getSupportFragmentManager(), list_frag));
		// With three pages the limit is 2, so every page stays alive while another is shown.
		vp_noscroll.setOffscreenPageLimit(list_frag.size() - 1);
		// Starts on the use page, which matches the radio button checked above.
		vp_noscroll.setCurrentItem(1);

	}
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		playsound();
		Tools.playBeepSoundAndVibrate(context);
		switch (checkedId) {
		case R.id.help_rb__home://帮助首页
			vp_noscroll.setCurrentItem(0);
			break;
		case R.id.use_rb__home:
			// setView loads use_room_index from preferences, and the inner fragment is replaced
			// only when the stored value now differs. For example, if the static value is 0 and
			// the preference is 2, jianyue replaces it and the index becomes 2. A stored value
			// outside 0 to 3 changes nothing.
			if (MyApplication.use_room_index != UtilSharedPreference.getIntValue(context, "use_room_index", 0)) {
				switch (UtilSharedPreference.getIntValue(context, "use_room_index", 0)) {
				case 0:
					flag2_use.replace(quanjia);
					MyApplication.use_room_index = 0;
					break;
				case 1:
					flag2_use.replace(danfang);
					MyApplication.use_room_index = 1;
					break;
				case 2:
					flag2_use.replace(jianyue);
					MyApplication.use_room_index = 2;
					break;
				case 3:
					flag2_use.replace(chuantong);
					MyApplication.use_room_index = 3;
					break;
				default:
					break;
				}
			}
			vp_noscroll.setCurrentItem(1);
			break;
		case R.id.setting_rb__home:
			vp_noscroll.setCurrentItem(2);
			break;
		}
	}

	Handler handler = new Handler() {
	};
	
	//自定义dialog
	private void showNotitleDialog(String content,final int mo1,final int mo2,final int mo3,final int mo4) {
		// Builds a titled-less confirm dialog. Cancel only dismisses it, while OK sends a command
		// to the four given slots and closes the app's task.
		final Dialog Ndialog = new Dialog(context, R.style.no_title);
		// 动画
		Ndialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		View pview = View.inflate(context, R.layout.dialog_notitle_tv, null);
		TextView tv_content = (TextView) pview.findViewById(R.id.tv_content_notitledialog);
		tv_content.setText(content);
		TextView tv_cancel = (TextView) pview.findViewById(R.id.tv_cancel_notitledialog);
		TextView tv_ok = (TextView) pview.findViewById(R.id.tv_ok_notitledialog);

		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(context);
				Ndialog.dismiss();
			}

		});
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playsound();
				Tools.playBeepSoundAndVibrate(context);

				// The same hex command is converted to bytes and sent to each slot number in
				// order, mo1 through mo4.
				MyApplication.bleService.send(Tools.hexStringToBytes("0a0101000d"), mo1);
				MyApplication.bleService.send(Tools.hexStringToBytes("0a0101000d"), mo2);
				MyApplication.bleService.send(Tools.hexStringToBytes("0a0101000d"), mo3);
				MyApplication.bleService.send(Tools.hexStringToBytes("0a0101000d"), mo4);

				Ndialog.dismiss();
				finishAffinity();
			}

		});
		Ndialog.setContentView(pview);
		Ndialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press 1000 ms or more after the last recorded one records the time, shows the
			// toast and consumes the key. A second press within a second closes the task. For
			// example, presses at 5000 and 5600 ms give a 600 ms gap, so the app exits.
			if (System.currentTimeMillis() - exittime >= 1000) {
				exittime = System.currentTimeMillis();
				MyToast.show(context, R.string.to_exit);
				return false;
			}
			finishAffinity();
			Log.e("exit", "exit");
		}
		return super.onKeyDown(keyCode, event);
	}

	private void playsound() {
		// Plays only when the swt8_setting preference is true and the player was prepared.
		if (UtilSharedPreference.getBooleanValue(context, "swt8_setting") && mediaPlayer != null) {
			// 音乐
			mediaPlayer.start();
		}
	}

}
