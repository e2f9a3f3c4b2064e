/*
 * Lets the logged-in user change their password. The input is checked locally, including against
 * the password stored on the device, and the new password is then sent through
 * mQihuaJni.ChangePassword. The outcome arrives later as event 200009 in HanderRecvMsg, which
 * closes the loading dialog and stores the new password only on success. newPassword carries the
 * value from the request to that handler.
 */
package com.ixvivik.qihua.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;

/**
 * 修改密码 -- 原密码、新密码、确认新密码；服务器结果 200009，成功后保存新密码
 */
public class AmendPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPwEdit, newPwEdit, surePwEdit;
    private Button sureBtn;
    /**
     * Stays null until a request has been sent, so a 200009 result that arrives without one can
     * never overwrite the stored password.
     */
    private String newPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_password);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_layout_title)).setText("修改密码");
        oldPwEdit = (EditText) findViewById(R.id.amend_password_old);
        newPwEdit = (EditText) findViewById(R.id.amend_password_new);
        surePwEdit = (EditText) findViewById(R.id.amend_password_sure);
        sureBtn = (Button) findViewById(R.id.amend_password_btn);
        sureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.amend_password_btn:
                changePassword();
                break;
            default:
                break;
        }
    }

    private void changePassword() {
        String yuanPassword = Save.getUserInforPw(this);
        // The old password is compared with the copy saved on the device, not checked with the
        // server.
        if (!oldPwEdit.getText().toString().equals(yuanPassword)) {
            ConUtil.showToast(this, "原密码错误请重新填写原密码");
            oldPwEdit.setText("");
            return;
        }
        String str1 = newPwEdit.getText().toString();
        String str2 = surePwEdit.getText().toString();
        // Runs the checks in a fixed order, stopping at the first one that fails: Chinese
        // characters, then length, then whether the two fields match, then whether the new
        // password differs from the old one.
        if (ConUtil.isContainsChinese(str1) || ConUtil.isContainsChinese(str2)) {
            ConUtil.showToast(this, "新密码包含中文字符请重新填写");
            newPwEdit.setText("");
            surePwEdit.setText("");
            return;
        }
        // Both fields must be 6 to 16 characters inclusive; for example "abc12" (5) is rejected
        // here before the match check runs.
        if (str1.length() < 6 || str1.length() > 16 || str2.length() < 6 || str2.length() > 16) {
            ConUtil.showToast(this, "密码长度至少6位，最多16个字符");
            return;
        }
        if (!str1.equals(str2)) {
            ConUtil.showToast(this, "确认密码与新密码不同请重新填写");
            return;
        }
        if (str1.equals(yuanPassword)) {
            ConUtil.showToast(this, "修改的新密码不能与原密码一致");
            return;
        }
        // Set before the request is sent, so the handler still has the value when the result comes
        // back.
        newPassword = str1;
        showLoadingDialog("修改中...");
        mQihuaJni.ChangePassword(str1);
    }

    @Override
    public void HanderRecvMsg(int msg, int error_code, int srcId, String arg1, String arg2, String arg3) {
        // The base class sees every event first; this screen acts only on 200009.
        super.HanderRecvMsg(msg, error_code, srcId, arg1, arg2, arg3);
        if (msg != 200009) {
            return;
        }
        dismissDialog();
        // 0 means success and 1 means the server could not be reached; any other code is a general
        // failure that leaves the stored password as it was.
        if (error_code == 0) {
            // 保存新密码
            if (newPassword != null) {
                Save.putUserInforPw(this, newPassword);
            }
            ConUtil.showToast(this, "密码修改成功");
            finish();
        } else if (error_code == 1) {
            ConUtil.showToast(this, "连接服务器失败，请检查网络");
        } else {
            ConUtil.showToast(this, "密码修改失败");
        }
    }
}
