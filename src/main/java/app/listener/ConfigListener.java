/*
 * Callback that delivers three device identifiers, cid, vid and pid, as ints.
 */
package app.listener;

public interface ConfigListener {
    void onDeviceIds(int cid, int vid, int pid);
}
