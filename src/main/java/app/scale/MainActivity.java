/*
 * Minimal activity on top of BaseBlueToothActivity: a TextView built in code is the whole layout,
 * and each base-class callback appends one line to it. When the Bluetooth service becomes ready it
 * calls startConnect with SCAN_TIMEOUT and DEMO_KEY, and it calls stopConnect before the service
 * is unbound.
 */
package app.scale;

import android.os.Bundle;
import android.widget.TextView;

import com.normevik.bluetoothlib.BaseBlueToothActivity;

import app.util.HexUtils;

/**
 * Launcher: scans for the scale once the service is bound and shows each reading, one line each.
 */
public class MainActivity extends BaseBlueToothActivity {
    public static final long SCAN_TIMEOUT = 30000;
    public static final int[] DEMO_KEY = {0x12, 0x34, 0x56, 0x78};

    public TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        textView = new TextView(this);
        super.onCreate(savedInstanceState);
        setContentView(textView);
    }

    /**
     * Appends rather than replaces, so the view keeps a running log with one line per event.
     */
    public void show(String line) {
        textView.append(line + "\n");
    }

    @Override
    public void onBleServiceReady() {
        show("service ready, scanning");
        startConnect(SCAN_TIMEOUT, DEMO_KEY);
    }

    @Override
    public void onBleServiceLost() {
        show("service lost");
    }

    @Override
    public void onBeforeUnbind() {
        stopConnect();
    }

    @Override
    public void onDataReceived(String mac, String hex, byte[] data, boolean isEncrypted) {
        // Each packet line shows the sender address, the hex string, the raw bytes as spaced hex
        // and the encrypted flag.
        show(mac + " " + hex + " " + HexUtils.bytesToHexSpaced(data) + " encrypted=" + isEncrypted);
    }

    @Override
    public void onError(String error) {
        show(error);
    }

    @Override
    public void onDeviceDisconnected() {
        show("device disconnected");
    }
}
