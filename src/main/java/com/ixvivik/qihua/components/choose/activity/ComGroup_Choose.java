/*
 * Chooser screen for a common group, either creating one (GROUP_TYPE 100, the default) or adding
 * members to an existing one (200, with GROUP_ID). After a connectivity check, btnYesClicked runs
 * the same native sequence for both: StartCommonGroupUsers, one AddCommonGroupUsers per selected
 * user, EncodeCommonGroupUsers, then CreateCommonGroup or ModifyCommonGroupUsers with the encoded
 * string. HanderRecvMsg later dismisses the loading dialog and finishes on success, and two tab
 * headers are restyled to mark the visible page.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;

public class ComGroup_Choose extends ChoosePeopleActivity {
    public String groupName = "";
    public int groupId;
    public int type = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        maxSelectedUser = 100000;
        choose_people_type = 3;
        super.onCreate(savedInstanceState);
        // Applies the same styling as position 0 in onPageSelectedPosition, so the first tab shows
        // as selected from the start.
        choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
        choose_ll_contacts.setBackgroundResource(R.drawable.corners_bgright1);
        choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.white));
        choose_tv_contacts.setTextColor(getResources().getColor(R.color.qihua_blue_style));
        if (getIntent().getStringExtra("GROUP_NAME") != null) {
            groupName = getIntent().getStringExtra("GROUP_NAME");
        }
        groupId = getIntent().getIntExtra("GROUP_ID", 0);
        type = getIntent().getIntExtra("GROUP_TYPE", 100);
    }

    @Override
    public void btnYesClicked() {
        super.btnYesClicked();
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }

        // Any type other than 100 or 200 does nothing after the network check.
        if (type == 100) {
            createCommnGroup();
        } else if (type == 200) {
            addMemberToGroup();
        }
    }

    private void addMemberToGroup() {
        // Each native step reports failure as 0, or a null or empty string from the encoder, and
        // stops the sequence with a toast and no loading dialog. With nothing selected the loop is
        // skipped and encoding still runs.
        int ret = mQihuaJni.StartCommonGroupUsers();
        if (ret == 0) {
            showToast("添加联系人失败, 稍后再试");
            return;
        }

        for (UserInfor user : selectedArray) {
            int ret1 = mQihuaJni.AddCommonGroupUsers(user.isInCompany, user.Account, user.Name);
            if (ret1 == 0) {
                showToast("添加联系人失败, 稍后再试");
                return;
            }
        }

        String str = mQihuaJni.EncodeCommonGroupUsers();
        if (str == null || str.length() == 0) {
            showToast("添加联系人失败, 稍后再试");
            return;
        }

        int ret1 = mQihuaJni.ModifyCommonGroupUsers(groupId, str);
        if (ret1 == 0) {
            showToast("添加联系人失败, 稍后再试");
            return;
        }
        // Shown only after ModifyCommonGroupUsers succeeds; it is dismissed when HanderRecvMsg
        // gets 200403.
        showLoadingDialog("添加中...");
    }

    @Override
    protected void onPageSelectedPosition(int position) {
        // Position 0 highlights the left header and 1 the right; other positions leave the styling
        // unchanged.
        switch (position) {
            case 0:
                choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
                choose_ll_contacts.setBackgroundResource(R.drawable.corners_bgright1);
                choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.white));
                choose_tv_contacts.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                break;
            case 1:
                choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft1);
                choose_ll_contacts.setBackgroundResource(R.drawable.corners_bgright);
                choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                choose_tv_contacts.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    private void createCommnGroup() {
        int ret = mQihuaJni.StartCommonGroupUsers();
        if (ret == 0) {
            showToast("新建常用组失败, 稍后再试");
            return;
        }

        for (UserInfor user : selectedArray) {
            int ret1 = mQihuaJni.AddCommonGroupUsers(user.isInCompany, user.Account, user.Name);
            if (ret1 == 0) {
                showToast("新建常用组失败, 稍后再试");
                return;
            }
        }

        String str = mQihuaJni.EncodeCommonGroupUsers();
        if (str == null || str.length() == 0) {
            showToast("新建常用组失败, 稍后再试");
            return;
        }

        // Sends groupName, which stays empty when GROUP_NAME was not supplied.
        int ret1 = mQihuaJni.CreateCommonGroup(groupName, str);
        if (ret1 == 0) {
            showToast("新建常用组失败, 稍后再试");
        } else {
            showLoadingDialog("创建中...");
        }
    }

    @Override
    public void HanderRecvMsg(int msgtype, int data_len, int param, String sData, String lpData, String newSign) {
        // Does not call super, so only these message types are handled: 200401 and 200403 dismiss
        // the dialog and finish on data_len 0, otherwise toast and stay, and 200404 is ignored.
        switch (msgtype) {
            case 200401:
                dismissDialog();
                if (data_len == 0) {
                    showToast("创建成功");
                    finish();
                } else {
                    showToast("创建失败，稍后再试");
                }
                break;

            case 200404:

                break;

            case 200403:
                dismissDialog();
                if (data_len == 0) {
                    showToast("联系人添加成功");
                    finish();
                } else {
                    showToast("联系人添加失败，稍后再试");
                }
                break;
        }
    }

    @Override
    public int getAlreadyChosenNodeType() {
        return 0;
    }

}
