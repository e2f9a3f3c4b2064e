/*
 * First step of password reset. It takes a phone number or account, checks that a network
 * connection exists, and calls the native SendCheckCode on a worker thread because the call
 * blocks. The returned string is read back on the UI thread. There it is either mapped to an error
 * toast or passed as the code, together with the number, to LoginForgetpwnext.
 */
package com.ixvivik.qihua.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;

/**
 * 忘记密码第一步：输入手机号（或账号）获取验证码，成功后进入 LoginForgetpwnext 输入验证码。
 */
public class LoginForgetpw extends BaseActivity {
    private EditText telEditText;// 手机号码
    private Button nextbtn;// 获取验证码
    private TextView backBtn;

    private String tel = "";// 手机号
    /**
     * Written by the worker thread and read only inside the runOnUiThread block that the worker
     * posts after writing it.
     */
    private String checkCode = ""; // 验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_psd);
        initView();
    }

    private void initView() {
        telEditText = (EditText) findViewById(R.id.fragment_main_telEdit);
        nextbtn = (Button) findViewById(R.id.btnlogin);
        backBtn = (TextView) findViewById(R.id.fragment_main_returnLognText);
        // 登录页传来的号码；未知时为 "null"
        String shouji = getIntent().getStringExtra("shouji");
        // The caller may pass the literal "null" for an unknown number, so that value leaves the
        // field empty just as a missing extra does.
        if (!TextUtils.isEmpty(shouji) && !"null".equals(shouji)) {
            telEditText.setText(shouji);
        }
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, which hides the keyboard unless
                // the user opened it explicitly.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
                getAuCode();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getAuCode() {
        // Trimmed first, so input made only of spaces counts as empty.
        tel = telEditText.getText().toString().trim();
        if (tel.length() == 0) {
            showToast("请输入手机号");
            return;
        }
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }
        showLoadingDialog("获取中...");
        // SendCheckCode blocks on the network, so it runs off the UI thread while the loading
        // dialog is shown.
        new Thread() {
            @Override
            public void run() {
                checkCode = mQihuaJni.SendCheckCode("" + Constent.getIp(), Constent.getPort(), "" + tel);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // An empty or null result means the send failed, and "MAXTIMES" and
                        // "NOUSER" are error markers; any other string is taken as the code
                        // itself.
                        if (TextUtils.isEmpty(checkCode)) {
                            Toast.makeText(LoginForgetpw.this, "验证码发送失败，稍后再试", Toast.LENGTH_LONG).show();
                        } else if (checkCode.equals("MAXTIMES")) {
                            Toast.makeText(LoginForgetpw.this, "已达到当日最大发送次数，请明日再试或联系单位云信通管理员", Toast.LENGTH_LONG).show();
                        } else if (checkCode.equals("NOUSER")) {
                            Toast.makeText(LoginForgetpw.this, "用户不存在", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LoginForgetpw.this, "验证码发送成功", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LoginForgetpw.this, LoginForgetpwnext.class);
                            intent.putExtra("tel", tel);
                            intent.putExtra("checkCode", checkCode);
                            startActivity(intent);
                            // Finishes so that going back from the next step does not return to
                            // this screen.
                            finish();
                        }
                    }
                });
            }
        }.start();
    }
}
