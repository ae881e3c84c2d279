/*
 * Tests FrameBuilder's outbound byte layouts and BleConfig's UUID selection and its one-shot
 * pending-name override, under Robolectric. BleConfig keeps static state that every test may
 * change. So restoreConfig resets it after each test and sets an empty pending name, which never
 * matches. This keeps one test's configuration from leaking into the next.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble2.BleConfig;
import java.time.LocalDate;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameBuilderTest {
    private final FrameBuilder fb = FrameBuilder.getInstance();

    @After
    public void restoreConfig() {
        BleConfig.reset();
        BleConfig.setPending("", true);
    }

    /**
     * Narrows each int to a byte, so values 128..255 such as 0xFF become negative two's-complement
     * bytes, as frames hold them.
     */
    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void outboundFramesFollowTheirLayouts() {
        // opt and pkg2 keep their low byte, pkg1 is big-endian at 1..4 of the body, interval keeps 16 bits.
        assertArrayEquals(b(0x17, 0xFF, 1, 2, 3, 4, 0xAB, 0x01, 0x2C), fb.buildTimedFrame(0x1FF, 0x01020304, 0x1AB, 0x1012C));
        // The flag becomes one byte, 1 for true and 0 for false, between the 0x1B header and the
        // body. An empty body still yields a two-byte frame.
        assertArrayEquals(b(0x1B, 1, 9, 8), fb.wrapWithFlag(b(9, 8), true));
        assertArrayEquals(b(0x1B, 0), fb.wrapWithFlag(b(), false));
        // Both wrappers use the 0x31 header. The byte after it is 2 in the two-part frame and 1 in
        // the single-part frame.
        assertArrayEquals(b(0x31, 2, 1, 2, 3), fb.wrapWithTwoParts(b(1), b(2, 3)));
        assertArrayEquals(b(0x31, 1, 7), fb.wrapWithHeader1(b(7)));
        assertArrayEquals(b(0x1D), fb.wrapWith29(b()));
        assertArrayEquals(b(0x0B, 5, 6), fb.wrapWith11(b(5, 6)));
        assertArrayEquals(b(0x2C, 1), fb.buildCode44());
    }

    @Test
    public void weekdayMessageListsTheWeekThenToday() {
        // ISO numbering (Monday 1 .. Sunday 7) is the device's, independent of Calendar's Sunday-first count.
        int today = LocalDate.now().getDayOfWeek().getValue();
        // Expected frame: header 0x37, the fixed days 1..7, then today's ISO number, for example 3
        // on a Wednesday.
        assertArrayEquals(b(0x37, 1, 2, 3, 4, 5, 6, 7, today), fb.buildWeekdayMessage());
    }

    @Test
    public void configureFallsBackPerUuidAndResetRestoresDefaults() {
        UUID service = UUID.randomUUID(), write = UUID.randomUUID();
        // The given service and write UUIDs are used as they are, while the null notify and read
        // UUIDs fall back to the defaults. With the final false, checkPending answers false for a
        // name that has no pending entry.
        BleConfig.configure(service, null, write, null, false);
        assertEquals(service, BleConfig.activeServiceUuid);
        assertEquals(BleConfig.defaultNotifyUuid, BleConfig.activeNotifyUuid);
        assertEquals(write, BleConfig.activeWriteUuid);
        assertEquals(BleConfig.defaultReadUuid, BleConfig.activeReadUuid);
        assertFalse(BleConfig.checkPending("any"));

        // reset restores the default UUIDs and makes an unrelated name answer true again.
        BleConfig.reset();
        assertEquals(BleConfig.defaultServiceUuid, BleConfig.activeServiceUuid);
        assertEquals(BleConfig.defaultWriteUuid, BleConfig.activeWriteUuid);
        assertTrue(BleConfig.checkPending("any"));
    }

    @Test
    public void pendingOverrideIsOneShotAndEmptyNeverMatches() {
        // The four-argument configure with false makes unmatched names answer false, so any true
        // below comes from the pending entry itself.
        BleConfig.configure(null, null, null, false);
        BleConfig.setPending("", true);
        assertFalse(BleConfig.checkPending(""));
        BleConfig.setPending(null, true);
        assertFalse(BleConfig.checkPending(null));

        // The pending name matches regardless of case and answers its stored true once. After that
        // it no longer matches, so the repeat check falls through to the configured false.
        BleConfig.setPending("Scale-01", true);
        assertFalse(BleConfig.checkPending("other"));
        assertTrue(BleConfig.checkPending("SCALE-01"));
        assertFalse(BleConfig.checkPending("Scale-01"));
        BleConfig.configure(null, null, null, true); // spent: the name no longer matches at all
        assertTrue(BleConfig.checkPending("Scale-01"));
    }
}
