package app.model;

import java.util.List;

/**
 * One channel of a channel-list frame: its id as text and the set bits of its 16-bit mask.
 */
public class ChannelEntry {
    public final String name;
    public final List<Integer> bits;

    public ChannelEntry(String name, List<Integer> bits) {
        this.name = name;
        this.bits = bits;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getBits() {
        return bits;
    }
}
