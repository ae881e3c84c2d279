/*
 * Android service that scans for BLE advertisements and manages one GATT connection with a timeout
 * and retries. Scan results reach onScanResult of the registered BleCallback only when its
 * onFilter accepts them. GATT callbacks arrive on a binder thread and are turned into
 * MessageHandler codes on the main looper: code 5 starts service discovery, 7 handles a connect or
 * discovery timeout, 9 closes the gatt and posts 1, and 1 connects again to the last target. After
 * discovery a BleConnection is created on the main thread and owns the session until it
 * disconnects or the gatt reports a disconnect.
 */
package com.normevik.bluetoothlib.server;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.ble.BleConnection;
import app.util.AppLog;

import ble.BleCallback;
import ble.BleEventHub;
import ble.DisconnectListener;

import model.BleResponse;

/**
 * 蓝牙服务: scans for scale broadcasts and holds one GATT connection. GATT events are turned into
 * MessageHandler codes on the main looper: 5 connected, 7 connect timeout, 9 failed attempt, 1 connect
 * again, 2 disconnected (arg1 = 1 reports it).
 */
public class ELinkBleServer extends Service {
    public static String LOG_TAG = "com.normevik.bluetoothlib.server.ELinkBleServer";

    /**
     * Bound clients get this service instance back through getService and call its setters and
     * methods directly.
     */
    public final ServerBinder binder = new ServerBinder();
    /**
     * Created in onCreate on the main looper and null before that, so scanning and connecting need
     * the service to be created first.
     */
    public MessageHandler mHandler;
    public BleCallback bleCallback;
    public DisconnectListener disconnectListener;
    public ConnectCallback connectCallback;
    public BluetoothLeScanner scanner;
    public boolean scanning;
    /**
     * A single Runnable instance, so that removeCallbacks in stopScan can cancel the pending
     * timeout post; a fresh lambda on each call would not match it.
     */
    public final Runnable stopScanTask = this::stopScan;
    /**
     * Milliseconds; the same value bounds the connection attempt (armed in connect) and service
     * discovery (armed again in case 5).
     */
    public long connectTimeout = 10000;
    /**
     * Set to null on disconnect, on timeout and in reconnect; case 7 uses null to tell that no
     * attempt is pending.
     */
    public BluetoothGatt mConnectGatt;
    public BluetoothDevice mConnectDevice;
    /**
     * Target and transport type are kept so that code 1 can repeat the last connect call with the
     * same arguments.
     */
    public String connectTarget;
    public int connectType;
    /**
     * Non-null only from successful discovery until disconnect; while it is null, a failed state
     * change is treated as a retryable attempt.
     */
    public BleConnection bleConnection;

    public class ServerBinder extends Binder {
        public ELinkBleServer getService() {
            return ELinkBleServer.this;
        }
    }

    /**
     * 连接结果回调
     */
    public interface ConnectCallback {
        void onDisconnected();

        void onConnectFailed(String mac, int code);
    }

