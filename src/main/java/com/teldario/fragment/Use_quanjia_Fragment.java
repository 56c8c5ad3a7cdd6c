/*
 * Drives a screen that controls up to four saved Bluetooth lamp devices together. It connects or
 * disconnects each one on tap, switches them on or off, and sends brightness, white/yellow mix and
 * preset levels through MyApplication.bleService.send with index 5. User input flows from the
 * sliders, preset buttons and switch into sendY and sendon_off. Broadcasts from the service come
 * back through the receiver to redraw per-room icons and reload the brightness, white and yellow
 * fields. Connection and switch state are shared through MyApplication static fields, and per-room
 * timers run on background threads that report timeouts to the UI through the handler.
 */
package com.teldario.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldario.application.MyApplication;
import com.teldario.config.Confing;
import com.teldario.until.MyToast;
import com.teldario.until.Tools;
import com.teldario.until.UtilSharedPreference;
import com.teldario.view.OilView;
import com.teldario.view.OilView_color;
import com.teldario.weidiwei.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the four room tiles and as the checked-change listener for the
 * four preset buttons and the extra-channel check box. Each of these dispatches by view id in a
 * single onClick or onCheckedChanged.
 */
public class Use_quanjia_Fragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {// 全屋控制界面
    /**
     * Root of the inflated layout. setView looks up every widget from it, so it must be assigned
     * before setView runs.
     */
    private View view;
    /**
     * For each room n, iv_room_pron spins while a connect attempt is pending, iv_room_plugn shows
     * when the room has an address but is not connected, and iv_room_constaten shows when
     * connected, drawn on or off from MyApplication.Switch_state.
     */
    private ImageView iv_room_pro1, iv_room_pro2, iv_room_pro3, iv_room_pro4,
            iv_room_plug1, iv_room_plug2, iv_room_plug3, iv_room_plug4,
            iv_room_constate1, iv_room_constate2, iv_room_constate3,
            iv_room_constate4;
    /**
     * Mode labels, the brightness and colour readouts, and per-room name and timing lines.
     * initMode, initroom and the receiver rewrite them.
     */
    private TextView tv_summer_quanjia, tv_moon_quanjia, tv_sun_quanjia,
            tv_winter_quanjia, tv_other_quanjia, tv_brivalue_quanjia, tv_colvalue_quanjia,
            tv_room_name1, tv_room_name2, tv_room_name3, tv_room_name4, tv_room_Timing1,
            tv_room_Timing2, tv_room_Timing3, tv_room_Timing4;
    private RelativeLayout rela_room1, rela_room2, rela_room3, rela_room4;
    /**
     * Exclusivity among these four presets is kept by onCheckedChanged, which unchecks the other
     * three whenever one becomes checked.
     */
    private RadioButton cb_quanjia1, cb_quanjia2, cb_quanjia3, cb_quanjia4;
    /**
     * Toggles a separate channel. Its state is mirrored into MyApplication.otherState and restored
     * from it in setView.
     */
    private CheckBox cb_quanjia5;
    private Button bt_switch_quanjia;
    /**
     * Same object as this. It is set first in onCreateView because setView passes it as a listener
     * and reads resources through it.
     */
    private Use_quanjia_Fragment context;
    /**
     * Each player is prepared once in setView. A player is left null if its raw resource fails to
     * load, and the play methods check for that.
     */
    private MediaPlayer mediaPlayer, brightnessPlayer;
    private MediaPlayer colorTempPlayer;
    private OilView view_ontouch_bri;
    private OilView_color view_ontouch_col;
    /**
     * Timeout dialog, built once in setView and shown by the handler. showNotitleDialog builds its
     * own separate dialog each time.
     */
    private Dialog Ndialog;
    /**
     * Linear spinning animation shared by all four room spinners.
     */
    private Animation rotate;
    /**
     * Saved device addresses, reloaded by initroom. An empty string marks a room with no device,
     * and every connect and disconnect path checks for it.
     */
    private String address1 = "", address2 = "", address3 = "", address4 = "";
    /**
     * mTimer1 to mTimer4 and their tasks time out connect attempts, one pair per room.
     * AutoconTimer and AutoTiTask hold back MyApplication.ClickisAutoCon after a manual disconnect
     * and are shared by all rooms.
     */
    private Timer mTimer1, mTimer2, mTimer3, mTimer4, AutoconTimer;
    private TimerTask mTiTask1, mTiTask2, mTiTask3, mTiTask4, AutoTiTask;
    /**
     * white and yellow use a 0–320 scale, starting at 160 (level 1000); brightness is a
     * percentage. The level in the frame is value / 320 * MaxBr * brightness / 100.
     */
    private int yellow = 160, white = 160, brightness = 50;
    /**
     * Top level the frame carries for white or yellow. Example: white 320 at brightness 100 gives
     * 320 / 320.0 * 2000 * 100 / 100 = 2000, sent as 07 d0.
     */
    private float MaxBr = 2000;
    /**
     * Preset saved when the lights go off: 1 to 4, or 0 for none. It is restored on the next
     * switch-on.
     */
    private int modelSelect = 0;
    /**
     * State of cb_quanjia5 saved at switch-off. It starts true, so the first switch-on through
     * sendon_off checks cb_quanjia5.
     */
    private boolean otherbeforeOFFisCheck = true;

