/*
 * Callback for a Bluetooth status event: message type, type and peer id.
 */
package app.listener;

public interface InfoListener {
    void onBluetoothStatus(int msgType, int type, int peerId);
}
