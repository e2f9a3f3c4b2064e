/*
 * Activity for composing a notice: subject, content, start, stop and answer times, place,
 * organizer, meeting type, recipients, one voice recording, up to five images and up to three
 * attachments. onCreate reads intent extras, binds views, applies defaults, then refills the form
 * from a Notice passed for re-sending and loads recipients on a background thread. setNotice
 * copies the form into sendNotice before both sendMessage, which validates and hands it to
 * NoticeManager.sendNotify, and setDraft, which offers to save only when isNoticeChanged finds a
 * difference. Picker screens report back through onActivityResult, and the server reply arrives in
 * HanderRecvMsg, which reports the outcome and leaves the screen.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.SendFileListAdapter;
import com.ixvivik.qihua.components.adapter.SendInfromGVImgAdapter;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.meetingManager.MeetingNoticeUtils;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyListView;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the delete callback of the attachment list adapter, so removing an attachment row
 * lands in deletePosition.
 */
public class AddMeetingNoticeActivity extends BaseActivity implements View.OnClickListener, SendFileListAdapter.DelePositionListener{
	private RelativeLayout titleleft;
	private RelativeLayout titleright;
	private TextView titleTV;
	private RelativeLayout startParent;
	private RelativeLayout stopParent;
	private RelativeLayout answerParent;
	private TextView startTime;
	private TextView stopTime;
	private TextView answerTime;
	private TextView answerTv;
	private TextView addressTV;
	private TextView contentTv;

	private TextView meeting_type_selector;
	private RelativeLayout meeting_type_spinner;
	private RelativeLayout meeting_organizer_parent;
	private TextView meeting_organizer;

	private LinearLayout record_image;
	private ImageView record_image_img;
	private RelativeLayout record_ll;

	private ImageView voice;
	private ImageView photoPop;
	private ClearEditText edit_tongzhi;
	private EditText edit_content;
	private EditText addressEdt;
	private LinearLayout addressParent;
	private GridView gView;
	
	private TextView tv_content;
	private TextView tv_time;
	private SendFileListAdapter fileAdapter;
	private ImageView addAttachmentImg;
	private MyListView lv_attachment_file;

	private ImageView imageView_close;
	/**
	 * Path of the image last tapped in the grid, passed to the image viewer along with the full
	 * list.
	 */
	private String chooseimgitem;
	private RecordView recordView;
	private TextView selectcomtact_layout_hlist;
	private RelativeLayout set_fsgw;

	private boolean yxhfBtnValue = false;
	private boolean yxdzBtnValue = false;

	private NoticeManager noticeManager;
	private MeetingNoticeUtils meetingNoticeUtils;

	private SendInfromGVImgAdapter sGvImgAdapter;
	/**
	 * Local path of the current voice recording; null or absent means no recording, and setNotice
	 * copies it to sendNotice.soundPath.
	 */
	private String record_path;
	/**
	 * Launch source read from the "fromtype" extra; value 3 makes setReceivedUser build a Notice
	 * from recvUser so the recipients passed in can be resolved.
	 */
	private Integer fromtype = 0;
	/**
	 * Comma-style recipient string from the "sendUser" extra, kept non-null so it can be assigned
	 * to Notice.recvusers.
	 */
	private String recvUser = "";
	/**
	 * Recording length from RecordView or from the restored notice, stored as audioduration by
	 * setNotice.
	 */
	private int recoridTime = 0;
	/**
	 * Selects the validation rules: 300 is the only value for which start time, address and answer
	 * time are checked, and 100 changes the chooser's fromType and skips the organizer/type
	 * comparison in isNoticeChanged.
	 */
	private int noticeType = 300;
	/**
	 * Image paths restored from the re-sent notice, compared against the current list to detect
	 * edits.
	 */
	private ArrayList<String> oldPaths =new ArrayList<String>();
	/**
	 * Snapshot of the restored notice taken in restoreNotice; isNoticeChanged compares the rebuilt
	 * sendNotice against these values, and all stay null for a new notice.
	 */
	private String oldSubject;
	private String oldSummary;
	private String oldSoundPath;
	private int oldOrganizer;
	private int oldType;
	private int oldIsQueRen;
	private String oldRecvUser;
	/**
	 * Attachment paths, shared by reference with fileAdapter; addAttachment blocks new picks once
	 * it holds 3 entries.
	 */
	private List<String> flieList  = new ArrayList<>();

	/**
	 * Image paths shown in the grid; replaced wholesale by the image viewer result and capped at 5
	 * by the action sheet listener.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Selected recipients; replaced by a new list when the chooser returns, which setReceivedUser
	 * relies on to drop stale loads.
	 */
	private  ArrayList<UserInfor> worksArray = new ArrayList<>();
	/**
	 * The notice being edited: set from the "reSend" extra, or created lazily by setNotice,
	 * setReceivedUser or an attachment result.
	 */
	private Notice sendNotice;
	/**
	 * UserID of the organizer; 0 means unset, so configDefaultInfo fills in the current user.
	 */
	private int meeting_organizer_userId = 0;

