package app.ble;

import app.ble2.BleConfig;

/**
 * A command written to the active write characteristic. While encrypted is true (the default) the
 * send loop frames the payload with ProtocolCodec.encodeFrame; otherwise the payload is written as it is.
 */
public class ControlPacket extends WritePacket {
    public boolean encrypted = true;

    public ControlPacket() {
        super(null, BleConfig.activeWriteUuid, 2, BleConfig.activeServiceUuid);
    }

    public ControlPacket(byte[] payload) {
        this();
        setPayload(payload);
    }

    public void setPayload(byte[] payload) {
        this.data = payload;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
