/*
 * Callback that reports an error together with a single command byte.
 */
package app.listener;

public interface ErrorListener {
    void onError(byte command);
}
