/*
 * Process-wide singleton that fans connect-failure events out to registered listeners.
 * ELinkBleServer reports a connect timeout here with code -1, from the main thread and right after
 * its own ConnectCallback.
 */
package ble;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide Bluetooth events for whoever registered, beside the server's own callback.
 */
public class BleEventHub {
    public static final BleEventHub INSTANCE = new BleEventHub();

    /**
     * notifyConnectFailed iterates a snapshot of this copy-on-write list, so a listener may add or
     * remove listeners from inside its callback without breaking the loop. A listener added twice
     * is notified twice, and each remove takes out only one copy.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onConnectFailed(String mac, int code);
    }

    public static BleEventHub getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs on the caller's thread, one listener after another in registration order.
     */
    public void notifyConnectFailed(String mac, int code) {
        for (Listener listener : listeners) {
            listener.onConnectFailed(mac, code);
        }
    }
}
