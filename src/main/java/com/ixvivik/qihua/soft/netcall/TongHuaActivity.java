/*
 * Runs the screen for one network voice or video call, whether it is being placed or answered.
 * onCreate reads the intent extras, init builds the views, renderers and ringing, and initData
 * either places the call through mQihuaJni or leaves an incoming call waiting, then fills in the
 * caller's name, avatar and signal bars. After that, taps in onClick and native events in
 * HanderRecvMsg drive the shared state: DialogId, InCall, IsOpenVideo, isHF, isMute and the
 * elapsed-time clock. The ring player, speaker routing and the 20-second video-consent dialog are
 * helpers used by both paths, and activityFinish puts audio back to normal mode before the screen
 * closes.
 */
package com.ixvivik.qihua.soft.netcall;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.PermissionSetDialog;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.UnitConversionUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.VolumnController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * Call screen activity. It receives user actions through View.OnClickListener and call events from
 * the native layer through the HanderRecvMsg override.
 */
public class TongHuaActivity extends BaseActivity implements View.OnClickListener, CommonCallBack {

    /**
     * Looping ring player. It is non-null only while a ring is playing, because closeCallRinging
     * stops it, releases it and sets it back to null.
     */
    MediaPlayer mPlayer;
    /**
     * mInfor is the contact passed in the "user" extra when dialling out. OhterUserInfor is looked
     * up in the local database by the calling number and may be null. Display code and the
     * callback buttons check mInfor first.
     */
    private UserInfor mInfor, OhterUserInfor;
    /**
     * Number from the "calling" extra. The conference check runs on the raw value, and every "_m"
     * and "_p" is stripped afterwards.
     */
    private String networkNumber;
    private AudioManager audioManager;
    private ImageView mobile;
    private LinearLayout topLinear;
    private ImageView HFImage;
    private final int EVENT_ADD_PEOPLE_FLAG = 1;
    private TextView tv_xinhao;// 信号强度文字
    private TextView textViewTime;

    private ImageView xinhao1, xinhao2, xinhao3, xinhao4;
    private ImageView yuyingjieting;
    /**
     * Camera index last sent to UpdateCamera, flipped between 0 and 1 by the switch button.
     */
    private int flagUp;
    private Handler mhHandler = new Handler();
    private RelativeLayout connectLinear;
    private boolean isHF = true;
    private LinearLayout tonghua_layout_linear;
    /*通话头像*/
    private ImageView iconImage;
    private TextView titleNameText;
    private Button qiehuan;

    private TextView contentNameText;
    private TextView positionText;
    private TextView contentCauseText;
    private Button ringOffBtn;

    private RelativeLayout bohaoBackRel;
    private LinearLayout bohaoLinear;
    private ImageView videoImage;
    private ImageView muteImage;
    private DisplayImageOptions options;
    private LinearLayout mLlRemoteSurface = null;
    private LinearLayout mLlLocalSurface = null;
    private SurfaceView remoteSurfaceView = null;
    private SurfaceView svLocal = null;
    /**
     * -1 means the intent carried no dialog, which is the outgoing case. initData then overwrites
     * it with a fresh id from CreateDialogID, and every later native call uses it.
     */
    private int DialogId = -1;
    /**
     * "1" selects the video layout and video dialling. Any other value is treated as voice.
     */
    private String VideoFlag = "";
    private boolean isMute;
    private SoundPool sp;
    /**
     * Playback volume level, kept between 1 and 9 and persisted under the VOICE_VOLUME preference.
     */
    private int progress = 3;
    private LinearLayout nameTopLinear, nameBottomLinear;
    private VolumnController vc;
    private boolean IsOpenVideo = false;
    private PermissionSetDialog dialog;
    /**
     * Chooses which field of mInfor is dialled in initData: 0 Account, 1 Mobile, 2 Phone1, 3
     * Phone2, 5 PhoneExt.
     */
    private int UserFlag = 0;//用户号码的标志
    PowerManager.WakeLock wakeLock;
    KeyguardManager.KeyguardLock mKeyguardLock;
    float streamVolumeMax;
    /**
     * Set when IsConfCall returns 1. It makes the name line read "<name>召集的会议" instead of just the
     * name.
     */
    private boolean isMeeting = false;
    Handler mHandler = new Handler();
    /**
     * Seconds left on the video-consent countdown. showDialogTime resets it to 20.
     */
    public int Time = 20;

    /**
     * One tick of the consent countdown, reposted every second through TimeUp. Starting from 20,
     * the dialog shows 20 down to 1, and the tick that reaches 0 cancels the dialog without
     * sending AnswerOpenVideo.
     */
    Runnable runnableTime = new Runnable() {

        @Override
        public void run() {
            Time--;
            if (Time > 0) {
                TimeUp();
            } else {
                // Cancel rather than dismiss, so any cancel listener on the dialog would fire the
                // same way it does for a back-key cancel.
                alertDialog.cancel();
            }
        }
    };

