/*
 * Callback for an address string, a text string, and four sleep status fields.
 */
package app.listener;

public interface SettingsListener {
    void onAddress(String address);

    void onText(String text);

    void onSleepStatus(int flag, int time, int address, int type);
}
