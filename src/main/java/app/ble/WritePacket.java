package app.ble;

import app.ble2.BleConfig;

import java.util.UUID;

/**
 * One queued GATT operation: the value, the characteristic and service it goes to, and its type
 * (1 read, 2 write, 3 read RSSI, 4 set notification) as BleConnection.writeCharacteristic reads it.
 */
public class WritePacket {
    public byte[] data;
    public UUID charUuid;
    public int type;
    public UUID serviceUuid;

    public WritePacket(byte[] data, UUID charUuid, int type, UUID serviceUuid) {
        this.data = data;
        this.charUuid = charUuid;
        this.type = type;
        this.serviceUuid = serviceUuid;
    }

    /** On the active service (BleConfig.activeServiceUuid). */
    public WritePacket(byte[] data, UUID charUuid, int type) {
        this(data, charUuid, type, BleConfig.activeServiceUuid);
    }

    public byte[] getData() {
        return data;
    }

    public UUID getCharUuid() {
        return charUuid;
    }

    public int getType() {
        return type;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }
}
