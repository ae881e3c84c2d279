package com.normevik.bluetoothlib.server;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ble.BleEventHub;

import app.util.AppLog;

/**
 * Runs on the looper it is given. Message codes with no case are ignored.
 */
public class ELinkBleServer$MessageHandler extends Handler {
    public final ELinkBleServer server;

    public ELinkBleServer$MessageHandler(ELinkBleServer server, Looper looper) {
        super(looper);
        this.server = server;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5: {
                BluetoothGatt gatt = (BluetoothGatt) msg.obj;
                if (gatt != null) {
                    gatt.discoverServices();
                    AppLog.info(ELinkBleServer.getLogTag(), "获取蓝牙服务");
                    //获取服务超时超时
                    ELinkBleServer.getHandler(server).removeMessages(7);
                    ELinkBleServer.getHandler(server).sendEmptyMessageDelayed(7, ELinkBleServer.getConnectTimeout(server));
                }
                break;
            }
            case 2: {
                // Only a positive arg1 triggers the disconnect callback and stops the scan;
                // sendEmptyMessage leaves arg1 at 0.
                if (msg.arg1 > 0) {
                    if (ELinkBleServer.getCallbackResult(server) != null) {
                        ELinkBleServer.getCallbackResult(server).onDisconnected();
                    }
                    server.stopScan();
                }

                break;
            }
            case 7: {
                if (ELinkBleServer.getConnectGatt(server) != null) {
                    // mac is read here because the gatt is set to null below and the failure
                    // callback still needs the address.
                    String mac = ELinkBleServer.getConnectGatt(server).getDevice().getAddress();
                    AppLog.debug(ELinkBleServer.getLogTag(), "连接超时:" + ELinkBleServer.getConnectGatt(server) + "||mac:" + mac);
                    if (ELinkBleServer.getConnectGatt(server) != null) {
                        ELinkBleServer.getConnectGatt(server).disconnect();
                    }
                    if (ELinkBleServer.getConnectGatt(server) != null) {
                        ELinkBleServer.getConnectGatt(server).close();
                    }
                    ELinkBleServer.setConnectGatt(server, null);
                    ELinkBleServer.setConnectDevice(server, null);
                    // The failure is reported with code -1 to both the registered callback and the
                    // event hub.
                    ELinkBleServer.runCallback(server, () -> {
                        if (ELinkBleServer.getCallbackResult(server) != null) {
                            ELinkBleServer.getCallbackResult(server).onConnectFailed(mac, -1);
                        }
                        BleEventHub.getInstance().notifyConnectFailed(mac, -1);
                    });
                } else {
                    AppLog.debug(ELinkBleServer.getLogTag(), "蓝牙连接超时:mConnectGatt=null");
                    ELinkBleServer.getHandler(server).sendEmptyMessage(2);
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
                server.connect(ELinkBleServer.getConnectTarget(server), ELinkBleServer.getConnectType(server));
                break;
            }
        }
    }
}
