/*
 * Callback interface with a single no-argument acknowledgement notification, onAck.
 */
package app.listener;

public interface AckListener {
    void onAck();
}
