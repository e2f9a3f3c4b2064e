/*
 * Shows one saved item and renders it by its integer type as text, an image, a downloadable file,
 * an audio clip or a video thumbnail. onCreate runs initData, then initView, then setContent. That
 * order matters because the later steps read the info, path and url fields that initData fills
 * from the intent and the local database. File and video downloads start through
 * mQihuaJni.GetMsgFile, and the id it returns is kept to match the progress and status callbacks,
 * where progress 1000 means done. Audio is fetched into the image loader's disk cache and played
 * by mRecorder, whose state callbacks drive a 100 ms handler loop that counts down the duration
 * and fills a progress bar. onDestroy cancels an unfinished download, detaches the listener,
 * recycles the thumbnail and stops playback.
 */
package com.ixvivik.qihua.soft.collect;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.TouchImageView;

import java.io.File;

/**
 * Acts as its own click handler, as the native layer's chatMessageListener (for download progress)
 * and as the recorder's state listener; all three are registered in initData or setContent.
 */
public class CollectDetailActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener, AudioRecorder2Mp3Util.OnStateChangedListener {

    private AudioRecorder2Mp3Util mRecorder;
    private TextView title;
    private ImageView userIcon;
    private TextView userName;
    private TextView time;
    private TextView collectMsg;
    private TouchImageView collectImage;
    private LinearLayout collectFile;
    private TextView fileName;
    private Button fileCheck;
    private LinearLayout collectDownload;
    private ProgressBar fileProgress;
    private Button fileCancel;
    private LinearLayout collectAudio;
    private TextView audioDuration;
    private ProgressBar audioProgress;
    private ImageView soundImage;
    private FrameLayout collectVideo;
    private ImageView videoImage;

    private CollectInfo info;
    /**
     * -1 means no download has been started; any other value is the id returned by GetMsgFile and
     * is compared with msgId in progress callbacks.
     */
    private int loadFileId = -1;
    /**
     * Set only when a progress value of 1000 arrives, so cancelFile does not try to cancel a
     * transfer that already finished.
     */
    private boolean downloadComplete = false;
    /**
     * Local target file; built in initData, but checkFile may replace it with a timestamped path
     * or the path stored in the database.
     */
    private String path = "";
    private String url = "";

    private DisplayImageOptions holdOptions;


