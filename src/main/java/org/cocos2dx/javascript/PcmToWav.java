/*
 * Writes one WAV file from one or more raw PCM files of mono, 16-bit, 44100 Hz audio. Both entry
 * points delegate to writeWav, which measures every input first, writes a 44-byte header, then
 * copies each input in list order. Inputs are deleted only after writeWav succeeds. Failures come
 * back as false rather than as exceptions.
 */
package org.cocos2dx.javascript;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * PCM 转 WAV：AudioRecorder 的录音格式（单声道、44100Hz、16位）
 */
public class PcmToWav {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    /**
     * 按给定顺序把多段PCM合成一个WAV，成功后删除各段PCM
     */
    static boolean mergePCMFilesToWAVFile(List<String> pcmPaths, String wavPath) {
        if (!writeWav(pcmPaths, wavPath)) {
            return false;
        }
        // The result of delete is ignored, so true is returned even if a segment stays on disk.
        for (String path : pcmPaths) {
            new File(path).delete();
        }
        return true;
    }

    static boolean makePCMFileToWAVFile(String pcmPath, String wavPath, boolean deletePcm) {
        if (!writeWav(Collections.singletonList(pcmPath), wavPath)) {
            return false;
        }
        if (deletePcm) {
            new File(pcmPath).delete();
        }
        return true;
    }

    /**
     * Returns false before creating anything when any input is missing, not a regular file, or
     * unreadable. An empty list yields a header-only 44-byte file.
     */
    private static boolean writeWav(List<String> pcmPaths, String wavPath) {
        // 先量好各段长度，头里的大小与写入的字节一致（录音线程可能仍在追加）
        long[] lengths = new long[pcmPaths.size()];
        long dataSize = 0;
        for (int i = 0; i < lengths.length; i++) {
            File pcm = new File(pcmPaths.get(i));
            if (!pcm.isFile() || !pcm.canRead()) {
                return false;
            }
            lengths[i] = pcm.length();
            dataSize += lengths[i];
        }
        // Opening the stream truncates any existing file at wavPath.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(wavPath))) {
            out.write(header(dataSize));
            byte[] buffer = new byte[8192];
            for (int i = 0; i < lengths.length; i++) {
                try (InputStream in = new FileInputStream(pcmPaths.get(i))) {
                    long left = lengths[i];
                    int read;
                    // Each read asks for at most the bytes still owed for this segment, so bytes
                    // appended after measuring are not copied. The loop also ends if the file runs
                    // out first.
                    while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                        out.write(buffer, 0, read);
                        left -= read;
                    }
                }
            }
        } catch (IOException e) {
            // The partial WAV is removed so that no file is left whose header promises data it
            // lacks.
            new File(wavPath).delete();
            return false;
        }
        return true;
    }

    /**
     * blockAlign = 1 × 16 / 8 = 2 bytes per frame, and the byte rate is 44100 × 2 = 88200. The
     * RIFF size is 36 + dataSize, so 6 PCM bytes give 42 and a 50-byte file. All fields are
     * little-endian, and format tag 1 means uncompressed PCM.
     */
    private static byte[] header(long dataSize) {
        int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataSize))
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) CHANNELS)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * blockAlign)
                .putShort((short) blockAlign).putShort((short) BITS_PER_SAMPLE)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataSize)
                .array();
    }
}
