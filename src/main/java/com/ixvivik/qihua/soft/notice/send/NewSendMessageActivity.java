/*
 * Composes a notice, activity notice or announcement, then either sends it or saves it as a draft.
 * onCreate reads the launch extras into noticeType, recvUser and sendNotice. It then binds the
 * views, lays out the screen for the type, copies a resent or draft Notice back into the widgets,
 * and loads the receivers on a worker thread. While editing, input collects in imagePaths,
 * fileList, record_path, worksArray and the date labels, and setNotice copies all of it into
 * sendNotice before a send or a draft save. Send and save results arrive through HanderRecvMsg,
 * which reads the static NoticeManager.isSendorSave flag (111 send, 222 save) to pick its toast,
 * then opens a list screen and finishes.
 */
package com.ixvivik.qihua.soft.notice.send;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.SendFileListAdapter;
import com.ixvivik.qihua.components.adapter.SendInfromGVImgAdapter;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.announce.NoticeActivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyListView;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for most views, the listener for the three switches, and the delete
 * callback of the attachment list adapter.
 */
public class NewSendMessageActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener,  SendFileListAdapter.DelePositionListener {
    private RelativeLayout titleleft, titleright, titleText_boxbtn, startParent, stopParent, answerParent, set_fsgw, set_xyqr, set_yxhf;
    private TextView titlecontext, startTime, stopTime, answerTime, answerTv, addressTV, contentTv, titleTV, selectcomtact_layout_hlist;
    private SwitchButton set_layout_xyqrBtn, set_layout_yxhfBtn, set_layout_yxdzBtn;
    private ImageView photoPop, voice, sanjiao;
    private EditText edit_content, addressEdt;
    private PopupWindow mPopupwinow = null;
    /**
     * These flags mirror the three switches through onCheckedChanged, and setNotice takes its
     * final isZan, isHuifu and isQueRen values from them.
     */
    private boolean xyqrBtnValue = false;
    private boolean yxhfBtnValue = false;
    private boolean yxdzBtnValue = false;
    /**
     * When fromtype is 3, setReceivedUser builds the receivers from recvUser alone; the value also
     * goes to NoticeManager.getRecvUsers.
     */
    private Integer fromtype = 0;
    /**
     * Read from the "sendUser" extra; init replaces null or empty with "", so later code never
     * sees null here.
     */
    private String recvUser = "";
    /**
     * Recording length in seconds, from the RecordView callback or from a draft's audioduration,
     * and written back as audioduration by setNotice.
     */
    private int recoridTime = 0;
    /**
     * Type codes used in this class: 100, 200, 300 and 400. configView has layouts only for 100,
     * 200 and 400, while sendMessage also checks 300 for the place field.
     */
    private int noticeType = 200;
    /**
     * Draft images that still existed on disk when restored; isNoticeChanged compares this list
     * with imagePaths.
     */
    private ArrayList<String> oldPaths = new ArrayList<String>();

    private NoticeManager noticeManager;
    private TextView tv_content, tv_time;
    private ImageView imageView_close, record_image_img;

    //语音播放状态
    public final static int IDLE_STATE = 0;
    public final static int RECORDING_STATE = 1;
    public final static int PLAYING_STATE = 2;

    /**
     * Snapshot of the draft's values, taken in restoreNotice; for a new notice these stay 0 or
     * null.
     */
    private int oldIsZan, oldIsHuifu, oldIsQueRen;

    /**
     * An empty snapshot counts as matching an empty current value in isNoticeChanged.
     */
    private String oldRecvUser, oldSubject, oldSummary, oldSoundPath;
    /**
     * The Notice being edited. It stays null for a fresh screen until setNotice, setReceivedUser
     * (fromtype 3) or an added attachment creates one with ID 0.
     */
    private Notice sendNotice;
    public UserInfor myuserInfor;
    /**
     * Chosen receivers: filled asynchronously at start, replaced by the chooser result, and joined
     * into recvusers by setNotice.
     */
    private ArrayList<UserInfor> worksArray;

    private GridView gView;
    private SendInfromGVImgAdapter sGvImgAdapter;
    /**
     * Attachment paths; the same list object is handed to fileAdapter, and entries are added in
     * onActivityResult and removed in deletePosition.
     */
    private List<String> fileList = new ArrayList<>();
    private LinearLayout addressParent;

    private MyListView lv_attachment_file;
    private SendFileListAdapter fileAdapter;



    /**
     * Other request codes are plain literals: 12 for the receiver chooser, 121 for the photo
     * browser, 10086 for the camera.
     */
    private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;

    //和选择相册的信息有关
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Path of the grid image last tapped, sent to the browser along with the full list.
     */
    private String chooseimgitem;

    private ImageView addAttachmentImg;
    private RecordView recordView;
    private RelativeLayout record_ll;
    private LinearLayout record_image;
    /**
     * Path of the recording to send; it is set to null when the user closes the recording row.
     */
    private String record_path;
    /**
     * Restored draft recording that the user closed; HanderRecvMsg deletes it after the send or
     * save.
     */
    private File closedRecordFile;
    private ClearEditText edit_tongzhi;

