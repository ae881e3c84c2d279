package app.ble;

import app.ble2.BleCommands;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Frame layouts (all lengths one unsigned byte, checksum = sum of the bytes between lead and checksum, & 0xFF):
 * <ul>
 *   <li>A6 command frame: [0xA6][len][payload: command, data...][checksum][0x6A]</li>
 *   <li>A7 data frame: [0xA7][index hi][index lo][len][payload][checksum][0x7A]</li>
 * </ul>
 * The handshake answer is {@link #encrypt} of the 16-byte challenge; A7 payloads are XORed with a keystream of
 * the key (or the device address) and the two index bytes, so decrypting twice gives the input back.
 */
public final class ProtocolCodec {
    private static final byte[] TABLE = {0x3C, 0x5A, (byte) 0x96, 0x0F, 0x71, (byte) 0xE2, 0x48, (byte) 0xB5,
            0x1D, (byte) 0xC3, 0x6E, (byte) 0x87, 0x24, (byte) 0xF9, 0x52, (byte) 0xA0};
    private static final SecureRandom RANDOM = new SecureRandom();

    private ProtocolCodec() {
    }

    /** Start of the checksummed part and frame overhead for the frame starting with this lead, or -1. */
    private static int headerLength(byte lead) {
        return lead == BleCommands.commandFrameHead ? 2 : lead == BleCommands.dataFrameHead ? 4 : -1;
    }

    public static boolean isValid(byte[] frame) {
        if (frame == null || frame.length < 5) {
            return false;
        }
        int head = headerLength(frame[0]);
        if (head < 0 || frame.length != head + (frame[head - 1] & 0xFF) + 2) {
            return false;
        }
        byte tail = frame[0] == BleCommands.commandFrameHead ? BleCommands.commandFrameTail : BleCommands.dataFrameTail;
        return frame[frame.length - 1] == tail && frame[frame.length - 2] == checksum(frame, 1, frame.length - 2);
    }

    private static byte checksum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }

    private static byte[] build(byte lead, byte[] header, byte[] payload, byte tail) {
        byte[] frame = new byte[header.length + payload.length + 4];
        frame[0] = lead;
        System.arraycopy(header, 0, frame, 1, header.length);
        frame[header.length + 1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, header.length + 2, payload.length);
        frame[frame.length - 2] = checksum(frame, 1, frame.length - 2);
        frame[frame.length - 1] = tail;
        return frame;
    }

    /** Whole A6 frame around the payload (payload[0] is the command). */
    public static byte[] encodeFrame(byte[] payload) {
        return build(BleCommands.commandFrameHead, new byte[0], payload, BleCommands.commandFrameTail);
    }

    /** Whole A6 frame with payload [cmd] + data. */
    public static byte[] wrapWithCommand(byte[] data, byte cmd) {
        byte[] payload = new byte[data.length + 1];
        payload[0] = cmd;
        System.arraycopy(data, 0, payload, 1, data.length);
        return encodeFrame(payload);
    }

    /** Whole A7 frame: the two header bytes are the index. */
    public static byte[] wrapPayload(byte[] header, byte[] data) {
        return build(BleCommands.dataFrameHead, new byte[]{header[0], header[1]}, data, BleCommands.dataFrameTail);
    }

    private static byte[] payloadOf(byte[] frame, byte lead) {
        if (!isValid(frame) || frame[0] != lead) {
            return null;
        }
        int head = headerLength(lead);
        return Arrays.copyOfRange(frame, head, frame.length - 2);
    }

    /** Payload of an A7 frame, or null when the frame is not a valid A7 frame. */
    public static byte[] unwrapFrame(byte[] frame) {
        return payloadOf(frame, BleCommands.dataFrameHead);
    }

    /** Payload (command + data) of an A6 frame, or null when the frame is not a valid A6 frame. */
    public static byte[] unwrapSecure(byte[] frame) {
        return payloadOf(frame, BleCommands.commandFrameHead);
    }

    /** The data after the command byte of an A6 frame; empty when the frame is not a valid A6 frame. */
    public static byte[] extractPayload(byte[] frame) {
        byte[] payload = unwrapSecure(frame);
        return payload == null || payload.length == 0 ? new byte[0] : Arrays.copyOfRange(payload, 1, payload.length);
    }

    public static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** Handshake transform: each byte XOR the table, plus its neighbour, rotated left by its position. */
    public static byte[] encrypt(byte[] challenge) {
        byte[] out = new byte[challenge.length];
        for (int i = 0; i < challenge.length; i++) {
            int v = ((challenge[i] ^ TABLE[i % 16]) + challenge[(i + 1) % challenge.length]) & 0xFF;
            int r = i % 8;
            out[i] = (byte) ((v << r) | (v >>> (8 - r)));
        }
        return out;
    }

    /** XOR with a keystream of key and header; applying it twice gives the data back. */
    public static byte[] decryptPacket(byte[] header, byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length] ^ header[i & 1] ^ TABLE[i % 16] ^ (i * 31));
        }
        return out;
    }

    /** {@link #decryptPacket} keyed by the device address. */
    public static byte[] decryptWithTag(byte[] header, byte[] data, String address) {
        return decryptPacket(header, data, address.getBytes(StandardCharsets.UTF_8));
    }
}
