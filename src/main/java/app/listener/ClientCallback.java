/*
 * Callback for tag text changes, parsed ChannelEntry lists, and a no-argument sendInfo call.
 */
package app.listener;

import app.model.ChannelEntry;

import java.util.List;

public interface ClientCallback {
    void onTagChanged(String tag);

    void onDeviceList(List<ChannelEntry> channels);

    void sendInfo();
}
