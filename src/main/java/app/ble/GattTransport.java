package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.ble2.BleConfig;
import app.listener.TransportConfig;
import app.util.AppLog;
import app.util.BluetoothGattUtils;
import app.util.ChunkedStreamReader;
import app.util.DataConverter;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * File transfer over the transport characteristic (BleConfig.transportServiceUuid / transportNotifyUuid).
 * sendFile announces the file as [length: 4 bytes][block size: 2 bytes] (big-endian, the length counts the
 * XOR checksum byte ChunkedStreamReader appends); the device's acknowledgement (command 0x38, BleConnection.onAck)
 * starts the session; each block then goes out in 20-byte chunks, and the next block waits for the device's
 * notification [block hi][block lo] acknowledging the current one.
 */
public class GattTransport {
    public static final String TAG = "GattTransport";
    public static final int DEFAULT_BLOCK_SIZE = 200;
    public static UUID transportUuid = BleConfig.transportNotifyUuid;

    public BluetoothGatt gatt;
    public TransportConfig config;
    public ChunkedStreamReader reader;
    /** Block awaiting acknowledgement; -1 while the announced file waits for the session to start. */
    public int block = -1;

    public GattTransport(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public BluetoothGattCharacteristic characteristic() {
        return BluetoothGattUtils.getCharacteristic(BluetoothGattUtils.getService(gatt, BleConfig.transportServiceUuid), transportUuid);
    }

    /** The device offers the transport service and characteristic. */
    public boolean isReady() {
        return characteristic() != null;
    }

    public void applyConfig(TransportConfig config) {
        this.config = config;
    }

    public void sendFile(String path) {
        try {
            reader = ChunkedStreamReader.openFile(path);
        } catch (IOException e) {
            AppLog.logError(TAG, "文件读取失败:" + e);
            reader = null;
            return;
        }
        int size = config != null && config.getBlockSize() > 0 ? config.getBlockSize() : DEFAULT_BLOCK_SIZE;
        reader.setChunkSize(size);
        block = -1;
        byte[] announcement = Arrays.copyOf(DataConverter.intToBytes(reader.getDataLength()), 6);
        announcement[4] = (byte) (size >> 8);
        announcement[5] = (byte) size;
        write(announcement);
    }

    /** Sends the first block of an announced file; a session already running is left alone. */
    public void startSession() {
        if (reader != null && block < 0) {
            block = 0;
            sendBlock();
        }
    }

    public void handleChanged(BluetoothGattCharacteristic characteristic) {
        onNotification(characteristic);
    }

    /** A block acknowledgement: report progress, then send the next block or finish. */
    public void onNotification(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (reader == null || value == null || value.length < 2
                || ((value[0] & 0xFF) << 8 | (value[1] & 0xFF)) != block) {
            return;
        }
        block++;
        int total = reader.getBlockCount();
        if (config != null) {
            config.onProgress(block, total);
        }
        if (block < total) {
            sendBlock();
        } else {
            AppLog.logInfo("文件发送完成:" + total);
            reader.close();
            reader = null;
        }
    }

    public void sendBlock() {
        for (byte[] chunk : reader.getChunk(block)) {
            write(chunk);
        }
    }

    public void write(byte[] value) {
        BluetoothGattCharacteristic c = characteristic();
        if (c != null) {
            c.setValue(value);
            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gatt.writeCharacteristic(c);
        }
    }
}
