/*
 * A custom layout that records audio while its record button is held, shows the elapsed seconds on
 * a progress bar, and then lets the user play back, re-record, confirm or discard the clip.
 * Pressing the record button calls doActionDown, which builds a fresh AudioRecorder2Mp3Util with a
 * timestamp-based file name and starts recording. Releasing calls doActionUp, which stops and
 * converts on a background thread and then, through the handler, publishes localpath. One
 * self-re-arming one-second tick, recordTime, drives both recording and playback and picks its
 * work from the recorder's state(), so playback also stores PLAYING_STATE in the recorder.
 * Confirming hands the path and duration to RecordOkCallback.
 */
package com.ixvivik.qihua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;

import java.io.File;
import java.io.IOException;

/**
 * 录音视图
 */

public class RecordView extends RelativeLayout implements View.OnClickListener {

    //录音按钮状态
    public static final int IDLE_STATE = 0; //空状态，即不做任何处理；
    public static final int RECORDING_STATE = 1; //录音状态，正在录音
    public static final int PLAYING_STATE = 2; //播放状态，播放录音
    private Activity activity;
    private RelativeLayout root_rl;
    private TextView record_time;
    private TextView play_or_stop;


    /**
     * Receives the mp3 path and the recorded length in whole seconds when the user confirms a
     * clip.
     */
    public interface RecordOkCallback {
        void callback(String filepath, int recordTime);
    }

    /**
     * Upper bound in seconds checked by manageRecordTime on every tick, so a new value also
     * applies to a recording already running.
     */
    public void SetRecordTime_MAX(int time) {
        this.recordTime_MAX = time;
    }

    /**
     * Replaced by a new instance on every press in createRecorder, so a reference obtained earlier
     * from getRecorder may point to an older recorder.
     */
    private AudioRecorder2Mp3Util mRecorder;
    /**
     * Counted up once per second by managePlayTime and compared with recordTime to end playback.
     */
    private int bofang_time = 0;//播放录音时间