	public UserInfor myuserInfor;

	/**
	 * Order matters: init sets noticeType and myuserInfor, which configView needs for its
	 * defaults; restoreNotice then overwrites those defaults with the re-sent notice, and
	 * setReceivedUser runs last because it reads sendNotice.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_meeting_notice);
		init();
		initView();
		configView(noticeType);
		restoreNotice();
		setReceivedUser();
	}

	/**
	 * The list starts visible in initView; this hides it again whenever no attachments are held,
	 * including after returning from the file chooser.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (flieList.size()>0){
			lv_attachment_file.setVisibility(View.VISIBLE);
		}else{
			lv_attachment_file.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads launch extras. noticeType defaults to 300; one title literal forces 100, and for a
	 * re-sent notice another title literal maps subtype 0, 1 and 2 to 200, 300 and 400, leaving
	 * any other subtype at the extra's value.
	 */
	private void init(){
		setSwipeBackEnable(false);
		noticeManager = new NoticeManager(this, mQihuaJni, dbSevice);
		meetingNoticeUtils = new MeetingNoticeUtils(this);
		Intent intent = getIntent();
		noticeType = intent.getIntExtra("noticeType", 300);
		recvUser = intent.getStringExtra("sendUser");
		recvUser = TextUtils.isEmpty(recvUser) ? "" : recvUser;
		fromtype = getIntent().getIntExtra("fromtype", 0);
		String title = intent.getStringExtra("title");
		if (title != null && title.equals("公告")){
			noticeType = 100;
		}
		if (intent.getSerializableExtra("reSend") != null){
			sendNotice = (Notice) getIntent().getSerializableExtra("reSend");
			if (sendNotice != null) {
				if (title != null && title.equals("通知") ){
					if (sendNotice.subtype.intValue() == 0){
						noticeType = 200;
					}else if (sendNotice.subtype.intValue() == 1){
						noticeType = 300;
					}else if (sendNotice.subtype.intValue() == 2){
						noticeType = 400;
					}
				}
			}
		}
		// myuserInfor supplies the default organizer in configDefaultInfo and the sender name in
		// setNotice.
		myuserInfor = dbSevice.getUserInfor(mQihuaJni.GetUserID());
	}



