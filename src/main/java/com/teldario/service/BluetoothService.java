/*
 * Runs an Android bound service that holds up to four BLE GATT connections, one per slot numbered
 * 1 to 4, whose device addresses are read from shared preferences under address1 to address4.
 * onBind connects the slots marked for connection one after another, and every connection reports
 * to one shared callback that finds its slot by comparing the device address with the saved ones,
 * discovers the service, turns on notifications and sends a query. Replies that arrive as
 * notifications are sorted by their leading hex bytes into on/off, light levels, timer and
 * password state, which are saved in preferences, mirrored into MyApplication flags and sent out
 * as broadcasts. Clients reach the service through BLEBinder and call connect, send and disconnect
 * with a slot index, where 5 in send and disconnect means every slot. Within this class a slot's
 * Chable flag becomes true only when that slot's password reply arrives, and sending to all slots
 * writes only where that flag is set.
 */
package com.teldario.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.teldario.application.MyApplication;
import com.teldario.config.Confing;
import com.teldario.until.Tools;
import com.teldario.until.UtilSharedPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Every per-device field below comes in four copies, one per slot, and each public method picks
 * the copy by its index argument; an index outside 1 to 4 (or 5 where handled) falls into a
 * default branch that does nothing.
 */
@SuppressLint("NewApi")
public class BluetoothService extends Service {

	/**
	 * Looked up with gatt.getService after discovery; a device without this service ends discovery
	 * early, so its slot never gets write or notify characteristics.
	 */
	public final static String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
	/**
	 * Write characteristic stored into mBCH_W1..4; every command in send is written here.
	 */
	public final static String CH_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
	/**
	 * Notify characteristic stored into mBCH_NT1..4; each device reply reaches
	 * onCharacteristicChanged through it once notifications are on.
	 */
	public final static String CH_UUID_Notif = "0000fff2-0000-1000-8000-00805f9b34fb";
	/**
	 * Descriptor on the notify characteristic that receives ENABLE_NOTIFICATION_VALUE, so the
	 * device itself starts pushing notifications.
	 */
	public final static String CHARACTERISTIC_UUID_RETURN = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Returned from every onBind call, so all bound clients share this one service instance.
	 */
	private BLEBinder ibinder = new BLEBinder();
	/**
	 * Holds the address from the most recent successful connect call, whichever slot it was for.
	 */
	private String bleAddress;

	/**
	 * Created with no Looper argument, so it posts onto the Looper of the thread that builds the
	 * service; the retry queries and the onBind connect timeouts run there.
	 */
	Handler handler = new Handler() {

	};

	// 蓝牙Manager,Adapter
	private BluetoothManager mBluetoothManager = null;
	/**
	 * Filled by initialize; connect leaves its work out when this is null, while openBluetooth
	 * reads it with no check.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * One connection handle per slot: mBluetoothGatt is slot 1 and the _room fields are slots 2 to
	 * 4; connect replaces them and disconnect closes them but keeps the reference.
	 */
	private BluetoothGatt mBluetoothGatt = null;
	private BluetoothGatt mBluetoothGatt_room2 = null;
	private BluetoothGatt mBluetoothGatt_room3 = null;
	private BluetoothGatt mBluetoothGatt_room4 = null;

	// 蓝牙通道
	private BluetoothGattCharacteristic mBCH_W1 = null;
	private BluetoothGattCharacteristic mBCH_W2 = null;
	private BluetoothGattCharacteristic mBCH_W3 = null;
	private BluetoothGattCharacteristic mBCH_W4 = null;

	/**
	 * Notify characteristics for slots 1 to 4, set during service discovery before notifications
	 * are turned on for them.
	 */
	private BluetoothGattCharacteristic mBCH_NT1 = null;
	private BluetoothGattCharacteristic mBCH_NT2 = null;
	private BluetoothGattCharacteristic mBCH_NT3 = null;
	private BluetoothGattCharacteristic mBCH_NT4 = null;

	/**
	 * Holds the last device looked up in connect; it is overwritten on every call, so it names
	 * only the most recent slot.
	 */
	private BluetoothDevice mBluetoothDevice = null;

	/**
	 * Stays empty from service discovery until that slot's password reply (prefix 0ba002) is saved
	 * into it; the delayed retries re-send the query only while it is empty.
	 */
	private String request_room1 = "";
	private String request_room2 = "";
	private String request_room3 = "";
	private String request_room4 = "";

	/**
	 * Set to the wall-clock time in milliseconds at the start of every disconnect call.
	 */
	private long disconnecttime = 0;

