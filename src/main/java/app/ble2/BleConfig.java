/*
 * Holds the Bluetooth UUIDs used for connections: fixed defaults, plus the active service, notify,
 * write and read UUIDs that configure sets and reset restores. Every configure overload passes
 * through to the five-argument form. That form replaces each null UUID with its default and stores
 * its boolean in configured. setPending records one device name with its own flag, and
 * checkPending returns that flag once for a matching name and otherwise returns configured. All
 * state is static, so every caller shares one active configuration.
 */
package app.ble2;

import android.text.TextUtils;

import java.util.UUID;

public class BleConfig {

    public static final UUID serviceUuidFef5 = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID serviceUuidLegacy = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    /**
     * Not final, unlike the UUIDs around it, so it can be reassigned at runtime.
     */
    public static UUID serviceUuidF0A0 = UUID.fromString("0000F0A0-0000-1000-8000-00805F9B34FB");
    /**
     * 默认的serviceUuid
     */
    public static final UUID defaultServiceUuid = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    /**
     * 默认的notifyUuid
     */
    public static final UUID defaultNotifyUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    /**
     * 默认的writeUuid
     */
    public static final UUID defaultWriteUuid = UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB");
    /**
     * Default read characteristic, used by configure whenever readUuid is null.
     */
    public static final UUID defaultReadUuid = UUID.fromString("0000FFE3-0000-1000-8000-00805F9B34FB");

    /**
     * 当前正在操作的serviceUuid
     */
    public static UUID activeServiceUuid = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");

    /**
     * 当前正在操作的notifyUuid
     */
    public static UUID activeNotifyUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    /**
     * 当前正在操作的writeUuid
     */
    public static UUID activeWriteUuid = UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB");

    /**
     * Reverts to defaultReadUuid on every configure call that passes no readUuid, including the
     * three-UUID overloads.
     */
    public static UUID activeReadUuid = UUID.fromString("0000FFE3-0000-1000-8000-00805F9B34FB");

    /**
     * 文件传输通道的serviceUuid
     */
    public static UUID transportServiceUuid = UUID.fromString("0000FFC0-0000-1000-8000-00805F9B34FB");
    /**
     * 文件传输通道的特征值(写入数据块, 通知块确认)
     */
    public static UUID transportNotifyUuid = UUID.fromString("0000FFC1-0000-1000-8000-00805F9B34FB");

    /**
     * Its tail is not the Bluetooth base suffix -0000-1000-8000-00805F9B34FB shared by the
     * 0000xxxx UUIDs here, so it cannot be shortened to a 16-bit form.
     */
    public static final UUID serviceUuidE0FF = UUID.fromString("0000E0FF-3C17-D293-8E48-14FE2E4DA212");

    public static final int modeC = 1;
    public static final int modeD = 2;
    public static final int modeE = 3;
    public static final int  modeF = 4;

    public static final int protocolVersion = 20190813;

    /**
     * These values 1 to 6 overlap modeC to modeF (1 to 4), so an int alone does not show which
     * group it came from.
     */
    public static final int modeT = 1;
    public static final int modeU = 2;
    public static final int modeV = 3;
    public static final int modeW = 4;
    public static final int modeX = 5;
    public static final int modeY = 6;

    /**
     * Starts true, is overwritten by the flag of each configure call, and is what checkPending
     * returns when no pending name matches.
     */
    public static boolean configured = true;
    public static boolean pendingFlag = true;
    /**
     * An empty string means nothing is pending; checkPending sets it back to empty after one
     * match.
     */
    public static String pendingName = "";

    /**
     * Restores all four active UUIDs to their defaults and sets configured to true; pendingName
     * and pendingFlag are left as they are.
     */
    public static void reset() {
        configure(null, null, null, null, true);
    }

    /**
     * 配置Ble连接操作的uuid
     * <p>
     * uuid可以为空，为空则使用默认的uuid
     *
     * @param serviceUuid
     * @param notifyUuid
     * @param writeUuid
     */
    public static void configure(UUID serviceUuid, UUID notifyUuid, UUID writeUuid) {
        // Passing null for readUuid sends a custom read UUID set earlier back to defaultReadUuid,
        // and configured becomes true.
        configure(serviceUuid, notifyUuid, writeUuid, null, true);
    }

    /**
     * 配置Ble连接操作的uuid
     * <p>
     * uuid可以为空，为空则使用默认的uuid
     *
     * @param serviceUuid
     * @param notifyUuid
     * @param writeUuid
     */
    public static void configure(UUID serviceUuid, UUID notifyUuid, UUID writeUuid,UUID readUuid) {
        configure(serviceUuid, notifyUuid, writeUuid, readUuid, true);
    }

    /**
     * 配置Ble连接操作的uuid
     * <p>
     * uuid可以为空，为空则使用默认的uuid
     *
     * @param serviceUuid
     * @param notifyUuid
     * @param writeUuid
     * @param flag
     */
    public static void configure(UUID serviceUuid, UUID notifyUuid, UUID writeUuid, UUID readUuid, boolean flag) {
        // Each UUID falls back on its own. For example, configure(customService, null, null, null,
        // false) keeps customService, uses FFE1, FFE2 and FFE3 for the characteristics, and sets
        // configured to false.
        if (serviceUuid == null) {
            activeServiceUuid = defaultServiceUuid;
        } else {
            activeServiceUuid = serviceUuid;
        }
        if (notifyUuid == null) {
            activeNotifyUuid = defaultNotifyUuid;
        } else {
            activeNotifyUuid = notifyUuid;
        }

        if (writeUuid == null) {
            activeWriteUuid = defaultWriteUuid;
        } else {
            activeWriteUuid = writeUuid;
        }
        if (readUuid == null) {
            activeReadUuid = defaultReadUuid;
        } else {
            activeReadUuid = readUuid;
        }
        configured = flag;
    }

    /**
     * 配置Ble连接操作的uuid
     * <p>
     * uuid可以为空，为空则使用默认的uuid
     *
     * @param serviceUuid
     * @param notifyUuid
     * @param writeUuid
     * @param flag
     */
    public static void configure(UUID serviceUuid, UUID notifyUuid, UUID writeUuid, boolean flag) {
        configure(serviceUuid, notifyUuid, writeUuid, null, flag);
    }

    /**
     * Example: with configured true, call setPending("ABC", false). Then checkPending("abc")
     * matches ignoring case, clears pendingName, resets pendingFlag to true and returns false, so
     * a second checkPending("abc") returns true. name must not be null while a pending name is
     * set, since equalsIgnoreCase is called on it. When pendingName is empty, the isEmpty check
     * short-circuits and name is never touched.
     */
    public static boolean checkPending(String name) {
        boolean flag = configured;
        if (!TextUtils.isEmpty(pendingName) && name.equalsIgnoreCase(pendingName)) {
            pendingName = "";
            flag = pendingFlag;
            pendingFlag = configured;
        }
        return flag;
    }


    /**
     * Only one pending entry exists: a second call replaces the first. A null or empty name leaves
     * nothing pending, because checkPending tests it with TextUtils.isEmpty.
     */
    public static void setPending(String name, boolean flag) {
        pendingName = name;
        pendingFlag = flag;
    }


    public static final int errorCodeA = 0x6E49;
    public static final int errorCodeB = 0x4854;

}
