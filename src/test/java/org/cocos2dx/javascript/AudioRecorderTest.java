/*
 * Exercises AudioRecorder's static recording calls against a scripted microphone. Robolectric's
 * AudioRecord source hands out a set number of chunks filled with one byte value, then fails every
 * read. The tests watch segment files in the activity's files directory grow and vanish, then
 * inspect the merged WAV under wav/. Cases cover pause and resume, cancel, a stop during a slow
 * read, a failed merge, out-of-order calls and the microphone permission. The recorder writes from
 * another thread, so each file check polls.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
    // one read of AudioRecorder's buffer: Robolectric's minimum buffer for 44100 Hz, mono, 16 bits
    private static final int CHUNK = AudioRecord.getMinBufferSize(
            44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

    // the microphone hands out this many chunks filled with this byte, then nothing
    private static volatile int chunks;
    private static volatile byte fill;
    // how long a read that hands out a chunk takes
    private static volatile long readMillis;
    /**
     * The activity's files directory, where the tests expect segments and the wav folder.
     */
    private File files;

    @Before
    public void startGame() {
        files = Robolectric.setupActivity(AppActivity.class).getFilesDir();
        readMillis = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Once the data runs out, each read sleeps 1 ms before failing, so repeated reads
                // do not spin.
                if (chunks == 0) {
                    pause(1);
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                // The count drops before the sleep, so seeing chunks == 0 means the reader is
                // already inside the read that returns the last chunk.
                chunks--;
                pause(readMillis);
                Arrays.fill(data, offset, offset + size, fill);
                return size;
            }
        });
    }

    private static void give(int count, int value) {
        // fill is written before the volatile chunks, so any reader that sees the new count also
        // sees the new byte value.
        fill = (byte) value;
        chunks = count;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier condition) {
        // Polls up to 500 times at 10 ms, about five seconds, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            pause(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Creates a segment, gives one chunk of 1s and starts. It waits until the file holds exactly
     * that chunk, then runs beforeStop. It then stops and waits for the segment file to vanish,
     * which the tests take as the merge having run.
     */
    private void record(String name, Runnable beforeStop) {
        AudioRecorder.jsCreateDefAudio(name);
        give(1, 1);
        AudioRecorder.jsStartRecord();
        await(() -> new File(files, name).length() == CHUNK);
        beforeStop.run();
        AudioRecorder.jsStopRecord();
        await(() -> !new File(files, name).exists());
    }

    @Test
    public void pausedRecordingBecomesOneWavThatCanBeRenamedAndRemoved() throws Exception {
        assertEquals("[]", AudioRecorder.getRecodeList());
        record("voice", () -> {
            AudioRecorder.jsPauseRecord();
            give(2, 2);
            AudioRecorder.jsResumeRecord();
            // Resuming after a pause is expected to write a second segment named voice1.
            await(() -> new File(files, "voice1").length() == 2 * CHUNK);
        });
        await(() -> !new File(files, "voice1").exists());

        // Three chunks in all: one of 1s, then two of 2s. So the data size is 3 × CHUNK, the RIFF
        // size is the file length minus 8, and the data runs from 1 to 2 in segment order.
        File wav = new File(files, "wav/voice.wav");
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(3 * CHUNK, header.getInt(40));
        assertEquals(3 * CHUNK, bytes.length - 44);
        assertEquals(1, bytes[44]);
        assertEquals(2, bytes[bytes.length - 1]);
        assertEquals("[" + wav + "]", AudioRecorder.getRecodeList());

        // Renaming keeps the wav folder and the .wav extension, and the list then shows the new
        // path.
        assertTrue(AudioRecorder.renameFile(wav.getPath(), "renamed"));
        File renamed = new File(files, "wav/renamed.wav");
        assertEquals("[" + renamed + "]", AudioRecorder.getRecodeList());
        assertTrue(AudioRecorder.removeFile(renamed.getPath()));
        assertEquals("[]", AudioRecorder.getRecodeList());
    }

    @Test
    public void cancelWritesNoWavAndRecordingWorksAgain() {
        AudioRecorder.jsCreateDefAudio("dropped");
        give(1, 1);
        // A 100 ms read leaves time to cancel while the chunk is still being read.
        readMillis = 100;
        AudioRecorder.jsStartRecord();
        await(() -> chunks == 0); // the writer is inside the read that hands out the chunk
        AudioRecorder.jsCanelRecord();
        // The segment already holds the chunk when cancel returns, so cancel is expected to wait
        // for the read in progress.
        assertEquals(CHUNK, new File(files, "dropped").length());
        readMillis = 0;

        record("again", () -> { });
        // 44 + CHUNK is the header plus the single new chunk, so nothing from the cancelled take
        // is merged.
        await(() -> new File(files, "wav/again.wav").length() == 44 + CHUNK);
        assertFalse(new File(files, "wav/dropped.wav").exists());
    }

    @Test
    public void stopKeepsTheChunkThatIsStillBeingRead() {
        AudioRecorder.jsCreateDefAudio("late");
        give(1, 1);
        readMillis = 100;
        AudioRecorder.jsStartRecord();
        await(() -> chunks == 0);
        // Stop arrives while the reader sleeps inside the read. A WAV of 44 + CHUNK shows that
        // chunk is kept.
        AudioRecorder.jsStopRecord();
        await(() -> new File(files, "wav/late.wav").length() == 44 + CHUNK);
    }

    @Test
    public void failedMergeIsLoggedAndKillsNoThread() {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions escaping any thread, so a crash in background work fails the test
        // instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            AudioRecorder.jsCreateDefAudio("no-such-folder/voice"); // its segment can't be written
            AudioRecorder.jsStartRecord();
            AudioRecorder.jsStopRecord();
            await(() -> ShadowLog.getLogsForTag("AudioRecorder").stream()
                    .anyMatch(log -> "mergePCMFilesToWAVFile fail".equals(log.msg)));
            // A short wait lets an exception thrown after the log line reach the handler before it
            // is restored.
            pause(50);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void startOrStopBeforeTheirTurnThrows() {
        // Starting before a create, and stopping after a create with no start, must both throw.
        // The cancel then returns the static recorder to idle for later tests.
        assertThrows(IllegalStateException.class, AudioRecorder::jsStartRecord);
        AudioRecorder.jsCreateDefAudio("early");
        assertThrows(IllegalStateException.class, AudioRecorder::jsStopRecord);
        AudioRecorder.jsCanelRecord();
    }

    @Test
    public void micPermissionIsRequestedOnlyWhenMissing() {
        AudioRecorder.jsCheckMicState();
        // Without the permission, the request goes through AppActivity.app for RECORD_AUDIO with
        // request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(AppActivity.app).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        shadowOf(AppActivity.app.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A new activity starts with no requested permission, so null proves no request was made
        // once permission is granted.
        Robolectric.setupActivity(AppActivity.class);
        AudioRecorder.jsCheckMicState();
        assertNull(shadowOf(AppActivity.app).getLastRequestedPermission());
    }
}
