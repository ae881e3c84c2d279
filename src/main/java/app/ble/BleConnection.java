/*
 * Wraps one connected BluetoothGatt and serializes outgoing reads, writes and notification
 * subscriptions through a LinkedList that a Handler drains one packet every 200 ms; packets
 * submitted while a handshake is pending wait in a second queue. The constructor subscribes to
 * notifications and starts the handshake. A random 16-byte challenge goes out as command 0x23, and
 * the device must answer 0x24 carrying the encrypted challenge. Success releases the held packets
 * and any pending file path, while failure or a 5 s timeout drops them. Incoming notifications go
 * either to GattTransport or through onHandshakeData into handleCommand, which decrypts data
 * frames for dataListener, hands command frames to PacketDispatcher and passes unrecognized bytes
 * to receiveCallback. Both Handlers are bound to the looper of the constructing thread, so
 * callbacks posted through workHandler run there.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.ble2.BleCommands;
import app.ble2.BleConfig;
import app.util.AppLog;
import app.util.BluetoothGattUtils;
import app.util.ByteFormatter;
import app.util.HexUtils;

import app.listener.AckListener;
import app.listener.BoolListener;
import app.listener.ClientCallback;
import app.listener.CommandListener;
import app.listener.ConfigListener;
import app.listener.DataListener;
import app.listener.DeviceListener;
import app.listener.DeviceListener2;
import app.listener.ErrorListener;
import app.listener.HandshakeListener;
import app.listener.InfoListener;
import app.listener.KeyListener;
import app.listener.ReceiveCallback;
import app.listener.SettingsListener;
import app.listener.StatusListener;
import app.listener.TransportConfig;

import app.model.ChannelEntry;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

/**
 * 单个 BLE 连接：管理发送队列、握手流程以及接收数据的分发。
 *
 * <h2>发送队列的两个槽</h2>
 * <ul>
 *   <li>{@code pendingQueue}：正常发送队列，发送循环每 200 ms 从中取出一包写入。</li>
 *   <li>{@code deferredQueue}：握手期间提交的数据缓存区。
 *       握手成功后由 {@link #flushDeferred(boolean)} 批量转入 {@code pendingQueue}，
 *       同时重放 {@link #pendingFilePath}；握手失败时直接清空。</li>
 * </ul>
 */
