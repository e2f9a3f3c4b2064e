/*
 * Records 8000 Hz mono 16-bit PCM from the microphone into a raw file on a background writer
 * thread, converts that file to mp3 with FLameUtils when recording stops, and plays files back
 * with MediaPlayer. The state field ties these together. startRecording sets RECORDING_STATE
 * before the writer thread starts, and the thread loops while that state holds.
 * stopRecordingAndConvertFile sets IDLE_STATE, joins the thread and only then converts. Playback
 * moves the same state between PLAYING_STATE, PAUSE_STATE and IDLE_STATE, and state changes and
 * error codes reach the caller only through the registered OnStateChangedListener.
 */
package com.ixvivik.qihua.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Also acts as the listener for its own MediaPlayer, so a finished file stops playback and any
 * player error stops everything and reports SDCARD_ACCESS_ERROR.
 */
public class AudioRecorder2Mp3Util implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * 录音文件类型：raw 或 mp3
     */
    public final static int RAW = 1;
    public final static int MP3 = 2;

    public static final String NO_PERMISSION_NOTICE = "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限";
    /**
     * Recorder的四个状态
     */
    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;
    public static final int PAUSE_STATE = 3;
    public static final int NO_ERROR = 0;
    public static final int SDCARD_ACCESS_ERROR = 1;
    /**
     * 程序内部错误
     */
    public static final int INTERNAL_ERROR = 2;
    /**
     * 通话中打开录音提示
     */
    public static final int IN_CALL_RECORD_ERROR = 3;
    /**
     * 录音权限禁止提示框
     */
    public static final int AUDIO_ACCESS_ERROR = 4;

    static final int SAMPLE_RATE_IN_HZ = 8000;
    boolean isGetVoiceRun = false;
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(
            SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
            AudioFormat.ENCODING_PCM_16BIT);
    private static final int SAMPLE_RATE = 8000;

    /**
     * 录音状态更改监听器
     */
    OnStateChangedListener mOnStateChangedListener = null;

    /**
     * Static and volatile, so every instance shares one state. The writer thread reads it on each
     * loop pass, which lets a setState call on another thread end that loop at its next check.
     */
    static volatile int mState;
    long mSampleStart = 0; // time at which latest record or play operation
    // started
    int mSampleLength = 0; // length of current sample
    File mSampleFile = null;

    private String rawPath = null;
    private String mp3Path = null;
    static final String SAMPLE_PATH_KEY = "sample_path";
    static final String SAMPLE_LENGTH_KEY = "sample_length";

    static final String SAMPLE_PREFIX = "recording";

    MediaPlayer mPlayer = null;

    private AudioRecord mRecorder;
    private Thread mWriteThread;
    private short[] mBuffer;
    /**
     * Holds the result of the most recent raw2mp3 call and is not reset when a new recording
     * starts.
     */
    private boolean convertOk = false;
    public boolean isRecording = false;

    Object mLock = new Object();

    private Activity activity;

    public AudioRecorder2Mp3Util() {
        log("AudioRecorder2Mp3Util()");
    }

    public AudioRecorder2Mp3Util(Activity activity) {
        log("AudioRecorder2Mp3Util(Activity activity)");
        this.activity = activity;
    }

    /**
     * Only this constructor creates the AudioRecord at once; the other two leave that to
     * startRecording. Because both paths are given here, getFilePath creates no new files.
     */
    public AudioRecorder2Mp3Util(Activity activity, String rawPath,
                                 String mp3Path) {
        log("AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path)");
        this.activity = activity;
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
        initRecorder();
    }

    /**
     * 保存录音状态
     *
     * @param bundle
     */
    public void saveState(Bundle bundle) {
        log("saveState");
        // Requires a loaded sample, since mSampleFile is dereferenced without a null check.
        bundle.putString(SAMPLE_PATH_KEY, mSampleFile.getAbsolutePath());
        bundle.putInt(SAMPLE_LENGTH_KEY, mSampleLength);
    }

    public void setState(int state) {
        log("setState");
        // Repeated states are dropped, so the listener hears only real transitions.
        if (state == mState)
            return;
        mState = state;
        signalStateChanged(mState);
    }

    /**
     * 恢复录音状态
     *
     * @param bundle
     */
    public void restoreState(Bundle bundle) {
        log("restoreState");
        // Each of these checks leaves the current sample untouched: no saved path, no saved length
        // (the -1 default), a file that no longer exists, or the same file already loaded.
        String samplePath = bundle.getString(SAMPLE_PATH_KEY);
        if (samplePath == null)
            return;
        int sampleLength = bundle.getInt(SAMPLE_LENGTH_KEY, -1);
        if (sampleLength == -1)
            return;

        File file = new File(samplePath);
        if (!file.exists())
            return;
        if (mSampleFile != null
                && mSampleFile.getAbsolutePath().compareTo(
                file.getAbsolutePath()) == 0)
            return;

        // delete stops any recording or playback and removes the old sample file before the
        // restored one is adopted.
        delete();
        mSampleFile = file;
        mSampleLength = sampleLength;

        signalStateChanged(IDLE_STATE);
    }

    private void signalStateChanged(int state) {
        log("signalStateChanged");
        if (mOnStateChangedListener != null)
            mOnStateChangedListener.onStateChanged(state);
    }

    /**
     * 播放异常，直接关闭
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        log("onError");
        // allstop runs first, so the listener sees the idle state before the error code. Returning
        // true marks the error as handled, so MediaPlayer does not also call onCompletion.
        allstop();
        setError(SDCARD_ACCESS_ERROR);
        return true;
    }

    /**
     * 设置错误提示
     *
     * @param error
     */
    private void setError(int error) {
        log("setError");
        if (mOnStateChangedListener != null)
            mOnStateChangedListener.onError(error);
    }

    /**
     * 播放完成，关闭播放
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        log("onCompletion");
        stopPlayback();
    }

    /**
     * 录音状态改变监听器
     *
     * @param listener
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        log("setOnStateChangedListener");
        mOnStateChangedListener = listener;
    }

    /**
     * 删除录音
     */
    public void delete() {
        log("delete");
        // Stopping first means a running recording is converted and the player released before the
        // file is removed.
        allstop();

        if (mSampleFile != null)
            mSampleFile.delete();

        mSampleFile = null;
        mSampleLength = 0;

        signalStateChanged(IDLE_STATE);
    }

    /**
     * 清除录音
     */
    public void clear() {
        log("clear");
        allstop();

        // Unlike delete, this keeps mSampleFile and its file on disk.
        mSampleLength = 0;
        signalStateChanged(IDLE_STATE);
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        log("startRecording");
        // mRecorder is null after the two shorter constructors and after a failed stop has
        // released it.
        if (mRecorder == null)
            initRecorder();
        try {
            isGetVoiceRun = true;
            log("startRecording try");
            // Creates the raw and mp3 files only while their paths are unset, so later recordings
            // reuse and overwrite the same pair.
            getFilePath();
            // rawPath stays null when getFilePath failed, for example with no activity, since
            // getDir then throws and that exception is swallowed.
            if (rawPath == null) {
                isGetVoiceRun = false;
                setError(SDCARD_ACCESS_ERROR);
                return;
            }
            mRecorder.startRecording();
            // The state must be RECORDING_STATE before the writer thread starts, or its loop exits
            // at once.
            setState(RECORDING_STATE);
            startBufferedWrite(new File(rawPath));
            // progress and mSampleLength count whole seconds from this timestamp.
            mSampleStart = System.currentTimeMillis();
        } catch (IllegalStateException e) {
            log("startRecording catch");
            // 当电话通话时，不能打开录音，否则导致录音失败
            AudioManager audioManager = (AudioManager) activity
                    .getSystemService(Context.AUDIO_SERVICE);
            // Needs a non-null activity to reach the AudioManager.
            boolean isIncall = audioManager.getMode() == AudioManager.MODE_IN_CALL;
            if (isIncall)
                setError(IN_CALL_RECORD_ERROR);
            else
                setError(INTERNAL_ERROR);
        }
    }

    /**
     * 停止录音
     */
    public void stopRecordingAndConvertFile() {
        // 非录音状态下无需停止
        if (state() != RECORDING_STATE) {
            return;
        }

        try {
            log("stopRecordingAndConvertFile try");
            mRecorder.stop();
            isGetVoiceRun = false;
            // Whole seconds, truncated: 4500 ms gives 4.
            mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
            // Setting IDLE_STATE is what ends the writer loop, so it has to come before the join
            // below, which would otherwise never return.
            setState(IDLE_STATE);
            // Wait until the writer thread has flushed and closed the raw file.
            if (mWriteThread != null && mWriteThread != Thread.currentThread())
                mWriteThread.join();
            // 将raw录音转换为mp3
            FLameUtils lameUtils = new FLameUtils(1, SAMPLE_RATE, 96);
            // raw2mp3 reads the flushed raw file and writes mp3Path, using the same 8000 Hz rate
            // the recorder used.
            convertOk = lameUtils.raw2mp3(rawPath, mp3Path);
        } catch (Exception e) {
            log("stopRecordingAndConvertFile catch");
            // On any failure the recorder is released and nulled, so the next startRecording
            // builds a fresh one.
            if (mRecorder != null)
                mRecorder.release();
            mRecorder = null;
            mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
            setState(IDLE_STATE);
            e.printStackTrace();
        }
    }

    private void log(String log) {
        // Every message goes to the "hhh" tag with the current time appended.
        MLog.i("hhh", log
                + " = "
                + StringUtils.formatDateTime(new Date(System
                .currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 开始播放
     */
    public void startPlayback(String sampleFile) {
        // Works as a toggle: called while playing, it stops playback instead of restarting the
        // file.
        if (state() == PLAYING_STATE) {
            stopPlayback();
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            log("startPlayback try");
            mPlayer.setDataSource(sampleFile);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepare();
            mPlayer.start();

        } catch (IllegalArgumentException e) {
            log("startPlayback catch1");
            // Releasing the half-prepared player and nulling it leaves stopPlayback and pause as
            // no-ops afterwards.
            mPlayer.release();
            mPlayer = null;
            setError(INTERNAL_ERROR);
            return;
        } catch (IOException e) {
            log("startPlayback catch2");
            mPlayer.release();
            mPlayer = null;
            setError(SDCARD_ACCESS_ERROR);
            return;
        }

        mSampleStart = System.currentTimeMillis();
        setState(PLAYING_STATE);
        log("startPlayback PLAYING_STATE");
    }

    /**
     * Toggles pause: while playing it pauses, while paused it resumes the same player and ignores
     * sampleFile, and otherwise it loads and starts sampleFile. Unlike startPlayback, it keeps the
     * player between calls.
     */
    public void startPlayback2(String sampleFile) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            if (mState == PLAYING_STATE) {
                pause();
                return;
            } else if (mState == PAUSE_STATE) {
                mPlayer.start();
            } else {
                mPlayer.setDataSource(sampleFile);
                mPlayer.prepare();
                mPlayer.start();
            }
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
        } catch (IllegalArgumentException e) {
            log("startPlayback catch1");
            setError(INTERNAL_ERROR);
            mPlayer = null;
            return;
        } catch (IOException e) {
            log("startPlayback catch2");
            setError(SDCARD_ACCESS_ERROR);
            mPlayer = null;
            return;
        }

        mSampleStart = System.currentTimeMillis();
        setState(PLAYING_STATE);
        log("startPlayback PLAYING_STATE");
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // A null player means nothing is playing, so onCompletion and allstop can call this twice
        // without harm.
        if (mPlayer == null) // we were not in playback
            return;
        log("startPlayback stopPlayback");
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        setState(IDLE_STATE);
    }

    public void pause() {
        if (mPlayer == null) // we were not in playback
            return;
        mPlayer.pause();
        setState(PAUSE_STATE);
    }

    /**
     * 获取录音文件路径
     *
     * @param type 1为raw,2为mp3
     * @return 对应的录音路径
     */
    public String getFilePath(int type) {
        log("getFilePath");
        // Any type other than RAW or MP3 returns null.
        if (type == RAW) {
            return rawPath;
        } else if (type == MP3) {
            return mp3Path;
        }
        return null;
    }

    /**
     * 清除缓存的录音文件
     *
     * @param type 1为raw,2为mp3,3为两者
     */
    public void cleanFile(final int type) {
        // Type 3 deletes both files, and other values do nothing. An unset path makes new File
        // throw NullPointerException, which the catch absorbs.
        try {
            log("cleanFile try");
            if (type == 1) {
                File rawFile = new File(rawPath);
                if (rawFile.exists())
                    rawFile.delete();
            } else if (type == 2) {
                File mp3File = new File(mp3Path);
                if (mp3File.exists())
                    mp3File.delete();
            } else if (type == 3) {
                File rawFile = new File(rawPath);
                if (rawFile.exists())
                    rawFile.delete();
                File mp3File = new File(mp3Path);
                if (mp3File.exists())
                    mp3File.delete();
            }
        } catch (Exception e) {
            log("cleanFile catch");
            e.printStackTrace();
        }
    }

    /**
     * 关闭并清空资源
     */
    public void close() {
        // Releases the native recorder and drops the activity reference.
        if (mRecorder != null) {
            mRecorder.release();
        }
        log("close");
        activity = null;
    }

    /**
     * 初始化Recorder
     */
    private void initRecorder() {
        log("initRecorder");
        // The minimum is in bytes but mBuffer is allocated as shorts. A 640-byte minimum gives 640
        // samples, or 1280 bytes per read request.
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mBuffer = new short[size];
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                size);
    }

    private void getFilePath() {
        try {
            log("getFilePath try");
            // Both files share one millisecond timestamp as base name, so the raw and mp3 of a
            // recording pair up.
            String name = String.valueOf(System.currentTimeMillis());
            if (rawPath == null) {
                // getDir creates the app-private directory if it does not exist yet.
                File file = new File(activity.getDir("audio_qihuaSound_2_mp3", Context.MODE_PRIVATE),
                        name + ".raw");
                file.createNewFile();
                rawPath = file.getAbsolutePath();
            }

            if (mp3Path == null) {
                File file = new File(activity.getDir("audio_qihuaSound_2_mp3", Context.MODE_PRIVATE),
                        name + ".mp3");
                file.createNewFile();
                mp3Path = file.getAbsolutePath();
            }
            // Runs chmod on both paths in a separate process and ignores the outcome.
            runCommand("chmod 600 " + rawPath);
            runCommand("chmod 600 " + mp3Path);
        } catch (Exception e) {
            log("getFilePath catch");
            e.printStackTrace();
        }

    }

    /**
     * Returns true once the process has started and been waited for, whatever its exit code. If
     * exec throws, py stays null and the NullPointerException from destroy is caught in the
     * finally block.
     */
    private boolean runCommand(String cmd) {
        boolean result = false;
        Process py = null;
        try {
            log("runCommand try");
            py = Runtime.getRuntime().exec(cmd);
            py.waitFor();
            result = true;
        } catch (Exception e) {
            log("runCommand catch");
            e.printStackTrace();
        } finally {
            try {
                log("runCommand finally try");
                py.destroy();
            } catch (Exception e) {
                log("runCommand finally catch");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Set by the writer thread once a read returns data; callers poll it through isCanRecord.
     */
    boolean canRecord = false;

    public boolean isCanRecord() {
        return canRecord;
    }

    /**
     * 开启子线程写缓存
     *
     * @param file
     */
    private void startBufferedWrite(final File file) {
        log("startBufferedWrite");
        mWriteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream output = null;
                try {
                    log("startBufferedWrite run try");
                    output = new DataOutputStream(new BufferedOutputStream(
                            new FileOutputStream(file)));
                    long startTime = System.currentTimeMillis();
                    // Reset for each recording so the permission check runs again.
                    canRecord = false;
                    while (mState == RECORDING_STATE) {
                        int bufferReadResult = mRecorder.read(mBuffer, 0,
                                mBuffer.length);
                        // 500毫秒内仍读不到数据，视为没有录音权限
                        if (!canRecord) {
                            // The first positive read sets this true, and the check is then
                            // skipped for the rest of the recording.
                            canRecord = bufferReadResult > 0;
                            log("canRecord11 " + canRecord + "  ");
                            // After 500 ms with every read empty or negative, AUDIO_ACCESS_ERROR
                            // is reported and the loop ends, which closes the file.
                            if (System.currentTimeMillis() - startTime > 500) {
                                if (!canRecord) {
                                    setError(AUDIO_ACCESS_ERROR);
                                    break;
                                }
                            }
                        }
                        // Negative read results are error codes and write nothing.
                        // DataOutputStream writes each short big-endian, high byte first.
                        for (int i = 0; i < bufferReadResult; i++) {
                            output.writeShort(mBuffer[i]);
                        }
                        if (bufferReadResult > 0) {
                            long v = 0;
                            for (int i = 0; i < bufferReadResult; i++) {
                                // Each square fits in an int, at most 32768 squared or 1073741824,
                                // and the sum is kept in a long.
                                v += mBuffer[i] * mBuffer[i];
                            }
                            // 平方和除以数据总长度，得到音量大小。
                            double meanSquare = v / (double) bufferReadResult;
                            // Samples all at plus or minus 100 give a mean square of 10000 and a
                            // volume of 40. All-zero samples give log10(0), which is negative
                            // infinity.
                            volume = 10 * Math.log10(meanSquare);
                        }
                    }
                } catch (IOException e) {
                    log("startBufferedWrite run catch");
                    e.printStackTrace();
                } finally {
                    // The flush and close run however the loop ended, and
                    // stopRecordingAndConvertFile joins on this thread so conversion sees a
                    // complete file.
                    log("startBufferedWrite run finally");
                    if (output != null) {
                        try {
                            log("startBufferedWrite run finally try");
                            output.flush();
                        } catch (IOException e) {
                            log("startBufferedWrite run finally catch");
                            e.printStackTrace();
                        } finally {
                            try {
                                log("startBufferedWrite run finally finally try");
                                output.close();
                            } catch (IOException e) {
                                log("startBufferedWrite run finally finally catch");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        mWriteThread.start();
    }

    /**
     * 返回录音状态
     */
    public int state() {
        // mState is static, so this reports the state shared by all instances.
        log("state");
        return mState;
    }

    /**
     * 返回录音进度
     */
    public int progress() {
        log("progress");
        // Seconds since the last recording or playback start; 0 when idle or paused.
        if (mState == RECORDING_STATE || mState == PLAYING_STATE)
            return (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
        return 0;
    }

    /**
     * 录音中返回采样率，否则返回0
     */
    public int getMaxAmplitude() {
        log("getMaxAmplitude");
        if (mState != RECORDING_STATE)
            return 0;
        return mRecorder.getSampleRate();
    }

    /**
     * 停止一切
     */
    public void allstop() {
        log("allstop");
        // Recording is stopped and converted before the player is released, and each step returns
        // early when it has nothing to stop.
        stopRecordingAndConvertFile();
        stopPlayback();
    }

    /**
     * Holds 10·log10 of the mean square of the last non-empty buffer and keeps that value after
     * recording stops.
     */
    double volume;

    public double getSwing() {
        // The writer thread updates volume from each buffer it reads while recording.
        return volume;
    }

    /**
     * 状态监听接口
     */
    public interface OnStateChangedListener {
        public void onStateChanged(int state);

        public void onError(int error);
    }
}
