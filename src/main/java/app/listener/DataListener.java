/*
 * Callback for a data block together with its index, and for a whole frame.
 */
package app.listener;

public interface DataListener {
    void onData(byte[] data, int index);

    void onFrame(byte[] frame);
}