	// 初始化
	public boolean initialize() {
		// Gets the manager and then the adapter only when each is still null, so repeated calls
		// reuse them; returns false when the device has no Bluetooth manager or adapter, and true
		// otherwise.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}

		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				return false;
			}
		}
		// Publishes the adapter through MyApplication so code outside this service uses the same
		// adapter.
		MyApplication.mBluetoothAdapter = mBluetoothAdapter;
		// enable() only starts switching the radio on, so the adapter may still be off when this
		// method returns true.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		return true;
	}

	/**
	 * Needs initialize to have run first, because it reads mBluetoothAdapter without a null check.
	 */
	public void openBluetooth() {
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}

	// 连接手机蓝牙代码
	public boolean connect(String address, int index) {
		// Opens a fresh GATT connection for one slot: any old handle for that slot is closed
		// first, then a new one is made; true means only that the connection was started, and the
		// result arrives later in onConnectionStateChange.
		boolean ret = false;
		Log.e("connect address", "## ：  " + address);
		// Closing before reconnecting keeps two live connections from sharing one slot field,
		// since the field is replaced below.
		switch (index) {
		case 1:
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				Log.e("blue", "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u20141111");
			}
			break;
		case 2:
			if (mBluetoothGatt_room2 != null) {
				mBluetoothGatt_room2.disconnect();
				mBluetoothGatt_room2.close();
				Log.e("blue", "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u20142222");
			}
			break;
		case 3:
			if (mBluetoothGatt_room3 != null) {
				mBluetoothGatt_room3.disconnect();
				mBluetoothGatt_room3.close();
				Log.e("blue", "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u20143333");
			}
			break;
		case 4:
			if (mBluetoothGatt_room4 != null) {
				mBluetoothGatt_room4.disconnect();
				mBluetoothGatt_room4.close();
				Log.e("blue", "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u20144444");
			}
			break;
		default:
			break;
		}
		if (mBluetoothAdapter != null) {
			// getRemoteDevice throws IllegalArgumentException for an address that is not a valid
			// Bluetooth address, so callers must pass a well-formed one.
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
			if (mBluetoothDevice != null) {
				switch (index) {
				case 1:
					// autoConnect false asks for a direct connection attempt, and all four slots
					// share mGattcallback, which tells them apart by device address.
					mBluetoothGatt = mBluetoothDevice.connectGatt(
							BluetoothService.this, false, mGattcallback);
					break;
				case 2:
					mBluetoothGatt_room2 = mBluetoothDevice.connectGatt(
							BluetoothService.this, false, mGattcallback);
					break;
				case 3:
					mBluetoothGatt_room3 = mBluetoothDevice.connectGatt(
							BluetoothService.this, false, mGattcallback);
					break;
				case 4:
					mBluetoothGatt_room4 = mBluetoothDevice.connectGatt(
							BluetoothService.this, false, mGattcallback);
					break;
				default:
					break;
				}

				// Runs for any index once a device is found, so an index outside 1 to 4 still
				// returns true without any connection being made.
				bleAddress = address;
				ret = true;
			}
		}
		return ret;
	}

	// 断开手机蓝牙连接
	public void disconnect(int index) {
		// Clears the slot's Chable flag and broadcasts the disconnect before the null check, so
		// listeners hear of it even when the slot never had a connection.
		disconnecttime = System.currentTimeMillis();
		switch (index) {
		case 1:
			MyApplication.Chable = false;
			sendBroadCast(Confing.BLE_DISCONNECT, "disconnect", "断开连接");
			if (mBluetoothAdapter == null || mBluetoothGatt == null) {
				return;
			}
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
				if (mBluetoothGatt != null)
					mBluetoothGatt.close();
			}
			break;
		case 2:
			MyApplication.Chable_room2 = false;
			sendBroadCast(Confing.BLE_DISCONNECT2, "disconnect", "断开连接");
			if (mBluetoothAdapter == null || mBluetoothGatt_room2 == null) {
				return;
			}
			if (mBluetoothGatt_room2 != null) {
				mBluetoothGatt_room2.disconnect();
				if (mBluetoothGatt_room2 != null)
					mBluetoothGatt_room2.close();
			}
			break;
		case 3:
			MyApplication.Chable_room3 = false;
			sendBroadCast(Confing.BLE_DISCONNECT3, "disconnect", "断开连接");
			if (mBluetoothAdapter == null || mBluetoothGatt_room3 == null) {
				return;
			}
			if (mBluetoothGatt_room3 != null) {
				mBluetoothGatt_room3.disconnect();
				if (mBluetoothGatt_room3 != null)
					mBluetoothGatt_room3.close();
			}
			break;
		case 4:
			MyApplication.Chable_room4 = false;
			sendBroadCast(Confing.BLE_DISCONNECT4, "disconnect", "断开连接");
			if (mBluetoothAdapter == null || mBluetoothGatt_room4 == null) {
				return;
			}
			if (mBluetoothGatt_room4 != null) {
				mBluetoothGatt_room4.disconnect();
				if (mBluetoothGatt_room4 != null)
					mBluetoothGatt_room4.close();
			}
			break;
		// Clears all four flags and closes every open handle, but sends no disconnect broadcast,
		// unlike the single-slot cases.
		case 5:

			MyApplication.Chable = false;
			MyApplication.Chable_room2 = false;
			MyApplication.Chable_room3 = false;
			MyApplication.Chable_room4 = false;

			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
				if (mBluetoothGatt != null)
					mBluetoothGatt.close();
			}
			if (mBluetoothGatt_room2 != null) {
				mBluetoothGatt_room2.disconnect();
				if (mBluetoothGatt_room2 != null)
					mBluetoothGatt_room2.close();
			}
			if (mBluetoothGatt_room3 != null) {
				mBluetoothGatt_room3.disconnect();
				if (mBluetoothGatt_room3 != null)
					mBluetoothGatt_room3.close();
			}
			if (mBluetoothGatt_room4 != null) {
				mBluetoothGatt_room4.disconnect();
				if (mBluetoothGatt_room4 != null)
					mBluetoothGatt_room4.close();
			}
			break;

		default:
			break;
		}

	}

	// 发送广播
	private void sendBroadCast(String action, String key, String value) {
		// An empty value sends the action with no extra at all, which is how the notify broadcasts
		// below go out with no payload.
		Intent intent = new Intent(action);
		if (!value.equals("")) {
			intent.putExtra(key, value);
		}
		sendBroadcast(intent);
	}

	/**
	 * Thin wrapper that sends an intent which has already been built.
	 */
	private void sendBroadCast(Intent intent) {
		sendBroadcast(intent);
	}

	/**
	 * Single callback for all four connections; each method reads the saved addresses again and
	 * matches the calling device against them in slot order, so if two slots hold the same address
	 * the lower slot wins.
	 */
	BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {
		// 当连接状态发生变化的时候被调用
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.e("State", "---------------status=" + status + "  newState="
					+ newState);

			// The device address is the only link from a callback to its slot index.
			String Addr = gatt.getDevice().getAddress();

			String address1 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address1", "");
			String address2 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address2", "");
			String address3 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address3", "");
			String address4 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address4", "");

			// Service discovery starts right after the link comes up; the write and notify
			// characteristics are set up only in onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.e("", "连接成功");
				Log.e("", "发现服务 ： " + gatt.discoverServices());
			} else if (status == BluetoothGatt.GATT_SUCCESS
					&& newState == BluetoothProfile.STATE_DISCONNECTED) {

				// A disconnect with GATT_SUCCESS reconnects the matching slot when
				// MyApplication.ClickisAutoCon is true; the broadcast goes out first so listeners
				// show the lost link while connect closes the old handle and opens a new one.
				if (MyApplication.ClickisAutoCon) {

					if (Addr.equals(address1)) {
						Log.e("蓝牙断开连接", "----重新连接      蓝牙断开连接 第1台  ");
						sendBroadCast(Confing.BLE_DISCONNECT, "disconnect", "断开连接");
						connect(Addr, 1);
					} else if (Addr.equals(address2)) {
						Log.e("蓝牙断开连接", "----重新连接     蓝牙断开连接 第2台");
						sendBroadCast(Confing.BLE_DISCONNECT2, "disconnect", "断开连接");
						connect(Addr, 2);
					} else if (Addr.equals(address3)) {
						Log.e("蓝牙断开连接", "----重新连接     蓝牙断开连接 第3台");
						sendBroadCast(Confing.BLE_DISCONNECT3, "disconnect", "断开连接");
						connect(Addr, 3);
					} else if (Addr.equals(address4)) {
						Log.e("蓝牙断开连接", "----重新连接     蓝牙断开连接 第4台");
						sendBroadCast(Confing.BLE_DISCONNECT4, "disconnect", "断开连接");
						connect(Addr, 4);
					}
				} else {
					Log.e("蓝牙断开连接", "----手动断开 ， 不予自动连接");
				}

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Handle a disconnect event
				Log.e("蓝牙断开连接", "蓝牙断开连接");

				// A disconnect with any other status is not retried: disconnect(n) clears the
				// flag, broadcasts and closes that slot's handle.
				if (Addr.equals(address1)) {
					Log.e("蓝牙断开连接", "蓝牙断开连接 第1台");
					disconnect(1);
				} else if (Addr.equals(address2)) {
					Log.e("蓝牙断开连接", "蓝牙断开连接 第2台");
					disconnect(2);
				} else if (Addr.equals(address3)) {
					Log.e("蓝牙断开连接", "蓝牙断开连接 第3台");
					disconnect(3);
				} else if (Addr.equals(address4)) {
					Log.e("蓝牙断开连接", "蓝牙断开连接 第4台");
					disconnect(4);
				}
			}

		}

		// 寻找蓝牙服务的回调
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// 通过gatt连接获取想要操作的通道的Service
			String Addr = gatt.getDevice().getAddress();
			// Runs on every discovery, including after each reconnect, so the characteristics and
			// the query sequence are set up again each time.
			Log.e("发现服务", "发现服务 ： " + Addr);
			String address1 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address1", "");
			String address2 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address2", "");
			String address3 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address3", "");
			String address4 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address4", "");

			BluetoothGattService mBluetoothGattSevice = gatt.getService(UUID
					.fromString(SERVICE_UUID));
			// A failed discovery or a device without the lamp service leaves nothing to set up.
			if (mBluetoothGattSevice == null) {
				return;
			}
			// Slot 1 setup: stores both characteristics, turns notifications on locally and on the
			// device, then sends the query; the steps depend on the notify characteristic having
			// the NOTIFY property and the descriptor being present.
			if (Addr.equals(address1)) {
				mBCH_W1 = mBluetoothGattSevice.getCharacteristic(UUID
						.fromString(CH_UUID));
				mBCH_NT1 = mBluetoothGattSevice.getCharacteristic(UUID
						.fromString(CH_UUID_Notif));
				// 动态开启通知 Enable notification property 获取通道属性
				int charaProp = mBCH_NT1.getProperties();
				Log.e("Ble", "charaProp : " + charaProp);
				// 若通道具有通知属性，设置通道可通知性
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					Log.e("Ble", "具有通知属性。。。");
					// setCharacteristicNotification only turns on local delivery; the descriptor
					// write below is what makes the device send notifications.
					mBluetoothGatt.setCharacteristicNotification(mBCH_NT1, true);
					BluetoothGattDescriptor descriptor = mBCH_NT1
							.getDescriptor(UUID
									.fromString(CHARACTERISTIC_UUID_RETURN));

					if (descriptor != null) {
						// 打开通道的通知性
						descriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

						Log.e("Ble",
								mBCH_NT1.getUuid()
										+ "激活通知属性： "
										+ mBluetoothGatt.writeDescriptor(descriptor));

						// Cleared before the queries are scheduled, so an earlier session's reply
						// cannot stop the retries.
						request_room1 = "";

						// The first query waits 200 ms so the descriptor write can finish first,
						// since a write issued too soon after it may be refused.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								send(Tools.hexStringToBytes("0ba001010d"),
										1); // 查询命令
							}
						}, 200);

						// 未收到返回时再次发送请求
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Sent again at 400 ms and at 500 ms only if request_room1 is
								// still empty, meaning no password reply has come back; at most
								// three queries go out.
								if (request_room1.equals("")) {
									Log.e("SER",
											"----------------------没有返回 ；再次发送请求");
									send(Tools.hexStringToBytes("0ba001010d"),
											1); // 查询命令
								}
							}
						}, 400);

						// 未收到返回时再次发送请求
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (request_room1.equals("")) {
									Log.e("SER",
											"----------------------没有返回 ；再次发送请求");
									send(Tools.hexStringToBytes("0ba001010d"),
											1); // 查询命令
								}
							}
						}, 500);
					}
				}
			} else if (Addr.equals(address2)) {
				// Slot 2 follows the same steps as slot 1, using the _room2 handle and
				// request_room2.
				mBCH_W2 = mBluetoothGattSevice.getCharacteristic(UUID
						.fromString(CH_UUID));
				mBCH_NT2 = mBluetoothGattSevice.getCharacteristic(UUID
						.fromString(CH_UUID_Notif));
				// 动态开启通知 Enable notification property 获取通道属性
				int charaProp = mBCH_NT2.getProperties();
				Log.e("Ble", "charaProp : " + charaProp);
				// 若通道具有通知属性，设置通道可通知性
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					Log.e("Ble", "具有通知属性。。。");
					mBluetoothGatt_room2.setCharacteristicNotification(mBCH_NT2,
							true);
					BluetoothGattDescriptor descriptor = mBCH_NT2
							.getDescriptor(UUID
									.fromString(CHARACTERISTIC_UUID_RETURN));
					if (descriptor != null) {
						// 打开通道的通知性
						descriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

						Log.e("Ble",
								mBCH_NT2.getUuid()
										+ "激活通知属性： "
										+ mBluetoothGatt_room2
												.writeDescriptor(descriptor));

						request_room2 = "";

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								send(Tools.hexStringToBytes("0ba001010d"),
										2); // 查询命令
							}
						}, 200);

						// 未收到返回时再次发送请求
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (request_room2.equals("")) {
									Log.e("SER",
											"----------------------没有返回 ；再次发送请求");
									send(Tools.hexStringToBytes("0ba001010d"),
											2); // 查询命令
								}
							}
						}, 400);

						// 未收到返回时再次发送请求
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (request_room2.equals("")) {
									Log.e("SER",
											"----------------------没有返回 ；再次发送请求");
									send(Tools.hexStringToBytes("0ba001010d"),
											2); // 查询命令
								}
							}
						}, 500);
					}
				}
			} else if (Addr.equals(address3)) {
				// Slot 3 follows the same steps as slot 1, using the _room3 handle and
				// request_room3.
				mBCH_W3 = mBluetoothGattSevice.getCharacteristic(UUID
						.fromString(CH_UUID));
				mBCH_NT3 = mBluetoothGattSevice.getCharacteristic(UUID
						.fromString(CH_UUID_Notif));
				// 动态开启通知 Enable notification property 获取通道属性
				int charaProp = mBCH_NT3.getProperties();
				Log.e("Ble", "charaProp : " + charaProp);
				// 若通道具有通知属性，设置通道可通知性
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					Log.e("Ble", "具有通知属性。。。");
					mBluetoothGatt_room3.setCharacteristicNotification(mBCH_NT3,
							true);
					BluetoothGattDescriptor descriptor = mBCH_NT3
							.getDescriptor(UUID
									.fromString(CHARACTERISTIC_UUID_RETURN));

					if (descriptor != null) {
						// 打开通道的通知性
						descriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

						Log.e("Ble",
								mBCH_NT3.getUuid()
										+ "激活通知属性： "
										+ mBluetoothGatt_room3
												.writeDescriptor(descriptor));

						request_room3 = "";

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								send(Tools.hexStringToBytes("0ba001010d"),
										3); // 查询命令
							}
						}, 200);

						// 未收到返回时再次发送请求
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (request_room3.equals("")) {
									Log.e("SER",
											"----------------------没有返回 ；再次发送请求");
									send(Tools.hexStringToBytes("0ba001010d"),
											3); // 查询命令
								}
							}
						}, 400);

						// 未收到返回时再次发送请求
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (request_room3.equals("")) {
									Log.e("SER",
											"----------------------没有返回 ；再次发送请求");
									send(Tools.hexStringToBytes("0ba001010d"),
											3); // 查询命令
								}
							}
						}, 500);
					}
				}
			} else if (Addr.equals(address4)) {
				// Slot 4 follows the same steps as slot 1, using the _room4 handle and
				// request_room4.
				mBCH_W4 = mBluetoothGattSevice.getCharacteristic(UUID
						.fromString(CH_UUID));
				mBCH_NT4 = mBluetoothGattSevice.getCharacteristic(UUID
						.fromString(CH_UUID_Notif));
				// 动态开启通知 Enable notification property 获取通道属性
				int charaProp = mBCH_NT4.getProperties();
				Log.e("Ble", "charaProp : " + charaProp);
				// 若通道具有通知属性，设置通道可通知性
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					Log.e("Ble", "具有通知属性。。。");
					mBluetoothGatt_room4.setCharacteristicNotification(mBCH_NT4,
							true);
					BluetoothGattDescriptor descriptor = mBCH_NT4
							.getDescriptor(UUID
									.fromString(CHARACTERISTIC_UUID_RETURN));
					if (descriptor != null) {
						// 打开通道的通知性
						descriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

						Log.e("Ble",
								mBCH_NT4.getUuid()
										+ "激活通知属性： "
										+ mBluetoothGatt_room4
												.writeDescriptor(descriptor));

						request_room4 = "";

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								send(Tools.hexStringToBytes("0ba001010d"),
										4); // 查询命令
							}
						}, 200);

						// 未收到返回时再次发送请求
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (request_room4.equals("")) {
									Log.e("SER",
											"----------------------没有返回 ；再次发送请求");
									send(Tools.hexStringToBytes("0ba001010d"),
											4); // 查询命令
								}
							}
						}, 400);

						// 未收到返回时再次发送请求
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (request_room4.equals("")) {
									Log.e("SER",
											"----------------------没有返回 ；再次发送请求");
									send(Tools.hexStringToBytes("0ba001010d"),
											4); // 查询命令
								}
							}
						}, 500);
					}
				}
			}

		}

		// 蓝牙数据被写入后的回调
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
		}

		// 当蓝牙设备Read时被调
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Read results are only logged; every reply the service acts on arrives through
			// onCharacteristicChanged.
			Log.e("service",
					"Read: " + Tools.bytesToHexString(characteristic.getValue()));
		}

		// 当蓝牙设备的信息被改变时被调用
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Turns the notification bytes into a hex string and dispatches on its first six
			// characters; each branch checks a minimum length first, so the substrings it reads
			// cannot run past the end.
			String Addr = gatt.getDevice().getAddress();

			String address1 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address1", "");
			String address2 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address2", "");
			String address3 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address3", "");
			String address4 = UtilSharedPreference.getStringValue(
					BluetoothService.this, "address4", "");

			// List position i matches slot i+1, which the timer branch uses to pick the Common and
			// Sunset keys and the password branch uses to address the follow-up query.
			List<String> list_addr = new ArrayList<String>();
			list_addr.add(address1);
			list_addr.add(address2);
			list_addr.add(address3);
			list_addr.add(address4);

			String code = Tools.bytesToHexString(characteristic.getValue());
			// 读取当前的状态

			Log.e("service", "返回 ：    " + code);

			// Replies shorter than three bytes, or with no value, are dropped before any prefix is
			// compared.
			if (code == null || code.length() < 6) {
				return;
			}

			// Needs 22 hex characters (11 bytes): on/off at 6-8, white level at 8-12, yellow level
			// at 12-16 and the three timer bytes at 16-22.
			if (code.length() >= 22 && code.substring(0, 6).equals("0b0808")) {

				String onoff = code.substring(6, 8);
				String whitestr = code.substring(8, 12);
				String yellowstr = code.substring(12, 16);

				// 定时关灯模式
				String mode = code.substring(16, 22);

				// The top two bits of the three mode bytes are the timer mode: 0 clears the timers,
				// 1 stores the Sunset key and 2 the Common key. The low 22 bits are the seconds left.
				int mode2 = Integer.parseInt(mode, 16);
				int byte1 = Integer.parseInt(mode.substring(0, 2), 16);
				int byte2 = Integer.parseInt(mode.substring(2, 4), 16);
				int byte3 = Integer.parseInt(mode.substring(4, 6), 16);

				// Example: mode "4000c0" gives mode2 = 0x4000c0 and a1 = 1 (Sunset); mode "80012c"
				// gives a1 = 2 (Common), and its low bits 0x00012c = 300 give time = 300000 ms.
				int a1 = mode2 >> 22;

				Log.e("", "定时关灯模式 ： " + mode + "  " + a1);
				// 定时关灯时长
				int time = (((byte1 & 0x3f) << 16) + (byte2 << 8) + byte3) * 1000;

				// The end time is the phone's current clock plus the seconds the device reports
				// are left.
				long dinshitime = System.currentTimeMillis() + time;
				// 定时关闭时间时分

				// Stored in the timer screens' unpadded "H:M" form.
				Calendar end = Calendar.getInstance();
				end.setTimeInMillis(dinshitime);
				// Example: at 21:50 with time = 900000 ms the end is 22:05, saved as "22:5".
				String timeout = end.get(Calendar.HOUR_OF_DAY) + ":" + end.get(Calendar.MINUTE);

				// a1 = 3 matches no case, so nothing is saved, yet the BLE_addMode1_Data broadcast
				// below still goes out.
				switch (a1) {
				case 0:
					// 取消定时
					for (int i = 0; i < list_addr.size(); i++) {
						// Only the first slot whose saved address matches is written; a device
						// matching no slot changes no keys.
						if (list_addr.get(i).equals(Addr)) {
							switch (i) {
							case 0:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Common1", "");

								UtilSharedPreference.saveString(
										BluetoothService.this, "Sunset1", "");

								break;
							case 1:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Common2", "");

								UtilSharedPreference.saveString(
										BluetoothService.this, "Sunset2", "");
								break;
							case 2:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Common3", "");

								UtilSharedPreference.saveString(
										BluetoothService.this, "Sunset3", "");
								break;
							case 3:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Common4", "");

								UtilSharedPreference.saveString(
										BluetoothService.this, "Sunset4", "");
								break;
							default:
								break;
							}
							break;
						}
					}
					break;
				case 1:
					// 日落模式
					for (int i = 0; i < list_addr.size(); i++) {
						if (list_addr.get(i).equals(Addr)) {
							switch (i) {
							case 0:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Sunset1",
										timeout);
								break;
							case 1:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Sunset2",
										timeout);
								break;
							case 2:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Sunset3",
										timeout);
								break;
							case 3:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Sunset4",
										timeout);
								break;
							default:
								break;
							}
							break;
						}
					}
					break;
				case 2:
					// 常规模式
					for (int i = 0; i < list_addr.size(); i++) {
						if (list_addr.get(i).equals(Addr)) {
							switch (i) {
							case 0:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Common1",
										timeout);
								break;
							case 1:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Common2",
										timeout);
								break;
							case 2:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Common3",
										timeout);
								break;
							case 3:
								UtilSharedPreference.saveString(
										BluetoothService.this, "Common4",
										timeout);
								break;
							default:
								break;
							}
							break;
						}
					}
					break;

				default:
					break;
				}

				// Sent after the preference writes, so receivers that read the Common and Sunset
				// keys see the new values.
				Intent ADDintent = new Intent(Confing.BLE_addMode1_Data);
				sendBroadcast(ADDintent);

				// 当前白光值
				int W = Integer.parseInt(whitestr, 16);
				// 当前黄光值
				int Y = Integer.parseInt(yellowstr, 16);

				// Both levels above 2000 are treated as full output: each becomes 1000, giving
				// brightness 1 and white = yellow = 1000.
				if (W > 2000 && Y > 2000) {
					W = 1000;
					Y = 1000;
				}

				// Example: W = 400 and Y = 600 give brightness 0.5, white 800 and yellow 1200; W =
				// 2500 and Y = 100 give 1.3, which is capped at 1, so white 2500 and yellow 100.
				float brightness = (float) ((W + Y) / 2000.0);

				if (brightness > 1) {
					brightness = 1;
				}

				int white = 0, yellow = 0;
				// When both levels are 0, brightness is 0 and white and yellow stay 0 rather than
				// dividing by zero.
				if (brightness != 0) {
					white = (int) (W / brightness);
					yellow = (int) (Y / brightness);
				}

				Log.e("service", "返回当前灯的状态灯的状态 : " + brightness + "   "
						+ white + "  " + yellow);

				// Only "01" counts as on and carries the levels; any other value broadcasts OFF
				// without them.
				if (onoff.equals("01")) {

					sendBroadCast(Confing.BLE_ONOFF_Data, "switch", "ON");

					Intent intent = new Intent(Confing.BLE_WY_Data);
					intent.putExtra("brightness", brightness);
					intent.putExtra("white", white);
					intent.putExtra("yellow", yellow);
					sendBroadcast(intent);
				} else {
					sendBroadCast(Confing.BLE_ONOFF_Data, "switch", "OFF");

				}

			} else if (code.length() >= 8 && code.substring(0, 6).equals("0b0101")) {
				// Short on/off reply: "01" and "00" broadcast ON and OFF, and any other byte
				// broadcasts nothing.
				String swi = code.substring(6, 8);
				if (swi.equals("01")) {
					sendBroadCast(Confing.BLE_ONOFF_Data, "switch", "ON");
				} else if (swi.equals("00")) {
					sendBroadCast(Confing.BLE_ONOFF_Data, "switch", "OFF");
				}

			} else if (code.length() >= 10 && code.substring(0, 6).equals("0ba002")) {
				// Four hex characters of password; "ffff" means none is set, which clears
				// MyApplication.PWD and stores false under the slot's issetpwd key.
				String pwd = code.substring(6, 10);

				// ffff 表示未设置密码，其余密码不写入日志
				Log.e("service", Addr + " 密码 : "
						+ (pwd.equals("ffff") ? "ffff" : "****"));

				if (pwd.equals("ffff")) {

					MyApplication.PWD = "";

					if (Addr.equals(address1)) {
						// address1
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address1 + "issetpwd1", false);
					} else if (Addr.equals(address2)) {
						// address2
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address2 + "issetpwd2", false);
					} else if (Addr.equals(address3)) {
						// address3
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address3 + "issetpwd3", false);
					} else if (Addr.equals(address4)) {
						// address4
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address4 + "issetpwd4", false);
					}

				} else {

					if (Addr.equals(address1)) {
						// address1
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address1 + "issetpwd1", true);
					} else if (Addr.equals(address2)) {
						// address2
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address2 + "issetpwd2", true);
					} else if (Addr.equals(address3)) {
						// address3
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address3 + "issetpwd3", true);
					} else if (Addr.equals(address4)) {
						// address4
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address4 + "issetpwd4", true);
					}

				}

				// 查询请求 再次获取当前灯的控制状态
				Log.e("", "send 查询");

				// The follow-up query goes to the slot of the device that sent this reply.
				byte[] sum = { 0x0B, 0x08, 0x01, 0x01, 0x0D }; // 查询命令
				// indexOf gives -1 for an address not saved in any slot, so the index becomes 0
				// and send ignores it.
				send(sum, list_addr.indexOf(Addr) + 1);

				// Saving the reply into request_roomN stops the pending retry queries, and setting
				// Chable keeps the onBind 3000 ms check from disconnecting this slot.
				if (Addr.equals(address1)) {
					request_room1 = code;
					MyApplication.Chable = true;
					sendBroadCast(Confing.BLE_NOTiFY, "", "");
				} else if (Addr.equals(address2)) {
					request_room2 = code;
					MyApplication.Chable_room2 = true;
					sendBroadCast(Confing.BLE_NOTiFY2, "", "");
				} else if (Addr.equals(address3)) {
					request_room3 = code;
					MyApplication.Chable_room3 = true;
					sendBroadCast(Confing.BLE_NOTiFY3, "", "");
				} else if (Addr.equals(address4)) {
					request_room4 = code;
					MyApplication.Chable_room4 = true;
					sendBroadCast(Confing.BLE_NOTiFY4, "", "");
				}

				// A real password is stored in MyApplication.PWD and broadcast with devindex for
				// the matching slot; a device matching no slot gets no devindex extra.
				if (!pwd.equals("ffff")) {
					if (Addr.equals(address1)) {
						// address1
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address1 + "issetpwd1", true);
					} else if (Addr.equals(address2)) {
						// address2
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address2 + "issetpwd2", true);
					} else if (Addr.equals(address3)) {
						// address3
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address3 + "issetpwd3", true);
					} else if (Addr.equals(address4)) {
						// address4
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address4 + "issetpwd4", true);
					}

					MyApplication.PWD = pwd;
					Intent intent = new Intent(Confing.BLE_PWD_Data);
					if (Addr.equals(address1)) {
						intent.putExtra("devindex", 1);
					} else if (Addr.equals(address2)) {
						intent.putExtra("devindex", 2);
					} else if (Addr.equals(address3)) {
						intent.putExtra("devindex", 3);
					} else if (Addr.equals(address4)) {
						intent.putExtra("devindex", 4);
					}
					sendBroadcast(intent);

				}

			} else if (code.length() >= 8 && code.substring(0, 6).equals("0b0301")) {
				String str = code.substring(6, 8);
				Log.e("service", "设置密码 : " + str);

				// The intent is broadcast only for status "01", after the slot's issetpwd key is
				// set to true; any other status sends nothing.
				Intent intent = new Intent(Confing.BLE_SETPWDState_Data);
				if (str.equals("00")) {
					intent.putExtra("pwd", false);
				} else if (str.equals("01")) {
					intent.putExtra("pwd", true);

					if (Addr.equals(address1)) {
						// address1
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address1 + "issetpwd1", true);

					} else if (Addr.equals(address2)) {
						// address2
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address2 + "issetpwd2", true);
					} else if (Addr.equals(address3)) {
						// address3
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address3 + "issetpwd3", true);
					} else if (Addr.equals(address4)) {
						// address4
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address4 + "issetpwd4", true);
					}

					sendBroadcast(intent);
				}

			} else if (code.length() >= 8 && code.substring(0, 6).equals("0b0401")) {
				String str = code.substring(6, 8);
				Log.e("service", "取消密码 : " + str);

				// Same pattern as the set-password reply: only status "01" stores false under the
				// issetpwd key and broadcasts the intent.
				Intent intent = new Intent(Confing.BLE_cancelPWDState_Data);
				if (str.equals("00")) {
					intent.putExtra("cancelpwd", false);
				} else if (str.equals("01")) {
					intent.putExtra("cancelpwd", true);

					if (Addr.equals(address1)) {
						// address1
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address1 + "issetpwd1", false);
					} else if (Addr.equals(address2)) {
						// address2
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address2 + "issetpwd2", false);
					} else if (Addr.equals(address3)) {
						// address3
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address3 + "issetpwd3", false);
					} else if (Addr.equals(address4)) {
						// address4
						UtilSharedPreference.saveBoolean(BluetoothService.this,
								address4 + "issetpwd4", false);
					}

					sendBroadcast(intent);

				}

			}

		}

	};

	// 写入通道传递数据 write channel data
	public void send(byte[] sum, int index) {

		// Writes the bytes to the slot's write characteristic and returns quietly when that slot
		// has no characteristic or handle; the write result is only logged, so a refused write is
		// not retried here.
		switch (index) {
		case 1:
			if (mBCH_W1 == null || mBluetoothGatt == null) {
				return;
			}
			mBCH_W1.setValue(sum);
			boolean sendState = mBluetoothGatt.writeCharacteristic(mBCH_W1);
			Log.e("send",
					"第一台sendState ： " + sendState + "     "
							+ Tools.bytesToHexString(sum));
			break;
		case 2:
			if (mBCH_W2 == null || mBluetoothGatt_room2 == null) {
				return;
			}
			mBCH_W2.setValue(sum);
			boolean sendState2 = mBluetoothGatt_room2
					.writeCharacteristic(mBCH_W2);
			Log.e("send",
					"第二台sendState ： " + sendState2 + "     "
							+ Tools.bytesToHexString(sum));
			break;
		case 3:
			if (mBCH_W3 == null || mBluetoothGatt_room3 == null) {
				return;
			}
			mBCH_W3.setValue(sum);
			boolean sendState3 = mBluetoothGatt_room3
					.writeCharacteristic(mBCH_W3);
			Log.e("send",
					"第三台sendState ： " + sendState3 + "     "
							+ Tools.bytesToHexString(sum));
			break;
		case 4:
			if (mBCH_W4 == null || mBluetoothGatt_room4 == null) {
				return;
			}
			mBCH_W4.setValue(sum);
			boolean sendState4 = mBluetoothGatt_room4
					.writeCharacteristic(mBCH_W4);
			Log.e("send",
					"第四台sendState ： " + sendState4 + "     "
							+ Tools.bytesToHexString(sum));
			break;
		// Sends to every slot whose Chable flag is set, so devices that have not yet returned
		// their password reply are skipped.
		case 5: // 所有台

			if (MyApplication.Chable && mBCH_W1 != null && mBluetoothGatt != null) {
				mBCH_W1.setValue(sum);
				boolean sendState1 = mBluetoothGatt.writeCharacteristic(mBCH_W1);
				Log.e("send",
						"所有台1sendState ： " + sendState1 + "     "
								+ Tools.bytesToHexString(sum));
			}

			if (MyApplication.Chable_room2 && mBCH_W2 != null && mBluetoothGatt_room2 != null) {
				mBCH_W2.setValue(sum);
				sendState2 = mBluetoothGatt_room2
						.writeCharacteristic(mBCH_W2);
				Log.e("send",
						"所有台2sendState ： " + sendState2 + "     "
								+ Tools.bytesToHexString(sum));
			}

			if (MyApplication.Chable_room3 && mBCH_W3 != null && mBluetoothGatt_room3 != null) {
				mBCH_W3.setValue(sum);
				sendState3 = mBluetoothGatt_room3
						.writeCharacteristic(mBCH_W3);
				Log.e("send",
						"所有台3sendState ： " + sendState3 + "     "
								+ Tools.bytesToHexString(sum));
			}

			if (MyApplication.Chable_room4 && mBCH_W4 != null && mBluetoothGatt_room4 != null) {
				mBCH_W4.setValue(sum);
				sendState4 = mBluetoothGatt_room4
						.writeCharacteristic(mBCH_W4);
				Log.e("send",
						"所有台4sendState ： " + sendState4 + "     "
								+ Tools.bytesToHexString(sum));
			}

			break;
		default:
			break;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// initialize runs on every bind before anything else, so the adapter is ready for the
		// connect calls on the thread below.
		initialize();
		Log.e("BLE Ser", "##BLE Ser onBind  ---------------------------------------------- ");
		// 获取配置参数方案序列化存储中对象
		final String address1 = UtilSharedPreference.getStringValue(
				BluetoothService.this, "address1", "");
		final String address2 = UtilSharedPreference.getStringValue(
				BluetoothService.this, "address2", "");
		final String address3 = UtilSharedPreference.getStringValue(
				BluetoothService.this, "address3", "");
		final String address4 = UtilSharedPreference.getStringValue(
				BluetoothService.this, "address4", "");

		// Connects the saved slots off the main thread, because the waits between connections use
		// Thread.sleep.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// count grows with each enabled slot in a row and sets the next wait: with slots
				// 1, 2 and 3 all enabled the waits are 3 s, 6 s and 9 s; a disabled slot resets
				// count to 0, so the next slot starts with no wait.
				int count = 0;
				if (UtilSharedPreference.getBooleanValue(BluetoothService.this,
						"addresscon1")) {
					connect(address1, 1);
					count++;
					Log.e("##BLE Ser", "BLE Ser onBind...............   开启连接" + mBluetoothAdapter);
					// After 3000 ms a slot whose Chable flag is still false, meaning no password
					// reply came back, is closed through disconnect(1).
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!MyApplication.Chable) {
								disconnect(1);
							}
						}
					}, 3000);

				} else {
					count = 0;
				}

				try {
					Thread.sleep(count * 3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (UtilSharedPreference.getBooleanValue(BluetoothService.this,
						"addresscon2")) {
					connect(address2, 2);
					count++;
					Log.e("##BLE Ser", "BLE Ser onBind...............   开启连接" + mBluetoothAdapter);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!MyApplication.Chable_room2) {
								disconnect(2);
							}
						}
					}, 3000);

				} else {
					count = 0;
				}
				try {
					Thread.sleep(count * 3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (UtilSharedPreference.getBooleanValue(BluetoothService.this,
						"addresscon3")) {
					connect(address3, 3);
					count++;
					Log.e("##BLE Ser", "BLE Ser onBind...............   开启连接" + mBluetoothAdapter);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!MyApplication.Chable_room3) {
								disconnect(3);
							}
						}
					}, 3000);

				} else {
					count = 0;
				}
				try {
					Thread.sleep(count * 3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (UtilSharedPreference.getBooleanValue(BluetoothService.this,
						"addresscon4")) {
					connect(address4, 4);
					count++;
					Log.e("##BLE Ser", "BLE Ser onBind...............   开启连接" + mBluetoothAdapter);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!MyApplication.Chable_room4) {
								disconnect(4);
							}
						}
					}, 3000);
				}
			}
		}).start();

		return ibinder;
	}

	/**
	 * Hands bound clients the running service object, so they call connect, send and disconnect on
	 * it directly.
	 */
	public class BLEBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}
}