    /**
     * The order matters. init must set noticeType before configView uses it. configView resets the
     * date labels and the address, so restoreNotice must run after it or restored values would be
     * overwritten. Switch flags are read last, after restoreNotice has set the switches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_send_message);
        init();
        initView();
        configView(noticeType);
        restoreNotice();
        setReceivedUser();
        setDefaultCheckBtnValue();
    }

    /**
     * Derives noticeType from the extras. A "公告" title forces 100. A resend with title "通知" maps
     * the Notice subtype 0, 1 or 2 to 200, 300 or 400; for example subtype 1 gives 300. Any other
     * subtype keeps the extra's value.
     */
    private void init() {
        //关闭左滑返回
        setSwipeBackEnable(false);

        noticeManager = new NoticeManager(this, mQihuaJni, dbSevice);

        worksArray = new ArrayList<UserInfor>();

        Intent intent = getIntent();
        noticeType = intent.getIntExtra("noticeType", 200);
        recvUser = intent.getStringExtra("sendUser");
        recvUser = TextUtils.isEmpty(recvUser) ? "" : recvUser;
        fromtype = getIntent().getIntExtra("fromtype", 0);
        String title = intent.getStringExtra("title");
        if (title != null && title.equals("公告")){
            noticeType = 100;
        }
        if (intent.getSerializableExtra("reSend") != null) {
            sendNotice = (Notice) getIntent().getSerializableExtra("reSend");
            if (sendNotice != null && title != null && title.equals("通知")){
                if (sendNotice.subtype == 0){
                    noticeType = 200;
                }else if (sendNotice.subtype == 1){
                    noticeType = 300;
                }else if (sendNotice.subtype == 2){
                    noticeType = 400;
                }
            }
        }
        // Can be null if the database has no row for this user; setNotice checks it before use.
        myuserInfor = dbSevice.getUserInfor(mQihuaJni.GetUserID());
    }

