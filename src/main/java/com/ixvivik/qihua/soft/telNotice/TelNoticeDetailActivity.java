package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.soft.remind.AddRemindActivity;
import com.ixvivik.qihua.soft.remind.RemindLoggingActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.TitleBarMenu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电话通知详情
 * 
 */
public class TelNoticeDetailActivity extends BaseActivity implements View.OnClickListener, AudioRecorder2Mp3Util.OnStateChangedListener, ChatMessageListener {

	/**
	 * Choice codes sent with UpResultTelNotify. configView reads the same 1–3 back from mychoide,
	 * where 0 means no choice yet.
	 */
	public static final int CHOICE_JOIN = 1;
	public static final int CHOICE_NOT_JOIN = 2;
	public static final int CHOICE_NOT_DECIDE = 3;
	private RelativeLayout titleleft;
	private RelativeLayout titleright;
	private TextView titlecontext;

	private TextView answerEnd; // 已截止
	private RelativeLayout answerParent; // 答复按钮区域
	private Button joinBtn; // 我要参与
	private Button notJoinBtn; // 我不参与
	private Button waitBtn; // 待定
	private TextView stopTime;

	private RelativeLayout mychoiceParent;
	private TextView myChoice;
	private TextView changeMychoice;

	private TextView subject;
	private TextView noticeTime;
	private ImageView fsfwImage;
	private LinearLayout audioParent;
	private TextView audioDuration;
	private ProgressBar audioProgress;
	private ImageView audioImage;
	private AudioRecorder2Mp3Util mRecorder;
	private LinearLayout replyParent; // 回复按钮点击区域
	private LinearLayout joinParent;
	private TextView replyCount;// 回复名单;
	private TextView joinCount; //参加名单
	private int progress = 0;// 播放进度
	private String path = "";
	private int sec = 0;// 已播放的时间
	private int downLoadId;

	private TelNotice telNotice;
	private TitleBarMenu titleBarMenu;
	private List<String> menus = new ArrayList<>();


	/**
	 * Progress loop: while the recorder reports state 2, each message 2 adds 100 ms to sec and
	 * re-posts itself 100 ms later. reset() removes pending message 2 to end it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 2: 正在播放
			if (mRecorder.state() == 2) {
				sec += 100;
				setProgress();
				mHandler.sendEmptyMessageDelayed(2, 100);
				audioImage.setImageResource(R.drawable.collect_audio_pause);
				audioProgress.setProgress(progress);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		setContentView(R.layout.activity_tel_notice_detail);
		init();
		initView();
		setListener();
		initData();
	}

	private void init() {
		setSwipeBackEnable(false);
		mRecorder = new AudioRecorder2Mp3Util();
		mRecorder.setOnStateChangedListener(this);
		// Every later step dereferences telNotice, so the "TelNotice" extra must be present.
		telNotice = (TelNotice) getIntent().getSerializableExtra("TelNotice");
		titleBarMenu = new TitleBarMenu(this);
		menus.add("提醒");
		// Registers this screen on the shared mQihuaJni; onDestroy clears it again.
		mQihuaJni.chatMessageListener = this;

		File file = new File(Constent.AUDIO_PATH);
		// Creates the cache directory that webSound downloads audio into.
		if (!file.exists() || file.isFile()) {
			file.mkdirs();
		}
	}

	private void initView() {

		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleright = (RelativeLayout) findViewById(R.id.title_layout_right_more);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);

		titleright.setVisibility(View.VISIBLE);
		titlecontext.setText("电话通知详情");

		// The right-hand menu stays visible only when AuthServiceCreate(10) is non-zero,
		// overriding the line above.
		if (mQihuaJni.AuthServiceCreate(10) == 0) {
			titleright.setVisibility(View.GONE);
		} else {
			titleright.setVisibility(View.VISIBLE);
		}

		answerEnd = (TextView) findViewById(R.id.answer_end);
		answerParent = (RelativeLayout) findViewById(R.id.tel_notice_answer_parent);
		joinBtn = (Button) findViewById(R.id.tel_notice_join);
		notJoinBtn = (Button) findViewById(R.id.tel_notice_not_join);
		waitBtn = (Button) findViewById(R.id.tel_notice_wait);
		stopTime = (TextView) findViewById(R.id.stop_time);

		mychoiceParent = (RelativeLayout) findViewById(R.id.mychoice_parent);
		myChoice = (TextView) findViewById(R.id.mychoice);
		changeMychoice = (TextView) findViewById(R.id.change_mychoice);

		subject = (TextView) findViewById(R.id.tel_notice_subject);
		noticeTime = (TextView) findViewById(R.id.tel_notice_time);
		fsfwImage = (ImageView) findViewById(R.id.fsfw);
		audioParent = (LinearLayout) findViewById(R.id.audio_parent);
		audioDuration = (TextView) findViewById(R.id.audio_duration);
		audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
		audioImage = (ImageView) findViewById(R.id.audio_image);
		replyParent = (LinearLayout) findViewById(R.id.reply_parent);
		joinParent = (LinearLayout) findViewById(R.id.join_parent);
		replyCount = (TextView) findViewById(R.id.reply_count);
		joinCount = (TextView) findViewById(R.id.join_count);

	}

	public void setListener() {
		titleleft.setOnClickListener(this);
		titleright.setOnClickListener(this);
		joinBtn.setOnClickListener(this);
		notJoinBtn.setOnClickListener(this);
		waitBtn.setOnClickListener(this);
		changeMychoice.setOnClickListener(this);
		fsfwImage.setOnClickListener(this);
		audioImage.setOnClickListener(this);
		replyParent.setOnClickListener(this);
		joinParent.setOnClickListener(this);

	}

	private void initData() {
		showLoadingDialog("请稍等");

		// The result arrives through HanderRecvMsg method 200602, which closes the loading dialog
		// and calls configView. The text fields below are filled meanwhile.
		mQihuaJni.FetchTelNotifyResult(telNotice.ID);
		// 结束时间显示
		String endTime;
		// Keeps the first 16 characters, so "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd HH:mm". An
		// empty StopTime leaves the hint blank.
		if (telNotice.StopTime.length() > 16){
			endTime = telNotice.StopTime.substring(0,16);
		}else {
			endTime = telNotice.StopTime;
		}
		if(!TextUtils.isEmpty(endTime)){
			stopTime.setText("(答复将在" + endTime + "截止)");
		}else{
			stopTime.setText("");
		}

		subject.setText(telNotice.Subject + "");
		String sender = StringUtils.getNewsData(telNotice.CreateTime) + " 来自 " +telNotice.SendName;
		noticeTime.setText(sender);

		audioDuration.setText(Utility.formatDuration(telNotice.audioduration));

	}

	/**
	 * 判断是否已过期
	 * @return
	 */
	private boolean isEnd(){
		// StopTime is parsed as "yyyy-MM-dd HH:mm:ss". If parsing fails, the notice counts as
		// still open.
		boolean isEnd = false;
		try{
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date stopTimeDate = formatter.parse(telNotice.StopTime);
			isEnd = stopTimeDate.before(date);
		}catch (Exception e){
			e.printStackTrace();
		}
		return isEnd;
	}

