/*
 * Decodes byte frames from a Bluetooth link and hands each decoded value to whichever listener is
 * registered for that kind of frame. onReceive reads the first byte as a command code and routes
 * the whole frame to one handler method. Each handler checks the frame length, pulls
 * fixed-position fields out as unsigned or signed numbers, hex strings or colon-joined text, and
 * then calls its listener through runOnMainThread. Most handlers report a frame that is too short
 * by passing its command byte to errorListener. The listener fields are shared state and are read
 * only when the queued callback runs, not when the frame arrives.
 */
package app.ble;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.AppLog;
import app.util.ByteFormatter;
import app.util.HexUtils;

import app.listener.AckListener;
import app.listener.BoolListener;
import app.listener.ClientCallback;
import app.listener.CommandListener;
import app.listener.ConfigListener;
import app.listener.DeviceListener;
import app.listener.DeviceListener2;
import app.listener.ErrorListener;
import app.listener.InfoListener;
import app.listener.KeyListener;
import app.listener.SettingsListener;

import app.model.ChannelEntry;

import java.util.ArrayList;
import java.util.List;

public class PacketDispatcher {
    /**
     * Log tag for AppLog calls: the fully qualified class name.
     */
    public String tag = PacketDispatcher.class.getName();
    /**
     * Every listener below may stay null; each callback checks for null on the main thread and
     * drops the event if no listener is set, so a listener set before the queued runnable runs
     * still receives that event.
     */
    public SettingsListener textListener;
    public BoolListener boolListener;
    public CommandListener dataListener;
    public AckListener ackListener;
    public KeyListener keyListener;
    public ConfigListener statusListener;
    public DeviceListener2 deviceListener;
    public ErrorListener errorListener;
    public InfoListener bluetoothListener;
    public ClientCallback infoListener;
    public DeviceListener sensorListener;

