/*
 * Runs whole BLE sessions under Robolectric. connect binds ELinkBleServer through ServiceHost,
 * gives a StandInDevice a StandInSession peer, and waits on the main looper until the server has
 * created its BleConnection. Each test then advances simulated time with idle. It checks the
 * handshake results sent to the connection listener, the command bytes the peer received, and what
 * reaches the data listeners. BleConfig is reset before each test because its pending state is
 * static.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import app.ble2.BleConfig;
import app.listener.DataListener;
import app.listener.TransportConfig;
import com.normevik.bluetoothlib.server.ELinkBleServer;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ServiceHost;
import standin.StandInDevice;
import standin.StandInSession;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final StandInSession session = new StandInSession();
    private final List<Boolean> handshakes = new ArrayList<>();
    private StandInDevice device;
    private BleConnection conn;

    @Before
    public void setUp() {
        BleConfig.reset();
    }

    private static void idle(long ms) {
        // Advances the main looper by the given simulated time and runs every task due in it. All
        // handshake and transfer timeouts here depend on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Connects through ELinkBleServer and returns as soon as it created the BleConnection. */
    private void connect(String mac) {
        device = new StandInDevice(mac);
        device.setPeer(session);
        ELinkBleServer server = ServiceHost.bind();
        server.connect(mac, BluetoothDevice.TRANSPORT_LE);
        // Polls at most 100 times, 10 ms apart, about one simulated second. conn stays null if no
        // connection exists by then.
        for (int i = 0; i < 100 && server.getBleConnection() == null; i++) {
            idle(10);
        }
        conn = server.getBleConnection();
        // Each reported result, true or false, is appended in order.
        conn.setConnectionListener(handshakes::add);
    }

    /**
     * Keeps the first byte of each command the peer received, which is the command code checked
     * below.
     */
    private List<Byte> sentCommands() {
        List<Byte> out = new ArrayList<>();
        for (byte[] c : session.commands) {
            out.add(c[0]);
        }
        return out;
    }

    @Test
    public void handshakeThenDeferredPacketsGoOutInOrder() {
        connect("AA:BB:CC:DD:EE:01");
        conn.enqueueSend(new ControlPacket(new byte[]{0x0A}));
        // Two simulated seconds cover the handshake and the queued sends.
        idle(2000);
        assertEquals(List.of(true), handshakes);
        assertEquals(Boolean.TRUE, session.appAnswered);
        // 0x0E goes out during the handshake; the weekday message (0x37) and 0x0A waited for it.
        assertEquals(List.of((byte) 0x0E, (byte) 0x37, (byte) 0x0A), sentCommands());
    }

    @Test
    public void sessionWithoutHandshakeIsReportedReady() {
        // A false pending entry for this address yields a session without handshake, reported
        // ready without any further idle time.
        BleConfig.setPending("AA:BB:CC:DD:EE:06", false);
        connect("AA:BB:CC:DD:EE:06");
        assertEquals(List.of(true), handshakes);
    }

    @Test
    public void wrongAnswerOrSilenceFailsTheHandshake() {
        // A wrong answer reports false and empties deferredQueue, and nothing is sent after 0x0E.
        session.wrongAnswer = true;
        connect("AA:BB:CC:DD:EE:02");
        idle(2000);
        assertEquals(List.of(false), handshakes);
        assertTrue(conn.deferredQueue.isEmpty());
        assertEquals(List.of((byte) 0x0E), sentCommands());

        session.wrongAnswer = false;
        // With the challenge ignored, nothing is reported after 4 s but false arrives by 6 s, so
        // the timeout falls between the two.
        session.ignoreChallenge = true;
        handshakes.clear();
        connect("AA:BB:CC:DD:EE:03");
        idle(4000);
        assertTrue(handshakes.isEmpty());
        idle(2000);
        assertEquals(List.of(false), handshakes);
    }

    @Test
    public void deviceFramesReachTheirListeners() {
        connect("AA:BB:CC:DD:EE:04");
        idle(2000);
        List<String> heard = new ArrayList<>();
        // Worked: the data index 0x0102 arrives as 258, and the bytes 4 and 2 print together as
        // 42. The command frame reaches onFrame with code 14. The invalid three-byte frame reaches
        // only the receive callback.
        conn.setDataListener(new DataListener() {
            @Override
            public void onData(byte[] data, int index) {
                heard.add("data " + index + " " + data[0] + data[1]);
            }

            @Override
            public void onFrame(byte[] frame) {
                heard.add("frame " + frame[0]);
            }
        });
        conn.setReceiveCallback(bytes -> heard.add("raw " + bytes.length));
        session.sendData(device, 0x0102, new byte[]{4, 2});
        session.sendCommand(device, (byte) 14, (byte) 'B', (byte) 'F', (byte) 5, (byte) 2, (byte) 15, (byte) 3,
                (byte) 24, (byte) 8, (byte) 20);
        session.sendInvalid(device, (byte) 0xA6, (byte) 0x01, (byte) 0x0E);
        idle(100);
        assertEquals(List.of("data 258 42", "frame 14", "raw 3"), heard);
        // The tag is built from the command bytes: 5 becomes 05, and 24 8 20 become 20240820.
        assertEquals("BF05H2S1.5.3_20240820", conn.getTag());
    }

    @Test
    public void fileRequestedDuringHandshakeIsSentBlockByBlock() throws Exception {
        byte[] content = new byte[450];
        new Random(7).nextBytes(content);
        File file = File.createTempFile("session", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        List<String> progress = new ArrayList<>();
        connect("AA:BB:CC:DD:EE:05");
        // The block size is set while the handshake may still be running. The transfer requested
        // then must still complete within three simulated seconds.
        conn.setTransportConfig(new TransportConfig() {
            @Override
            public int getBlockSize() {
                return 100;
            }

            @Override
            public void onProgress(int sentBlocks, int totalBlocks) {
                progress.add(sentBlocks + "/" + totalBlocks);
            }
        });
        conn.startFileTransfer(file.getPath());
        idle(3000);
        // The peer returns the file without the checksum byte, so it equals the 450 bytes written.
        assertArrayEquals(content, session.receivedFile());
        // 450 bytes + the checksum byte in blocks of 100.
        assertEquals(List.of("1/5", "2/5", "3/5", "4/5", "5/5"), progress);
    }
}
