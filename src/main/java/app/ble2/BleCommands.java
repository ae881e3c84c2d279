/*
 * Defines byte opcodes for command frames, head and tail markers for two frame kinds, int response
 * codes and a set of mode strings. Every value is a compile-time constant, so callers inline it
 * and must be recompiled when a value here changes.
 */
package app.ble2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BleCommands {
    /**
     * commandUpperX and commandUpperZ share 0x01, and commandUpperY shares 0x02 with
     * commandUpperA2, so two such names cannot be case labels in one switch, and a received byte
     * cannot tell them apart.
     */
    public static final byte commandUpperW = 0x00;
    public static final byte commandUpperX = 0x01;
    public static final byte commandUpperZ = 0x01;
    public static final byte commandUpperY = 0x02;

    public static final byte commandUpperB3 = 0x03;

    public static final byte commandUpperA2 = 0x02;

    /**
     * The cast is needed because 0xA7 and 0xA6 exceed the byte range; they are stored as -89 and
     * -90, so comparisons with received data must use byte values, not ints. The tails 0x6A and
     * 0x7A fit without a cast.
     */
    public static final byte dataFrameHead = (byte) 0xa7;
    public static final byte commandFrameHead = (byte) 0xA6;
    public static final byte commandFrameTail = 0x6A;
    public static final byte dataFrameTail = 0x7A;
    public static final byte commandLowerL = 0X0A;

    public static final byte commandLowerE = 0X01;
    public static final byte commandLowerH = 0x06;
    public static final byte commandLowerT = 0x14;
    public static final byte commandUpperS = 0x34;
    public static final byte commandUpperQ = 0x2C;
    public static final byte commandUpperN = 0x29;
    public static final byte commandUpperM = 0x28;
    public static final byte commandUpperP = 0x2B;

    public static final byte commandUpperO = 0x2A;
    public static final byte commandUpperR = 0x31;

    public static final byte commandUpperT = 0x36;

    public static final byte commandUpperU = 0x37;
    public static final byte commandUpperV = 0x38;
    public static final byte commandUpperK = 0x25;
    public static final byte commandUpperJ = 0x24;
    public static final byte commandUpperL = 0x26;

    public static final byte commandUpperA = 0x1B;

    public static final byte commandUpperC = 0x1D;

    public static final byte commandUpperB = 0x1C;
    public static final byte commandLowerM = 0x0B;
    public static final byte commandLowerN = 0x0C;

    public static final byte commandLowerO = 0x0D;

    public static final byte commandLowerP = 0x0E;

    /**
     * commandLowerQ through commandLowerZ cover 0x11 to 0x1A with no gaps, and commandUpperA
     * through commandUpperL continue from 0x1B to 0x26.
     */
    public static final byte commandLowerQ = 0x11;
    public static final byte commandLowerI = 0x07;

    public static final byte commandLowerY = 0x19;
    public static final byte commandLowerR = 0x12;

    public static final byte commandLowerK = 0x09;

    public static final byte commandLowerZ = 0x1A;

    /**
     * Written in decimal, unlike its neighbours; 2, 5 and 8 are the same values as 0x02, 0x05 and
     * 0x08.
     */
    public static final byte commandLowerF = 2;

    public static final byte commandLowerG = 5;
    public static final byte commandLowerJ = 8;

    public static final byte commandLowerS = 0x13;

    public static final byte commandLowerU = 0x15;

    public static final byte commandLowerV = 0x16;

    public static final byte commandLowerW = 0x17;

    public static final byte commandLowerX = 0x18;

    /**
     * Response codes are ints because 0x80 and above do not fit a signed byte. A received (byte)
     * 0x80 is -128, so it equals responseC0 (128) only after masking with & 0xFF.
     */
    public static final int responseC0 = 0x80;

    public static final int responseD0 = 0x81;

    public static final int responseE0 = 0x82;
    public static final int responseF0 = 0x83;

    public static final int responseG0 = 0x84;

    public static final int responseH0 = 0x85;
    public static final int responseI0 = 0x86;

    public static final int responseJ0 = 0x87;
    public static final int responseK0 = 0x88;

    public static final int responseL0 = 0x93;
    public static final int responseM0 = 0x94;

    public static final byte commandUpperD = 0x1E;
    public static final byte commandUpperE = 0x1F;
    public static final byte commandUpperF = 0x20;
    public static final byte commandUpperG = 0x21;
    public static final byte commandUpperH = 0x22;
    public static final byte commandUpperI = 0x23;

    /**
     * SOURCE retention drops this annotation at compile time, so reflection cannot find it. Its
     * members are implicitly public static final String constants "1" to "6".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeAnnotation {
        String mode1 = "1";
        String mode2 = "2";
        String mode3 = "3";
        String mode4 = "4";
        String mode5 = "5";
        String mode6 = "6";
    }
}
