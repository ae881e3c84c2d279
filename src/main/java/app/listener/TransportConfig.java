package app.listener;

/**
 * File-transfer settings and progress for GattTransport.
 */
public interface TransportConfig {
    /** Bytes per block; each block is sent in 20-byte chunks and acknowledged by the device. */
    int getBlockSize();

    void onProgress(int sentBlocks, int totalBlocks);
}
