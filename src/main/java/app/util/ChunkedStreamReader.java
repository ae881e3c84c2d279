/*
 * Loads a whole stream into memory, appends a one-byte XOR checksum, and slices the result into
 * blocks of a chosen size, each cut into pieces of at most CHUNK_SIZE bytes. The constructor reads
 * the data and computes the checksum at once. setChunkSize must then be called before getChunk or
 * the counts mean anything, since it computes the block layout and runs splitChunks. The chunk
 * array is rebuilt on each setChunkSize call.
 */
package app.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ChunkedStreamReader {
    /* 默认分块大小 */
    public static final int CHUNK_SIZE = 20;

    public InputStream stream;
    /* 数据长度(不含校验字节) */
    public int dataLength;
    public byte[] data;
    public byte checksum;
    /* 分块数据(block[0] [chunk[0] ... chunk[n]] block[1] ... ..) */
    public byte[][][] chunks;
    /* 每个block的数据大小 */
    public int chunkSize = 0;
    /* block个数 */
    public int blockCount = -1;
    /* 每个block分割后的chunk个数 */
    public int chunkCount;
    /* chunk总数 */
    public int totalChunks;

    public static InputStream openRawResource(Context ctx, int rid) {
        return ctx.getResources().openRawResource(rid);
    }

    public static ChunkedStreamReader openFile(String fileName) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(fileName);
        return new ChunkedStreamReader(fileInputStream);
    }

    public ChunkedStreamReader(InputStream stream) throws IOException {
        this.stream = stream;
        // available() fixes the data length, and readData then reads exactly that many bytes,
        // throwing EOFException if the stream ends sooner.
        dataLength = stream.available();
        readData();
    }

    public void close() {
        if (stream != null)
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Throws NullPointerException before setChunkSize has run, since chunks is still null.
     */
    public byte[][] getChunk(int blockId) {
        return chunks[blockId];
    }

    public int getChunkCount() {
        return chunkCount;
    }

    /* 所有数据字节的异或校验 */
    public final byte computeChecksum() throws IOException {
        int checksum = 0x00;
        for (int i = 0; i < dataLength; i++) {
            // The XOR covers only the data bytes, not the checksum slot; for example, 0x01 and
            // 0x03 give 0x02.
            checksum ^= (data[i]);
        }

        return (byte) (checksum);
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getBlockCount() {
        return blockCount;
    }

    /* 数据总长度(含末尾校验字节) */
    public int getDataLength() {
        return data.length;
    }

    /* 分块总数 */
    public int getTotalChunks() {
        return totalChunks;
    }

    public void readData() throws IOException {
        // One extra slot holds the checksum, so data.length is dataLength + 1.
        data = new byte[dataLength + 1];
        new DataInputStream(stream).readFully(data, 0, dataLength);
        checksum = computeChecksum();
        data[dataLength] = checksum;
    }

    public final void splitChunks() {
        chunks = new byte[blockCount][][];
        int sum = 0;

        int offset = 0;
        for (int i = 0; i < blockCount; i++) {
            int currentBlockSize = chunkSize;
            // Only the final block can be short, holding the remainder; when data.length divides
            // evenly, it is full size.
            if ((i + 1) == blockCount && data.length % chunkSize != 0) {
                currentBlockSize = data.length % chunkSize;
            }
            int currentCount = (int) Math.ceil(currentBlockSize / (double) CHUNK_SIZE);
            chunks[i] = new byte[currentCount][];
            int cs = 0;
            for (int j = 0; j < currentBlockSize; j += CHUNK_SIZE) {
                int sliceLength = CHUNK_SIZE;

                if ((j + CHUNK_SIZE) > currentBlockSize) {
                    // A block's last chunk ends at the block's end (the last block's is the data's
                    // end), e.g. chunkSize 64 gives 20, 20, 20, 4.
                    sliceLength = currentBlockSize - j;
                }
                {
                    byte[] chunk = Arrays.copyOfRange(data, offset, offset + sliceLength);
                    chunks[i][cs] = chunk;
                    cs++;
                    // offset runs across blocks, so each block continues where the previous one
                    // ended.
                    offset += sliceLength;
                    sum++;
                }
            }
        }
        totalChunks = sum;
    }

    public void setChunkSize(int size) {
        chunkSize = size;
        // chunkCount is per full block and ignores a shorter last block.
        chunkCount = (int) Math.ceil(chunkSize / (double) CHUNK_SIZE);
        // size must be positive. E.g. 100 data bytes with size 64: chunkCount 4, blockCount 2,
        // block 1 holds 37 bytes (36 data bytes and the checksum) as chunks of 20 and 17, 6 chunks in all.
        blockCount = (int) Math.ceil(data.length / (double) chunkSize);

        // Rebuilds chunks and totalChunks from scratch with the new layout.
        splitChunks();
    }
}
