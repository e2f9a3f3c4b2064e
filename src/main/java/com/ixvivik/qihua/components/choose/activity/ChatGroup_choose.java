/*
 * Chooser screen for starting or extending a chat group. On confirm, btnYesClicked gathers
 * selected company users, deduplicated by UserID, into Selected and a comma-separated account
 * string. For type 0 or 1 it asks the native layer to create the group and waits for message
 * 200202 in HanderRecvMsg; for type 2 it hands Selected to ChooseHelper and returns the chatGroup
 * from the Intent.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.utils.ConUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ChatGroup_choose extends ChoosePeopleActivity {

    private int type = 0;
    private ChatGroup chatGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are set before super.onCreate so they are in place when the base activity's
        // setup runs.
        maxSelectedUser = 1000;
        choose_people_type = 2;
        super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
    }
    @Override
    public void btnYesClicked() {
        super.btnYesClicked();
        String Groupaccount;
        ArrayList<UserInfor> Selected = new ArrayList<UserInfor>();
        Groupaccount = "";
        String mAccount = QIhuaAPP.getUserInfor(this).Account;
        for (UserInfor user : selectedArray) {
            if (user.isInCompany == 0) {
                boolean isExist = false;
                for (UserInfor _user : Selected) { //判断该用户是否已经被选中
                    if (_user.UserID == user.UserID) {
                        isExist = true;
                        break;
                    }
                }
                // Only users with isInCompany 0 reach here. The signed-in account is left out of
                // Groupaccount but still added to Selected: with selections A, self, B the string
                // is "A,B" and Selected holds 3; if self comes first, the next account starts the
                // string with no leading comma.
                if (!isExist) {
                    // For type 2, users already in the group per isInAlreadyChosenUser are
                    // skipped, and the account string is built but not used afterwards.
                    if (type == 2) {
                        if(!isInAlreadyChosenUser(user.UserID)) {
                            if (Groupaccount.equals("")) {
                                if(!user.Account.equals(mAccount))
                                    Groupaccount = user.Account;
                            } else {
                                if(!user.Account.equals(mAccount))
                                    Groupaccount = Groupaccount + "," + user.Account;
                            }
                            Selected.add(user);
                        }
                        continue;
                    } else {
                        if (Groupaccount.equals("")) {
                            if(!user.Account.equals(mAccount))
                                Groupaccount = user.Account;
                        } else {
                            if(!user.Account.equals(mAccount))
                                Groupaccount = Groupaccount + "," + user.Account;
                        }
                        Selected.add(user);
                    }
                }
            }
        }
        switch (type) {
            case 0:
            case 1:
                // The count includes the signed-in user when selected, so two others plus self
                // pass.
                if (Selected.size() < 3) {
                    showToast("新建讨论组需要至少三个人");
                    return;
                }
                // The loading dialog stays up until HanderRecvMsg handles message 200202.
                String serverAccount = mQihuaJni.CreateGroupAccount(1);
                mQihuaJni.CreateGroupChat("" + serverAccount, "", "" + Groupaccount, 0, 1);
                showLoadingDialog("创建中...");
                break;
            case 2:
                Intent intent = new Intent();
                // Selected travels through ChooseHelper; the result Intent carries only chatGroup.
                ChooseHelper.setAllSelectedUser(Selected);
                intent.putExtra("chatGroup", chatGroup);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
	@Override
	public int getAlreadyChosenNodeType() {
		return 0;
	}
	@Override
	public void HanderRecvMsg(int msgtype, int data_len, int param,
							  String object, String cmd, String content) {
		super.HanderRecvMsg(msgtype, data_len, param, object, cmd, content);
		// For 200202 the dialog is always dismissed; data_len 0 opens the chat only for types 0
		// and 1, looking the group up by object, clearing the top and finishing, while 1 and other
		// values show separate failure toasts.
		switch (msgtype) {
			case 200202:
				dismissDialog();
				if (data_len == 0) {
					if (type == 0 || type == 1) {
						//进入聊天界面
                        Intent mintent = new Intent(this, ChatMessageAcivity.class);
                        mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mintent.putExtra("ChatGroup", dbSevice.GetChatGroupAccont(object));
                        startActivity(mintent);
                        finish();
                    }
                } else if (data_len == 1) {
                    ConUtil.showToast(ChatGroup_choose.this, "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(ChatGroup_choose.this, "创建讨论组失败");
                }
                break;
        }
    }
}
