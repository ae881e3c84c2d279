/*
 * Tests ProtocolCodec as plain functions on byte arrays, with no Robolectric: frame wrapping and
 * unwrapping, frame validation and its cipher routines.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class ProtocolCodecTest {
    private final byte[] data = {1, 2, (byte) 0xFE, 0x7F};

    @Test
    public void framesRoundTrip() {
        // unwrapSecure returns the command byte followed by the data, while extractPayload returns
        // only the data.
        byte[] a6 = ProtocolCodec.wrapWithCommand(data, (byte) 0x23);
        assertTrue(ProtocolCodec.isValid(a6));
        assertArrayEquals(new byte[]{0x23, 1, 2, (byte) 0xFE, 0x7F}, ProtocolCodec.unwrapSecure(a6));
        assertArrayEquals(data, ProtocolCodec.extractPayload(a6));
        byte[] a7 = ProtocolCodec.wrapPayload(new byte[]{0, 9}, data);
        assertTrue(ProtocolCodec.isValid(a7));
        assertArrayEquals(data, ProtocolCodec.unwrapFrame(a7));
        // Each unwrap takes only its own kind of frame.
        assertNull(ProtocolCodec.unwrapFrame(a6));
        assertNull(ProtocolCodec.unwrapSecure(a7));
    }

    @Test
    public void isValidRejectsDamagedFrames() {
        byte[] frame = ProtocolCodec.encodeFrame(data);
        // Each copy breaks one part of the frame: the byte before the last, the last byte, or the
        // length byte at index 1. A truncated copy, an arbitrary five-byte array and null must
        // fail as well.
        byte[] badSum = frame.clone();
        badSum[frame.length - 2]++;
        byte[] badTail = frame.clone();
        badTail[frame.length - 1] = 0x7A;
        byte[] badLength = frame.clone();
        badLength[1]++;
        for (byte[] bad : new byte[][]{badSum, badTail, badLength, Arrays.copyOf(frame, frame.length - 1), {0x10, 1, 2, 3, 4}, null}) {
            assertFalse(ProtocolCodec.isValid(bad));
        }
    }

    @Test
    public void decryptionIsItsOwnInverseAndDependsOnKeyAndIndex() {
        byte[] header = {0, 1};
        // Applying either routine twice with the same header and key returns the input. Changing
        // the header, or using an explicit key instead of the MAC string, changes the output.
        byte[] byTag = ProtocolCodec.decryptWithTag(header, data, "AA:BB:CC:DD:EE:FF");
        assertArrayEquals(data, ProtocolCodec.decryptWithTag(header, byTag, "AA:BB:CC:DD:EE:FF"));
        assertFalse(Arrays.equals(byTag, ProtocolCodec.decryptWithTag(new byte[]{0, 2}, data, "AA:BB:CC:DD:EE:FF")));
        byte[] key = {9, 8, 7};
        assertArrayEquals(data, ProtocolCodec.decryptPacket(header, ProtocolCodec.decryptPacket(header, data, key), key));
        assertFalse(Arrays.equals(byTag, ProtocolCodec.decryptPacket(header, data, key)));
        byte[] challenge = ProtocolCodec.randomBytes(16);
        // encrypt gives equal results for equal input and returns something other than the
        // challenge itself.
        assertArrayEquals(ProtocolCodec.encrypt(challenge), ProtocolCodec.encrypt(challenge.clone()));
        assertNotEquals(Arrays.toString(challenge), Arrays.toString(ProtocolCodec.encrypt(challenge)));
    }
}
