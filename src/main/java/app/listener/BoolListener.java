/*
 * Callback interface that delivers one boolean flag through onFlag.
 */
package app.listener;

public interface BoolListener {
    void onFlag(boolean value);
}
