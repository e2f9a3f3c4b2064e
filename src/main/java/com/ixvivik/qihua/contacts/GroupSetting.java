/*
 * Settings screen for either a one-to-one chat or a group chat, chosen by which intent extra is
 * present. onCreate sets up the views, then initData loads the member grid on a worker thread and
 * hands the list to the adapter on the UI thread. Group actions (rename, do-not-disturb, the leave
 * restriction, adding members, handing over management, dissolving, leaving) are sent as requests
 * through mQihuaJni. Their results come back as numbered logicid values in HanderRecvMsg, which
 * closes the loading dialog and then refreshes the views or finishes. The caller learns the
 * outcome through result codes such as SEACH_MESSAGE, LEVEAGROUP and 100099.
 */
package com.ixvivik.qihua.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.CreatgroupListener;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MyGridView;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

//群聊设置
public class GroupSetting extends BaseActivity implements View.OnClickListener,
        CreatgroupListener, SwitchButton.OnCheckedChangeListener {
    /**
     * Request code for the member picker opened by the transfer row. onActivityResult matches it,
     * reads the chosen "user" extra and hands management of the group to that account.
     */
    public static final int GROUP_CHOOSE_PERSON = 154;
    /**
     * Result code returned to the caller when the view-history row is tapped. This screen sets it
     * and finishes at once; it does no searching itself.
     */
    public static final int SEACH_MESSAGE = 777;  //查看
    private TextView groupChat_count;
    private UserInfor userInfor;
    private MyGridView gView;
    private RelativeLayout setting_group_parent, groupChat_count_layout, update_chatgroup;
    private LinearLayout setting_user_parent, ll_manger_all;
    private RelativeLayout setting_user_info_parent, rl_istop, rl_exit;
    private RelativeLayout rl_dismiss, rl_transfer;
    private ImageView setting_user_icon;
    private TextView setting_user_name, setting_user_position, setting_create_group;
    /**
     * Holds the last name typed into the rename dialog. It is sent with ModifyGroup only after
     * passing the empty check and the 16-character check.
     */
    public String str1 = "";
    private ChatGroup chatGroup;
    private UserInfor MyUser;
    /**
     * Members shown in the grid. A worker thread fills or replaces the list, and the UI thread
     * hands it to the adapter.
     */
    ArrayList<UserInfor> arrayList = new ArrayList<UserInfor>(); //群成员列表
    /**
     * Copy of the picker's selection taken from ChooseHelper. It is cleared before each copy and
     * again when the server rejects the add.
     */
    ArrayList<UserInfor> tempList = new ArrayList<UserInfor>(); //选中的人员
    /**
     * Count read from the database. In group mode this count, not the list size, decides whether
     * the member-count row appears.
     */
    private int groupMemberCount = 0; //群成员数量
    private Button qiut;
    TextView title, update_arrow;
    private TextView TXTnotifi;
    private ChatGroupSettingAdapter settingAdapter;
    /**
     * Result code set after the server confirms leaving, so the caller can tell the user is no
     * longer in the group.
     */
    public static final int LEVEAGROUP = 1022;
    /**
     * One edit dialog is reused for every rename. The callback reads its content field back.
     */
    UIAlertViewEdit viewedit = new UIAlertViewEdit();
    private SwitchButton istop, mode, exit;
    private boolean isModeFlag = false; //免打扰
    private boolean isExitFlag = false; //退出按钮
    /**
     * Cached group flags. modeId 1 means do-not-disturb is on; forbid 0 means members may leave,
     * shown as a checked exit switch. A rename sends both unchanged, so they must match the server
     * when it runs.
     */
    int modeId = 0;
    int forbid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // The "UserInfor" extra selects one-to-one mode, with the peer taken from "ToUserInfor".
        // Otherwise "chatGroup" selects group mode, and the current user comes from QIhuaAPP.
        if (getIntent().getSerializableExtra("UserInfor") != null) {
            userInfor = (UserInfor) getIntent().getSerializableExtra("ToUserInfor");
            MyUser = (UserInfor) getIntent().getSerializableExtra("UserInfor");
        } else if (getIntent().getSerializableExtra("chatGroup") != null) { //群聊
            findViewById(R.id.LayoutGroupTop).setVisibility(View.GONE);
            chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
            MyUser = QIhuaAPP.getUserInfor(this);
        }
        // initView must run first because it creates settingAdapter. The worker-thread callbacks
        // started by initData pass the members to that adapter.
        initView();
        initData();
        // The switch listeners are attached only after initView has set the switches from stored
        // flags. That way those programmatic setChecked calls cannot reach onCheckedChanged and
        // send ModifyGroup.
        mode.setOnCheckedChangeListener(this);
        exit.setOnCheckedChangeListener(this);
    }

    /**
     * Shows a loading dialog that the member-loading callback closes. HanderRecvMsg calls this
     * again after adds, removals, renames and transfers to refresh the grid.
     */
    private void initData() {
        showLoadingDialog("请稍后...");
        if (getIntent().getSerializableExtra("UserInfor") != null) {
            setUerinforMemberCount();
            setSingleUserView();
        } else if (getIntent().getSerializableExtra("chatGroup") != null) {
            setgroupMemberCount();
        }
    }

    /**
     * In one-to-one mode the grid holds only the current user from QIhuaAPP. The count row needs
     * more than 10 entries, so with that single entry it stays hidden.
     */
    private void setUerinforMemberCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                arrayList.clear();
                arrayList.add(QIhuaAPP.getUserInfor(getApplicationContext()));
                // Views and the adapter may be touched only on the main thread, so the result is
                // posted back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        settingAdapter.setData(arrayList);
                        if (arrayList.size() > 10) {
                            groupChat_count_layout.setVisibility(View.VISIBLE);
                            groupChat_count.setText("讨论组成员(" + arrayList.size() + ")");
                        } else {
                            groupChat_count_layout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the stored count and member list for chatGroup.GroupID off the main thread, then
     * updates the grid and count row on the UI thread. The row appears only above 10: for example,
     * 12 members shows "讨论组成员(12)", while 8 hides the row.
     */
    private void setgroupMemberCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                groupMemberCount = dbSevice.GetChatGroupCount(chatGroup.GroupID);
                // Replaces the field with the list returned by the database instead of refilling
                // it. The UI callback reads the field afterwards, so it sees the new list.
                arrayList = dbSevice.GetChatGroupPerson(chatGroup.GroupID, ""
                        + chatGroup.UserAccount, 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        settingAdapter.setData(arrayList);
                        if (groupMemberCount > 10) {
                            groupChat_count_layout.setVisibility(View.VISIBLE);
                            groupChat_count.setText("讨论组成员(" + groupMemberCount + ")");
                        } else {
                            groupChat_count_layout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Looks up each view once and wires the clicks, then picks the one-to-one or group layout from
     * the intent extras.
     */
    private void initView() {
        update_arrow = (TextView) findViewById(R.id.update_arrow);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
        qiut = (Button) findViewById(R.id.qiut);
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("工作群设置");
        //消息提醒设置
        findViewById(R.id.setting_setrel).setOnClickListener(this);
        TXTnotifi = (TextView) findViewById(R.id.TXTnotifi);
        //查看消息记录
        findViewById(R.id.setting_seeMessage).setOnClickListener(this);
        //清空消息记录
        findViewById(R.id.setting_cleanMessage).setOnClickListener(this);
        update_chatgroup = (RelativeLayout) findViewById(R.id.update_chatgroup);
        groupChat_count = (TextView) findViewById(R.id.groupChat_count);
        groupChat_count_layout = (RelativeLayout) findViewById(R.id.groupChat_count_layout);
        groupChat_count_layout.setOnClickListener(this);
        setting_group_parent = (RelativeLayout) findViewById(R.id.setting_group_parent);
        setting_user_parent = (LinearLayout) findViewById(R.id.setting_user_parent);
        setting_user_info_parent = (RelativeLayout) findViewById(R.id.setting_user_info_parent);
        setting_user_icon = (ImageView) findViewById(R.id.setting_user_icon);
        setting_user_name = (TextView) findViewById(R.id.setting_user_name);
        setting_user_position = (TextView) findViewById(R.id.setting_user_position);
        setting_create_group = (TextView) findViewById(R.id.setting_create_group);
        findViewById(R.id.qiut).setOnClickListener(this);
        gView = (MyGridView) findViewById(R.id.gridView1);
        istop = (SwitchButton) findViewById(R.id.istop);
        mode = (SwitchButton) findViewById(R.id.mode);
        exit = (SwitchButton) findViewById(R.id.exit);
        rl_istop = (RelativeLayout) findViewById(R.id.rl_istop);
        rl_istop.setVisibility(View.GONE); //置顶选项隐藏
        rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
        rl_transfer = (RelativeLayout) findViewById(R.id.rl_transfer);
        rl_dismiss = (RelativeLayout) findViewById(R.id.rl_dismiss);
        ll_manger_all = (LinearLayout) findViewById(R.id.ll_manger_all);
        rl_transfer.setOnClickListener(this);
        rl_dismiss.setOnClickListener(this);
        istop.setOnCheckedChangeListener(this);
        if (getIntent().getSerializableExtra("UserInfor") != null) {
            setUserinfroContent();
        } else if (getIntent().getSerializableExtra("chatGroup") != null) {
            setGroupContent();
        }
        // No member load has started yet, so the list is still empty here and the row starts
        // hidden. The loaders update it later.
        if (arrayList.size() > 10) {
            groupChat_count_layout.setVisibility(View.VISIBLE);
            groupChat_count.setText("讨论组成员(" + arrayList.size() + ")");
        } else {
            groupChat_count_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the peer's card: the name with "(已删除)" appended when Deleted is 1, the position, and a
     * round avatar loaded by Glide with a placeholder. The avatar URL joins the server prefix
     * chosen for the icon with the icon path.
     */
    private void setSingleUserView() {
        setting_user_parent.setVisibility(View.VISIBLE);
        setting_group_parent.setVisibility(View.GONE);
        setting_user_icon = (ImageView) findViewById(R.id.setting_user_icon);
        setting_user_name = (TextView) findViewById(R.id.setting_user_name);
        setting_user_position = (TextView) findViewById(R.id.setting_user_position);
        setting_create_group = (TextView) findViewById(R.id.setting_create_group);
        String username = userInfor.Name;
        if (userInfor.Deleted == 1) {
            username += "(已删除)";
        }
        setting_user_name.setText(username);
        setting_user_position.setText(userInfor.Position);
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(setting_user_icon);
        // Tapping the card opens the peer's profile, subject to the Deleted check in onClick.
        // Tapping the create label starts adding members starting from this peer.
        setting_create_group.setOnClickListener(this);
        setting_user_info_parent.setOnClickListener(this);
    }

    /**
     * Hides the group-only controls (quit button, manager block, notification row, rename row) and
     * builds the adapter in non-group mode with no group.
     */
    private void setUserinfroContent() {
        findViewById(R.id.qiut).setVisibility(View.GONE);
        title.setText("聊天设置");
        rl_istop.setVisibility(View.GONE);
        ll_manger_all.setVisibility(View.GONE);
        findViewById(R.id.setting_setrel).setVisibility(View.GONE);
        update_chatgroup.setVisibility(View.GONE);
        findViewById(R.id.LayoutGroupTop).setVisibility(View.GONE);
        TXTnotifi.setVisibility(View.GONE);
        settingAdapter = new ChatGroupSettingAdapter(GroupSetting.this, false, null);
        gView.setAdapter(settingAdapter);
    }

    /**
     * Sets up the group layout from values held by mQihuaJni. It runs again after manager changes,
     * rebuilding the adapter each time. Managers get the manager block with switches matching
     * modeId and forbid. For other members, the quit button shows only when do-not-disturb is on
     * and leaving is allowed, and the rename row is enabled only when do-not-disturb is on.
     */
    private void setGroupContent() {
        findViewById(R.id.LayoutGroupTop).setVisibility(View.GONE);
        update_chatgroup.setVisibility(View.VISIBLE);
        update_chatgroup.setOnClickListener(this);
        // Show type 0 means receive with an alert and 1 means receive silently. Any other value
        // leaves the label as it was.
        if (mQihuaJni.GetGroupMsgShowType(chatGroup.GroupAccount + "") == 0) {
            TXTnotifi.setText("接收并提醒");
        } else if (mQihuaJni.GetGroupMsgShowType(chatGroup.GroupAccount + "") == 1) {
            TXTnotifi.setText("接收不提醒");
        }
        title.setText("讨论组设置");
        qiut.setText("退出讨论组");
        String str = mQihuaJni.GetGroupName(chatGroup.GroupAccount);
        // Names longer than 6 characters are cut: a 9-character name shows its first 6 characters
        // followed by "...".
        if (str != null && str.length() > 6) {
            update_arrow.setText(str.substring(0, 6) + "...");
        } else {
            update_arrow.setText(str);
        }
        TextView mes_set = (TextView) findViewById(R.id.mes_receive_set);
        mes_set.setText("消息免打扰");
        modeId = mQihuaJni.GroupMode(chatGroup.GroupID); //免打扰标识
        forbid = mQihuaJni.GroupForbidExit(chatGroup.GroupID); //退群标识
        // IsGroupManager returning 1 marks the current account as a manager, which reveals the
        // manager block.
        if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount, mQihuaJni.GetUserAccount()) == 1) { //判断自己是不是管理员
            ll_manger_all.setVisibility(View.VISIBLE);
            MLog.i("aaa", " ChatGroup mode== " + modeId + "---forbidexit ==" + forbid);
            // With do-not-disturb on, the exit-restriction row appears and its switch is checked
            // only when forbid is 0. With it off, the row is hidden.
            if (modeId == 1) { //免打扰
                mode.setChecked(true);
                rl_exit.setVisibility(View.VISIBLE);
                if (forbid == 0) {
                    exit.setChecked(true);
                } else {
                    exit.setChecked(false);
                }
            } else {
                rl_exit.setVisibility(View.GONE);
                mode.setChecked(false);
                if (forbid == 1) {
                    exit.setChecked(false);
                } else {
                    exit.setChecked(true);
                }
            }
        } else {
            MLog.i("aaa", " 非管理员 modeId== " + modeId + "---forbidexit ==" + forbid);
            if (modeId == 1) { //免打扰
                modeState(true);
                //免打扰并禁止退群  退出讨论组消失
                if (forbid == 0) {  //允许退群
                    qiut.setVisibility(View.VISIBLE);
                } else {
                    qiut.setVisibility(View.GONE);
                }
            } else {
                qiut.setVisibility(View.GONE);
                modeState(false);
            }
            ll_manger_all.setVisibility(View.GONE);
        }
        //群聊
        settingAdapter = new ChatGroupSettingAdapter(GroupSetting.this, true, chatGroup);
        gView.setAdapter(settingAdapter);
    }

    //群里添加用户信息
    public void addUserInfo() {
        // Type 1 starts from the one-to-one peer's account with no name; type 2 starts from the
        // group account and name. With neither set, nothing happens.
        if (userInfor != null) {
            showChatGroupAddMemberView(GroupSetting.this, 1, userInfor.Account, "");
        } else if (chatGroup != null) {
            showChatGroupAddMemberView(GroupSetting.this, 2, chatGroup.GroupAccount,
                    chatGroup.Groupname);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the listener reference held on mQihuaJni before the activity is torn down.
        mQihuaJni.creatgroupListener = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 returns from the people picker. The selection is read from
        // ChooseHelper.allSelectedUser, not from the intent data.
        if (requestCode == 1001
                && resultCode == RESULT_OK) {
            tempList.clear();
            tempList.addAll(ChooseHelper.allSelectedUser);
            if (tempList.size() == 0) {
                ConUtil.showToast(GroupSetting.this, "请选择人员");
                return;
            }
            String AccountString = "";
            // Joins the accounts with commas: users a, b and c give "a,b,c". The first entry is
            // stored alone, so no leading comma appears.
            for (int i = 0; i < tempList.size(); i++) {
                UserInfor userInfor = tempList.get(i);
                if (AccountString.equals("")) {
                    AccountString = userInfor.Account;
                } else {
                    AccountString = AccountString + "," + userInfor.Account;
                }
            }
            // The server's reply arrives in HanderRecvMsg as 200205, which closes the "添加中..."
            // dialog.
            mQihuaJni.GroupAddUser(chatGroup.GroupAccount + "", AccountString + "");
            showLoadingDialog("添加中...");

        } else if (requestCode == GROUP_CHOOSE_PERSON && data != null &&
                data.getSerializableExtra("user") != null) { //转让权限
            // The member picker returns the new manager, and the reply comes back as 200210.
            UserInfor user = (UserInfor) data.getSerializableExtra("user");
            MLog.i("aaa", "user.account" + user.Account);
            MLog.i("aaa", "chargroupid" + chatGroup.GroupID);
            mQihuaJni.GroupChangeManager(chatGroup.GroupAccount, user.Account);
        }
    }

    //清空消息
    public void showCleanDataOut() {
        // The dialog is shown before its window content is replaced, because an AlertDialog
        // installs its own layout when first shown. Clearing FLAG_ALT_FOCUSABLE_IM lets the window
        // interact with the input method.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.set_logout_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        dialogTitle.setText("清空聊天记录");
        TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
        dialogContent.setText("您确定要清空聊天记录吗？");
        Button cancleBtn = (Button) view.findViewById(R.id.set_logout_dialog_item_cancleBtn);
        Button sureBtn = (Button) view.findViewById(R.id.set_logout_dialog_item_sureBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Group mode clears the group's messages by group account. One-to-one mode clears
                // the messages between MyUser and the peer.
                if (chatGroup != null) {
                    dbSevice.DeleteGroupMessageId(chatGroup.GroupAccount);
                } else {
                    dbSevice.DeleteUserMessageId(MyUser.Account, userInfor.Account);
                }
                // UI事件
                Intent msgIntent = new Intent();
                // The local broadcast asks the chat screen to reload. Result 100099 tells the
                // caller the history was cleared.
                msgIntent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
                LocalBroadcastManager.getInstance(GroupSetting.this).sendBroadcast(msgIntent);
                alertDialog.cancel();
                setResult(100099);
                finish();
            }
        });
    }

    //消息提醒设置
    public void showNewsDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.set_wifi_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);
        final Button linkBtn = (Button) view.findViewById(R.id.set_wifi_dialog_item_linkBtn);
        final Button systemBtn = (Button) view.findViewById(R.id.set_wifi_dialog_item_systemBtn);
        RelativeLayout set_wifi_Btn = (RelativeLayout) view.findViewById(R.id.set_wifi);
        RelativeLayout item_sh_Btn = (RelativeLayout) view.findViewById(R.id.item_system);
        // 设置
        int nType = mQihuaJni.GetGroupMsgShowType(chatGroup.GroupAccount + "");
        // The current show type decides which option is highlighted: 0 highlights the alert
        // option, and any other value highlights the silent one. The row that opens this dialog is
        // hidden in one-to-one mode, so this is reached only in group mode.
        if (nType == 0) {
            linkBtn.setBackgroundResource(R.drawable.select_p);
            systemBtn.setBackgroundResource(R.drawable.select_n);
        } else {
            linkBtn.setBackgroundResource(R.drawable.select_n);
            systemBtn.setBackgroundResource(R.drawable.select_p);
        }
        // Each choice updates the label at once and stores the type through SetGroupMsgShowType.
        // No loading dialog or reply is involved.
        set_wifi_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TXTnotifi.setText("接收并提醒");
                if (chatGroup != null) {
                    mQihuaJni.SetGroupMsgShowType(chatGroup.GroupAccount + "", 0);
                }
                alertDialog.cancel();
            }
        });
        item_sh_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TXTnotifi.setText("接收不提醒");
                if (chatGroup != null) {
                    mQihuaJni.SetGroupMsgShowType(chatGroup.GroupAccount + "", 1);
                }
                alertDialog.cancel();
            }
        });
    }

    /**
     * Moves the first member that IsGroupManager reports as a manager to the front, then stops:
     * [A, B, M, C] becomes [M, A, B, C]. Removing and inserting inside the loop holds only because
     * the method returns right after.
     */
    private void sortMembers() {
        if (chatGroup != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                UserInfor userInfor = arrayList.get(i);
                if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount, userInfor.Account) == 1) {
                    arrayList.remove(i);
                    arrayList.add(0, userInfor);
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click wired in initView and setSingleUserView by view id. Several rows
        // close this screen with a result code instead of doing the work themselves.
        switch (view.getId()) {
            case R.id.title_layout_leftRel: { //返回
                finish();
                break;
            }
            case R.id.setting_setrel: { //消息提醒设置
                showNewsDialog();
                break;
            }
            case R.id.setting_seeMessage: {  //查看
                setResult(SEACH_MESSAGE);
                finish();
                break;
            }
            case R.id.setting_cleanMessage: { //清空
                showCleanDataOut();
                break;
            }
            // Opens the full member list for the group, reached only when the count row is
            // visible.
            case R.id.groupChat_count_layout:
                Intent menberIntent = new Intent(GroupSetting.this, MoreGroupChatPersonActivity.class);
                menberIntent.putExtra("chatGroup", chatGroup);
                startActivity(menberIntent);
                break;
            case R.id.setting_user_info_parent:
                // Taps on a deleted peer's card are ignored, so no profile screen opens for them.
                if (userInfor.Deleted == 0)
                    startActivity(new Intent(GroupSetting.this, UserInforAcitvity.class).putExtra("User", userInfor));
                break;
            case R.id.setting_create_group:
                addUserInfo();
                break;
            case R.id.qiut: {  //退出
                setqiut();
                break;
            }
            case R.id.update_chatgroup: {  //修改讨论组名称
                updatechatgroup();
                break;
            }
            case R.id.rl_transfer: { //权限转让
                // The group is passed along with "account" set to 1. The pick returns through
                // onActivityResult under GROUP_CHOOSE_PERSON.
                Intent intent = new Intent(GroupSetting.this, MoreGroupChatPersonActivity.class);
                intent.putExtra("account", 1);
                intent.putExtra("chatGroup", chatGroup);
                startActivityForResult(intent, GROUP_CHOOSE_PERSON);
                break;
            }
            case R.id.rl_dismiss: { //解散群组
                dimissChatgoup();
                break;
            }
            default:
                break;
        }
    }

    //解散群组
    private void dimissChatgoup() {
        // DropGroup is sent only after the user confirms. Its reply, 200204, closes the loading
        // dialog and finishes on success.
        new UIAlertView().show("", "解散后所有成员将退出讨论组,确定解散吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isPositive) {
                if (isPositive) {
                    showLoadingDialog();
                    mQihuaJni.DropGroup(chatGroup.GroupAccount);
                }
            }
        }, GroupSetting.this);
    }

    //退出群组
    private void setqiut() {
        // isNetworkAvailable returning 0 means no connection, so no leave request is sent.
        int state = Utility.isNetworkAvailable(GroupSetting.this);
        if (state == 0) {
            ConUtil.showToast(GroupSetting.this, "连接服务器失败，请检查网络");
            return;
        }
        new UIAlertView().show("退出", "您确定退出讨论组吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isPositive) {
                if (isPositive) {
                    if (chatGroup != null) {
                        // The reply arrives as 200207. On success it sets LEVEAGROUP as the result
                        // and finishes.
                        mQihuaJni.LeaveGroup(chatGroup.GroupAccount + "");
                    } else {
                        mQihuaJni.LeaveGroup(chatGroup.GroupAccount + "");
                    }
                    showLoadingDialog("退出中...");
                }
            }
        }, GroupSetting.this);
    }

    //修改群名称
    private void updatechatgroup() {
        viewedit.show("修改讨论组名称", null, "取消", "确定", "讨论组名称修改限制16个字", new UIAlertViewEdit.AlertCallBackEdit() {
            @Override
            public void onCallBackEdit(boolean isPositive) {
                if (isPositive) {
                    str1 = viewedit.alertDialog_content.getText().toString();
                    // Accepts 1 to 16 characters: a 16-character name passes because 16 < 17, and
                    // a 17-character name is rejected. The keyboard is hidden before sending, and
                    // the current modeId and forbid go along so the rename keeps both flags.
                    if (str1 != null && !str1.isEmpty()) {
                        if (str1.length() < 17) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(GroupSetting.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(viewedit.alertDialog_content.getWindowToken(), 0);
                            // Reply 200203 closes the loading dialog and, on success, shows the
                            // new name.
                            mQihuaJni.ModifyGroup(chatGroup.GroupAccount, str1, "",
                                    modeId, forbid);
                            showLoadingDialog("修改中，请稍后...");
                        } else {
                            ConUtil.showLongToast(GroupSetting.this, "讨论组名称超过16个字，请重新修改");
                        }
                    } else {
                        ConUtil.showLongToast(GroupSetting.this, "讨论组名称不能为空");
                    }
                } else {
                    // Cancelling also hides the keyboard that the edit field opened.
                    InputMethodManager imm = (InputMethodManager) getSystemService(GroupSetting.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewedit.alertDialog_content.getWindowToken(), 0);
                }
            }
        }, GroupSetting.this);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) { //switchbutton
        // Each switch change sends the group's name, bulletin and both flags in one ModifyGroup
        // call. It shows a loading dialog that a later HanderRecvMsg callback closes.
        int id = view.getId();
        switch (id) {
            case R.id.mode://免打扰
                showLoadingDialog();
                // Turning do-not-disturb on or off unchecks the exit switch and sends forbid as 1,
                // meaning leaving is forbidden. The exit row shows only while do-not-disturb is
                // on.
                exit.setChecked(false);
                this.modeId = isChecked ? 1 : 0;
                if (isChecked) {
                    rl_exit.setVisibility(View.VISIBLE);
                } else {
                    rl_exit.setVisibility(View.GONE);
                }
                MLog.i("aaa", "mode==" + modeId);
                mQihuaJni.ModifyGroup(chatGroup.GroupAccount,
                        mQihuaJni.GetGroupName(chatGroup.GroupAccount),
                        chatGroup.Bulletin, modeId, 1);
                break;
            case R.id.exit://禁止退出讨论组
                showLoadingDialog();
                // A checked exit switch means leaving is allowed, so checked maps to forbid 0 and
                // unchecked maps to 1. modeId is re-read from the mode switch so both flags sent
                // match the screen.
                this.forbid = isChecked ? 0 : 1;
                modeId = mode.isChecked() ? 1 : 0;
                MLog.i("aaa", "exit mode== " + modeId + "---forbidexit ==" + forbid);
                mQihuaJni.ModifyGroup(chatGroup.GroupAccount,
                        mQihuaJni.GetGroupName(chatGroup.GroupAccount),
                        chatGroup.Bulletin, modeId, forbid);
                break;
            case R.id.istop:  //置顶
                break;
        }
    }

    private void modeState(boolean temp) {
        Drawable drawable = getResources().getDrawable(R.drawable.arrow);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without bounds the arrow would draw at zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Enabling the rename row also shows its arrow. Disabling the row removes the arrow so it
        // does not look tappable.
        if (temp) {
            update_chatgroup.setEnabled(true);
            update_arrow.setCompoundDrawables(null, null, drawable, null);
        } else {
            update_chatgroup.setEnabled(false);
            update_arrow.setCompoundDrawables(null, null, null, null);
        }
    }

    //广播获取信息
    @Override
    public void HanderRecvMsg(int logicid, int lParam1, int type, String str,
                              String strAccount, String errormessage) {
        // Replies from mQihuaJni arrive here keyed by logicid. In the handled replies, lParam1 0
        // means success; for adds and removals, 1 means the server could not be reached.
        super.HanderRecvMsg(logicid, lParam1, type, str, strAccount, errormessage);
        switch (logicid) {
            case 100203: //刷新群组信息
                // Reloads the group from the database so later requests use its current Bulletin
                // and other fields.
                if (chatGroup != null) {
                    chatGroup = dbSevice.GetChatGroup(chatGroup.GroupID);
                }
                break;
            case 100301:
                dismissDialog();
                initData();
                // Listeners are detached while setGroupContent resets the switches from stored
                // state, so those setChecked calls do not send ModifyGroup back. They are attached
                // again afterwards.
                mode.setOnCheckedChangeListener(null);
                exit.setOnCheckedChangeListener(null);
                setGroupContent();
                mode.setOnCheckedChangeListener(this);
                exit.setOnCheckedChangeListener(this);
                break;
            case 100302:
                finish();
                break;
            case 200203: //修改群组信息回调
                dismissDialog();
                if (lParam1 == 0) {
                    initData();
                    // strAccount carries the new name here and is shortened as in setGroupContent:
                    // over 6 characters shows the first 6 plus "...".
                    if (strAccount != null && strAccount.length() > 6) {
                        update_arrow.setText(strAccount.substring(0, 6) + "...");
                    } else {
                        update_arrow.setText("" + strAccount);
                    }
                } else {
                    ConUtil.showToast(this, "修改讨论组名称失败");
                }
                break;
            case 200204: //解散群组回调
                dismissDialog();
                if (lParam1 == 0) {
                    showToast("已经成功解散");
                    finish();
                } else {
                    showToast("解散失败");
                }
                break;
            case 200205: //添加人员返回信息
                dismissDialog();
                if (lParam1 == 0) {
                    ConUtil.showToast(this, "添加成功");
                    initData();
                } else if (lParam1 == 1) {
                    ConUtil.showToast(this, "连接服务器失败，请检查网络");
                } else {
                    // A failed add clears the copied selection; a network failure keeps it.
                    tempList.clear();
                    ConUtil.showToast(this, "添加用户失败");
                }
                break;
            case 200206: //删除人员返回信息
                if (lParam1 == 0) {
                    // A successful removal reloads the member grid and count row.
                    initData();
                } else if (lParam1 == 1) {
                    ConUtil.showToast(this, "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(this, "删除用户失败");
                }
                break;
            case 200207: //退出群组回调
                dismissDialog();
                if (lParam1 == 0) {
                    ConUtil.showToast(this, "退出成功");
                    setResult(LEVEAGROUP);
                    finish();
                } else {
                    ConUtil.showToast(this, "退出失败");
                }
                break;
            case 200210: //  转让权限
                dismissDialog();
                if (lParam1 == 0) {
                    initData();
                    // setGroupContent re-checks IsGroupManager, so the manager controls follow the
                    // account's role after the handover.
                    setGroupContent();

                } else {
                    showToast("转让管理员失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void statuas(int succeed, String mes) {

    }

}
