/*
 * Shows a confirmation screen for a phone conference: it builds the participant list from a chat
 * group or from a passed "data" list, preselects who may join, and lets the user toggle
 * select-all, add people through another screen and start the call. The people shown live in
 * arrayList, while the accounts chosen live in MapSelecet; both feed getSelectedList, getConfTels
 * and the select-all state. initView must run before initData, because initData writes to
 * checkBox, listView and editText. Pressing the start button sends the native CreateConf request,
 * and the answer arrives later in HanderRecvMsg as command 200301, which either opens
 * MeettingStarting or shows an error.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.DialogUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class ConfirmationMeetingInforAcitvity extends BaseActivity implements DialogUtil.DoialogUtilListener, View.OnClickListener{

	
	private DragListView listView;
	private ConfirmationMeetingAdapter adapter;
	private TextView number;
	private int groupMemberCount = 0 ;
	private UserInfor userInfor;
	/**
	 * Own user id from the native layer, set in initData and compared with each person's UserID to
	 * find the user's own entry.
	 */
	private static int MyUserId;
	


	private ImageView iv_add;
	//最多可选择的人员数目
	private int selectMaxNum = 8;
	private String teString;
	private String contentTxt;
	private DialogUtil mDialogUtil;
	//底部确定按钮
	private Button BtnFoot;
	private EditText editText;
	
	//增加会议成员页面的请求码
	public static final int MEETING_STARTING_RESULT = 10090;
	/**
	 * People shown on this screen; initData replaces it and moves the user's own entry to index 0.
	 */
	public ArrayList<SelectMeetingPerson> arrayList = new ArrayList<>();
	/**
	 * Accounts currently chosen to join; initData puts the user's own account at index 0.
	 */
	public ArrayList<String> MapSelecet = new ArrayList<>();
	/**
	 * Handed to the adapter in its constructor.
	 */
	public ArrayList<String> mustSelectMap = new ArrayList<>();
	
	public CheckBox checkBox;
	private int confType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_confirmation);
		// Only type 0 sends a CreateConf request when the start button is pressed.
		confType = getIntent().getIntExtra("confType",0);
		initView();
		initData(0);
		MLog.i("node","initData");
	}

	private void initView() {
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		RelativeLayout rightRel = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		rightRel.setVisibility(View.GONE);
		rightRel.setOnClickListener(this);
		RelativeLayout selectAll = (RelativeLayout) findViewById(R.id.conmeet_layout_selectAll);
		selectAll.setVisibility(View.VISIBLE);
		checkBox = (CheckBox) findViewById(R.id.check_selectAll);
           checkBox.setOnClickListener(checkAllChangeListener);

		    TextView title = (TextView) findViewById(R.id.title_layout_title);
		    
		    title.setText("确认会议信息");
		    mDialogUtil = new DialogUtil(this);
		    mDialogUtil.setmDoialogUtilListener(this);
		    
		listView = (DragListView) findViewById(R.id.listview_conmeet);

		BtnFoot = (Button) findViewById(R.id.Meeting_btn);
		BtnFoot.setOnClickListener(this);
		// 设置listview禁止下拉刷新
		listView.setRefreshableAndLoadMoreable(false, false);

		editText = (EditText) findViewById(R.id.EditContent);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setVisibility(View.VISIBLE);
		iv_add.setOnClickListener(this);
	}
	
   //全选中联系人
    private View.OnClickListener checkAllChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

			// Checking the box refuses a list larger than selectMaxNum: with 9 people and a limit
			// of 8 it shows a toast and unchecks the box. Otherwise it rebuilds the selection from
			// scratch.
			if (checkBox.isChecked()){
				if (arrayList.size()>selectMaxNum){
					ConUtil.showToast(ConfirmationMeetingInforAcitvity.this,"您选择的成员超过了会议室最多容纳人数"+selectMaxNum+"人");
					checkBox.setChecked(false);
					return;
				}
				MapSelecet.clear();

				//如果为不是会议发起人的联系人或是不能查看被选中的联系人的电话就不能被选中
				//会议发起人可以查看被选中的联系人的电话
				for (int i = 0; i < arrayList.size(); i++) {
					// The own account goes to the front; because initData already moved it to
					// index 0, it stays first.
					if (arrayList.get(i).Account.equals(userInfor.Account)){
						MapSelecet.add(0,arrayList.get(i).Account);
					}else {
						// People with isincompany 0 are chosen only if they have no local record
						// or their phone is visible; any other value is always chosen.
						if (arrayList.get(i).isincompany == 0){
							UserInfor infor = dbSevice.getUserInfor(arrayList.get(i).Account);
							if (infor==null || isPhoneVisible(infor)){
								MapSelecet.add(arrayList.get(i).Account);
							}
						}else {
							MapSelecet.add(arrayList.get(i).Account);
						}
					}
				}
			}else {
				// Unchecking resets the selection to the user's own account alone, but only when
				// the list holds at least one other person; a list holding only the user leaves
				// the selection untouched.
				for (int i=0;i<arrayList.size();i++){
					if (!arrayList.get(i).Account.equals(userInfor.Account)){
						MapSelecet.clear();
						MapSelecet.add(userInfor.Account);
					}
				}
			}
            adapter.notifyDataSetChanged();
        }
    };
    private String  selectedTels = "";
    private ArrayList<SelectMeetingPerson> meetList = new ArrayList<>();
	private void initData(final int type) {
		MyUserId = mQihuaJni.GetUserID();//获得自己的ID编号
		userInfor = dbSevice.getUserInfor(MyUserId);

		// Without a local record for the user, it returns before the adapter is created and before
		// anything is selected.
		if (userInfor==null){
			return;
		}
		ChatGroup group = (ChatGroup) getIntent().getSerializableExtra(
				"chatGroup");

		if (group != null) {
			// The group member count is read from the database only the first time.
			if (groupMemberCount == 0)
				groupMemberCount = dbSevice.GetChatGroupCount(group.GroupID);
			ArrayList<UserInfor> groupperson = dbSevice
					.GetChatGroupAllPerson(group.GroupID,
							group.GroupAccount + "");

			arrayList = new ArrayList<>();
			// Each group member is copied with its Account used as both account and mobile, and
			// isincompany 0.
			for (int i = 0; i < groupperson.size(); i++){
				SelectMeetingPerson person = new SelectMeetingPerson();
				person.isincompany = 0;
				person.name = groupperson.get(i).Name;
				person.Account = groupperson.get(i).Account;
				person.moble = groupperson.get(i).Account;
				arrayList.add(person);
			}
		}

		// A "data" extra replaces any list built from the group.
		if (getIntent().getSerializableExtra("data") != null) {
			arrayList = (ArrayList<SelectMeetingPerson>) getIntent().getSerializableExtra("data");
		}
		// Moves the first entry whose local record matches the user's id to the front, then stops.
		for (int i=0;i<arrayList.size();i++){
			UserInfor infor = dbSevice.getUserInfor(arrayList.get(i).Account);
			if (infor!=null&&infor.UserID==MyUserId){
				SelectMeetingPerson temp= arrayList.get(i);
                arrayList.remove(i);
                arrayList.add(0, temp);
                break;
            }
        }
		adapter = new ConfirmationMeetingAdapter(this,MyUserId,mustSelectMap,userInfor);
		listView.setAdapter(adapter);

		// Preselects others only when the list has 1 to selectMaxNum people; with 10 people and a
		// limit of 8, only the user's own account ends up selected.
		if (arrayList!=null&&arrayList.size()>0&&arrayList.size()<=selectMaxNum){
			for (int i=0;i<arrayList.size();i++){
				//如果为不是会议发起人的联系人或是不能查看被选中的联系人的电话就不能被选中
				//会议发起人可以查看被选中的联系人的电话
				if (!arrayList.get(i).Account.equals(userInfor.Account)){
					if (arrayList.get(i).isincompany == 0){
						UserInfor infor = dbSevice.getUserInfor(arrayList.get(i).Account);
						if (infor==null || isPhoneVisible(infor)){
							MapSelecet.add(arrayList.get(i).Account);
						}
					}else {
						MapSelecet.add(arrayList.get(i).Account);
					}
				}
			}
		}
		// The loop skipped the own account, so adding it here at index 0 does not duplicate it.
		MapSelecet.add(0,userInfor.Account);
		// The box is checked only when every listed person is selected; with 4 listed and one
		// phone hidden, 3 of 4 are selected, so it stays unchecked.
		if (MapSelecet.size()==arrayList.size()){
			checkBox.setChecked(true);
		}else {
			checkBox.setChecked(false);
		}


		adapter.notifyDataSetChanged();

		// 设置会议主题
		contentTxt = getIntent().getStringExtra("content") != null ? getIntent().getStringExtra("content") : "";
		// With people listed but no "content" extra, the subject defaults to the user's name
		// followed by the text meaning "called the meeting".
		if (arrayList != null && arrayList.size() > 0 && contentTxt != null
				&& contentTxt.length() > 0) {
			editText.setText(contentTxt);
		} else if (arrayList!=null&&arrayList.size()>0) {
			editText.setText(userInfor.Name + "召集的会议");
		}
	}
    /**
     * 从会议人列表中移除人员
     * @param name
     */
    public void onClickDeleteBtn(int index, String name) {
        mDialogUtil.show(index, name);
    }

	@Override
	public void sureBtn(int index) {
		// Removes the person at that index from the shown list.
		arrayList.remove(index);
		adapter.notifyDataSetChanged();
		number.setText("(" + arrayList.size() + "/" + selectMaxNum + ")");
	}

	@Override
	public void cancelBtn(int index) {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Meeting_btn:
			// Selecting only yourself gives a size of 1 and is refused.
			if (MapSelecet.size() < 2) {
				ConUtil.showToast(this, "会议人员不能少于2人");
				return;
			} else {

				if (MapSelecet.size() > selectMaxNum) {
					ConUtil.showToast(this,
							"您选择的成员超过了会议室最多容纳人数"
									+ selectMaxNum + "人");
					return;
				}
			}

			teString = editText.getText().toString();
			if (teString == null || teString.trim().length() == 0) {
				// A blank subject falls back to the first listed person's name, which is the
				// user's own entry after initData reorders the list.
				teString = arrayList.get(0).name + "召集的会议";
			}

			// Called for its side effect of filling meetList; the return value is not used.
			getConfTels();
			selectedTels = adapter.getSelectedTel();
			// The loading dialog is closed when the result reaches HanderRecvMsg, or in onStop.
			if (confType == 0){
				mQihuaJni.CreateConf(teString + "" , selectedTels +"");
				showLoadingDialog("请稍等");
			}
			break;

		case R.id.iv_add:
			// Opens the add-member screen with the current selection; its answer comes back
			// through onActivityResult with MEETING_STARTING_RESULT.
			showMeetingAddMemberView(ConfirmationMeetingInforAcitvity.this,2,MEETING_STARTING_RESULT, getSelectedList());
			break;
		case R.id.title_layout_leftRel:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * Fills meetList with the selected people, in the order of arrayList.
	 */
	public String getConfTels()
	{
		meetList.clear();

		for (SelectMeetingPerson person : arrayList) {
			if (MapSelecet.contains(person.Account)) {
				meetList.add(person);
			}
		}

		return null;
	}

	@Override
	public void HanderRecvMsg(int Command, int wParam, int lParm,
			String strValue, String strDate, String strExtend) {
		super.HanderRecvMsg(Command, wParam, lParm, strValue, strDate, strExtend);
		switch (Command) {
			// 创建会议的结果
			case 200301:
				dismissDialog();
				if (meetList != null && meetList.size() > 1) {
					if (wParam == 0) {
						Intent intent = new Intent(this, MeettingStarting.class);
						// The next screen receives the selected people, the subject and the
						// selected numbers.
						intent.putExtra("data", meetList);
						intent.putExtra("meetTheme", teString);
						intent.putExtra("selectedTels", selectedTels);
						startActivity(intent);
						finish();
					} else if (wParam == 1) {
						ConUtil.showToast(this, "连接服务器失败，请检查网络");
					} else {
						ConUtil.showToast(this, "添加用户失败");
					}
				} else {
					ConUtil.showToast(this, "参会人员不能小于两人");
					mQihuaJni.CloseConf();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStop() {
		dismissDialog();
		super.onStop();
	}
	/**
	 * True when the native PhoneVisible call returns 1 for either mode 0 or mode 2.
	 */
	public boolean isPhoneVisible(UserInfor user){
		return mQihuaJni.PhoneVisible(user.UserID,0)==1
				|| mQihuaJni.PhoneVisible(user.UserID,2)==1;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// New accounts are appended to the list and selected; listed but unselected ones are
		// selected. Example: returned A (listed, unselected) and B (new) results in A selected,
		// and B appended and selected.
		if (resultCode == RESULT_OK && requestCode == MEETING_STARTING_RESULT) {
			ArrayList<SelectMeetingPerson> mapSelected = (ArrayList)data.getSerializableExtra("data");
            ArrayList<SelectMeetingPerson> morePerson = new ArrayList<>();
			for (SelectMeetingPerson person : mapSelected) {
				if (!isPersonInMeeting(person.Account)) {
                    morePerson.add(person);
					MapSelecet.add(person.Account);
				}else{
					if (!MapSelecet.contains(person.Account)){
						MapSelecet.add(person.Account);
					}
				}
			}
            arrayList.addAll(morePerson);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear search by Account over the shown list.
	 */
	private boolean isPersonInMeeting(String acc) {
		boolean exited = false;
		for (SelectMeetingPerson person : arrayList) {
			if (person.Account.equals(acc)) {
				exited = true;
				break;
			}
		}
		return exited;
	}

	/**
	 * Returns the listed people whose accounts are selected, in the order of the list; this is
	 * sent to the add-member screen.
	 */
	private ArrayList<SelectMeetingPerson> getSelectedList() {
		ArrayList<SelectMeetingPerson> selectedList = new ArrayList<>();
		for (SelectMeetingPerson person : arrayList) {
			if (MapSelecet.contains(person.Account)){
				selectedList.add(person);
			}
		}

		return selectedList;
	}
}