    /**
     * The current consent dialog. showDialogTime dismisses the previous one first, so only one is
     * ever shown.
     */
    AlertDialog alertDialog;
    /**
     * True once the call clock has been scheduled. It also gates the tap-to-toggle controls in
     * onClick, so they only act on a connected call.
     */
    boolean isTimer = false;
    /**
     * The Timer runs its task on its own background thread. The task therefore posts to the
     * main-thread handler before touching contentCauseText.
     */
    Timer timer = new Timer();
    int secTime = 0;
    /**
     * Shows secTime and then increments it, so the first tick reads 0 seconds and each later tick,
     * one second apart, reads one more.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    contentCauseText.setText(Utility.secToTime(secTime));
                    secTime++;
                }
            });
        }
    };

    /**
     * Created during field initialisation on the main thread, so runnables posted by the timer
     * task run on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Two window flags let an incoming call show above the lock screen and wake the display.
        checkNotice(false);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.tonghua_layout1);
        setSwipeBackEnable(false);
        qiehuan = (Button) findViewById(R.id.qiehuan);
        qiehuan.setOnClickListener(this);
        //告诉系统 不锁屏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        networkNumber = getIntent().getStringExtra("calling");
        // The conference check runs before the suffixes are stripped. The "" + concatenation turns
        // a missing extra into the text "null" instead of passing null.
        int IsConfCall = mQihuaJni.IsConfCall("" + networkNumber);

        if (IsConfCall == 1) {
            isMeeting = true;
            // Fetches details for a conference call. The caller's name later arrives as an event
            // and is applied in the 200308 case.
            mQihuaJni.GetConfInfo(networkNumber);

        }
        if (networkNumber != null) {
            //去掉来电号码后面的_m或者_p
            networkNumber = networkNumber.replaceAll("_m", "");
            networkNumber = networkNumber.replaceAll("_p", "");
        }

        OhterUserInfor = dbSevice.getUserInfor(networkNumber);

        // Extras are read after the conference check but before init and initData, which both
        // branch on DialogId, VideoFlag and UserFlag.
        mInfor = (UserInfor) getIntent().getSerializableExtra("user");
        UserFlag = getIntent().getIntExtra("Userflag", 0);
        DialogId = getIntent().getIntExtra("dialog_id", -1);
        VideoFlag = getIntent().getStringExtra("video");
        init();
        initData();
        // The lock screen is disabled for as long as the call screen lives. onDestroy turns it
        // back on.
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        mKeyguardLock.disableKeyguard();

    }

    /**
     * Builds the subtitle shown under the name: every department from the database for this user,
     * then "->" and the position. For example, "Sales" and "Manager" give "Sales->Manager". A null
     * Position is appended as the text "null".
     */
    public String GetMemployees(UserInfor infor) {
        String Departs = dbSevice.getUserDeptStrAll(infor.UserID);
        Departs += "->" + infor.Position;
        return Departs;
    }

