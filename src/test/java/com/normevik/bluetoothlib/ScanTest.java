/*
 * Drives the scan path under Robolectric. ServiceHost.bind registers ELinkBleServer, MainActivity
 * binds to it and scans, and StandInScale pushes results into the callbacks of the shadow
 * BluetoothLeScanner. The tests read what the activity prints in textView, how BleResponse parses
 * the manufacturer-data header, and how the server filters results and stops scanning after its
 * timeout. bind has to run before the activity is set up, because Robolectric's bindService only
 * reaches a registered service.
 */
package com.normevik.bluetoothlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import app.scale.MainActivity;
import app.util.HexUtils;

import ble.BleCallback;

import com.normevik.bluetoothlib.server.ELinkBleServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.BleResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServiceHost;
import standin.StandInScale;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final String MAC = "C0:11:22:33:44:55";

    @Test
    public void launcherShowsPlainAndDecryptedReadingsAndChecksumErrors() {
        ServiceHost.bind();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the binding and the scan start. StandInScale only reaches scan callbacks
        // that are registered at the moment it advertises.
        shadowOf(Looper.getMainLooper()).idle();
        StandInScale scale = new StandInScale(MAC, MainActivity.DEMO_KEY);
        scale.advertiseSamples();

        // Five samples give four lines: the status line, then the plain keyword-2 packet, the
        // decrypted packet and the checksum error. The keyword-3 packet and the 10-byte plain
        // packet print nothing.
        String[] lines = controller.get().textView.getText().toString().split("\n");
        assertEquals(4, lines.length);
        String plain = HexUtils.bytesToHexSpaced(StandInScale.plain(2, 15));
        // A plain packet prints its bytes twice, once raw and once as read, because nothing is
        // decrypted.
        assertEquals(MAC + " " + plain + " " + plain + " encrypted=false", lines[1]);
        // Bytes 10 to 19 of the 20-byte encrypted packet are the ciphertext. The activity prints
        // them next to READING, which shows that it decrypted them with DEMO_KEY.
        String cipher = HexUtils.bytesToHexSpaced(Arrays.copyOfRange(scale.encrypted(false), 10, 20));
        assertEquals(MAC + " " + cipher + " " + HexUtils.bytesToHexSpaced(StandInScale.READING) + " encrypted=true", lines[2]);
        assertEquals("校验和错误", lines[3]);
        controller.destroy();
    }

    @Test
    public void encryptedReadingWithoutKeyIsAnErrorAndUnbindingTwiceIsSafe() {
        ServiceHost.bind();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        // With the key cleared, an encrypted packet prints the no-key message instead of a
        // reading.
        activity.encryptKey = null;
        StandInScale scale = new StandInScale(MAC, MainActivity.DEMO_KEY);
        scale.advertise(scale.encrypted(false));
        assertEquals("service ready, scanning\n没有传密钥\n", activity.textView.getText().toString());

        activity.unbindBleService();
        // As on a device, unbinding a connection that is not bound throws; onDestroy must not try.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        controller.destroy();
    }

    @Test
    public void responseReadsFlagsModelDigitAndLabel() {
        // These are the same header bytes that StandInScale.encrypted writes: model 1, digit 16,
        // label 2.
        BleResponse encrypted = new BleResponse(MAC, new byte[]{1, 1, 16, 2, 0});
        assertTrue(encrypted.isEncrypted());
        assertArrayEquals(new int[]{1, 16, 2}, new int[]{encrypted.getModel(), encrypted.getDigit(), encrypted.getLabel()});
        BleResponse plain = new BleResponse(MAC, StandInScale.plain(2, 15));
        assertFalse(plain.isEncrypted());
        // Null data reads as not encrypted with model 0, instead of throwing.
        BleResponse none = new BleResponse(MAC, null);
        assertFalse(none.isEncrypted());
        assertEquals(0, none.getModel());
    }

    @Test
    public void filterDropsResultsAndScanStopsAfterTimeout() {
        ELinkBleServer server = ServiceHost.bind();
        List<BleResponse> seen = new ArrayList<>();
        // onFilter returning true keeps a result, so only the encrypted packet reaches
        // onScanResult.
        server.setBleCallback(new BleCallback() {
            @Override
            public void onScanResult(BleResponse result) {
                seen.add(result);
            }

            @Override
            public boolean onFilter(BleResponse result) {
                return result.isEncrypted();
            }
        });
        // After the main looper idles for the full 1000 ms, the scanner shadow holds no callbacks,
        // so the timeout stopped the scan.
        server.startScan(1000);
        StandInScale scale = new StandInScale(MAC, MainActivity.DEMO_KEY);
        scale.advertise(StandInScale.plain(2, 15));
        scale.advertise(scale.encrypted(false));
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).isEncrypted());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
