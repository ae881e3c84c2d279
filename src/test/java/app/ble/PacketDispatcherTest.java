/*
 * Tests PacketDispatcher's decoding of inbound command frames, with one recorder, Rec, wired as
 * every listener. Rec appends "method:arg,arg" strings to the shared log. feed clears the log,
 * turns each int array into bytes, passes it to onReceive and returns a copy of the log. Each
 * expected list therefore fixes the argument values and the callback order. It also shows which
 * frames produce nothing and which report an error.
 */
package app.ble;

import static org.junit.Assert.assertEquals;

import app.listener.*;
import app.model.ChannelEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketDispatcherTest {
    private final List<String> log = new ArrayList<>();
    private final PacketDispatcher dispatcher = new PacketDispatcher();

    /** Records every callback as "method:arg,arg". */
    private class Rec implements SettingsListener, BoolListener, CommandListener, AckListener, KeyListener,
            ConfigListener, DeviceListener2, ErrorListener, InfoListener, ClientCallback, DeviceListener {
        /**
         * Joins the name and the arguments with commas, printing int arrays element by element. It
         * then drops the final character: the trailing comma, or the colon when there are no
         * arguments, so onAck logs plain "ack".
         */
        void r(String m, Object... a) {
            StringBuilder sb = new StringBuilder(m).append(':');
            for (Object o : a) sb.append(o instanceof int[] ? Arrays.toString((int[]) o) : o).append(',');
            log.add(sb.substring(0, sb.length() - 1));
        }
        public void onAddress(String s) { r("address", s); }
        public void onText(String s) { r("text", s); }
        public void onSleepStatus(int f, int t, int a, int ty) { r("sleep", f, t, a, ty); }
        public void onFlag(boolean v) { r("flag", v); }
        public void onValue16(int v) { r("value16", v); }
        public void onByteValue(int v) { r("byteValue", v); }
        public void onSingleValue(int v) { r("single", v); }
        public void onValue18(int v) { r("value18", v); }
        public void onTriple(int a, int b, int c) { r("triple", a, b, c); }
        public void onStringTriple(int id, String a, String b, String c) { r("strTriple", id, a, b, c); }
        public void onByteCommand(int v) { r("byteCmd", v); }
        public void onAck() { r("ack"); }
        public void onKey(byte c, byte v) { r("key", c, v); }
        public void onDeviceIds(int c, int v, int p) { r("ids", c, v, p); }
        public void onPairData(int t, int id) { r("pair", t, id); }
        public void onLongValue(long v) { r("long", v); }
        public void onNibble(int v) { r("nibble", v); }
        public void onShortValue(int v) { r("short", v); }
        public void onMacEvent(int t, String mac, int a, int b, int c) { r("mac", t, mac, a, b, c); }
        public void onRawPayload(int v, String hex) { r("payload", v, hex); }
        public void onAddressEvent(String a) { r("addrEvent", a); }
        public void onRawForward(String hex) { r("forward", hex); }
        public void onRawData(String hex) { r("raw", hex); }
        public void onError(byte c) { r("error", c); }
        public void onBluetoothStatus(int m, int t, int p) { r("bt", m, t, p); }
        public void onTagChanged(String tag) { r("tag", tag); }
        /**
         * Concatenates each entry's name and bits into one argument, for example 7[0, 15], so
         * several entries read 7[0, 15]5[1].
         */
        public void onDeviceList(List<ChannelEntry> list) {
            StringBuilder sb = new StringBuilder();
            for (ChannelEntry e : list) sb.append(e.getName()).append(e.getBits());
            r("channels", sb);
        }
        public void sendInfo() { r("sendInfo"); }
        public void onSensorPair(int id, int v) { r("sensor", id, v); }
        public void onStatusArray(int s, int[] n) { r("status", s, n); }
    }

    @Before
    public void wire() {
        // One recorder fills every listener slot, so all callbacks land in one log in arrival
        // order.
        Rec rec = new Rec();
        dispatcher.setTextListener(rec);
        dispatcher.setBoolListener(rec);
        dispatcher.setDataListener(rec);
        dispatcher.setAckListener(rec);
        dispatcher.setKeyListener(rec);
        dispatcher.setStatusListener(rec);
        dispatcher.setDeviceListener(rec);
        dispatcher.setErrorListener(rec);
        dispatcher.setBluetoothListener(rec);
        dispatcher.setInfoListener(rec);
        dispatcher.setSensorListener(rec);
    }

    /** Feeds each frame (one int[] per frame) and returns the callbacks it caused, in order. */
    private List<String> feed(int[]... frames) {
        // Clearing first makes each call return only its own callbacks. The copy stays fixed when
        // the log is cleared later.
        log.clear();
        for (int[] f : frames) {
            byte[] b = new byte[f.length];
            for (int i = 0; i < f.length; i++) b[i] = (byte) f[i];
            dispatcher.onReceive(b);
        }
        return new ArrayList<>(log);
    }

    private static int[] f(int... b) { return b; }

    @Test
    public void sessionFramesReachTheirListeners() {
        // Command frames as BleConnection hands them on once the A6 wrapper is gone.
        assertEquals(Arrays.asList("tag:V105H3S1.5.2_20240109", "channels:7[0, 15]", "value16:300", "ack"),
                feed(f(0x0E, 'V', '1', 5, 3, 15, 2, 24, 1, 9), f(0x2C, 0x07, 0x80, 0x01),
                        f(0x06, 0x01, 0x2C), f(0x38, 0x01)));
    }

    @Test
    public void deviceFramesDecode() {
        // Worked: 0x93 1 2 3 4 gives 16909060, which is 0x01020304 big-endian. 0xF7 gives nibble 7
        // and 0x2A gives short 10, that is 42 shifted right by two. MAC bytes print as signed
        // decimals joined by colons, 0xAA as -86. Payload 0x35 0xAB gives value 5, the low nibble,
        // with hex "35ab". Forward prints its payload as hex, empty when there is none.
        assertEquals(Arrays.asList("pair:132,7", "pair:134,1", "pair:136,2", "long:16909060", "nibble:7",
                        "short:10", "mac:3,-86:-69:1:2:3:-1,5,6,7", "payload:5,35ab", "addrEvent:1:2:3:4:5:-1",
                        "forward:010a", "forward:", "raw:01ff"),
                feed(f(0x84, 7), f(0x86, 1), f(0x88, 2), f(0x93, 1, 2, 3, 4, 0, 0, 0, 0), f(0x83, 0xF7),
                        f(0x80, 0x2A), f(0x82, 0x13, 0xAA, 0xBB, 1, 2, 3, 0xFF, 5, 6, 7), f(0x81, 0x35, 0xAB),
                        f(0x85, 1, 2, 3, 4, 5, 0xFF), f(0x87, 0x01, 0x0A), f(0x87), f(0x94, 0x01, 0xFF)));
    }

    @Test
    public void commandFramesDecode() {
        // triple adds bytes[2] and bytes[4] signed; string triple takes the command byte as its id.
        assertEquals(Arrays.asList("byteValue:255", "single:3", "value18:9", "triple:3,2,2",
                        "strTriple:20,1.12,2.0,255.1", "byteCmd:5"),
                feed(f(0x16, 0xFF), f(0x0A, 3), f(0x12, 9), f(0x08, 1, 2, 3, 0xFF, 0),
                        f(0x14, 1, 12, 2, 0, 0xFF, 1), f(0x0C, 5)));
    }

    @Test
    public void settingsStatusAndSensorFramesDecode() {
        // Worked: address bytes print unsigned, so 0xC0 0xA8 give 192:168, unlike the signed MAC.
        // 3600 in the sleep frame is 0x0E10. Channel groups are three bytes: an id and a
        // big-endian mask. 0x23 splits into 3 (low nibble) and 2 (high nibble). Sensor 0x81 reads
        // signed as -127 and 0xC8 unsigned as 200. Status 1 adds 2000 to the year, while status 2
        // reports zeros. For 0x31, byte 0 gives true and 1 gives false.
        assertEquals(Arrays.asList("address:192:168:1:10:0:255", "text:hi", "text:", "sleep:1,3600,1,2",
                        "channels:7[0, 15]5[1]", "bt:3,2,9", "ids:1,-1,3", "sensor:-127,200",
                        "status:1,[2024, 1, 9, 12, 30, 0]", "status:2,[0, 0, 0, 0, 0, 0]",
                        "flag:true", "flag:false"),
                feed(f(0x0D, 0xC0, 0xA8, 1, 10, 0, 0xFF), f(0x02, 'h', 'i'), f(0x02),
                        f(0x18, 1, 0, 0, 0x0E, 0x10, 1, 0, 2),
                        // a zero mask is skipped and a trailing partial group ignored
                        f(0x2C, 0x07, 0x80, 0x01, 0x09, 0, 0, 0x05, 0, 0x02, 0x01),
                        f(0x26, 0x23, 9), f(0x1E, 0x05, 0, 1, 0, 2, 0, 3), f(0x28, 0x81, 0xC8),
                        f(0x1C, 1, 24, 1, 9, 12, 30, 0), f(0x1C, 2, 24, 1, 9, 12, 30, 0),
                        f(0x31, 0), f(0x31, 1)));
    }

    @Test
    public void returnCodesGoToKeyListenerAndUnlistedOnesAreDropped() {
        // 0x37 0xFE passes the value as a signed byte, -2. A bare 0x38 or 0x31, 0x03, 0x21 and an
        // empty frame produce no callback.
        assertEquals(Arrays.asList("key:1,5", "key:55,-2"),
                feed(f(0x01, 5), f(0x37, 0xFE), f(0x03, 1), f(0x38), f(0x31), f(0x21), f()));
    }

    @Test
    public void shortFramesReportTheirCommandByte() {
        // Each listed command, sent with no payload, yields an error carrying the command as a
        // signed byte, for example 0x84 gives -124.
        int[] cmds = {0x84, 0x86, 0x88, 0x93, 0x83, 0x80, 0x82, 0x81, 0x85, 0x06, 0x16, 0x0A, 0x12, 0x08, 0x14,
                0x0C, 0x0D, 0x18, 0x2C, 0x26, 0x1E, 0x28, 0x1C, 0x0E};
        List<String> expected = new ArrayList<>();
        List<int[]> frames = new ArrayList<>();
        for (int c : cmds) {
            frames.add(f(c));
            expected.add("error:" + (byte) c);
        }
        // raw data needs two payload bytes, address six
        frames.add(f(0x94, 1));
        // -108 is 0x94 as a signed byte; one payload byte is too few.
        expected.add("error:-108");
        // Five address bytes are one short of the six needed.
        frames.add(f(0x0D, 1, 2, 3, 4, 5));
        expected.add("error:13");
        assertEquals(expected, feed(frames.toArray(new int[0][])));
    }
}