    private void init() {
        // Universal Image Loader options: the default icon while loading, for an empty URI or on
        // failure, cached in memory and on disk, with corners rounded at radius 10 and stored as
        // RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(R.drawable.moren_icon)
                .showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        audioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // 获取当前音量
        float currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // 最大音量
        streamVolumeMax = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumePercent = currentVolume / streamVolumeMax;
        vc = new VolumnController(TongHuaActivity.this);

        // SoundPool with up to 10 streams on the system stream. Its load-complete listener does
        // nothing.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
            }

        });

        mLlRemoteSurface = (LinearLayout) this.findViewById(R.id.llRemoteView);
        mLlLocalSurface = (LinearLayout) this.findViewById(R.id.llLocalView);

        // The remote video renderer is created here and handed to MakeCall, MakeAnswer, OpenVideo
        // and AnswerOpenVideo later. The container is emptied first so it holds only this one
        // view.
        remoteSurfaceView = ViERenderer.CreateRenderer(this, true);
        mLlRemoteSurface.removeAllViews();
        mLlRemoteSurface.addView(remoteSurfaceView);

        svLocal = ViERenderer.CreateRenderer(this);
        // Both z-order calls keep the small local preview drawn above the full-size remote
        // surface.
        svLocal.setZOrderOnTop(true);
        svLocal.setZOrderMediaOverlay(true);

        mLlLocalSurface.removeAllViews();
        mLlLocalSurface.addView(svLocal);

        // Gives the preview surface holder to the capture side, so the camera draws into svLocal
        // once StartCapture runs in onResume.
        VideoCaptureAndroid.setLocalPreview(svLocal.getHolder());
        tonghua_layout_linear = (LinearLayout) findViewById(R.id.tonghua_layout_linear);
        tonghua_layout_linear.setOnClickListener(this);
        titleNameText = (TextView) findViewById(R.id.tonghua_layout_nameText);
        iconImage = (ImageView) findViewById(R.id.tonghua_layout_icon);
        contentNameText = (TextView) findViewById(R.id.tonghua_layout_nameText1);
        positionText = (TextView) findViewById(R.id.tonghua_layout_positionText1);
        contentCauseText = (TextView) findViewById(R.id.tonghua_layout_causeText);
        ringOffBtn = (Button) findViewById(R.id.tonghua_layout_ringOffBtn);
        ringOffBtn.setOnClickListener(this);
        tv_xinhao = (TextView) findViewById(R.id.tv_xinhao);
        xinhao1 = (ImageView) findViewById(R.id.xinhao1);
        xinhao2 = (ImageView) findViewById(R.id.xinhao2);
        xinhao3 = (ImageView) findViewById(R.id.xinhao3);
        xinhao4 = (ImageView) findViewById(R.id.xinhao4);
        bohaoLinear = (LinearLayout) findViewById(R.id.tonghua_layout_bohao);
        videoImage = (ImageView) findViewById(R.id.tonghua_bohao_layout_videoImage);
        muteImage = (ImageView) findViewById(R.id.tonghua_bohao_layout_muteImage);
        HFImage = (ImageView) findViewById(R.id.tonghua_bohao_layout_HFImage);
        yuyingjieting = (ImageView) findViewById(R.id.yuyingjieting);
        mobile = (ImageView) findViewById(R.id.mobile);

        HFImage.setOnClickListener(this);
        mobile.setOnClickListener(this);
        yuyingjieting.setOnClickListener(this);

        findViewById(R.id.tonghua_bohao_layout_addPeopleLinear)
                .setOnClickListener(this);
        findViewById(R.id.tonghua_bohao_layout_videoLinear).setOnClickListener(
                this);
        muteImage.setOnClickListener(this);
        bohaoBackRel = (RelativeLayout) findViewById(R.id.tonghua_layout_bohao_backRel);
        bohaoBackRel.setOnClickListener(this);

        connectLinear = (RelativeLayout) findViewById(R.id.tonghua_layout_connectLinear);

        findViewById(R.id.tonghua_layout_VideoBtn).setOnClickListener(this);
        findViewById(R.id.tonghua_layout_VoiceBtn).setOnClickListener(this);
        findViewById(R.id.tonghua_layout_hangupBtn).setOnClickListener(this);

        //默认请求中的拨号界面和没有挂断电话 全关
        bohaoLinear.setVisibility(View.GONE);
        //判断不是来电或不是正在通话中
        if (DialogId == -1) {
            //默认没有拨号界面  点击空白位置才显示
            ringOffBtn.setVisibility(View.VISIBLE);
            HFImage.setVisibility(View.VISIBLE);
            muteImage.setVisibility(View.VISIBLE);
            connectLinear.setVisibility(View.GONE);
            int Ringvolue = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            // A ringback tone plays only in normal ringer mode. Silent and vibrate modes zero the
            // ring stream and play nothing.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

                audioManager.setStreamVolume(AudioManager.STREAM_RING, Ringvolue, 0);
                this.playCallRinging();
            }
        } else {
            // Incoming call: the ring runs 50 ms later on the main looper, after onCreate has
            // returned. The same ringer-mode rule applies.
            mhHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int Ringvolue = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                            || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                    } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, Ringvolue, 0);
                        TongHuaActivity.this.playCallRinging();
                    }
                }
            }, 50);
            // Incoming controls: the answer and reject area replaces the in-call buttons until one
            // of the answer buttons is pressed.
            ringOffBtn.setVisibility(View.GONE);
            HFImage.setVisibility(View.GONE);
            muteImage.setVisibility(View.GONE);
            connectLinear.setVisibility(View.VISIBLE);
            // For video the voice-answer button is swapped for the yuyingjieting image, so the
            // user can still answer a video call with voice only.
            if (VideoFlag.equals("1")) {
                findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(
                        View.GONE);
                contentCauseText.setText("视频来电中...");
                yuyingjieting.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(
                        View.GONE);
                contentCauseText.setText("语音来电中...");
                yuyingjieting.setVisibility(View.GONE);
            }
        }

        nameTopLinear = (LinearLayout) findViewById(R.id.tonghua_layout_linear_topLinear);
        nameBottomLinear = (LinearLayout) findViewById(R.id.tonghua_layout_linear_bottomLinear);

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        int height = UnitConversionUtils.dip2px(getApplicationContext(), 26);

        android.view.ViewGroup.LayoutParams layoutParams = mLlLocalSurface.getLayoutParams();
        // The local preview takes a quarter of the screen width at a 352:288 aspect ratio. For a
        // 1080 px wide screen, width is 270 and height is 270*352/288 = 330 in integer math.
        layoutParams.width = screenWidth * 1 / 4;
        layoutParams.height = screenWidth / 4 * 352 / 288;
        mLlLocalSurface.setLayoutParams(layoutParams);
    }

    private void initData() {
        // Only outgoing calls dial here. An incoming call already has its dialog and waits for
        // MakeAnswer in onClick.
        if (DialogId == -1) {
            DialogId = mQihuaJni.CreateDialogID();
            if (mInfor == null) {
                // With no contact object, the raw number is dialled as a voice call (third
                // argument 0).
                mQihuaJni.MakeCall("" + networkNumber, DialogId, 0, remoteSurfaceView);
            } else {
                // The third MakeCall argument is 1 on this video branch and 0 on the voice branch.
                // Numbers other than Account get the GetCalloutPrefix value in front.
                if (VideoFlag != null && VideoFlag.equals("1")) {
                    tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
                    IsOpenVideo = true;
                    isOpenVideo(IsOpenVideo);
                    if (UserFlag == 0) {
                        tonghua_layout_linear.setBackgroundResource(R.drawable.callphone_bg);
                        mQihuaJni.MakeCall("" + mInfor.Account, DialogId, 1, remoteSurfaceView);
                    } else if (UserFlag == 1) {
                        mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Mobile, DialogId, 1, remoteSurfaceView);
                    } else if (UserFlag == 2) {
                        mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Phone1, DialogId, 1, remoteSurfaceView);
                    } else if (UserFlag == 3) {
                        mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Phone2, DialogId, 1, remoteSurfaceView);
                    } else if (UserFlag == 5) {
                        mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.PhoneExt, DialogId, 1, remoteSurfaceView);
                    }
                    mLlRemoteSurface.setVisibility(View.VISIBLE);
                    mLlLocalSurface.setVisibility(View.VISIBLE);
                    qiehuan.setVisibility(View.VISIBLE);
                    // Ringback for the outgoing video call, deferred 50 ms and following the same
                    // ringer-mode rule as in init.
                    mhHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            int Ringvolue = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                                audioManager.setStreamVolume(AudioManager.STREAM_RING, Ringvolue, 0);
                                TongHuaActivity.this.playCallRinging();
                            }
                        }
                    }, 50);
                } else {
                    tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
                    IsOpenVideo = false;
                    isOpenVideo(IsOpenVideo);
                    mhHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            int Ringvolue = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                                audioManager.setStreamVolume(AudioManager.STREAM_RING, Ringvolue, 0);
                                TongHuaActivity.this.playCallRinging();
                            }
                        }
                    }, 50);
                    // Voice dialling by UserFlag. The video surfaces are hidden because no video
                    // flows until one side opens it.
                    if(UserFlag == 0){
                        mQihuaJni.MakeCall(mInfor.Account, DialogId, 0, remoteSurfaceView);
                    }else if (UserFlag == 1) {
                        mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Mobile, DialogId, 0, remoteSurfaceView);
                    } else if (UserFlag == 2) {
                        mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Phone1, DialogId, 0, remoteSurfaceView);
                    } else if (UserFlag == 3) {
                        mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Phone2, DialogId, 0, remoteSurfaceView);
                    } else if (UserFlag == 5) {
                        mQihuaJni.MakeCall("" + mInfor.PhoneExt, DialogId, 0, remoteSurfaceView);
                    }
                    qiehuan.setVisibility(View.GONE);
                    mLlRemoteSurface.setVisibility(View.INVISIBLE);
                    mLlLocalSurface.setVisibility(View.INVISIBLE);
                }
            }
        }
        // isMute is false when the activity starts, so the else branch runs and writes back the
        // current ring volume.
        int ringVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_RING);
        if (isMute) {
            // 点开为静音，关闭为扬声。
            muteImage.setImageResource(R.drawable.callphone_jy_sel);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);

        } else {
            muteImage.setImageResource(R.drawable.callphone_jy_nor);
            audioManager.setStreamVolume(AudioManager.STREAM_RING,
                    ringVolume, 0);
        }

        // Speaker mode is the default, so the speaker icon starts selected.
        if (isHF) {
            HFImage.setImageResource(R.drawable.callphone_tt_sel);
        } else {
            HFImage.setImageResource(R.drawable.callphone_tt_nor);
        }

        if (mInfor != null) {
            // The avatar URL is the server base returned for the icon path, followed by the path
            // itself, shown in a circle crop with the default icon as placeholder.
            Glide
                    .with(this)
                    .load(QIhuaAPP.getSeverUrl(mInfor.user_icon) + mInfor.user_icon)
                    .placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(iconImage);
            titleNameText.setText(mInfor.Name);
            contentNameText.setText(mInfor.Name);
            positionText.setText(GetMemployees(mInfor));
        } else {
            // No contact object was passed, so the database match for the incoming number is used.
            // If there is none, the bare number is shown with the default avatar.
            if (OhterUserInfor != null) {
                Glide
                        .with(this)
                        .load(QIhuaAPP.getSeverUrl(OhterUserInfor.user_icon)
                                + OhterUserInfor.user_icon).placeholder(R.drawable.moren_icon).
                        transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                        .into(iconImage);
                titleNameText.setText(OhterUserInfor.Name);
                if(isMeeting){
                    contentNameText.setText(OhterUserInfor.Name + "召集的会议");
                }else{
                    contentNameText.setText(OhterUserInfor.Name);
                }
                positionText.setText(GetMemployees(OhterUserInfor));
            } else {
                Glide
                        .with(this)
                        .load(R.drawable.moren_icon).
                        placeholder(R.drawable.moren_icon)
                        .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                        .into(iconImage);
                Glide
                        .with(this)
                        .load(R.drawable.moren_icon).
                        placeholder(R.drawable.moren_icon)
                        .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                        .into(iconImage);
                titleNameText.setText(networkNumber);
                if(isMeeting){
                    contentNameText.setText(networkNumber  +  "召集的会议");
                }else {
                    contentNameText.setText(networkNumber);
                }
                positionText.setText("");
            }
        }

        // Signal bars come from the network type only: 4G and WiFi light four bars, 3G three, 2G
        // two. "未知" lights none. Any other value leaves the text as it is in the layout.
        NetWorkUtil netWorkUtil = new NetWorkUtil();
        String netType = netWorkUtil.getCurrentNetworkType();
        if (netType.equals("4G")) {
            tv_xinhao.setText("信号优秀");
            xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
            xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
            xinhao3.setBackgroundResource(R.drawable.networkstatus_sel);
            xinhao4.setBackgroundResource(R.drawable.networkstatus_sel);
        } else if (netType.equals("3G")) {
            tv_xinhao.setText("信号中等");
            xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
            xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
            xinhao3.setBackgroundResource(R.drawable.networkstatus_sel);
        } else if (netType.equals("2G")) {
            tv_xinhao.setText("信号差");
            xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
            xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);

        } else if (netType.equals("WiFi")) {
            tv_xinhao.setText("信号优秀");
            xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
            xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
            xinhao3.setBackgroundResource(R.drawable.networkstatus_sel);
            xinhao4.setBackgroundResource(R.drawable.networkstatus_sel);
        } else if (netType.equals("未知")) {
            tv_xinhao.setText("信号未知");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Capture starts on every resume and stops in onPause, so the camera is only held while
        // the screen is in the foreground.
        mQihuaJni.StartCapture(mLlRemoteSurface);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Builds a screen-bright wake lock each time the activity resumes.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TAG");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("test", "onPause");
        mQihuaJni.StopCapture();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //切换摄像头
            case R.id.qiehuan:
                // With more than one camera the index alternates: 0 goes to 1 and calls
                // UpdateCamera(1), then back again. A single camera always gets index 0.
                if (Camera.getNumberOfCameras() > 1) {
                    if (flagUp == 0) {
                        flagUp = 1;
                        mQihuaJni.UpdateCamera(1);
                    } else {
                        flagUp = 0;
                        mQihuaJni.UpdateCamera(0);
                    }
                } else if (Camera.getNumberOfCameras() == 1) {
                    flagUp = 0;
                    mQihuaJni.UpdateCamera(0);
                }
                break;
            // Cancels the network call but does not finish here, unlike the reject button.
            case R.id.tonghua_layout_ringOffBtn:
                closeCallRinging();
                mQihuaJni.CancelCall(DialogId);
                break;
            case R.id.mobile:
                // Switches to a regular phone call. The network call is cancelled first, then the
                // contact's account, name and mobile are copied from mInfor, or else from
                // OhterUserInfor.
                closeCallRinging();
                mQihuaJni.CancelCall(DialogId);
                final UserInfor tempUser = new UserInfor();
                if (mInfor != null) {
                    tempUser.Account = mInfor.Account;
                    tempUser.Name = mInfor.Name;
                    tempUser.Mobile = mInfor.Mobile;
                } else if (OhterUserInfor != null) {
                    tempUser.Account = OhterUserInfor.Account;
                    tempUser.Name = OhterUserInfor.Name;
                    tempUser.Mobile = OhterUserInfor.Mobile;
                }

                // Only when all three fields are non-empty is the call logged with WriteCall on a
                // worker thread and the system dialler started. ACTION_CALL needs the call-phone
                // permission, and any exception from startActivity is printed and ignored.
                if (!TextUtils.isEmpty(tempUser.Account) && !TextUtils.isEmpty(tempUser.Name) && !TextUtils.isEmpty(tempUser.Mobile)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mQihuaJni.WriteCall(tempUser.Account, tempUser.Name, tempUser.Mobile);
                        }
                    }).start();
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + tempUser.Mobile));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Tap on the call background. It does nothing until startTime has run, so controls
            // cannot be hidden while the call is still ringing.
            case R.id.tonghua_layout_linear:
                tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
                if (isTimer) {
                    // Controls visible: everything is hidden. For an audio call the else branch
                    // below shows the panel again right away, so the hide only takes effect during
                    // video.
                    if (bohaoLinear.getVisibility() == View.VISIBLE) {
                        bohaoLinear.setVisibility(View.GONE);
                        nameTopLinear.setVisibility(View.GONE);
                        nameBottomLinear.setVisibility(View.GONE);
                        mobile.setVisibility(View.GONE);
                        if (IsOpenVideo) {
                            if (connectLinear.isShown()) {
                                findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
                                mobile.setVisibility(View.GONE);
                                nameTopLinear.setVisibility(View.GONE);
                                HFImage.setVisibility(View.GONE);
                                muteImage.setVisibility(View.GONE);
                            } else {
                                nameTopLinear.setVisibility(View.GONE);
                                mobile.setVisibility(View.GONE);
                                ringOffBtn.setVisibility(View.GONE);
                                HFImage.setVisibility(View.GONE);
                                muteImage.setVisibility(View.GONE);
                            }
                        } else {

                            bohaoLinear.setVisibility(View.VISIBLE);
                            nameBottomLinear.setVisibility(View.VISIBLE);
                            mobile.setVisibility(View.VISIBLE);

                            if (connectLinear.isShown()) {
                                findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.VISIBLE);
                                nameTopLinear.setVisibility(View.VISIBLE);
                                HFImage.setVisibility(View.VISIBLE);
                                muteImage.setVisibility(View.VISIBLE);
                                ringOffBtn.setVisibility(View.VISIBLE);
                            } else {
                                nameTopLinear.setVisibility(View.VISIBLE);
                                ringOffBtn.setVisibility(View.VISIBLE);
                                HFImage.setVisibility(View.VISIBLE);
                                muteImage.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        bohaoLinear.setVisibility(View.VISIBLE);
                        nameTopLinear.setVisibility(View.VISIBLE);
                        nameBottomLinear.setVisibility(View.VISIBLE);
                        mobile.setVisibility(View.VISIBLE);
                        if (connectLinear.isShown()) {
                            findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
                            HFImage.setVisibility(View.GONE);
                            muteImage.setVisibility(View.GONE);
                        } else {
                            ringOffBtn.setVisibility(View.VISIBLE);
                            HFImage.setVisibility(View.VISIBLE);
                            muteImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            case R.id.tonghua_bohao_layout_HFImage:
                // Toggles between loudspeaker and earpiece. isHF is updated inside openSpeaker and
                // closeSpeaker.
                if (isHF) {
                    closeSpeaker();
                } else {
                    openSpeaker();
                }

                break;

            case R.id.tonghua_layout_VoiceBtn:
            // Voice answer, used both for a voice call and when a video call is taken with voice
            // only. The ring stops, audio routing is applied and the clock starts before
            // MakeAnswer accepts the dialog with video flag 0.
            case R.id.yuyingjieting:
                /*语音接听*/
                InCall = true;
                findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
                findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
                connectLinear.setVisibility(View.GONE);
                mobile.setVisibility(View.VISIBLE);

                findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);

                yuyingjieting.setVisibility(View.GONE);

                ringOffBtn.setVisibility(View.VISIBLE);
                HFImage.setVisibility(View.VISIBLE);
                muteImage.setVisibility(View.VISIBLE);

                closeCallRinging();
                setSeakerOpenOrClose();
                startTime();
                bohaoLinear.setVisibility(View.VISIBLE);
                nameBottomLinear.setVisibility(View.VISIBLE);
                mQihuaJni.MakeAnswer(1, DialogId, 0, remoteSurfaceView);

                mLlRemoteSurface.setVisibility(View.INVISIBLE);
                qiehuan.setVisibility(View.GONE);
                break;
            case R.id.tonghua_layout_VideoBtn:
                /*视频接听*/
                IsOpenVideo = true;
                isOpenVideo(IsOpenVideo);
                InCall = true;
                findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
                findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
                connectLinear.setVisibility(View.GONE);
                mobile.setVisibility(View.VISIBLE);
                findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);

                ringOffBtn.setVisibility(View.VISIBLE);
                HFImage.setVisibility(View.VISIBLE);
                muteImage.setVisibility(View.VISIBLE);

                closeCallRinging();
                setSeakerOpenOrClose();
                startTime();

                nameBottomLinear.setVisibility(View.VISIBLE);
                yuyingjieting.setVisibility(View.GONE);
                bohaoLinear.setVisibility(View.VISIBLE);
                mQihuaJni.MakeAnswer(1, DialogId, 1, remoteSurfaceView);
                mLlRemoteSurface.setVisibility(View.VISIBLE);
                mLlLocalSurface.setVisibility(View.VISIBLE);
                qiehuan.setVisibility(View.VISIBLE);
                break;
            case R.id.tonghua_layout_hangupBtn:
                // Rejects the incoming dialog (first argument 0), then restores audio and closes
                // the screen.
                closeCallRinging();
                mQihuaJni.MakeAnswer(0, DialogId, 0, remoteSurfaceView);
                activityFinish("挂断电话");
                break;
            case R.id.tonghua_bohao_layout_muteImage:
                // Mute only works once the call is connected. It toggles the microphone with
                // MuteSpeak 1 or 0 and keeps the icon in step.
                if (InCall) {
                    if (isMute) {
                        isMute = false;
                        muteImage.setImageResource(R.drawable.callphone_jy_nor);
                        mQihuaJni.MuteSpeak(DialogId, 0);
                    } else {
                        isMute = true;
                        muteImage.setImageResource(R.drawable.callphone_jy_sel);
                        mQihuaJni.MuteSpeak(DialogId, 1);
                    }
                }
                break;
            case R.id.tonghua_bohao_layout_videoLinear:
                // Opens or closes video on the live dialog. isOpenVideo also updates IsOpenVideo,
                // so the next tap takes the other branch. Exceptions are discarded.
                try {
                    /*打开关闭视频开关*/
                    if (!IsOpenVideo) {
                        isOpenVideo(true);
                        mQihuaJni.OpenVideo(DialogId, remoteSurfaceView);
                    } else {
                        isOpenVideo(false);
                        mQihuaJni.CloseVideo(DialogId);
                    }
                } catch (Exception e) {
                }
                break;

            case R.id.tonghua_bohao_layout_addPeopleLinear:

                // Adding people needs service 5 to be available (SupportService) and authorised
                // (AuthServiceCreate). A 0 from either shows a notice, and the return ends the
                // click handling there.
                int ServiceResult = mQihuaJni.SupportService(5);
                if (ServiceResult == 0) {
                    UIAlertView uiAlertView = new UIAlertView();
                    uiAlertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {

                        @Override
                        public void onCallBack(boolean isLeftButton) {
                        }
                    }, this);
                    return;
                } else {
                    int AuthService = mQihuaJni.AuthServiceCreate(5);
                    if (AuthService == 0) {
                        UIAlertView uiAlertView = new UIAlertView();
                        uiAlertView.show(null, "您没有权限", "知道了", "", new UIAlertView.AlertCallBack() {

                            @Override
                            public void onCallBack(boolean isLeftButton) {
                            }
                        }, this);
                        return;
                    }
                }


                // The starting member list is the local user plus the other party. Known users use
                // their Account as the number, while an unknown caller is entered by raw number
                // with isincompany 1.
                ArrayList<SelectMeetingPerson> mList = new ArrayList<SelectMeetingPerson>();
                SelectMeetingPerson localPerson = new SelectMeetingPerson();
                SelectMeetingPerson otherPerson = new SelectMeetingPerson();
                UserInfor user = QIhuaAPP.getUserInfor(getApplicationContext());
                localPerson.isincompany = 0;
                localPerson.name = user.Name;
                localPerson.Account = user.Account;
                localPerson.moble = user.Account;
                mList.add(localPerson);

                if (mInfor != null) {
                    otherPerson.isincompany = 0;
                    otherPerson.name = mInfor.Name;
                    otherPerson.Account = mInfor.Account;
                    otherPerson.moble = mInfor.Account;
                } else if (OhterUserInfor != null) {
                    otherPerson.isincompany = 0;
                    otherPerson.name = OhterUserInfor.Name;
                    otherPerson.Account = OhterUserInfor.Account;
                    otherPerson.moble = OhterUserInfor.Account;
                } else {
                    otherPerson.name = networkNumber;
                    otherPerson.Account = networkNumber;
                    otherPerson.moble = networkNumber;
                    otherPerson.isincompany = 1;
                }
                mList.add(otherPerson);

                // The current call is cancelled and the screen finished before the member picker
                // opens with the two-person list.
                closeCallRinging();
                mQihuaJni.CancelCall(DialogId);
                activityFinish("挂断电话");
                showMeetingAddMemberView(this, 0, 0, mList);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys step the persisted level by one, clamped to 1..9, and pass it to the
                // native SetVolume. For example, a stored 9 plus one stays 9, and the indicator is
                // shown with 90.
                progress = PreferenceHelper.getInt("VOICE_VOLUME", 3);
                progress = progress + 1;
                if (progress > 9) {
                    progress = 9;
                }
                PreferenceHelper.putInt("VOICE_VOLUME", progress);
                QIhuaAPP.getInstance().getQIhuaJni().SetVolume(progress);
                vc.show(progress * 10);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                //Dec to voice volume
                progress = PreferenceHelper.getInt("VOICE_VOLUME", 3);
                progress = progress - 1;
                if (progress < 1) {
                    progress = 1;
                }
                PreferenceHelper.putInt("VOICE_VOLUME", progress);
                QIhuaAPP.getInstance().getQIhuaJni().SetVolume(progress);
                vc.show(progress * 10);

                return true;
            // Back is consumed, so the call screen can only be left through the call controls or
            // call events.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shared exit path. Audio goes back to loudspeaker and normal mode, and a toast with the
     * reason appears when the text is non-empty. An empty reason, as on call release, closes
     * silently.
     */
    private void activityFinish(String content) {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) this
                        .getSystemService(Context.AUDIO_SERVICE);
            }
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(content)) {
            ConUtil.showToast(this, content);
        }
        TongHuaActivity.this.finish();
    }

    /**
     * True once the call is connected, whether answered here or through event 100105. It gates the
     * mute button.
     */
    private boolean InCall = false;

    @Override
    public void HanderRecvMsg(int evenid, int status, int dialogid,
                              String account, String message, String name) {
        // The base class runs first, then each event code is matched to a UI change. Unknown codes
        // are ignored.
        super.HanderRecvMsg(evenid, status, dialogid, account, message, name);
        MLog.i("tonghua", "methodid=" + evenid + "   status=" + status + "   dialogid=" + dialogid);
        switch (evenid) {
            case 100103://呼叫失败
                // The failure status only chooses the toast text: 500, 480 and 486 have their own
                // messages, and anything else gets the generic one. The screen stays open.
                if (status == 500) {
                    android.widget.Toast.makeText(this,
                            "对方未开启录音权限，无法接听网络电话", android.widget.Toast.LENGTH_SHORT)
                            .show();
                } else if (status == 480) {
                    android.widget.Toast.makeText(this,
                            "对方不在线，呼叫失败", android.widget.Toast.LENGTH_SHORT)
                            .show();
                } else if (status == 486) {
                    android.widget.Toast.makeText(this,
                            "对方正在通话，呼叫失败", android.widget.Toast.LENGTH_SHORT)
                            .show();
                } else {
                    android.widget.Toast.makeText(this,
                            "呼叫失败", android.widget.Toast.LENGTH_SHORT)
                            .show();
                }
                MLog.i("tonghua", "_EVENT_CALL_FAILE=1");
                break;
            case 200308://来电或者接听提示  或者 发起拨号的 验证
                //默认常规界面   对方并没有初始化工作。  只是单纯的在等待。
                // initData has replaced DialogId by now, so the intent tells an outgoing call.
                if (getIntent().getIntExtra("dialog_id", -1) == -1) {
                    contentCauseText.setText("等待对方接听...");
                    tonghua_layout_linear.setBackgroundResource(R.drawable.callphone_bg);
                } else {
                    tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
                    if (VideoFlag.equals("1")) {
                        contentCauseText.setText("视频来电中...");
                    } else {
                        contentCauseText.setText("语音来电中...");
                    }
                }
                // For a conference, the convener arrives with this event. The database contact
                // replaces OhterUserInfor only when found, and the name line shows the name sent
                // in the event.
                if (isMeeting) {
                    UserInfor otherInfor = dbSevice.getUserInfor("" + account);
                    if (otherInfor != null) {
                        OhterUserInfor = otherInfor;
                    }
                    contentNameText.setText(name + "");
                    positionText.setText("");
                }
                break;
            case 100104: //对方振铃
                MLog.i("tonghua", "_EVENT_CALL_RINGING=1");
                contentCauseText.setText("对方振铃中...");
                break;


            case 100102: //呼叫挂断
                closeCallRinging();
                // Statuses 1 and 2 report that the call was handled on another device. Any other
                // status is shown as the other party hanging up.
                if (status == 1 || status == 2) {
                    activityFinish("已在其他设备处理");
                } else {
                    activityFinish("对方挂断");
                }
                MLog.i("tonghua", "_EVENT_CLEAR_CALL=1");
                break;
            // Release closes the screen with an empty reason, so no toast appears.
            case 100107: //呼叫释放
                closeCallRinging();
                activityFinish("");
                MLog.i("tonghua", "_EVENT_CALL_RELEASE=1");
                break;
            case 100106: //无应答
                MLog.i("tonghua", "_EVENT_CALL_NOANSWER=");
                break;
            case 100105: //呼叫应答
                // The other party answered an outgoing call. InCall and loudspeaker are set before
                // setSeakerOpenOrClose applies the routing, and startTime starts the call clock
                // once.
                InCall = true;
                isHF = true;
                tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
                yuyingjieting.setVisibility(View.GONE);
                contentCauseText.setText("语音来电中...");
                //对方接通时显示电话按钮
                mobile.setVisibility(View.VISIBLE);

                startTime();
                bohaoLinear.setVisibility(View.VISIBLE);
                nameBottomLinear.setVisibility(View.VISIBLE);
                closeCallRinging();
                setSeakerOpenOrClose();
                break;
            case 100000: //媒体建立成功。
                MLog.i("tonghua", "100000=");
                // Passes the event's account to MediaSetup once the media path is reported as
                // established.
                mQihuaJni.MediaSetup("" + account);
                break;
            case 100110://需要同意的对面有人打开视频了
                MLog.i("tonghua", "_EVENT_OPEN_VIDEO=");
                //如果对方打开了视频，我们这边 接听界面是TextView   通话界面是查看对方的SurfaceView
                showDialogTime(DialogId);
                break;
            case 100111://需要同意的对面有人关闭视频了
                MLog.i("tonghua", "_EVENT_CLOSE_VIDEO=");
                iconImage.setVisibility(View.VISIBLE);
                break;
            case 100112://打开关闭视频后同意的对面有人同意了
                MLog.i("tonghua", "_EVENT_ALLOW_VIDEO=");
                tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
                isOpenVideo(true);
                break;
            case 100113://打开关闭视频后同意的对面有人不同意
                MLog.i("tonghua", "_EVENT_NOALLOW_VIDEO=");
                Utility.showToast(getApplicationContext(), "对方不允许接通视频", Toast.LENGTH_LONG);
                // Video was refused. The local preview leaves the top z-order and the avatar shows
                // again.
                svLocal.setZOrderOnTop(false);
                iconImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 是否开启视频
     */
    private void isOpenVideo(boolean whether) {
        // Single switch for the video layout. It sets IsOpenVideo and the toggle icon, and shows
        // or removes the two surfaces and the camera switch together.
        this.IsOpenVideo = whether;
        if (IsOpenVideo) {
            videoImage.setImageResource(R.drawable.callphone_video_dis);
            qiehuan.setVisibility(View.VISIBLE);
            mLlRemoteSurface.setVisibility(View.VISIBLE);
            mLlLocalSurface.setVisibility(View.VISIBLE);
        } else {
            videoImage.setImageResource(R.drawable.callphone_video);
            qiehuan.setVisibility(View.GONE);
            mLlRemoteSurface.setVisibility(View.GONE);
            mLlLocalSurface.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The timer thread is stopped, the ring released and the lock screen restored. Any
            // exception is discarded so super.onDestroy still runs.
            timer.cancel();
            closeCallRinging();
            // The lock screen that onCreate turned off comes back once the call screen is gone.
            mKeyguardLock.reenableKeyguard();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //需要同意的对面有人打开视频了
    public void showDialogTime(final int dialogId) {
        // Any earlier consent dialog is dismissed first, so a repeated request restarts the dialog
        // and its countdown.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        // The dialog is shown before setContentView. AlertDialog builds its own layout when first
        // shown, and setting the content afterwards replaces it with the custom view.
        alertDialog.show();
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vLayout = inflater
                .inflate(R.layout.tonghua_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the dialog window take input-method focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(vLayout);

        textViewTime = (TextView) vLayout
                .findViewById(R.id.tonghua_dialog_item_time);

        Button cancleBtn = (Button) vLayout
                .findViewById(R.id.tonghua_dialog_item_cancleBtn);

        Button sureBtn = (Button) vLayout
                .findViewById(R.id.tonghua_logout_dialog_item_sureBtn);

        // textViewTime is assigned before TimeUp, which writes the count into it.
        Time = 20;
        TimeUp();

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining stops the countdown and sends AnswerOpenVideo with 0.
                mhHandler.removeCallbacks(runnableTime);
                /*不同意打开视频*/
                mQihuaJni.AnswerOpenVideo(dialogId, 0, remoteSurfaceView);
                alertDialog.dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting switches to the video layout before AnswerOpenVideo with 1, so the
                // surfaces are visible when video starts.
                IsOpenVideo = true;
                isOpenVideo(true);
                mhHandler.removeCallbacks(runnableTime);
                /*同意打开视频*/
                mQihuaJni.AnswerOpenVideo(dialogId, 1, remoteSurfaceView);
                qiehuan.setVisibility(View.VISIBLE);
                mLlRemoteSurface.setVisibility(View.VISIBLE);
                mLlLocalSurface.setVisibility(View.VISIBLE);
                alertDialog.dismiss();
            }
        });
    }

    public void TimeUp() {
        // Removing before posting keeps at most one pending tick, even when showDialogTime
        // restarts the countdown.
        mhHandler.removeCallbacks(runnableTime);
        mhHandler.postDelayed(runnableTime, 1000);
        textViewTime.setText("" + Time);
    }

    public void showPermissionSetDialog(Context context, String text) {
        // Any earlier permission dialog is dismissed before the new one is shown, so at most one
        // is open.
        dismissPermissionSetDialog();
        dialog = new PermissionSetDialog(context, text);
        dialog.show();
    }

    public void dismissPermissionSetDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 打开扬声器模式。
     */
    public void openSpeaker() {
        isHF = true;
        if (HFImage != null) {
            this.HFImage.setImageResource(R.drawable.callphone_tt_sel);
        }
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) this
                        .getSystemService(Context.AUDIO_SERVICE);
            }
            // Loudspeaker routing. MODE_NORMAL plays call audio as ordinary media output. Any
            // failure is discarded.
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);//正常模式
        } catch (Exception e) {

        }
    }

    /**
     * 关闭扬声器模式打开听筒。
     */
    public void closeSpeaker() {
        isHF = false;
        if (HFImage != null) {
            HFImage.setImageResource(R.drawable.callphone_tt_nor);
        }
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) this
                        .getSystemService(Context.AUDIO_SERVICE);
            }
            // Earpiece routing. The speakerphone is turned off and MODE_IN_CALL is selected.
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);//通话模式
        } catch (Exception e) {

        }
    }

    /**
     * 设置扬声器的开关。
     */
    public void setSeakerOpenOrClose() {
        // Applies the routing stored in isHF. It is used after answering so the speaker choice
        // made while ringing takes effect.
        if (isHF) {
            openSpeaker();
        } else {
            closeSpeaker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for EVENT_ADD_PEOPLE_FLAG with a non-null list is handled. That
        // list opens the meeting confirmation screen, and this call is then cancelled and the
        // screen finished.
        if (resultCode == RESULT_OK && requestCode == EVENT_ADD_PEOPLE_FLAG) {
            if (data != null) {
                ArrayList<SelectMeetingPerson> mList = (ArrayList<SelectMeetingPerson>) data.getSerializableExtra("data");
                if (mList != null) {
                    Intent intent = new Intent(TongHuaActivity.this, ConfirmationMeetingInforAcitvity.class);
                    intent.putExtra("data", mList);
                    startActivity(intent);
                    closeCallRinging();
                    mQihuaJni.CancelCall(DialogId);
                    activityFinish("挂断电话");
                }
            }
        }
    }

    /**
     * Starts the once-per-second elapsed-time display, first tick 100 ms later. It is called from
     * both answer buttons and from event 100105.
     */
    public void startTime() {
        if (isTimer) {
            // A cancelled Timer takes no task, so a running clock restarts from 0 on its own task.
            secTime = 0;
            return;
        }
        // The flag is set before scheduling. The same TimerTask cannot be scheduled twice, and a
        // second schedule would throw IllegalStateException.
        isTimer = true;
        secTime = 0;
        timer.schedule(task, 100, 1000);
    }

    boolean isPlayingRing = false;

    public void playCallRinging() {
        // Any earlier player is released first, so only one ring ever plays.
        this.closeCallRinging();

        try {
            // MediaPlayer.create returns null when it cannot prepare the sound. The
            // NullPointerException from setLooping is then caught by the general catch, and the
            // field is left null so closeCallRinging returns at once.
            mPlayer = MediaPlayer.create(this, R.raw.gc);
            mPlayer.setLooping(true);
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            mPlayer = null;
        } catch (Exception e) {
            mPlayer = null;
        }
    }

    public void closeCallRinging() {
        // Safe to call repeatedly. Once the player is released and set to null, later calls do
        // nothing.
        if (mPlayer == null)
            return;
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }


    /**
     * Stops the ring and cancels the dialog without closing the screen.
     */
    public void exit() {
        closeCallRinging();
        mQihuaJni.CancelCall(DialogId);
    }
}
