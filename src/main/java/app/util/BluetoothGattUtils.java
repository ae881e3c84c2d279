/*
 * Helpers for BLE GATT work that tolerate nulls: looking up a service and then a characteristic by
 * UUID, checking whether the device supports Bluetooth LE, and forcing a GATT cache refresh
 * through reflection. The lookups chain, so a null gatt or service simply yields null down the
 * line.
 */
package app.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothGattUtils {
    public static final String TAG = "d8.h";

    /**
     * Returns null when gatt is null or the service UUID is not found.
     */
    public static BluetoothGattService getService(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = null;
        if (gatt != null)
            service = gatt.getService(uuid);
        return service;
    }

    public static BluetoothGattCharacteristic getCharacteristic(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic characteristic = null;
        if (service != null)
            characteristic = service.getCharacteristic(uuid);
        return characteristic;
    }

    /**
     * Queried through the application context, so any Context works.
     */
    public static boolean hasBluetoothLe(Context ctx) {
        return ctx.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 通过反射调用BluetoothGatt隐藏的refresh方法, 刷新设备缓存
     *
     * @param gatt
     * @return refresh的返回值, 失败时返回false
     */
    public static boolean refreshGatt(BluetoothGatt gatt) {
        boolean result = false;
        try {
            if (gatt != null) {
                // getMethod finds only public methods; if the lookup or the invoke fails, the
                // exception is logged and false is returned.
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (boolean) refresh.invoke(gatt);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "An exception occured while refreshing device");
        }
        return result;
    }
}
