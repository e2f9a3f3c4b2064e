/*
 * Base screen for writing meeting minutes. It binds the form views, handles their clicks, and
 * collects recipients, the meeting type, an associated notice and up to three attachments.
 * Subclasses supply the steps that load, save and send. Recipient choice, the associated-notice
 * picker and the file picker all return through onActivityResult, where the request code tells
 * them apart. The back key and the title's left button both lead to setDraft(), and the right
 * button leads to sendMinute().
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.SendFileListAdapter;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.helpers.RecvUserHelper;
import com.ixvivik.qihua.soft.meetingManager.MeetingNoticeUtils;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.WidgetUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAddMinuteActivity extends BaseActivity implements View.OnClickListener,
		SendFileListAdapter.DelePositionListener {

	/**
	 * Request code whose result carries the chosen notice id in the associateId extra.
	 */
	protected static final int ADD_RELATIVE_NOTICE_REQUEST_CODE = 500;

	protected RelativeLayout titleleft;
	protected TextView titleTv;

	protected RelativeLayout titleright;
	protected TextView sendTv;

	protected RelativeLayout set_fsfw;
	protected TextView fsfwName;// 发送范围
	protected TextView fsfw_person_count;// 发送的人数
	protected RecvUserHelper fsfwHelper;
	protected ClearEditText minute_title;
	protected TextView minute_start;
	protected ClearEditText minute_address;
	protected TextView minute_conf_type;
	protected TextView deleteAssociate, relative_notice_name;
	protected RelativeLayout meeting_type_spinner;
	private RelativeLayout minute_relative_notice_parent;
	protected ImageView relative_notice_add;
	protected TextView minute_join;
	protected EditText minute_join_content;
	protected EditText minute_edit_content;
	protected RelativeLayout minute_start_parent;
	protected MeetingNoticeUtils meetingNoticeUtils;

	protected RelativeLayout add_attachment_layout;
	protected MyListView lv_attachment_file;
	protected SendFileListAdapter fileAdapter;
	private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;
	/**
	 * Attachment paths shown by fileAdapter; addAttachment refuses to add a fourth.
	 */
	protected List<String> flieList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_minute);
		sethideInputOnTouchOutside(true);
		setSwipeBackEnable(false);
		checkNotice(false);

		fsfwHelper = new RecvUserHelper();
		meetingNoticeUtils = new MeetingNoticeUtils(this);
		// init() runs before initView(), so subclass code in init cannot use the view fields yet
		// because they are still null.
		init();
		initView();
		// Set only after setup completes; it is the static flag on MeetingNoticeUtils and is not
		// reset in this class.
		MeetingNoticeUtils.isAddMinute = true;
	}

	private void initView() {
		configTitle();

		set_fsfw = (RelativeLayout) findViewById(R.id.set_fsfw);
		set_fsfw.setOnClickListener(this);
		fsfw_person_count = (TextView) findViewById(R.id.fsfw_person_count);
		fsfwName = (TextView) findViewById(R.id.fsfw_name);

		minute_title = (ClearEditText) findViewById(R.id.minute_title);
		minute_start = (TextView) findViewById(R.id.minute_start);
		minute_address = (ClearEditText) findViewById(R.id.minute_address);
		minute_conf_type = (TextView) findViewById(R.id.minute_conf_type);

		deleteAssociate = (TextView) findViewById(R.id.relative_notice_delete);
		relative_notice_name = (TextView) findViewById(R.id.relative_notice_name);
		deleteAssociate.setOnClickListener(this);

		meeting_type_spinner = (RelativeLayout) findViewById(R.id.meeting_type_spinner);
		meeting_type_spinner.setOnClickListener(this);

		minute_relative_notice_parent = (RelativeLayout) findViewById(R.id.minute_relative_notice_parent);
		relative_notice_add = (ImageView) findViewById(R.id.relative_notice_add);
		minute_relative_notice_parent.setOnClickListener(this);

		minute_join = (TextView) findViewById(R.id.minute_join);
		minute_join.setOnClickListener(this);
		minute_join_content = (EditText) findViewById(R.id.minute_join_content);
		minute_edit_content = (EditText) findViewById(R.id.minute_edit_content);

		minute_start_parent = (RelativeLayout) findViewById(R.id.minute_start_parent);
		minute_start_parent.setOnClickListener(this);

		// When the participants editor loses focus it collapses back into the shortened
		// minute_join label; when it gains focus the label is hidden.
		minute_join_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setJoinUser(hasFocus);
			}
		});

		add_attachment_layout = (RelativeLayout) findViewById(R.id.add_attachment_layout);
		add_attachment_layout.setOnClickListener(this);
		lv_attachment_file = (MyListView) findViewById(R.id.lv_attachment_file);
		lv_attachment_file.setVisibility(View.VISIBLE);
		fileAdapter = new SendFileListAdapter(this, flieList, this);
		lv_attachment_file.setAdapter(fileAdapter);

		// restoreMinute runs only after every view and the adapter exist; clearFocus then leaves
		// the cursor at the end of the content field.
		restoreMinute();
		clearFocus();
	}

	private void setJoinUser(boolean hasFocus) {
		if (hasFocus) {
			minute_join.setVisibility(View.GONE);
		} else {
			minute_join.setVisibility(View.VISIBLE);
			String join = minute_join_content.getText().toString();
			minute_join_content.setVisibility(View.GONE);
			minute_join.setText(getSubString(minute_join, join));
		}
	}

	/**
	 * Returns content unchanged unless it measures over 1.6 times the screen width minus 20dp, and
	 * otherwise cuts it in proportion and appends "...".
	 */
	protected String getSubString(TextView text, String content) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		float textWidth = text.getPaint().measureText(content);// 获取文本需要的长度
		// 获取可用的长度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float enableDisplayWidth = dm.widthPixels - WidgetUtil.Dp2Px(this, 20.0F);
		float rate = textWidth / enableDisplayWidth;
		if (rate > 1.6F) {
			// 超过 1.6 倍可用宽度时需要进行裁剪
			int a = (int) (content.length() * 1.6F * enableDisplayWidth / textWidth);
			return content.substring(0, a) + "...";
		} else {
			return content;
		}
	}

	private void configTitle() {

		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		titleleft.setOnClickListener(this);
		titleright.setOnClickListener(this);

		titleright.setVisibility(View.VISIBLE);

		sendTv = (TextView) findViewById(R.id.tvRight);
		titleTv = (TextView) findViewById(R.id.title_layout_title);

		sendTv.setVisibility(View.VISIBLE);
		titleTv.setText("会议纪要");
		sendTv.setText("发送");
		sendTv.setTextSize(16f);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			// The left title button saves a draft rather than just closing the screen.
			setDraft();
			break;
		case R.id.title_layout_rightRel:
			sendMinute();
			break;
		case R.id.set_fsfw:
			// A second tap in quick succession is ignored, so the recipient chooser is not opened
			// twice.
			if (FastClickUtil.isFastClick()) {
				break;
			}
			fsfwHelper.chooseUser(this, Message_Choose.class, "confNoticeSummary");
			break;

		case R.id.minute_start_parent:
			setStartTime();
			break;
		case R.id.minute_relative_notice_parent:
			associateNotice();
			break;
		case R.id.relative_notice_delete:
			deleteAssociateNotice();
			break;
		case R.id.meeting_type_spinner:
			selectMeetingType();
			break;
		case R.id.minute_join:
			editJoinUser();
			break;
		case R.id.add_attachment_layout:
			addAttachment();
			break;

		default:
			break;
		}
	}

	private void addAttachment() {
		// Three is the limit and is checked before the picker opens; the result arrives under
		// REQUEST_CODE_ATTACHMENT_FILE.
		if (flieList.size() == 3) {
			showToast("附件不能大于3个");
			return;
		}
		Intent intent = new Intent(this, FileChooserManageActivity.class);
		intent.putExtra("type", "attachment");
		startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FILE);
	}

	private void selectMeetingType() {
		// A "其他" entry with typeId 0 is appended to the fetched list on every call; if there are
		// no stored types the list has one entry and the popup does not open.
		ArrayList<ConfNoticeType> confNoticeTypes = dbSevice.getConfNoticeType();
		ConfNoticeType noticeType = new ConfNoticeType();
		noticeType.typeId = 0;
		noticeType.typeName = "其他";
		confNoticeTypes.add(noticeType);
		meetingNoticeUtils.showMeetingTypePop(meeting_type_spinner, minute_conf_type, confNoticeTypes);
	}

	private void clearFocus() {
		minute_title.clearFocus();
		minute_address.clearFocus();
		minute_title.setClearIconVisible(false);
		minute_address.setClearIconVisible(false);
		minute_edit_content.requestFocus();
		minute_edit_content.setSelection(minute_edit_content.getText().length());
	}

	private void editJoinUser() {
		minute_join.setVisibility(View.GONE);

		minute_join_content.setVisibility(View.VISIBLE);
		minute_join_content.requestFocus();
		minute_join_content.setSelection(minute_join_content.getText().length());
		ConUtil.showKeyBoard(getApplicationContext(), minute_join_content);
	}

	protected void setDeptLabelText() {
		String label = fsfwHelper.getLabel();
		int count = fsfwHelper.getCount();
		fsfwName.setText((" " + label));
		// The person count is shown only for more than one recipient, and is blank otherwise.
		String tv_count = count > 1 ? count + "人" : "";
		fsfw_person_count.setText(tv_count);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12 && resultCode == RESULT_OK && resultCode == RESULT_OK) {
			// Takes a shallow clone of the chooser's static selection, so later changes to that
			// list do not change the helper's list.
			fsfwHelper.setWorksArray((ArrayList) ChooseHelper.allSelectedUser.clone());
			// 刷新人数和名称
			setDeptLabelText();
		}
		if (requestCode == ADD_RELATIVE_NOTICE_REQUEST_CODE && data != null) {
			// 0 is the default when the extra is missing and is treated as no notice chosen.
			int associateId = data.getIntExtra("associateId", 0);
			if (associateId != 0) {
				setAssociateNotice(dbSevice.getNoticeById(associateId));
			}
		}
		if (requestCode == REQUEST_CODE_ATTACHMENT_FILE) {
			// Result 10010 carries a Document in the "file" extra. RESULT_OK carries a URI: its
			// string loses the first seven characters and the rest is URL-decoded into a path.
			if ((resultCode == RESULT_OK) || (resultCode == 10010)) {
				String sourcePath = "";
				try {
					if (resultCode == 10010) {
						if (data != null) {
							Document file = (Document) data.getSerializableExtra("file");
							sourcePath = file.filePath;
						}
					} else {
						sourcePath = Uri.decode(data.getData().toString().substring(7));
					}
				} catch (Exception e) {
					// 路径获取失败时保持为空，下面按空附件处理
				}
				// Any failure leaves sourcePath empty; new File("").length() is 0, so that case
				// ends at the zero-size toast and no attachment is added.
				File file = new File(sourcePath);
				if (file.length() == 0) {
					Toast.makeText(this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
					return;
				}
				setAttachment(sourcePath);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not finished here and setDraft
		// decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setDraft();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds recipients from comma-separated department ids (all users of each department) and
	 * then from user ids. Users already seen in the id list are skipped, but users who were
	 * already added through a department are not removed.
	 */
	protected ArrayList<UserInfor> getRecvUsersFromNotice(String depts, String users) {
		ArrayList<UserInfor> recvUsers = new ArrayList<>();
		if (!TextUtils.isEmpty(depts)) {
			String[] deptIds = depts.split(",");
			// The try wraps the whole loop, so one unparsable department id stops the remaining
			// ones while keeping users already added.
			try {
				for (int i = 0; i < deptIds.length; i++) {
					int deptId = Integer.parseInt(deptIds[i]);
					recvUsers.addAll(dbSevice.getAllUserInDept(deptId));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(users)) {
			String userIdList = "";
			String[] userIds = users.split(",");
			for (int i = 0; i < userIds.length; i++) {
				String userId = userIds[i];
				// 已添加过的用户跳过（按完整 id 匹配）
				if ((userIdList + ",").contains("," + userId + ",")) {
					continue;
				}
				userIdList = userIdList + "," + userId;
				// Outside any try, so a non-numeric user id throws out of this method.
				int user_id = Integer.valueOf(userId);
				UserInfor user = dbSevice.getUserInfor(user_id);
				if (user != null) {
					recvUsers.add(user);
				}
			}

		}
		return recvUsers;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the chooser's static selection so the next choose screen does not start with
		// these users.
		ChooseHelper.clearAllSelectedUser();
	}

	/**
	 * Called from onCreate before any view is looked up.
	 */
	protected abstract void init();

	protected abstract void setStartTime();

	protected abstract void associateNotice();

	/**
	 * Receives the Notice loaded for a non-zero associateId returned under
	 * ADD_RELATIVE_NOTICE_REQUEST_CODE.
	 */
	protected abstract void setAssociateNotice(Notice notice);

	protected abstract void deleteAssociateNotice();

	protected abstract void setDraft();

	protected abstract void sendMinute();

	/**
	 * Called at the end of view setup, so every view field is bound by then.
	 */
	protected abstract void restoreMinute();

	/**
	 * Receives the path of a file whose length is not zero.
	 */
	protected abstract void setAttachment(String s);

}
