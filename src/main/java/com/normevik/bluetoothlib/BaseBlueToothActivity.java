/*
 * Base activity that binds to ELinkBleServer when it is created and unbinds when it is destroyed,
 * attaching its scan callback and disconnect listener once the binder arrives. onScanResult checks
 * each scan result's length, checksum and markers, decrypts encrypted packets with the key given
 * to startConnect, and passes the outcome to the subclass through onDataReceived. startConnect has
 * no effect until onBleServiceReady has run, because scanning needs bleServer.
 */
package com.normevik.bluetoothlib;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import ble.BleCallback;
import ble.DisconnectListener;

import com.normevik.bluetoothlib.server.ELinkBleServer;
import com.pinwang.ailinkble.CalmeVoPwdUtil;

import lifecycle.ActivityStack;

import model.BleResponse;

import androidx.annotation.NonNull;

import app.util.AppLog;
import app.util.HexUtils;

public abstract class BaseBlueToothActivity extends AppCompatActivity {
    /**
     * 日志TAG
     */
    public static String LOG_TAG = "com.normevik.bluetoothlib.BaseBlueToothActivity";

    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public ELinkBleServer bleServer;
    /**
     * 服务Intent
     */
    public Intent serviceIntent;
    /**
     * Set by startConnect and read for each encrypted result; while it is null, encrypted packets
     * report an error instead of being decrypted.
     */
    public int[] encryptKey = null;
    //绑定服务监听
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.info(getLogTag(), "服务与界面建立连接成功");
            // Callbacks are attached before onBleServiceReady, so a subclass that starts scanning
            // from that hook already receives results.
            bleServer = ((ELinkBleServer.ServerBinder) service).getService();
            bleServer.setBleCallback(bleCallback);
            //设置断开连接的监听
            bleServer.setDisconnectListener(mDisconnectListener);
            onBleServiceReady();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.debug(getLogTag(), "服务与界面连接断开");
            // With the reference cleared, startConnect and stopConnect do nothing until the
            // service connects again.
            bleServer = null;
            onBleServiceLost();
        }
    };

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * 绑定蓝牙服务
     */
    public final void bindBleService() {
        AppLog.info(LOG_TAG, "绑定服务");
        // A non-null intent means a bind is already in place, so repeated calls do not bind twice;
        // unbindBleService clears it so the activity can bind again.
        if (serviceIntent == null) {
            //绑定服务
            serviceIntent = new Intent(this, ELinkBleServer.class);
            if (serviceConnection != null) {
                bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    public BleCallback bleCallback = new BleCallback() {
        @Override
        public void onScanResult(BleResponse result) {
            if (result.isEncrypted()) {
                int model = result.getModel();
                int digit = result.getDigit();
                int label = result.getLabel();
                byte[] rawData = result.getRawData();
                // An encrypted packet needs at least 20 bytes: the checksum at index 9 and the ten
                // encrypted bytes at indexes 10 to 19.
                if (rawData == null || rawData.length < 20) {
                    return;
                }

                byte verificationCode = rawData[9];
                byte[] encryptData = new byte[10];
                System.arraycopy(rawData, 10, encryptData, 0, encryptData.length);
                byte calculation = computeChecksum(encryptData);
                if (verificationCode != calculation) {
                    onError("校验和错误");
                    return;
                }

                // Only packets with model 1, digit 16 and label 2 are decrypted; any other packet
                // that passes the checksum is dropped without a callback.
                if (model == 1 && digit == 16 && label == 2) {
                    if (encryptKey == null) {
                        onError("没有传密钥");
                        return;
                    }
                    byte[] decryptedData = CalmeVoPwdUtil.decryptKeyInt(encryptKey, encryptData, true);
                    // The hex string shows the ten bytes as received, while the data argument
                    // carries the decrypted bytes.
                    String hexString = HexUtils.bytesToHexSpaced(encryptData);
                    onDataReceived(result.getMac(), hexString, decryptedData, true);
                }
            } else {
                byte[] originData = result.getRawData();
                if (originData == null || originData.length < 15) {
                    return;
                }
                // Bytes 6 and 7 form a big-endian 16-bit keyword, and masking with 255 stops sign
                // extension, so the bytes 0x00 and 0x02 give 2, the only value forwarded.
                int keyword = ((originData[6] & 255) << 8) | (originData[7] & 255);

                if (keyword == 2) {
                    String hex = HexUtils.bytesToHexSpaced(originData);
                    onDataReceived(result.getMac(), hex, originData, false);
                }
            }
        }

        @Override
        public boolean onFilter(BleResponse result) {

            return true;
        }
    };
    public DisconnectListener mDisconnectListener = new DisconnectListener() {
        @Override
        public void onDisconnected() {
            onDeviceDisconnected();
        }
    };

    public static byte computeChecksum(byte[] data) {
        return sumBytes(data);
    }

    public static byte sumBytes(byte[] bytes) {
        // The sum is kept in a byte and wraps modulo 256: 0x7F plus 0x01 gives 0x80, read as -128,
        // and that wrapped value is what gets compared with the checksum byte.
        byte sum = 0;
        for (byte b : bytes) sum += b;
        return sum;
    }

    @SuppressLint("MissingPermission")
    public void startConnect(long timeout, int[] key) {
        // The key is stored even when no service is bound, so it applies to later results; the
        // scan itself starts only if bleServer is set.
        encryptKey = key;
        if (bleServer != null) {
            bleServer.startScan(timeout);
        }
    }

    public abstract void onBleServiceReady();

    public abstract void onBleServiceLost();

    public void onError(String error) {}

    public void stopConnect() {
        if (bleServer != null) {
            bleServer.stopScan();
        }
    }

    public abstract void onBeforeUnbind();

    public abstract void onDataReceived(String mac, String hex, byte[] data, boolean isEncrypted);

    public abstract void onDeviceDisconnected();

    /**
     * 解绑蓝牙服务
     */

    public final void unbindBleService() {
        // The subclass hook runs before the service is unbound.
        onBeforeUnbind();
        if (serviceConnection != null && serviceIntent != null) {
            unbindService(serviceConnection);
        }
        serviceIntent = null;
    }

    /**
     * 初始化服务
     */
    public final void initService() {
        bindBleService();
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        initService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info(LOG_TAG, "onDestroy");
        unbindBleService();
    }
}
