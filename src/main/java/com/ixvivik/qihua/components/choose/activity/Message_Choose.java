/*
 * Specialises the people chooser: it sets a very large selection cap and chooser mode 4, then
 * lowers the cap for some `fromType` values. It switches the group tab, the contact tab and the
 * node type according to `fromType`. On confirm it keeps only users whose `isInCompany` is 0,
 * drops repeated `UserID`s, hands the list to `ChooseHelper` and closes with `RESULT_OK`.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class Message_Choose extends ChoosePeopleActivity {

    public String groupName = "";

    public int groupId;

    public int type = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before `super.onCreate`, so anything the base setup reads from
        // them sees these values. The cap of 100 is applied only after `super.onCreate` returns,
        // and `fromType` is read only then.
        maxSelectedUser = 1000000;
        choose_people_type = 4;
        super.onCreate(savedInstanceState);
        if (fromType.equals("remind") || fromType.equals("telNotice")) {
            maxSelectedUser = 100;
        }
    }

    @Override
    public void btnYesClicked() {
        super.btnYesClicked();

        // 返回之前再次过滤集团间的选择用户
        ArrayList<UserInfor> allSelectedUser = new ArrayList<>();

        // Keeps users with `isInCompany` equal to 0 and the first entry for each `UserID`. For
        // example, `[A(id 5, 0), B(id 5, 0), C(id 7, 1)]` becomes `[A]`. The linear inner scan
        // makes this quadratic in the number of selected users.
        for (UserInfor userInfor : selectedArray) {
            if (userInfor.isInCompany == 0) {
                boolean exist = false;

                for (UserInfor item : allSelectedUser) {
                    if (item.UserID == userInfor.UserID) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    allSelectedUser.add(userInfor);
                }
            }
        }

        // The result travels through `ChooseHelper`, not through the intent, which carries no
        // extras.
        ChooseHelper.setAllSelectedUser(allSelectedUser);
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onPageSelectedPosition(int position) {
        // Restyles the two-tab switch: position 0 gives the left tab the filled background and
        // white text, position 1 gives it to the right tab. Any other position leaves the styling
        // unchanged.
        switch (position) {
            case 0:
                choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
                choose_ll_zu.setBackgroundResource(R.drawable.corners_bgright1);
                choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.white));
                tv_zu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                break;
            case 1:
                choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft1);
                choose_ll_zu.setBackgroundResource(R.drawable.corners_bgright);
                choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                tv_zu.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    @Override
    public int getAlreadyChosenNodeType() {
        // Returns 0 for the `addpart`, `addjoin` and `flow_choose_driver` origins, and 1 for every
        // other origin.
        if (fromType.equals("addpart") || fromType.equals("addjoin") || fromType.equals("flow_choose_driver")) {
            return 0;
        }
        return 1;
    }

    /**
     * 计算已选择的不可用节点
     */
    @Override
    public boolean calculateDisableUser() {
        return super.calculateDisableUser();
    }

    @Override
    public boolean showGroupFragment() {
        if (fromType.equals("flow_choose_driver")) {
            return false;
        }
        return super.showGroupFragment();
    }

    @Override
    public boolean isAllowChooseContact() {
        return false;
    }
}
