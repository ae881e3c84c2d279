/*
 * Builds short command byte arrays, each of which starts with a fixed code byte. The code byte
 * stands alone, is followed by one fixed or caller-given byte, or is put in front of a
 * caller-supplied body. Callers reach the builders through a lazily created shared instance that
 * holds no other state, so the builders can be called in any order. Every call returns a new
 * array, and input arrays are only read. Two builders do more: buildWeekdayMessage combines the
 * DataConverter day list with today's weekday, and buildTimedFrame packs several integers into
 * fixed positions.
 */
package app.ble;

import app.util.DataConverter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FrameBuilder {
    public static FrameBuilder instance;

    /**
     * The field is checked once without locking and again under the class lock, so the constructor
     * runs only if the field is still null after the lock is taken.
     */
    public static FrameBuilder getInstance() {
        if (instance == null) {
            synchronized (FrameBuilder.class) {
                if (instance == null) {
                    instance = new FrameBuilder();
                }
            }
        }
        return instance;
    }





    public byte[] buildFlagOn() {
        return new byte[]{(byte) 0x21, (byte) 0x01};
    }

    public byte[] buildByteValue(byte b) {
        return new byte[]{(byte) 0x11, b};
    }

    /**
     * The result is the two bytes 0x31 0x01 followed by the body, so a body of {0xAA} gives {0x31,
     * 0x01, 0xAA}. A null body throws NullPointerException when its length is read.
     */
    public byte[] wrapWithHeader1(byte[] body) {
        byte[] r = new byte[body.length + 2];
        r[0] = (byte) 0x31; r[1] = (byte) 0x01;
        System.arraycopy(body, 0, r, 2, body.length);
        return r;
    }

    /**
     * part2 starts at offset 2 + part1.length, so parts of 3 and 4 bytes give a 9-byte array with
     * part2 beginning at index 5.
     */
    public byte[] wrapWithTwoParts(byte[] part1, byte[] part2) {
        byte[] r = new byte[part1.length + part2.length + 2];
        r[0] = (byte) 0x31; r[1] = (byte) 0x02;
        System.arraycopy(part1, 0, r, 2, part1.length);
        System.arraycopy(part2, 0, r, 2 + part1.length, part2.length);
        return r;
    }

    public byte[] buildWeekdayMessage() {
        // Today's day is appended to a new ArrayList built from the getDayList result, so the add
        // changes only this copy.
        List<Integer> list = new ArrayList<>(DataConverter.getInstance().getDayList());
        int sysDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1; here Monday..Saturday become 1..6 and Sunday 7
        int extra = (sysDay == Calendar.SUNDAY) ? 7 : sysDay - 1;
        list.add(extra);
        byte[] payload = DataConverter.getInstance().encodeDayList(list);
        // The frame is one byte longer than the encoded payload, with 0x37 in front.
        byte[] frame = new byte[1 + payload.length];
        frame[0] = (byte) 0x37;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        return frame;
    }

    /**
     * Like the other single-code wrappers, this puts the code in index 0 and the body from index
     * 1, and the number in the method name is the decimal value of that code (0x1D is 29). An
     * empty body gives just the code byte.
     */
    public byte[] wrapWith29(byte[] body) {
        byte[] r = new byte[body.length + 1];
        r[0] = (byte) 0x1D;
        System.arraycopy(body, 0, r, 1, body.length);
        return r;
    }

    public byte[] wrapWith19(byte[] body) {
        byte[] r = new byte[body.length + 1];
        r[0] = (byte) 0x13;
        System.arraycopy(body, 0, r, 1, body.length);
        return r;
    }

    public byte[] buildTimedFrame(int opt, int pkg1, int pkg2, int interval) {
        byte[] body = new byte[8];
        body[0] = (byte) opt;
        // The bytes of pkg1 are copied from index 1, and body[5] is written after that copy, so it
        // replaces any fifth byte. A result longer than 7 bytes would throw
        // ArrayIndexOutOfBoundsException.
        byte[] pkgArr = DataConverter.intToBytes(pkg1);
        System.arraycopy(pkgArr, 0, body, 1, pkgArr.length);
        body[5] = (byte) pkg2;
        // The interval is stored big-endian in its low 16 bits, so 300 (0x012C) gives body[6] =
        // 0x01 and body[7] = 0x2C. opt and pkg2 keep only their low 8 bits.
        body[6] = (byte) ((interval >> 8) & 0xFF);
        body[7] = (byte) (interval & 0xFF);

        // The frame is always 9 bytes long: 0x17 followed by the 8-byte body.
        byte[] frame = new byte[9];
        frame[0] = (byte) 0x17;
        System.arraycopy(body, 0, frame, 1, body.length);
        return frame;
    }

    public byte[] buildPairWithByte(byte arg) {
        return new byte[]{(byte) 0x1F, arg};
    }

    public byte[] wrapWith11(byte[] body) {
        byte[] r = new byte[body.length + 1];
        r[0] = (byte) 0x0B;
        System.arraycopy(body, 0, r, 1, body.length);
        return r;
    }

    /**
     * The second byte is 1 for true and 0 for false, and the body starts at index 2.
     */
    public byte[] wrapWithFlag(byte[] body, boolean flag) {
        byte[] r = new byte[body.length + 2];
        r[0] = (byte) 0x1B;
        r[1] = flag ? (byte) 1 : (byte) 0;
        System.arraycopy(body, 0, r, 2, body.length);
        return r;
    }

    public byte[] wrapWith25(byte[] body) {
        byte[] r = new byte[body.length + 1];
        r[0] = (byte) 0x19;
        System.arraycopy(body, 0, r, 1, body.length);
        return r;
    }


    /**
     * These fixed builders return either a lone code byte or the code followed by a constant 0x01,
     * as here with 0x1A.
     */
    public byte[] buildCode26() {
        return new byte[]{(byte) 0x1A, (byte) 0x01};
    }

    public byte[] buildCode6() {
        return new byte[]{(byte) 0x06};
    }

    public byte[] buildCode8() {
        return new byte[]{(byte) 0x08};
    }

    public byte[] buildCode13() {
        return new byte[]{(byte) 0x0D};
    }

    public byte[] buildCode22() {
        return new byte[]{(byte) 0x16};
    }

    public byte[] buildCode2() {
        return new byte[]{(byte) 0x02};

    }

    public byte[] buildCode10() {
        return new byte[]{(byte) 0x0A};
    }

    public byte[] buildCode14() {
        return new byte[]{(byte) 0x0E};
    }

    public byte[] buildCode38() {
        return new byte[]{(byte) 0x26};
    }

    public byte[] buildCode18() {
        return new byte[]{(byte) 0x12};

    }

    public byte[] buildCode54() {
        return new byte[]{(byte) 0x36, (byte) 0x01};
    }

    public byte[] buildCode30() {
        return new byte[]{(byte) 0x1E};
    }

    public byte[] buildCode40() { return new byte[]{(byte) 0x28}; }

    public byte[] buildCode20() { return new byte[]{(byte) 0x14}; }

    public byte[] buildCode24() { return new byte[]{(byte) 0x18}; }

    public byte[] buildCode32() { return new byte[]{(byte) 0x20}; }

    public byte[] buildCode12() { return new byte[]{(byte) 0x0C}; }

    public byte[] buildCode44() { return new byte[]{(byte) 0x2C, (byte) 0x01};  }

    public byte[] buildCode28() {
        return new byte[]{(byte) 0x1C};
    }


    public byte[] wrapWith5(byte[] body) {
        byte[] r = new byte[body.length + 1];
        r[0] = (byte) 0x05;
        System.arraycopy(body, 0, r, 1, body.length);
        return r;
    }

    /**
     * The caller's byte follows the code 0x25, which is 37 in decimal.
     */
    public byte[] buildPairWith37(byte arg) {
        return new byte[]{(byte) 0x25, arg};
    }

    public byte[] wrapWith7(byte[] body) {
        byte[] r = new byte[body.length + 1];
        r[0] = (byte) 0x07;
        System.arraycopy(body, 0, r, 1, body.length);
        return r;
    }

    public byte[] wrapWith21(byte[] body) {
        byte[] r = new byte[body.length + 1];
        r[0] = (byte) 0x15;
        System.arraycopy(body, 0, r, 1, body.length);
        return r;
    }

    public byte[] wrapWith1(byte[] body) {
        byte[] r = new byte[body.length + 1];
        r[0] = (byte) 0x01;
        System.arraycopy(body, 0, r, 1, body.length);
        return r;
    }

    public byte[] wrapWith9(byte[] body) {
        byte[] r = new byte[body.length + 1];
        r[0] = (byte) 0x09;
        System.arraycopy(body, 0, r, 1, body.length);
        return r;
    }

    /**
     * 0x22 is 34 in decimal, and the trailing 0x01 matches the other two-byte fixed builders.
     */
    public byte[] buildCode34() {
        return new byte[]{(byte) 0x22, (byte) 0x01};
    }
}
