/*
 * Runs PcmToWav on real files in a temporary folder. A merge with one missing input, and a single
 * conversion of a missing file, must both return false, create no WAV and keep the readable PCM. A
 * good conversion writes 44 header bytes plus the 6 PCM bytes, and deletes the PCM only when
 * asked.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class PcmToWavTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Each call creates a.pcm holding six zero bytes. A second call in one test would fail,
     * because TemporaryFolder.newFile refuses an existing name.
     */
    private File pcm() throws Exception {
        File pcm = dir.newFile("a.pcm");
        Files.write(pcm.toPath(), new byte[6]);
        return pcm;
    }

    @Test
    public void unreadableInputGivesFalseAndNoWav() throws Exception {
        File pcm = pcm();
        File wav = new File(dir.getRoot(), "out.wav");
        String missing = new File(dir.getRoot(), "missing.pcm").getPath();
        assertFalse(PcmToWav.mergePCMFilesToWAVFile(Arrays.asList(pcm.getPath(), missing), wav.getPath()));
        assertFalse(PcmToWav.makePCMFileToWAVFile(missing, wav.getPath(), true));
        assertFalse(wav.exists());
        assertTrue(pcm.exists());
    }

    @Test
    public void makeKeepsThePcmOnlyWhenAskedTo() throws Exception {
        File pcm = pcm();
        File kept = new File(dir.getRoot(), "kept.wav");
        assertTrue(PcmToWav.makePCMFileToWAVFile(pcm.getPath(), kept.getPath(), false));
        assertTrue(pcm.exists());
        assertEquals(44 + 6, kept.length());
        assertTrue(PcmToWav.makePCMFileToWAVFile(pcm.getPath(), new File(dir.getRoot(), "b.wav").getPath(), true));
        assertFalse(pcm.exists());
    }
}
