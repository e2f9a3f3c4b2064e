/*
 * Plays the voice clip of a popup item and drives a play/pause icon, a progress bar and a seconds
 * label. webSound plays a cached file from Constent.AUDIO_PATH, or asks the shared QihuaJni to
 * download it there first, and GetMessageFileProgress starts playback once that download reports
 * 1000. When the recorder reports state 2, a main-thread handler ticks every 100 ms to advance the
 * views. State 0 and errors run reset, which cancels the download, clears pending handler work and
 * restores the play icon. setView must be called before webSound, because both webSound and reset
 * write to those views.
 */
package com.ixvivik.qihua.notification.screenpopup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.soft.remind.RemindManager;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;

import java.io.File;

public class PlayAudioUtil implements AudioRecorder2Mp3Util.OnStateChangedListener, ChatMessageListener {

    private QihuaJni mQihuaJni;

    private DBSevice dbSevice;

    /**
     * Percent played, 0 to 100, recomputed by setProgress.
     */
    private int progress = 0;

    /**
     * Clip length in whole seconds, as passed to setDuration.
     */
    private int duration;

    private AudioRecorder2Mp3Util mRecorder;

    private ImageView audioImage;
    private ProgressBar audioProgress;
    private TextView audioDuration;
    private Context context;

    /**
     * Local file that is played, or that the pending download writes to.
     */
    private String path = "";
    /**
     * Elapsed playback in milliseconds; each handler tick adds 100.
     */
    private int sec = 0;


    public PlayAudioUtil(Context context) {
        this.context = context;
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        mRecorder = new AudioRecorder2Mp3Util();
        mRecorder.setOnStateChangedListener(this);

        // Creates the cache directory before any file is checked or downloaded into it.
        File file = new File(Constent.AUDIO_PATH);
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
        }


    }

    public void setView(ImageView audioImage, ProgressBar audioProgress, TextView audioDuration) {
        this.audioImage = audioImage;
        this.audioProgress = audioProgress;
        this.audioDuration = audioDuration;
        // Registers this object on the shared QihuaJni so that download progress callbacks arrive
        // here.
        mQihuaJni.chatMessageListener = this;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    /**
     * Only type 8 lets an empty path fall back to the default reminder sound; otherwise an empty
     * path shows a toast and returns.
     */
    public void webSound(String audiopath, int type) {
        if (type ==  8 && TextUtils.isEmpty(audiopath)) {
            audiopath = RemindManager.getDefaultAudioPath();
        }
        if (TextUtils.isEmpty(audiopath)) {
            Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // A tap while the recorder is in state 2 only stops playback, so the same button toggles.
        if (mRecorder.state() == 2) {
            reset();
            return;
        }
        reset();

        audioImage.setImageResource(R.drawable.collect_audio_pause);
        // Remote paths map to a cache file named by FileUtils.UrlFileName; the default sound path
        // is used as it is.
        if (!RemindManager.getDefaultAudioPath().equals(audiopath)) {
            this.path = Constent.AUDIO_PATH + FileUtils.UrlFileName(audiopath);
        } else {
            this.path = audiopath;
        }

        if (new File(this.path).exists()) {
            mRecorder.startPlayback(path);
        } else {
            // The returned id is kept so that reset can cancel the download and
            // GetMessageFileProgress can match it.
            downLoadId = mQihuaJni.GetMsgFile(audiopath, this.path, 1);
        }
    }

    /**
     * Example: duration 10 and sec 2500 give 2500*100/10000 = 25; anything past the clip length is
     * clamped to 100.
     */
    private void setProgress() {
        int time = duration - sec / 1000;
        progress = sec * 100 / (duration * 1000);
        if (progress > 100) {
            progress = 100;
        }
    }

    private int downLoadId;

    /**
     * Removing all handler callbacks also drops the ticker and any delayed playback queued by
     * GetMessageFileProgress.
     */
    private void reset() {
        progress = 0;
        sec = 0;
        mQihuaJni.CancelFile(downLoadId);
        downLoadId = 0;
        mHandler.removeCallbacksAndMessages(null);
        mRecorder.stopPlayback();
        audioImage.setImageResource(R.drawable.collect_audio_play);
        audioProgress.setProgress(progress);

    }


    /**
     * Runs on the main looper so it can update the views. A message reschedules itself only while
     * the state is 2, so the loop stops by itself at any other state.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (mRecorder.state() == 2) {
                sec += 100;
                setProgress();
                mHandler.sendEmptyMessageDelayed(2, 100);
                audioImage.setImageResource(R.drawable.collect_audio_pause);
                audioProgress.setProgress(progress);
                // The label follows the percent; duration 10 and progress 25 give 250/100 = 2 by
                // integer division.
                audioDuration.setText(duration * progress / 100 + "秒");
            }
        }
    };

    /**
     * Only GetMessageFileProgress is used; the other chat callbacks are left empty.
     */
    @Override
    public void AddMessage(int msgid) {

    }

    @Override
    public void SendAddTeam(int memid, int status, int msgid, String ID, String ID_2, String ID_3) {

    }

    @Override
    public void SendFailStatuas(int msgid, int state) {

    }


    @Override
    public void sendMessageFileProgress(int attachmentid, int pencent) {

    }

    @Override
    public void GetMessageFileProgress(int attachmentid, int pencent) {
        // Progress for other attachments is ignored. Clearing downLoadId means a later reset no
        // longer passes this download's id to CancelFile.
        if (pencent == 1000 && attachmentid == downLoadId) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecorder.startPlayback(path);
                }
            }, 500);

            downLoadId = 0;

        }

    }

    @Override
    public void onStateChanged(int state) {
        // State 0 resets the views; state 2 starts the 100 ms progress ticker.
        switch (state) {
            case 0:
                reset();
                break;
            case 2:
                mHandler.sendEmptyMessageDelayed(2, 100);
                break;
        }
    }

    @Override
    public void onError(int error) {
        reset();
    }
}