	/**
	 * Binds the views and wires the recorder and attachment list; listeners for the other controls
	 * are attached later in setListener.
	 */
	private void initView(){
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel_back);
		titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel_send);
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

		meeting_type_selector = (TextView) findViewById(R.id.meeting_type_selector);
		meeting_type_spinner = (RelativeLayout) findViewById(R.id.meeting_type_spinner);
		meeting_type_spinner.setOnClickListener(this);
		meeting_organizer_parent = (RelativeLayout) findViewById(R.id.meeting_organizer_parent);
		meeting_organizer_parent.setOnClickListener(this);
		meeting_organizer = (TextView) findViewById(R.id.meeting_organizer);


		selectcomtact_layout_hlist = (TextView) findViewById(R.id.alltv);
		set_fsgw = (RelativeLayout) findViewById(R.id.set_fsgw);
		set_fsgw.setOnClickListener(this);
		photoPop = (ImageView) findViewById(R.id.photoPop);
		voice = (ImageView) findViewById(R.id.voice);
		recordView = (RecordView) findViewById(R.id.recordView);
		recordView.setActivity(this);
		// Passes a recording cap of 60 to RecordView.
		recordView.SetRecordTime_MAX(60);
        // The callback uses record_ll, tv_content, tv_time and imageView_close, which are bound a
        // few statements below; this works because it only runs after a recording finishes, long
        // after initView has returned.
        recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
			@Override
			public void callback(final String localpath, int time) {
				recoridTime = time;
				record_path = localpath+"";
				record_ll.setVisibility(View.VISIBLE);
				tv_content.setText("录音");
				tv_time.setText("总时长"+recoridTime+"秒");
				MLog.i("aaa", "localpath" + localpath+" " );
				// Replaces any earlier close handler, so the close button always acts on the
				// latest recording and clears record_path so setNotice sends no sound.
				imageView_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						record_ll.setVisibility(View.GONE);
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
		addAttachmentImg=(ImageView)findViewById(R.id.attachment);
		addAttachmentImg.setOnClickListener(this);
		lv_attachment_file = (MyListView) findViewById(R.id.lv_attachment_file);
		lv_attachment_file.setVisibility(View.VISIBLE);
		// The adapter holds flieList itself, so each change to the list must be followed by
		// setFlieList or notifyDataSetChanged to appear on screen.
		fileAdapter = new SendFileListAdapter(this, flieList, this);
		lv_attachment_file.setAdapter(fileAdapter);
	}
	
	/**
	 * Sets the notice type, then installs listeners, placeholder texts and the stored default
	 * meeting type.
	 */
	private void configView(int noticeType){
		this.noticeType = noticeType;
		setListener();
		configDefaultInfo();
		setDefaultMeetingType();
		fileAdapter.setFlieList(flieList);
	}
	/**
	 * A fresh adapter is built each time because imagePaths may have been swapped for a new list
	 * by the viewer result; the grid is hidden when there are no images.
	 */
	private void configGridView() {
		sGvImgAdapter = new SendInfromGVImgAdapter(this, imagePaths);
		gView.setAdapter(sGvImgAdapter);
		if (imagePaths.size() > 0) {
			gView.setVisibility(View.VISIBLE);
		}
		else {
			gView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the type id that HanderRecvMsg stores after a reply; 0 means nothing stored, and an id
	 * with no matching ConfNoticeType leaves the selector unchanged.
	 */
	private void setDefaultMeetingType(){
		int meetingTypeId = PreferenceHelper.getInt("MEETING_TYPE", 0);
		if (meetingTypeId == 0){
			return;
		}
		for (ConfNoticeType type : dbSevice.getConfNoticeType()){
			if (type.typeId == meetingTypeId){
				meetingNoticeUtils.setSelectedTypeId(type.typeId);
				meeting_type_selector.setText(type.typeName);
				break;
			}
		}
	}


	/**
	 * These placeholder strings are matched literally by setNotice and selectDate to mean "no
	 * value", so any change here must be made there too.
	 */
	private void configDefaultInfo(){
			startTime.setText("请选择(必填)");
			stopTime.setText("请选择(非必填)");
			answerTime.setText("请选择(必填)");
			addressEdt.setText("");
			// Only fills the organizer while none is set, so a value chosen earlier is kept.
			if (meeting_organizer_userId == 0){
				meeting_organizer_userId = myuserInfor.UserID;
				meeting_organizer.setText(myuserInfor.Name);
			}
	}
	private void setListener(){
		titleleft.setOnClickListener(this);
		photoPop.setOnClickListener(this);
		record_image.setOnClickListener(this);
		startParent.setOnClickListener(this);
		stopParent.setOnClickListener(this);
		answerParent.setOnClickListener(this);
		titleright.setOnClickListener(this);
		voice.setOnClickListener(this);
		titleleft.setOnClickListener(this);
		// A tap on the position equal to the last visible child opens the image source sheet; any
		// earlier position opens the viewer under request 121, whose result can replace
		// imagePaths.
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
									View view, int position, long id) {
				if (position == parent.getChildCount() - 1) {
					showActionSheet(view);
				} else if (position < parent.getChildCount()) {
					chooseimgitem = imagePaths.get(position);
					Intent intent = new Intent(AddMeetingNoticeActivity.this,
							SendViewPagerActivity.class);
					// The viewer receives the absolute path prefixed with "file:/".
					intent.putExtra("Url", "file:/" + imagePaths.get(position));
					intent.putExtra("chooseimgitem", chooseimgitem);
					intent.putExtra("currentIndex", position);
					intent.putExtra("TAG", 1);
					intent.putStringArrayListExtra("imgpathlist", imagePaths);
					startActivityForResult(intent, 121);
				}

			}
		});
	}
	/**
	 * 设置接收同事
     */
	private void setReceivedUser() {
		// Captures the current list so a late result can be discarded: if the user picks
		// recipients before loading finishes, onActivityResult replaces worksArray, the reference
		// check fails and the picked list is kept.
		final ArrayList<UserInfor> loadTarget = worksArray;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// For fromtype 3 a bare Notice carrying only recvUser is built so getRecvUsers has
				// something to resolve.
				if (fromtype == 3){
					sendNotice = new Notice();
					sendNotice.ID = 0;
					sendNotice.toptime = "";
					sendNotice.recvusers = recvUser;
				}
				// getRecvUsers runs off the main thread; the list and label are updated back on
				// the UI thread.
				final ArrayList<UserInfor> recvUsers = new ArrayList<>(noticeManager
						.getRecvUsers(sendNotice, fromtype, noticeType));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (worksArray == loadTarget) {
							worksArray.addAll(recvUsers);
						}
						setDeptLabelText();
					}
				});
			}
		}).start();
	}
	
	/**
	 * One recipient shows " " plus the name, several show the count plus a suffix (3 users give
	 * "3个同事"), none gives "". sendMessage treats the trimmed label being empty as no recipients
	 * chosen.
	 */
	private void setDeptLabelText(){
		if (worksArray != null && worksArray.size() > 0) {
			if (worksArray.size() == 1){
				UserInfor user = worksArray.get(0);
				selectcomtact_layout_hlist.setText(" "+user.Name);
			}else{
				selectcomtact_layout_hlist.setText(worksArray.size()+"个同事");
			}
		} else {
			selectcomtact_layout_hlist.setText("");
		}
	}

	/**
	 * Refills the form from a notice passed for re-sending and records the old values used by
	 * isNoticeChanged; without such a notice the form keeps its defaults.
	 */
	private void restoreNotice() {
		if (sendNotice == null){
			return;
		}
		edit_tongzhi.setText(sendNotice.Subject);
		edit_content.setText(sendNotice.content);
		String soundPath = sendNotice.LocalRecordFile;
		recoridTime = sendNotice.audioduration;
		oldSubject = sendNotice.Subject;
		oldSummary = sendNotice.content;
		oldSoundPath = sendNotice.LocalRecordFile;
		oldOrganizer = sendNotice.ConfManager;
		oldType = sendNotice.ConfType;
		oldIsQueRen = sendNotice.isQueRen;
		oldRecvUser = sendNotice.recvusers;
		
		// A recording is restored only if its file still exists; its length comes from MediaPlayer
		// in milliseconds, so 45300 ms shows as 45 seconds, and a null player shows 0.
		if (!TextUtils.isEmpty(soundPath)){
			final File file = new File(soundPath);
			if (file.exists()){
				record_path = soundPath + "";
				record_ll.setVisibility(View.VISIBLE);
				tv_content.setText("录音");
				MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
				int duration = 0;
				if (mediaPlayer != null) {
					duration = mediaPlayer.getDuration();
					mediaPlayer.release();
				}
				tv_time.setText("总时长"+duration/1000+"秒");
				// Unlike the new-recording handler, closing a restored recording deletes the file
				// at that path itself.
				imageView_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						record_ll.setVisibility(View.GONE);
						record_path = null;
						file.delete();
					}
				});
			}
		}
		String picturePaths = sendNotice.LocalPictureFile;

		// Stored paths are comma separated; only files that still exist are kept, and each is
		// added to both lists so an untouched image set compares equal later.
		if (!TextUtils.isEmpty(picturePaths)){
			String[] strings = picturePaths.split(",");
			for (int i = 0; i < strings.length; i++) {
				File file = new File(strings[i]);
				if (file.exists()){
					imagePaths.add(strings[i]);
					oldPaths.add(strings[i]);
				}
			}
		}
		configGridView();
		if (Utility.isDateAvailable(sendNotice.startTime)){
			String start = "";
			// A stored "yyyy-MM-dd HH:mm:ss" value of 19 characters is cut to its first 16,
			// "yyyy-MM-dd HH:mm", the form the picker shows and setNotice re-extends with ":00".
			if(sendNotice.startTime.length() > 16){
				start = sendNotice.startTime.substring(0, 16);
			}
			startTime.setText(start); 
		}
		if (Utility.isDateAvailable(sendNotice.stopTime)){
			String stop = "";
			if(sendNotice.stopTime.length() > 16){
				stop = sendNotice.stopTime.substring(0, 16);
			}
			stopTime.setText(stop); 
		}
		if (Utility.isDateAvailable(sendNotice.answerTime)){
			String answerString = "";
			if(sendNotice.answerTime.length() > 16){
				answerString = sendNotice.answerTime.substring(0, 16);
			}
			answerTime.setText(answerString); 
		}
		if (!TextUtils.isEmpty(sendNotice.place)){
			addressEdt.setText(sendNotice.place);
		}
		// A non-zero organizer id replaces the current-user default with that user's id and name
		// from the local database.
		if (sendNotice.ConfManager !=null && sendNotice.ConfManager.intValue() != 0 ){
			addressEdt.setText(sendNotice.place);
			UserInfor user = dbSevice.getUserInfor(sendNotice.ConfManager);
			meeting_organizer_userId = user.UserID;
			meeting_organizer.setText(user.Name);
		}
		// The saved type is shown only if it still appears in the local type list; otherwise the
		// default from preferences stays.
		if (sendNotice.ConfType !=null && sendNotice.ConfType != 0){
			ArrayList<ConfNoticeType> list = dbSevice.getConfNoticeType();
			for (ConfNoticeType type : list){
				if (type.typeId == sendNotice.ConfType){
					meetingNoticeUtils.setSelectedTypeId(sendNotice.ConfType);
					meeting_type_selector.setText(type.typeName);
					break;
				}
			}
		}
       restoreAttachement();
	}

	/**
	 * Rebuilds the attachment list from the comma-separated localDocFile, replacing whatever the
	 * list held.
	 */
	private void restoreAttachement(){
		String attachementSources = sendNotice.localDocFile;
		flieList.clear();
		if (!TextUtils.isEmpty(attachementSources)){
			List<String> secLists = Arrays.asList(attachementSources.split(","));
			flieList.addAll(secLists);
		}
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * setNotice runs before the checks because the time checks read sendNotice fields. The order
	 * of checks decides which single toast the user sees: network, title, start/stop times and
	 * address for type 300, content, answer time for type 300, then recipients.
	 */
	private void sendMessage(){
		recordView.stopPlayback();
		if (Utility.isNetworkAvailable(this) == 0) {
			showToast("请检查网络是否打开");
			return;
		} 
		setNotice();
		if (edit_tongzhi.getText().toString().length() < 1) {
			showToast("请输入标题");
			return;
		}
		if (noticeType == 300 && !checkStartAndStopTime()) {
			return;
		}
		if (noticeType == 300) {
			if (addressEdt.getText().toString().length() < 1) {
				showToast("请输入地点");
				return;
			}
		}
		if (edit_content.getText().toString().length() < 1) {
			showToast("请输入内容");
			return;
		}
		String ableChoose = selectcomtact_layout_hlist.getText().toString()
				.trim();
		if (noticeType == 300 && !checkAnswerTime()) {
			return;
		}
		if (TextUtils.isEmpty(ableChoose)) {
			showToast("请选择发送范围");
			return;
		}
		// Sending completes asynchronously: isSendorSave 111 is read back in HanderRecvMsg to
		// choose the success or failure toast.
		new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
			@Override
			public void onCallBack(boolean isOK) {
				if (isOK) {
					if (noticeManager.sendNotify(sendNotice, noticeType)) {
						showLoadingDialog("发送中...");
						NoticeManager.isSendorSave = 111;
					}
				}
			}
		}, this);
	}
	/**
	 * Start time is required and must be strictly later than now. An empty stop time fails to
	 * parse, leaving stopDate null so the end check is skipped; a stop equal to the start passes,
	 * and a stop of 09:30 against a 10:00 start is rejected.
	 */
	private boolean checkStartAndStopTime() {
		if (TextUtils.isEmpty(sendNotice.startTime)) {
			showToast("请选择开始时间");
			return false;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date stopDate = null;
		try {
			startDate = simpleDateFormat.parse(sendNotice.startTime);
			stopDate = simpleDateFormat.parse(sendNotice.stopTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (startDate == null
				|| startDate.getTime() <= System.currentTimeMillis()) {
			showToast("开始时间不能小于当前时间");
			return false;
		}
		if (startDate != null && stopDate != null
				&& stopDate.getTime() < startDate.getTime()) {
			showToast("结束时间不能小于开始时间");
			return false;
		}

		return true;
	}

	/**
	 * The answer deadline may equal the start but not follow it, and must be later than now. If
	 * the answer time is empty it stays null after parsing and the second check rejects it.
	 */
	private boolean checkAnswerTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date answerDate = null;
		try {
			startDate = simpleDateFormat.parse(sendNotice.startTime);
			answerDate = simpleDateFormat.parse(sendNotice.answerTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (startDate != null && answerDate != null
				&& answerDate.getTime() > startDate.getTime()) {
			showToast("报名截止时间不能大于开始时间");
			return false;
		}

		if (answerDate == null
				|| answerDate.getTime() <= System.currentTimeMillis()) {
			showToast("报名截止时间不能小于当前时间");
			return false;
		}

		return true;
	}


	/**
	 * Dispatches clicks for every control registered with this activity as its listener.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.meeting_type_spinner:
			selectMeetingType();
			break;
		case R.id.meeting_organizer_parent:
			showSelectOrganizer();
			break;
		case R.id.title_layout_leftRel_back:// 返回
			recordView.stopPlayback();
			setDraft();
			break;
		case R.id.record_image:// 点击播放录音
			recordView.playRecordView(record_image_img);
			break;
		case R.id.voice:// 点击开始录音
			recordView.setVisibility(View.VISIBLE);
			break;
		case R.id.photoPop:// 选择图片
			showActionSheet(arg0);
			break;
		case R.id.start_parent:// 设置开始时间
			selectDate(startTime,false);
			break;
		case R.id.stop_parent://设置结束时间
			selectDate(stopTime,true);
			break;
			
		case R.id.answer_parent://设置截止时间
			selectDate(answerTime,false);
			break;
		case R.id.title_layout_rightRel_send://发送消息
			sendMessage();
			break;
		case R.id.set_fsgw://发送区域
           // Ignores rapid repeat taps so the recipient chooser is not opened twice.
           if(FastClickUtil.isFastClick()){
			   return;
		   }
			show_message_choose_active();
			break;
		case R.id.attachment://添加附件
			addAttachment();
			break;
		}
	}

	/**
	 * Blocks picking once 3 attachments are held; the picked file comes back as
	 * REQUEST_CODE_ATTACHMENT_FILE.
	 */
	private void addAttachment(){
		if (flieList.size()==3){
			showToast("附件不能大于3个");
			return;
		}
		Intent intent = new Intent(this, FileChooserManageActivity.class);
		intent.putExtra("type", "attachment");
		startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FILE);
	}

	/**
	 * The chosen user comes back under CHOOSE_ORGANIZER_REQUEST_CODE in the "user" extra.
	 */
	private void showSelectOrganizer(){
		Intent intent = new Intent(this, ChooseSingleUserActivity.class);
		startActivityForResult(intent, CHOOSE_ORGANIZER_REQUEST_CODE);
	}

	/**
	 * Adds an extra entry with id 0 to the types read from the database; id 0 is also what
	 * restoreNotice and setDefaultMeetingType treat as no type.
	 */
	private void selectMeetingType(){
		ArrayList<ConfNoticeType> types = dbSevice.getConfNoticeType();
		ConfNoticeType otherType = new ConfNoticeType();
		otherType.typeId = 0;
		otherType.typeName = "其他";
		types.add(otherType);
		meetingNoticeUtils.showMeetingTypePop(meeting_type_spinner, meeting_type_selector, types);
	}

	/**
	 * Placeholder text is turned into an empty initial value before opening the picker. Choosing a
	 * start time also copies it into the answer time, so the default deadline equals the start and
	 * passes checkAnswerTime's "not after start" rule.
	 */
	private void selectDate(final View view ,boolean isClearAble){
		String tmp = ((TextView) view).getText().toString();
		if (tmp.equals("请选择(非必填)") || tmp.equals("请选择(必填)")){
			tmp = "";
		}
		new QihuaDatePickerDialog(isClearAble).showPickerView(this, tmp, new QihuaDatePickerDialog.DatePickerCallBack() {
			@Override
			public void onCallBack(boolean isOK, String date) {
				if (isOK){
					if (view == startTime) {
						answerTime.setText(date);
					}
					((TextView) view).setText(date);
					
				}
			}

			@Override
			public void clearCallBack() {
				 ((TextView) view).setText("请选择(非必填)");
			}
		});
	}
	
	/**
	 * Copies worksArray on the UI thread so the background loop is unaffected if the list is
	 * replaced meanwhile; only users with isInCompany 0 are passed as preselected ids, and the
	 * result returns as request 12.
	 */
	private void show_message_choose_active() {
		showLoadingDialog("请稍后...");
		final ArrayList<UserInfor> chosenUsers = new ArrayList<>(worksArray);
		new Thread() {
			@Override
			public void run() {
				final ArrayList<String> memberIdArray = new ArrayList<>();
				for (UserInfor user : chosenUsers){
					if (user.isInCompany == 0){
						memberIdArray.add(""+user.UserID);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						Intent intent = new Intent(AddMeetingNoticeActivity.this,
								Message_Choose.class);
						intent.putStringArrayListExtra(
								"organize_allReadyChoosed_users",
								memberIdArray);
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
	 * Hides the keyboard first; the popup is always anchored to the photo button, whichever view
	 * triggered it.
	 */
	private void showActionSheet(View v) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
		ListPopup popup = new ListPopup(this);
		List<String> contents = new ArrayList<String>();
		contents.add("相册");
		contents.add("拍照");
		popup.show(findViewById(R.id.photoPop), contents, listener);
	}

	/**
	 * The 5-image cap is checked before either source opens. The camera branch writes to a new
	 * timestamped path in the static QIhuaAPP.picTempPath, which result 10086 reads back once the
	 * camera returns.
	 */
	private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int index) {
			if (imagePaths != null && imagePaths.size() >= 5) {
				Toast.makeText(AddMeetingNoticeActivity.this, "最多支持5张图片",
						Toast.LENGTH_SHORT).show();
				return;
			}
			switch (index) {
			case 0:
				Intent intent = new Intent(AddMeetingNoticeActivity.this,
						ImageChooserActivity.class);
				intent.putStringArrayListExtra("imgpaths", imagePaths);
				intent.putExtra("bool", 99);
				startActivityForResult(intent, ImageChooserActivity.PHOTO_MAIN_RESOULT_CODE);
				break;
			case 1:
            if (!CameraUtil.isCameraEnable()) {
                    	break;
            }
            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							QIhuaAPP.picTempPath = Constent.ImagePath+System.currentTimeMillis()+".jpg";
							if(FileHelper.checkFileExists(QIhuaAPP.picTempPath)){
								FileHelper.deleteFile(QIhuaAPP.picTempPath);
							}
								intent1.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(QIhuaAPP.picTempPath)));
							
							startActivityForResult(intent1, 10086);
						} else {
							Toast.makeText(AddMeetingNoticeActivity.this, "请检查内存卡",
									Toast.LENGTH_SHORT).show();
						}
				break;

			default:
				break;
			}
		}
	};
	

	/**
	 * Each request code is checked in its own if, not else-if, and each branch reads only its own
	 * result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.i("yyy", "onActivityResult");
		MLog.i("yyy", "data===" + data);
		if (requestCode == 12 && resultCode == RESULT_OK) {
			// Replacing the list rather than adding to it is what makes setReceivedUser drop a
			// recipient load that finishes later.
			worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser
					.clone();
			setDeptLabelText();
		}
		if (requestCode == ImageChooserActivity.PHOTO_MAIN_RESOULT_CODE) {
			MLog.i("yyy", "ImageChooserActivity");
			if (data != null) {
				// Gallery results are merged without duplicates, so re-picking an already listed
				// image does not add it twice.
				if (imagePaths == null) {
					imagePaths = data
							.getStringArrayListExtra("data");
				} else {
					ArrayList<String> temp = data
							.getStringArrayListExtra("data");
					if (temp != null) {
						for (String s : temp) {
							if (!imagePaths.contains(s)) {
								imagePaths.add(s);
							}
						}
					}
				}
				MLog.i("yyy", "imagePaths==   " + imagePaths);
				configGridView();
			}
		}
		if (requestCode == 121) {
			MLog.i("yyy", "browPhotoAcitivity");
			if (resultCode == RESULT_OK) {
				if (data.getStringArrayListExtra("imagePaths") != null) {
					imagePaths = data
							.getStringArrayListExtra("imagePaths");
				}
				configGridView();
			}
		}
		if (requestCode == 10086 && resultCode == RESULT_OK) {
			
			// The photo is added only if the camera actually wrote the file.
			if(FileHelper.checkFileExists(QIhuaAPP.picTempPath)){
				imagePaths.add(QIhuaAPP.picTempPath);
				configGridView();
			}
		}
		if (requestCode == CHOOSE_ORGANIZER_REQUEST_CODE && data != null && data.getSerializableExtra("user") != null){
			UserInfor user = (UserInfor) data.getSerializableExtra("user");
			meeting_organizer.setText(user.Name);
			meeting_organizer_userId = user.UserID;
		}
		if (requestCode == REQUEST_CODE_ATTACHMENT_FILE && (resultCode == RESULT_OK || resultCode ==10010)) {
			String filePath = "";
				// Result code 10010 carries a Document object; RESULT_OK carries a file URI whose
				// decoded path is used. Any failure leaves filePath empty and the result is
				// ignored.
				if(resultCode ==10010){
						if(data!=null){
							try{
								Document document = (Document) data.getSerializableExtra("file");
								filePath = document.filePath;
							}catch(Exception e){
								
							}
							
						}
						
					}else{
						try {
							// strip the "file://" scheme
							String str = data.getData().toString();
							filePath = Uri.decode(str.substring(7));
						} catch (Exception e) {
							
						}
					}

			if (TextUtils.isEmpty(filePath)) {
				return;
			}
			// Skips a path already in the list, then rebuilds localDocFile from at most the first
			// 3 entries: ["a","b"] gives "a,b", with the trailing comma removed, and an empty list
			// gives "".
			List<String> tempLists = new ArrayList<>();
			tempLists.add(filePath);
			for (String tempPath : tempLists){
				if (!flieList.contains(tempPath)){
					if (flieList.size() > 3){
						showToast("附件不能大于3个");
						continue;
					}
					flieList.add(tempPath);
				}
			}
			fileAdapter.setFlieList(flieList);

			if (sendNotice == null){
				sendNotice = new Notice();
				sendNotice.ID = 0;
				sendNotice.toptime = "";
			}
			String tempsource = "";
			int length = flieList.size() > 3 ? 3 : flieList.size();
			for (int i = 0; i < length;i++){
				tempsource = tempsource + flieList.get(i) + ",";
			}
			String chooseFiles = tempsource.isEmpty() ? "" : tempsource.substring(0, tempsource.length() - 1);
			sendNotice.localDocFile = chooseFiles;
		}
	}
	/**
	 * Back is consumed and routed to setDraft, which decides whether to finish; Home only stops
	 * playback before default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			recordView.stopPlayback();
			setDraft();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_HOME){
			MLog.i("aaa", "======KeyEvent.KEYCODE_HOME======");
			recordView.stopPlayback();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Needs setNotice to have run first. Null and empty strings count as equal, so for a new
	 * notice any non-empty subject or content counts as a change. Organizer and type are compared
	 * only for a notice with draftflag 1 outside type 100; the image list comparison is
	 * order-sensitive.
	 */
	private boolean isNoticeChanged(){
		boolean isSubjectEqual = TextUtils.isEmpty(oldSubject) ? TextUtils.isEmpty(sendNotice.Subject) : oldSubject.equals(sendNotice.Subject);
		boolean isSummaryEqual = TextUtils.isEmpty(oldSummary) ? TextUtils.isEmpty(sendNotice.Summary) : oldSummary.equals(sendNotice.Summary);
		boolean isSoundPathEqual = TextUtils.isEmpty(oldSoundPath) ? TextUtils.isEmpty(sendNotice.soundPath) : oldSoundPath.equals(sendNotice.soundPath);

		boolean isImageListEqual = sendNotice.imgPaths.equals(oldPaths);
		boolean isRecvUserEqual = TextUtils.isEmpty(oldRecvUser) ? TextUtils.isEmpty(sendNotice.recvusers) : oldRecvUser.equals(sendNotice.recvusers) ;

		boolean isOrganzieEqual = true;
		boolean isTypeEqual = true;
		if (sendNotice.draftflag != null && sendNotice.draftflag == 1 && noticeType != 100){
			isOrganzieEqual = oldOrganizer == sendNotice.ConfManager;
			isTypeEqual = oldType == sendNotice.ConfType;
		}
		if (isSubjectEqual && isSummaryEqual && isImageListEqual && isSoundPathEqual && isRecvUserEqual && isOrganzieEqual && isTypeEqual){
			return false;
		}
		return true;
	}
	/**
	 * When the form changed, confirming saves a draft and leaves finishing to HanderRecvMsg
	 * (isSendorSave 222); cancelling finishes without saving. An unchanged form finishes at once.
	 */
	private void setDraft() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null){ imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0); }
		setNotice();
		if (isNoticeChanged()){
			new UIAlertView().show("提示", "信息尚未发送，是否保存到\"我编写的\"？","取消", "确定", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean isOK) {
					if (isOK) {
						if (noticeManager.setDraft(sendNotice, noticeType)) {
							showLoadingDialog("正在保存...");
							NoticeManager.isSendorSave = 222;
						}
					} else {
						AddMeetingNoticeActivity.this.finish();
					}
				}
			}, this);
		}else{
			AddMeetingNoticeActivity.this.finish();
		}

	}

	/**
	 * Builds or updates sendNotice from the form; both sending and draft saving call it. imgPaths
	 * is set to the imagePaths list itself.
	 */
	private void setNotice(){
		if(sendNotice == null){
			sendNotice = new Notice();
			sendNotice.ID = 0;
			sendNotice.toptime = "";
		}
		sendNotice.Subject = edit_tongzhi.getText().toString();
		sendNotice.Summary = edit_content.getText().toString();
		if (myuserInfor != null){
			sendNotice.sendUser = myuserInfor.Name;
		}
		sendNotice.soundPath = record_path;
		sendNotice.imgPaths = imagePaths;
		String recvusers = "";
		// Each id is appended with a leading comma and the first one removed, so UserIDs 7 and 9
		// give "7,9"; no recipients give "".
		if (worksArray != null && worksArray.size() > 0) {
			for (int i = 0; i < worksArray.size(); i++) {
				recvusers += ","
						+ worksArray.get(i).UserID;
			}
			recvusers = recvusers.substring(1);
		}
		sendNotice.recvusers = recvusers;
		String st = startTime.getText().toString();
		if (st.equals("请选择(必填)")){
			st = "";
		}else{
			// Picker values are "yyyy-MM-dd HH:mm", so ":00" makes them parse with the "yyyy-MM-dd
			// HH:mm:ss" pattern in the time checks; the placeholder becomes "".
			st = st+":00";
		}
		sendNotice.startTime = st;

		String stopString = stopTime.getText().toString();
		if (stopString.equals("请选择(非必填)")){
			stopString = "";
		}
		if(!TextUtils.isEmpty(stopString)){
			sendNotice.stopTime = stopTime.getText().toString()+":00";
		}else{
			sendNotice.stopTime = "";
		}
		
		String answerString = answerTime.getText().toString();
		if (answerString.equals("请选择(必填)")){
			answerString = "";
		}else{
			answerString = answerString+":00";
		}
		sendNotice.answerTime = answerString;
		sendNotice.place = addressEdt.getText().toString();
		sendNotice.ConfType = meetingNoticeUtils.getSelectedTypeId();
		sendNotice.ConfManager = meeting_organizer_userId;
		sendNotice.audioduration = recoridTime;
	}

	/**
	 * MainType 200016 is the reply to a send or save. A notice with a non-zero ID has its local
	 * record deleted and its type stored as the next default; isSendorSave selects the toast, and
	 * either way the list screen opens and this one finishes.
	 */
	@Override
	public void HanderRecvMsg(int MainType, int SubType, int ExtenType,
			final String info1, String info2, String info3) {
		super.HanderRecvMsg(MainType, SubType, ExtenType, info1, info2, info3);
		switch (MainType) {

			case 200016:
				if (sendNotice!=null&&sendNotice.ID!=null&&sendNotice.ID != 0){
					dbSevice.delNoticeById(sendNotice.ID);
					PreferenceHelper.putInt("MEETING_TYPE", sendNotice.ConfType);
				}
				if (SubType == 0) {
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
				Intent intent = new Intent(this, MeetingNoticeActivity.class);
				intent.putExtra("fromValue", 100);
				startActivity(intent);
				finish();
				break;

		}

	}

	/**
	 * Clears the shared chooser selection so a later chooser does not start with these users, and
	 * releases the meeting type popup.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChooseHelper.clearAllSelectedUser();
		meetingNoticeUtils.releaseMeetingTypeWindow();
	}

	private static final int CHOOSE_ORGANIZER_REQUEST_CODE = 3000;
	private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;
	/**
	 * Adapter callback after an attachment row is deleted; localDocFile is rebuilt from the first
	 * 3 remaining paths, joined by commas.
	 */
	@Override
	public void deletePosition(int position) {
		flieList.remove(position);
		fileAdapter.setFlieList(flieList);
		if (sendNotice != null) {
			sendNotice.localDocFile = TextUtils.join(",", flieList.subList(0, Math.min(3, flieList.size())));
		}
	}
}
