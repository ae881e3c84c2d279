/*
 * Callback that reports a single int status change through onStatusChanged.
 */
package app.listener;

public interface StatusListener {
    void onStatusChanged(int status);
}
