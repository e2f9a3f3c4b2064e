/*
 * Chooser screen for a phone conference, capped at 8 selected users. On confirm, btnYesClicked
 * removes duplicates, requires at least two entries and converts them to SelectMeetingPerson
 * items. It then either starts ConfirmationMeetingInforAcitvity with them (type 0) or returns them
 * to the caller (type 2). The signed-in user's id is supplied as the only temporarily disabled id.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;

import java.util.ArrayList;

/**
 * 会议选择成员
 *
 */
public class ConferenceCall extends ChoosePeopleActivity {

    /**
     * 0: 新建会议， 2: 进入会议
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        maxSelectedUser = 8;
        choose_people_type = 1;
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void btnYesClicked() {
        super.btnYesClicked();

        ArrayList<UserInfor> allOrganzieUsers = new ArrayList<UserInfor>();
        boolean isExist;
        // Company users (isInCompany 0) are deduplicated by UserID and others by Account, both
        // against the same list.
        for (UserInfor user : selectedArray) {
            if (user.isInCompany == 0) {
                isExist = false;
                for (UserInfor _user : allOrganzieUsers) { // 判断该用户是否已经被选中
                    if (_user.UserID == user.UserID) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    allOrganzieUsers.add(user);
                }
            } else {
                isExist = false;
                for (UserInfor _user : allOrganzieUsers) { // 判断该用户是否已经被选中
                    if (_user.Account.equals(user.Account)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    allOrganzieUsers.add(user);
                }
            }
        }

        // Fewer than two unique entries, an empty selection included, shows a toast and keeps the
        // screen open.
        if (allOrganzieUsers.size() < 2) {
            Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<SelectMeetingPerson> sendList = new ArrayList<SelectMeetingPerson>();
        for (UserInfor user : allOrganzieUsers) {
            SelectMeetingPerson info = new SelectMeetingPerson();
            if (user.isInCompany == 0) {
                // Company users are reloaded by Account and kept only if SeeFlag is 1 and
                // phoneVisible passes; the signed-in account goes to index 0, others keep
                // selection order, and both Account and moble get the account.
                UserInfor _user = dbSevice.getUserInfor(user.Account);
                if (_user != null) {
                    //当人员或者发起人不可见时不显示
                    if (_user.SeeFlag == 1 && phoneVisible(_user)) {
                        info.isincompany = 0;
                        info.name = _user.Name;
                        info.Account = _user.Account;
                        info.moble = _user.Account;
                        if (_user.Account.equals(QIhuaAPP.getUserAccount(this))) {
                            sendList.add(0, info);
                        } else {
                            sendList.add(info);
                        }
                    }
                }
            } else {
                // Outside users are added as they are, with no visibility check and no moble set.
                info.isincompany = 1;
                info.Account = user.Account;
                info.name = user.Name;
                sendList.add(info);
            }
        }

        Intent intent;
        switch (type) {
            case 0: // 0: 新建会议
                intent = new Intent(ConferenceCall.this, ConfirmationMeetingInforAcitvity.class);
                intent.putExtra("data", sendList);
                // confType is forwarded from this screen's own launching Intent, defaulting to 0.
                intent.putExtra("confType", getIntent().getIntExtra("confType", 0));
                startActivity(intent);
                finish();
                break;
            case 2: // 2: 为进入会议添加参与的人员
                // Reuses the launching Intent as the result, so its original extras go back along
                // with data.
                intent = getIntent();
                intent.putExtra("data", sendList);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public ArrayList<String> getTempDisableUserIds() {
        ArrayList<String> disableUserIds = new ArrayList<String>();
        disableUserIds.add(""+mQihuaJni.GetUserID());
        return disableUserIds;
    }
}
