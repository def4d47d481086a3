/*
 * Records microphone audio as one or more raw PCM segment files and, on stop, merges them into a
 * single WAV file. Static js* entry points drive a lazily created singleton. createDefaultAudio
 * prepares an AudioRecord and sets status to READY. startRecord starts capture and submits a
 * background task that copies buffers into a segment file while status stays START. Pause changes
 * status, which ends that task, and waits for it; resume starts a new numbered segment. Stop waits
 * for the last writer, queues the merge on the shared pool and releases the recorder, while cancel
 * drops the segment list and releases without merging.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AudioRecorder {
    private final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    private final static int AUDIO_SAMPLE_RATE = 44100;
    private final static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static AudioRecorder audioRecorder;
    /**
     * A cached pool shared by segment writers and merge tasks, created together with the
     * singleton.
     */
    private static ExecutorService mExecutorService;

    /**
     * The chunk size for each read in the writer loop, set to the platform minimum buffer size for
     * the chosen format.
     */
    private int bufferSizeInBytes = 0;
    private AudioRecord audioRecord;
    private String fileName;
    /**
     * Volatile because the writer thread polls it to decide when to stop, while caller threads
     * change it.
     */
    private volatile Status status = Status.STATUS_NO_READY;
    /**
     * Segment file names in recording order since the last release or cancel; the merge uses this
     * order.
     */
    private List<String> filesName = new ArrayList<>();
    // 当前段的写文件任务
    private Future<?> writer;

    private AudioRecorder() {
    }

    /**
     * Creates the instance and the thread pool together on the first call; later calls return the
     * same instance.
     */
    public static AudioRecorder getInstance() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder();
            mExecutorService = Executors.newCachedThreadPool();
        }
        return audioRecorder;
    }

    /**
     * Requests RECORD_AUDIO at runtime only when both the device and the app's target SDK are
     * Android 6.0 or later. If the package lookup fails, targetSdkVersion stays 0, so no check
     * runs and false is logged. The request is asynchronous, so the logged value is the state
     * before any user answer.
     */
    public static void jsCheckMicState() {
        // For Android 6.0 +
        boolean isGranted = false;
        Context context = AppActivity.getContext();

        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;

            Log.d("wx", "selfPermissionGranted targetSdkVersion="
                    + targetSdkVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            isGranted = context
                    .checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {
                AppActivity.app.requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        1);
            }
        }

        Log.d("wx",
                "selfPermissionGranted permission:"
                        + Manifest.permission.RECORD_AUDIO + " grant:"
                        + isGranted);
    }

    /**
     * Builds the recorder from caller-supplied settings using the unscaled minimum buffer size; it
     * does not change status.
     */
    public void createAudio(String fileName, int audioInput,
                            int sampleRateInHz, int channelConfig, int audioEncoding) {
        // 获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioEncoding);
        // 创建AudioRecorder对象
        audioRecord = new AudioRecord(audioInput, sampleRateInHz,
                channelConfig, audioEncoding, bufferSizeInBytes);
        this.fileName = fileName;
    }

    public static void jsCreateDefAudio(String fileName) {
        Log.d("wx", "createDefaultAudio: 创建录音对象");
        getInstance().createDefaultAudio(fileName);
        Log.d("wx", "createDefaultAudio: 创建录音对象完成");

    }

    public static void jsStartRecord() {
        Log.d("wx", "startRecord: 开始录音");
        getInstance().startRecord();
    }

    public static void jsPauseRecord() {
        getInstance().pauseRecord();
        Log.d("wx", "pauseRecord: 暂停录音");
    }

    public static void jsResumeRecord() {
        getInstance().resumeRecord();
        Log.d("wx", "resumeRecord: 恢复录音");
    }

    public static void jsStopRecord() {
        getInstance().stopRecord();
        Log.d("wx", "stopRecord: 停止录音");
    }

    public static void jsCanelRecord() {
        getInstance().canel();
        Log.d("wx", "canel: 取消录音");
    }

    /**
     * 创建录音
     */
    public void createDefaultAudio(String fileName) {
        // 获得缓冲区字节大小
        Log.d("wx", "createDefaultAudio: 开始创建录音对象");

        // The AudioRecord's internal buffer is twice the minimum, while writeDataTOFile reads only
        // bufferSizeInBytes, the minimum, per call.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
                AUDIO_CHANNEL, AUDIO_ENCODING);
        // 创建录音机对象
        audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE,
                AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes * 2);
        // 赋值文件名
        this.fileName = fileName;
        // READY lets startRecord pass its first check, but stopRecord still rejects this state.
        status = Status.STATUS_READY;
        Log.d("wx", "createDefaultAudio: 创建录音对象");
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // Throws before create has run and after release or cancel, which reset status to NO_READY
        // and clear the recorder.
        if (status == Status.STATUS_NO_READY || audioRecord == null) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        if (status == Status.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }
        Log.d("AudioRecorder", "===startRecord===" + audioRecord.getState());

        audioRecord.startRecording();
        String currentFileName = fileName;
        // After a pause, the current segment count is appended to the name. With fileName "rec",
        // the segments are "rec", then "rec1", then "rec2".
        if (status == Status.STATUS_PAUSE) {
            // 假如是暂停录音 ，将文件名后拼接数字
            currentFileName += filesName.size();
        }
        filesName.add(currentFileName);
        // Status must be START before the task runs, or the writer loop would exit at its first
        // check and leave an empty file.
        status = Status.STATUS_START;
        final String finalFileName = currentFileName;
        writer = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                writeDataTOFile(finalFileName);
            }
        });

    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        Log.d("AudioRecorder", "===pauseRecord===" + status);
        audioRecord.stop();
        // Setting PAUSE ends the writer loop after its current read; awaitWriter then blocks until
        // that segment file is closed.
        status = Status.STATUS_PAUSE;
        awaitWriter();
    }

    /**
     * 恢复录音
     */
    public void resumeRecord() {
        Log.d("AudioRecorder", "===resumeRecord===" + status);

        Log.d("adu", "继续录音");
        // Resuming is another start; because status is PAUSE, startRecord opens a new numbered
        // segment instead of reusing the previous file.
        startRecord();
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        Log.d("AudioRecorder", "===stopRecord===");
        // Stop is accepted from START or PAUSE; from PAUSE the writer has already finished, so
        // awaitWriter returns at once.
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            throw new IllegalStateException("录音尚未开始");
        } else {
            audioRecord.stop();
            status = Status.STATUS_STOP;
            // Waiting here means the last segment is fully written and closed before the merge is
            // queued and the recorder is released.
            awaitWriter();
            release();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        Log.d("AudioRecorder", "===release===");
        //假如有暂停录音
        try {
            // The paths are collected and the list cleared before the merge is queued, so the
            // asynchronous merge works on its own list.
            if (filesName.size() > 0) {
                Log.d("wx", "filesName.size()" + filesName.size());
                List<String> filePaths = new ArrayList<>();
                for (String file : filesName) {
                    filePaths.add(getPcmFileAbsolutePath(file));
                    Log.d("wx", "fileName" + file);

                }
                //清除
                filesName.clear();
                // The merge runs on the pool, so release returns before the WAV file exists.
                mergePCMFilesToWAVFile(filePaths);
            }
        } catch (IllegalStateException e) {
            throw new IllegalStateException(e.getMessage());
        }

        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }

        status = Status.STATUS_NO_READY;
    }

    /**
     * 取消录音
     */
    public void canel() {
        // Setting NO_READY first ends any running writer loop; segment files already written stay
        // on disk because nothing here deletes them.
        status = Status.STATUS_NO_READY;
        awaitWriter();
        filesName.clear();
        fileName = null;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * 等待写文件线程读完、写完并关闭文件
     */
    private void awaitWriter() {
        // writer keeps the last submitted task; once that task has completed, get() returns at
        // once, so repeated waits do not block.
        if (writer == null) {
            return;
        }
        try {
            // Writer failures are only logged, so callers carry on as if the segment were written.
            writer.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("AudioRecorder", "writeDataTOFile fail", e);
        }
    }

    /**
     * 将音频信息写入文件
     */
    private void writeDataTOFile(String currentFileName) {
        // new一个byte数组用来存一些字节数据，大小为缓冲区大小
        byte[] audiodata = new byte[bufferSizeInBytes];
        FileOutputStream fos = null;
        int readsize = 0;
        try {
            // Any existing file with the same name is deleted first, so each segment starts empty.
            File file = new File(getPcmFileAbsolutePath(currentFileName));
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
        } catch (IllegalStateException e) {
            Log.e("AudioRecorder", e.getMessage());
            //录音失败
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, fos stays null; the loop still reads until status
            // changes but discards the data.
            Log.e("AudioRecorder", e.getMessage());
        }
        try {
            // Each pass reads at most one chunk, and the loop ends once another thread moves
            // status away from START.
            while (status == Status.STATUS_START) {
                readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
                if (readsize > 0 && fos != null) {
                    try {
                        fos.write(audiodata, 0, readsize);// 将audioData中的数据写到文件中
                    } catch (IOException e) {
                        Log.e("AudioRecorder", e.getMessage());
                    }
                }
            }
        } finally {
            // Closing in finally means that when awaitWriter returns, the segment file is closed
            // even if a read threw.
            try {
                if (fos != null) {
                    fos.close();// 关闭写入流
                }
            } catch (IOException e) {
                Log.e("AudioRecorder", e.getMessage());
            }
        }
    }

    /**
     * Concatenates the segment files into one WAV named after the fileName field, read when the
     * task runs rather than when it is queued.
     */
    private void mergePCMFilesToWAVFile(final List<String> filePaths) {
        // 先将多段PCM转换拼接为一段PCM，然后将PCM转换为WAV
        Log.d("wx", "filePaths" + filePaths);

        // submit：失败抛出的异常留在任务里，只记日志，不会结束进程
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (PcmToWav.mergePCMFilesToWAVFile(filePaths, getWavFileAbsolutePath(fileName))) {
                    Log.d("wx", "PcmToWav.mergePCMFilesToWAVFile操作成功" + filePaths);
                    Log.d("wx", "PcmToWav.mergePCMFilesToWAVFile操作成功" + fileName);
                    return;
                } else {
                    Log.e("AudioRecorder", "mergePCMFilesToWAVFile fail");
                    throw new IllegalStateException("mergePCMFilesToWAVFile fail");
                }
            }
        });
    }

    /**
     * Converts the single PCM file for fileName into a WAV file on the pool.
     */
    private void makePCMFileToWAVFile() {
        // 调用PCM转WAV方法
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (PcmToWav.makePCMFileToWAVFile(getPcmFileAbsolutePath(fileName), getWavFileAbsolutePath(fileName), true)) {
                    return;
                } else {
                    Log.e("AudioRecorder", "makePCMFileToWAVFile fail");
                    throw new IllegalStateException("makePCMFileToWAVFile fail");
                }
            }
        });
    }

    /**
     * 获取PCM文件的绝对路径
     */
    public String getPcmFileAbsolutePath(String fileName) {
        // Segment files sit directly in the app files directory with no extension.
        return AppActivity.app.getFilesDir() + "/" + fileName;
    }

    /**
     * 获取WAV文件的绝对路径
     */
    public String getWavFileAbsolutePath(String fileName) {
        // Creates the wav subdirectory on first use; the returned path uses it whenever it exists
        // or was just created.
        File dir = new File(AppActivity.app.getFilesDir() + ("/wav/"));
        if (!dir.exists()) {
            boolean mkdir = dir.mkdir();
            if (mkdir) {
                return AppActivity.app.getFilesDir() + ("/wav/") + fileName + ".wav";
            } else {
                return AppActivity.app.getFilesDir() + fileName + ".wav";
            }
        } else {
            return AppActivity.app.getFilesDir() + ("/wav/") + fileName + ".wav";
        }

    }

    /**
     * Returns false when the file is missing or cannot be deleted.
     */
    public static boolean removeFile(String path) {
        File file = new File(path);
        return file.delete();
    }

    public static boolean renameFile(String path, String newFileName) {
        File file = new File(path);
        // Keeps everything up to the last slash and appends the new name plus ".wav":
        // "/d/wav/a.wav" with "b" becomes "/d/wav/b.wav". With no slash, lastIndexOf gives -1 and
        // the result is just "b.wav".
        String newFileStr = path.substring(0, path.lastIndexOf("/") + 1) + newFileName + ".wav";
        File newFile = new File(newFileStr);
        Log.d("wx", "重新命名" + newFile);

        return file.renameTo(newFile);
    }

    /**
     * Returns "[]" when the wav directory does not exist yet. Otherwise it returns the
     * Arrays.toString form of the file paths, such as "[/d/wav/a.wav, /d/wav/b.wav]", or "null" if
     * the listing fails.
     */
    public static String getRecodeList() {
        Log.w("wx", "现在的授权状态是否成功=== " + Manifest.permission.RECORD_AUDIO);
        Log.w("wx", "现在的授权状态是否成功=== " + Manifest.permission.RECORD_AUDIO);
        Log.w("wx", "现在的授权状态是否成功=== 0");

        File dir = new File(AppActivity.app.getFilesDir() + "/wav/");
        if (!dir.exists()) {
            return "[]";
        }
        File[] files = dir.listFiles();
        Log.w("wx", "file is " + Arrays.toString(files));

        return Arrays.toString(files);
    }

    public Status getStatus() {
        return status;
    }

    /**
     * 录音对象的状态
     */
    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    /**
     * Counts segments recorded since the last release or cancel; one pause and resume makes it 2.
     */
    public int getPcmFilesCount() {
        return this.filesName.size();
    }

}
