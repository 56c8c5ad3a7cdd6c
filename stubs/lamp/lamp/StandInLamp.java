/*
 * Stand-in for one of the app's Bluetooth LE lamps (a device, not rebuilt), played through
 * Robolectric's Bluetooth shadows. It advertises to running scans, accepts the GATT link that
 * BluetoothService opens, offers service fff0 (write fff1, notify fff2 with descriptor 2902),
 * keeps a lamp's state and answers each frame of the lamp protocol as BluetoothService reads it.
 * Every frame it receives is kept, in order, for runs and tests to read.
 */
package lamp;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.teldario.until.Tools;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StandInLamp {
	public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** The standard device information service, all that another kind of device offers here. */
	public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	/** Timer modes as the lamp reports them in the top two bits of its state frame. */
	public static final int NO_TIMER = 0, SUNSET = 1, ORDINARY = 2;

	public final BluetoothDevice device;
	public int rssi = -60;
	/** A lamp out of range neither advertises nor answers a connection. */
	public boolean inRange = true;
	/** False plays another kind of device, one that offers no lamp service (fff0). */
	public boolean lampService = true;

	public boolean on;
	public int white = 1000, yellow = 1000;
	public boolean other;
	public int auto;
	/** Four hex digits; ffff is no password. */
	public String password = "ffff";
	public int timerMode = NO_TIMER;
	public long timerEnds;
	/** Every frame received, as lower-case hex, in order. */
	public final List<String> received = new ArrayList<>();

	private final BluetoothAdapter adapter;
	private final Handler air = new Handler(Looper.getMainLooper());
	private BluetoothGatt link;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;
	private boolean notifying;

	public StandInLamp(String address, String name) {
		adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Reports the lamp to every scan running now, as one advertisement does. */
	public void advertise() {
		if (inRange) {
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
				scan.onLeScan(device, rssi, new byte[0]);
			}
		}
	}

	public boolean isLinked() {
		return link != null && !shadowOf(link).isClosed();
	}

	/** The link drops, as when the lamp goes briefly out of range. */
	public void dropLink() {
		final BluetoothGatt gatt = link;
		link = null;
		if (gatt != null) {
			deliver(gatt, () -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
					BluetoothProfile.STATE_DISCONNECTED));
		}
	}

	private void accept(final BluetoothGatt gatt) {
		if (!inRange) {
			return;
		}
		BluetoothGattService service = new BluetoothGattService(lampService ? SERVICE : DEVICE_INFO,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(notify);
		app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new Radio());
		link = gatt;
		notifying = false;
		air.post(gatt::connect);
	}

	/** What goes over the air: every callback reaches the app later, and none after close. */
	private void deliver(final BluetoothGatt gatt, final Runnable callback) {
		air.post(() -> {
			if (!shadowOf(gatt).isClosed()) {
				callback.run();
			}
		});
	}

	private class Radio extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			deliver(gatt, () -> app.onConnectionStateChange(gatt, status, newState));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			deliver(gatt, () -> app.onServicesDiscovered(gatt, status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			notifying = true;
			deliver(gatt, () -> app.onDescriptorWrite(gatt, descriptor, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			deliver(gatt, () -> app.onCharacteristicWrite(gatt, characteristic, status));
			answer(gatt, Tools.bytesToHexString(characteristic.getValue()));
		}
	}

	/** Answers a frame; a lamp whose light went on or off by it reports so. */
	private void answer(BluetoothGatt gatt, String frame) {
		received.add(frame);
		boolean wasOn = on;
		String head = frame.length() >= 6 ? frame.substring(0, 6) : frame;
		switch (head) {
		case "0ba001":
			reply(gatt, "0ba002" + password + "0d");
			break;
		case "0b0801":
			int left = timerMode == NO_TIMER ? 0
					: (int) Math.max(0, (timerEnds - SystemClock.elapsedRealtime()) / 1000);
			int mode = left == 0 ? 0 : timerMode << 22 | left;
			reply(gatt, String.format("0b0808%02x%04x%04x%06x0d", on ? 1 : 0, white, yellow, mode));
			break;
		case "0b0101":
			on = frame.startsWith("01", 6);
			wasOn = !on;
			break;
		case "0b0504":
			white = Integer.parseInt(frame.substring(6, 10), 16);
			yellow = Integer.parseInt(frame.substring(10, 14), 16);
			on = on || white + yellow > 0;
			break;
		case "0b0901":
			other = frame.startsWith("01", 6);
			break;
		case "0b0201":
			auto = Integer.parseInt(frame.substring(6, 8), 16);
			break;
		case "0b0302":
			password = frame.substring(6, 10);
			reply(gatt, "0b0301010d");
			break;
		case "0b0401":
			password = "ffff";
			reply(gatt, "0b0401010d");
			break;
		case "0b0704":
			int seconds = Integer.parseInt(frame.substring(8, 14), 16);
			timerMode = seconds == 0 ? NO_TIMER : frame.startsWith("01", 6) ? SUNSET : ORDINARY;
			timerEnds = SystemClock.elapsedRealtime() + seconds * 1000L;
			break;
		case "0a0101":
			on = false;
			break;
		default:
			break;
		}
		if (on != wasOn) {
			reply(gatt, "0b0101" + (on ? "01" : "00") + "0d");
		}
	}

	private void reply(final BluetoothGatt gatt, String frame) {
		final byte[] bytes = Tools.hexStringToBytes(frame);
		if (notifying) {
			deliver(gatt, () -> {
				notify.setValue(bytes);
				app.onCharacteristicChanged(gatt, notify);
			});
		}
	}
}
