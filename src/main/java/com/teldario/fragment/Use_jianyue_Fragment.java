/*
 * Runs a simple lamp-control screen for one saved room. It connects to that room's device through
 * MyApplication.bleService and switches the lamp and its cold, warm and other channels by sending
 * hex command frames. Taps go through onClick and sendon_off, which change the local cold and warm
 * flags, the shared MyApplication.otherState and the button backgrounds. The receiver redraws the
 * screen when connect, disconnect, on/off, password and mode broadcasts arrive. A connect attempt
 * shows a spinning icon and starts a 10-second Timer whose task posts message 17 to handler if the
 * device is still unconnected. Long-pressing a channel label opens a rename dialog that saves the
 * new name in shared preferences.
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
import android.widget.EditText;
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

/**
 * 简约模式
 *
 */
public class Use_jianyue_Fragment extends Fragment implements
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Holds the fragment itself: it is the click and long-click listener for the views, and dialog
     * callbacks reach the activity through context.getActivity().
     */
    private Use_jianyue_Fragment context;
    private View view;
    private ImageView iv_room_null_jian;// 无设备的箭头
    private ImageView iv_room_plug_jian;
    private ImageView iv_room_pro_jian;
    private TextView tv_room_name_jian;
    private TextView tv_room_Timing_jian;
    private Button cb_coldlight_jian;
    private Button cb_other_jian;
    private Button cb_warmlight_jian;
    private TextView tv_coldlight_jian;
    private TextView tv_other_jian;
    private TextView tv_warmlight_jian;
    private Button bt_switch_jian;
    private Animation rotate;
    private Timer mTimer1;
    private TimerTask mTiTask1;

    private Timer AutoconTimer;
    private TimerTask AutoTiTask;

    /**
     * Device address read from preferences by initroom. An empty value means no room, which hides
     * the room views and makes connectdevice do nothing. It is also the preference key for the
     * room name and the prefix of the saved-password key address1 + "thispwd".
     */
    private String address1 = "";

    /**
     * Connection-timeout dialog, built once in setView and shown only by handler on message 17.
     */
    private Dialog Ndialog;
    /**
     * 冷光强度
     */
    private String white = "0000";
    /**
     * 暖光强度
     */
    private String yellow = "0000";
    /**
     * 冷光状态
     */
    private boolean coldState = false;
    /**
     * 暖光状态
     */
    private boolean warmState = false;
    /**
     * 关灯前冷光的状态
     */
    private boolean beforeoffcoldState = true;
    /**
     * 关灯前其他光的状态
     */
    private boolean beforeoffotherState = true;
    /**
     * 关灯前暖光的状态
     */
    private boolean beforeoffwarmState = true;

    /**
     * context must be set before setView, because setView passes it as the listener for every
     * button and label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context = this;
        view = inflater.inflate(R.layout.use_jianyue_frag, container, false);
        setView();
        // Registered on the activity here and unregistered in onDestroy, so broadcasts reach the
        // receiver from view creation until the fragment is destroyed.
        getActivity().registerReceiver(receiver, Confing.getfilter());
        return view;
    }

    /**
     * Opens when BLE_PWD_Data arrives and the password saved for address1 differs from
     * MyApplication.PWD. The hint is the saved room name followed by content. Cancel disconnects
     * from the device. OK pads the entry to four digits and compares it with MyApplication.PWD. On
     * a match it saves the padded value under address1 + "thispwd", so later BLE_PWD_Data
     * broadcasts skip this dialog. On a mismatch it disconnects. The dialog closes in both cases.
     */
    private void showNotitleDialog(String content) {
        final Dialog Ndialog = new Dialog(getActivity(), R.style.no_title);
        Ndialog.setCanceledOnTouchOutside(false);
        Ndialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        View pview = View.inflate(getActivity(),
                R.layout.dialog_notitle_et, null);
        final TextView tv_content = (TextView) pview
                .findViewById(R.id.et_content_inpwddialog);
        tv_content.setHint(UtilSharedPreference.getStringValue(getActivity(),
                address1, "") + content);

        TextView tv_cancel = (TextView) pview
                .findViewById(R.id.tv_cancel_inpwddialog);
        TextView tv_ok = (TextView) pview.findViewById(R.id.tv_ok_inpwddialog);

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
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
                // 密码不足四位时前面补0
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
     * Unregisters the receiver first, then cancels any pending connect-timeout task, then releases
     * the tick player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        // A pending connect timeout would report on a page that is gone.
        stopTimer1();
        Tools.release(mediaPlayer);
    }

    /**
     * Plays the tick only when the "swt8_setting" preference is on and the player was prepared.
     * setView leaves mediaPlayer null if loading the sound failed.
     */
    private void playsound() {
        if (UtilSharedPreference.getBooleanValue(getActivity(), "swt8_setting") && mediaPlayer != null)
            mediaPlayer.start();

    }

    private MediaPlayer mediaPlayer;

    /**
     * Builds the tick player and the timeout dialog, finds and wires every view, and loads the
     * saved channel names. It then calls initModel and initroom, which need those views, and loads
     * the spin animation that connectdevice uses.
     */
    private void setView() {
        // 设置音乐的播放
        mediaPlayer = new MediaPlayer();
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Rewinds after each play, so the next start plays the whole tick again.
                        mp.seekTo(0);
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
        } catch (IOException e) {
            // A null player makes playsound silent instead of failing.
            mediaPlayer = null;
        }

        // Built here once and reused; message 17 in handler only calls show on it.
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

        iv_room_null_jian = (ImageView) view.findViewById(R.id.iv_room_null_jian);
        iv_room_null_jian.setOnClickListener(context);
        iv_room_plug_jian = (ImageView) view.findViewById(R.id.iv_room_plug_jian);
        tv_room_name_jian = (TextView) view.findViewById(R.id.tv_room_name_jian);
        tv_room_Timing_jian = (TextView) view
                .findViewById(R.id.tv_room_Timing_jian);
        iv_room_pro_jian = (ImageView) view.findViewById(R.id.iv_room_pro_jian);
        cb_coldlight_jian = (Button) view.findViewById(R.id.cb_coldlight_jian);
        cb_other_jian = (Button) view.findViewById(R.id.cb_other_jian);
        // otherState lives in MyApplication and outlasts this fragment, so the other-channel
        // button is drawn from it. coldState and warmState start false on each new fragment.
        if (MyApplication.otherState) {
            cb_other_jian.setBackgroundResource(R.drawable.rb_down);
        } else {
            cb_other_jian.setBackgroundResource(R.drawable.rb_up);
        }
        cb_warmlight_jian = (Button) view.findViewById(R.id.cb_warmlight_jian);
        bt_switch_jian = (Button) view.findViewById(R.id.bt_switch_jian);

        cb_coldlight_jian.setOnClickListener(context);
        cb_other_jian.setOnClickListener(context);
        cb_warmlight_jian.setOnClickListener(context);
        // Must come after the three channel buttons are found, since it sets whether they can be
        // clicked.
        initModel();

        tv_coldlight_jian = (TextView) view.findViewById(R.id.tv_coldlight_jian);
        tv_other_jian = (TextView) view.findViewById(R.id.tv_other_jian);
        tv_warmlight_jian = (TextView) view.findViewById(R.id.tv_warmlight_jian);
        tv_coldlight_jian.setOnLongClickListener(context);
        tv_other_jian.setOnLongClickListener(context);
        tv_warmlight_jian.setOnLongClickListener(context);

        // Each label falls back to a string resource until showChangeDialog saves a name under
        // "jianmodel1", "jianmodel2" or "jianmodel3".
        tv_coldlight_jian.setText(UtilSharedPreference.getStringValue(
                getActivity(), "jianmodel1", getResources().getString(
                        R.string.Summer)));
        tv_other_jian.setText(UtilSharedPreference.getStringValue(getActivity(),
                "jianmodel2", getResources().getString(R.string.other)));
        tv_warmlight_jian.setText(UtilSharedPreference.getStringValue(
                getActivity(), "jianmodel3", getResources().getString(
                        R.string.Winter)));

        // The lamp toggles, with sound and vibration, only on ACTION_UP. Returning true consumes
        // every touch event on this button.
        bt_switch_jian.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        playsound();
                        Tools.playBeepSoundAndVibrate(getActivity());
                        // Asks for the opposite of the current MyApplication.Switch_state.
                        // sendon_off does nothing while disconnected.
                        sendon_off(!MyApplication.Switch_state);
                        break;

                }
                return true;
            }
        });
        // Runs after every room view is found. The rotate animation below is only needed later,
        // when connectdevice runs.
        initroom();
        rotate = AnimationUtils.loadAnimation(getActivity(),
                R.anim.progress_con);
        LinearInterpolator linin = new LinearInterpolator();
        // A linear interpolator keeps the progress icon spinning at a steady speed.
        rotate.setInterpolator(linin);
    }

    /**
     * 初始化冷暖光区域，根据设置中的冷暖光来判断冷暖光是否可点击
     */
    private void initModel() {
        // 初始化冷暖光区域
        cb_coldlight_jian
                .setClickable(MyApplication.Switch_state
                        && UtilSharedPreference.getBooleanValue2(getActivity(),
                        "swt3_setting"));
        // A channel button is clickable only while the lamp is on and that channel's setting is
        // enabled. The receiver repeats the same rule for BLE_ONOFF_Data.
        cb_other_jian.setClickable(MyApplication.Switch_state
                && UtilSharedPreference.getBooleanValue(getActivity(),
                "swt7_setting"));
        cb_warmlight_jian
                .setClickable(MyApplication.Switch_state
                        && UtilSharedPreference.getBooleanValue2(getActivity(),
                        "swt6_setting"));
    }

    /**
     * 初始化房间显示：房间名字、定时模式和开关状态
     */
    private void initroom() {
        // Re-read on every call, so connectdevice and the password keys follow the most recently
        // saved device.
        address1 = UtilSharedPreference.getStringValue(getActivity(), "address1", "");
        String common1 = UtilSharedPreference.getStringValue(getActivity(), "Common1", "");
        String sunset1 = UtilSharedPreference.getStringValue(getActivity(), "Sunset1", "");
        if (address1.equals("")) {

            iv_room_pro_jian.setVisibility(View.GONE);

            iv_room_plug_jian.setVisibility(View.GONE);

            tv_room_name_jian.setText("");
            tv_room_Timing_jian.setText("");

        } else {

            iv_room_plug_jian.setVisibility(View.VISIBLE);

            tv_room_name_jian.setText(UtilSharedPreference.getStringValue(getActivity(), address1, getResources().getString(R.string.newRoom)));

            // Common1 wins over Sunset1 when both are saved. The line then shows the mode label, a
            // colon and the stored value. When neither is saved, the line is blank.
            if (!common1.equals("")) {
                Log.e("", "普通模式关灯1 : " + common1);
                tv_room_Timing_jian.setText(R.string.common);
                tv_room_Timing_jian.append(":" + common1);
            } else if (!sunset1.equals("")) {
                Log.e("", "日落模式关灯1 : " + sunset1);
                tv_room_Timing_jian.setText(R.string.sunset);
                tv_room_Timing_jian.append(":" + sunset1);
            } else {
                tv_room_Timing_jian.setText("");
            }
        }
        // When connected, the switch and plug icons follow Switch_state. When disconnected, only
        // the plug icon changes and the switch button keeps its last background.
        if (MyApplication.Chable) {// 已连接时按开关量初始化按键背景

            if (MyApplication.Switch_state) {

                bt_switch_jian.setBackgroundResource(R.drawable.on);

                iv_room_plug_jian.setBackgroundResource(R.drawable.room_on);

            } else {

                bt_switch_jian.setBackgroundResource(R.drawable.off);

                iv_room_plug_jian.setBackgroundResource(R.drawable.room_off);

            }
        } else {// 断开时候灯管背景要切换成断开的背景
            iv_room_plug_jian.setBackgroundResource(R.drawable.plug);
        }
    }

    @Override
    public void onClick(View v) {

        // Every click plays the tick and the beep or vibration before being dispatched by id.
        playsound();
        Tools.playBeepSoundAndVibrate(getActivity());
        switch (v.getId()) {

            // The arrow shown when there is no device starts the same connect path as the
            // AutoConnect1 broadcast.
            case R.id.iv_room_null_jian:
                connectdevice();
                break;

            case R.id.cb_coldlight_jian:
                // If cold is the only channel on, tapping it turns the whole lamp off through
                // sendon_off(false) rather than leaving every channel dark.
                if (!warmState && !MyApplication.otherState && coldState) {
                    sendon_off(false);
                } else {

                    if (coldState) {
                        white = "0000";
                        coldState = false;
                        cb_coldlight_jian
                                .setBackgroundResource(R.drawable.rb_up);
                    } else {
                        white = "07d0";
                        coldState = true;
                        cb_coldlight_jian
                                .setBackgroundResource(R.drawable.rb_down);
                    }
                    // The frame is the fixed prefix, the four-digit white and yellow strings and
                    // the fixed suffix. With white "07d0" and yellow "07d0" it is
                    // "0b050407d007d00d", sent through Tools.hexStringToBytes. It always carries
                    // the warm value too, so warm keeps its level.
                    MyApplication.bleService.send(Tools
                            .hexStringToBytes("0b0504" + white + yellow
                                    + "0d"), 1);
                }
                break;
            case R.id.cb_other_jian:

                // Same rule as cold: if other is the only channel on, the tap switches the lamp
                // off.
                if (!warmState && !coldState && MyApplication.otherState) {
                    sendon_off(false);
                } else {

                    // The other channel has its own on and off frames and does not go into the
                    // white/yellow frame. Its flag is the shared MyApplication.otherState.
                    if (MyApplication.otherState) {

                        MyApplication.bleService.send(Tools
                                .hexStringToBytes("0b0901000d"), 1);
                        MyApplication.otherState = false;
                        cb_other_jian.setBackgroundResource(R.drawable.rb_up);
                    } else {

                        MyApplication.bleService.send(Tools
                                .hexStringToBytes("0b0901010d"), 1);
                        MyApplication.otherState = true;
                        cb_other_jian.setBackgroundResource(R.drawable.rb_down);

                    }

                }
                break;
            case R.id.cb_warmlight_jian:
                // Mirrors the cold case, with only yellow changed in the frame.
                if (!coldState && !MyApplication.otherState && warmState) {
                    sendon_off(false);
                } else {

                    if (warmState) {

                        yellow = "0000";
                        warmState = false;
                        cb_warmlight_jian
                                .setBackgroundResource(R.drawable.rb_up);
                    } else {

                        yellow = "07d0";
                        warmState = true;
                        cb_warmlight_jian
                                .setBackgroundResource(R.drawable.rb_down);
                    }
                    MyApplication.bleService.send(Tools
                            .hexStringToBytes("0b0504" + white + yellow
                                    + "0d"), 1);
                }
                break;
            case R.id.bt_switch_jian:
                sendon_off(!MyApplication.Switch_state);
                break;
        }

    }

    /**
     * 弹出修改模式名字的对话框
     *
     * @param title   模式名字
     * @param content 内容
     * @param i       点击第几个模式名字
     */
    private void showChangeDialog(String title, String content, final int i) {
        // i selects the label and preference key: 1 is cold and "jianmodel1", 2 is other and
        // "jianmodel2", 3 is warm and "jianmodel3". Any other value closes the dialog without
        // saving.
        final Dialog Changedialog = new Dialog(getActivity(), R.style.no_title);
        Changedialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);

        View cview = View.inflate(getActivity(), R.layout.change_mode, null);
        TextView tv_title = (TextView) cview.findViewById(R.id.tv_title_dialog);
        final EditText tv_content = (EditText) cview.findViewById(R.id.tv_content_dialog);

        tv_title.setText(title);
        tv_content.setHint(title);
        // The field starts with the current label text, so OK without edits saves the same name
        // again.
        tv_content.setText(content);

        TextView tv_cancel = (TextView) cview.findViewById(R.id.tv_cancel_dialog);
        TextView tv_ok = (TextView) cview.findViewById(R.id.tv_ok_dialog);

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                playsound();
                Tools.playBeepSoundAndVibrate(getActivity());
                Changedialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playsound();
                Tools.playBeepSoundAndVibrate(getActivity());
                String content = tv_content.getText().toString();
                // Empty input shows a toast and leaves the dialog open. Any non-empty text is
                // saved as typed, spaces included.
                if (!content.equals("")) {
                    Changedialog.dismiss();

                    switch (i) {
                        case 1:// 点击的是第一个模式
                            tv_coldlight_jian.setText(content);
                            UtilSharedPreference.saveString(context.getActivity(),
                                    "jianmodel1", content);
                            break;

                        case 2:// 点击的是第二个模式
                            tv_other_jian.setText(content);
                            UtilSharedPreference.saveString(context.getActivity(),
                                    "jianmodel2", content);
                            break;

                        case 3:// 点击的是第三个模式
                            tv_warmlight_jian.setText(content);
                            UtilSharedPreference.saveString(context.getActivity(),
                                    "jianmodel3", content);
                            break;
                        default:
                            break;
                    }

                } else {
                    MyToast.show(context.getActivity(),
                            R.string.change_mode_empty);
                }

            }
        });
        Changedialog.setContentView(cview);
        Changedialog.show();
    }

    /**
     * Runs on the activity for every action in Confing.getfilter() and updates this fragment's
     * views and shared flags for each one it handles.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Confing.BLE_ChangeMode_Data)) {
                Log.e("danfang receiver", "change Mode");
                // A mode-change broadcast re-checks which channel buttons are clickable and
                // redraws the room.
                initModel();
                Log.e("jianyue receiver", "change Mode");
                initroom();
            } else if (action.equals(Confing.BLE_NOTiFY)) {
                // 收到通知后停止连接动画
                stopTimer1();
                // A notify cancels the pending timeout task before it can post message 17. It also
                // stops the spinner and shows the plug as room_off until an ON/OFF broadcast
                // arrives.
                iv_room_pro_jian.clearAnimation();
                iv_room_pro_jian.setVisibility(View.GONE);
                iv_room_plug_jian
                        .setBackgroundResource(R.drawable.room_off);

            }
            // 断开后房间仍然显示，但是房间状态为不可用
            else if (action.equals(Confing.BLE_DISCONNECT)) {

                // After a disconnect the room stays visible when an address is saved. Switch_state
                // is reset to false, and the channel buttons are locked only if
                // MyApplication.Chable is already false.
                if (!address1.equals("")) {

                    iv_room_plug_jian.setVisibility(View.VISIBLE);

                }

                bt_switch_jian.setBackgroundResource(R.drawable.off);
                MyApplication.Switch_state = false;
                iv_room_plug_jian
                        .setBackgroundResource(R.drawable.plug);

                if (!MyApplication.Chable) {

                    cb_coldlight_jian.setClickable(false);
                    cb_other_jian.setClickable(false);

                    cb_warmlight_jian.setClickable(false);
                }

            } else if (action.equals(Confing.BLE_ONOFF_Data)) {// 开关灯命令

                // Reads the "switch" extra. A value other than "OFF" or "ON" leaves Switch_state
                // unchanged, but clickability is still recomputed below.
                String swi = intent.getStringExtra("switch");
                if (swi.equals("OFF")) {

                    iv_room_plug_jian
                            .setBackgroundResource(R.drawable.room_off);
                    bt_switch_jian.setBackgroundResource(R.drawable.off);
                    MyApplication.Switch_state = false;

                } else if (swi.equals("ON")) {

                    iv_room_plug_jian
                            .setBackgroundResource(R.drawable.room_on);
                    bt_switch_jian.setBackgroundResource(R.drawable.on);
                    MyApplication.Switch_state = true;
                }
                // 如果开着就是设置的冷暖光区域，如果关着一直都是不可点击的
                cb_coldlight_jian
                        .setClickable(MyApplication.Switch_state
                                && UtilSharedPreference.getBooleanValue2(
                                getActivity(), "swt3_setting"));
                cb_other_jian
                        .setClickable(MyApplication.Switch_state
                                && UtilSharedPreference.getBooleanValue(
                                getActivity(), "swt7_setting"));

                cb_warmlight_jian
                        .setClickable(MyApplication.Switch_state
                                && UtilSharedPreference.getBooleanValue2(
                                getActivity(), "swt6_setting"));
            } else if (action.equals(Confing.BLE_PWD_Data)) {
                // The dialog opens only when the password saved for this device does not match
                // MyApplication.PWD. A successful entry in showNotitleDialog saves the match, so
                // the dialog stays closed.
                String thispwd = UtilSharedPreference.getStringValue(getActivity(), address1 + "thispwd", "");
                if (!thispwd.equals(MyApplication.PWD)) {
                    showNotitleDialog(getResources().getString(R.string.dePWD));
                }
            } else if (action.equals(Confing.BLE_addMode1_Data)) {

                // Adding a timing mode changes only the room's timing line, so a room redraw is
                // enough.
                initroom();

            } else if (action.equals(Confing.BLE_addMode2_Data)) {

                initroom();

            } else if (action.equals(Confing.AutoConnect1)) {

                // An auto-connect request follows the same path as tapping the empty-room arrow.
                connectdevice();
            }

        }
    };

    /**
     * The no-argument Handler runs handleMessage on the Looper of the thread that built the
     * fragment. The timer task posts message 17 here instead of touching views from the Timer
     * thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 17:// 连接超时，停止动画并提示

                    // Acts only while the spinner is still visible. A notify or an earlier timeout
                    // that already hid it means no dialog.
                    if (iv_room_pro_jian.getVisibility() == View.VISIBLE) {

                        iv_room_pro_jian.clearAnimation();
                        iv_room_pro_jian.setVisibility(View.GONE);
                        Ndialog.show();
                    }

                    break;
            }

        }

        ;
    };

    /**
     * 开关量发送广播，更新界面
     */
    private void sendswitchBoradcast(String key, String value) {
        // Sends an intent with the BLE_ONOFF_Data action and one extra. The receiver handles it by
        // reading the "switch" extra as "ON" or "OFF".
        Intent intent = new Intent(Confing.BLE_ONOFF_Data);
        intent.putExtra(key, value);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 连接设备，显示动画
     */
    private void connectdevice() {

        // With no saved address, nothing happens.
        if (!address1.equals("")) {

            // 如果正在旋转，点击，没有反应
            if (iv_room_pro_jian.getVisibility() == View.VISIBLE) {
                // While the spinner is visible a connect is already pending, so another tap is
                // ignored.
                return;
            }
            // When not connected, this shows the spinner, asks bleService to connect and starts
            // the timeout timer.
            if (!address1.equals("") && !MyApplication.Chable) {
                Log.e("", "jian11--------");
                iv_room_pro_jian.setVisibility(View.VISIBLE);
                iv_room_pro_jian.setAnimation(rotate);
                MyApplication.bleService.connect(address1, 1);

                // Clears any earlier timer and task first. A cancelled Timer or TimerTask cannot
                // be scheduled again, so both are rebuilt below.
                stopTimer1();

                if (mTimer1 == null) {
                    mTimer1 = new Timer();
                }

                if (mTiTask1 == null) {
                    mTiTask1 = new TimerTask() {

                        @Override
                        public void run() {

                            Log.e("jianyue", "-----第一盏定时器");
                            // If still unconnected after 10 s, it posts message 17 to stop the
                            // spinner and show the timeout dialog, then disconnects. It calls
                            // stopTimer1 on this first run, so the task runs once.
                            if (!MyApplication.Chable) {

                                // 连接不上就要停止动画
                                handler.sendEmptyMessage(17);
                                MyApplication.bleService.disconnect(1);

                            }
                            stopTimer1();
                        }
                    };
                }
                if (mTimer1 != null && mTiTask1 != null)
                    mTimer1.schedule(mTiTask1, 10000, 1000);

            } else {
                // When already connected, a tap disconnects. ClickisAutoCon stays false until the
                // one-shot auto timer below runs.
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

                // The one run, after 500 ms, sets ClickisAutoCon back to true.
                if (AutoconTimer != null && AutoTiTask != null)
                    AutoconTimer.schedule(AutoTiTask, 500);
            }
            Log.e("", "jian1--------");
        }

    }

    /**
     * 开关灯方法
     *
     */
    private void sendon_off(boolean Switch_state) {
        // Does nothing without a service or a connection. It never sets
        // MyApplication.Switch_state; the ON/OFF and disconnect broadcasts change it.
        if (MyApplication.bleService == null || !MyApplication.Chable) {
        } else {

            // Switching on restores the channels recorded at the last switch-off. The beforeoff
            // flags start true, so the first switch-on sends white and yellow "07d0" and turns
            // other on. If neither cold nor warm was on before, the plain on frame "0b0101010d" is
            // sent instead.
            if (Switch_state) {

                if (beforeoffcoldState && beforeoffwarmState) {// 关灯前冷暖都打开了

                    white = "07d0";
                    yellow = "07d0";
                    MyApplication.bleService.send(Tools
                            .hexStringToBytes("0b0504" + white + yellow
                                    + "0d"), 1);
                    coldState = true;
                    warmState = true;
                    cb_coldlight_jian.setBackgroundResource(R.drawable.rb_down);
                    cb_warmlight_jian.setBackgroundResource(R.drawable.rb_down);
                } else if (beforeoffcoldState) {// 关灯前只打开了冷光
                    white = "07d0";
                    yellow = "0000";
                    MyApplication.bleService.send(Tools
                            .hexStringToBytes("0b0504" + white + yellow
                                    + "0d"), 1);
                    coldState = true;
                    cb_coldlight_jian.setBackgroundResource(R.drawable.rb_down);
                } else if (beforeoffwarmState) {// 关灯前只打开了暖光
                    white = "0000";
                    yellow = "07d0";
                    MyApplication.bleService.send(Tools
                            .hexStringToBytes("0b0504" + white + yellow
                                    + "0d"), 1);
                    warmState = true;
                    cb_warmlight_jian.setBackgroundResource(R.drawable.rb_down);

                } else {
                    MyApplication.bleService.send(Tools
                            .hexStringToBytes("0b0101010d"), 1);
                }

                // The other-channel on frame is posted 200 ms later through handler, so it goes
                // out after the light frame above.
                if (beforeoffotherState) {
                    MyApplication.otherState = true;
                    cb_other_jian.setBackgroundResource(R.drawable.rb_down);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            MyApplication.bleService.send(Tools
                                    .hexStringToBytes("0b0901010d"), 1);
                        }
                    }, 200);
                }

            } else {
                // Switching off sends the plain off frame, then saves each channel's state so the
                // next switch-on can restore it.
                MyApplication.bleService.send(Tools
                        .hexStringToBytes("0b0101000d"), 1);

                // 记录关闭前的冷暖光的状态
                beforeoffcoldState = coldState;
                beforeoffotherState = MyApplication.otherState;
                beforeoffwarmState = warmState;
                // The other-off frame is sent, 200 ms after the main off frame, only when other
                // was on. All three buttons and flags are then cleared.
                if (MyApplication.otherState) {

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            MyApplication.bleService.send(Tools
                                    .hexStringToBytes("0b0901000d"), 1);
                        }
                    }, 200);
                }
                cb_coldlight_jian.setBackgroundResource(R.drawable.rb_up);
                cb_other_jian.setBackgroundResource(R.drawable.rb_up);
                cb_warmlight_jian.setBackgroundResource(R.drawable.rb_up);

                coldState = false;
                warmState = false;
                MyApplication.otherState = false;
            }

        }

    }

    /**
     * 停止定时器
     */
    private synchronized void stopTimer1() {
        // Synchronized because it is called both from the Timer thread inside the task and from
        // the UI thread. Cancelling the Timer ends its thread, and nulling both fields lets
        // connectdevice create new ones.
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1 = null;
        }
        if (mTiTask1 != null) {
            mTiTask1.cancel();
            mTiTask1 = null;
        }
    }

    /**
     * Cancels and nulls the auto-connect timer and task so connectdevice can schedule a fresh 500
     * ms run.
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

    @Override
    public boolean onLongClick(View v) {

        // Maps each label to its index for showChangeDialog. Returning true consumes the long
        // press, so no click follows it.
        String title = getResources().getString(R.string.change_mode);

        switch (v.getId()) {

            case R.id.tv_coldlight_jian:

                // 长按之后调出修改名字的对话框
                showChangeDialog(title, tv_coldlight_jian.getText().toString()
                        , 1);
                break;
            case R.id.tv_other_jian:
                showChangeDialog(title, tv_other_jian.getText().toString(), 2);
                break;
            case R.id.tv_warmlight_jian:
                showChangeDialog(title, tv_warmlight_jian.getText().toString(),
                        3);
                break;
        }
        return true;
    }
}
