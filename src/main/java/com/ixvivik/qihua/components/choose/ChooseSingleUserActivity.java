/*
 * Single-user picker that titles its screen and returns the picked user to the caller under the
 * "user" extra.
 */
package com.ixvivik.qihua.components.choose;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.components.choose.single.AbsChooseSingleUserActivity;
import com.ixvivik.qihua.enty.UserInfor;

public class ChooseSingleUserActivity extends AbsChooseSingleUserActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择联系人");
    }

    @Override
    protected void onChooseUser(UserInfor user) {
        Intent intent = new Intent();
        intent.putExtra("user",user);
        // Result code 0 equals RESULT_CANCELED, so callers must read the extra rather than test
        // for RESULT_OK.
        setResult(0,intent);
        finish();
    }
}
