/*
 * Unlike a real peripheral, this one answers every connect attempt on the next main-looper turn.
 * When silent is set it never answers, and while failAttempts lasts it answers with status 133.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

import app.ble2.BleConfig;

// Stands in for the scale's GATT side (the peripheral) behind Robolectric's BluetoothDevice / BluetoothGatt shadows.
public class StandInDevice {
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    public static final int GATT_ERROR = 133;

    public interface Peer {
        void onWrite(StandInDevice device, UUID characteristic, byte[] value);
    }

    public final String mac;
    public final BluetoothDevice device;
    /** Never completes a connection: the app's connect timeout fires. */
    public boolean silent;
    /** That many connect attempts fail (status 133) before one succeeds. */
    public int failAttempts;
    public Peer peer;
    public BluetoothGatt gatt;
    public BluetoothGattCallback app;
    public final Handler main = new Handler(Looper.getMainLooper());

    public StandInDevice(String mac) {
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setPeer(Peer peer) {
        this.peer = peer;
    }

    /** Called by the shadow inside connectGatt: offers the services and answers the connection afterwards. */
    public void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(relay);
        for (BluetoothGattService service : new BluetoothGattService[] {
                service(BleConfig.activeServiceUuid, BleConfig.activeNotifyUuid, BleConfig.activeWriteUuid, BleConfig.activeReadUuid),
                service(BleConfig.transportServiceUuid, BleConfig.transportNotifyUuid)}) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        if (silent) {
            return;
        }
        main.post(() -> {
            if (failAttempts > 0) {
                failAttempts--;
                app.onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                shadow.notifyConnection(mac);
            }
        });
    }

    public static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID id : characteristics) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        return service;
    }

    /** The link drops: the app hears STATE_DISCONNECTED. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    /** Device -> app notification on that characteristic. */
    public void notifyValue(UUID characteristic, byte[] value) {
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
            if (c != null) {
                app.onCharacteristicChanged(gatt, c, value.clone());
                return;
            }
        }
        throw new IllegalArgumentException("no characteristic " + characteristic);
    }

    /** Passes every callback on to the app's, and each characteristic write to the peer, as the device receives it. */
    public final BluetoothGattCallback relay = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A real stack answers discoverServices later, not inside the call, on a thread of its own.
            main.post(() -> {
                Thread binder = new Thread(() -> app.onServicesDiscovered(g, status));
                binder.start();
                try {
                    binder.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            main.post(() -> {
                if (peer != null) {
                    peer.onWrite(StandInDevice.this, c.getUuid(), value);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        // relay overrides only these callbacks. Any other, such as onMtuChanged or
        // onCharacteristicRead, falls to BluetoothGattCallback's empty method and never reaches
        // the app's callback.
        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    };
}
