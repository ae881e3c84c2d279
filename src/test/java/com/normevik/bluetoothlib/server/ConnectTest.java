/*
 * Tests ELinkBleServer.connect against StandInDevice, which answers each connectGatt through
 * Robolectric's BluetoothDevice shadow. bind sends the connect callback, the disconnect listener
 * and a BleEventHub listener to one events list, so each test can assert which of them fired and
 * in what order. The hub is a shared instance, so its listener is removed after each test.
 */
package com.normevik.bluetoothlib.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import app.ble.BleConnection;

import ble.BleEventHub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceHost;
import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private static final String MAC = "C0:11:22:33:44:66";
    private final List<String> events = new ArrayList<>();
    private final BleEventHub.Listener hub = (mac, code) -> events.add("hub " + mac + " " + code);
    private ELinkBleServer server;
    private StandInDevice device;

    @Before
    public void bind() {
        server = ServiceHost.bind();
        server.setConnectCallback(new ELinkBleServer.ConnectCallback() {
            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onConnectFailed(String mac, int code) {
                events.add("failed " + mac + " " + code);
            }
        });
        server.setDisconnectListener(() -> events.add("listener"));
        BleEventHub.getInstance().addListener(hub);
        device = new StandInDevice(MAC);
    }

    @After
    public void unregister() {
        BleEventHub.getInstance().removeListener(hub);
    }

    private void connect(long forMillis) {
        // connect only starts the attempt and the device answers on the main looper, so idleFor
        // decides how much of the connect timeout passes.
        server.connect(MAC, BluetoothDevice.TRANSPORT_LE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(forMillis));
    }

    @Test
    public void connectDiscoversServicesAndCreatesTheSession() {
        // A successful connection fires no failure or disconnect path, so events stays empty. Two
        // services mean that discovery ran.
        connect(server.connectTimeout);
        BleConnection connection = server.getBleConnection();
        assertEquals(MAC, connection.deviceAddress);
        assertEquals(BluetoothProfile.STATE_CONNECTED, connection.getStatus());
        assertEquals(2, device.getGatt().getServices().size());
        assertTrue(events.isEmpty());
    }

    @Test
    public void silentDeviceFailsWithMinusOneAfterTheTimeout() {
        device.silent = true;
        // One millisecond short of connectTimeout nothing has fired. The last millisecond reports
        // -1 to the callback before the hub, closes the gatt and clears mConnectGatt.
        connect(server.connectTimeout - 1);
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("failed " + MAC + " -1", "hub " + MAC + " -1"), events);
        assertTrue(shadowOf(device.getGatt()).isClosed());
        assertNull(server.mConnectGatt);
    }

    @Test
    public void droppedLinkReachesCallbackAndListener() {
        // connect(0) still completes, because idleFor runs tasks that are already due, including
        // the device's posted answer.
        connect(0);
        BleConnection connection = server.getBleConnection();
        device.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener hears the drop before the connect callback does, and the session is
        // cleared.
        assertEquals(List.of("listener", "disconnected"), events);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, connection.getStatus());
        assertNull(server.getBleConnection());
    }

    @Test
    public void failedAttemptReconnects() {
        // The first attempt fails with status 133. The server closes that gatt and connects again
        // on a second one, which becomes the session's gatt.
        device.failAttempts = 1;
        connect(0);
        List<BluetoothGatt> gatts = shadowOf(device.getDevice()).getBluetoothGatts();
        assertEquals(2, gatts.size());
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        assertEquals(gatts.get(1), server.getBleConnection().gatt);
    }
}
