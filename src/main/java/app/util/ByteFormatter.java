package app.util;

/**
 * Turns frame bytes into the text that listeners and logs show.
 */
public class ByteFormatter {
    public static ByteFormatter instance;

    public static ByteFormatter getInstance() {
        if (instance == null) {
            synchronized (ByteFormatter.class) {
                if (instance == null) {
                    instance = new ByteFormatter();
                }
            }
        }
        return instance;
    }

    /**
     * UTF-8 text of the bytes; an empty array gives "".
     */
    public String toText(byte[] bytes) {
        String text = HexUtils.hexBytesToUtf8(bytes);
        return text == null ? "" : text;
    }

    /**
     * Two bytes as "major.minor", both unsigned: 0x01 0x0C gives "1.12".
     */
    public String formatPair(byte[] pair) {
        return (pair[0] & 0xFF) + "." + (pair[1] & 0xFF);
    }

    /**
     * Decimal value left-padded with zeros to width digits: (7, 2) gives "07".
     */
    public String padNumber(int value, int width) {
        return String.format("%0" + width + "d", value);
    }

    /**
     * Spaced hex for logs, e.g. "a6 02 ".
     */
    public String format(byte[] bytes) {
        return HexUtils.bytesToHexSpaced(bytes);
    }
}
