/*
 * Plain JUnit tests, with no Robolectric, of HexUtils conversions, TimeUtils formatting and parse
 * fallbacks, and ChunkedStreamReader. The reader splits a stream into blocks and chunks and adds a
 * trailing XOR checksum byte.
 */
package app.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void hexBothWaysAndBits() {
        byte[] b = {0x0a, 0x1b, 0x00, (byte) 0xff};
        // Spaced hex puts a space after every byte, including the last. null gives an empty
        // string, while an empty hex string parses to null.
        assertEquals("0a 1b 00 ff ", HexUtils.bytesToHexSpaced(b));
        assertEquals("0a1b00ff", HexUtils.bytesToHex(b));
        assertEquals("", HexUtils.bytesToHex(null));
        assertArrayEquals(b, HexUtils.hexToBytes("0a1b00FF"));
        assertNull(HexUtils.hexToBytes(""));
        assertEquals("4869", HexUtils.stringToHex("Hi"));
        assertArrayEquals("Hi".getBytes(), HexUtils.textHexToBytes("Hi"));
        assertEquals("Hi", HexUtils.hexBytesToUtf8("Hi".getBytes()));
        // Worked: in 0b10110100, bits 2..4 are 1, 0 and 1, so extractBits(…, 2, 3) gives 1 + 4 =
        // 5. byteToBits lists bits from bit 0 to bit 7.
        assertEquals(5, HexUtils.extractBits((byte) 0b10110100, 2, 3));
        assertArrayEquals(new int[]{0, 0, 1, 0, 1, 1, 0, 1}, HexUtils.byteToBits((byte) 0b10110100));
    }

    @Test
    public void timeFormatsAndParseFallbacks() {
        // The list holds year, month, day, hour, minute and second. A list that is too short, or
        // an unparsable minute string, falls back to the current time.
        long t = TimeUtils.toTimestamp(Arrays.asList(2024, 1, 2, 3, 4, 5));
        assertEquals("2024-01-02 03:04", TimeUtils.formatMinute(t));
        long m = TimeUtils.parseMinuteTimestamp("202401021530");
        assertEquals("2024-01-02 03:04~2024-01-02 15:30", TimeUtils.formatRange(t, m));
        long now = System.currentTimeMillis();
        assertTrue(Math.abs(TimeUtils.parseMinuteTimestamp("bad") - now) < 5000);
        assertTrue(Math.abs(TimeUtils.toTimestamp(Arrays.asList(1, 2)) - now) < 5000);
        // Bad input gives 1 day, and 30 hours ago, 1.25 days, gives 2.
        assertEquals(1, TimeUtils.daysSinceString("bad"));
        assertEquals(2, TimeUtils.daysSince(now - 30 * 3600_000L));
        assertTrue(TimeUtils.isExpired(TimeUtils.minutesFromNow(-1)));
        assertFalse(TimeUtils.isExpired(TimeUtils.minutesFromNow(1)));
    }

    @Test
    public void streamSplitIntoBlocksAndChunksWithChecksum() throws Exception {
        // Worked: 100 data bytes plus one XOR checksum make 101. With chunk size 64 that is two
        // blocks, 64 and 37 bytes, cut into chunks of at most 20: 20, 20, 20, 4 and 20, 17, six in
        // all.
        byte[] in = new byte[100];
        for (int i = 0; i < in.length; i++) in[i] = (byte) (i * 7);
        byte x = 0;
        for (byte v : in) x ^= v;
        ChunkedStreamReader r = new ChunkedStreamReader(new ByteArrayInputStream(in));
        r.setChunkSize(64);
        assertEquals(2, r.getBlockCount());
        assertEquals(4, r.getChunkCount());
        assertEquals(6, r.getTotalChunks());
        int[] sizes = {20, 20, 20, 4, 20, 17};
        int k = 0;
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int b = 0; b < 2; b++) {
            for (byte[] c : r.getChunk(b)) {
                assertEquals(sizes[k++], c.length);
                joined.write(c);
            }
        }
        byte[] expected = Arrays.copyOf(in, 101);
        expected[100] = x;
        assertArrayEquals(expected, joined.toByteArray());

        // A stream that hands out at most 8 bytes a read is still read whole.
        r = new ChunkedStreamReader(new ByteArrayInputStream(in) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 8));
            }
        });
        // The result shows the reader keeps reading until the stream ends rather than trusting a
        // single read.
        assertArrayEquals(expected, r.data);

        // 70 data bytes: the data ends inside block 0's last chunk, which still ends at the block's end.
        r = new ChunkedStreamReader(new ByteArrayInputStream(Arrays.copyOf(in, 70)));
        // Worked: 70 bytes plus the checksum make 71, so block 0 keeps chunks of 20, 20, 20 and 4,
        // and block 1 holds the remaining 7.
        r.setChunkSize(64);
        assertEquals(4, r.getChunk(0)[3].length);
        assertEquals(7, r.getChunk(1)[0].length);
    }
}
