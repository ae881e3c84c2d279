/*
 * Callback interface with nine device notifications: pairing type and id, long, nibble and short
 * values, a MAC event with three data ints, and raw data as hex strings or an address.
 */
package app.listener;

public interface DeviceListener2 {
    void onPairData(int deviceType, int deviceId);

    void onLongValue(long value);

    void onNibble(int value);

    void onShortValue(int value);

    void onMacEvent(int type, String mac, int data2, int data3, int data4);

    void onRawPayload(int value, String hex);

    void onAddressEvent(String address);

    void onRawForward(String hex);

    void onRawData(String hex);
}
