// Stand-in for the connected device's firmware session: the GATT peer end of BleConnection's handshake, command frames and file transfer.
package standin;

import android.os.Handler;
import android.os.Looper;

import app.ble.ProtocolCodec;
import app.ble2.BleConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Answers the app's 0x23 challenge with a 0x24 frame (ProtocolCodec.encrypt), then challenges the app and checks its
 * 0x24 answer; acknowledges every other A6 command frame with [0x38, command]; receives a file on the transport
 * characteristic (announcement [length 4][block size 2], then 20-byte chunks) and acknowledges each block with its
 * index. Replies are posted to the main looper, as a real link delivers them after the write returns.
 */
public class StandInSession implements StandInDevice.Peer {
    /** Payloads (command + data) of the app's A6 command frames, handshake excluded, in arrival order. */
    public final List<byte[]> commands = new ArrayList<>();
    /** File bytes received on the transport characteristic (the trailing XOR checksum byte included). */
    public final ByteArrayOutputStream file = new ByteArrayOutputStream();
    public boolean wrongAnswer;
    public boolean ignoreChallenge;
    /** Whether the app's answer to this device's challenge was right; null until it answered. */
    public Boolean appAnswered;
    private byte[] challenge;
    private int fileLength = -1;
    private int blockSize;
    private int block;
    private int inBlock;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onWrite(StandInDevice device, UUID characteristic, byte[] value) {
        if (characteristic.equals(BleConfig.transportNotifyUuid)) {
            onTransport(device, value);
            return;
        }
        byte[] payload = ProtocolCodec.unwrapSecure(value);
        if (payload == null || payload.length == 0) {
            return;
        }
        if (payload[0] == 0x23) {
            if (ignoreChallenge) {
                return;
            }
            byte[] answer = ProtocolCodec.encrypt(ProtocolCodec.extractPayload(value));
            if (wrongAnswer) {
                answer[0] ^= 0x55;
            }
            challenge = ProtocolCodec.randomBytes(16);
            reply(device, BleConfig.activeNotifyUuid, ProtocolCodec.wrapWithCommand(answer, (byte) 0x24));
            reply(device, BleConfig.activeNotifyUuid, ProtocolCodec.wrapWithCommand(challenge, (byte) 0x23));
        } else if (payload[0] == 0x24) {
            appAnswered = challenge != null && Arrays.equals(ProtocolCodec.encrypt(challenge), ProtocolCodec.extractPayload(value));
        } else {
            commands.add(payload);
            reply(device, BleConfig.activeNotifyUuid, ProtocolCodec.encodeFrame(new byte[]{0x38, payload[0]}));
        }
    }

    private void onTransport(StandInDevice device, byte[] value) {
        if (fileLength < 0) {
            fileLength = (value[0] & 0xFF) << 24 | (value[1] & 0xFF) << 16 | (value[2] & 0xFF) << 8 | (value[3] & 0xFF);
            blockSize = (value[4] & 0xFF) << 8 | (value[5] & 0xFF);
            file.reset();
            block = 0;
            inBlock = 0;
            reply(device, BleConfig.activeNotifyUuid, ProtocolCodec.encodeFrame(new byte[]{0x38, 0x00}));
            return;
        }
        file.write(value, 0, value.length);
        inBlock += value.length;
        if (inBlock == blockSize || file.size() == fileLength) {
            reply(device, BleConfig.transportNotifyUuid, new byte[]{(byte) (block >> 8), (byte) block});
            block++;
            inBlock = 0;
            if (file.size() == fileLength) {
                fileLength = -1;
            }
        }
    }

    /** The received file without its checksum byte, or null when the XOR checksum does not match. */
    public byte[] receivedFile() {
        byte[] all = file.toByteArray();
        if (all.length == 0) {
            return null;
        }
        byte x = 0;
        for (int i = 0; i < all.length - 1; i++) {
            x ^= all[i];
        }
        return x == all[all.length - 1] ? Arrays.copyOf(all, all.length - 1) : null;
    }

    /** Sends an A6 command frame with this payload (command + data). */
    public void sendCommand(StandInDevice device, byte... payload) {
        device.notifyValue(BleConfig.activeNotifyUuid, ProtocolCodec.encodeFrame(payload));
    }

    /** Sends an A7 data frame, encrypted by the device address as a device without an AES key does. */
    public void sendData(StandInDevice device, int index, byte[] data) {
        byte[] header = {(byte) (index >> 8), (byte) index};
        byte[] secret = ProtocolCodec.decryptWithTag(header, data, device.getDevice().getAddress());
        device.notifyValue(BleConfig.activeNotifyUuid, ProtocolCodec.wrapPayload(header, secret));
    }

    /** Sends bytes that are no valid frame (the app passes them through to its ReceiveCallback). */
    public void sendInvalid(StandInDevice device, byte... bytes) {
        device.notifyValue(BleConfig.activeNotifyUuid, bytes);
    }

    private void reply(StandInDevice device, UUID characteristic, byte[] value) {
        handler.post(() -> device.notifyValue(characteristic, value));
    }
}