    /**
     * Elapsed playback in milliseconds, advanced by 100 per handler tick and reset to 0 on state 0
     * or on error.
     */
    private int sec = 0;
    /**
     * Video thumbnail kept as a field so onDestroy can recycle it.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_detail);
        initData();
        initView();
        setContent();
    }

    private void initData() {
        // Used only by webSound, where the loader is asked to fetch the audio URL so that it lands
        // in the disk cache.
        holdOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(R.drawable.moren_icon)
                .showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        info = (CollectInfo) getIntent().getSerializableExtra("collect");
        // The database copy replaces the intent copy when one exists, so a file path saved by an
        // earlier download is picked up.
        CollectInfo infor = dbSevice.getCollectInfoById(info.id);
        if (infor != null) {
            info = infor;
        }


        mQihuaJni.chatMessageListener = this;
        mRecorder = new AudioRecorder2Mp3Util();//录音对象
        mRecorder.setOnStateChangedListener(this);
        // All downloads for this screen go into a "collect" folder, which is created when missing.
        String filePath = Utility.CreatSdcard() + "/collect" + "/";
        File file = new File(filePath);
        if (!file.exists() || file.isFile()) {
            file.mkdirs();//创建文件夹
        }
        if (info != null) {
            // type 2: file
            if (info.type == 2) {
                path = filePath + FileUtils.UrlFileName(info.subject);
            } else {
                path = filePath + FileUtils.UrlFileName(info.content);
            }
            url = getSeverUrl(info.content) + info.content;
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("详情");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        time = (TextView) findViewById(R.id.time);
        collectMsg = (TextView) findViewById(R.id.collect_msg);
        collectImage = (TouchImageView) findViewById(R.id.collect_image);
        collectFile = (LinearLayout) findViewById(R.id.collect_file);
        fileName = (TextView) findViewById(R.id.file_name);
        fileCheck = (Button) findViewById(R.id.file_check);
        collectDownload = (LinearLayout) findViewById(R.id.collect_file_download);
        fileProgress = (ProgressBar) findViewById(R.id.file_progress);
        fileCancel = (Button) findViewById(R.id.file_cancel);
        collectAudio = (LinearLayout) findViewById(R.id.collect_audio);
        audioDuration = (TextView) findViewById(R.id.audio_duration);
        audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
        soundImage = (ImageView) findViewById(R.id.sound_image);
        collectVideo = (FrameLayout) findViewById(R.id.collect_video);
        videoImage = (ImageView) findViewById(R.id.video_image);
        // The stored peername wins; the user record's Name is used only when peername is empty and
        // a record exists.
        String uname = info.peername;
        UserInfor userInfor = dbSevice.getUserInfor(info.peeruser);
        if (userInfor != null) {
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(userIcon);
            if (TextUtils.isEmpty(uname)) {
                uname = userInfor.Name;
            }
        }
        userName.setText(uname);
        time.setText(StringUtils.getNewsData(info.createtime));

    }

    private void setContent() {
        if (null == info) {
            finish();
            return;
        }
        // 0: text, 1: image, 2: file, 3: audio, 4: video
        switch (info.type) {
            case 0:
                collectMsg.setVisibility(View.VISIBLE);
                collectMsg.setText(info.content);
                break;
            case 1:
                collectImage.setVisibility(View.VISIBLE);
                Glide.with(QIhuaAPP.getInstance())
                        .load(QIhuaAPP.getSeverUrl(info.content) + info.content)
                        .placeholder(R.drawable.pic_default_round)
                        .into(collectImage);
                break;
            // The two file buttons get listeners only here, so their clicks can occur only for
            // type 2 items.
            case 2:
                collectFile.setVisibility(View.VISIBLE);
                fileName.setText(FileUtils.UrlFileName(info.subject));
                fileCheck.setOnClickListener(this);
                fileCancel.setOnClickListener(this);

                break;
            case 3:
                collectAudio.setVisibility(View.VISIBLE);
                soundImage.setOnClickListener(this);
                // Duration is shown as seconds followed by a double quote, e.g. 12".
                audioDuration.setText(info.duration + "\"");
                break;

            case 4:
                collectVideo.setVisibility(View.VISIBLE);
                collectVideo.setOnClickListener(this);
                // A thumbnail appears only if the video was already downloaded to path; otherwise
                // it is drawn after the download completes.
                setVideoImage();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_video:
                playVideo();
                break;
            case R.id.file_cancel:
                cancelFile();
                break;
            case R.id.file_check:
                checkFile();
                break;
            case R.id.sound_image:
                webSound(mRecorder, getSeverUrl(info.content) + info.content);
                break;
            case R.id.title_layout_leftRel:
                // Cancels an unfinished download before closing, since progress callbacks would
                // otherwise keep targeting this screen.
                cancelFile();
                finish();
                break;

        }
    }

    /**
     * Grabs a frame of the local video with MediaMetadataRetriever and center-crops it to 207x117
     * dp; it does nothing if the file is absent, any exception is only logged, and the retriever
     * is released in finally.
     */
    private void setVideoImage() {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            File file = new File(path);
            if (file.exists()) {
                media.setDataSource(path);
                bitmap = media.getFrameAtTime();
                MLog.i("aaa", "video image:" + file.toString());
                int width = Utility.dip2px(QIhuaAPP.getInstance(), 207);
                int height = Utility.dip2px(QIhuaAPP.getInstance(), 117);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                videoImage.setImageBitmap(bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the video directly if it is already on disk; otherwise it starts a download, and the
     * progress callback opens it once progress reaches 1000.
     */
    private void playVideo() {
        if (!canOpenFile()) {
            loadFileId = mQihuaJni.GetMsgFile(url, path, 1);
        }
    }

    /**
     * With no saved path, an existing file at path gets a timestamped name so the new download
     * does not overwrite it. With a saved path, it opens that file or downloads it again to the
     * same place. info.filepath changes only in memory here and is written to the database when
     * the download completes.
     */
    private void checkFile() {
        String collectPath = info.filepath;
        if (TextUtils.isEmpty(collectPath)) {
            File file = new File(path);
            if (file.exists()) {
                path = Utility.addTimestampToPath(path);
            }
            collectDownload.setVisibility(View.VISIBLE);
            fileCheck.setVisibility(View.GONE);
            loadFileId = mQihuaJni.GetMsgFile(url, path, 1);
            info.filepath = path;
        } else {
            path = collectPath;
            FileUtils fileUtils = new FileUtils();
            boolean isExist = fileUtils.isFilePathExist(collectPath);
            if (isExist) {
                Utility.OpenFile(collectPath, CollectDetailActivity.this);
            } else {
                collectDownload.setVisibility(View.VISIBLE);
                fileCheck.setVisibility(View.GONE);
                loadFileId = mQihuaJni.GetMsgFile(url, path, 1);
            }
            info.filepath = path;
        }
    }

    private boolean canOpenFile() {
        FileUtils fileUtils = new FileUtils();
        boolean isExist = fileUtils.isFilePathExist(path);
        if (isExist) {
            Utility.OpenFile(path, QIhuaAPP.getInstance());
            return true;
        }
        return false;
    }

    private void cancelFile() {
        // Only a started download that has not reported completion is cancelled.
        if ((loadFileId != -1) && !downloadComplete) {
            mQihuaJni.CancelFile(loadFileId);
        }
    }

    @Override
    public void GetMessageFileProgress(final int msgId, final int progress) {
        // UI work is posted through mHandler instead of being done in the callback itself.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Progress for other transfers is ignored.
                if (loadFileId == msgId) {
                    // 1000 means the download has finished
                    if (progress == 1000) {
                        collectDownload.setVisibility(View.GONE);
                        fileCheck.setVisibility(View.VISIBLE);
                        downloadComplete = true;
                        if (info.type == 4) {
                            setVideoImage();
                        }
                        if (info.type == 2) {
                            dbSevice.saveCollectFilePath(info.id, path);
                        }
                        // Opens the finished file or video straight away; canOpenFile returns
                        // false if the file is not found.
                        canOpenFile();
                    } else {
                        // Progress arrives on a 0–1000 scale and is divided by 10 for the bar,
                        // e.g. 437 becomes 43.
                        fileProgress.setProgress(progress / 10);
                    }
                }

            }
        });
    }