    public RecordView(Context context) {
        super(context);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Making the view visible resets it to the idle layout and discards any previous localpath and
     * duration; hiding it leaves that state as it is.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            initRecordLayout();
        }
    }

    private String fileName;
    /**
     * Set on press before createRecorder and cleared by initRecordLayout or by the recorder's
     * onError; doActionDown ignores presses while it is true.
     */
    private boolean Soundflag = false;// 是否正在录音
    private TextView ly_tishi;// 按住录音
    private ProgressBar pb;
    /**
     * Bound to the thread that constructs the view, so posted runnables run there;
     * removeCallbacksAndMessages(null) on it cancels the tick chain.
     */
    private Handler mhHandler = new Handler(); // 按钮状态管理的消息处理

    private TextView ly_quxiao;// 取消录音
    private TextView ly_queren;// 确认录音
    private String localpath;// 录音本地文件路径

    private ImageView luyinbtn;// 录音按钮
    private ImageView bofangluyinbtn;// 播放录音按钮

    /**
     * Created by startPlayback and released and nulled by stopPlayback or by a failed prepare.
     */
    private MediaPlayer mPlayer = null;

    /**
     * Incremented once per tick by manageRecordTime; managePlayTime also uses it as the point at
     * which playback stops.
     */
    private int recordTime;// 录制时间--单位秒

    private int recordTime_MAX = 60;

    /**
     * Recordings are written into the image loader's disk cache directory, so that cache must be
     * available when the view is constructed.
     */
    private String sFileurl;

    /**
     * False until the first recording starts; from then on, each new recorder gets cleanFile(1)
     * before it starts.
     */
    private boolean canClean = false;

    private RecordOkCallback callback;

    /**
     * Inflates the layout into this view, looks up its children by id and wires the listeners; the
     * recorder created here is only a placeholder until the first press.
     */
    private void init(Context context) {

        mRecorder = new AudioRecorder2Mp3Util();

        sFileurl = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/";

        LayoutInflater.from(context).inflate(R.layout.qihua_record_view, this);

        ly_tishi = (TextView) findViewById(R.id.tv_luyintishi);

        ly_queren = (TextView) findViewById(R.id.luyin_queding);
        ly_quxiao = (TextView) findViewById(R.id.luyin_quxaio);

        luyinbtn = (ImageView) findViewById(R.id.btn_luyin);
        bofangluyinbtn = (ImageView) findViewById(R.id.btn_bofang_luyin);

        pb = (ProgressBar) findViewById(R.id.luyin_ProgressBar);
        record_time = (TextView) findViewById(R.id.record_time);
        play_or_stop = (TextView) findViewById(R.id.play_or_stop);
        root_rl = (RelativeLayout) findViewById(R.id.root_rl);

        setListener();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRecordOkCallback(RecordOkCallback callback){
        this.callback = callback;
    }

    /**
     * Recreates the recorder if it is null; otherwise returns the instance created by the most
     * recent press.
     */
    public AudioRecorder2Mp3Util getRecorder(){
        if(mRecorder == null){
            mRecorder = new AudioRecorder2Mp3Util();
        }
        return mRecorder;
    }

    //初始化视图
    private void initRecordLayout() {

        // Clearing localpath makes play, confirm, cancel and the outside-touch handler skip their
        // clip handling until a new clip exists.
        localpath = null;//录音文件路径
        recordTime = 0;//已经录制的时间

        record_time.setText("");//录制的时长显示
        play_or_stop.setText("");

        pb.setProgress(0);//进度归零

        luyinbtn.setVisibility(VISIBLE);//录音按钮
        bofangluyinbtn.setVisibility(GONE);//播放录音按钮

        pb.setVisibility(GONE);//录音进度条滚动动画
        ly_tishi.setTextColor(Color.BLACK);//提示改为未开始录音状态
        ly_tishi.setText("按住录音");
        ly_tishi.setBackgroundResource(R.color.white);
        // Clearing Soundflag lets the next press start a new recording.
        Soundflag = false;
    }


    private void setListener() {
        // Fires for touches that no child consumed. It hides the view and, if a clip exists, stops
        // playback and calls cleanFile(2). Returning false lets the layout's own touch handling
        // run as well.
        root_rl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setVisibility(GONE);
                if(localpath != null){
                    stopPlayback();
                    mRecorder.cleanFile(2);
                }
                return false;
            }
        });
        ly_queren.setOnClickListener(this);
        ly_quxiao.setOnClickListener(this);
        ly_queren.setOnClickListener(this);
        luyinbtn.setOnClickListener(this);
        bofangluyinbtn.setOnClickListener(this);
        // This touch listener consumes every event, so record-button presses go to doActionDown
        // and doActionUp rather than to onClick.
        luyinbtn.setOnTouchListener(luyinBtnOnTouchListener);
    }

    private OnTouchListener luyinBtnOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_CANCEL is handled like a release, so recording still stops when a parent
            // takes over the gesture.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    doActionDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    doActionUp();
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.luyin_quxaio:// 取消
                pressCancel();
                break;
            case R.id.luyin_queding:// 确定，关闭页面
                pressOk();
                break;
            case R.id.btn_bofang_luyin:// 播放录音
                playRecord();
                break;

            default:
                break;
        }
    }

    //播放录音
    private void playRecord() {
        // Toggles playback of the finished clip from the play button. Stopping cancels the tick
        // chain and shows the recorded length again; starting resets the counter to zero and
        // schedules the first tick.
        if(localpath == null)
            return;
        if (mRecorder.state() == PLAYING_STATE) {//已经在播放，先停止
            play_or_stop.setText("点击播放");
            stopPlayback();
            mRecorder.setState(IDLE_STATE);
            mhHandler.removeCallbacksAndMessages(null);
            bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
            record_time.setText(recordTime + "\"");
        }else{
            bofangluyinbtn.setBackgroundResource(R.drawable.luyinbuju_bogang);
            startPlayback(localpath);
            // startPlayback sets PLAYING_STATE only after prepare and start succeed, so a file
            // that cannot be played is caught here and the idle icon is restored.
            if (mRecorder.state() != PLAYING_STATE) {
                bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
                return;
            }

            play_or_stop.setText("点击停止");
            bofang_time = 0;
            record_time.setText(bofang_time + "\"");
            recordTime();
        }
    }

    //点击确定按钮
    private void pressOk() {
        // Without a finished clip there is nothing to confirm. Otherwise playback stops, the view
        // hides without resetting its state, and the callback receives localpath and recordTime.
        if(localpath == null){
            return;
        }
        if (mRecorder.state() == PLAYING_STATE) {//已经在播放，先停止
            stopPlayback();
        }
        setVisibility(View.GONE);
        if(callback != null){
            callback.callback(localpath, recordTime);
        }
    }

    //点击取消按钮
    private void pressCancel() {
        // The view hides first, so it closes even when there is no clip; when a clip exists,
        // playback stops and cleanFile(2) is called.
        setVisibility(View.GONE);
        if(localpath == null){
            return;
        }
        stopPlayback();
        mRecorder.cleanFile(2);
    }

    /**
     * Frame animation taken from the image passed to the two-argument playRecord; managePlayTime
     * starts it on each tick and resetPlayView stops it.
     */
    private AnimationDrawable aDrawable;

    private ImageView record_image_img;

    public void playRecordView(ImageView img) {
        playRecord(img, null);
    }

    /**
     * Toggles playback of any file while animating an external ImageView, and falls back to
     * localpath when new_src is null or empty. Starting playback casts img's drawable after
     * setImageResource to AnimationDrawable, so that resource must be a frame animation.
     */
    public void playRecord(ImageView img, String new_src) {
        record_image_img = img;
        if (TextUtils.isEmpty(new_src)) {
            new_src = localpath;
        }
        if (new_src != null) {
            if (mRecorder.state() == PLAYING_STATE) {
                stopPlayback();
                img.setBackgroundResource(R.drawable.bofang1);
                mRecorder.setState(IDLE_STATE);
                mhHandler.removeCallbacksAndMessages(null);
                if (aDrawable != null && aDrawable.isRunning()) {
                    aDrawable.stop();
                    img.setBackgroundResource(R.drawable.bofang1);
                }
            } else {
                img.setImageResource(R.drawable.play_voice_animation);
                aDrawable = (AnimationDrawable) img.getDrawable();
                startPlayback(new_src);
                recordTime();
                // Resetting the counter after scheduling the tick is enough, because the first
                // tick runs a second later on the same handler thread.
                bofang_time = 0;
            }
        }
    }

    private void createRecorder() {

        try {
            // Each press gets a unique base name from the current milliseconds, hashed by the
            // image loader's MD5 generator. Recording goes to fileName.raw and conversion to
            // fileName.mp3, which doActionUp later publishes as localpath.
            String soundName = "qihuaSound" + System.currentTimeMillis();
            Md5FileNameGenerator md5 = new Md5FileNameGenerator();
            fileName = new File(sFileurl + "/" + md5.generate(soundName)).getAbsolutePath();
            mRecorder = new AudioRecorder2Mp3Util(activity, fileName+".raw",fileName+".mp3");
            mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {

                @Override
                public void onStateChanged(int state) {
                }

                @Override
                public void onError(int error) {

                    //录制时权限不足
                    Soundflag = false;
                    mhHandler.removeCallbacksAndMessages(null);
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限", Toast.LENGTH_SHORT)
                                    .show();
                            initRecordLayout();
                            if(mRecorder != null){
                                mRecorder.stopRecordingAndConvertFile();
                                mRecorder.cleanFile(1);
                                mRecorder.close();
                            }
                        }
                    });
                }
            });
            if(canClean){
                mRecorder.cleanFile(1);
            }
            // Cancels any pending tick, so the new recording has a single timer chain counting
            // from zero.
            mhHandler.removeCallbacksAndMessages(null);
            mRecorder.startRecording();
            recordTime = 0;
            recordTime();
            canClean = true;
        }catch (Exception e){
            e.printStackTrace();
            initRecordLayout();
        }
    }


    /**
     * Schedules one tick a second later. The tick does work only while the recorder reports
     * RECORDING_STATE or PLAYING_STATE, and each handler re-arms it, so an idle state or a cleared
     * handler ends the chain.
     */
    private void recordTime() {
        mhHandler.postDelayed(new Runnable() {

            @Override
            public void run() {


                if (mRecorder.state() == RECORDING_STATE) {
                    manageRecordTime();
                } else if (mRecorder.state() == PLAYING_STATE) {

                    managePlayTime();
                }
            }

        }, 1000);
    }


    /**
     * 录制时管理时间
     */
    private void manageRecordTime() {

        // Example with recordTime_MAX 60: the tick that raises the count from 59 to 60 shows 60",
        // fills the bar and shows a toast; the next tick sees 60 >= 60 and calls doActionUp, about
        // a second after the limit appears.
        if (recordTime >= recordTime_MAX) {
            doActionUp();
        } else {
            recordTime++;
            record_time.setText(recordTime + "\"");
            pb.setMax(recordTime_MAX);
            pb.setProgress(recordTime);
            if (recordTime == recordTime_MAX) {
                Toast.makeText(activity, "已达最大录制时长", Toast.LENGTH_SHORT).show();
            }

            // If the recorder went idle meanwhile, the chain stops here.
            if (mRecorder.state() == IDLE_STATE)
                return;

            recordTime();

        }

    }

    /**
     * 播放时管理时间
     */
    private void managePlayTime() {
        // Each playback tick starts the looping animation, if there is one, and advances
        // bofang_time. When it reaches recordTime, stopPlayback sets IDLE_STATE, and the same tick
        // restores the play prompt, icon, bar and recorded length and stops re-arming. Example: a
        // 3-second clip ends on the third tick.
        if (aDrawable != null) {
            MLog.i("aaa", "-====开始动画====");
            aDrawable.setOneShot(false);
            aDrawable.start();
        }
        play_or_stop.setText("点击停止");
        bofang_time++;
        record_time.setText(bofang_time + "\"");
        if (bofang_time == recordTime) {
            stopPlayback();
        }
        if (mRecorder.state() == IDLE_STATE) {
            play_or_stop.setText("点击播放");
            bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
            resetPlayView();
            pb.setMax(recordTime_MAX);
            pb.setProgress(recordTime);
            record_time.setText(recordTime + "\"");
            return;
        }
        recordTime();
    }

    private void resetPlayView() {
        // Acts only after an external image has been given to the two-argument playRecord; it
        // stops the animation and restores the static play background.
        if (aDrawable != null &&  record_image_img != null) {
            if (aDrawable.isRunning()) {
                aDrawable.stop();
            }
            record_image_img.setImageResource(0);
            record_image_img.setBackgroundResource(R.drawable.bofang1);
        }
    }

    /**
     * 按。录音键
     */
    private void doActionDown() {
        // Ignored while a recording is marked active. Clearing isExecuteDoActionUp re-enables
        // doActionUp for this press, which manageRecordTime may call before the finger lifts.
        if (Soundflag)
            return;
        isExecuteDoActionUp = false;//是否需要执行结束录音的代码，如果执行了就不需要执行了，如果某些原因条件不符合中间退出了，需要执行方法的内容
        luyinbtn.setBackgroundResource(R.drawable.luyinzhong);
        pb.setVisibility(VISIBLE);
        Soundflag = true;
        createRecorder();

    }


    /**
     * Lets doActionUp run once per press, whichever comes first, the max-length tick or the
     * release; the next doActionDown clears it.
     */
    private boolean isExecuteDoActionUp = false;
    /**
     * 松开录音键
     */
    private void doActionUp() {
        // With an active recording, stop, conversion and shutdown run on a new thread, and the UI
        // update is posted back through the handler 500 ms later. Without one, CancleRecord shuts
        // the recorder down on the calling thread.
        if(isExecuteDoActionUp)
            return;
        isExecuteDoActionUp = true;
        if (Soundflag) {
            if (mRecorder != null) {
                // The converting hint appears only for clips longer than one counted second.
                if (recordTime > 1) {
                    ly_tishi.setText("转码中...");
                }
            }
            //开始结束录音
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mRecorder != null) {
                        mRecorder.stopRecordingAndConvertFile();
                        mRecorder.cleanFile(1);
                        mRecorder.close();
                        mhHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A clip with zero counted seconds is discarded, with a toast that
                                // FastClickUtil suppresses on rapid repeats. Otherwise Soundflag
                                // stays true and the record button is hidden, so new presses wait
                                // for re-record or a reset.
                                if (recordTime < 1) {
                                    if(!FastClickUtil.isFastClick(1000)) {
                                        Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                                    }
                                    initRecordLayout();
                                } else {
                                    localpath = fileName + ".mp3";
                                    if (localpath != null && recordTime >= 1) {
                                        luyinbtn.setVisibility(View.GONE);
                                        bofangluyinbtn.setVisibility(View.VISIBLE);
                                        play_or_stop.setText("点击播放");
                                        bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
                                        ly_tishi.setText("重录");
                                        ly_tishi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                                    }
                                    // The hint text now acts as re-record. It calls cleanFile(2)
                                    // when a clip exists, stops playback and resets the layout,
                                    // which clears Soundflag and localpath.
                                    ly_tishi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(!TextUtils.isEmpty(localpath)){
                                                mRecorder.cleanFile(2);
                                            }
                                            stopPlayback();
                                            initRecordLayout();
                                        }
                                    });
                                }
                            }
                        }, 500);

                    }
                }
            }).start();


        } else {
            CancleRecord();
        }
    }

    /**
     * Sets localpath right away, without waiting for the conversion it starts on a new thread.
     */
    private void EndRecord() {
        Log.i("aaa","结束录音+EndRecord"+mRecorder.toString());
        if (mRecorder != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //根据录音raw文件生成mp3并删除
                    mRecorder.stopRecordingAndConvertFile();
                    mRecorder.cleanFile(1);
                    mRecorder.close();
                }
            }).start();

        }

        if (recordTime < 1) {

            if(!FastClickUtil.isFastClick(1000)) {
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            initRecordLayout();
            return;
        }

            localpath = fileName + ".mp3";

    }

    /**
     * Stops and shuts down the recorder on the calling thread; used when a release arrives with no
     * active recording.
     */
    private void CancleRecord() {
        Log.i("aaa","创建录音+CancleRecord"+mRecorder.toString());
        if (mRecorder != null) {
            //根据录音raw文件生成mp3并删除
            mRecorder.stopRecordingAndConvertFile();
            mRecorder.cleanFile(1);
            mRecorder.close();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Does nothing unless the recorder reports PLAYING_STATE. IDLE_STATE is stored only after
        // a player was actually stopped and released.
        if (mRecorder.state() == PLAYING_STATE) {
            resetPlayView();
            if (mPlayer == null)
                return;

            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mRecorder.setState(IDLE_STATE);
        }
    }

    /**
     * 播放录音
     */

    private void startPlayback(String file) {
        // Prepares synchronously and then starts. On an invalid argument or an I/O error, the
        // player is released and the state is left unchanged, and callers check for that.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(file);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            mPlayer.release();
            mPlayer = null;
            return;
        } catch (IOException e) {
            mPlayer.release();
            mPlayer = null;
            return;
        }
        // Storing PLAYING_STATE in the recorder makes the shared tick in recordTime call
        // managePlayTime.
        mRecorder.setState(PLAYING_STATE);
    }

}
