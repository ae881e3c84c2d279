package app.ble;

import app.ble2.BleConfig;

/**
 * Data sent as an A7 frame: the 2-byte header is the frame index, the data is encrypted with it
 * (ProtocolCodec.decryptPacket / decryptWithTag) and framed with ProtocolCodec.wrapPayload by the send loop.
 */
public class EncryptedPacket extends WritePacket {
    public byte[] header;

    public EncryptedPacket(byte[] header, byte[] data) {
        super(data, BleConfig.activeWriteUuid, 2);
        this.header = header;
    }

    public byte[] getHeader() {
        return header;
    }
}
