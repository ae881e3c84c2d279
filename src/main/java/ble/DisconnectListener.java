/*
 * Single-method callback; ELinkBleServer calls onDisconnected on the main thread after its GATT
 * connection drops.
 */
package ble;

/**
 * 断开连接监听
 */
public interface DisconnectListener {
    void onDisconnected();
}