    public void setStatusListener(ConfigListener statusListener) {
        this.statusListener = statusListener;
    }
    public void setBluetoothListener(InfoListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
    }
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }
    public void setTextListener(SettingsListener listener) {
        this.textListener = listener;
    }
    public void setBoolListener(BoolListener boolListener) {
        this.boolListener = boolListener;
    }
    public void setDataListener(CommandListener listener) {
        this.dataListener = listener;
    }
    public void setAckListener(AckListener ackListener) {
        this.ackListener = ackListener;
    }
    public void setKeyListener(KeyListener listener) {
        this.keyListener = listener;
    }
    public void setInfoListener(ClientCallback infoListener) {
        this.infoListener = infoListener;
    }
    public void setSensorListener(DeviceListener listener) {
        this.sensorListener = listener;
    }
    public void setDeviceListener(DeviceListener2 listener) {
        this.deviceListener = listener;
    }

    /**
     * Decodes both payload bytes as unsigned 0..255, e.g. frame 0x84 0x02 0x05 gives deviceType 2
     * and deviceId 5. A one-byte frame reports its command byte to errorListener.
     */
    public final void handlePairData(byte[] bytes) {
        if (bytes.length >= 2) {
            int deviceType = bytes[0] & 0xFF;
            int deviceId = bytes[1] & 0xFF;
            runOnMainThread(() -> {
                if (deviceListener != null) {
                    deviceListener.onPairData(deviceType, deviceId);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Serves all the command codes grouped in the first case of onReceive. The raw signed command
     * and value bytes reach keyListener; extra bytes are ignored and a one-byte frame is dropped
     * with no error.
     */
    public final void handleUnknownCommand(byte[] bytes) {
        if (bytes.length >= 2) {
            byte cmd = bytes[0];
            byte val = bytes[1];
            runOnMainThread(() -> {
                if (keyListener != null) {
                    keyListener.onKey(cmd, val);
                }
            });
        }
    }
    /**
     * Entry point for a received frame. Logging happens before the empty check, and an empty frame
     * is ignored after it. Every handler receives the full frame, command byte included, so
     * payload fields start at index 1.
     */
    public void onReceive(byte[] bytes) {
        AppLog.info(tag, "接收特殊的数据" + HexUtils.bytesToHexSpaced(bytes));
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // Java bytes are signed, so the negative case labels match codes of 0x80 and above: -128
        // is 0x80 and -108 is 0x94. A code with no case label falls through the switch and is
        // ignored silently.
        byte command = bytes[0];//指令
        switch (command) {
            case 1:
            case 5:
            case 7:
            case 9:
            case 11:
            case 17:
            case 19:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
            case 29:
            case 31:
            case 33:
            case 34:
            case 55:
                AppLog.print("return cmd:" + command);
                handleUnknownCommand(bytes);
                break;
            case 2:
                handleText(bytes);
                break;
            case 49:
                handleBoolFlag(bytes);
                break;
            case 13:
                handleAddress(bytes);
                break;
            case -128:
                handleShortValue(bytes);
                break;
            case -121:
                handleRawForward(bytes);
                break;
            case -126:
                handleMacEvent(bytes);
                break;

            case 56:
                handleCaptureAck(bytes);
                break;
            case -125:
                handleNibble(bytes);
                break;
            case 24:
                handleSleepStatus(bytes);
                break;
            case 6:
                handleValue16(bytes);
                break;
            case 18:
                handleValue18(bytes);
                break;
            case 22:
                handleByteValue(bytes);
                break;

            case -124:
            case -122:
            case -120:
                handlePairData(bytes);
                break;
            case -108:
                handleRawData(bytes);
                break;
            case 44:
                handleChannelListArray(bytes);
                break;
            case 28:
                Log.e("time", "同步时间");
                handleStatusArray(bytes);
                break;
            case -109:
                handleLongValue(bytes);
                break;
            case 10:
                handleSingleValue(bytes);
                break;
            case 14:
                handleVersion(bytes);
                break;
            case 12:
                handleByteCommand(bytes);
                break;
            case 38:
                handleBluetoothStatus(bytes);
                break;
            case 40:
                handleSensorPair(bytes);
                break;

            case 8:
                handleTriple(bytes);
                break;
            case 20:
                handleStringTriple(bytes);
                break;
            case 30:
                handleDeviceIds(bytes);
                break;
            case -123:
                handleAddressEvent(bytes);
                break;
            case -127:
                handleRawPayload(bytes);
                break;
        }
    }

    /**
     * Big-endian 16-bit unsigned value from bytes 1 and 2, e.g. 0x01 0x2C gives 256 + 44 = 300,
     * range 0..65535.
     */
    public final void handleValue16(byte[] bytes) {
        if (bytes.length >= 3) {
            int value = (bytes[1] & 0xFF) << 8;
            value += bytes[2] & 0xFF;
            int result = value;
            runOnMainThread(() -> {
                if (dataListener != null) {
                    dataListener.onValue16(result);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Needs at least six payload bytes but formats every payload byte, so longer frames give
     * longer strings. Each byte becomes an unsigned decimal followed by a colon, e.g. payload 10
     * 20 30 40 50 60 gives "10:20:30:40:50:60".
     */
    public final void handleAddress(byte[] bytes) {
        if (bytes.length >= 7) {
            int len = bytes.length - 1;
            byte[] data = new byte[len];
            System.arraycopy(bytes, 1, data, 0, len);
            String value;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                int cout = data[i] & 0xff;
                sb.append(cout).append(":");
            }
            // Removes the colon after the last number; the length check guarantees the builder is
            // never empty here.
            sb.deleteCharAt(sb.length() - 1);
            value = sb.toString();
            runOnMainThread(() -> {
                if (textListener != null) {
                    textListener.onAddress(value);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Forwards byte 1 as unsigned 0..255 to onByteValue; later bytes are ignored.
     */
    public final void handleByteValue(byte[] bytes) {
        if (bytes.length >= 2) {
            int value = bytes[1] & 0xFF;
            runOnMainThread(() -> {
                if (dataListener != null) {
                    dataListener.onByteValue(value);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Has no length check: the onReceive guard ensures at least the command byte exists, and a
     * one-byte frame gives an empty array to toText. All bytes after the command byte are
     * converted.
     */
    public final void handleText(byte[] bytes) {
        int msgLen = bytes.length;
        int len = msgLen - 1;
        byte[] data = new byte[len];
        System.arraycopy(bytes, 1, data, 0, len);
        String v = ByteFormatter.getInstance().toText(data);
        runOnMainThread(() -> {
            if (textListener != null) {
                textListener.onText(v);
            }
        });
    }
    /**
     * Same decoding as handleByteValue, forwarded to onSingleValue instead.
     */
    public final void handleSingleValue(byte[] bytes) {
        if (bytes.length >= 2) {
            int value = bytes[1] & 0xFF;
            runOnMainThread(() -> {
                if (dataListener != null) {
                    dataListener.onSingleValue(value);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Splits byte 1 into nibbles and reads byte 2 unsigned, e.g. 0x21 0x07 gives msgType 1, type
     * 2, peerId 7.
     */
    public final void handleBluetoothStatus(byte[] bytes) {
        if (bytes.length >= 3) {
            int msgType = bytes[1] & 0xf;
            int type = (bytes[1] & 0xf0) >> 4;
            int peerId = bytes[2] & 0xFF;
            runOnMainThread(() -> {
                if (bluetoothListener != null) {
                    // Logs the full frame only when a listener is present, because the logging
                    // runs inside the null check.
                    AppLog.info(tag, "蓝牙状态" + HexUtils.bytesToHexSpaced(bytes));
                    bluetoothListener.onBluetoothStatus(msgType, type, peerId);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Builds one display string from nine payload bytes. Bytes 1 and 2 go through toText. Byte 3
     * is zero-padded to two digits before "H", e.g. 5 becomes "05H". Byte 4 comes before "S". Byte
     * 5 is divided by ten as a float, so 25 appends "2.5". A dot and byte 6 follow, then "_", byte
     * 7 plus 2000, and bytes 8 and 9 through padNumber with width 2.
     */
    public final void handleVersion(byte[] bytes) {
        if (bytes.length >= 10) {
            StringBuilder hh = new StringBuilder();
            byte[] sub = new byte[]{bytes[1], bytes[2]};
            hh.append(ByteFormatter.getInstance().toText(sub));
            int h = bytes[3] & 0xFF;
            if (h < 10) {
                hh.append("0");
            }
            hh.append(h);
            hh.append("H");
            hh.append(bytes[4] & 0xFF);
            hh.append("S");
            float s = (bytes[5] & 0xFF) / 10.0f;
            hh.append(s);
            hh.append(".");
            hh.append(bytes[6] & 0xFF);
            hh.append("_");
            hh.append((bytes[7] & 0xFF) + 2000);
            hh.append(ByteFormatter.getInstance().padNumber(bytes[8] & 0xFF, 2));
            hh.append(ByteFormatter.getInstance().padNumber(bytes[9] & 0xFF, 2));
            AppLog.verbose(tag, "版本号:" + hh.toString());
            runOnMainThread(() -> {
                if (infoListener != null) {
                    infoListener.onTagChanged(hh.toString());
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Same decoding as handleByteValue, forwarded to onValue18.
     */
    public final void handleValue18(byte[] bytes) {
        if (bytes.length >= 2) {
            int value = bytes[1] & 0xFF;
            runOnMainThread(() -> {
                if (dataListener != null) {
                    dataListener.onValue18(value);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Needs six bytes but reads only bytes 1 to 4, mixing unsigned and signed reads as written,
     * e.g. bytes 10 3 20 4 give v1 = 13, v2 = 3, v3 = 24.
     */
    public final void handleTriple(byte[] bytes) {
        if (bytes.length >= 6) {
            int v1 = (bytes[1]&0xFF) + bytes[2];
            int v2 = bytes[2]&0xFF;
            int v3 = (bytes[3]&0xFF) + bytes[4];
            runOnMainThread(() -> {
                if (dataListener != null) {
                    dataListener.onTriple(v1, v2, v3);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Needs at least two payload bytes, stricter than the >= 2 checks elsewhere. The payload is
     * copied and passed as a hex string.
     */
    public final void handleRawData(byte[] bytes) {
        if (bytes.length > 2) {
            int len = bytes.length - 1;
            byte[] data = new byte[len];
            System.arraycopy(bytes, 1, data, 0, len);
            runOnMainThread(() -> {
                if (deviceListener != null) {
                    deviceListener.onRawData(HexUtils.bytesToHex(data));
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * The flag is true only when byte 1 is zero; any nonzero value gives false. A frame without
     * byte 1 is dropped silently.
     */
    public final void handleBoolFlag(byte[] bytes) {
        if (bytes.length >= 2) {
            boolean value = bytes[1] == 0x00;
            runOnMainThread(() -> {
                if (boolListener != null) {
                    boolListener.onFlag(value);
                }
            });
        }
    }
    /**
     * Bits 0, 1 and 2 of byte 1 choose which big-endian 16-bit fields are present. An absent field
     * stays -1. For example, flag 0x05 decodes CID from bytes 2-3 and PID from bytes 6-7, while
     * VID stays -1. All eight bytes are required even when the flag selects fewer fields.
     */
    public final void handleDeviceIds(byte[] bytes) {
        if (bytes.length >= 8) {
            int flag = bytes[1];
            int cid = -1;
            if ((flag & 0x01) == 0X01 ) {//CID
                cid = ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF);
            }
            int vid = -1;
            if ((flag >> 1 & 0x01) == 0X01 ) {//VID
                vid = ((bytes[4] & 0xFF) << 8) + (bytes[5] & 0xFF);
            }
            int pid = -1;
            if ((flag >> 2 & 0x01) == 0X01 ) {//PID
                pid = ((bytes[6] & 0xFF) << 8) + (bytes[7] & 0xFF);
            }
            AppLog.info(tag, "CID:" + cid + "\n" +
                    "VID:" + vid + "\n" +
                    "PID:" + pid);
            // The lambda needs effectively final copies because cid, vid and pid are reassigned
            // above.
            int cidi = cid;
            int vidi = vid;
            int pidi = pid;
            runOnMainThread(() -> {
                if (statusListener != null) {
                    statusListener.onDeviceIds(cidi, vidi, pidi);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * id is read signed, -128..127, while value is read unsigned, 0..255.
     */
    public final void handleSensorPair(byte[] bytes) {
        if (bytes.length >= 3) {
            int id = bytes[1];
            int value = bytes[2] & 0xFF;
            runOnMainThread(() -> {
                if (sensorListener != null) {
                    sensorListener.onSensorPair(id, value);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * deviceId is read from byte 0, which is the command byte, so it is 20 when the frame is
     * routed through onReceive. The three byte pairs each go through formatPair.
     */
    public final void handleStringTriple(byte[] bytes) {
        if (bytes.length >= 7) {
            int deviceId = bytes[0] & 0xFF;
            byte[] data1 = new byte[]{bytes[1], bytes[2]};
            String v1 = ByteFormatter.getInstance().formatPair(data1);
            byte[] data2 = new byte[]{bytes[3], bytes[4]};
            String v2 = ByteFormatter.getInstance().formatPair(data2);
            byte[] data3 = new byte[]{bytes[5], bytes[6]};
            String v3 = ByteFormatter.getInstance().formatPair(data3);
            runOnMainThread(() -> {
                if (dataListener != null) {
                    dataListener.onStringTriple(deviceId, v1, v2, v3);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * time is a big-endian 32-bit value from bytes 2 to 5; a first byte of 0x80 or more makes the
     * int negative. type is big-endian 16-bit from bytes 7 and 8.
     */
    public final void handleSleepStatus(byte[] bytes) {
        if (bytes.length >= 9) {
            int flag = bytes[1] & 0xFF;
            int time = ((bytes[2] & 0xFF) << 24) + ((bytes[3] & 0xFF) << 16)
                    + ((bytes[4] & 0xFF) << 8) + (bytes[5] & 0xFF);
            int address = bytes[6] & 0xFF;
            int type = ((bytes[7] & 0xFF) << 8) + (bytes[8] & 0xFF);
            runOnMainThread(() -> {
                if (textListener != null) {
                    textListener.onSleepStatus(flag, time, address, type);
                }
            });
            // Logged after the callback is queued, so off the main thread this line runs before
            // the listener sees the values.
            AppLog.printLine("自动睡眠标志位=" + flag + " ,||时间:" + time + " ,||睡眠后是否立刻断开连接:" + address);
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Same decoding as handleByteValue, forwarded to onByteCommand.
     */
    public final void handleByteCommand(byte[] bytes) {
        if (bytes.length >= 2) {
            int value = bytes[1] & 0xFF;
            runOnMainThread(() -> {
                if (dataListener != null) {
                    dataListener.onByteCommand(value);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Needs nine bytes but decodes only bytes 1 to 4 as a big-endian unsigned 32-bit value. The
     * first term is a long so the sum cannot turn negative, e.g. 0xFF 0 0 0 gives 4278190080. The
     * decoding runs inside the queued lambda, so it reads the array when the callback executes.
     */
    public final void handleLongValue(byte[] bytes) {
        if (bytes.length >= 9) {
            runOnMainThread(() -> {
                if (deviceListener != null) {
                    long thousand = (bytes[1] & 0xFFL) << 24;
                    int hundred = (bytes[2] & 0xFF) << 16;
                    int tens = (bytes[3] & 0xFF) << 8;
                    int units = bytes[4] & 0xFF;
                    deviceListener.onLongValue(thousand + hundred + tens + units);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Keeps only the low four bits of byte 1, e.g. 0x3A gives 10.
     */
    public final void handleNibble(byte[] bytes) {
        if (bytes.length >= 2) {
            int arg = bytes[1] & 0xF;
            runOnMainThread(() -> {
                if (deviceListener != null) {
                    deviceListener.onNibble(arg);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Masked to the low four bits as in handleNibble, so the value is 0..15.
     */
    public final void handleShortValue(byte[] bytes) {
        if (bytes.length >= 2) {
            int arg = bytes[1] & 0xF;
            runOnMainThread(() -> {
                if (deviceListener != null) {
                    deviceListener.onShortValue(arg);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * At least one payload byte is required, yet only complete three-byte groups are read, so a
     * short tail is skipped and the list may be empty. A channel whose mask has no set bits is
     * left out. For example, payload 3 0x80 0x01 gives channel "3" with bits [0, 15].
     */
    public final void handleChannelListArray(byte[] bytes) {
        if (bytes.length >= 3) {
            List channels = new ArrayList<>();
            // each entry: channel id byte followed by a 16-bit mask; set bits are collected
            for (int i = 1; i + 2 < bytes.length; i += 3) {
                List<Integer> bits = new ArrayList<>();
                int channel = bytes[i] & 0xFF;
                int mask = ((bytes[i + 1] & 0xFF) << 8) + (bytes[i + 2] & 0xFF);
                for (int bit = 0; bit <= 15; bit++) {
                    if ((mask >> bit & 1) == 1) {
                        bits.add(bit);
                    }
                }
                if (bits.size() > 0) {
                    channels.add(new ChannelEntry(String.valueOf(channel), bits));
                }
            }
            runOnMainThread(() -> {
                if (infoListener != null) {
                    infoListener.onDeviceList(channels);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * byte 1 is read signed as a status. Only status 0x01 fills numbers, with byte 2 offset by
     * 2000 and bytes 3 to 7 unsigned. Any other status sends an all-zero array together with the
     * status.
     */
    public final void handleStatusArray(byte[] bytes) {
        if (bytes.length >= 8) {
            int data1 = bytes[1];
            int[] numbers = new int[6];
            if (data1 == 0x01) {
                numbers[0] = (bytes[2] & 0xFF) + 2000;
                numbers[1] = bytes[3] & 0xFF;
                numbers[2] = bytes[4] & 0xFF;
                numbers[3] = bytes[5] & 0xFF;
                numbers[4] = bytes[6] & 0xFF;
                numbers[5] = bytes[7] & 0xFF;
            } else{
                AppLog.debug(tag, "status=" + data1);
            }
            runOnMainThread(() -> {
                if (sensorListener != null) {
                    sensorListener.onStatusArray(data1, numbers);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Byte 1 is reduced to its low nibble. Bytes 2 to 7 are appended as signed decimals joined by
     * colons, so 0xAB appears as -85. Bytes 8 to 10 are read unsigned.
     */
    public final void handleMacEvent(byte[] bytes) {
        if (bytes.length >= 11) {
            int data1 = bytes[1] & 0xf;
            StringBuilder sb = new StringBuilder();
            sb.append(bytes[2]);
            sb.append(":");
            sb.append(bytes[3]);
            sb.append(":");
            sb.append(bytes[4]);
            sb.append(":");
            sb.append(bytes[5]);
            sb.append(":");
            sb.append(bytes[6]);
            sb.append(":");
            sb.append(bytes[7]);
            int data2 = bytes[8] & 0xFF;
            int data3 = bytes[9] & 0xFF;
            int data4 = bytes[10] & 0xFF;
            runOnMainThread(() -> {
                if (deviceListener != null) {
                    deviceListener.onMacEvent(data1, sb.toString(), data2, data3, data4);
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * value is the low nibble of byte 1, while the hex string covers the whole payload starting at
     * that same byte 1.
     */
    public final void handleRawPayload(byte[] bytes) {
        if (bytes.length >= 2) {
            int value = bytes[1] & 0xf;
            int len = bytes.length - 1;
            byte[] data = new byte[len];
            System.arraycopy(bytes, 1, data, 0, len);
            AppLog.info(tag, "接收特殊的数据" + HexUtils.bytesToHexSpaced(data));
            runOnMainThread(() -> {
                if (deviceListener != null) {
                    deviceListener.onRawPayload(value, HexUtils.bytesToHex(data));
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Joins bytes 1 to 6 as signed decimals with colons, as in handleMacEvent. Any bytes after
     * index 6 are ignored.
     */
    public final void handleAddressEvent(byte[] bytes) {
        if (bytes.length >= 7) {
            StringBuilder sb = new StringBuilder();
            sb.append(bytes[1]);
            sb.append(":");
            sb.append(bytes[2]);
            sb.append(":");
            sb.append(bytes[3]);
            sb.append(":");
            sb.append(bytes[4]);
            sb.append(":");
            sb.append(bytes[5]);
            sb.append(":");
            sb.append(bytes[6]);
            runOnMainThread(() -> {
                if (deviceListener != null) {
                    deviceListener.onAddressEvent(sb.toString());
                }
            });
        } else{
            runOnMainThread(() -> {
                if (errorListener != null) {
                    errorListener.onError(bytes[0]);
                }
            });
        }
    }
    /**
     * Has no length check. A frame holding only the command byte forwards the hex form of an empty
     * array.
     */
    public final void handleRawForward(byte[] bytes) {
        int len = bytes.length - 1;
        byte[] data = new byte[len];
        System.arraycopy(bytes, 1, data, 0, len);
        runOnMainThread(() -> {
            if (deviceListener != null) {
                deviceListener.onRawForward(HexUtils.bytesToHex(data));
            }
        });
    }
    /**
     * Only the frame length matters, and its contents are never read. A one-byte frame is dropped
     * without an error callback.
     */
    public final void handleCaptureAck(byte[] bytes) {
        if (bytes.length >= 2) {
            runOnMainThread(() -> {
                if (ackListener != null) {
                    ackListener.onAck();
                }
            });
        }
    }

    /**
     * Bound to the main looper when the object is created, so posted callbacks always run on the
     * main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs the callback inline on the main thread, and then the listener finishes before the
     * handler method returns. From any other thread the callback is queued and runs later, in
     * posting order.
     */
    public final void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 当前已经在主线程中，无需重新post
            r.run();
        } else {
            handler.post(r);
        }
    }
}