    /**
     * Only onScanResult is overridden, so batch results and scan failures fall to ScanCallback's
     * empty defaults.
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleResponse response = new BleResponse(result);
            if (bleCallback != null && bleCallback.onFilter(response)) {
                bleCallback.onScanResult(response);
            }
        }
    };

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            AppLog.info(LOG_TAG, "连接状态:" + status + "||" + newState);
            // The gatt travels in msg.obj so that discoverServices is called from the main looper
            // in case 5.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.obtainMessage(5, gatt).sendToTarget();
            } else if (status != BluetoothGatt.GATT_SUCCESS && bleConnection == null) {
                // A failed attempt before the services are known is retried through code 9.
                mHandler.sendEmptyMessage(9);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cancels the pending timeout so that code 7 does not fire for a connection that
                // is already torn down.
                mHandler.removeMessages(7);
                if (bleConnection != null) {
                    // The session is marked disconnected, its handshake cancelled and its status
                    // updated before the reference is dropped, so its handlers see the disconnect
                    // first.
                    bleConnection.connected = false;
                    bleConnection.cancelHandshake();
                    bleConnection.updateStatus(newState);
                    bleConnection = null;
                }
                // Closing releases the client registration; clearing mConnectGatt makes a late
                // code 7 take its no-gatt branch.
                gatt.close();
                mConnectGatt = null;
                // arg1 = 1 makes case 2 call connectCallback.onDisconnected and stop scanning.
                mHandler.obtainMessage(2, 1, 0).sendToTarget();
                runCallback(ELinkBleServer.this, () -> {
                    if (disconnectListener != null) {
                        disconnectListener.onDisconnected();
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery goes through code 9, which closes the gatt and connects again;
            // the timeout armed by case 5 stays pending until connect arms a new one.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mHandler.sendEmptyMessage(9);
                return;
            }
            // BleConnection's handlers need a looper: the session is created on the main one.
            runCallback(ELinkBleServer.this, () -> {
                // Cancels the discovery timeout armed by case 5, because discovery has finished.
                mHandler.removeMessages(7);
                bleConnection = new BleConnection(gatt, gatt.getDevice().getAddress());
                // The connection reports its own disconnect; the gatt is released here.
                bleConnection.setDisconnectCallback(() -> {
                    gatt.close();
                    mConnectGatt = null;
                    bleConnection = null;
                });
                bleConnection.updateStatus(BluetoothProfile.STATE_CONNECTED);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications that arrive before discovery or after disconnect are dropped.
            if (bleConnection != null) {
                bleConnection.handleNotification(characteristic);
            }
        }

        // API 33+ delivers here instead; handled once, through the older overload.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // setValue stores the delivered bytes on the characteristic, so getValue returns them
            // in the older overload's handling.
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completions are forwarded only while a session exists.
            if (bleConnection != null) {
                bleConnection.onWriteResult(characteristic);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The main looper makes every message code and every runCallback post run on the main
        // thread, whatever thread sent it.
        mHandler = new MessageHandler(this, Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public BluetoothAdapter getAdapter() {
        return ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setBleCallback(BleCallback bleCallback) {
        this.bleCallback = bleCallback;
    }

    public void setDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public BleConnection getBleConnection() {
        return bleConnection;
    }

    /**
     * 扫描设备, stopped by itself after timeout ms
     */
    public void startScan(long timeout) {
        // getBluetoothLeScanner returns null while Bluetooth is off, which is why the null case
        // logs that Bluetooth is not enabled.
        scanner = getAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            AppLog.logError(LOG_TAG, "蓝牙未开启");
            return;
        }
        // Stops any earlier scan and its timer first, so repeated calls keep one scan and one
        // timeout; for example, startScan(30000) ends 30 s after the last call.
        stopScan();
        scanner.startScan(scanCallback);
        scanning = true;
        mHandler.postDelayed(stopScanTask, timeout);
    }

    public void stopScan() {
        // A manual stop also cancels the pending timeout, so the timer does not fire later against
        // a newer scan.
        mHandler.removeCallbacks(stopScanTask);
        // The scanning flag keeps stopScanTask and repeated stops from calling stopScan on a
        // scanner that is not scanning.
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    /**
     * @param target mac
     * @param type   BluetoothDevice.TRANSPORT_*
     */
    public void connect(String target, int type) {
        connectTarget = target;
        connectType = type;
        mConnectDevice = getAdapter().getRemoteDevice(target);
        // autoConnect false makes a direct connection attempt over the given transport; its
        // outcome arrives in gattCallback.onConnectionStateChange.
        mConnectGatt = mConnectDevice.connectGatt(this, false, gattCallback, type);
        // Any earlier timeout is cleared so that only the latest attempt's timer runs; with the
        // default this is 10000 ms.
        mHandler.removeMessages(7);
        mHandler.sendEmptyMessageDelayed(7, connectTimeout);
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * 在主线程回调
     */
    public static void runCallback(ELinkBleServer server, Runnable runnable) {
        // Already on the main thread the runnable runs at once, ahead of anything queued;
        // otherwise it is posted, so callers always receive callbacks on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            server.mHandler.post(runnable);
        }
    }

    /**
     * 关闭旧连接后重新连接
     */
    public static void reconnect(ELinkBleServer server) {
        // The old gatt is closed before the retry, so two client registrations are not left open
        // at once.
        if (server.mConnectGatt != null) {
            server.mConnectGatt.close();
            server.mConnectGatt = null;
        }
        // Code 1 runs connect with the stored connectTarget and connectType on the main looper.
        server.mHandler.sendEmptyMessage(1);
    }

/**
 * Runs on the looper it is given. Message codes with no case are ignored.
 */
public static class MessageHandler extends Handler {
    public final ELinkBleServer server;

    public MessageHandler(ELinkBleServer server, Looper looper) {
        super(looper);
        this.server = server;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5: {
                BluetoothGatt gatt = (BluetoothGatt) msg.obj;
                if (gatt != null) {
                    // The result arrives in onServicesDiscovered, which cancels the timeout that
                    // is armed again just below.
                    gatt.discoverServices();
                    AppLog.info(ELinkBleServer.getLogTag(), "获取蓝牙服务");
                    //获取服务超时超时
                    server.mHandler.removeMessages(7);
                    server.mHandler.sendEmptyMessageDelayed(7, server.connectTimeout);
                }
                break;
            }
            case 2: {
                // Only a positive arg1 triggers the disconnect callback and stops the scan;
                // sendEmptyMessage leaves arg1 at 0.
                if (msg.arg1 > 0) {
                    if (server.connectCallback != null) {
                        server.connectCallback.onDisconnected();
                    }
                    // Scanning stops only on a reported disconnect, not on a plain code 2.
                    server.stopScan();
                }

                break;
            }
            case 7: {
                // A null gatt means a disconnect or reconnect has already released it, so there is
                // nothing to close.
                if (server.mConnectGatt != null) {
                    // mac is read here because the gatt is set to null below and the failure
                    // callback still needs the address.
                    String mac = server.mConnectGatt.getDevice().getAddress();
                    AppLog.debug(ELinkBleServer.getLogTag(), "连接超时:" + server.mConnectGatt + "||mac:" + mac);
                    if (server.mConnectGatt != null) {
                        // disconnect is followed by close, and after close this gatt delivers no
                        // further state callbacks, so the failure is reported here instead of
                        // through onConnectionStateChange.
                        server.mConnectGatt.disconnect();
                    }
                    if (server.mConnectGatt != null) {
                        server.mConnectGatt.close();
                    }
                    server.mConnectGatt = null;
                    server.mConnectDevice = null;
                    // The failure is reported with code -1 to both the registered callback and the
                    // event hub.
                    ELinkBleServer.runCallback(server, () -> {
                        if (server.connectCallback != null) {
                            server.connectCallback.onConnectFailed(mac, -1);
                        }
                        BleEventHub.getInstance().notifyConnectFailed(mac, -1);
                    });
                } else {
                    // A timeout after the gatt is gone sends code 2 with arg1 0, so no callback
                    // runs and the scan keeps going.
                    AppLog.debug(ELinkBleServer.getLogTag(), "蓝牙连接超时:mConnectGatt=null");
                    server.mHandler.sendEmptyMessage(2);
                }

                break;
            }
            case 9: {
                try {
                    // Exceptions are caught so a failed reconnect does not escape handleMessage
                    // and stop the looper thread.
                    ELinkBleServer.reconnect(server);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                // connect arms code 7 again, so each retry has its own timeout; a failure before
                // discovery repeats the cycle 9, 1, connect.
                server.connect(server.connectTarget, server.connectType);
                break;
            }
        }
    }
}
}
