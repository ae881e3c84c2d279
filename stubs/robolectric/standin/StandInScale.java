package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.normevik.bluetoothlib.BaseBlueToothActivity;
import com.pinwang.ailinkble.CalmeVoPwdUtil;

// Stands in for a body scale broadcasting readings, through Robolectric's BluetoothLeScanner shadow.
// Manufacturer data follows the layout documented in model.BleResponse.
public class StandInScale {
    public static final int COMPANY_ID = 0x06C0;
    /** 72.5 kg, 0.1 kg units, big-endian. */
    public static final byte[] READING = {0x02, (byte) 0xD5, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    public final String mac;
    public final int[] key;

    public StandInScale(String mac, int[] key) {
        this.mac = mac;
        this.key = key;
    }

    /** A plain packet of the given length (at least 8) with that keyword at bytes 6..7 and the reading after it. */
    public static byte[] plain(int keyword, int length) {
        byte[] data = new byte[length];
        data[1] = 1;
        data[6] = (byte) (keyword >> 8);
        data[7] = (byte) keyword;
        System.arraycopy(READING, 0, data, 8, Math.min(READING.length, length - 8));
        return data;
    }

    /** An encrypted packet (model 1, digit 16, label 2) of READING; a wrong checksum when corrupt. */
    public byte[] encrypted(boolean corrupt) {
        byte[] data = new byte[20];
        data[0] = 1;
        data[1] = 1;
        data[2] = 16;
        data[3] = 2;
        byte[] payload = CalmeVoPwdUtil.decryptKeyInt(key, READING, false);
        System.arraycopy(payload, 0, data, 10, payload.length);
        data[9] = (byte) (BaseBlueToothActivity.computeChecksum(payload) + (corrupt ? 1 : 0));
        return data;
    }

    /** Broadcasts one packet to every scan running now. */
    public void advertise(byte[] manufacturerData) {
        byte[] record = new byte[manufacturerData.length + 4];
        record[0] = (byte) (manufacturerData.length + 3);
        record[1] = (byte) 0xFF;
        record[2] = (byte) COMPANY_ID;
        record[3] = (byte) (COMPANY_ID >> 8);
        System.arraycopy(manufacturerData, 0, record, 4, manufacturerData.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), -60,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** One of each: plain keyword 2, plain other keyword, too short, encrypted, encrypted with a bad checksum. */
    public void advertiseSamples() {
        advertise(plain(2, 15));
        advertise(plain(3, 15));
        advertise(plain(2, 10));
        advertise(encrypted(false));
        advertise(encrypted(true));
    }
}