	private void configView() {
		// 配置视图
		if(telNotice.recvflag == 1 && telNotice.NeedAnswer == 1){ // 有答复
			if(isEnd() || telNotice.EndFlag == 1){ // 过期  已决断
				answerEnd.setVisibility(View.VISIBLE);
				answerParent.setVisibility(View.GONE);
				mychoiceParent.setVisibility(View.GONE);
			}else { // 未过期，未决断

				answerEnd.setVisibility(View.GONE);

				// 0 means this user has not chosen yet.
				if(telNotice.mychoide == 0){ // 供我选择
					answerParent.setVisibility(View.VISIBLE);

				}else if(telNotice.mychoide == 1){ // 参加
					answerParent.setVisibility(View.GONE);
					mychoiceParent.setVisibility(View.VISIBLE);
					myChoice.setText("参加");
				}else if(telNotice.mychoide == 2){ // 不参加
					answerParent.setVisibility(View.GONE);
					mychoiceParent.setVisibility(View.VISIBLE);
					myChoice.setText("不参加");
				}else if(telNotice.mychoide == 3){ // 待定
					answerParent.setVisibility(View.GONE);
					mychoiceParent.setVisibility(View.VISIBLE);
					myChoice.setText("待定");
				}
			}
		}else { //无提问
			answerEnd.setVisibility(View.GONE);
			answerParent.setVisibility(View.GONE);
			mychoiceParent.setVisibility(View.GONE);
		}

		//获取接收人员个数
		int count;
		String recvs = mQihuaJni.AccountToUserID(telNotice.RecvUsers);
		// An empty account mapping counts as 0 without calling CountItem.
		if (TextUtils.isEmpty(recvs)) {
			count = 0;
		} else {
			count = mQihuaJni.CountItem(recvs);
		}

		// 获取回复个数
		int rc = dbSevice.getTelNoticeReplyCount(telNotice.ID);
		String replyText;
		// The reply count is capped for display: 150 shows "99+", 99 shows "99".
		if(rc > 99){
			replyText = "99+";
		}else{
			replyText = rc +"";
		}
		replyCount.setText("回复 " + replyText);

		//获取参加个数
		int joinedCount;
		String status = "参加";
		// For notices needing an answer, the numerator is users who joined (参加); otherwise it is
		// users reached (接通). For example, "参加(3/10)".
		if (telNotice.NeedAnswer == 1) {
			String joined = mQihuaJni.AccountToUserID(telNotice.Joined);
			joinedCount = TextUtils.isEmpty(joined) ? 0 : mQihuaJni.CountItem(joined);
		} else {
			status = "接通";
			String received = mQihuaJni.AccountToUserID(telNotice.Received);
			joinedCount = TextUtils.isEmpty(received) ? 0 : mQihuaJni.CountItem(received);
		}
		joinCount.setText(status + "(" + joinedCount + "/" + count + ")");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			close();
			break;
		case R.id.title_layout_right_more:
			remind();
			break;

		case R.id.tel_notice_join: // 参加
			selectChoice(CHOICE_JOIN);
			break;
		case R.id.tel_notice_not_join: // 不参加
			selectChoice(CHOICE_NOT_JOIN);
			break;
		case R.id.tel_notice_wait: // 待定
			selectChoice(CHOICE_NOT_DECIDE);
			break;

		case R.id.change_mychoice: // 更换选择
			// Only the views change; the stored choice stays until a button is pressed and the
			// update succeeds.
			mychoiceParent.setVisibility(View.GONE);
			answerParent.setVisibility(View.VISIBLE);
			break;
		case R.id.fsfw: // 发送范围
			Intent intent = new Intent(TelNoticeDetailActivity.this, FsfwActivity.class);
			intent.putExtra("recvUsers", telNotice.RecvUsers);
			startActivity(intent);
			break;

		case R.id.audio_image: // 播放语音
			webSound( getSeverUrl(telNotice.audiofile) + telNotice.audiofile);
			break;

		case R.id.reply_parent: // 回复列表
			Intent intent2 = new Intent(TelNoticeDetailActivity.this, ReplyActivity.class);
			intent2.putExtra("id", telNotice.ID);
			startActivity(intent2);
			break;

		case R.id.join_parent: // 参加人员列表
			Intent intent3 = new Intent(TelNoticeDetailActivity.this, JoinStatusActivity.class);
			intent3.putExtra("id", telNotice.ID);
			startActivityForResult(intent3, 1000);
			break;

		default:
			break;
		}
	}

	/**
	 * 选择参加状态
	 * @param choice
	 */
	public void selectChoice(final int choice){
		// Declining needs a reason: nothing is sent if the dialog is cancelled or the reason is
		// empty. The choice is uploaded first, then the reason is sent as reply type 1.
		if(choice == CHOICE_NOT_JOIN){ // 不参加
			new RejectDialog().show(this, new RejectDialog.TelNoticeRejectCallback() {

				@Override
				public void onRejectCallBack(boolean fag, String reason) {
					if (fag && !TextUtils.isEmpty(reason)) {
						showLoadingDialog("请稍等");
						// 更新选择结果
						mQihuaJni.UpResultTelNotify(telNotice.ID, choice);
						// 发送回复信息
						mQihuaJni.SendTelNotifyReply(telNotice.ID, 1, reason);
					}
				}
			});
		}else{ // 参加或待定
			showLoadingDialog("请稍等");
			// 更新选择结果
			mQihuaJni.UpResultTelNotify(telNotice.ID, choice);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches on any return, whatever the request or result code.
		mQihuaJni.FetchTelNotifyResult(telNotice.ID);
	}

	public void remind() {
		titleBarMenu.show(titleright, menus, new TitleBarMenu.TitleBarMenuClickListener() {

			@Override
			public void onClick(int position, String menu) {
				List<Sendremind> list = new ArrayList<Sendremind>();
				// Existing reminders for this notice (type 5) open the reminder log; with none,
				// the add-reminder screen opens.
				ArrayList<Sendremind> sendReminds = dbSevice.getSendRemindAll(telNotice.ServID, 5);
				if (sendReminds.size() > 0) {
					Intent intent = new Intent(TelNoticeDetailActivity.this, RemindLoggingActivity.class);
					intent.putExtra("type", 5);
					// 取消提醒关键id
					intent.putExtra("telnoticeid", telNotice.ID);
					intent.putExtra("sendreminds", sendReminds);
					startActivity(intent);
				} else {
					Intent intent = new Intent(TelNoticeDetailActivity.this, AddRemindActivity.class);
					intent.putExtra("type", 5);
					// 添加提醒
					intent.putExtra("telnoticeid", telNotice.ID);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void AddMessage(int count) {

	}

	@Override
	public void SendAddTeam(int isAddTeam, int teamId, int teamState, String packet, String context, String errordebug) {

	}

	@Override
	public void HanderRecvMsg(final int methodId, int status, int dialogId, String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodId, status, dialogId, arg1, arg2, arg3);
		MLog.i("tag", "methodid:" + methodId + " status:" + status + " dialogid:" + dialogId + " arg1:" + arg1 + " arg2:" + arg2 + " arg3:" + arg3);
		switch (methodId) {
		// Reply to FetchTelNotifyResult. The notice is reloaded from the database and redrawn only
		// when status is 0; otherwise the loading dialog is simply closed.
		case 200602: { // 重新拉取数据 状态
			dismissDialog();
			if (status == 0) {
				telNotice = (TelNotice) dbSevice.getTelNoticeById(telNotice.ID);
			  	configView();
			}
			break;
		}
		// Reply to UpResultTelNotify. On success, arg1 carries the chosen value as numeric text,
		// and it overrides mychoide in the reloaded record before the redraw. Failure shows a
		// toast.
		case 200605: { // 更新选择结果
			dismissDialog();
			if (status == 0){
				telNotice = (TelNotice) dbSevice.getTelNoticeById(telNotice.ID);
				telNotice.mychoide = Integer.valueOf(arg1);
				configView();
			}else {
				showToast("操作失败");
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void SendFailStatuas(int state, int failid) {

	}
	/**
	 * 获取服务器地址
	 *
	 * @return
	 */
	public String getSeverUrl(String url) {
		String fsurl = mQihuaJni.GetFileServer("" + url);
		return "http://" + fsurl;
	}
	/**
	 ****  语音播放  *****
	 */
	public void webSound(String playUrl) {

		if (TextUtils.isEmpty(playUrl)) {
			Toast.makeText(this, "录音文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}

		// 2: 正在播放
		if (mRecorder.state() == 2) {
			reset();
			return;
		}

		reset();

		audioImage.setImageResource(R.drawable.collect_audio_pause);
		// The local file is named from the URL. A cached copy plays at once; otherwise it is
		// downloaded and GetMessageFileProgress starts playback.
		String fileName = Constent.AUDIO_PATH + FileUtils.UrlFileName(playUrl);
		path = fileName;
		File file = new File(path);
		if (file != null && file.exists()) {
			mRecorder.startPlayback(fileName);
		} else {
			downLoadId = mQihuaJni.GetMsgFile(playUrl, fileName, 1);
		}
	}

	/**
	 * 获取进度
	 */
	private void setProgress() {
		int dur = Integer.valueOf(telNotice.audioduration) ;
		// Percent of the clip played, from elapsed milliseconds against the duration in seconds.
		// For example, a 20 s clip after 5000 ms gives 5000*100/20000 = 25. The result is capped
		// at 100.
		int s = dur - sec / 1000;
		int p = sec * 100 / (dur*1000) ;
		progress = p > 100 ? 100 : p;
	}

	@Override
	public void onStateChanged(int state) {
		switch (state) {
		// Idle restores the play icon and clears progress; state 2 starts the progress loop.
		case 0: // 空闲
			reset();
			break;
		case 2: // 正在播放
			mHandler.sendEmptyMessageDelayed(2, 100);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int error) {
		reset();
	}

	@Override
	public void GetMessageFileProgress(int id, int status) {
		// Playback starts only for status 1000 on the current download id, 500 ms later.
		// downLoadId is zeroed, so a repeated 1000 for that id does not start it again.
		if (status == 1000 && id == downLoadId) {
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
	public void sendMessageFileProgress(int id, int status) {

	}

	/**
	 * Stops every playback path at once: pending download, progress loop, player and UI.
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
	public void close(){
		// The prompt appears only while online and while this user still owes an answer to an open
		// notice; otherwise the screen finishes.
		if(ConUtil.isConn(this) && telNotice.recvflag==1 
				&& telNotice.NeedAnswer == 1 && !isEnd() && telNotice.EndFlag == 0 
				&& telNotice.mychoide == 0){
			new UIAlertView().show("提示", "您还没有确认",
					"取消", "确认", null, this);
		}else{
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through close() so it gets the same unanswered-prompt check as the title
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		reset();
		titleBarMenu.dismiss();
		synchronized (mQihuaJni) {
			// The identity check leaves the listener in place if another screen has registered
			// itself on the shared object since.
			if (mQihuaJni.chatMessageListener == this) {
				mQihuaJni.chatMessageListener = null;
			}
		}
	}

}
