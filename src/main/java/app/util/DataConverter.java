package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Day lists and integers as frame bytes.
 */
public class DataConverter {
    public static DataConverter instance;

    public static DataConverter getInstance() {
        if (instance == null) {
            synchronized (DataConverter.class) {
                if (instance == null) {
                    instance = new DataConverter();
                }
            }
        }
        return instance;
    }

    /**
     * The days of the week as the device numbers them, Monday 1 to Sunday 7.
     */
    public List<Integer> getDayList() {
        List<Integer> days = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            days.add(day);
        }
        return days;
    }

    /**
     * One byte a day, in list order.
     */
    public byte[] encodeDayList(List<Integer> days) {
        byte[] out = new byte[days.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) days.get(i).intValue();
        }
        return out;
    }

    /**
     * Four bytes, big-endian: 0x01020304 gives 01 02 03 04.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
