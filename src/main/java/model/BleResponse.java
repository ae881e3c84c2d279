package model;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

/**
 * One scale broadcast. rawData is the advertisement's manufacturer-specific data (the first entry,
 * after its 2-byte company id):
 * <pre>
 * byte 0       flags, bit 0 set: encrypted packet
 * byte 1       model
 * byte 2       digit
 * byte 3       label
 * bytes 4..5   reserved
 * plain packets (at least 15 bytes):
 * bytes 6..7   keyword, big-endian (2: a weight reading)
 * bytes 8..14  reading
 * encrypted packets (20 bytes):
 * bytes 6..8   reserved
 * byte 9       checksum: byte sum of bytes 10..19
 * bytes 10..19 payload, encrypted with the scale's key
 * </pre>
 */
public class BleResponse {
    public final String mac;
    public final byte[] rawData;
    public final boolean isEncrypted;
    public final int model;
    public final int digit;
    public final int label;

    public BleResponse(ScanResult result) {
        this(result.getDevice().getAddress(), manufacturerData(result.getScanRecord()));
    }

    public BleResponse(String mac, byte[] rawData) {
        this.mac = mac;
        this.rawData = rawData;
        boolean header = rawData != null && rawData.length >= 4;
        this.isEncrypted = header && (rawData[0] & 1) != 0;
        this.model = header ? rawData[1] & 255 : 0;
        this.digit = header ? rawData[2] & 255 : 0;
        this.label = header ? rawData[3] & 255 : 0;
    }

    public static byte[] manufacturerData(ScanRecord record) {
        SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
        return data == null || data.size() == 0 ? null : data.valueAt(0);
    }

    public String getMac() {
        return mac;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public int getModel() {
        return model;
    }

    public int getDigit() {
        return digit;
    }

    public int getLabel() {
        return label;
    }
}
