/*
 * Callback that delivers a key event as a command byte and a value byte.
 */
package app.listener;

public interface KeyListener {
    void onKey(byte command, byte value);
}
