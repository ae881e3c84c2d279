/*
 * Callback that hands over one received byte array through onReceive.
 */
package app.listener;

public interface ReceiveCallback {
    void onReceive(byte[] data);
}
