package start;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import app.ble.BleConnection;

import ble.BleEventHub;

import com.normevik.bluetoothlib.server.ELinkBleServer;

import app.ble.ControlPacket;
import app.ble.FrameBuilder;
import app.listener.DataListener;
import app.listener.TransportConfig;
import app.util.HexUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceHost;
import standin.StandInDevice;
import standin.StandInSession;

/** ELinkBleServer.connect on the bound service, and the session that follows, against stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class ConnectStart {
    @Test
    public void start() {
        ELinkBleServer server = ServiceHost.bind();
        server.setConnectCallback(new ELinkBleServer.ConnectCallback() {
            @Override
            public void onDisconnected() {
                System.out.println("callback: onDisconnected");
            }

            @Override
            public void onConnectFailed(String mac, int code) {
                System.out.println("callback: onConnectFailed(" + mac + "," + code + ")");
            }
        });
        server.setDisconnectListener(() -> System.out.println("DisconnectListener: onDisconnected"));
        BleEventHub.Listener hub = (mac, code) -> System.out.println("BleEventHub: onConnectFailed(" + mac + "," + code + ")");
        BleEventHub.getInstance().addListener(hub);

        StandInDevice device = new StandInDevice("C0:11:22:33:44:66");
        device.failAttempts = 1;
        server.connect(device.mac, BluetoothDevice.TRANSPORT_LE);
        shadowOf(Looper.getMainLooper()).idle();
        BleConnection connection = server.getBleConnection();
        System.out.println("connect attempts: " + shadowOf(device.getDevice()).getBluetoothGatts().size()
                + ", services discovered: " + device.getGatt().getServices().size()
                + ", session created for " + connection.deviceAddress);

        // ---- session part (session helper): handshake, a command, frames, file transfer ----
        session(device, connection);

        device.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after the link dropped, session: " + server.getBleConnection());

        StandInDevice silent = new StandInDevice("C0:11:22:33:44:77");
        silent.silent = true;
        server.connect(silent.mac, BluetoothDevice.TRANSPORT_LE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(server.connectTimeout));
        System.out.println("silent device's gatt closed: " + shadowOf(silent.getGatt()).isClosed());
        BleEventHub.getInstance().removeListener(hub);
    }

    // ---- session part: the BleConnection the server created, talking to the stand-in device's session ----
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Handshake, a command sent, the frames the device sends as the listeners hear them, a small file transferred. */
    private static void session(StandInDevice device, BleConnection connection) {
        StandInSession peer = new StandInSession();
        device.setPeer(peer);
        connection.setConnectionListener(ok -> System.out.println("HandshakeListener: handshake " + (ok ? "succeeded" : "failed")));
        connection.setDataListener(new DataListener() {
            @Override
            public void onData(byte[] data, int index) {
                System.out.println("DataListener.onData: index " + index + ", \"" + new String(data) + "\"");
            }

            @Override
            public void onFrame(byte[] frame) {
                System.out.println("DataListener.onFrame: command frame " + HexUtils.bytesToHexSpaced(frame));
            }
        });
        connection.setReceiveCallback(bytes -> System.out.println("ReceiveCallback.onReceive: " + HexUtils.bytesToHexSpaced(bytes)));
        // StandInSession posts its replies to the main looper, so the handshake only advances
        // while the looper is idled here.
        idle(1500);
        System.out.println("device: the app's answer to its own challenge was right: " + peer.appAnswered);
        connection.enqueueSend(new ControlPacket(FrameBuilder.getInstance().buildCode18()));
        idle(500);
        for (byte[] command : peer.commands) {
            System.out.println("device received command frame: " + HexUtils.bytesToHexSpaced(command));
        }
        peer.sendData(device, 7, "weight 70.4".getBytes());
        peer.sendCommand(device, (byte) 14, (byte) 'B', (byte) 'F', (byte) 5, (byte) 2, (byte) 15, (byte) 3, (byte) 24, (byte) 8, (byte) 20);
        peer.sendInvalid(device, (byte) 0x55, (byte) 0x01);
        idle(100);
        System.out.println("device tag (version frame): " + connection.getTag());
        try {
            File file = File.createTempFile("session", ".bin");
            file.deleteOnExit();
            // With the checksum byte added the transfer is 451 bytes, so the device acknowledges
            // three blocks of 200, 200 and 51 bytes.
            byte[] content = new byte[450];
            Arrays.fill(content, (byte) 0x5A);
            Files.write(file.toPath(), content);
            connection.setTransportConfig(new TransportConfig() {
                @Override
                public int getBlockSize() {
                    return 200;
                }

                @Override
                public void onProgress(int sentBlocks, int totalBlocks) {
                    System.out.println("TransportConfig.onProgress: block " + sentBlocks + "/" + totalBlocks);
                }
            });
            connection.startFileTransfer(file.getPath());
            idle(1000);
            System.out.println("file of " + content.length + " bytes sent; device received the same bytes: "
                    + Arrays.equals(content, peer.receivedFile()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