public final class BleConnection implements ClientCallback, AckListener {
    public static String TAG = "a8.h";
    /** Handler 消息：发送循环 / 握手超时 */
    public static final int MSG_TIMEOUT = 1;
    /** index 为 -1 表示直接透传给接收回调 */
    public static final int PASSTHROUGH_INDEX = -1;
    public static UUID SERVICE_UUID    = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static UUID NOTIFY_CHAR_UUID    = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    public static UUID WRITE_CHAR_UUID   = UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB");
    public static UUID CONFIG_CHAR_UUID = UUID.fromString("0000FFE3-0000-1000-8000-00805F9B34FB");
    public final int protocolVersion = 0x01;
    public final int packetSize = 200;
    // 基础数据
    public String deviceAddress = null;
    public byte[] aesKey = null;
    public String deviceName = null;
    public String deviceTag;
    /**
     * Starts as STATE_DISCONNECTED and changes only through updateStatus, which also forwards the
     * value to statusListener.
     */
    public int status = BluetoothGatt.STATE_DISCONNECTED;
    public DataListener dataListener;
    public ClientCallback callback;
    public StatusListener statusListener;
    public ReceiveCallback receiveCallback;
    // 是否需要握手 2个
    public boolean needHandshake = true;
    /**
     * When true, handleCommand decrypts dataFrameHead frames before delivery, and together with
     * firstPacket it makes the send loop run EncryptedPacket data through the codec; setEncrypted
     * switches it.
     */
    public boolean encrypted = true;
    /**
     * Stays true until parseTag sees a tag whose number after the first underscore is not greater
     * than firmwareDate; once false, nothing in this class sets it back to true.
     */
    public boolean firstPacket = true;
    /**
     * Threshold that parseTag compares the numeric part of the device tag against.
     */
    public int firmwareDate = 20190813;
    // 握手超时
    public Handler timeoutHandler = new Handler(Looper.myLooper()) {
        // Receives only the MSG_TIMEOUT that startHandshake schedules 5000 ms after queuing the
        // challenge. Any 0x24 reply removes it first, so reaching here means no reply came in
        // time. The listener is told the handshake failed and held packets are discarded, while
        // handshakeStep and needHandshake keep their values.
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    AppLog.logError(TAG, "握手失败,超时:" + deviceAddress);
                    if (connectionListener != null) {
                        connectionListener.onHandshakeResult(false);
                    }
                    flushDeferred(false);
                    break;
            }
        }
    };
    // 握手步骤
    public int handshakeStep = 0;
    // 发送线程
    public Handler workHandler = new Handler(Looper.myLooper()) {
        // Send loop: each MSG_TIMEOUT takes the tail of pendingQueue, which is the oldest packet
        // because enqueue adds at the head. It prepares the bytes according to the packet kind,
        // writes them and schedules the next run 200 ms later. If the queue is empty when the
        // message arrives, nothing is rescheduled and the loop stays stopped until enqueue
        // restarts it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    if (pendingQueue.size() > 0) {
                        WritePacket packet = pendingQueue.pollLast();
                        if (packet != null) {
                            byte[] bytes = packet.getData();
                            AppLog.logDebug(TAG, "发送的指令:" + HexUtils.bytesToHexSpaced(bytes));
                            // Only the first two header bytes go to the codec, so the header must
                            // hold at least two bytes; wrapPayload then prefixes the whole header.
                            // The codec step runs only while both encrypted and firstPacket are
                            // true, using aesKey when present and deviceAddress otherwise.
                            if (packet instanceof EncryptedPacket) {
                                byte[] header = ((EncryptedPacket) packet).getHeader();
                                byte[] aesHeader = new byte[2];
                                System.arraycopy(header, 0, aesHeader, 0, 2);
                                if (encrypted && firstPacket) {
                                    if (aesKey != null) {
                                        bytes = ProtocolCodec.decryptPacket(aesHeader, packet.getData(), aesKey);
                                    } else {
                                        bytes = ProtocolCodec.decryptWithTag(aesHeader, packet.getData(), deviceAddress);
                                    }
                                }
                                bytes = ProtocolCodec.wrapPayload(header, bytes);
                            } else if (packet instanceof ControlPacket) {
                                // A ControlPacket passes through encodeFrame only when it is
                                // marked encrypted, and the handshake packets clear that mark so
                                // their bytes go out as built. A plain WritePacket is written
                                // unchanged.
                                if (((ControlPacket) packet).isEncrypted()) {
                                    bytes = ProtocolCodec.encodeFrame(bytes);
                                }
                            }
                            // Characteristic, write type and service all come from the packet, so
                            // this one loop carries data writes as well as notification
                            // subscriptions (type 0x04).
                            writeCharacteristic(bytes, packet.getCharUuid(), packet.getType(), packet.getServiceUuid());
                            workHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 200);
                        } else {
                            // A null entry is skipped by running again at once, without the 200 ms
                            // pause.
                            workHandler.sendEmptyMessage(MSG_TIMEOUT);
                        }
                    }
                    break;
            }
        }
    };
    // 断开信息 由建立类自动管理
    public DisconnectCallback disconnectCallback;
    // 当前的连接状态
    public BluetoothGatt gatt;
    /**
     * Set true in the constructor and set false only by disconnect.
     */
    public boolean connected;
    // 握手密钥
    public byte[] challenge;
    // 发送队列： 1. 尽量保证发送成功
    public LinkedList<WritePacket> pendingQueue;
    // 发送队列： 2.发送文件 其余指令需要正常处理
    public LinkedList<WritePacket> deferredQueue;
    /**
     * Receives command frames from handleCommand and forwards them to the listeners installed by
     * the setters below. The constructor also registers this object as its info and ack listener,
     * so the overriding methods here are called from parsed frames.
     */
    public PacketDispatcher dispatcher;
    // ble的底层通道
    public GattTransport transport;
    /**
     * Path saved by startFileTransfer; flushDeferred(true) retries it after the handshake, and a
     * successful send resets it to null.
     */
    public String pendingFilePath;
    /**
     * Told the handshake outcome: false from the timeout or a failed check, and true after
     * success. When no handshake is needed, it is told true by startHandshake or by
     * setConnectionListener.
     */
    public HandshakeListener connectionListener;

    public BleConnection(BluetoothGatt gatt, String address) {
        this(gatt, address, null);
    }

    /**
     * @param gatt    BluetoothGatt 实例
     * @param address 设备 MAC 地址
     * @param aesKey  密钥；为 null 时按设备地址处理
     */
    public BleConnection(BluetoothGatt gatt, String address, byte[] aesKey) {
        AppLog.logNotice("连接成功:" + address);
        this.gatt = gatt;
        this.deviceAddress = address;
        this.aesKey = aesKey;
        this.deviceName = gatt.getDevice().getName();
        this.connected = true;
        this.pendingQueue = new LinkedList<>();
        this.deferredQueue = new LinkedList<>();
        // The dispatcher reports back into this object, so it must exist before initConnection
        // queues anything that can produce replies.
        this.dispatcher = new PacketDispatcher();
        this.dispatcher.setInfoListener(this);
        this.dispatcher.setAckListener(this);
        this.transport = new GattTransport(gatt);
        // This result decides the whole flow. When true, the challenge is queued and later
        // submissions are held in deferredQueue. When false, everything is sent at once and onAck
        // may start the transport session.
        this.needHandshake = BleConfig.checkPending(address);
        AppLog.logInfo("当前连接的模块是否需要握手:" + this.needHandshake);
        // Runs last, because it enqueues packets and may start the send loop, which needs the
        // queues, dispatcher and transport built above.
        initConnection();
    }

    /**
     * 生成握手指令
     */
    public final byte[] newChallenge() {
        // The 16 random bytes are kept so verifyHandshake can compare the device reply against
        // their encryption. Calling this again replaces the value that a pending reply is checked
        // against.
        this.challenge = ProtocolCodec.randomBytes(16);
        return ProtocolCodec.wrapWithCommand(this.challenge, (byte) 0x23);
    }

    /**
     * Builds the answer to the device's own 0x23 request. The payload is already encrypted here,
     * which is why sendEncryptedHandshake marks its packet unencrypted to avoid a second encoding
     * in the send loop.
     */
    public final byte[] encryptHandshake(byte[] raw) {
        return ProtocolCodec.wrapWithCommand(ProtocolCodec.encrypt(raw), (byte) 0x24);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isNeedHandshake() {
        return needHandshake;
    }

    /**
     * 处理特征值通知
     */
    public final void handleNotification(BluetoothGattCharacteristic value) {
        final byte[] data = value.getValue();
        if (data == null) {
            AppLog.logError(TAG, "接收到的数据:null");
            return;
        }
        // Notifications from the transport characteristic bypass handshake and frame parsing
        // entirely; every other characteristic is treated as a protocol frame.
        if (value.getUuid().equals(GattTransport.transportUuid)) {
            if (transport != null) {
                transport.onNotification(value);
            }
            return;
        }
        String hex = HexUtils.bytesToHexSpaced(data);
        AppLog.logDebug(TAG, "接收到的数据:" + hex);
        // Handshake replies and normal traffic both take this path; onRawData is a separate entry
        // point with a stricter handshake order.
        onHandshakeData(data);
    }

    /**
     * 投递完整帧 →
     *
     * @param index = -1 表示直接透传回调
     */
    public final void deliverData(final byte[] data, final int index) {
        if (data == null) {
            AppLog.logError(TAG, "接收到的数据:null");
            return;
        }
        // Index -1 marks bytes that were not a recognized frame; they go to receiveCallback
        // instead of dataListener.
        if (index == PASSTHROUGH_INDEX) {
            // Listeners are called on the workHandler looper no matter which thread delivered the
            // bytes. The field is read when the post runs, so a listener replaced in the meantime
            // is the one that gets the data.
            workHandler.post(() -> {
                if (receiveCallback != null) {
                    receiveCallback.onReceive(data);
                }
            });
            return;
        }
        workHandler.post(() -> {
            if (dataListener != null) {
                dataListener.onData(data, index);
            }
        });
    }

    /**
     * Hands the unwrapped command payload to dataListener.onFrame on the workHandler thread, after
     * the dispatcher has already processed it.
     */
    public final void notifyRawData(final byte[] data) {
        workHandler.post(() -> {
            if (dataListener != null) {
                dataListener.onFrame(data);
            }
        });
    }

    /**
     * 停止发送循环、取消握手超时并清空缓存队列
     */
    @CallSuper
    public void cancelHandshake() {
        // Removing MSG_TIMEOUT from workHandler stops the send loop, but packets already in
        // pendingQueue stay there; only deferredQueue is emptied.
        if (workHandler != null) {
            workHandler.removeMessages(MSG_TIMEOUT);
        }
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        flushDeferred(false);
    }

    /**
     * 传输通道就绪时订阅其通知
     */
    public final void enableNotifications() {
        // Subscribes only when the transport already reports ready; otherwise nothing is queued
        // here.
        if (transport == null || !transport.isReady())
            return;
        subscribeAll(BleConfig.transportServiceUuid, BleConfig.transportNotifyUuid);
    }

    /**
     * 空实现
     */
    @CallSuper
    public void onWriteResult(BluetoothGattCharacteristic value) {
    }

    /**
     * 转交给传输通道处理
     */
    @CallSuper
    public void onCharacteristicChanged(final BluetoothGattCharacteristic characteristic) {
        if (transport != null) {
            transport.handleChanged(characteristic);
        }
    }

    /**
     * 读取信号强度
     */
    public void requestRssi() {
        // Bypasses the queue. With a null characteristic UUID, writeCharacteristic takes its early
        // branch, which for type 3 calls readRemoteRssi.
        writeNow(new WritePacket(null, null, 3, null));
    }

    /**
     * 传输通道就绪且无需握手时启动传输会话
     */
    @Override
    public void onAck() {
        // The session starts only when the transport is ready and needHandshake is false, so an
        // ack that arrives while the handshake is pending starts nothing.
        if (transport != null && transport.isReady()) {
            if (!needHandshake) {
                transport.startSession();
            }
        }
    }

    /**
     * 读/写特征值、读RSSI或设置通知
     */
    public final synchronized void writeCharacteristic(byte[] value, UUID characterUuid, int type, UUID serviceUuid) {
        // Synchronized so gatt calls made through this method from different threads do not
        // interleave. Any exception is caught and logged, so the send loop still reschedules
        // itself afterwards.
        try {
            if (gatt == null) {
                return;
            }
            BluetoothGattService service = BluetoothGattUtils.getService(gatt, serviceUuid);
            // Type 3 needs no characteristic, so RSSI reads go ahead even when the service or
            // characteristic cannot be resolved; every other type does nothing in that case.
            if (service == null || characterUuid == null) {
                if (type == 0x03) {
                    gatt.readRemoteRssi();
                }
                return;
            }
            BluetoothGattCharacteristic characteristic = BluetoothGattUtils.getCharacteristic(service, characterUuid);
            if (characteristic == null)
                return;

            // A null value leaves the characteristic's current value in place, which read requests
            // rely on.
            if (value != null) {
                characteristic.setValue(value);
            }
            // Every operation defaults to write without response; only the subscription case below
            // switches back to the default write type.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            switch (type) {
                case 0x01: // 读特征值
                    gatt.readCharacteristic(characteristic); // 读回的值回调进onCharacteristicRead，而onCharacteristicChanged是通知
                    break;
                case 0x02: // 写特征值
                    gatt.writeCharacteristic(characteristic);
                    break;
                case 0x03: // 读RSSI
                    gatt.readRemoteRssi();
                    break;
                case 0x04: // 注册/取消通知/指示
                    // 蓝牙建立连接成功之后，需要订阅相应的通知，才能接收外设的数据
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    // Any value other than DISABLE_NOTIFICATION_VALUE turns local notification on.
                    // Each descriptor of the characteristic then receives that same value.
                    gatt.setCharacteristicNotification(characteristic, !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        descriptor.setValue(value);
                        boolean result = gatt.writeDescriptor(descriptor);
                        // 写入失败时重试一次
                        if (!result) {
                            result = gatt.writeDescriptor(descriptor);
                        }
                        AppLog.logDebug(TAG, "NOTICE_DATA:" + result);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AppLog.logError(TAG, "读/写/设置通知,异常:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 握手完成前放入缓存队列，完成后直接放入发送队列
     */
    public synchronized void enqueueSend(WritePacket packet) {
        // Packets go to deferredQueue while needHandshake is true and to pendingQueue afterwards.
        // Anything submitted during the handshake is therefore sent only after success and is lost
        // on failure or timeout.
        enqueue(packet, !needHandshake);
    }

    /**
     * 添加到发送队列头部
     */
    public synchronized void enqueue(WritePacket packet, boolean isNow) {
        // Null packets are ignored without logging.
        if (packet == null) {
            return;
        }
        if (isNow) {
            // New packets go to the head while the send loop takes from the tail, so packets leave
            // in submission order. A size of 1 after adding means the queue was empty and the loop
            // had stopped, so it is restarted after 100 ms. With more packets queued, the running
            // loop picks this one up.
            pendingQueue.addFirst(packet);
            if (pendingQueue.size() <= 1) {
                workHandler.removeMessages(MSG_TIMEOUT);
                workHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 100);
            }
        } else {
            AppLog.logDebug(TAG, "addFirst:" + ByteFormatter.getInstance().format(packet.getData()));
            // Held packets are also added at the head and flushed from the tail, which keeps
            // submission order.
            deferredQueue.addFirst(packet);
        }
    }

    /**
     * Builds a packet without a service UUID and queues it for immediate sending, even while a
     * handshake is pending.
     */
    public final void sendPacket(byte[] data, UUID charUuid, int type) {
        WritePacket packet = new WritePacket(data, charUuid, type);
        enqueue(packet, true);
    }

    /**
     * On success, held packets move oldest first through enqueueSend. They land in pendingQueue
     * only because both success paths clear needHandshake before calling this; the saved file path
     * is then retried. On failure, the held packets are dropped.
     */
    public final void flushDeferred(boolean isSucc) {
        if (isSucc) {
            AppLog.logDebug(TAG, "sendDataAll:" + deferredQueue.size());
            // 一次将缓存的数据全部发送
            while (deferredQueue.size() > 0) {
                WritePacket packet = deferredQueue.pollLast();
                if (packet != null) {
                    enqueueSend(packet);
                }
            }
            startFileTransfer(pendingFilePath);
        } else {
            deferredQueue.clear();
        }
    }

    /**
     * Writes on the calling thread, skipping the queue and the 200 ms pacing between packets.
     */
    public synchronized void writeNow(WritePacket packet) {
        if (packet == null) {
            return;
        }
        writeCharacteristic(packet.getData(), packet.getCharUuid(), packet.getType(), packet.getServiceUuid());
    }

    /**
     * 开始握手
     * 无需握手时直接通知已就绪；否则发送明文握手帧并开始 5 秒超时计时。
     */
    public void startHandshake() {
        // The plaintext challenge is queued for immediate sending, and handshakeStep is reset so
        // that in onRawData a 0x23 from the device cannot complete the handshake before a valid
        // 0x24. The 5 s timeout is cancelled only when a 0x24 reply arrives.
        if (needHandshake) {
            ControlPacket control = new ControlPacket();
            control.setPayload(newChallenge());
            control.setEncrypted(false);
            enqueue(control, true);
            needHandshake = true;
            handshakeStep = 0;
            timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 5000);
            AppLog.logInfo("发送明文握手");
        } else {
            AppLog.logInfo("不用握手");
            if (connectionListener != null) {
                connectionListener.onHandshakeResult(true);
            }
        }
    }

    /**
     * 发送加密的握手请求
     */
    public void sendEncryptedHandshake(byte[] data) {
        AppLog.logNotice("发送密文握手");
        ControlPacket control = new ControlPacket();
        // 已经进行了加密
        control.setEncrypted(false);
        control.setPayload(encryptHandshake(data));
        enqueue(control, true);
    }

    /**
     * 是否加密传输
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * 取消订阅通知
     */
    public void disableNotify(UUID uuid, UUID serviceUuid) {
        // Queued for immediate sending. With type 0x04 and the disable value, writeCharacteristic
        // turns local notification off and writes that value to every descriptor.
        WritePacket packet = new WritePacket(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, uuid, 0x04, serviceUuid);
        enqueue(packet, true);
    }

    /**
     * Each characteristic gets its own subscription packet, queued in argument order and therefore
     * written in that order.
     */
    public void subscribeAll(UUID serviceUUID, UUID... characteristicUUIDs) {
        for (UUID characteristicUUID : characteristicUUIDs) {
            enableNotifyFor(characteristicUUID, serviceUUID);
        }
    }

    public void setConfigListener(ConfigListener statusListener) {
        if (dispatcher != null) {
            dispatcher.setStatusListener(statusListener);
        }
    }

    public void setInfoListener(InfoListener bluetoothListener) {
        if (dispatcher != null) {
            dispatcher.setBluetoothListener(bluetoothListener);
        }
    }

    /**
     * TAG 变更
     */
    @Override
    public void onTagChanged(String tag) {
        // The tag is parsed before it is forwarded, so deviceTag and firstPacket are already
        // updated when the callback sees it.
        parseTag(tag);
        if (callback != null) {
            callback.onTagChanged(tag);
        }
    }

    /**
     * 数据监听
     */
    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onDeviceList(List<ChannelEntry> channels) {
        if (callback != null) {
            callback.onDeviceList(channels);
        }
    }

    public void setWriteListener(ErrorListener writeListener) {
        if (dispatcher != null) {
            dispatcher.setErrorListener(writeListener);
        }
    }

    @Override
    public void sendInfo() {
        // Goes through enqueueSend, so while a handshake is pending this request waits in
        // deferredQueue and is lost if the handshake fails.
        byte[] req = FrameBuilder.getInstance().buildWeekdayMessage();
        ControlPacket control = new ControlPacket();
        control.setPayload(req);
        enqueueSend(control);
    }

    public void setConnectionListener(HandshakeListener connectionListener) {
        this.connectionListener = connectionListener;
        // startHandshake ran in the constructor, before any listener could be set: a session that
        // needs no handshake reports itself ready here.
        if (!needHandshake && connectionListener != null) {
            connectionListener.onHandshakeResult(true);
        }
    }

    public void setSettingsListener(SettingsListener settingsListener) {
        if (dispatcher != null) {
            dispatcher.setTextListener(settingsListener);
        }
    }

    public void setStateListener(BoolListener stateListener) {
        if (dispatcher != null) {
            dispatcher.setBoolListener(stateListener);
        }
    }

    public void setReceiveCallback(ReceiveCallback receiveCallback) {
        this.receiveCallback = receiveCallback;
    }

    public void setCommandListener(CommandListener commandCallback) {
        if (dispatcher != null) {
            dispatcher.setDataListener(commandCallback);
        }
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setResultListener(KeyListener resultListener) {
        if (dispatcher != null) {
            dispatcher.setKeyListener(resultListener);
        }
    }

    /**
     * 设置回调监听
     */
    public void setCallback(ClientCallback callback) {
        this.callback = callback;
        // A tag received before the callback was set is replayed 100 ms later. The lambda reads
        // this.callback when it runs, so a callback set in the meantime gets it instead.
        if (!TextUtils.isEmpty(deviceTag)) {
            workHandler.postDelayed(() -> {
                if (this.callback != null) {
                    this.callback.onTagChanged(deviceTag);
                }
            }, 100);
        }
    }

    /**
     * 设置传输配置
     */
    public void setTransportConfig(TransportConfig config) {
        if (transport != null) {
            transport.applyConfig(config);
        }
    }

    /**
     * 设置断开连接监听
     */
    public void setDisconnectCallback(BleConnection.DisconnectCallback disconnectCallback) {
        this.disconnectCallback = disconnectCallback;
    }

    public void setDeviceListener(DeviceListener2 listener) {
        if (dispatcher != null) {
            dispatcher.setDeviceListener(listener);
        }
    }

    public void setNotifyListener(DeviceListener notifyListener) {
        if (dispatcher != null) {
            dispatcher.setSensorListener(notifyListener);
        }
    }

    public final void subscribeDefaults() {
        subscribeAll(BleConfig.activeServiceUuid, BleConfig.activeReadUuid, BleConfig.activeWriteUuid);
    }

    /**
     * 使能指定通道
     *
     * @param characteristicUUID 需要被订阅的特征值
     * @param serviceUuid        服务
     */
    public void enableNotifyFor(UUID characteristicUUID, UUID serviceUuid) {
        WritePacket packet = new WritePacket(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, characteristicUUID, 0x04, serviceUuid);
        enqueue(packet, true);
    }

    /**
     * Stores the new state and reports it synchronously on the calling thread.
     */
    public final void updateStatus(final int status) {
        this.status = status;
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }

    public final void disconnect() {
        if (gatt != null) {
            // The lock is on BluetoothGatt.class, shared by every instance, so disconnects of all
            // connections run one at a time here.
            synchronized (BluetoothGatt.class) {
                if (gatt != null) {
                    gatt.disconnect();
                    connected = false;
                    // The send loop and handshake timeout are stopped and held packets dropped
                    // before the disconnect callback runs.
                    cancelHandshake();
                    if (disconnectCallback != null) {
                        disconnectCallback.onDisconnected();
                    }
                }
            }
        }
        AppLog.logError(TAG, "断开连接:" + deviceAddress);
    }

    public void parseTag(String tag) {
        this.deviceTag = tag;
        // A tag without an underscore only updates deviceTag. Otherwise the text between the first
        // and second underscore is parsed as an integer, and firstPacket becomes false when that
        // number is not greater than firmwareDate; a value equal to firmwareDate clears it.
        if (tag.contains("_")) {
            String[] split = tag.split("_");
            int date = Integer.parseInt(split[1]);
            if (firstPacket) {
                firstPacket = date > firmwareDate;
            }
        }
    }

    /**
     * 校验设备握手校验码
     */
    public final boolean verifyHandshake(byte[] value) {
        // The payload of the device's 0x24 frame must equal exactly what ProtocolCodec.encrypt
        // returns for the challenge from newChallenge; any difference in length or bytes fails the
        // check.
        byte[] valuePack = ProtocolCodec.extractPayload(value);
        byte[] temp = ProtocolCodec.encrypt(this.challenge);
        return Arrays.equals(temp, valuePack);
    }

    /**
     * 文件发送：握手完成且路径非空时交给传输通道发送，否则记下路径等待握手完成。
     *
     * @param path 文件路径
     */
    public void startFileTransfer(String path) {
        // Nothing happens, not even saving the path, while the transport is not ready. Otherwise
        // the path is saved first so flushDeferred(true) can retry it, which also means a null or
        // empty path overwrites one saved earlier.
        if (transport.isReady()) {
            this.pendingFilePath = path;
            if (needHandshake || TextUtils.isEmpty(path)) {
                AppLog.logError(TAG, "握手失败/文件路径为空");
                return;
            }
            transport.sendFile(path);
            pendingFilePath = null;
        }
    }

    /**
     * 返回设备地址
     */
    public String getAddressField() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return deviceTag;
    }

    /**
     * 处理收到的数据。
     *
     * <p>握手状态机（needHandshake=true）：
     * <ol>
     *   <li>收到 0x24 报文 → {@link #verifyHandshake} → 校验通过后 handshakeStep=1</li>
     *   <li>handshakeStep=1 且收到 0x23 报文 → 回复密文握手，needHandshake=false，flush 缓存队列</li>
     * </ol>
     *
     * <p>正常通信（needHandshake=false）：交给 {@link #handleCommand} 处理；
     * 无效帧透传给 {@link #receiveCallback}。
     */
    public final void onRawData(byte[] data) {
        if (ProtocolCodec.isValid(data)) {
            if (needHandshake) {
                int index = 2;
                if (data[0] == BleCommands.commandFrameHead && data[index] == (byte) 0x24) {
                    timeoutHandler.removeMessages(MSG_TIMEOUT);
                    // 校验密钥
                    boolean result = verifyHandshake(data);
                    if (result) {
                        AppLog.logSuccess(TAG, "握手成功:" + deviceAddress);
                        handshakeStep = 1;
                    } else {
                        AppLog.logError(TAG, "握手失败:" + deviceAddress);
                        if (connectionListener != null) {
                            connectionListener.onHandshakeResult(false);
                        }
                        flushDeferred(false);
                    }
                } else if (data[0] == BleCommands.commandFrameHead && data[index] == (byte) 0x23 && handshakeStep == 1) {
                    // 准入加密握手
                    byte[] content = ProtocolCodec.extractPayload(data);
                    sendEncryptedHandshake(content);
                    // needHandshake is cleared before flushDeferred(true) so held packets go to
                    // pendingQueue instead of back into deferredQueue. The encrypted answer was
                    // queued just before them, so it is written first.
                    needHandshake = false;
                    if (connectionListener != null) {
                        connectionListener.onHandshakeResult(true);
                    }
                    flushDeferred(true);
                } else {
                    AppLog.logDebug(TAG, "握手未完成" + deviceAddress);
                }
            } else {
                handleCommand(data);
            }
        } else {
            AppLog.logDebug(TAG, "透传数据:" + ByteFormatter.getInstance().format(data));
            deliverData(data, PASSTHROUGH_INDEX);
        }
    }

    /**
     * 设备握手逻辑
     */
    public final void onHandshakeData(byte[] data) {
        if (ProtocolCodec.isValid(data)) {
            if (needHandshake) {
                int index = 2;
                // Byte 0 marks a command frame and byte 2 holds the command code: 0x24 is the
                // device's answer to our challenge, and 0x23 is the device's own challenge.
                if (data[0] == BleCommands.commandFrameHead && data[index] == (byte) 0x24) {
                    timeoutHandler.removeMessages(MSG_TIMEOUT);
                    // 校验密钥
                    boolean result = verifyHandshake(data);
                    if (result) {
                        AppLog.logSuccess(TAG, "握手成功:" + deviceAddress);
                        handshakeStep = 1;
                        // After a valid reply, completion waits 400 ms on workHandler. During that
                        // window handshakeStep 1 lets other frames reach handleCommand, while new
                        // submissions are still held. needHandshake is cleared before the flush so
                        // held packets reach pendingQueue.
                        workHandler.postDelayed(() -> {
                            needHandshake = false;
                            flushDeferred(true);
                            if (connectionListener != null) {
                                connectionListener.onHandshakeResult(true);
                            }
                        }, 400);
                    } else {
                        AppLog.logError(TAG, "握手失败:" + deviceAddress);
                        if (connectionListener != null) {
                            connectionListener.onHandshakeResult(false);
                        }
                        flushDeferred(false);
                    }
                } else if (data[0] == BleCommands.commandFrameHead && data[index] == (byte) 0x23) {
                    // 准入加密握手
                    byte[] content = ProtocolCodec.extractPayload(data);
                    // A 0x23 from the device is answered whether or not our own check has passed;
                    // answering it does not change needHandshake or handshakeStep.
                    sendEncryptedHandshake(content);
                } else if (handshakeStep == 1) {
                    handleCommand(data);
                } else {
                    AppLog.logDebug(TAG, "握手未完成" + deviceAddress);
                }
            } else {
                // A 0x23 from the device is still answered after the handshake has completed,
                // instead of being treated as data.
                if (data[0] == BleCommands.commandFrameHead && data[2] == (byte) 0x23) {
                    // 准入加密握手
                    byte[] content = ProtocolCodec.extractPayload(data);
                    sendEncryptedHandshake(content);
                } else {
                    handleCommand(data);
                }
            }
        } else {
            AppLog.logDebug(TAG, "透传数据:" + ByteFormatter.getInstance().format(data));
            deliverData(data, PASSTHROUGH_INDEX);
        }
    }

    public final void handleCommand(byte[] value) {
        if (value == null) {
            AppLog.logError(TAG, "接收到的数据:null");
            return;
        }
        // An empty array is ignored without logging.
        if (value.length > 0) {
            byte r = value[0];
            if (r == BleCommands.dataFrameHead) {
                byte[] cmd = ProtocolCodec.unwrapFrame(value);
                // 1.指令判空 2.指令长度
                if (cmd == null) {
                    AppLog.logError(TAG, "不能识别的指令:" + ByteFormatter.getInstance().format(value));
                    return;
                }
                if (cmd.length < 1) {
                    AppLog.logError(TAG, "不能识别的指令:" + ByteFormatter.getInstance().format(value));
                    return;
                }
                // Bytes 1 and 2 form a big-endian 16-bit index, e.g. 0x01 0x02 gives (1 << 8) + 2
                // = 258. The same two bytes are the header passed to decryption.
                int index = ((value[1] & 0xFF) << 8) + (value[2] & 0xFF);
                byte[] header = {value[1], value[2]};
                // 不需要解密过程
                if (!encrypted) {
                    deliverData(cmd, index);
                } else {
                    byte[] payload;
                    // aesKey is used when it was given to the constructor; otherwise decryption is
                    // keyed by deviceAddress, matching the send loop's choice.
                    if (aesKey != null) {
                        payload = ProtocolCodec.decryptPacket(header, cmd, aesKey);
                    } else {
                        payload = ProtocolCodec.decryptWithTag(header, cmd, deviceAddress);
                    }
                    // An empty decrypted payload is dropped without any notice to listeners.
                    if (payload.length > 0) {
                        deliverData(payload, index);
                    }
                }
            } else if (r == BleCommands.commandFrameHead) {
                // Command frames go to the dispatcher for parsing and, in the same unwrapped form,
                // to dataListener.onFrame; a null or empty unwrap result is dropped silently.
                byte[] cmd = ProtocolCodec.unwrapSecure(value);
                if (cmd != null && cmd.length >= 1) {
                    dispatcher.onReceive(cmd);
                    notifyRawData(cmd);
                }
            } else {
                AppLog.logError(TAG, "不能识别的指令:" + ByteFormatter.getInstance().format(value));
                // 未知数据直接透传
                deliverData(value, PASSTHROUGH_INDEX);
            }
        }
    }

    /**
     * 初始化：订阅通知、发起握手、读取信号强度，需要握手时预先排入指令。
     */
    public final void initConnection() {
        // Order matters: subscription packets are queued before the challenge, so the send loop
        // writes them first, while the RSSI read is issued at once outside the queue.
        enableNotifications();
        subscribeDefaults();
        startHandshake();
        requestRssi();
        if (needHandshake) {
            // code14 is queued for immediate sending right after the challenge, whatever the
            // handshake outcome. The weekday message is held in deferredQueue and sent only after
            // success.
            ControlPacket code14 = new ControlPacket(FrameBuilder.getInstance().buildCode14());
            enqueue(code14, true);
            ControlPacket weekdayPacket = new ControlPacket(FrameBuilder.getInstance().buildWeekdayMessage());
            enqueue(weekdayPacket, false);
        }
    }

    /**
     * Set by whoever creates the connection; disconnect calls it after stopping the send loop and
     * the handshake timeout.
     */
    public interface DisconnectCallback {
        void onDisconnected();
    }
}
