/*
 * Callback that reports, as one boolean, whether the handshake succeeded.
 */
package app.listener;

public interface HandshakeListener {
    void onHandshakeResult(boolean success);
}
