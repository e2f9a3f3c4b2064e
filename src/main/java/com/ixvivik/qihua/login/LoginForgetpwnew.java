/*
 * Second half of the password-reset flow, where the user enters and confirms a new password and
 * sends it to the server. The phone number and check code arrive as intent extras from the
 * previous step. The input is checked on the main thread. The change request then runs on a worker
 * thread, and the result comes back to the main thread through runOnUiThread. On success the
 * password is saved locally and control moves to MainActivity.
 */
package com.ixvivik.qihua.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

public class LoginForgetpwnew extends BaseActivity {
    private TextView backBtn;
    private Button finishBtn;
    private EditText newPwTextView ,surePwTextView;

    private String newPw = "";
    private String tel = "";
    private String checkCode = "";
    /**
     * Written by the worker thread and read in the runOnUiThread callback that follows it; 0 means
     * success, and any other value is reported as failure.
     */
    int status = -1;//服务器返回 修改结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pdwnew);
        initView();
    }

    private void initView() {
        newPwTextView = (EditText) findViewById(R.id.fragment_main_newPWEdit);
        surePwTextView = (EditText) findViewById(R.id.fragment_main_surePWEdit);
        finishBtn = (Button) findViewById(R.id.btnlogin);
        backBtn = (TextView) findViewById(R.id.fragment_main_returnLognText);
        // Both extras are forwarded unchanged in the change request, so they must match what the
        // code-entry step verified.
        tel=getIntent().getStringExtra("tel");
        checkCode=getIntent().getStringExtra("checkCode");
        addListener();
    }


    private void addListener() {
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
                changPw();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLogin();
            }
        });

    }

    /**
     * Runs each check in order and returns at the first one that fails, with a toast; the network
     * request starts only after every check passes.
     */
    private void changPw() {
        newPw = newPwTextView.getText().toString().trim();
        String suerPw = surePwTextView.getText().toString().trim();

        if (newPw == null || newPw.length() == 0) {
            showToast("请输入新密码");
            return;
        } else if(mQihuaJni.CheckPasswordFormat(newPw, 6, 16) != 1){
            ConUtil.showToast(this, "密码为" + 6 + "-" + 16 + "位字母、数字和符号的组合，不支持特殊字符");
            return ;
        }

        if (suerPw == null || suerPw.length() == 0) {
            showToast("请输入确认新密码");
            return;
        }
        if (!newPw.equals(suerPw)) {
            showToast("两次输入不一致");
            return;
        }
        if(!ConUtil.isConn(this)){
            showToast("请检测网络连接");
            return;
        }
        // The dialog is dismissed in the UI callback whether the request succeeds or fails.
        showLoadingDialog("修改中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A stored company ID of 0 is taken as none, and then SetUseCompID is skipped
                // before the request.
                int CompID = Save.getCompID(QIhuaAPP.getInstance(), tel);
                if (CompID != 0)
                    mQihuaJni.SetUseCompID(CompID);
                status = mQihuaJni.ForgetChangePassword("" + Constent.getIp(), Constent.getPort(), "" +
                        tel, "" + checkCode, "" + newPw);
                // The dialog and the toasts touch views, so they are posted back to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (status == 0) {
                            Toast.makeText(LoginForgetpwnew.this, "密码修改成功", Toast.LENGTH_LONG)
                                    .show();
                            // The password is saved before doLogIn, so the stored password and the
                            // one handed to MainActivity are the same.
                            Save.putUserInforPw(getApplicationContext(), newPw);
                            doLogIn();
                        } else {
                            Toast.makeText(LoginForgetpwnew.this, "密码修改失败", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
            }
        }).start();
    }


    private void backToLogin() {
        finish();
    }


    private void doLogIn() {
        // Asks ScreenManager to pop tracked activities, then opens MainActivity with the phone,
        // the new password and type 10010.
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tel", tel);
        intent.putExtra("newPw", newPw);
        intent.putExtra("type", 10010);
        startActivity(intent);
        finish();
    }

}
