package ble;

import model.BleResponse;

/**
 * 扫描结果回调: onFilter decides which results reach onScanResult.
 */
public interface BleCallback {
    void onScanResult(BleResponse result);

    boolean onFilter(BleResponse result);
}
