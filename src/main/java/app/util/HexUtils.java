/*
 * Converts between bytes, hex text and bits: bytes to two-digit lowercase hex (with or without
 * trailing spaces), hex text back to bytes, strings to uppercase hex, and single bytes to bit
 * fields. Several methods chain through each other, such as hexBytesToUtf8 going through
 * bytesToHex and textHexToBytes going through stringToHex, each turning bytes into hex and
 * straight back.
 */
package app.util;

import java.io.UnsupportedEncodingException;

public class HexUtils {

    /**
     * 将指定byte 数组转换成 byte[0] + " " + byte[1] + " " +.. + byte[n] + " " <br>
     * 例如: 输出 "0a 1b 00 ff "
     * 如果 数组为空 即null 返回 “”
     */
    public static String bytesToHexSpaced(byte[] b) {
        if (b == null)
            return "";
        StringBuilder sb = new StringBuilder();
        String stmp = "";
        for (byte i : b) {
            // 确保 是 小于 255 的 正数
            stmp = Integer.toHexString(i & 0XFF);
            if (stmp.length() == 1) {
                sb.append("0").append(stmp);
            } else {
                sb.append(stmp);
            }
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * 将指定byte 数组转换成 byte[0][1][2][3] <br>
     * 例如: 输出 "0a1b00ff"
     * 如果 数组为空 即null 返回 “”
     */
    public static String bytesToHex(byte[] b) {
        if (b == null)
            return "";
        StringBuilder sb = new StringBuilder();
        String stmp = "";
        for (byte i : b) {
            // 确保 是 小于 255 的 正数
            stmp = intToHex(i & 0XFF);
            if (stmp.length() == 1) {
                sb.append("0").append(stmp);
            } else {
                sb.append(stmp);
            }
        }
        return sb.toString();
    }

    public static byte hexCharToByte(char ch) {
        // Expects uppercase hex; any other character, lowercase included, yields -1, so callers
        // uppercase first.
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    /**
     * 将byte数组按utf-8解码成字符(文本), 数组为空时返回null
     */
    public static String hexBytesToUtf8(byte[] b) {
        int j = 0;
        // Bytes go to hex and back unchanged, so the result is just the input decoded as UTF-8;
        // null or empty input gives null.
        String str = bytesToHex(b);
        if (str != null && !str.equals("")) {
            try {
                str = str.toUpperCase();
                int l = str.length() / 2;
                byte[] result = new byte[l];
                for (int i = 0; i < l; ++i) {
                    String tmp = str.substring(i * 2, i * 2 + 2);
                    result[i] = (byte) (Integer.parseInt(tmp, 16));
                    j++;
                }
                return new String(result, 0, j, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                return str;
            }
        }
        return null;
    }

    /**
     * 提取byte里的某些位
     *
     * @param b
     * @param start 提取的开始位
     * @param len   提取的长度
     * @return 提取得到的值
     */
    public static int extractBits(byte b, int start, int len) {
        // The shift moves bit start to bit 0 and the mask keeps the len low bits; for example,
        // 0xB4 (10110100) with start 2 and len 3 gives 101 = 5. A negative byte is sign-extended,
        // so bits past bit 7 read as 1.
        int result = (b >> start) & (0xFF >> (8 - len));
        return result;
    }

    /**
     * 将字节变成位,从低位到高位
     */
    public static int[] byteToBits(byte b) {
        int[] bits = new int[8];

        for (byte i = 0; i < 8; i++) {
            // bits[0] is the least significant bit; for example, 0x05 gives 1,0,1,0,0,0,0,0.
            bits[i] = (b >> i) & 1;
        }

        return bits;
    }

    public static String intToHex(int a) {
        return Integer.toHexString(a);
    }

    /*** 将字符串(默认编码)的字节转换成大写十六进制文本
     */
    public static String stringToHex(String s) {
        String str = "0123456789ABCDEF";
        char[] hexs = str.toCharArray();
        StringBuilder sb = new StringBuilder("");
        // Uses the platform default charset, so output for non-ASCII text depends on it; ASCII "A"
        // gives "41".
        byte[] bs = s.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(hexs[bit]);
            bit = bs[i] & 0x0f;
            sb.append(hexs[bit]);
        }
        return sb.toString().trim();
    }

    /*** 将十六进制文本转换成byte数组
     */
    public static byte[] hexToBytes(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        s = s.toUpperCase();
        // An odd trailing character is dropped; for example, "0a1b" becomes {0x0A, 0x1B}.
        int len = s.length() / 2;
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[len];
        int pos;
        for (int i = 0; i < len; i++)
        {
            pos = i * 2;
            bytes[i] = (byte) (hexCharToByte(chars[pos]) << 4 | hexCharToByte(chars[pos + 1]));
        }
        return bytes;
    }

    /*** 将文本转换成十六进制文本后, 再转换成byte数组
     */
    public static byte[] textHexToBytes(String s) {
        // The result equals the string's default-charset bytes; an empty string returns null.
        String hex=stringToHex(s);
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        int len = hex.length() / 2;
        char[] chars = hex.toCharArray();
        byte[] bytes = new byte[len];
        int pos;
        for (int i = 0; i < len; i++)
        {
            pos = i * 2;
            bytes[i] = (byte) (hexCharToByte(chars[pos]) << 4 | hexCharToByte(chars[pos + 1]));
        }
        return bytes;
    }
}
