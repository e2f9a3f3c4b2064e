/*
 * Runs one chat screen, for either a single contact or a group, depending on whether the launching
 * intent carries a User or a ChatGroup extra. Messages are read from the local database in pages
 * on worker threads, and the results are posted back to mhHandler, which replaces or prepends
 * entries in ListMessage for ChatMessageAdapter to render. Outgoing text, voice, file, photo and
 * video messages go through mQihuaJni. The message ID it returns is stored on the locally appended
 * Message, so the ChatMessageListener callbacks for progress, failure and receipt can find that
 * row later. The screen also handles hold-to-talk recording capped at about 60 seconds, history
 * search, drafts, call and meeting launches, and speaker switching driven by the proximity sensor.
 */
package com.ixvivik.qihua.message.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.ffmpeg.FFmpegRecorderActivity;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.imageselector.utils.ImageSelectorUtils;
import com.ixvivik.qihua.contacts.GroupSetting;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.BitmapUtils;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.utils.WaterMarkUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.KeyboardLayout;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MakeCallPopupWindow;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * 聊天两者信息
 */
public class ChatMessageAcivity extends BaseActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener, DialogInterface.OnKeyListener, ChatMessageListener,
		View.OnTouchListener, AbsListView.OnScrollListener, SensorEventListener, Animation.AnimationListener {

	// 消息类型：0 文本, 5 文件, 6 照片, 7 声音, 8 视频
	public static final int MessageText = 0;
	public static final int MESSAGE_FILE = 5;
	public static final int MESSAGE_PHOTO = 6;
	public static final int MessageSound = 7;
	public static final int MESSAGE_VIDEO = 8;

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on these and also on the
	 * literal codes 10080 and 10086, which the photo popup uses.
	 */
	private static final int REQUEST_CODE_FLIE = 6384;
	public static final int CHAT_CHOSE_USER_RESULT = 2001;
	public static final int VIDEO_MESSAGE_RESULT = 10096;
	public static final int More_MESSAGE_RESULT = 10099;

	private EditText editText;
	private Button BtnPhoto, TxtSend;
	private LinearLayout EmojioLayout, MoreLayout;
	private KeyboardLayout keyboardlayout;
	private ImageView Biaoqing, More, voice;
	private ListView listView;
	private RelativeLayout chat_bottom_layout;
	/**
	 * Set only from a ChatGroup extra, and only when no User extra is present. Most branches below
	 * test userInfor first.
	 */
	public ChatGroup chatGroup;
	private ProgressBar headview_progressbar;
	private TextView ChatReadCount, tv_lastUnReadMsg;
	private String Url;
	private AudioRecorder2Mp3Util mRecorder;
	protected TextView ChatPlayText;
	protected LinearLayout ChatPlay, ChatPressOff, ChatPressON, ChatSend;
	/**
	 * False until the first recording starts. From then on, CreatRecorder asks each new recorder
	 * to clean old files before it records.
	 */
	private boolean canClean = false;
	private Handler mhHandler = new Handler();
	/**
	 * Seconds counted in the current recording. RecoridTime advances it once per tick, and
	 * sendrecordMsg sends it as the voice message duration.
	 */
	private int recoridTime = 0;
	private LocalBroadcastManager broadcastManager;
	private AnimationDrawable aDrawable;
	private ImageView ImageCount, imgMore;
	private String fileName,sFileurl;
	private ChatMessageAdapter adapter;
	/**
	 * Backing list shared with ChatMessageAdapter. It runs oldest to newest: sends and receipts
	 * append at the end, and older pages are inserted at index 0.
	 */
	private ArrayList<Message> ListMessage = new ArrayList<Message>();
	/**
	 * Messages after lastId, filled by getRefrushMessageDatas. Its size tells the unread shortcut
	 * how far back from the end the first unread message sits.
	 */
	private ArrayList<Message> unReadList = new ArrayList<Message>();
	private BroadcastReceiver mReceiver;
	/**
	 * True while the finger stays on the record button. On release, true sends the recording and
	 * false cancels it.
	 */
	private boolean Soundflag = false;
	private UserInfor userInfor;
	private LinearLayout LayoutSeach;// 搜索布局
	private ListView SeachListView;// 搜索列表
	private EditText EtSeach;// 搜索框
	private SeachMessageAdapter searchAdapter;
	ImageView image;
	private TextView SeachCancle;// 取消搜索
	/**
	 * Guard that lets EndRecord, recordError and CancleRecord act at most once per recording.
	 * ACTION_DOWN clears it for the next press.
	 */
	private boolean isExecuteEndMethod = false;
	private TextView txtTitle;// 标题栏
	private ArrayList<Message> ListSeachMessage = new ArrayList<Message>();
	private LinearLayout chat_menu_bar2;
	private Button VideoCall, BtnOpenForder, BtnOpenForder_0;
	private TranslateAnimation showMenuAnimation, hideMenuAnimation;

	/**
	 * Display options for the universal image loader: the default icon shows while loading, on an
	 * empty URI and on failure. Images are cached in memory and on disk and decoded as RGB_565.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.moren_icon)
			.showImageForEmptyUri(R.drawable.moren_icon)
			.showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private UserInfor MyUser;
	private Button callpone, meeting,btnVideo;
	String dealerId;
	View headview;

	/**
	 * Maps a sent file's message ID to the index AddMessage gave it in ListMessage.
	 */
	private Map<Integer, Integer> progreMap = new HashMap<Integer, Integer>();
	/**
	 * Running total shown on the back-to-bottom badge by SetCountRead.
	 */
	private int count = 0;
	private boolean VisitItemFlag = true;// 获取聊天是否在自己的最后一条显示
	private AudioManager audioManager = null;
	private SensorManager _sensorManager = null;
	private Sensor mProximiny = null;
	private float f_proximiny;
	private boolean moreFlag = true;
	/**
	 * pageNo counts older pages of pageSize (15) rows and goes back to 0 on each refresh. lastId
	 * is the saved last-seen message ID; it is cleared after one refresh. unReadExtNum is how many
	 * unread rows beyond one page the first load showed, and it is passed to every later page
	 * query.
	 */
	private int pageNo = 0, pageSize = 15, lastId = 0,unReadExtNum = 0;;
	/**
	 * 文件下载进度集合
	 */
	public static final HashMap<Integer,Integer> downloadFiles = new HashMap<Integer, Integer>();
	/**
	 * Order matters here. initQihuaJni must create mRecorder and register the listener before
	 * initData builds the adapter around mRecorder. The call popup and the draft helper must also
	 * exist before initData ends by restoring the draft.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qihua_chat_message);
		initQihuaJni();// 依赖GlobalDB
		changeOutputMode(true);
		makeCallPopupWindow = new MakeCallPopupWindow(this, mQihuaJni);
		messageDraftUtil = new MessageDraftUtil(this.getApplication());
		initView();
		initData();
		// 搜索list adapter;
		searchAdapter = new SeachMessageAdapter();
		SeachListView.setVisibility(View.GONE);
		SeachListView.setAdapter(searchAdapter);
		// Tapping a search hit jumps the chat list to the loaded message with the same ID, adding
		// the header count because the header row takes position 0. If the hit is not among the
		// loaded pages, no jump happens, but search mode still closes.
		SeachListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						for (int i = 0; i < ListMessage.size(); i++) {
							if (ListMessage.get(i).ID != null && ListMessage.get(i).ID.equals(ListSeachMessage
									.get(position).ID)) {
								listView.setSelection(i + listView.getHeaderViewsCount());
								break;
							}
						}
						EtSeach.setText("");
						LayoutSeach.setVisibility(View.GONE);
						image.setVisibility(View.GONE);
						SeachListView.setVisibility(View.GONE);
						SeachCancle.setVisibility(View.GONE);
						imgMore.setVisibility(View.VISIBLE);
						txtTitle.setVisibility(View.VISIBLE);
					}
				});
	}

	private MakeCallPopupWindow makeCallPopupWindow;

	private MessageDraftUtil messageDraftUtil;
	/**
	 * Stores the editor text under the conversation account, with flag 0 for a contact and 1 for a
	 * group. An empty editor stores an empty draft.
	 */
	private void saveDraft() {
		String text = editText.getText().toString();
		if(userInfor!=null){
			messageDraftUtil.setMessageDraft(userInfor.Account, text,0);
		}else if(chatGroup!=null){
			messageDraftUtil.setMessageDraft(chatGroup.GroupAccount,text,1);
		}
	}

	/**
	 * Puts the saved draft back into the editor. setText fires the editor's TextWatcher, so a
	 * non-empty draft shows the Send button straight away.
	 */
	private void setDraft(){
		String draft="";
		if(userInfor!=null){
			draft=messageDraftUtil.getDraft(userInfor.Account);
			editText.setText(draft);
		}else if(chatGroup!=null){
			draft=messageDraftUtil.getDraft(chatGroup.GroupAccount);
			editText.setText(draft);
		}
	}

	/**
	 * 销毁聊天界面
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Clears this activity as the JNI chat listener before the cleanup that may throw.
		mQihuaJni.chatMessageListener = null;
		// All cleanup steps share one try block, so an exception in an earlier step skips the
		// later ones, including removing runnable.
		try {
			broadcastManager.unregisterReceiver(mReceiver);
			if (mRecorder != null) {

				// A recorder state of 1 is ended by stopping and converting the recording, and a
				// state of 2 by stopping playback. The adapter's own playback is also stopped
				// before the recorder closes.
				if (mRecorder.state() == 1)
					mRecorder.stopRecordingAndConvertFile();
				if (mRecorder.state() == 2)
					mRecorder.stopPlayback();
				adapter.stopPlayBack();
				mRecorder.close();
			}
			mhHandler.removeCallbacks(runnable);// 移除runnable
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a fresh recorder and makes this activity the receiver of mQihuaJni chat callbacks.
	 * It sets sFileurl to the image loader's disk cache directory plus a slash, which is where
	 * voice recordings are written. onRestart runs this again, which replaces mRecorder.
	 */
	private void initQihuaJni() {
		mRecorder = new AudioRecorder2Mp3Util();
		mQihuaJni.chatMessageListener = this;
		 sFileurl = ImageLoader.getInstance().getDiskCache()
					.getDirectory().getAbsolutePath()
					+ "/";
		 }

	/**
	 * 初始化view
	 */
	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);// 返回
		keyboardlayout = (KeyboardLayout) findViewById(R.id.layout_keyboardlayout);
		voice = (ImageView) findViewById(R.id.voice);
		voice.setOnClickListener(this);
		chat_bottom_layout = (RelativeLayout) findViewById(R.id.chat_bottom_layout);
		// The header row holds the spinner shown while older messages load. It takes list position
		// 0, which onScrollStateChanged watches for.
		headview = LayoutInflater.from(this).inflate(
				R.layout.chatlistview_refresh_headview, null);
		headview_progressbar = (ProgressBar) headview
				.findViewById(R.id.headview_progressbar);
		listView = (ListView) findViewById(R.id.listview);// 聊天列表
		ChatReadCount = (TextView) findViewById(R.id.txtReadCount);
		ChatReadCount.setVisibility(View.GONE);
		SeachListView = (ListView) findViewById(R.id.listview_Seach);// 搜索列表

		callpone = (Button) findViewById(R.id.callPhone);// 电话
		callpone.setOnClickListener(this);
		
		meeting = (Button)findViewById(R.id.meeting);
		meeting.setOnClickListener(this);

		imgMore = (ImageView) findViewById(R.id.imgMore);
		imgMore.setOnClickListener(this);// 编辑
		
		btnVideo = (Button) findViewById(R.id.BtnVideo);
		btnVideo.setOnClickListener(this);
		// 取消搜索 gone
		SeachCancle = (TextView) findViewById(R.id.SeachCancle);
		SeachCancle.setOnClickListener(this);

		chat_menu_bar2 = (LinearLayout) findViewById(R.id.chat_menu_bar2);

		VideoCall = (Button) findViewById(R.id.VideoCall);
		VideoCall.setOnClickListener(this);

		BtnOpenForder = (Button) findViewById(R.id.BtnOpenFilefoler);
		BtnOpenForder.setOnClickListener(this);

		BtnOpenForder_0 = (Button) findViewById(R.id.BtnOpenFilefoler_0);
		BtnOpenForder_0.setOnClickListener(this);
		// 编辑框
		editText = (EditText) findViewById(R.id.MsgEdit);
		// 图形
		image = (ImageView) findViewById(R.id.image);
		image.setVisibility(View.GONE);
		// seach layout(搜索布局)
		LayoutSeach = (LinearLayout) findViewById(R.id.SeachLayout);
		LayoutSeach.setVisibility(View.GONE);
		// 标题栏
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		// 搜索框
		EtSeach = (EditText) findViewById(R.id.EdSeach);
		TxtSend = (Button) findViewById(R.id.txtSend);
		TxtSend.setOnClickListener(this);
		// 选择图片按钮
		BtnPhoto = (Button) findViewById(R.id.btnPhoto);
		BtnPhoto.setOnClickListener(this);

		// 录音
		ImageCount = (ImageView) findViewById(R.id.chat_image_count_id);
		ChatPlay = (LinearLayout) findViewById(R.id.chat_bottom_Play);
		ChatPlay.setOnTouchListener(this);
		ChatPlayText = (TextView) findViewById(R.id.chat_bottom_paly_text);
		ChatPressOff = (LinearLayout) findViewById(R.id.chat_press_off);
		ChatPressON = (LinearLayout) findViewById(R.id.chat_press_on);
		// 表情
		EmojioLayout = (LinearLayout) findViewById(R.id.emojiconsLayout);
		Biaoqing = (ImageView) findViewById(R.id.biaoqing);
		Biaoqing.setOnClickListener(this);
		// 更多
		MoreLayout = (LinearLayout) findViewById(R.id.more_bottom_layout);
		More = (ImageView) findViewById(R.id.more);
		More.setOnClickListener(this);

		tv_lastUnReadMsg = (TextView) findViewById(R.id.tv_lastunreadmsg);
		tv_lastUnReadMsg.setOnClickListener(this);

		// The unread shortcut slides in from one own-width to the right (x from 1 to 0) over 200
		// ms, and slides out the opposite way. onAnimationEnd sets its final visibility depending
		// on which of the two animations finished.
		showMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f);
		showMenuAnimation.setDuration(200);
		showMenuAnimation.setAnimationListener(this);

		hideMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f);
		hideMenuAnimation.setDuration(200);
		hideMenuAnimation.setAnimationListener(this);
	}

	/**
	 * Wires the editor, list and search listeners and resolves the signed-in user and the
	 * conversation from the intent. It then builds the adapter, picks which call and meeting
	 * buttons show, and marks the conversation read on a worker thread. Finally it registers the
	 * local broadcast receiver and loads the first page and the draft. It returns early, before
	 * the adapter exists, when the account or its user record is missing.
	 */
	private void initData() {
		// 回到最底部事件处理
		ChatReadCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting position adapter.getCount() lands on the newest message because the
				// header occupies position 0. For example, with 20 messages, position 20 is the
				// last one.
				listView.setSelection(adapter.getCount());
			}
		});
		// 监听输入法的弹起事件
		keyboardlayout
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
					public void onKeyBoardStateChange(int state) {
						// -3：输入法弹起
						if (state == -3) {
							MLog.i("tag", "KEYBOARD_STATE_SHOW:" + state);
							EmojioLayout.setVisibility(View.GONE);
							MoreLayout.setVisibility(View.GONE);
							More.setBackgroundResource(R.drawable.dialog_more);
							// Posted so that the relayout and the jump to the newest message run
							// after the keyboard change has reached the layout.
							mhHandler.post(new Runnable() {
								@Override
								public void run() {
									if (keyboardlayout != null) {
										keyboardlayout.requestLayout();
									}
									if (listView != null && adapter != null) {
										listView.setSelection(adapter
												.getCount());
									}
								}
							});
						}
					}
				});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is handled, and false is returned, so the list still scrolls
				// and gets item clicks while the keyboard and panels close.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideChateditToken();
					if (EmojioLayout.getVisibility() == View.VISIBLE
							|| MoreLayout.getVisibility() == View.VISIBLE) {
						EmojioLayout.setVisibility(View.GONE);
						MoreLayout.setVisibility(View.GONE);
						More.setBackgroundResource(R.drawable.dialog_more);
						Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
					}
				}
				return false;
			}
		});
		// 搜索编辑框事件处理
		EtSeach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image.setVisibility(View.GONE);
			}
		});
		// Each edit that leaves text queries the database again. Deleting down to empty from
		// non-empty text clears the results instead of querying. beforeTextChanged shows the
		// result list as soon as typing begins.
		EtSeach.addTextChangedListener(new TextWatcher() {
			int beforeTextLenght = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				SeachListView.setVisibility(View.VISIBLE);
				beforeTextLenght = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					SeachEdite();
				} else {
					if (s.toString().length() == 0 && beforeTextLenght > 0) {
						if (SeachListView != null) {
							ListSeachMessage.clear();
							searchAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				MLog.i("tag", "hasFocus:" + hasFocus);
			}
		});
		// 编辑框事件处理
		editText.requestLayout();
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmojioLayout.setVisibility(View.GONE);
				MoreLayout.setVisibility(View.GONE);
				More.setBackgroundResource(R.drawable.dialog_more);
				Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
			}
		});

		/**
		 * 编辑框输入结束，会回调afterTextChaned
		 */
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// In group chats, inserting exactly one character that is '@' opens the member
				// chooser, and the choice comes back under CHAT_CHOSE_USER_RESULT. Pasting or
				// restoring more than one character at once never triggers it.
				if (chatGroup != null && count == 1
						&& s.charAt(start) == '@') {
					Intent intent = new Intent(ChatMessageAcivity.this,
							ChatChooseUserActivity.class);
					intent.putExtra("chatGroup", chatGroup);
					startActivityForResult(intent, CHAT_CHOSE_USER_RESULT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Swaps Send and More depending on whether the editor holds any text: typing one
				// character shows Send, and deleting it shows More again.
				adapter.notifyDataSetChanged();//刷新
				if (editText.getText().toString().length() >= 1) {
					TxtSend.setVisibility(View.VISIBLE);
					More.setVisibility(View.GONE);
				} else {
					More.setVisibility(View.VISIBLE);
					TxtSend.setVisibility(View.GONE);
				}
			}
		});

		// The signed-in user's record supplies the sender fields of outgoing messages, so setup
		// stops here without it.
		String dealerId = mQihuaJni.GetUserAccount();
		if (dealerId == null) {
			return;
		}
		MyUser = dbSevice.getUserInfor(dealerId);
		if (MyUser == null) {
			return;
		}
		// A User extra takes precedence over a ChatGroup extra. lastId is read for the unread
		// lookup in getRefrushMessageDatas. Titles keep the first 10 characters, so a 14-character
		// name shows 10, and a deleted contact gets the deleted suffix after that cut.
		if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
			this.userInfor = (UserInfor) getIntent().getSerializableExtra("User");
			lastId = dbSevice.getLastMsgId(userInfor.Account);
			if (userInfor.Deleted==1) {// 已经删除
				if (userInfor.Name.length() > 10) {
					String temp = userInfor.Name.substring(0, 10)+"(已删除)";
					txtTitle.setText(temp);
				} else {
					txtTitle.setText(userInfor.Name+"(已删除)");
				}
			} else {
				if (userInfor.Name.length() > 10) {
					String temp = userInfor.Name.substring(0, 10) ;
					txtTitle.setText(temp);
				} else {
					txtTitle.setText(userInfor.Name);
				}
			}
		} else if (getIntent() != null
				&& getIntent().getSerializableExtra("ChatGroup") != null) {
			chatGroup = (ChatGroup) getIntent().getSerializableExtra(
					"ChatGroup");
			lastId = dbSevice.getLastMsgId(chatGroup.GroupAccount);
			txtTitle.setText(mQihuaJni.GetGroupName(chatGroup.GroupAccount));
		}
		listView.addHeaderView(headview);
		adapter = new ChatMessageAdapter(ChatMessageAcivity.this, listView,
				ListMessage, mRecorder, MyUser,mQihuaJni,dbSevice);
		// Long-pressing an avatar inserts "@name " at the cursor. getSelectionStart returns -1
		// when the editor has no cursor, and then the mention is appended at the end.
		adapter.setAvartaLongClickListener(new ChatMessageAdapter.AvatarLongClickListener() {
			@Override
			public void avatarLongClick(String nameText) {
				int startPos = editText.getSelectionStart();
				if (startPos != -1) {
					editText.getText().insert(startPos,
							"@" + nameText + " ");
				} else {
					StringBuilder sb = new StringBuilder(editText.getText().toString());
					sb.append("@" + nameText + " ");
					editText.setText(sb.toString());
				}
			}
		});
		// On API 23 and above, the list background becomes a watermark built from the user's name
		// and mobile. A null drawable leaves the background unchanged.
		if(Build.VERSION.SDK_INT>=23){
			BitmapDrawable waterMarkDrawable = WaterMarkUtils.getInstance().yxtWaterMarkBackground(this,MyUser.Name, MyUser.Mobile);
			if (waterMarkDrawable != null) {
				listView.setBackgroundDrawable(waterMarkDrawable);
			}
		}
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		// One-to-one chats show the phone button and hide the meeting button; video call stays
		// visible only when both checks for service 6 pass. Group chats hide phone, video and the
		// second menu bar, and show the meeting button only when service 13 is supported.
		if (userInfor != null) {
			callpone.setVisibility(View.VISIBLE);
			meeting.setVisibility(View.GONE);
			BtnOpenForder.setVisibility(View.GONE);
			BtnOpenForder_0.setVisibility(View.VISIBLE);
			findViewById(R.id.bt_occupying).setVisibility(View.INVISIBLE);
			findViewById(R.id.suibian).setVisibility(View.INVISIBLE);
			findViewById(R.id.jjtz).setVisibility(View.INVISIBLE);
			VideoCall.setVisibility(View.VISIBLE);
			if (mQihuaJni.SupportService(6) == 0
					|| mQihuaJni.AuthServiceCreate(6) == 0)// 不支持视频时隐藏视频
			{
				VideoCall.setVisibility(View.GONE);
				chat_menu_bar2.setVisibility(View.GONE);
			}
		} else {// 1对多呼叫特殊处理
			callpone.setVisibility(View.GONE);
			if(mQihuaJni.SupportService(13) == 0){
				meeting.setVisibility(View.GONE);
			}else{
				meeting.setVisibility(View.VISIBLE);
			}
			BtnOpenForder_0.setVisibility(View.VISIBLE);
			BtnOpenForder.setVisibility(View.GONE);
			findViewById(R.id.bt_occupying).setVisibility(View.GONE);// 抢占
			findViewById(R.id.suibian).setVisibility(View.GONE);// 随便
			findViewById(R.id.jjtz).setVisibility(View.GONE);// 紧急通知
			VideoCall.setVisibility(View.GONE);
			chat_menu_bar2.setVisibility(View.GONE);

		}
		// 开启线程处理
		new Thread() {
			@Override
			public void run() {
				if (getIntent() != null
						&& getIntent().getSerializableExtra("User") != null) {
					dbSevice.updateMessageSeeFlagRead(0, userInfor.Account);
				} else if (getIntent() != null
						&& getIntent().getSerializableExtra("ChatGroup") != null) {
					dbSevice.updateMessageSeeFlagRead(1, chatGroup.GroupAccount);
				}
			};
		}.start();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// A local broadcast either reloads the message list or replaces the title with the
		// intent's "title" extra; a missing title is ignored. onDestroy unregisters this receiver.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if ("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY"
						.equals(intent.getAction())) {
					getRefrushMessageDatas();
				} else if ("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE"
						.equals(intent.getAction())) {
					String title = intent.getStringExtra("title");
					if (title != null)
						txtTitle.setText(title);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
		intentFilter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE");
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, intentFilter);

		// The first page loads on a worker thread, so the list starts empty and fills when the
		// posted update runs.
		getRefrushMessageDatas();
		setDraft();
	}

	/**
	 * 滑动监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动到最顶端，加载更多信息
		if (scrollState == SCROLL_STATE_IDLE) {
			// Position 0 is the header row, so reaching it while idle means the oldest loaded
			// message is in view. moreFlag blocks a second load while one runs, and it stays off
			// after an empty page.
			if (listView.getFirstVisiblePosition() == 0 && moreFlag) {
					getMoreMessageDatas();
			}
		}
	}

	/**
	 * Keys that keep the pause-on-scroll flags across recreation. onRestoreInstanceState runs
	 * before onResume, so restored values take effect when applyScrollListener runs there.
	 */
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING,
				true);
	}

	/**
	 * Installs the image loader's pause-on-scroll wrapper with this activity as the listener it
	 * forwards to, so paging in onScrollStateChanged keeps working. Called on each onResume.
	 */
	private void applyScrollListener() {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling, this));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	/**
	 * Queries the database with the search text, using both accounts for a contact and the group
	 * account for a group. A null result keeps the previous hits. Runs on the main thread for
	 * every edit.
	 */
	public void SeachEdite() {
		ArrayList<Message> Messages = null;
		if (userInfor != null) {
			Messages = dbSevice.GetListUserSeachMessge(MyUser.Account, userInfor.Account,
					EtSeach.getText().toString());
		} else if (chatGroup != null) {
			Messages = dbSevice.GetListUserSeachMessge(chatGroup.GroupAccount,
					EtSeach.getText().toString());
		}
		if (Messages != null) {
			ListSeachMessage.clear();
			ListSeachMessage.addAll(Messages);
		}
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(editText, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(editText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the file chooser; the chosen file returns under REQUEST_CODE_FLIE.
		case R.id.BtnOpenFilefoler_0:
			startActivityForResult(new Intent(this, FileChooserManageActivity.class),REQUEST_CODE_FLIE);
			break;
			
		case R.id.BtnVideo:
			{
				// Opens the recorder screen with the chat title; the recorded video returns under
				// VIDEO_MESSAGE_RESULT.
				Intent intent = new Intent(this, FFmpegRecorderActivity.class);
				intent.putExtra("name", txtTitle.getText().toString());
				startActivityForResult(intent, VIDEO_MESSAGE_RESULT);
			}
			break;
		// Leaves search mode and restores the title bar and the input area. Unlike onBackPressed,
		// this leaves the search text in place.
		case R.id.SeachCancle:
			imgMore.setVisibility(View.VISIBLE);
			SeachCancle.setVisibility(View.INVISIBLE);
			findViewById(R.id.back).setVisibility(View.VISIBLE);
			LayoutSeach.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			SeachListView.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
			chat_bottom_layout.setVisibility(View.VISIBLE);
			break;

		case R.id.VideoCall:{
				// Runs the same service checks that hide this button in initData. A contact with
				// no mobile number, or whose phone PhoneVisible reports as 0, cannot be called.
				if (mQihuaJni.SupportService(6) == 0
						|| mQihuaJni.AuthServiceCreate(6) == 0)
				{
					Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (TextUtils.isEmpty(userInfor.Mobile) 
						|| mQihuaJni.PhoneVisible(userInfor.UserID,0) == 0) {
					showToast(userInfor.Name + "的联系方式保密，不能拨打。");
					return;
				}
				if (userInfor!=null && QihuaJni.getInstance(QIhuaAPP.getInstance())!=null){
					// On 2G or 3G the user must confirm first. On every path the call starts only
					// when audio recording is enabled, and TongHuaActivity receives the contact
					// with "video" set to "1".
					if (ConUtil.isShowDialog(this,userInfor.Mobile)){
						NetWorkUtil netWorkUtil = new NetWorkUtil();
						String netModel=netWorkUtil.getCurrentNetworkType();
						if (netModel.equals("3G")||netModel.equals("2G")){
							new UIAlertView().show("","此网络状况下可能通话效果不好，继续拨打吗？",
									"取消", "确定", new UIAlertView.AlertCallBack() {
										@Override
										public void onCallBack(boolean isSure) {
											if (isSure){
												if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
													ConUtil.showToast(
															ChatMessageAcivity.this, "请确认录音权限是否已经打开");
												} else {
													Intent intent = new Intent(
															ChatMessageAcivity.this, TongHuaActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.putExtra("user", userInfor);
													intent.putExtra("video", "1");
													startActivity(intent);
												}
											}
										}
									},
									this);
						}else {
							if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
								ConUtil.showToast(
										ChatMessageAcivity.this, "请确认录音权限是否已经打开");
							} else {
								Intent intent = new Intent(
										ChatMessageAcivity.this, TongHuaActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("user", userInfor);
								intent.putExtra("video", "1");
								startActivity(intent);
							}
						}
					}
				}
			}
			break;
		case R.id.back:
			// Stops any recording or playback, hides the keyboard and saves the draft before
			// finishing.
			if (mRecorder != null) {
				if (mRecorder.state() == 1)
					mRecorder.stopRecordingAndConvertFile();
				if (mRecorder.state() == 2)
					mRecorder.stopPlayback();
			}
			hideChateditToken();
			saveDraft();//保存草稿
			finish();
			break;
		// Toggles the emoji panel after switching back to text mode and closing the More panel.
		// The keyboard shows when the panel closes and hides when it opens. The 50 ms delay lets
		// the list resize before jumping to the end.
		case R.id.biaoqing:
			ChatPlay.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			voice.setBackgroundResource(R.drawable.dialog_voice);
			if (MoreLayout.getVisibility() == View.VISIBLE) {
				More.setBackgroundResource(R.drawable.dialog_more);
				MoreLayout.setVisibility(View.GONE);
			}
			if (EmojioLayout.getVisibility() == View.VISIBLE) {
				ConUtil.showKeyBoard(this, v);
				EmojioLayout.setVisibility(View.GONE);
				Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
			} else {
				ConUtil.hideKeyBoard(this, v);
				EmojioLayout.setVisibility(View.VISIBLE);
				Biaoqing.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
			}
			adapter.notifyDataSetChanged();
			mhHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(adapter.getCount());
				}
			}, 50);
			break;
		case R.id.btnPhoto:

			{
				// Popup position 0 opens the album and 1 opens the camera; the choice is handled
				// by listener.
				ListPopup listPopup = new ListPopup(this);
				List<String> datas = new ArrayList<String>();
				datas.add("相册");
				datas.add("拍照");
				listPopup.show(findViewById(R.id.btnPhoto), datas, listener);
				mhHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(adapter.getCount());
					}
				}, 50);
			}
			break;
		case R.id.callPhone: {
			makeCallPopupWindow.showMakeCallPopup(v,userInfor);
		}
			break;
		// Both conversation kinds open GroupSetting under More_MESSAGE_RESULT, passing both users
		// for a contact or the group for a group. Its result can switch this screen into search
		// mode or close it.
		case R.id.imgMore:{
				if (userInfor != null) {
					Intent intent = new Intent(this, GroupSetting.class);
					intent.putExtra("UserInfor", MyUser);
					intent.putExtra("ToUserInfor", userInfor);
					startActivityForResult(intent, More_MESSAGE_RESULT);
				} else if (chatGroup != null) {
					// 群组设置
					Intent intent = new Intent(this, GroupSetting.class);
					intent.putExtra("chatGroup", chatGroup);
					startActivityForResult(intent, More_MESSAGE_RESULT);
				}
			}
			break;
		// A group meeting passes the group. A one-to-one meeting passes the signed-in user and the
		// contact as two participants, each with its account also stored in the mobile field.
		case R.id.meeting:{// 发起会议
				if (mQihuaJni.SupportService(5) == 0) {
					Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
					return;
				}
				if (chatGroup != null) {// 群会议处理
					Intent intent = new Intent(this,ConfirmationMeetingInforAcitvity.class);
					intent.putExtra("chatGroup", chatGroup);
					startActivity(intent);
					return ;
				}
				if (userInfor != null) {// 1对1
					if (mQihuaJni.AuthServiceCreate(5) == 0) {
						Toast.makeText(this, "没有召开会议权限",
								Toast.LENGTH_SHORT).show();
						return;
					}
					ArrayList<SelectMeetingPerson> lists = new ArrayList<>();
					SelectMeetingPerson person1 = new SelectMeetingPerson();
					person1.isincompany = 0;
					person1.name = MyUser.Name;
					person1.Account = MyUser.Account;
					person1.moble = MyUser.Account;

					SelectMeetingPerson person2 = new SelectMeetingPerson();
					person2.isincompany = 0;
					person2.name = userInfor.Name;
					person2.Account = userInfor.Account;
					person2.moble = userInfor.Account;
					lists.add(person1);
					lists.add(person2);
					Intent intent = new Intent(this,ConfirmationMeetingInforAcitvity.class);
					intent.putExtra("data", lists);
					startActivity(intent);
				}
			}
			break;
		// Closes the keyboard and the emoji panel, then toggles the More panel. While the panel is
		// open, the icon shows the close background.
		case R.id.more: {
			hideChateditToken();
			if (EmojioLayout.getVisibility() == View.VISIBLE) {
				EmojioLayout.setVisibility(View.GONE);
			}
			Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
			if (MoreLayout.getVisibility() == View.GONE) {
				More.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
				MoreLayout.setVisibility(View.VISIBLE);
			} else {
				More.setBackgroundResource(R.drawable.dialog_more);
				MoreLayout.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			mhHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(adapter.getCount());
				}
			}, 50);
			break;

		}
		// Jumps to the first unread message, counted back from the end. With 40 loaded and 10
		// unread it selects position 30, and a larger unread count clamps to 0. Unread tracking
		// then ends and the shortcut slides out.
		case R.id.tv_lastunreadmsg: {
			if (tv_lastUnReadMsg.isShown()) {
				int position = (ListMessage.size() - unReadList.size()) > 0 ? (ListMessage
						.size() - unReadList.size()) : 0;
				listView.setSelection(position);
				unReadList.clear();
				tv_lastUnReadMsg.startAnimation(hideMenuAnimation);
			}
			break;
		}
		case R.id.txtSend:{
				if (userInfor != null) {
					// Text of 2000 characters or more goes out as its first 2000 characters plus
					// "...", so 2500 characters are sent as 2003. A returned ID of 0 adds nothing
					// and leaves the editor text in place.
					int length = editText.getText().toString().length();
					String msgBody = editText.getText().toString();
					MLog.i("sss", "msglength==" + msgBody);
					if (length >= 2000) {
						msgBody = msgBody.substring(0, 2000) +"...";
					}
					int msgid = mQihuaJni.SendMsgIM("" + userInfor.Account, msgBody, 0, "");
						if (msgid == 0)
							break;
						Message message = new Message();
						message.fromuser = MyUser.Account;
						message.touser = userInfor.Account;
						message.userInfor = MyUser;
						message.content = editText.getText().toString();
						message.msgtype = MessageText;
						message.sendtime = StringUtils.formatDateTime(new Date(
								System.currentTimeMillis()),
								"yyyy-MM-dd HH:mm:ss");
						// The local copy keeps the full editor text. sendfail starts at 3, and
						// SendFailStatuas later sets it to 1 or 0 for this ID.
						message.sendfail = 3;
						message.ID = msgid;
						message.totype = 0;
						ListMessage.add(message);
						editText.setText("");
						adapter.notifyDataSetChanged();
						mhHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(adapter.getCount());
							}
						}, 50);

				} else if (chatGroup != null) {
					// Group sends go through sendChatGroup. The editor is cleared here whether or
					// not sendChatGroup appended a message.
					sendChatGroup(v);
					editText.setText("");
					adapter.notifyDataSetChanged();
					mhHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(adapter.getCount());
						}
					}, 50);
				}
		}break;
		// Switches between voice mode, where the hold-to-talk bar replaces the editor, and text
		// mode. Either way, the keyboard and both panels close.
		case R.id.voice: {
			if (ChatPlay.getVisibility() == View.GONE) {//选择录音
				ChatPlay.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				voice.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
			} else {
				ChatPlay.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
				voice.setBackgroundResource(R.drawable.dialog_voice);
			}
			hideChateditToken();
			MoreLayout.setVisibility(View.GONE);
			EmojioLayout.setVisibility(View.GONE);
			Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
			More.setBackgroundResource(R.drawable.dialog_more);
			mhHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(adapter.getCount());
				}
			}, 50);
			break;
		}
		default:
			break;
		}
	}



	/**
	 * 发送群消息
	 * 
	 * @param view
	 */
	public void sendChatGroup(View view) {
		// Sends the full editor text to the group with no length cut. An ID of 0 returns without
		// adding anything.
		int msgid = mQihuaJni.SendMsgIM("" + chatGroup.GroupAccount, ""
				+ editText.getText().toString(), 0, "");
		if (msgid == 0)
			return;
		Message message = new Message();
		message.fromuser = MyUser.Account;
		message.touser = chatGroup.GroupAccount;
		message.content = editText.getText().toString();
		message.userInfor = MyUser;
		message.sendtime = StringUtils.formatDateTime(new Date(
				System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
		message.msgtype = MessageText;
		message.ID = msgid;
		message.totype = 1;
		ListMessage.add(message);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Turns each byte into two uppercase hex digits, high nibble first. The byte is sign-extended
	 * before >>> 4, so the & 0xF mask is what keeps one nibble. For example, -85 (0xAB) gives
	 * 0x0FFFFFFA & 0xF = 10 ('A'), then 11 ('B'), so {-85, 1} becomes "AB01". An empty array gives
	 * an empty string.
	 */
	public static String bytes2Hex(byte[] bts) {
		char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		char[] des = new char[bts.length * 2];
		for (int i = 0; i < bts.length; i++) {
			des[i * 2] = hexChars[bts[i] >>> 4 & 0xF];
			des[i * 2 + 1] = hexChars[bts[i] & 0xF];
		}
		return new String(des);
	}

	/**
	 * 创建语音录音
	 */
	private void CreatRecorder() {
		// Names the file from the MD5 of "qihuaSound" plus the current milliseconds under
		// sFileurl, giving each recording a new name. The recorder then writes raw audio to
		// fileName + ".raw" and converted audio to fileName + ".mp3", which is the path
		// sendrecordMsg sends.
		try {
			Url = "qihuaSound" + System.currentTimeMillis();
			File file = new File(sFileurl+"/"+new Md5FileNameGenerator().generate(Url)+".mp3");
			if (!file.exists()) {file.mkdirs();}
			if (!file.exists()) {file.createNewFile();} 
			else {file.delete();file.createNewFile();}
			fileName = file.getAbsolutePath();
			PressVisibility(PressVi.Pon);
			
			//有压缩格式
			mRecorder = new AudioRecorder2Mp3Util(this,fileName + ".raw",fileName+".mp3");
			mRecorder.stopPlayback();
			mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
				@Override
				public void onStateChanged(int state) {
				}
				// A recorder error goes to recordError, which shows the microphone hint and resets
				// the recording UI once.
				@Override
				public void onError(int error) {
					recordError();
				}
			});
			if (canClean) {
				mRecorder.cleanFile(1);// 清理之前的录音文件：一次录音仅有一个文件
			}
			mRecorder.startRecording();// 开始录音
			recoridTime = 0;// 重置录音时间
			// Clearing every pending mhHandler post, including an earlier timer tick or a delayed
			// scroll, leaves only one RecoridTime chain counting this recording.
			mhHandler.removeCallbacksAndMessages(null);// 录音之前移除延迟
			RecoridTime();
			canClean = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the permission hint on every error, but resets the bar and hint only once per
	 * recording. It also clears recordOverFlag so that a new press can start.
	 */
	private void recordError() {
		Toast.makeText(this, "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限",
				Toast.LENGTH_SHORT).show();
		if (isExecuteEndMethod)
			return;
		isExecuteEndMethod = true;
		mhHandler.removeCallbacks(runnable);// 移除runnable
		ChatPlayText.setText(getResources().getString(R.string.play));
		ChatPlayText.setTextColor(Color.parseColor("#222222"));
		ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
		PressVisibility(PressVi.Pgone);
		recordOverFlag = false;
	}

	/**
	 * 录音时间控件
	 */
	public void RecoridTime() {
		// Ticks once a second. Each tick keeps the level animation looping, then either ends the
		// recording at 60 or counts one more second and schedules the next tick. A recorder state
		// of 0 stops the chain without ending the recording. After the 60th increment, the next
		// tick sees 60 and calls EndRecord, about 61 seconds after the press.
		mhHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (aDrawable != null) {
					aDrawable.setOneShot(false);
					aDrawable.start();
				}

				if (recoridTime >= 60) {
					// With Soundflag cleared, a later release takes the cancel path, and
					// CancleRecord then returns at once because EndRecord has set the guard.
					Soundflag = false;
					EndRecord();
				} else {
					recoridTime++;
					if (mRecorder.state() == 0) {
						return;
					}
					RecoridTime();
				}
			}
		}, 1000);
	}

	/**
	 * 结束录音
	 */
	public void EndRecord() {
		// 判断是否调用过该方法
		if (isExecuteEndMethod) {
			return;
		}
		// Resets the bar at once, then stops and converts on a worker thread so the touch handler
		// returns without waiting. The send and the clearing of recordOverFlag happen back on the
		// UI thread after conversion.
		isExecuteEndMethod = true;
		mhHandler.removeCallbacks(runnable);// 移除runnable
		ChatPlayText.setText(getResources().getString(R.string.play));
		ChatPlayText.setTextColor(Color.parseColor("#222222"));
		ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
		PressVisibility(PressVi.Pgone);
		if (mRecorder != null) {
			// 加入线程操作，完成后“取消录音”操作无效
			new Thread(new Runnable() {
				public void run() {
					mRecorder.stopRecordingAndConvertFile();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendrecordMsg();
							recordOverFlag = false;
						}
					});
				}
			}).start();
		} else {
			recordOverFlag = false;
		}
	}

	/**
	 * Closes the recorder, then drops recordings shorter than one counted second: a release before
	 * the first tick leaves recoridTime at 0, so only a toast appears. Otherwise it appends a
	 * voice message whose duration is the counted seconds and sends the .mp3 through SendMsgFile.
	 */
	public void sendrecordMsg() {
		if (mRecorder != null) {
			mRecorder.cleanFile(1);
			mRecorder.close();
		}
		mhHandler.removeCallbacks(runnable);// 录音完成移除runner
		if (recoridTime < 1) {// 录音时间太短
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		Message message = new Message();// 获取到录音文件
		message.fromuser = MyUser.Account;
		// localpath is the converted audio file; filepath is derived from the base name by
		// FileUtils.UrlFileName.
		message.localpath = fileName+".mp3";//预处理
		message.filepath = FileUtils.UrlFileName(fileName);
		message.userInfor = MyUser;
		message.duration = "" + recoridTime;
		message.sendtime = StringUtils.formatDateTime(new Date(
				System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
		message.msgtype = MessageSound;// 声音
		int MsgId = 0;
		if (userInfor != null) {
			message.touser = userInfor.Account;
			message.totype = 0;
			MsgId = mQihuaJni.SendMsgFile(""+ userInfor.Account,fileName+".mp3", MessageSound,
					"", recoridTime, 1, 0);
		} else if (chatGroup != null) {
			message.totype = 1;
			MsgId = mQihuaJni.SendMsgFile(""+ chatGroup.GroupAccount,fileName+".mp3", MessageSound,
					"", recoridTime, 1, 0);
		}
		message.ID = MsgId;
		ListMessage.add(message);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
	}

	/**
	 * True from the press that starts a recording until its send, cancel or error finishes. While
	 * it is true, onTouch ignores new presses.
	 */
	protected boolean recordOverFlag;

	/**
	 * 取消录音
	 */
	public void CancleRecord() {
		// 判断是否调用过该方法
		if (isExecuteEndMethod) {
			return;
		}
		// Stops and converts on the calling thread, closes the recorder and sends nothing.
		ChatPlayText.setText(getResources().getString(R.string.play));
		ChatPlayText.setTextColor(Color.parseColor("#222222"));
		ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
		PressVisibility(PressVi.Pgone);
		if (mRecorder != null) {
			mRecorder.stopRecordingAndConvertFile();
			mRecorder.close();
		}
		mhHandler.removeCallbacks(runnable);// 移除runner
		recordOverFlag = false;
	}

	@Override
	public void AddMessage(int state) {
		mhHandler.post(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	/**
	 * Selects which recording hint shows: Pon while the finger is on the button, Poff after it
	 * slides off, Pgone for neither.
	 */
	public enum PressVi {
		Poff, Pon, Pgone
	}

	public void PressVisibility(PressVi p) {
		switch (p) {
		case Pon:
			ChatPressOff.setVisibility(View.GONE);
			ChatPressON.setVisibility(View.VISIBLE);
			break;
		case Poff:
			ChatPressOff.setVisibility(View.VISIBLE);
			ChatPressON.setVisibility(View.GONE);
			break;
		case Pgone:
			ChatPressOff.setVisibility(View.GONE);
			ChatPressON.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 按住录音按钮的触摸监听
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Drives hold-to-talk. A press starts recording, moving more than 10 pixels above or left
		// of the button arms cancel, and release sends or cancels depending on Soundflag. A press
		// within 1000 ms of the last one, or while a recording is still finishing, is ignored.
		// Returning true keeps the rest of the gesture's events coming here.
		int i = event.getAction();
		switch (i) {
		case MotionEvent.ACTION_DOWN:
			if (FastClickUtil.isFastClick(1000)) {
				return false;
			}
			if (recordOverFlag == true)
				return false;
			isExecuteEndMethod = false;
			recordOverFlag = true;
			// 开始录音
			ImageCount.setImageResource(R.drawable.recorder_animation_top);
			aDrawable = (AnimationDrawable) ImageCount.getDrawable();
			Soundflag = true;
			// 改变底部状态
			ChatPlayText.setText(getResources().getString(
					R.string.stop_record));
			ChatPlayText.setTextColor(Color.parseColor("#ffffffff"));
			ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_checked);
			CreatRecorder();
			break;
		case MotionEvent.ACTION_MOVE:
			if (recordOverFlag) {
				// Touch coordinates are relative to the button, so -10 means 10 pixels past its
				// top or left edge. Moving back inside restores the recording state.
				if (event.getY() < -10 || event.getX() < -10) {
					Soundflag = false;
					if (ChatPressOff.getVisibility() == View.GONE) {
						PressVisibility(PressVi.Poff);
					}
				} else {
					Soundflag = true;
					if (ChatPressOff.getVisibility() == View.VISIBLE) {
						PressVisibility(PressVi.Pon);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Soundflag == true) {
				EndRecord();
				// Stops the level animation that RecoridTime keeps looping.
				if (aDrawable.isRunning()) {
					aDrawable.stop();
				}
			} else {
				CancleRecord();
			}
			break;
		// A cancelled gesture that was still in record state sends after a 500 ms delay rather
		// than at once.
		case MotionEvent.ACTION_CANCEL:
			if (Soundflag == true) {
				mhHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EndRecord();
					}
				}, 500);
			} else {
				CancleRecord();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Starts the level meter. runnable reposts itself every 70 ms until one of the
	 * removeCallbacks(runnable) calls in the recording and teardown methods stops it.
	 */
	public void TimerSound() {
		mhHandler.postDelayed(runnable, 70);
	}

	/**
	 * Maps the recorder amplitude to one of five level images: up to 10, above 10 to 50, above 50
	 * to 60, above 60 to 70, and above 70 to 80 or above 100 for the top image. A value above 80
	 * and up to 100 leaves the current image as it is. For example, 55 shows the third image.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			double Currentsound = mRecorder.getSwing();
			if (Currentsound <= 10) {
				ImageCount.setBackgroundResource(R.drawable.chat_01);
			} else if (Currentsound > 10 && Currentsound <= 50) {
				ImageCount.setBackgroundResource(R.drawable.chat_02);
			} else if (Currentsound > 50 && Currentsound <= 60) {
				ImageCount.setBackgroundResource(R.drawable.chat_03);
			} else if (Currentsound > 60 && Currentsound <= 70) {
				ImageCount.setBackgroundResource(R.drawable.chat_04);
			} else if (Currentsound > 70 && Currentsound <= 80) {
				ImageCount.setBackgroundResource(R.drawable.chat_05);
			} else if (Currentsound > 100) {
				ImageCount.setBackgroundResource(R.drawable.chat_05);
			}
			TimerSound();
		}
	};

	/**
	 * 选择回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any request answered with 100099 rereads lastId for a one-to-one chat and reloads
		// messages; onResume resets a group title. It returns before the request-specific branches.
		if (resultCode == 100099) {
			if (userInfor != null) {
				lastId = dbSevice.getLastMsgId(userInfor.Account);
			}
			getRefrushMessageDatas();
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// Inserts the chosen member text at the cursor, or appends it when there is no cursor.
		// This completes the '@' flow started in the editor's TextWatcher.
		if (requestCode == CHAT_CHOSE_USER_RESULT) {
			if (data != null) {
				String textString = data.getStringExtra("selectedUser");// 获取返回来的数值
				if (!TextUtils.isEmpty(textString)) {
					int startPos = editText.getSelectionStart();
					if (startPos != -1) {
						editText.getText().insert(startPos, textString);
					} else {
						StringBuilder sb = new StringBuilder(editText.getText()
								.toString());
						sb.append(textString);
						editText.setText(sb.toString());
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_FLIE) {
			// Result 10010 carries a Document extra whose filePath is sent; any other result reads
			// the returned Uri instead. A send that returns ID 0 shows a failure toast and adds
			// nothing.
			if (resultCode == 10010) {
				if (data != null) {
					Document document = (Document) data
							.getSerializableExtra("file");
					try {
						String path = document.filePath;
						MLog.i("aaa", "path.replace11==" + path);
						int MsgId = 0;
						if (userInfor != null) {
							MsgId = mQihuaJni.SendMsgFile(""+userInfor.Account,path+"", MESSAGE_FILE, "", 0, 1, 0);
						} else if (chatGroup != null) {
							MsgId = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount,path+"", MESSAGE_FILE, "", 0, 1, 0);
						}
						if (MsgId == 0) {
							Toast.makeText(this, "发送文件失败", Toast.LENGTH_SHORT).show();
							return;
						}
						AddMessage(path, MsgId, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					String path = Uri.decode(data.getData().toString()
							.substring(7));
					int MsgId = 0;
					if (userInfor != null) {
						MsgId = mQihuaJni.SendMsgFile("" + userInfor.Account, path+ "",
								MESSAGE_FILE, "", 0, 1, 0);
					} else if (chatGroup != null) {
						MsgId = mQihuaJni.SendMsgFile(""+ chatGroup.GroupAccount, path+"",
								MESSAGE_FILE, "", 0, 1, 0);
					}
					if (MsgId == 0) {
						Toast.makeText(this, "发送文件失败", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					AddMessage(path, MsgId, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (requestCode == 10080) {// 选中多个图片
			// Each selected path becomes its own photo send with the same "yuantu" flag. The sends
			// finish on separate threads, so their order in the list follows completion rather
			// than selection.
			if (resultCode == RESULT_OK) {
				ArrayList<String> mImagePath = data.getStringArrayListExtra("select_result");
				int originalPicture = data.getIntExtra("yuantu", 0);
				MLog.i("aaa","yuantu=="+originalPicture);
				for (int i = 0; i < mImagePath.size(); i++) {
					AddMessagePhoto(mImagePath.get(i),originalPicture);
				}
				adapter.notifyDataSetChanged();
				mhHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(adapter.getCount());
					}
				}, 50);
			}
		} else if (requestCode == 10086) { // 拍照
			if (resultCode == RESULT_OK) {
				// The camera writes to QIhuaAPP.picTempPath, which the popup listener sets just
				// before launching it. Only an existing file is sent.
				if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
					AddMessagePhoto(QIhuaAPP.picTempPath , 1);//默认发送压缩图
					adapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == More_MESSAGE_RESULT) {
			// GroupSetting replies with its own codes: SEACH_MESSAGE switches this screen into
			// search mode, hiding the title bar and input area, and LEVEAGROUP closes the chat.
			if (resultCode != RESULT_OK) {
				if (resultCode == GroupSetting.SEACH_MESSAGE) {// 查找聊天记录
					EmojioLayout.setVisibility(View.GONE);
					MoreLayout.setVisibility(View.GONE);
					More.setBackgroundResource(R.drawable.dialog_more);
					imgMore.setVisibility(View.GONE);
					SeachCancle.setVisibility(View.VISIBLE);
					findViewById(R.id.back).setVisibility(View.GONE);
					LayoutSeach.setVisibility(View.VISIBLE);
					txtTitle.setVisibility(View.GONE);
					chat_bottom_layout.setVisibility(View.GONE);
				} else if (resultCode == GroupSetting.LEVEAGROUP) {
					finish();
				}
			}
		}else if (requestCode == VIDEO_MESSAGE_RESULT) {// 视频处理发送
			if (resultCode == RESULT_OK && data != null) {
				// Takes the path from the returned Uri, falling back to a "path" extra; with
				// neither, nothing is sent. The video row is appended with whatever ID SendMsgFile
				// returned.
				Uri selectedVideo = data.getData();
				try {
					String selectedVideoPath = com.ipaulpro.afilechooser.utils.FileUtils.getPath(this, selectedVideo);
					if (TextUtils.isEmpty(selectedVideoPath)) {
						selectedVideoPath = data.getStringExtra("path");
					}
					if (TextUtils.isEmpty(selectedVideoPath))
						return;

					int MsgId = 0;
					if (userInfor != null) {
						MsgId = mQihuaJni.SendMsgFile(userInfor.Account, selectedVideoPath,MESSAGE_VIDEO, "", 0, 1, 0);
					} else if (chatGroup != null) {
						MsgId = mQihuaJni.SendMsgFile(chatGroup.GroupAccount, selectedVideoPath,MESSAGE_VIDEO, "", 0, 1, 0 );
					}
					AddMessageVideo(selectedVideoPath, MsgId);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送文件类型
	 * 
	 * @param filePath
	 * @param MsgId
	 * @param progress
	 */
	public void AddMessage(String filePath, int MsgId, int progress) {
		// Appends a file message in the sending state, addressed like the current conversation,
		// and records its list index in progreMap under MsgId. The progress argument becomes
		// sendProgressType; both callers pass 1.
		Message message = new Message();
		if (userInfor != null) {
			message.touser = userInfor.Account;
			message.totype = 0;
		} else if (chatGroup != null) {
			message.touser = chatGroup.GroupAccount;
			message.totype = 1;
		}
		message.fromuser = MyUser.Account;
		message.userInfor = MyUser;
		message.msgtype = MESSAGE_FILE;
		message.localpath = filePath;
		message.filepath = FileUtils.UrlFileName(filePath);
		message.ID = MsgId;
		message.sendtime = StringUtils.formatDateTime(new Date(
				System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
		message.sendProgressType = progress;
		ListMessage.add(message);
		progreMap.put(MsgId, ListMessage.size() - 1);
		adapter.notifyDataSetChanged();
		listView.setSelection(ListMessage.size());
	}

	/**
	 * 添加视频文件
	 * 
	 * @param filePath
	 * @param MsgId
	 */
	public void AddMessageVideo(String filePath, int MsgId) {
		// Works like AddMessage for video, with sendProgressType fixed at 1 and no progreMap
		// entry.
		Message message = new Message();
		message.localpath = filePath;
		message.filepath = FileUtils.UrlFileName(filePath);

		if (userInfor != null) {
			message.touser = userInfor.Account;
			message.totype = 0;
		} else if (chatGroup != null) {
			message.totype = 1;
			message.touser = chatGroup.GroupAccount;
		}
		message.ID = MsgId;
		message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
		message.fromuser = MyUser.Account;
		message.userInfor = MyUser;
		message.msgtype = MESSAGE_VIDEO;
		message.sendProgressType = 1;// 发送中
		ListMessage.add(message);
		adapter.notifyDataSetChanged();
		listView.setSelection(ListMessage.size());
	}

	/**
	 * 发送图片
	 * @param filePath
	 * @param yuantu
	 */
	public void AddMessagePhoto(final String filePath, final int yuantu) {
		// Runs on a new thread because preview creation and sending happen before the row appears.
		// NewZipFile returns a thumbnail path, and BitmapUtils writes a preview there with the
		// argument 1000. SendMsgFile then runs with yuantu as its last argument. Only then are the
		// message and its ID appended, through mHandler.
		new Thread() {
			@Override
			public void run() {
				final Message message = new Message();
				message.localpath = filePath;
				message.filepath = FileUtils.UrlFileName(message.localpath);
				if (userInfor != null) {
					message.touser = userInfor.Account;
					message.totype = 0;
				} else if (chatGroup != null) {
					message.totype = 1;
					message.touser = chatGroup.GroupAccount;
				}
				message.fromuser = MyUser.Account;
				message.msgtype = MESSAGE_PHOTO;
				message.sendProgressType = 1;
				message.sendProgressInt = 0;// 伪进度条初始 0
				message.sendtime = StringUtils.formatDateTime(new Date(
						System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
				message.userInfor = MyUser;
				// 开始创建预览文件
				String thumbPath=mQihuaJni.NewZipFile(filePath);
				if(!TextUtils.isEmpty(thumbPath)){
					BitmapUtils.getThumbUploadPath(filePath, thumbPath,1000);// 开始创建预览文件
				}
				int MsgId = mQihuaJni.SendMsgFile("" + message.touser,filePath+"", MESSAGE_PHOTO, "", 0, 1, yuantu);
				message.ID = MsgId;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ListMessage.add(message);
						adapter.notifyDataSetChanged();
						listView.setSelection(ListMessage.size());
					}
				});
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// Back is consumed in stages. It first only hides the keyboard, then closes an open emoji
		// or More panel, then leaves search mode and clears the search text. Only after all that
		// does it finish the screen.
		if(hideChateditToken())
		{
			return;
		}
		if (EmojioLayout.getVisibility() == View.VISIBLE
				|| MoreLayout.getVisibility() == View.VISIBLE) {
			EmojioLayout.setVisibility(View.GONE);
			More.setBackgroundResource(R.drawable.dialog_more);
			MoreLayout.setVisibility(View.GONE);
		} else if (LayoutSeach.getVisibility() == View.VISIBLE
				|| SeachListView.getVisibility() == View.VISIBLE) {
			imgMore.setVisibility(View.VISIBLE);
			SeachCancle.setVisibility(View.INVISIBLE);
			findViewById(R.id.back).setVisibility(View.VISIBLE);
			LayoutSeach.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			SeachListView.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
			chat_bottom_layout.setVisibility(View.VISIBLE);
			EtSeach.setText("");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 设置文件发送进度
	 * @param MsgId
	 * @param progress
	 */
	@Override
	public void sendMessageFileProgress(final int MsgId, final int progress) {
		// Unlike GetMessageFileProgress, this is not posted to mhHandler and does no ID
		// translation through downloadFiles.
		adapter.updateSendFileProgress(MsgId,progress);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @return
	 */
	protected boolean hideChateditToken() {

		// Returns true only when the first hide request returns true; onBackPressed uses this to
		// treat the back press as spent on the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm
				.hideSoftInputFromWindow(editText.getWindowToken(),
						0)) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(),
					0);
			return true;
		}
		return false;
	}

	/**
	 * 获取文件进度 下载 走这里 发送 走sendMessageFileProgress
	 * @param MsgId
	 * @param progress
	 */
	@Override
	public void GetMessageFileProgress(final int MsgId, final int progress) {
		// Runs on the UI thread through mhHandler. The callback ID is translated through
		// downloadFiles to the displayed message's ID, and then the newest matching row is
		// updated. Progress 1000 finishes the download, saves the local path to the database and
		// refreshes the whole list. Any other value marks the row in progress and refreshes only
		// that row. An unmapped ID becomes 0.
		mhHandler.post(new Runnable() {
			@Override
			public void run() {
				int realMsgId = getDownLoadMessageId(MsgId);
				for (int i = ListMessage.size() - 1; i >= 0; i--) {
					if (ListMessage.get(i).ID == realMsgId) {
						ListMessage.get(i).sendProgressInt = progress;
						if (progress == 1000) {
							ListMessage.get(i).sendProgressType = 0;
							dbSevice.saveMessageLocalPath(
									ListMessage.get(i).msgid,
									ListMessage.get(i).fromuser,
									ListMessage.get(i).touser,
									ListMessage.get(i).localpath);
							adapter.notifyDataSetChanged();
						} else {
							ListMessage.get(i).sendProgressType = 1;//发送中
							adapter.updateFileDownloadProgress(ListMessage.get(i));
						}
						break;
					}
				}

			}
		});
	}

	/**
	 * 获取downloadFiles值
	 * @param MsgId
	 * @return
     */
	private int getDownLoadMessageId(int MsgId){
		// Reverse lookup in downloadFiles: returns the key whose value equals MsgId, or 0 when
		// none does. For the map {57=9001}, 9001 gives 57 and 9002 gives 0.
		int realId=0;
		for (Integer key:downloadFiles.keySet()){
			int value=downloadFiles.get(key);
			if(value==MsgId){
				realId=key;
				break;
			}
		}
		return realId;
	}
	@Override
	public void SendFailStatuas(final int MsgId, final int ret) {
		// A ret of 1 marks the newest message with this ID as failed and clears its progress; any
		// other ret marks it as not failed. The search runs from the end, where recent sends are,
		// and the list refreshes even when nothing matches.
		mhHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ret == 1) {
					for (int i = ListMessage.size() - 1; i >= 0; i--) {
						if (ListMessage.get(i).ID == MsgId) {
							ListMessage.get(i).sendfail = 1;
							ListMessage.get(i).sendProgressType=0;
							ListMessage.get(i).sendProgressInt=0;
							break;
						}
					}

					adapter.notifyDataSetChanged();
				} else {
					for (int i = ListMessage.size() - 1; i >= 0; i--) {
						if (ListMessage.get(i).ID == MsgId) {
							ListMessage.get(i).sendfail = 0;
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 如果发送消息不处于最后一条。回到底部按钮
	 */
	public void SetCountRead() {
		// Shows the back-to-bottom badge with a count that grows by one per call, so three calls
		// show 3.
		ChatReadCount.setVisibility(View.VISIBLE);
		count = count + 1;
		ChatReadCount.setText("" + count);
	}

	// 拍照
	private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
		// Position 0 opens the image selector under request code 10080. Position 1 launches the
		// system camera under 10086, but only when the camera is usable.
		@Override
		public void onClick(int position) {
			switch (position) {
			case 0:
				ImageSelectorUtils.openPhoto(ChatMessageAcivity.this, 10080, false, 5);
				break;
			case 1: // 拍照
				{
					if (!CameraUtil.isCameraEnable()){
						return;
					}
					Intent cameraintent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						// A millisecond timestamp names the photo, and any file already at that
						// path is deleted, so the existence check in onActivityResult sees only
						// the new photo.
						QIhuaAPP.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
						if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
							FileHelper.deleteFile(QIhuaAPP.picTempPath);
						}
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(QIhuaAPP.picTempPath)));
						startActivityForResult(cameraintent, 10086);
					}else{
						Toast.makeText(ChatMessageAcivity.this,"请检查内存卡",Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	/**
	 * 搜索adapter
	 */
	public class SeachMessageAdapter extends BaseAdapter {

		/**
		 * Renders ListSeachMessage rows, reusing row views through the ViewHold tag.
		 */
		@Override
		public int getCount() {
			return ListSeachMessage == null ? 0 : ListSeachMessage.size();
		}

		@Override
		public Object getItem(int position) {
			return ListSeachMessage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder = null;
			if (convertView == null) {
				holder = new ViewHold();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_adapter, parent, false);
				convertView.setBackgroundColor(Color.WHITE);
				holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.txtHead = (TextView) convertView.findViewById(R.id.txtHead);
				holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}
			// The content text is set twice; the switch decides what finally shows. File, photo
			// and sound rows get a bracketed label, and video and other types show the message
			// content.
			holder.txtContent.setVisibility(View.VISIBLE);
			holder.txtTitle.setVisibility(View.GONE);
			if (ListSeachMessage.get(position).userInfor != null) {
				holder.txtHead.setText(ListSeachMessage.get(position).userInfor.Name);
				// The avatar URL is the server base for the icon followed by the icon value. It is
				// cropped to a circle, with the default icon as placeholder.
				Glide.with(ChatMessageAcivity.this).load(QIhuaAPP.getSeverUrl(ListSeachMessage.get(position).userInfor.user_icon)+ListSeachMessage.get(position).userInfor.user_icon)
						.transform(new GlideCircleTransform(ChatMessageAcivity.this)).placeholder(R.drawable.moren_icon).into(holder.imgHead);
			}
			if(ListSeachMessage.get(position).msgtype==MESSAGE_FILE){
				holder.txtContent.setText(ListSeachMessage.get(position).filepath + "");
			}else{
				holder.txtContent.setText(ListSeachMessage.get(position).content + "");
			}
			switch (ListSeachMessage.get(position).msgtype) {
				case MessageText:// 文本
					holder.txtContent.setText(ListSeachMessage.get(position).content + "");
					break;
				case MESSAGE_FILE:// 文件
					holder.txtContent.setText("[文件]");
					break;
				case MESSAGE_PHOTO:// 图片
					holder.txtContent.setText("[图片]");
					break;
				case MessageSound:// 声音
					holder.txtContent.setText("[音频]");
					break;
				default:
					holder.txtContent.setText(ListSeachMessage.get(position).content + "");
					break;
			}
			return convertView;
		}
	}

	/**
	 * Holds a search row's views on its tag so getView looks them up only when a row is first
	 * inflated.
	 */
	public class ViewHold {
		public TextView txtTitle;
		public ImageView imgHead;
		public TextView txtHead;
		public TextView txtContent;
	}
	/*
	 * 主要是消息的接收处理
	 */
	@Override
	public void HanderRecvMsg(int idObj, int result, int msgId, String account,
			String path, String extra) {
		// The base class handles the event first. msg is the stored message for msgId, looked up
		// before the switch on the event code.
		super.HanderRecvMsg(idObj, result, msgId, account, path, extra);
		final Message msg = dbSevice.GetUserMessage(msgId);
		switch (idObj) {
				case 100201:// 文件发送失败
					// For a send failure, a file message gets no toast here. Photo, sound and
					// video messages each get their own toast, and any other type gets a network
					// hint.
					if (msg.msgtype == MESSAGE_FILE) {
						break;
					}
					if (msg.msgtype == MESSAGE_PHOTO) {
						Toast.makeText(this, "发送图片失败", Toast.LENGTH_SHORT).show();
					}
					else if(msg.msgtype == MessageSound){
						Toast.makeText(this, "发送音频文件失败", Toast.LENGTH_SHORT).show();
					}
					else if(msg.msgtype == MESSAGE_VIDEO)
					{
						Toast.makeText(this, "发送视频文件失败", Toast.LENGTH_SHORT).show();
					}
					else
						Toast.makeText(this, "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
					break;
				case 100203:// 收到消息
					if (msg == null) {
						return;
					}
					boolean flag = false;
					// A message belongs here when it goes between the signed-in user and this
					// contact in either direction, or is addressed to this group. Matching
					// messages are appended and marked seen. Other messages are broadcast with the
					// ID, the extra and type 1.
					if (userInfor != null) {
						if (QIhuaAPP.getUserAccount(ChatMessageAcivity.this).equals(msg.fromuser)
							&& userInfor.Account.equals(msg.touser) || QIhuaAPP.getUserAccount(ChatMessageAcivity.this).equals(msg.touser)
							&& userInfor.Account.equals(msg.fromuser)) {
							flag = true;
						}
					}
					if (chatGroup != null) {
						if (chatGroup.GroupAccount.equals(msg.touser)) {
							flag = true;
					    }
					}
					if (flag) {
						ListMessage.add(msg);
						dbSevice.updateMessageSeeflag(msgId);
						adapter.notifyDataSetChanged();
						
						if (VisitItemFlag ) {
							listView.setSelection(ListMessage.size());
						} else {
							SetCountRead();
						}
					} else {
						Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
						intent.putExtra("ID", msgId);
						intent.putExtra("arg3", extra);
						intent.putExtra("type", 1);// 聊天消息
						sendBroadcast(intent);
					}
					break;
				case 100204:// 文件下载结果
					// Finds the displayed message through downloadFiles, drops its mapping and
					// clears its progress. On success, an existing downloaded file is opened at
					// once. The success loop stops at the first match, while the failure loop
					// checks every message.
					if (result == 0) {
						for (Message downloading : ListMessage) {
							if (downloading.ID == getDownLoadMessageId(msgId)) {
								downloadFiles.remove(downloading.ID);
								downloading.sendProgressType = 0;
								adapter.notifyDataSetChanged();
								if (new FileUtils().isFilePathExist(path))
									Utility.OpenFile(path, this);
								break;
							}
						}
					} else {
						for (Message downloading : ListMessage) {
							if (downloading.ID == getDownLoadMessageId(msgId)) {
								downloadFiles.remove(downloading.ID);
								Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show();
								downloading.sendProgressType = 0;
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 100209:// 文件发送成功
					// A photo success also drives the adapter's progress to 1000, the same
					// completion value used for downloads.
					if (msg.msgtype == MESSAGE_PHOTO) {
						adapter.updateSendFileProgress(msgId, 1000);
						Toast.makeText(this, "发送图片成功", Toast.LENGTH_SHORT).show();
					}
					else if(msg.msgtype == MESSAGE_FILE)
					{
						Toast.makeText(this,  "发送文件成功", Toast.LENGTH_SHORT).show();
					}
					else if(msg.msgtype == MESSAGE_VIDEO)
					{
						Toast.makeText(this,  "发送视频文件成功", Toast.LENGTH_SHORT).show();
					}
					else if(msg.msgtype == MessageSound){
						Toast.makeText(this,  "发送音频文件成功", Toast.LENGTH_SHORT).show();
					}
					break;
				case 100211:// 撤回消息结果
					// A result of 0 lets the adapter revoke that message; anything else shows a
					// failure toast.
					if (result == 0) {
						adapter.revokeMsg(msgId);
					} else {
						Toast.makeText(this, "撤回消息失败", Toast.LENGTH_SHORT).show();
					}
					break;
				// Codes 100302 and 200204 close the chat unconditionally; 100304 closes it only
				// when the account is this group.
				case 100302:
					finish();
					break;
				case 100304:
					if (chatGroup != null && account != null && account.equals(chatGroup.GroupAccount)) {
						finish();
					}
					break;
				case 200105:// 收藏结果
					// Results 0 and 1 give the saved and already-saved toasts; any other result
					// gives the failure toast.
					if (result == 0) {
						Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					} else if (result == 1) {
						Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 200204:
					finish();
					break;
				default:
					break;
		}
	}

	@Override
	public void SendAddTeam(int eventId, int result, int msgId, String account,
			String path, String extra) {
	}

	/**
	 * 获取会话信息
	 */
	private void getRefrushMessageDatas() {
		// Reloads the newest page from scratch. It resets pageNo, then on a worker thread reads
		// the unread messages after lastId and the first pageSize messages, and reverses both.
		// Finally it replaces ListMessage on the UI thread and scrolls to the end.
		pageNo = 0;
		new Thread() {
			public void run() {
				ArrayList<Message> tempList = new ArrayList<Message>();
				unReadList.clear();
				if (getIntent() != null&& getIntent().getSerializableExtra("User") != null) {
					if (lastId != 0) {
						unReadList.clear();
						unReadList.addAll(dbSevice.GetUnReadMessges(MyUser.Account,
								userInfor.Account, lastId, 1));
					}
					if (MyUser != null && userInfor != null) {
						tempList = dbSevice.GetListUserMessge(MyUser.Account,
								userInfor.Account, pageNo, pageSize, 0);
					}
				} else if (getIntent() != null&& getIntent().getSerializableExtra("ChatGroup") != null) {
					if (lastId != 0) {
						unReadList.clear();
						unReadList.addAll(dbSevice.GetUnReadMessges(QIhuaAPP.getUserAccount(ChatMessageAcivity.this),
								chatGroup.GroupAccount, lastId, 2));
					}
					tempList = dbSevice.GetListUserMessge(chatGroup.GroupAccount,pageNo, pageSize, 0);
				}
				// lastId is used once per refresh. A one-to-one chat only gets it again when
				// initData runs or a 100099 result arrives; a group chat gets it again in onResume.
				lastId = 0;
				Collections.reverse(tempList);// 数据库查询结果与期望不符，在此进行逆转
				Collections.reverse(unReadList);// 数据库查询结果与期望不符，在此进行逆转

				if (tempList != null) {
					final ArrayList<Message> pageList = tempList;
					mhHandler.post(new Runnable() {
						@Override
						public void run() {
							// 首次加载时未读消息多于一页，则显示全部未读消息
							if ( ListMessage.size() == 0&&
									unReadList.size()>pageList.size()){
								// For example, 40 unread against a 15-row page shows all 40 unread
								// messages and sets unReadExtNum to 25, which getMoreMessageDatas
								// passes to each later query. A later refresh, with the list no
								// longer empty, sets it back to 0.
								unReadExtNum=unReadList.size()-pageList.size();
								pageList.clear();
								pageList.addAll(unReadList);
							}else{
								unReadExtNum=0;
							}
							ListMessage.clear();
							ListMessage.addAll(pageList);
							adapter.notifyDataSetChanged();
							pageList.size();
							listView.setSelection(adapter.getCount());
						}
					});
				}
			};
		}.start();
	}

	/**
	 * 获取更多的消息
	 */
	private void getMoreMessageDatas() {
		// Loads the next older page. pageNo advances before the query, and moreFlag is cleared so
		// no second load starts while this one runs. The worker waits 100 ms, queries with the
		// unReadExtNum offset and reverses the page.
		pageNo++;
		moreFlag = false;
		headview_progressbar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<Message> tempList = new ArrayList<Message>();
				if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
					if (userInfor != null) {
						tempList = dbSevice.GetListUserMessge(MyUser.Account,
								userInfor.Account, pageNo, pageSize,unReadExtNum);
					}
				} else if (getIntent() != null
						&& getIntent().getSerializableExtra("ChatGroup") != null) {
					tempList = dbSevice.GetListUserMessge(
							chatGroup.GroupAccount, pageNo, pageSize,unReadExtNum);
				}
				if (tempList != null && tempList.size() != 0) {
					Collections.reverse(tempList);// 数据库查询结果与期望不符，在此进行逆转
					final ArrayList<Message> pageList = tempList;
					mhHandler.post(new Runnable() {
						@Override
						public void run() {
							// Selecting index plus the page size puts the newest of the prepended
							// rows at the top. With index 0 (the header) and 15 rows added,
							// position 15 is the last prepended message, just above the one that
							// was first before.
							int index = listView.getFirstVisiblePosition(); // 找到当前顶部第一条显示项
							if(!ListMessage.contains(pageList)){
								ListMessage.addAll(0, pageList);
							}
							if (adapter == null) {
								adapter = new ChatMessageAdapter(ChatMessageAcivity.this, listView, ListMessage,mRecorder, MyUser, mQihuaJni, dbSevice);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							// Loading stays enabled only after a non-empty page.
							moreFlag = true;
							if (pageList.size() == 0) {
								moreFlag = false;
							}
							headview_progressbar.setVisibility(View.INVISIBLE);
							listView.setSelection(index + pageList.size());// 定位的时加载出的最后一条
						}
					});
				} else {
					// An empty or null page only hides the spinner. moreFlag stays false, so later
					// scrolls to the top make no further queries.
					mhHandler.post(new Runnable() {
						@Override
						public void run() {
							headview_progressbar.setVisibility(View.INVISIBLE);
						}
					});
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		// Reinstalls the pause-on-scroll listener, registers the proximity sensor and marks the
		// chat as showing. For groups it rereads lastId and the group name, so the next refresh
		// can find messages after the saved ID.
		applyScrollListener();
		if (_sensorManager != null) {
			_sensorManager.registerListener(this, // SensorEventListener
					mProximiny, // 距离传感器
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		Save.setChatState(getApplicationContext(), true);
		super.onResume();
		if(chatGroup!=null&&chatGroup.GroupAccount!=null){
			lastId = dbSevice.getLastMsgId(chatGroup.GroupAccount);
			txtTitle.setText(mQihuaJni.GetGroupName(chatGroup.GroupAccount));
		}
	}

	@Override
	protected void onStop() {
		// On a worker thread, saves the ID of the newest loaded message as the conversation's last
		// ID. initData and onResume read it back as lastId. An empty list saves nothing.
		super.onStop();
		new Thread() {
			public void run() {
				try {
					if (ListMessage != null
							&& ListMessage.size() - 1 >= 0) {
						Message lastMessage = ListMessage.get(ListMessage.size() - 1);
						if (getIntent() != null&& getIntent().getSerializableExtra("User") != null) {
							dbSevice.updateLastMsgId(userInfor.Account,lastMessage.ID);
						} else if (getIntent() != null&& getIntent().getSerializableExtra("ChatGroup") != null) {
							dbSevice.updateLastMsgId( chatGroup.GroupAccount,lastMessage.ID);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();;
	}

	@Override
	protected void onPause() {
		// Undoes onResume by stopping sensor updates and clearing the chat-showing flag.
		super.onPause();

		if (_sensorManager != null) {
			_sensorManager.unregisterListener(this);
		}
		Save.setChatState(getApplicationContext(), false);

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading at or beyond the sensor's maximum range counts as nothing near, so audio goes
		// to the speaker in normal mode. Any closer reading switches to the earpiece in call mode.
		f_proximiny = event.values[0];
		if (f_proximiny >= mProximiny.getMaximumRange()) {
			// 使用扬声器播放
			changeOutputMode(true);
		} else {
			/** 将音频设备切换至Call状态， 使用听筒 **/
			changeOutputMode(false);
		}
	}

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

	}

	/**
	 * Exceptions and a null audioManager are both swallowed, so the audio mode may stay unchanged.
	 */
	private void changeOutputMode(boolean speaker) {
		if (speaker) {
			try {
				if (null != audioManager) {
					audioManager.setSpeakerphoneOn(true);
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			/** 将音频设备切换至Call状态，使用听筒 **/
			try {
				if (null != audioManager) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRestart() {
		// Registers this activity as the chat listener again and creates a new recorder, then sets
		// speaker output, undoing any earpiece mode left by the sensor.
		super.onRestart();
		initQihuaJni();
		changeOutputMode(true);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The unread shortcut becomes visible only when the slide-in ends; any other animation
		// ending hides it.
		if (animation == showMenuAnimation) {
			tv_lastUnReadMsg.setVisibility(View.VISIBLE);
		} else {
			tv_lastUnReadMsg.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * 转发消息后，若转发目标为当前会话则刷新消息列表
	 * chosedPhoneAccount
	 */
	public void addForwardMsg(String chosedPhoneAccount) {
		// Reloads the list only when the forward target equals this conversation's account; an
		// empty account on either side never matches.
		String user = "";
		if (userInfor != null) {
			user = userInfor.Account;
		} else if (chatGroup != null) {
			user = chatGroup.GroupAccount;
		}
		if (!TextUtils.isEmpty(chosedPhoneAccount)
				&& !TextUtils.isEmpty(user)
				&& chosedPhoneAccount.equals(user)) {
			getRefrushMessageDatas();
		}
	}


	/**
	 * 返回键时保存草稿
	 * @param keyCode
	 * @param event
	 * @return
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the draft when this method receives the back key, before the default handling
		// runs.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				saveDraft();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }
}
