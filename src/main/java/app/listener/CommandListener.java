/*
 * Callback interface with seven command-result notifications: several single int values, an int
 * triple, and a device id with three strings.
 */
package app.listener;

public interface CommandListener {
    void onValue16(int value);

    void onByteValue(int value);

    void onSingleValue(int value);

    void onValue18(int value);

    void onTriple(int v1, int v2, int v3);

    void onStringTriple(int deviceId, String v1, String v2, String v3);

    void onByteCommand(int value);
}