    /**
     * Binds the views. The switch listeners are attached here, and all other click listeners are
     * attached in setListener through configView.
     */
    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel_back);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel_send);
        titlecontext = (TextView) findViewById(R.id.titlelayout_text);
        titleText_boxbtn = (RelativeLayout) findViewById(R.id.titleText_boxbtn);
        startParent = (RelativeLayout) findViewById(R.id.start_parent);
        startTime = (TextView) findViewById(R.id.start_time);
        stopParent = (RelativeLayout) findViewById(R.id.stop_parent);
        stopTime = (TextView) findViewById(R.id.stop_time);
        answerParent = (RelativeLayout) findViewById(R.id.answer_parent);
        answerTime = (TextView) findViewById(R.id.answer_time);
        answerTv = (TextView) findViewById(R.id.answer_tv);
        addressTV = (TextView) findViewById(R.id.address_tv);
        contentTv = (TextView) findViewById(R.id.content_tv);
        titleTV = (TextView) findViewById(R.id.title_tv);
        selectcomtact_layout_hlist = (TextView) findViewById(R.id.alltv);

        set_fsgw = (RelativeLayout) findViewById(R.id.set_fsgw);
        set_xyqr = (RelativeLayout) findViewById(R.id.set_xyqr);
        set_yxhf = (RelativeLayout) findViewById(R.id.set_yxhf);
        set_layout_xyqrBtn = (SwitchButton) findViewById(R.id.set_layout_xyqrBtn);
        set_layout_yxhfBtn = (SwitchButton) findViewById(R.id.set_layout_yxhfBtn);
        set_layout_yxdzBtn = (SwitchButton) findViewById(R.id.set_layout_yxdzBtn);
        set_layout_xyqrBtn.setOnCheckedChangeListener(this);
        set_layout_yxhfBtn.setOnCheckedChangeListener(this);
        set_layout_yxdzBtn.setOnCheckedChangeListener(this);

        photoPop = (ImageView) findViewById(R.id.photoPop);
        voice = (ImageView) findViewById(R.id.voice);
        sanjiao = (ImageView) findViewById(R.id.sanjiao);
        recordView = (RecordView) findViewById(R.id.recordView);
        recordView.setActivity(this);
        // Passes 60 to the recorder as its maximum record time.
        recordView.SetRecordTime_MAX(60);
        // On a finished recording, stores its length and path, shows the recording row, and wires
        // the close button to discard this new file.
        recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {

            @Override
            public void callback(String localpath, int recordTime) {
                recoridTime = recordTime;
                record_path = "" + localpath;
                record_ll.setVisibility(View.VISIBLE);
                tv_content.setText("录音");
                tv_time.setText("总时长" + recoridTime + "秒");
                MLog.i("aaa", "localpath" + localpath + " ");
                imageView_close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        record_ll.setVisibility(View.GONE);
                        // Discards the new recording through the recorder and clears the path.
                        // The time field stays as it was.
                        record_path = null;
                        if (localpath != null) {
                            recordView.getRecorder().cleanFile(2);
                        }
                    }
                });

            }
        });

        record_ll = (RelativeLayout) findViewById(R.id.record_ll);
        record_image = (LinearLayout) findViewById(R.id.record_image);
        record_image_img = (ImageView) findViewById(R.id.record_image_img);
        imageView_close = (ImageView) findViewById(R.id.imageView_close);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);

        gView = (GridView) findViewById(R.id.gridview_loadsendImg);
        edit_tongzhi = (ClearEditText) findViewById(R.id.edit_tongzhi);
        edit_content = (EditText) findViewById(R.id.edit_content);
        addressEdt = (EditText) findViewById(R.id.message_address);
        addressParent = (LinearLayout) findViewById(R.id.address_parent);
        //点赞和回复按钮状态默认开启
        set_layout_yxdzBtn.setChecked(true);
        set_layout_yxhfBtn.setChecked(true);

        addAttachmentImg = (ImageView)findViewById(R.id.attachment);
        addAttachmentImg.setOnClickListener(this);

        lv_attachment_file = (MyListView)findViewById(R.id.lv_attachment_file);
        // Shown unconditionally here; onResume then hides the list when fileList is empty.
        lv_attachment_file.setVisibility(View.VISIBLE);
        // The adapter holds the same fileList instance and reports deletions back through
        // deletePosition.
        fileAdapter = new SendFileListAdapter(this,fileList,this);
        lv_attachment_file.setAdapter(fileAdapter);
    }

    /**
     * Syncs the flags with the switch states as displayed after restoreNotice, so setNotice starts
     * from what the user sees even if no change event fired.
     */
    private void setDefaultCheckBtnValue() {
        xyqrBtnValue = set_layout_xyqrBtn.isChecked();
        yxhfBtnValue = set_layout_yxhfBtn.isChecked();
        yxdzBtnValue = set_layout_yxdzBtn.isChecked();
    }

    /**
     * 根据消息类型来配置布局
     */
    private void configView(int noticeType) {
        this.noticeType = noticeType;
        setListener();
        configTitleBar();
        switch (this.noticeType) {
            case 200:
                configNormalLayout();
                break;
            case 100:
                configAnnounceLayout();
                break;

            case 400:
                configActivityLayout();
                break;
        }
        configDefaultInfo();
        //在这里加载恢复界面的附件
        fileAdapter.setFlieList(fileList);
    }

    /**
     * Builds a new adapter over the current imagePaths each time. This matters because
     * onActivityResult may assign a different list object. The grid is hidden when there are no
     * images.
     */
    private void configGridView() {
        sGvImgAdapter = new SendInfromGVImgAdapter(this, imagePaths);
        gView.setAdapter(sGvImgAdapter);
        if (imagePaths.size() > 0) {
            gView.setVisibility(View.VISIBLE);
        } else {
            gView.setVisibility(View.GONE);
        }
    }

    /**
     * These placeholder strings are compared literally in selectDate and setNotice to mean "not
     * chosen", so changing one requires changing the others.
     */
    private void configDefaultInfo() {
        startTime.setText("请选择(必填)");
        stopTime.setText("请选择(非必填)");
        answerTime.setText("请选择(必填)");
        addressEdt.setText("");
    }

    private void setListener() {
        titleleft.setOnClickListener(this);
        photoPop.setOnClickListener(this);
        record_image.setOnClickListener(this);

        set_fsgw.setOnClickListener(this);

        titleText_boxbtn.setOnClickListener(this);
        startParent.setOnClickListener(this);
        stopParent.setOnClickListener(this);
        answerParent.setOnClickListener(this);
        titleright.setOnClickListener(this);
        voice.setOnClickListener(this);
        titleleft.setOnClickListener(this);
        // A tap on the last child cell opens the add-image sheet. An earlier position opens the
        // browser with the whole list and the index, and edits return under request code 121.
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == parent.getChildCount() - 1) {
                    showActionSheet(view);// 添加图片
                } else if (position < parent.getChildCount()) {
                    // 查看大图
                    chooseimgitem = imagePaths.get(position);
                    Intent intent = new Intent(NewSendMessageActivity.this, SendViewPagerActivity.class);
                    // The browser receives the path prefixed with "file:/".
                    intent.putExtra("Url", "file:/" + imagePaths.get(position));
                    intent.putExtra("chooseimgitem", chooseimgitem);
                    intent.putExtra("currentIndex", position);
                    intent.putExtra("TAG", 1);
                    intent.putStringArrayListExtra("imgpathlist", imagePaths);
                    NewSendMessageActivity.this.startActivityForResult(intent, 121);
                }
            }
        });
    }

    /**
     * 配置标题
     */
    private void configTitleBar() {

        // Type 100 gets the announcement title and every other type the notice title; the type
        // layout methods may then replace it.
        if (noticeType == 100) {
            titlecontext.setText("新建公告");
        } else {
            titlecontext.setText("通知");
        }

        titleright.setVisibility(View.VISIBLE);
    }

    /**
     * Activity notice (400): shows the start, stop, sign-up deadline and place rows and hides the
     * confirm switch row.
     */
    private void configActivityLayout() {
        startParent.setVisibility(View.VISIBLE);
        stopParent.setVisibility(View.VISIBLE);
        answerParent.setVisibility(View.VISIBLE);
        addressParent.setVisibility(View.VISIBLE);
        set_xyqr.setVisibility(View.GONE);
        sanjiao.setVisibility(View.VISIBLE);
        titlecontext.setText("活动通知");
        contentTv.setText("活动内容:");
        addressTV.setText("活动地点:");
        answerTv.setText("报名截止时间");
    }

    /**
     * Plain notice (200): hides the time and place rows and shows the confirm switch row.
     */
    private void configNormalLayout() {
        startParent.setVisibility(View.GONE);
        stopParent.setVisibility(View.GONE);
        answerParent.setVisibility(View.GONE);
        addressParent.setVisibility(View.GONE);
        sanjiao.setVisibility(View.VISIBLE);
        set_xyqr.setVisibility(View.VISIBLE);
        titlecontext.setText("通知");
        contentTv.setText("通知内容:");
    }

    /**
     * Announcement (100): removes the title-box click so the type menu cannot be opened, and hides
     * the confirm and reply rows. Their switches keep their states and are still written by
     * setNotice.
     */
    private void configAnnounceLayout() {
        titleText_boxbtn.setOnClickListener(null);
        titleText_boxbtn.setBackgroundColor(getResources().getColor(R.color.title_background));
        set_xyqr.setVisibility(View.GONE);
        set_yxhf.setVisibility(View.GONE);
        sanjiao.setVisibility(View.GONE);
        titlecontext.setText("新建公告");
        contentTv.setText("公告内容:");
        titleTV.setText("公告标题:");
    }

    /**
     * For fromtype 3, replaces sendNotice with a fresh Notice that carries only the recvUser
     * string, so getRecvUsers can resolve it.
     */
    private void setReceivedUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fromtype == 3) {
                    sendNotice = new Notice();
                    sendNotice.ID = 0;
                    sendNotice.toptime = "";
                    sendNotice.recvusers = recvUser;
                }
                // This runs off the UI thread, so the receivers are added and the label updated on
                // the UI.
                final Collection<? extends UserInfor> recvUsers = noticeManager.getRecvUsers(sendNotice, fromtype, noticeType);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends to worksArray rather than replacing it.
                        worksArray.addAll(recvUsers);
                        setDeptLabelText();
                    }
                });
            }
        }).start();
    }

    /**
     * The label also serves as the receiver check in sendMessage, where empty text blocks sending.
     * One receiver shows the name after a space; four receivers show "4个同事"; none gives "".
     */
    private void setDeptLabelText() {
        if (worksArray != null && worksArray.size() > 0) {
            if (worksArray.size() == 1) {
                UserInfor userInfor = worksArray.get(0);
                selectcomtact_layout_hlist.setText(" " + userInfor.Name);
            } else {
                selectcomtact_layout_hlist.setText(worksArray.size() + "个同事");
            }
        } else {
            selectcomtact_layout_hlist.setText("");
        }
    }

    /**
     * 还原所有部件
     */
    private void restoreNotice() {
        if (sendNotice == null) return;

        edit_tongzhi.setText(sendNotice.Subject);
        edit_content.setText(sendNotice.content);
        //本地语音
        String lpath = sendNotice.LocalRecordFile;
        recoridTime = sendNotice.audioduration;

        oldSubject = sendNotice.Subject;
        oldSummary = sendNotice.content;
        oldSoundPath = sendNotice.LocalRecordFile;
        oldIsZan = sendNotice.isZan;
        oldIsHuifu = sendNotice.isHuifu;
        oldIsQueRen = sendNotice.isQueRen;
        oldRecvUser = sendNotice.recvusers;

        //本地语音
        if (!TextUtils.isEmpty(lpath)) {
            final File file = new File(lpath);
            if (file.exists()) {
                record_path = "" + lpath;
                record_ll.setVisibility(View.VISIBLE);
                tv_content.setText("录音");

                // Uses the file's real length in milliseconds when MediaPlayer can open it, and
                // otherwise the stored seconds. Stored 12 gives 12000, and a real length of 12500
                // ms also shows 12 after integer division.
                MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
                int duration = recoridTime * 1000;
                if (mediaPlayer != null) {
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                }
                tv_time.setText("总时长" + duration / 1000 + "秒");
                imageView_close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        record_ll.setVisibility(View.GONE);
                        // Closing a restored recording clears record_path. The file on disk is
                        // deleted once the notice is sent or saved.
                        record_path = null;
                        closedRecordFile = file;
                    }
                });

            }
        }

        //本地图片，在草稿箱中
        String imgpath = sendNotice.LocalPictureFile;
        if (!TextUtils.isEmpty(imgpath)) {
            // Paths are comma-separated; entries missing on disk are dropped from both imagePaths
            // and oldPaths, so the two lists match for an unchanged draft.
            String[] sourceStrArray = imgpath.split(",");
            for (int i = 0; i < sourceStrArray.length; i++) {
                File file = new File(sourceStrArray[i]);
                if (file.exists()) {
                    imagePaths.add(sourceStrArray[i]);
                    oldPaths.add(sourceStrArray[i]);
                }
            }
        }
        configGridView();

        set_layout_yxdzBtn.setChecked(sendNotice.isZan == 1 ? true : false);
        set_layout_yxhfBtn.setChecked(sendNotice.isHuifu == 1 ? true : false);
        set_layout_xyqrBtn.setChecked(sendNotice.isQueRen == 1 ? true : false);

        String starttime = "";
        // A "yyyy-MM-dd HH:mm:ss" value of 19 characters is cut to its first 16, dropping ":ss";
        // setNotice later appends ":00". A value of 16 characters or fewer leaves the label empty.
        // The starttime variable is reused for all three fields.
        if (Utility.isDateAvailable(sendNotice.startTime)) {
            if (sendNotice.startTime.length() > 16) {
                starttime = sendNotice.startTime.substring(0, 16);
            } else {
                starttime = "";
            }
            startTime.setText(starttime);
        }
        if (Utility.isDateAvailable(sendNotice.stopTime)) {
            if (sendNotice.stopTime.length() > 16) {
                starttime = sendNotice.stopTime.substring(0, 16);
            } else {
                starttime = "";
            }
            stopTime.setText(starttime);
        }
        if (Utility.isDateAvailable(sendNotice.answerTime)) {
            if (sendNotice.answerTime.length() > 16) {
                starttime = sendNotice.answerTime.substring(0, 16);
            } else {
                starttime = "";
            }
            answerTime.setText(starttime);
        }
        if (!TextUtils.isEmpty(sendNotice.place)) {
            addressEdt.setText(sendNotice.place);
        }
        restoreAttachement();
    }


    /**
     * 从草稿箱里获取在本地未发完的附件
     */
    private void restoreAttachement() {

        String path = sendNotice.localDocFile;
        fileList.clear();
        if (!TextUtils.isEmpty(path)) {
            String[] imgs = path.split(",");

            fileList.addAll(Arrays.asList(imgs));
        }
        fileAdapter.notifyDataSetChanged();


    }

    /**
     * setNotice runs first because the time checks read sendNotice rather than the labels. The
     * checks then run in order: network, title, start/stop for 400, place for 300 and 400,
     * content, sign-up deadline for 400, receivers. Only after confirmation is the notice handed
     * to NoticeManager.
     */
    private void sendMessage() {
        recordView.stopPlayback();

        setNotice();
        if (Utility.isNetworkAvailable(this) == 0) {
            showToast("请检查网络是否打开");
            return;
        }

        if (edit_tongzhi.getText().toString().length() < 1) {
            showToast("请输入标题");
            return;
        }

        if (noticeType == 400) {
            if (!checkStartAndStopTime()) {
                return;
            }
        }

        if (noticeType == 400
                || noticeType == 300) {
            if (addressEdt.getText().toString().length() < 1) {
                showToast("请输入地点");
                return;
            }
        }

        if (edit_content.getText().toString().length() < 1) {
            showToast("请输入内容");
            return;
        }

        if (noticeType == 400) {
            if (!checkAnswerTime()) {
                return;
            }
        }

        if (TextUtils.isEmpty(selectcomtact_layout_hlist.getText().toString().trim())) {
            showToast("请选择发送范围");
            return;
        }
        new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean confirm) {
                if (confirm) {
                    // A true result means a request went out; the static 111 flag then tells
                    // HanderRecvMsg to report a send rather than a save.
                    Boolean needCommit = noticeManager.sendNotify(sendNotice, noticeType);
                    if (needCommit) {
                        //展示菊花加载
                        showLoadingDialog("发送中...");
                        NoticeManager.isSendorSave = 111;
                    }
                }
            }
        }, this);

    }

    /**
     * Expects startTime and stopTime in "yyyy-MM-dd HH:mm:ss" form, as setNotice builds them. An
     * empty stopTime throws while parsing and is caught, which leaves stopDate null and skips the
     * end check. The start must be strictly in the future; the stop may equal the start.
     */
    private boolean checkStartAndStopTime() {
        if (TextUtils.isEmpty(sendNotice.startTime)) {
            showToast("请选择开始时间");
            return false;
        }
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null, stopDate = null;
        try {
            startDate = smf.parse(sendNotice.startTime);
            stopDate = smf.parse(sendNotice.stopTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //开始时间必须晚于当前时间
        if (startDate == null || startDate.getTime() <= System.currentTimeMillis()) {
            showToast("开始时间不能小于当前时间");
            return false;
        }

        if (stopDate != null && stopDate.getTime() < startDate.getTime()) {
            showToast("结束时间不能小于开始时间");
            return false;
        }
        return true;
    }

    /**
     * The deadline may equal the start but not follow it, and must be strictly in the future. If
     * the start fails to parse, the deadline is never parsed and stays null, so the second check
     * rejects it.
     */
    private boolean checkAnswerTime() {
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startParent = null, answerParent = null;
        try {
            startParent = smf.parse(sendNotice.startTime);
            answerParent = smf.parse(sendNotice.answerTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //截止时间应该小于等于开始时间
        if (startParent != null && answerParent != null && answerParent.getTime() > startParent.getTime()) {
            showToast("报名截止时间不能大于开始时间");
            return false;
        }

        if (answerParent == null || answerParent.getTime() <= System.currentTimeMillis()) {
            showToast("报名截止时间不能小于当前时间");
            return false;
        }
        return true;
    }

    /**
     * Only the stop-time picker gets a clear button (true); the other pickers pass false.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_rightRel_send:// 发送
                sendMessage();
                break;
            case R.id.start_parent:
                selectDate(startTime, false);
                break;
            case R.id.stop_parent:
                selectDate(stopTime, true);
                break;
            case R.id.answer_parent:
                selectDate(answerTime, false);
                break;
            case R.id.title_layout_leftRel_back:
                recordView.stopPlayback();
                // The back button goes through the draft check in setDraft rather than finishing
                // directly.
                setDraft();
                break;
            case R.id.set_fsgw:
                // Ignores rapid repeat taps so the chooser is not opened twice.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                show_message_choose_active();
                break;
            case R.id.titleText_boxbtn:
                // The type menu popup is built once and reused; its first item switches to 200 and
                // its second to 400.
                if (null == mPopupwinow) {
                    View mMenuView = View.inflate(this, R.layout.titlebar_sendmessage_menu, null);
                    TextView menu_1 = (TextView) mMenuView
                            .findViewById(R.id.menu_1);
                    TextView menu_2 = (TextView) mMenuView
                            .findViewById(R.id.menu_2);
                    menu_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupwinow.dismiss();
                            noticeType = 200;
                            configView(noticeType);
                            titlecontext.setText("通知");
                        }
                    });

                    menu_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupwinow.dismiss();
                            noticeType = 400;
                            configView(noticeType);
                            titlecontext.setText("活动通知");
                        }
                    });

                    mPopupwinow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mPopupwinow.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.bg_nothing));
                }
                mPopupwinow.showAsDropDown(titleText_boxbtn, 1, 0);
                break;
            case R.id.record_image:
                // Plays the current recording, whether new or restored, with record_image_img as
                // its indicator.
                recordView.playRecord(record_image_img, record_path);
                break;
            case R.id.voice:
                recordView.setVisibility(View.VISIBLE);
                break;
            case R.id.photoPop:
                showActionSheet(v);
                break;
            case R.id.attachment://添加附件
                addAttachment();
                break;
            default:
                break;
        }
    }

    /**
     * 添加附件
     */
    private void addAttachment() {
        int fileListSize = fileList.size();
        if (fileListSize==3){
            showToast("附件不能大于3个");
            return;
        }
        Intent intent = new Intent(this,FileChooserManageActivity.class);
        intent.putExtra("type","attachment");
        startActivityForResult(intent,REQUEST_CODE_ATTACHMENT_FILE);
    }

    /**
     * A placeholder label is turned into "" before it is handed to the picker. Picking a start
     * time also copies it into the sign-up deadline label. Clearing always writes the optional
     * placeholder, which setNotice treats as empty only for the stop time.
     */
    private void selectDate(final View view, boolean addEmptyBtn) {
        String dateStr = ((TextView) view).getText().toString();
        final String date = (dateStr.equals("请选择(非必填)") || dateStr.equals("请选择(必填)")) ? "" : dateStr;

        QihuaDatePickerDialog datePickerDialog = new QihuaDatePickerDialog(addEmptyBtn);
        datePickerDialog.showPickerView(this, date, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean confirm, String time) {
                if (confirm) {
                    if (view == startTime) {
                        answerTime.setText(time);
                    }
                    ((TextView) view).setText(time);
                }
            }

            @Override
            public void clearCallBack() {
                ((TextView) view).setText("请选择(非必填)");
            }
        });
    }

    /**
     * Collects the IDs of the current receivers whose isInCompany is 0 on a worker thread, then
     * opens the chooser on the UI thread with request code 12. The chooser's result is read from
     * ChooseHelper.allSelectedUser.
     */
    private void show_message_choose_active() {
        showLoadingDialog("请稍后...");
        new Thread() {
            @Override
            public void run() {

                final ArrayList<String> sIds = new ArrayList<String>();
                for (UserInfor infor : worksArray) {
                    if (infor.isInCompany == 0) {
                        sIds.add(infor.UserID + "");
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(NewSendMessageActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", sIds);
                        if (noticeType == 100) {
                            intent.putExtra("fromType", "announce");
                        } else {
                            intent.putExtra("fromType", "notice");
                        }
                        startActivityForResult(intent, 12);
                    }
                });


            }
        }.start();

    }


    /**
     * 显示选择对话框
     */
    private void showActionSheet(View v) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        ListPopup listPopup = new ListPopup(this);
        List<String> popuStrings = new ArrayList<>();
        popuStrings.add("相册");
        popuStrings.add("拍照");

        listPopup.show(findViewById(R.id.photoPop), popuStrings, listener);
    }


    /**
     * The five-image limit is checked before either option. Position 0 opens the gallery chooser
     * with the current paths; position 1 opens the camera.
     */
    private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int position) {
            if (imagePaths != null) {
                if (imagePaths.size() >= 5) {
                    Toast.makeText(NewSendMessageActivity.this, "最多支持5张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            switch (position) {
                case 0:
                    Intent intent = new Intent(NewSendMessageActivity.this, ImageChooserActivity.class);
                    intent.putStringArrayListExtra("imgpaths", imagePaths);
                    intent.putExtra("bool", 99);
                    startActivityForResult(intent, ImageChooserActivity.PHOTO_MAIN_RESOULT_CODE);
                    break;
                case 1:
                    if (!CameraUtil.isCameraEnable()) {
                        return;
                    }
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(NewSendMessageActivity.this, "请检查内存卡", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The camera writes to a new path built from the current milliseconds. It is
                    // kept in the static QIhuaAPP.picTempPath because onActivityResult reads it
                    // back for request 10086.
                    QIhuaAPP.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
                    if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
                        FileHelper.deleteFile(QIhuaAPP.picTempPath);
                    }
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(QIhuaAPP.picTempPath)));
                    startActivityForResult(intent1, 10086);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Android delivers onActivityResult before onResume, so a newly added attachment is already in
     * fileList when the list visibility is set here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int filesize  = fileList.size();
        if(filesize > 0){
            lv_attachment_file.setVisibility(View.VISIBLE);
        }else{
            lv_attachment_file.setVisibility(View.GONE);
        }
    }

    /**
     * Each request code is handled independently. 12 copies the chooser's static selection. The
     * gallery result merges new paths without duplicates. 121 takes the browser's edited list.
     * 10086 adds the camera file if it exists. The file chooser branch adds one attachment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        MLog.i("yyy", "onActivityResult");
        MLog.i("yyy", "data===" + data);
        //选择组织点击确定后回调的方法
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // The result is cloned so later changes to the static ChooseHelper list do not alter
            // worksArray.
            worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
            setDeptLabelText();
        }
        if (requestCode == ImageChooserActivity.PHOTO_MAIN_RESOULT_CODE) {
            MLog.i("yyy", "ImageChooserActivity");
            if (data == null) {
                return;
            }
            if (imagePaths == null) {
                imagePaths = data.getStringArrayListExtra("data");
            } else {
                ArrayList<String> appendImgpaths = data.getStringArrayListExtra("data");
                if (appendImgpaths != null) {
                    for (String imgpath : appendImgpaths
                            ) {
                        if (!imagePaths.contains(imgpath)) {
                            imagePaths.add(imgpath);
                        }
                    }
                }
            }
            MLog.i("yyy", "imagePaths==   "+imagePaths);
            configGridView();
        }
        if (requestCode == 121) {
            MLog.i("yyy", "browPhotoAcitivity");
            if (resultCode == Activity.RESULT_OK ){
                if (data.getStringArrayListExtra("imagePaths")!=null) {
                    imagePaths = data.getStringArrayListExtra("imagePaths");
                }
                    configGridView();
            }
        }
        //相机
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
                imagePaths.add(QIhuaAPP.picTempPath);
                configGridView();
            }
        } else if ((requestCode == REQUEST_CODE_ATTACHMENT_FILE) && (resultCode == Activity.RESULT_OK || resultCode == 10010)) {
            int maxAttachment = 3;
            String path;

            // 10010: 文件选择器返回的 Document
            if (resultCode == 10010) {
                try {
                    path = ((Document)(data.getSerializableExtra("file"))).filePath;
                } catch (Exception e) {
                    path = "";
                }
            } else {
                try {
                    path = Uri.decode(data.getData().toString().substring(7));
                } catch (Exception e) {
                    path = "";
                }
            }

            // A missing file or an empty path also reports length 0, so these cases are rejected
            // by the same zero-size toast.
            long fileSize = new File(path).length();
            if (fileSize == 0) {
                Toast.makeText(this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                return;
            }

            List<String> pathList = new ArrayList<>();
            pathList.add(path);
            for (String filePath : pathList) {
                // A path already in the list is skipped, so picking the same file twice adds it
                // once.
                if (!fileList.contains(filePath)) {
                    if (fileList.size() > maxAttachment) {
                        showToast("附件不能大于3个");
                        continue;
                    }
                    fileList.add(filePath);
                }
            }
            fileAdapter.setFlieList(fileList);
            // A Notice must exist so the joined paths can be stored in localDocFile.
            if (sendNotice == null) {
                sendNotice = new Notice();
                sendNotice.ID = 0;
                sendNotice.toptime = "";
            }
            String docPaths = "";
            // Joins at most the first three paths with commas and then removes the trailing comma,
            // so ["a","b"] becomes "a,b".
            int size = fileList.size()>3?3:fileList.size();
            for (int i = 0;i<size;i++){
                docPaths = docPaths+fileList.get(i)+",";
            }
            // 去掉末尾的逗号
            if (docPaths.length() > 0) {
                docPaths = docPaths.substring(0, docPaths.length() - 1);
            }
            sendNotice.localDocFile = docPaths;
        }
    }


    /**
     * Back is consumed and sent through the draft check; Home only stops playback and falls
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            recordView.stopPlayback();
            setDraft();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            MLog.i("aaa", "======KeyEvent.KEYCODE_HOME======");
            recordView.stopPlayback();
        }
        return super.onKeyDown(keyCode, event);
    }


    //可能从草稿箱里恢复之前的状态,退出时判断
    private boolean isNoticeChanged() {
        boolean isSubjectChanged = TextUtils.isEmpty(oldSubject) ? TextUtils.isEmpty(sendNotice.Subject) : (oldSubject.equals(sendNotice.Subject) ? true : false);
        boolean isSummaryChanged = TextUtils.isEmpty(oldSummary) ? TextUtils.isEmpty(sendNotice.Summary) : (oldSummary.equals(sendNotice.Summary) ? true : false);
        boolean isSoundPathChanged = TextUtils.isEmpty(oldSoundPath) ? TextUtils.isEmpty(sendNotice.soundPath) : (oldSoundPath.equals(sendNotice.soundPath) ? true : false);
        boolean isImgPaths = false;
        // List equality checks elements in order; an unchanged draft matches because imagePaths
        // was filled in the same order as oldPaths, and two empty lists also match.
        isImgPaths = sendNotice.imgPaths.equals(oldPaths);
        boolean isRecvUersChanged = true;
        if (sendNotice.draftflag != null && sendNotice.draftflag == 1 && noticeType != 100) {//非公告的草稿才比较接收人有无变化
            isRecvUersChanged = TextUtils.isEmpty(oldRecvUser) ? TextUtils.isEmpty(sendNotice.recvusers) : (oldRecvUser.equals(sendNotice.recvusers) ? true : false);
        }
        if (isSubjectChanged && isSummaryChanged && isImgPaths && isSoundPathChanged && isRecvUersChanged) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * With no changes it finishes at once. Otherwise it asks whether to save: confirm hands the
     * notice to NoticeManager and sets flag 222, and the screen then closes from HanderRecvMsg;
     * cancel finishes without saving.
     */
    private void setDraft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
        }
        setNotice();
        if (isNoticeChanged()) {
            new UIAlertView().show("提示", "信息尚未发送，是否保存到\"我编写的\"？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean confirm) {
                    if (confirm) {
                        Boolean needCommit = noticeManager.setDraft(sendNotice, noticeType); //保存草稿
                        if (needCommit) {
                            showLoadingDialog("正在保存...");
                            //222代表保存草稿箱
                            NoticeManager.isSendorSave = 222;
                        }
                    } else {
                        finish();
                    }
                }
            }, this);
        } else {
            finish();
        }

    }

    /**
     * Builds sendNotice from the current screen state, creating it with ID 0 if needed. Every send
     * and draft path calls it before reading sendNotice.
     */
    private void setNotice() {
        if (sendNotice == null) {
            sendNotice = new Notice();
            sendNotice.ID = 0;
            sendNotice.toptime = "";
        }
        sendNotice.isZan = (set_layout_yxdzBtn.isChecked() ? 1 : 0);
        sendNotice.isHuifu = (set_layout_yxhfBtn.isChecked() ? 1 : 0);
        sendNotice.isQueRen = (set_layout_xyqrBtn.isChecked() ? 1 : 0);

        // The values that remain come from the flag fields kept by onCheckedChanged, since these
        // lines overwrite the three lines above.
        sendNotice.isZan = (yxdzBtnValue ? 1 : 0);
        sendNotice.isHuifu = (yxhfBtnValue ? 1 : 0);
        sendNotice.isQueRen = (xyqrBtnValue ? 1 : 0);


        sendNotice.Subject = edit_tongzhi.getText().toString();
        sendNotice.Summary = edit_content.getText().toString();
        if (null != myuserInfor)
            sendNotice.sendUser = myuserInfor.Name;
        sendNotice.soundPath = record_path;
        sendNotice.imgPaths = imagePaths;
        String recvUsers = "";
        if (worksArray != null && worksArray.size() > 0) {
            for (int i = 0; i < worksArray.size(); i++) {
                // Each ID is prefixed with a comma and the first one is then stripped, so IDs 5
                // and 9 become "5,9".
                recvUsers = recvUsers + "," + worksArray.get(i).UserID;
            }
            recvUsers = recvUsers.substring(1);
        }
        sendNotice.recvusers = recvUsers;
        //这里把秒赋上
        String endTime = startTime.getText().toString();
        // The picker text has no seconds, so ":00" is appended; the required placeholder becomes
        // "".
        endTime = endTime.equals("请选择(必填)") ? "" : endTime + ":00";
        sendNotice.startTime = endTime;

        endTime = stopTime.getText().toString();
        endTime = endTime.equals("请选择(非必填)") ? "" : endTime;
        if (!TextUtils.isEmpty(endTime)) {
            sendNotice.stopTime = stopTime.getText().toString() + ":00";
        } else {
            sendNotice.stopTime = "";
        }

        endTime = answerTime.getText().toString();
        endTime = endTime.equals("请选择(必填)") ? "" : endTime + ":00";
        sendNotice.answerTime = endTime;

        sendNotice.place = addressEdt.getText().toString();
        sendNotice.audioduration = recoridTime;

    }

    /**
     * Handles the results of sending or saving. For 200016 the closed recording and the stored
     * draft row are removed whatever the status; for 200018 only on success. Both cases pick their
     * toast from the static isSendorSave flag, then open a list screen with fromValue 100 and
     * finish, even after a failure.
     */
    @Override
    public void HanderRecvMsg(final int methodid, final int status, final int param3,
                              final String strvalue1, final String strvalue2, final String strvalue3) {
        super.HanderRecvMsg(methodid, status, param3, strvalue1, strvalue2, strvalue3);
        MLog.i("aaa", "methodid:" + methodid + "  status:" + status);
        switch (methodid) {
            case 200016:
                if (null != sendNotice) {
                    if (closedRecordFile != null) closedRecordFile.delete();
                    if (null != sendNotice.ID && sendNotice.ID != 0) {
                        dbSevice.delNoticeById(sendNotice.ID);
                    }
                }
                if (status == 0) {
                    if (NoticeManager.isSendorSave == 222) {
                        showToast("保存成功");
                    } else if (NoticeManager.isSendorSave == 111) {
                        showToast("发送成功");
                    }
                    dismissDialog();
                } else {
                    dismissDialog();
                    if (NoticeManager.isSendorSave == 222) {
                        showToast("保存失败");
                    } else if (NoticeManager.isSendorSave == 111) {
                        showToast("发送失败");
                    }

                }
                Intent intent1 = new Intent(NewSendMessageActivity.this, MessageofMoreActivity.class);
                intent1.putExtra("fromValue", 100);
                startActivity(intent1);
                finish();
                break;
            case 200018:
                if (status == 0) {
                    if (closedRecordFile != null) closedRecordFile.delete();
                    if (null != sendNotice) {
                        if (null != sendNotice.ID && sendNotice.ID != 0) {
                            dbSevice.delNoticeById(sendNotice.ID);
                        }
                    }
                    if (NoticeManager.isSendorSave == 222) {
                        showToast("保存成功");
                    } else if (NoticeManager.isSendorSave == 111) {
                        showToast("发送成功");
                    }
                    dismissDialog();
                } else {
                    dismissDialog();
                    if (NoticeManager.isSendorSave == 222) {
                        showToast("保存失败");
                    } else if (NoticeManager.isSendorSave == 111) {
                        showToast("发送失败");
                    }
                }

                Intent intent = new Intent(NewSendMessageActivity.this, NoticeActivity.class);
                intent.putExtra("fromValue", 100);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Clears the static selection so the next chooser session starts empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空之前暂存在ChooseHelper里的数据
        ChooseHelper.clearAllSelectedUser();
    }

    /**
     * 给标注有OnCheckedChangeListener的控件赋值
     * 已选中条目:true，未选中条目:false
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.set_layout_xyqrBtn:
                xyqrBtnValue = isChecked;
                break;
            case R.id.set_layout_yxhfBtn:
                yxhfBtnValue = isChecked;
                break;
            case R.id.set_layout_yxdzBtn:
                yxdzBtnValue = isChecked;
                break;
        }
    }

    /**
     * Removes the entry, refreshes the adapter, and rebuilds localDocFile, so deleting position 1
     * of ["a","b","c"] leaves "a,c".
     */
    @Override
    public void deletePosition(int position) {
        fileList.remove(position);
        fileAdapter.setFlieList(fileList);
        if (sendNotice != null) {
            sendNotice.localDocFile = TextUtils.join(",", fileList);
        }
    }
}