    /**
     * Order matters here. context is set before setView uses it, and the receiver is registered
     * only after setView has found every widget, because each broadcast handler touches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = this;
        view = inflater.inflate(R.layout.use_quanjia_frag, container, false);
        setView();
        getActivity().registerReceiver(receiver, Confing.getfilter());
        return view;
    }

    /**
     * Undoes onCreateView. The receiver is removed first so that no further broadcast reaches
     * these views, then the four room timers are stopped and the three sound players are handed to
     * Tools.release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        // Pending connect timeouts would report on a page that is gone.
        stopTimer1();
        stopTimer2();
        stopTimer3();
        stopTimer4();
        Tools.release(mediaPlayer, brightnessPlayer, colorTempPlayer);
        Log.e("quanjia receiver", "onDestroy()");
    }

    /**
     * Builds everything the screen needs in one pass: the three sound players, the timeout dialog,
     * widget lookups, listeners, the initial room and mode display, and the slider callbacks. view
     * must already be inflated.
     */
    private void setView() {

        mediaPlayer = new MediaPlayer();
        /*
         * 为音效播放动作添加监听器
		 *
		 * @param player 为要操作的MediaPlayer
		 */
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Rewinds after each play so the next start from playsound replays the tick from
                // its beginning rather than from its end.
                player.seekTo(0);
            }
        });

        // 打开特定声音文件对应的输入流，然后获取该文件歌文件描述符。
        AssetFileDescriptor file = context.getResources().openRawResourceFd(
                R.raw.effect_tick);

        try {
            // The offset and length select just this resource inside the packaged file. Closing
            // the descriptor right after setDataSource is allowed because the player keeps its own
            // reference to it.
            mediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            file.close();
            mediaPlayer.setVolume(100, 100);
            // 进入准备状态
            mediaPlayer.prepare();
        } catch (IOException e) {
            // Any load failure leaves the field null. playsound then skips the sound instead of
            // calling start on an unprepared player.
            mediaPlayer = null;
        }

        //  亮度滑动音效
        brightnessPlayer = new MediaPlayer();

        brightnessPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.seekTo(0);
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
            // Same fallback as for mediaPlayer: playBrightness skips a null player.
            brightnessPlayer = null;
        }

        //  色温滑动音效
        colorTempPlayer = new MediaPlayer();

        colorTempPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.seekTo(0);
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
            // Same fallback: playColorTemp skips a null player.
            colorTempPlayer = null;
        }

        // Built once and reused. The handler shows it on a connect timeout, its only button
        // dismisses it, and touches outside do not close it.
        Ndialog = new Dialog(getActivity(), R.style.no_title);
        Ndialog.setCanceledOnTouchOutside(false);
        Ndialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        View pview = View.inflate(getActivity(), R.layout.dialog_notitle_timeout,
                null);

        TextView tv_timeout_ok = (TextView) pview.findViewById(R.id.tv_timeout_ok);
        tv_timeout_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Ndialog.dismiss();
            }
        });
        Ndialog.setContentView(pview);

        // The two custom slider views report brightness and colour changes through the listeners
        // set further down in this method.
        view_ontouch_bri = (OilView) view.findViewById(R.id.view_ontouch_bri);
        view_ontouch_col = (OilView_color) view
                .findViewById(R.id.view_ontouch_col);
        tv_brivalue_quanjia = (TextView) view.findViewById(R.id.tv_brivalue_quanjia);
        tv_colvalue_quanjia = (TextView) view.findViewById(R.id.tv_colvalue_quanjia);

        rela_room1 = (RelativeLayout) view.findViewById(R.id.rela_room1);
        rela_room2 = (RelativeLayout) view.findViewById(R.id.rela_room2);
        rela_room3 = (RelativeLayout) view.findViewById(R.id.rela_room3);
        rela_room4 = (RelativeLayout) view.findViewById(R.id.rela_room4);
        iv_room_pro1 = (ImageView) view.findViewById(R.id.iv_room_pro1);
        // All four tiles share onClick, which maps the view id to connectdevice1 to
        // connectdevice4.
        rela_room1.setOnClickListener(context);
        rela_room2.setOnClickListener(context);
        rela_room3.setOnClickListener(context);
        rela_room4.setOnClickListener(context);

        iv_room_plug1 = (ImageView) view.findViewById(R.id.iv_room_plug1);
        iv_room_constate1 = (ImageView) view
                .findViewById(R.id.iv_room_constate1);
        tv_room_name1 = (TextView) view.findViewById(R.id.tv_room_name1);
        tv_room_Timing1 = (TextView) view.findViewById(R.id.tv_room_Timing1);

        iv_room_pro2 = (ImageView) view.findViewById(R.id.iv_room_pro2);
        iv_room_plug2 = (ImageView) view.findViewById(R.id.iv_room_plug2);
        iv_room_constate2 = (ImageView) view
                .findViewById(R.id.iv_room_constate2);
        tv_room_name2 = (TextView) view.findViewById(R.id.tv_room_name2);
        tv_room_Timing2 = (TextView) view.findViewById(R.id.tv_room_Timing2);

        iv_room_pro3 = (ImageView) view.findViewById(R.id.iv_room_pro3);
        iv_room_plug3 = (ImageView) view.findViewById(R.id.iv_room_plug3);
        iv_room_constate3 = (ImageView) view
                .findViewById(R.id.iv_room_constate3);
        tv_room_name3 = (TextView) view.findViewById(R.id.tv_room_name3);
        tv_room_Timing3 = (TextView) view.findViewById(R.id.tv_room_Timing3);

        iv_room_pro4 = (ImageView) view.findViewById(R.id.iv_room_pro4);
        iv_room_plug4 = (ImageView) view.findViewById(R.id.iv_room_plug4);
        iv_room_constate4 = (ImageView) view
                .findViewById(R.id.iv_room_constate4);
        tv_room_Timing4 = (TextView) view.findViewById(R.id.tv_room_Timing4);
        tv_room_name4 = (TextView) view.findViewById(R.id.tv_room_name4);

        tv_summer_quanjia = (TextView) view.findViewById(R.id.tv_summer_quanjia);
        tv_moon_quanjia = (TextView) view.findViewById(R.id.tv_moon_quanjia);
        tv_sun_quanjia = (TextView) view.findViewById(R.id.tv_sun_quanjia);
        tv_winter_quanjia = (TextView) view.findViewById(R.id.tv_winter_quanjia);
        tv_other_quanjia = (TextView) view.findViewById(R.id.tv_other_quanjia);
        cb_quanjia1 = (RadioButton) view.findViewById(R.id.cb_quanjia1);
        cb_quanjia2 = (RadioButton) view.findViewById(R.id.cb_quanjia2);
        cb_quanjia3 = (RadioButton) view.findViewById(R.id.cb_quanjia3);
        cb_quanjia4 = (RadioButton) view.findViewById(R.id.cb_quanjia4);
        cb_quanjia5 = (CheckBox) view.findViewById(R.id.cb_quanjia5);
        Log.e("quanjia", "onCreate =====otherState=" + MyApplication.otherState);

        // Restores the extra-channel box from app-wide state. Its listener is attached only a few
        // lines below, so this call does not fire onCheckedChanged or send a frame.
        cb_quanjia5.setChecked(MyApplication.otherState);
        Log.e("quanjia", "onCreate =====otherState=" + MyApplication.otherState);
        bt_switch_quanjia = (Button) view
                .findViewById(R.id.bt_switch_quanjia);

        cb_quanjia1.setOnCheckedChangeListener(context);
        cb_quanjia2.setOnCheckedChangeListener(context);
        cb_quanjia3.setOnCheckedChangeListener(context);
        cb_quanjia4.setOnCheckedChangeListener(context);
        cb_quanjia5.setOnCheckedChangeListener(context);

        // Toggles only on ACTION_UP, and returning true consumes the whole gesture. The sound and
        // vibration come with the toggle, once a tap. The new state is the inverse of
        // MyApplication.Switch_state, which the broadcasts keep updated.
        bt_switch_quanjia.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        playsound();
                        Tools.playBeepSoundAndVibrate(getActivity());
                        sendon_off(!MyApplication.Switch_state);
                        break;
                }
                return true;
            }
        });

        // initroom draws each room from saved addresses and connection flags. initMode needs
        // MyApplication.Switch_state to decide which presets are clickable. Both run again on
        // mode-change broadcasts.
        initroom();
        initMode();

        //view和动画
        rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_con);
        LinearInterpolator linin = new LinearInterpolator();// 旋转变化为线性
        rotate.setInterpolator(linin);

        // Each brightness step resends both levels at the new brightness and keeps the current
        // white/yellow mix. Example: white 160, yellow 160 and progress 50 give 500 for each, sent
        // as 01 f4.
        view_ontouch_bri.setSeekbarChangeListener(new OilView.onSeekChangeListener() {

            @Override
            public void onProgressChange(int newProgress) {
                playBrightness();
                Tools.playBeepSoundAndVibrate(getActivity());
                tv_brivalue_quanjia.setText(newProgress + "");
                brightness = newProgress;
                // The int cast truncates. Example: white 200 at brightness 33 gives 200 / 320.0 *
                // 2000 * 33 / 100 = 412.5, sent as 412.
                sendY(toHexString((int)(white/320.0 *MaxBr*brightness/100)), toHexString((int)(yellow/320.0 *MaxBr*brightness/100)));
                // 手动调节后取消模式选中
                if (cb_quanjia1.isChecked()) {
                    // Unchecking a preset fires onCheckedChanged with isChecked false, which for
                    // presets only plays the click feedback. The levels just sent stay in force.
                    cb_quanjia1.setChecked(false);
                }
                if (cb_quanjia2.isChecked()) {
                    cb_quanjia2.setChecked(false);
                }
                if (cb_quanjia3.isChecked()) {
                    cb_quanjia3.setChecked(false);
                }
                if (cb_quanjia4.isChecked()) {
                    cb_quanjia4.setChecked(false);
                }
            }
        });

        // Progress only updates the readout and clears the presets. The frame is sent from the
        // colour-temperature listener below, which receives the 0 to 320 value.
        view_ontouch_col.setSeekbarChangeListener_color(new OilView_color.onSeekChangeListener_color() {
            @Override
            public void onProgressChange(int newProgress) {
                playColorTemp();
                Tools.playBeepSoundAndVibrate(getActivity());
                tv_colvalue_quanjia.setText(newProgress + "");

                if (cb_quanjia1.isChecked()) {
                    cb_quanjia1.setChecked(false);
                }
                if (cb_quanjia2.isChecked()) {
                    cb_quanjia2.setChecked(false);
                }
                if (cb_quanjia3.isChecked()) {
                    cb_quanjia3.setChecked(false);
                }
                if (cb_quanjia4.isChecked()) {
                    cb_quanjia4.setChecked(false);
                }
            }
        });

        // white and yellow always add up to 320 here. Example: value 200 at brightness 50 gives
        // white 625 (02 71) and yellow 375 (01 77).
        view_ontouch_col.setColorTempListener(new OilView_color.onColorTempListener() {
            @Override
            public void onTempValue(int value) {
                white = value;
                yellow = 320 - value;
                Log.e("degree", "黄白光值...:  " + value);
                sendY(toHexString((int) (white / 320.0 * MaxBr * brightness / 100)), toHexString((int) (yellow / 320.0 * MaxBr * brightness / 100)));
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Timer tasks post 0x11 here so that spinners and the dialog are changed off the
     * timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // Connection timeout: every spinner still visible is stopped and hidden, and the
                // shared timeout dialog is shown. All four rooms are checked, not only the one
                // whose timer fired.
                case 0x11:
                    if (iv_room_pro1.getVisibility() == View.VISIBLE) {
                        iv_room_pro1.clearAnimation();
                        iv_room_pro1.setVisibility(View.GONE);
                        // All branches show the one Ndialog object, so several spinners timing out
                        // together still show a single dialog.
                        Ndialog.show();
                    }
                    if (iv_room_pro2.getVisibility() == View.VISIBLE) {
                        iv_room_pro2.clearAnimation();
                        iv_room_pro2.setVisibility(View.GONE);
                        Ndialog.show();
                    }
                    if (iv_room_pro3.getVisibility() == View.VISIBLE) {
                        iv_room_pro3.clearAnimation();
                        iv_room_pro3.setVisibility(View.GONE);
                        Ndialog.show();
                    }
                    if (iv_room_pro4.getVisibility() == View.VISIBLE) {
                        iv_room_pro4.clearAnimation();
                        iv_room_pro4.setVisibility(View.GONE);
                        Ndialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Acts only while registered, between onCreateView and onDestroy. Each room has its own notify
     * and disconnect actions, matched to widgets and timers 1 to 4.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e("quanjia receiver", "action : " + action);
            // A mode change reloads both the room rows and the mode labels and clickability from
            // storage.
            if (action.equals(Confing.BLE_ChangeMode_Data)) {
                Log.e("quanjia receiver", "change Mode");
                initroom();
                initMode();
            } else if (action.equals(Confing.BLE_NOTiFY)) {
                // Room 1 reported in. Its timeout is cancelled first so the pending task cannot
                // report a timeout, then the spinner and plug give way to the connected icon.
                stopTimer1();
                iv_room_pro1.clearAnimation();
                iv_room_pro1.setVisibility(View.GONE);
                iv_room_plug1.setVisibility(View.GONE);
                iv_room_constate1.setVisibility(View.VISIBLE);
                // The icon colour follows the shared MyApplication.Switch_state, not anything
                // carried in this intent.
                if (MyApplication.Switch_state) {
                    iv_room_constate1
                            .setBackgroundResource(R.drawable.room_connect_on);
                } else {
                    iv_room_constate1
                            .setBackgroundResource(R.drawable.room_connect_off);
                }
            } else if (action.equals(Confing.BLE_NOTiFY2)) {
                // Same sequence as for room 1, on room 2's timer and widgets.
                stopTimer2();
                iv_room_pro2.clearAnimation();
                iv_room_pro2.setVisibility(View.GONE);
                iv_room_plug2.setVisibility(View.GONE);
                iv_room_constate2.setVisibility(View.VISIBLE);
                if (MyApplication.Switch_state) {
                    iv_room_constate2
                            .setBackgroundResource(R.drawable.room_connect_on);
                } else {
                    iv_room_constate2
                            .setBackgroundResource(R.drawable.room_connect_off);
                }
            } else if (action.equals(Confing.BLE_NOTiFY3)) {
                // Same sequence as for room 1, on room 3's timer and widgets.
                stopTimer3();
                iv_room_pro3.clearAnimation();
                iv_room_pro3.setVisibility(View.GONE);
                iv_room_plug3.setVisibility(View.GONE);
                iv_room_constate3.setVisibility(View.VISIBLE);
                if (MyApplication.Switch_state) {
                    iv_room_constate3
                            .setBackgroundResource(R.drawable.room_connect_on);
                } else {
                    iv_room_constate3
                            .setBackgroundResource(R.drawable.room_connect_off);
                }
            } else if (action.equals(Confing.BLE_NOTiFY4)) {
                // Same sequence as for room 1, on room 4's timer and widgets.
                stopTimer4();
                iv_room_pro4.clearAnimation();
                iv_room_pro4.setVisibility(View.GONE);
                iv_room_plug4.setVisibility(View.GONE);
                iv_room_constate4.setVisibility(View.VISIBLE);
                if (MyApplication.Switch_state) {
                    iv_room_constate4
                            .setBackgroundResource(R.drawable.room_connect_on);
                } else {
                    iv_room_constate4
                            .setBackgroundResource(R.drawable.room_connect_off);
                }
            } else if (action.equals(Confing.BLE_DISCONNECT)) {
                // The plug icon comes back only for a room that still has a saved address. The
                // connected icon is hidden either way.
                if (!address1.equals("")) {
                    iv_room_plug1.setVisibility(View.VISIBLE);
                }
                iv_room_constate1.setVisibility(View.GONE);
                // Any single room dropping turns the master switch drawable off and sets
                // MyApplication.Switch_state false, whether or not other rooms stay connected.
                bt_switch_quanjia.setBackgroundResource(R.drawable.off);
                MyApplication.Switch_state = false;

                // Presets and the extra channel are locked only once none of the four connection
                // flags is set. While one room is still connected, they keep their clickability.
                if (!MyApplication.Chable && !MyApplication.Chable_room2 && !MyApplication.Chable_room3 && !MyApplication.Chable_room4) {
                    cb_quanjia5.setClickable(false);// 灯关时美光模式不可点
                    cb_quanjia1.setClickable(false);
                    cb_quanjia2.setClickable(false);
                    cb_quanjia3.setClickable(false);
                    cb_quanjia4.setClickable(false);
                }
            } else if (action.equals(Confing.BLE_DISCONNECT2)) {
                // Room 2 counterpart of the room 1 disconnect branch.
                if (!address2.equals("")) {
                    iv_room_plug2.setVisibility(View.VISIBLE);
                }
                iv_room_constate2.setVisibility(View.GONE);
                bt_switch_quanjia.setBackgroundResource(R.drawable.off);
                MyApplication.Switch_state = false;

                if (!MyApplication.Chable && !MyApplication.Chable_room2 && !MyApplication.Chable_room3 && !MyApplication.Chable_room4) {
                    cb_quanjia5.setClickable(false);// 灯关时美光模式不可点
                    cb_quanjia1.setClickable(false);
                    cb_quanjia2.setClickable(false);
                    cb_quanjia3.setClickable(false);
                    cb_quanjia4.setClickable(false);
                }
            } else if (action.equals(Confing.BLE_DISCONNECT3)) {
                // Room 3 counterpart of the room 1 disconnect branch.
                if (!address3.equals("")) {
                    iv_room_plug3.setVisibility(View.VISIBLE);
                }
                iv_room_constate3.setVisibility(View.GONE);
                bt_switch_quanjia.setBackgroundResource(R.drawable.off);
                MyApplication.Switch_state = false;

                if (!MyApplication.Chable && !MyApplication.Chable_room2 && !MyApplication.Chable_room3 && !MyApplication.Chable_room4) {
                    cb_quanjia5.setClickable(false);// 灯关时美光模式不可点
                    cb_quanjia1.setClickable(false);
                    cb_quanjia2.setClickable(false);
                    cb_quanjia3.setClickable(false);
                    cb_quanjia4.setClickable(false);
                }
            } else if (action.equals(Confing.BLE_DISCONNECT4)) {
                // Room 4 counterpart of the room 1 disconnect branch.
                if (!address4.equals("")) {
                    iv_room_plug4.setVisibility(View.VISIBLE);
                }
                iv_room_constate4.setVisibility(View.GONE);
                bt_switch_quanjia.setBackgroundResource(R.drawable.off);
                MyApplication.Switch_state = false;

                if (!MyApplication.Chable && !MyApplication.Chable_room2 && !MyApplication.Chable_room3 && !MyApplication.Chable_room4) {
                    cb_quanjia5.setClickable(false);// 灯关时美光模式不可点
                    cb_quanjia1.setClickable(false);
                    cb_quanjia2.setClickable(false);
                    cb_quanjia3.setClickable(false);
                    cb_quanjia4.setClickable(false);
                }
            } else if (action.equals(Confing.BLE_ONOFF_Data)) {
                // The intent carries "ON" or "OFF" under "switch". The four blocks below apply it
                // to each room's icon, the master button and MyApplication.Switch_state. Any other
                // text leaves icons and state unchanged.
                String swi = intent.getStringExtra("switch");
                if (swi.equals("OFF")) {
                    iv_room_constate1
                            .setBackgroundResource(R.drawable.room_connect_off);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.off);
                    MyApplication.Switch_state = false;
                } else if (swi.equals("ON")) {
                    iv_room_constate1
                            .setBackgroundResource(R.drawable.room_connect_on);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.on);
                    MyApplication.Switch_state = true;
                }
                if (swi.equals("OFF")) {
                    iv_room_constate2
                            .setBackgroundResource(R.drawable.room_connect_off);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.off);
                    MyApplication.Switch_state = false;
                } else if (swi.equals("ON")) {
                    iv_room_constate2
                            .setBackgroundResource(R.drawable.room_connect_on);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.on);
                    MyApplication.Switch_state = true;
                }
                if (swi.equals("OFF")) {
                    iv_room_constate3
                            .setBackgroundResource(R.drawable.room_connect_off);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.off);
                    MyApplication.Switch_state = false;
                } else if (swi.equals("ON")) {
                    iv_room_constate3
                            .setBackgroundResource(R.drawable.room_connect_on);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.on);
                    MyApplication.Switch_state = true;
                }
                if (swi.equals("OFF")) {
                    iv_room_constate4
                            .setBackgroundResource(R.drawable.room_connect_off);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.off);
                    MyApplication.Switch_state = false;
                } else if (swi.equals("ON")) {
                    iv_room_constate4
                            .setBackgroundResource(R.drawable.room_connect_on);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.on);
                    MyApplication.Switch_state = true;
                }
                // Clickability is recomputed after every on/off report. A preset or the extra
                // channel is usable only when its setting is enabled and the lights are on, the
                // same rule initMode uses.
                cb_quanjia5.setClickable(UtilSharedPreference.getBooleanValue(getActivity(), "swt7_setting")&&MyApplication.Switch_state);
                cb_quanjia1.setClickable(UtilSharedPreference.getBooleanValue2(getActivity(),"swt3_setting")&&MyApplication.Switch_state);
                cb_quanjia2.setClickable(UtilSharedPreference.getBooleanValue2(getActivity(),"swt4_setting")&&MyApplication.Switch_state);
                cb_quanjia3.setClickable(UtilSharedPreference.getBooleanValue2(getActivity(),"swt5_setting")&&MyApplication.Switch_state);
                cb_quanjia4.setClickable(UtilSharedPreference.getBooleanValue2(getActivity(),"swt6_setting")&&MyApplication.Switch_state);
            } else if (action.equals(Confing.BLE_WY_Data)) {
                //广播接收 亮度，白色，黄色值
                int bri = (int) (intent.getFloatExtra("brightness", 50) * 100);
                // bri arrives as a fraction scaled to percent, so 0.5 becomes 50. The raw levels
                // are mapped back to the 0 to 320 scale: w 1000 gives 1000 / 2000 * 320 = 160.
                int w = intent.getIntExtra("white", 0);
                int y = intent.getIntExtra("yellow", 0);

                brightness = bri;
                white = (int) (w / MaxBr * 320);
                yellow = (int) (y / MaxBr * 320);
                // Raw levels above 2000 would map past 320, so both values are capped at the top
                // of the scale.
                if (white > 320) {
                    white = 320;
                }
                if (yellow > 320) {
                    yellow = 320;
                }
                Log.e("quanjia  ", "连接读取黄白光值 : " + bri + "   " + white + "  " + yellow);

                tv_brivalue_quanjia.setText(brightness + "");

                // Readout for the colour slider, taken from the raw white level and clamped to
                // -100..100 below. Examples: w 800 gives 0, w 1600 gives 100 and w 0 gives -100.
                // Integer division truncates, so w 1004 gives 25.
                int colvalue = (800 - w) / -8;//控件上的温度值计算公式
                if (colvalue < -100) {
                    colvalue = -100;
                }
                if (colvalue > 100) {
                    colvalue = 100;
                }
                tv_colvalue_quanjia.setText(colvalue + "");
                // Both sliders are redrawn from the received values. The colour view takes the 0
                // to 320 white value.
                view_ontouch_bri.resetDraw(bri);
                view_ontouch_col.resetDraw(white);

            } else if (action.equals(Confing.BLE_PWD_Data)) {//校验密码
                // devindex picks the room and defaults to 1. The password last accepted for that
                // room is stored under its address plus "thispwd". When it differs from
                // MyApplication.PWD, the user is prompted again for that room.
                int index = intent.getIntExtra("devindex", 1);
                Log.e("全家版", "全家版校验 密码 ： " + index);
                switch (index) {
                    case 1:
                        String thispwd = UtilSharedPreference.getStringValue(getActivity(), address1 + "thispwd", "");
                        if (!thispwd.equals(MyApplication.PWD)) {
                            showNotitleDialog(getResources().getString(R.string.dePWD), index, address1);
                        }
                        break;
                    case 2:
                        String thispwd2 = UtilSharedPreference.getStringValue(getActivity(), address2 + "thispwd", "");
                        if (!thispwd2.equals(MyApplication.PWD)) {
                            showNotitleDialog(getResources().getString(R.string.dePWD), index, address2);
                        }
                        break;
                    case 3:
                        String thispwd3 = UtilSharedPreference.getStringValue(getActivity(), address3 + "thispwd", "");
                        if (!thispwd3.equals(MyApplication.PWD)) {
                            showNotitleDialog(getResources().getString(R.string.dePWD), index, address3);
                        }
                        break;
                    case 4:
                        String thispwd4 = UtilSharedPreference.getStringValue(getActivity(), address4 + "thispwd", "");
                        if (!thispwd4.equals(MyApplication.PWD)) {
                            showNotitleDialog(getResources().getString(R.string.dePWD), index, address4);
                        }
                        break;
                }
            } else if (action.equals(Confing.BLE_addMode1_Data)) {
                // These add actions redraw only the room rows. initMode is not rerun.
                initroom();

            } else if (action.equals(Confing.BLE_addMode2_Data)) {
                initroom();
            } else if (action.equals(Confing.AutoConnect1)) {
                // Auto-connect actions reuse the tap path, so they get the same guards, spinner
                // and timeout as a tap on the tile.
                connectdevice1();
            } else if (action.equals(Confing.AutoConnect2)) {
                connectdevice2();
            } else if (action.equals(Confing.AutoConnect3)) {
                connectdevice3();
            } else if (action.equals(Confing.AutoConnect4)) {
                connectdevice4();
            }
        }
    };

    /**
     * Prompts for a room's password in a new dialog on each call. This local Ndialog is separate
     * from the timeout dialog field. The hint is the room's saved name followed by content.
     */
    private void showNotitleDialog(String content, final int index, final String diaaddress) {

        Log.e("disconnect", "--1--showNotitleDialog断线第 ： " + index);
        final Dialog Ndialog = new Dialog(getActivity(), R.style.no_title);
        Ndialog.setCanceledOnTouchOutside(false);
        Ndialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        View pview = View.inflate(getActivity(), R.layout.dialog_notitle_et, null);

        final TextView tv_content = (TextView) pview.findViewById(R.id.et_content_inpwddialog);
        tv_content.setHint(UtilSharedPreference.getStringValue(getActivity(), diaaddress, "") + content);
        TextView tv_cancel = (TextView) pview.findViewById(R.id.tv_cancel_inpwddialog);
        TextView tv_ok = (TextView) pview.findViewById(R.id.tv_ok_inpwddialog);

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playsound();
                Tools.playBeepSoundAndVibrate(getActivity());
                Log.e("disconnect", "--2--showNotitleDialog断线第 ： " + index);
                // Declining to enter a password drops the connection for that room only.
                MyApplication.bleService.disconnect(index);
                Ndialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playsound();
                Tools.playBeepSoundAndVibrate(getActivity());
                // Shorter entries get leading zeros, so "7" becomes "0007" and "42" becomes
                // "0042". Empty input and input of four or more characters pass through unchanged.
                String pwd = tv_content.getText().toString();
                //补全四位数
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

                // On a match, the entry is saved under the room's address plus "thispwd", so later
                // password checks for this room pass without prompting. A mismatch disconnects
                // only this room.
                if (MyApplication.PWD.equals(pwd)) {  //输入的密码与全局密码相等
                    MyToast.show(getActivity(), R.string.PWD_success);
                    UtilSharedPreference.saveString(getActivity(), diaaddress + "thispwd", pwd);
                } else {
                    MyToast.show(getActivity(), R.string.PWD_error);
                    MyApplication.bleService.disconnect(index);
                }
                Ndialog.dismiss();
            }
        });


        Ndialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });

        Ndialog.setContentView(pview);
        Ndialog.show();
    }

    /**
     * Reloads the four saved addresses and timing strings, then redraws each room row from them
     * and from the MyApplication connection flags. It also sets the master switch drawable for
     * every connected room. All rooms use the same Switch_state, so the result is the same
     * whichever room runs last.
     */
    private void initroom() {
        address1 = UtilSharedPreference.getStringValue(getActivity(),
                "address1", "");
        address2 = UtilSharedPreference.getStringValue(getActivity(),
                "address2", "");
        address3 = UtilSharedPreference.getStringValue(getActivity(),
                "address3", "");
        address4 = UtilSharedPreference.getStringValue(getActivity(),
                "address4", "");
        String common1 = UtilSharedPreference.getStringValue(getActivity(),
                "Common1", "");
        String common2 = UtilSharedPreference.getStringValue(getActivity(),
                "Common2", "");
        String common3 = UtilSharedPreference.getStringValue(getActivity(),
                "Common3", "");
        String common4 = UtilSharedPreference.getStringValue(getActivity(),
                "Common4", "");
        String sunset1 = UtilSharedPreference.getStringValue(getActivity(),
                "Sunset1", "");
        String sunset2 = UtilSharedPreference.getStringValue(getActivity(),
                "Sunset2", "");
        String sunset3 = UtilSharedPreference.getStringValue(getActivity(),
                "Sunset3", "");
        String sunset4 = UtilSharedPreference.getStringValue(getActivity(),
                "Sunset4", "");
        // Unassigned room: all its icons are hidden and its texts are blanked.
        if (address1.equals("")) {
            iv_room_pro1.setVisibility(View.GONE);
            iv_room_plug1.setVisibility(View.GONE);
            iv_room_constate1.setVisibility(View.GONE);
            tv_room_name1.setText("");
            tv_room_Timing1.setText("");
        } else {
            // MyApplication.Chable is the flag that the connect path and timeout task read for
            // room 1. Rooms 2 to 4 use Chable_room2 to Chable_room4.
            if (MyApplication.Chable) {
                iv_room_plug1.setVisibility(View.GONE);
                iv_room_constate1.setVisibility(View.VISIBLE);
                if (MyApplication.Switch_state) {
                    iv_room_constate1
                            .setBackgroundResource(R.drawable.room_connect_on);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.on);
                } else {
                    iv_room_constate1
                            .setBackgroundResource(R.drawable.room_connect_off);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.off);
                }
            } else {
                iv_room_plug1.setVisibility(View.VISIBLE);
                iv_room_constate1.setVisibility(View.GONE);
            }
            // The room name is stored under the address itself, with the newRoom string as the
            // fallback.
            tv_room_name1.setText(UtilSharedPreference.getStringValue(
                    getActivity(), address1, getResources().getString(
                            R.string.newRoom)));
            // A Common value takes precedence over a Sunset value. The line shows the label, a
            // colon and the stored value, and is blank when both are empty.
            if (!common1.equals("")) {
                Log.e("", "普通模式关灯1 : " + common1);
                tv_room_Timing1.setText(R.string.common);
                tv_room_Timing1.append(":" + common1);
            } else {
                if (!sunset1.equals("")) {
                    Log.e("", "日落模式关灯1 : " + sunset1);
                    tv_room_Timing1.setText(R.string.sunset);
                    tv_room_Timing1.append(":" + sunset1);
                } else {
                    tv_room_Timing1.setText("");
                }
            }
        }

        if (address2.equals("")) {
            iv_room_pro2.setVisibility(View.GONE);
            iv_room_plug2.setVisibility(View.GONE);
            iv_room_constate2.setVisibility(View.GONE);
            tv_room_name2.setText("");
            tv_room_Timing2.setText("");
        } else {
            if (MyApplication.Chable_room2) {
                iv_room_plug2.setVisibility(View.GONE);
                iv_room_constate2.setVisibility(View.VISIBLE);
                if (MyApplication.Switch_state) {
                    iv_room_constate2
                            .setBackgroundResource(R.drawable.room_connect_on);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.on);
                } else {
                    iv_room_constate2
                            .setBackgroundResource(R.drawable.room_connect_off);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.off);
                }
            } else {
                iv_room_plug2.setVisibility(View.VISIBLE);
                iv_room_constate2.setVisibility(View.GONE);
            }
            tv_room_name2.setText(UtilSharedPreference.getStringValue(
                    getActivity(), address2, getResources().getString(
                            R.string.newRoom)));
            if (!common2.equals("")) {
                tv_room_Timing2.setText(R.string.common);
                tv_room_Timing2.append(":" + common2);
            } else {
                if (!sunset2.equals("")) {
                    Log.e("", "日落模式关灯2 : " + sunset2);
                    tv_room_Timing2.setText(R.string.sunset);
                    tv_room_Timing2.append(":" + sunset2);

                } else {
                    tv_room_Timing2.setText("");
                }
            }
        }

        if (address3.equals("")) {
            iv_room_pro3.setVisibility(View.GONE);
            iv_room_plug3.setVisibility(View.GONE);
            iv_room_constate3.setVisibility(View.GONE);
            tv_room_name3.setText("");
            tv_room_Timing3.setText("");
        } else {
            if (MyApplication.Chable_room3) {
                iv_room_plug3.setVisibility(View.GONE);
                iv_room_constate3.setVisibility(View.VISIBLE);
                if (MyApplication.Switch_state) {
                    iv_room_constate3
                            .setBackgroundResource(R.drawable.room_connect_on);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.on);
                } else {
                    iv_room_constate3
                            .setBackgroundResource(R.drawable.room_connect_off);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.off);
                }
            } else {
                iv_room_plug3.setVisibility(View.VISIBLE);
                iv_room_constate3.setVisibility(View.GONE);
            }
            tv_room_name3.setText(UtilSharedPreference.getStringValue(
                    getActivity(), address3, getResources().getString(
                            R.string.newRoom)));
            if (!common3.equals("")) {
                tv_room_Timing3.setText(R.string.common);
                tv_room_Timing3.append(":" + common3);
            } else {
                if (!sunset3.equals("")) {
                    tv_room_Timing3.setText(R.string.sunset);
                    tv_room_Timing3.append(":" + sunset3);
                } else {
                    tv_room_Timing3.setText("");
                }
            }
        }

        if (address4.equals("")) {
            iv_room_pro4.setVisibility(View.GONE);
            iv_room_plug4.setVisibility(View.GONE);
            iv_room_constate4.setVisibility(View.GONE);
            tv_room_name4.setText("");
            tv_room_Timing4.setText("");
        } else {
            if (MyApplication.Chable_room4) {
                iv_room_plug4.setVisibility(View.GONE);
                iv_room_constate4.setVisibility(View.VISIBLE);
                if (MyApplication.Switch_state) {
                    iv_room_constate4
                            .setBackgroundResource(R.drawable.room_connect_on);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.on);
                } else {
                    iv_room_constate4
                            .setBackgroundResource(R.drawable.room_connect_off);
                    bt_switch_quanjia
                            .setBackgroundResource(R.drawable.off);
                }
            } else {
                iv_room_plug4.setVisibility(View.VISIBLE);
                iv_room_constate4.setVisibility(View.GONE);
            }
            tv_room_name4.setText(UtilSharedPreference.getStringValue(
                    getActivity(), address4, getResources().getString(
                            R.string.newRoom)));
            if (!common4.equals("")) {
                tv_room_Timing4.setText(R.string.common);
                tv_room_Timing4.append(":" + common4);
            } else {
                if (!sunset4.equals("")) {
                    tv_room_Timing4.setText(R.string.sunset);
                    tv_room_Timing4.append(":" + sunset4);
                } else {
                    tv_room_Timing4.setText("");
                }
            }
        }
    }

    /**
     * Sets which presets are clickable, requiring both the setting enabled and the lights on. It
     * fills the five mode labels from saved custom names and falls back to built-in strings.
     */
    private void initMode() { // 模式状态显示
        cb_quanjia1.setClickable(UtilSharedPreference.getBooleanValue2(getActivity(), "swt3_setting")&&MyApplication.Switch_state);
        cb_quanjia2.setClickable(UtilSharedPreference.getBooleanValue2(getActivity(), "swt4_setting")&&MyApplication.Switch_state);
        cb_quanjia3.setClickable(UtilSharedPreference.getBooleanValue2(getActivity(), "swt5_setting")&&MyApplication.Switch_state);
        cb_quanjia4.setClickable(UtilSharedPreference.getBooleanValue2(getActivity(), "swt6_setting")&&MyApplication.Switch_state);
        cb_quanjia5.setClickable(UtilSharedPreference.getBooleanValue(getActivity(), "swt7_setting")&&MyApplication.Switch_state);
        tv_summer_quanjia.setText(UtilSharedPreference.getStringValue(
                getActivity(), "summer_set",
                getResources().getString(R.string.Summer)));
        tv_moon_quanjia.setText(UtilSharedPreference.getStringValue(
                getActivity(), "moon_set",
                getResources().getString(R.string.Moonlight)));
        tv_sun_quanjia.setText(UtilSharedPreference.getStringValue(
                getActivity(), "sun_set",
                getResources().getString(R.string.Sunlight)));
        tv_winter_quanjia.setText(UtilSharedPreference.getStringValue(
                getActivity(), "winter_set",
                getResources().getString(R.string.Winter)));
        tv_other_quanjia.setText(UtilSharedPreference.getStringValue(
                getActivity(), "other_set",
                getResources().getString(R.string.other)));
    }

    /**
     * Plays the click feedback for every click, then routes room tiles to their connect method.
     */
    @Override
    public void onClick(View v) {
        playsound();
        Tools.playBeepSoundAndVibrate(getActivity());
        switch (v.getId()) {
            case R.id.rela_room1:
                connectdevice1();
                break;
            case R.id.rela_room2:
                connectdevice2();
                break;
            case R.id.rela_room3:
                connectdevice3();
                break;
            case R.id.rela_room4:
                connectdevice4();
                break;

            case R.id.bt_switch_quanjia:// 开关灯
                sendon_off(!MyApplication.Switch_state);
                break;
            default:
                break;
        }
    }

    /**
     * A tap toggles room 4's connection. Nothing happens if the room has no address or if an
     * attempt is already pending, as shown by the visible spinner. Unconnected rooms start a
     * connect with a spinner and a 10 s timeout. Connected ones disconnect and restart the shared
     * ClickisAutoCon delay.
     */
    private void connectdevice4() {
        if (!(address4.equals("")) && iv_room_pro4.getVisibility() != View.VISIBLE) {
            if (!(address4.equals("")) && !MyApplication.Chable_room4) {
                Log.e("", "44--------");
                iv_room_pro4.setVisibility(View.VISIBLE);
                iv_room_pro4.setAnimation(rotate);
                MyApplication.bleService.connect(address4, 4);

                // Clearing the old pair first keeps a single timeout per room. The null checks
                // below then always build a fresh Timer and task, since a cancelled Timer or used
                // TimerTask cannot be scheduled again.
                stopTimer4();
                if (mTimer4 == null) {
                    mTimer4 = new Timer();
                }
                if (mTiTask4 == null) {
                    mTiTask4 = new TimerTask() {

                        @Override
                        public void run() {
                            Log.e("quanjia", "-----第4盏定时器");

                            // Runs on the Timer thread after 10 s. If room 4 is still not
                            // connected, spinner cleanup is handed to the handler and the attempt
                            // is dropped.
                            if (MyApplication.Chable_room4 == false) {
                                handler.sendEmptyMessage(0x11);
                                MyApplication.bleService.disconnect(4);
                            }
                            // Stopping its own timer makes the periodic schedule below fire only
                            // once.
                            stopTimer4();
                        }
                    };
                }
                if (mTimer4 != null && mTiTask4 != null) {
                    // Scheduled with a 10000 ms delay and a 1000 ms period. The period is never
                    // reached because the task cancels its timer on its first run.
                    mTimer4.schedule(mTiTask4, 10000, 1000);
                }
            } else if (MyApplication.Chable_room4) {
                // Manual disconnect, with the same ClickisAutoCon hold as described in
                // connectdevice1.
                MyApplication.ClickisAutoCon = false;
                MyApplication.bleService.disconnect(4);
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
            Log.e("", "4--------");
        }
    }

    /**
     * Room 3 version of connectdevice4, using address3, Chable_room3, iv_room_pro3 and the third
     * timer pair.
     */
    private void connectdevice3() {
        if (!(address3.equals("")) && iv_room_pro3.getVisibility() != View.VISIBLE) {
            if (!(address3.equals("")) && !MyApplication.Chable_room3) {
                Log.e("", "33--------");
                iv_room_pro3.setVisibility(View.VISIBLE);
                iv_room_pro3.setAnimation(rotate);
                MyApplication.bleService.connect(address3, 3);

                stopTimer3();
                if (mTimer3 == null) {
                    mTimer3 = new Timer();
                }
                if (mTiTask3 == null) {
                    mTiTask3 = new TimerTask() {

                        @Override
                        public void run() {
                            Log.e("quanjia", "-----第3盏定时器");
                            if (MyApplication.Chable_room3 == false) {
                                handler.sendEmptyMessage(0x11);
                                MyApplication.bleService.disconnect(3);
                            }
                            stopTimer3();
                        }
                    };
                }
                if (mTimer3 != null && mTiTask3 != null) {
                    mTimer3.schedule(mTiTask3, 10000, 1000);
                }
            } else if (MyApplication.Chable_room3) {
                MyApplication.ClickisAutoCon = false;
                MyApplication.bleService.disconnect(3);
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
            Log.e("", "3--------");
        }
    }

    /**
     * Room 2 version of connectdevice4, using address2, Chable_room2, iv_room_pro2 and the second
     * timer pair.
     */
    private void connectdevice2() {
        if (!(address2.equals("")) && iv_room_pro2.getVisibility() != View.VISIBLE) {
            if (!(address2.equals("")) && !MyApplication.Chable_room2) {
                Log.e("", "22--------");
                iv_room_pro2.setVisibility(View.VISIBLE);
                iv_room_pro2.setAnimation(rotate);
                MyApplication.bleService.connect(address2, 2);

                stopTimer2();
                if (mTimer2 == null) {
                    mTimer2 = new Timer();
                }
                if (mTiTask2 == null) {
                    mTiTask2 = new TimerTask() {

                        @Override
                        public void run() {
                            Log.e("quanjia", "-----第2盏定时器");
                            if (MyApplication.Chable_room2 == false) {
                                handler.sendEmptyMessage(0x11);
                                MyApplication.bleService.disconnect(2);
                            }
                            stopTimer2();
                        }
                    };
                }
                if (mTimer2 != null && mTiTask2 != null) {
                    mTimer2.schedule(mTiTask2, 10000, 1000);
                }
            } else if (MyApplication.Chable_room2) {
                MyApplication.ClickisAutoCon = false;
                MyApplication.bleService.disconnect(2);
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
            Log.e("", "2--------");
        }
    }

    /**
     * Room 1 version of connectdevice4. Its connection flag is MyApplication.Chable rather than a
     * numbered one.
     */
    private void connectdevice1() {
        if (!(address1.equals("")) && iv_room_pro1.getVisibility() != View.VISIBLE) {
            if (!(address1.equals("")) && !MyApplication.Chable) {
                Log.e("", "11--------");
                iv_room_pro1.setVisibility(View.VISIBLE);
                iv_room_pro1.setAnimation(rotate);
                MyApplication.bleService.connect(address1, 1);

                stopTimer1();
                if (mTimer1 == null) {
                    mTimer1 = new Timer();
                }
                if (mTiTask1 == null) {
                    mTiTask1 = new TimerTask() {

                        @Override
                        public void run() {
                            Log.e("quanjia", "-----第一盏定时器");
                            if (MyApplication.Chable == false) {
                                handler.sendEmptyMessage(0x11);
                                MyApplication.bleService.disconnect(1);
                            }
                            stopTimer1();
                        }
                    };
                }
                if (mTimer1 != null && mTiTask1 != null) {
                    mTimer1.schedule(mTiTask1, 10000, 1000);
                }
            } else if (MyApplication.Chable) {
                // After a manual disconnect, MyApplication.ClickisAutoCon is held false for about
                // 500 ms. AutoTiTask then sets it true, once.
                // AutoconTimer is shared by all four rooms, so a tap on another room restarts the
                // delay.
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
            Log.e("", "1--------");
        }
    }

    /**
     * Synchronized because both the UI thread and the timer task itself call it. Cancelling and
     * nulling both fields lets the next connect build a new pair, and a call with nothing
     * scheduled does nothing.
     */
    private synchronized void stopTimer1() { // 取消连接定时器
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
     * Room 2 counterpart of stopTimer1, with the same threading.
     */
    private synchronized void stopTimer2() { // 取消连接定时器
        if (mTimer2 != null) {
            mTimer2.cancel();
            mTimer2 = null;
        }
        if (mTiTask2 != null) {
            mTiTask2.cancel();
            mTiTask2 = null;
        }
    }

    private synchronized void stopTimer3() { // 取消连接定时器
        if (mTimer3 != null) {
            mTimer3.cancel();
            mTimer3 = null;
        }
        if (mTiTask3 != null) {
            mTiTask3.cancel();
            mTiTask3 = null;
        }
    }

    private synchronized void stopTimer4() { // 取消连接定时器
        if (mTimer4 != null) {
            mTimer4.cancel();
            mTimer4 = null;
        }
        if (mTiTask4 != null) {
            mTiTask4.cancel();
            mTiTask4 = null;
        }
    }

    /**
     * Cancels any pending ClickisAutoCon release so a new 500 ms wait can start. Only the
     * connectdevice methods call it.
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
     * Every state change plays the click feedback, including changes caused by setChecked in code.
     * Presets 1 to 4 act only when checked: they uncheck the other three, set brightness, white
     * and yellow, send them, and redraw the sliders and readouts. The extra-channel box sends its
     * frame 200 ms later.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        playsound();
        Tools.playBeepSoundAndVibrate(getActivity());
        switch (buttonView.getId()) {
            case R.id.cb_quanjia1:
                if (isChecked) {
                    cb_quanjia2.setChecked(false);
                    cb_quanjia3.setChecked(false);
                    cb_quanjia4.setChecked(false);
                    // Preset 1 is full white. It sends white 2000 as 07 d0 and yellow 0 as 00 00.
                    brightness=100;
                    white=320;
                    yellow=0;
                    sendY(toHexString((int) (white / 320.0 * MaxBr * brightness / 100)), toHexString((int) (yellow / 320.0 * MaxBr * brightness / 100)));
                    view_ontouch_bri.resetDraw(brightness);
                    view_ontouch_col.resetDraw(white);
                    tv_brivalue_quanjia.setText("100");
                    tv_colvalue_quanjia.setText("100");
                }
                break;
            case R.id.cb_quanjia2:
                if (isChecked) {
                    cb_quanjia1.setChecked(false);
                    cb_quanjia3.setChecked(false);
                    cb_quanjia4.setChecked(false);
                    // Preset 2 is a dim even mix: 160 / 320.0 * 2000 * 1 / 100 = 10, so both
                    // levels go out as 00 0a.
                    brightness=1;
                    white=160;
                    yellow=160;
                    sendY(toHexString((int) (white / 320.0 * MaxBr * brightness / 100)), toHexString((int) (yellow / 320.0 * MaxBr * brightness / 100)));
                    view_ontouch_bri.resetDraw(brightness);
                    view_ontouch_col.resetDraw(white);
                    tv_brivalue_quanjia.setText("1");
                    tv_colvalue_quanjia.setText("0");
                }
                break;
            case R.id.cb_quanjia3:
                if (isChecked) {
                    cb_quanjia2.setChecked(false);
                    cb_quanjia1.setChecked(false);
                    cb_quanjia4.setChecked(false);
                    // Preset 3 puts both channels at 2000. The colour slider is drawn at its
                    // middle, 160, because the mix is even.
                    brightness=100;
                    white=320;
                    yellow=320;
                    sendY(toHexString((int) (white / 320.0 * MaxBr * brightness / 100)), toHexString((int) (yellow / 320.0 * MaxBr * brightness / 100)));
                    view_ontouch_bri.resetDraw(brightness);
                    view_ontouch_col.resetDraw(160);
                    tv_brivalue_quanjia.setText("100");
                    tv_colvalue_quanjia.setText("0");
                }
                break;
            case R.id.cb_quanjia4:
                if (isChecked) {
                    cb_quanjia2.setChecked(false);
                    cb_quanjia1.setChecked(false);
                    cb_quanjia3.setChecked(false);
                    // Preset 4 is full yellow, the mirror of preset 1, with the colour readout at
                    // -100.
                    brightness=100;
                    white=0;
                    yellow=320;
                    sendY(toHexString((int) (white / 320.0 * MaxBr * brightness / 100)), toHexString((int) (yellow / 320.0 * MaxBr * brightness / 100)));
                    view_ontouch_bri.resetDraw(brightness);
                    view_ontouch_col.resetDraw(white);
                    tv_brivalue_quanjia.setText("100");
                    tv_colvalue_quanjia.setText("-100");
                }
                break;

            case R.id.cb_quanjia5:
                // The frame is posted 200 ms later on the handler. isChecked is final so the
                // runnable can read it. otherState is updated at once, before the frame goes out.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isChecked) {
                            MyApplication.bleService.send(Tools.hexStringToBytes("0b0901010d"), 5);
                        } else {
                            MyApplication.bleService.send(Tools.hexStringToBytes("0b0901000d"), 5);
                        }

                    }
                }, 200);
                MyApplication.otherState = isChecked;
                break;
            default:
                break;
        }
    }

    /**
     * Tap sound. It plays only when the swt8_setting preference is on and the player loaded.
     */
    private void playsound() {
        if (UtilSharedPreference.getBooleanValue(getActivity(), "swt8_setting") && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Brightness slider sound, behind the same preference and null check as playsound.
     */
    private void playBrightness() {
        if (UtilSharedPreference.getBooleanValue(getActivity(), "swt8_setting") && brightnessPlayer != null) {
            brightnessPlayer.start();
        }
    }

    private void playColorTemp() {
        if (UtilSharedPreference.getBooleanValue(getActivity(), "swt8_setting") && colorTempPlayer != null) {
            colorTempPlayer.start();
        }
    }

    /**
     * Does nothing unless the service exists and at least one room is connected. Switching on
     * sends the on frame, then restores the extra channel and the saved preset by checking their
     * boxes, whose listener sends their frames. Switching off sends the off frame, saves and
     * clears the preset, and saves and clears the extra channel.
     */
    private void sendon_off(boolean able) {// 开关灯
        if (MyApplication.bleService != null &(MyApplication.Chable | MyApplication.Chable_room2 | MyApplication.Chable_room3 | MyApplication.Chable_room4)) {
            if (able) {

                MyApplication.bleService.send(Tools.hexStringToBytes("0b0101010d"), 5);
                Log.e("Tag", "------------开灯时上一次其他路状态 ： " + otherbeforeOFFisCheck);
                if (otherbeforeOFFisCheck) {
                    cb_quanjia5.setChecked(true);
                }
                // Checking the saved preset makes onCheckedChanged resend its levels. modelSelect
                // 0 leaves all presets unchecked and sends no level frame.
                if (modelSelect == 1) {
                    cb_quanjia1.setChecked(true);
                } else if (modelSelect == 2) {
                    cb_quanjia2.setChecked(true);
                } else if (modelSelect == 3) {
                    cb_quanjia3.setChecked(true);
                } else if (modelSelect == 4) {
                    cb_quanjia4.setChecked(true);
                }
            } else {

                MyApplication.bleService.send(Tools.hexStringToBytes("0b0101000d"), 5);

                // Records the first checked preset before clearing them all, for the next
                // switch-on.
                if (cb_quanjia1.isChecked()) {
                    modelSelect = 1;
                } else if (cb_quanjia2.isChecked()) {
                    modelSelect = 2;
                } else if (cb_quanjia3.isChecked()) {
                    modelSelect = 3;
                } else if (cb_quanjia4.isChecked()) {
                    modelSelect = 4;
                } else {
                    modelSelect = 0;
                }

                cb_quanjia1.setChecked(false);
                cb_quanjia2.setChecked(false);
                cb_quanjia3.setChecked(false);
                cb_quanjia4.setChecked(false);

                // Saved before the box is cleared so the next switch-on can restore it.
                otherbeforeOFFisCheck = cb_quanjia5.isChecked();
                Log.e("Tag", "------------关灯时其他路状态 ： " + otherbeforeOFFisCheck);
                // Either way, the extra channel's off frame goes out after 200 ms. Unchecking a
                // checked box sends it through onCheckedChanged, but setChecked(false) on an
                // unchecked box fires no listener, so the else branch sends it directly.
                if (cb_quanjia5.isChecked()) {
                    cb_quanjia5.setChecked(false);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.bleService.send(Tools.hexStringToBytes("0b0901000d"), 5);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Builds one frame from two hex levels of two bytes each, placed between the fixed prefix and
     * suffix of the literal, and sends it with index 5. Callers pass the white level as Y and the
     * yellow level as W. Nothing is sent while the service is not set.
     */
    private void sendY(String Y, String W) {
        if(MyApplication.bleService!=null){
            String[] Ys =Hexstrto2str(Y);
            String[] Ws =Hexstrto2str(W);
            Log.e("y _ w", Ys[0]+""+Ys[1]+"  "+Ws[0]+""+Ws[1]);
            MyApplication.bleService.send(Tools.hexStringToBytes("0b0504"+Ys[0]+Ys[1]+Ws[0]+Ws[1]+"0d"), 5);
        }
    }

    /**
     * Produces lowercase hex without leading zeros, so 500 becomes "1f4". Hexstrto2str pads the
     * result.
     */
    private String toHexString(int numb){
        return Integer.toHexString(numb);
    }

    // 将十六进制串拆成高、低两字节
    private String[] Hexstrto2str(String R) {
        // Returns {high, low}, each two hex digits for inputs of up to four digits. Examples:
        // "1f4" gives "01" and "f4"; "7d0" gives "07" and "d0"; "a" gives "00" and "0a"; "1234"
        // gives "12" and "34".
        String[] str =new String[2];
        String r1,r2;
        if(R.length()>=2) {
            // The high part is everything before the last two digits. It is padded to two digits
            // when it has zero or one.
            if (R.substring(0, R.length() - 2).length() == 0) {
                r1 = "00";
            } else if (R.substring(0, R.length() - 2).length() == 1) {
                r1 = "0" + R.substring(0, R.length() - 2);
            } else {
                r1 = R.substring(0, R.length() - 2);
            }
            r2 = R.substring(R.length() - 2);
        }else if(R.length() == 1){
            r1="00";
            r2 = "0" + R;
        } else{
            r1="00";
            r2=R;
        }
        str[0]=r1;
        str[1]=r2;
        return str;
    }
}