    /**
     * The URL is loaded through Universal Image Loader only to get its bytes into the disk cache.
     * Both the success and the failure callbacks look up the cached file and play it, so playback
     * can still work when the data cannot be decoded as an image. A toast is shown only when
     * nothing is cached.
     */
    private void webSound(final AudioRecorder2Mp3Util recorder,
                          String url) {
        ImageLoader.getInstance().loadImage(url, null, holdOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                if (file != null) {
                    recorder.startPlayback2(file.getAbsolutePath());
                } else {
                    Toast.makeText(CollectDetailActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                if (file != null) {
                    recorder.startPlayback2(file.getAbsolutePath());
                } else {
                    Toast.makeText(CollectDetailActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each message adds 100 ms and schedules the next one only while the recorder reports state 2.
     * The loop therefore stops by itself once that state changes; onStateChanged case 2 starts it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mRecorder.state() == 2) {
                sec += 100;//记录的时间
                setProgress();
                handler.sendEmptyMessageDelayed(2, 100);
            }
        }
    };

    /**
     * 设置进度条
     */
    private void setProgress() {

        // Example: duration 5 and sec 2300 give dur = 5 - 2 = 3 seconds left and number = 230000 /
        // 5000 = 46 percent.
        int duration = Integer.valueOf(info.duration);
        int dur = duration - (sec / 1000);
        // Clamped because the tick count can run past the stated duration.
        dur = dur < 0 ? 0 : dur;//判断是否超时
        int number = sec * 100 / (duration * 1000);//算出完成的百分比
        number = number > 100 ? 100 : number;//判断进度条是否达到最大值
        audioDuration.setText(dur + "\"");
        audioProgress.setProgress(number);
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 resets the countdown, progress and icon. State 2 starts the tick loop and shows
        // the pause icon. State 3 only swaps the icon, leaving sec and the bar where they are.
        switch (state) {
            case 0:
                audioDuration.setText(info.duration + "\"");
                sec = 0;
                audioProgress.setProgress(0);
                soundImage.setImageResource(R.drawable.collect_audio_play);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 100);
                soundImage.setImageResource(R.drawable.collect_audio_pause);
                break;
            case 3:
                soundImage.setImageResource(R.drawable.collect_audio_play);
                break;
        }
    }

    @Override
    public void onError(int error) {
        // Resets the countdown and bar like state 0 but leaves the icon unchanged.
        audioDuration.setText(info.duration + "\"");
        sec = 0;
        audioProgress.setProgress(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download is cancelled and the listener cleared so later native callbacks no longer
        // reach this activity.
        cancelFile();
        mQihuaJni.chatMessageListener = null;
        if (bitmap != null && !(bitmap.isRecycled())) {
            bitmap.recycle();
        }
        try {
            if (mRecorder != null) {
                // Playback is stopped when the state is 2 or 3, and the recorder is closed in
                // every case; failures are only logged.
                if (mRecorder.state() == 2) {
                    mRecorder.stopPlayback();//停止播放
                } else if (mRecorder.state() == 3) {
                    mRecorder.stopPlayback();//停止播放
                }
                mRecorder.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void AddMessage(int id) {

    }

    @Override
    public void SendFailStatuas(int arg0, int arg1) {

    }

    @Override
    public void SendAddTeam(int arg0, int arg1, int arg2,
                            String arg3, String arg4, String arg5) {

    }

    @Override
    public void sendMessageFileProgress(int id, int progress) {

    }

    @Override
    public void HanderRecvMsg(int what, final int arg1,
                              final int arg2, String arg3, String arg4, String arg5) {
        super.HanderRecvMsg(what, arg1, arg2, arg3, arg4, arg5);
        // For file items, event 100204 with this download's id in arg2 and a nonzero arg1 shows a
        // toast and puts the download area back to its idle layout with zero progress.
        if (what == 100204) {
            if (info.type == 2) {
                if (arg2 == loadFileId && arg1 != 0) {
                    Toast.makeText(this, "已取消", Toast.LENGTH_SHORT).show();
                    collectDownload.setVisibility(View.GONE);
                    fileCheck.setVisibility(View.VISIBLE);
                    fileProgress.setProgress(0);
                }
            }
        }
    }

    /**
     * 获取服务器地址，直接获取域名
     */
    public String getSeverUrl(String address) {
        return "http://" + mQihuaJni.GetFileServer("" + address);
    }
}
