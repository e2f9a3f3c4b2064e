/*
 * Code-verification step of password reset. It shows the phone number, checks the code the user
 * types against the code it holds, and allows a resend only after a 60-second countdown. The
 * countdown is a Handler chain: TimeUp posts runnableTime, and each run reposts itself until Time
 * reaches zero. isCountDown blocks resends while the countdown is running. When the code is
 * correct, company info is downloaded on a worker thread. The next screen is LoginForgetpwnew if
 * there is one company and SwitchEnterprise otherwise, and both receive the phone number and the
 * check code.
 */
package com.ixvivik.qihua.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;

public class LoginForgetpwnext extends BaseActivity {
    private TextView mobleTextView;// 手机号码
    private EditText aucodeTextView;// 认证码
    private LinearLayout countDownBtn;// 倒计时
    private TextView countDownTextView;// 倒计时
    private Button nextbtn;// 下一步
    private TextView backBtn;

    private String checkCode = ""; // 验证码
    private String tel = "";// 手机号

    /**
     * Seconds left on the resend countdown; set back to 60 when it runs out, so each new countdown
     * starts from 60.
     */
    private int Time = 60;
    private Handler mhHandler = new Handler();
    /**
     * Starts true and is set again by each TimeUp call, so resend clicks are ignored until the
     * countdown finishes.
     */
    private boolean isCountDown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_psdnext);
        initView();
        // The countdown starts on entry, so the resend button is locked for the first 60 seconds.
        TimeUp(); //开始计时
    }

    private void initView() {
        mobleTextView = (TextView) findViewById(R.id.fragment_main_authTelText);
        aucodeTextView = (EditText) findViewById(R.id.fragment_main_authCodeEdit);
        countDownBtn = (LinearLayout) findViewById(R.id.fragment_main_authCodeBtn);
        countDownTextView = (TextView) findViewById(R.id.fragment_main_countDownText);
        nextbtn = (Button) findViewById(R.id.btnlogin);
        backBtn = (TextView) findViewById(R.id.fragment_main_returnLognText);
        addListener();
        Intent intent = getIntent();
        tel = intent.getStringExtra("tel");
        checkCode = intent.getStringExtra("checkCode");
        // Appends the phone number to whatever text the label already shows.
        mobleTextView.setText(mobleTextView.getText() + tel);
    }

    private void addListener() {
        nextbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gonext();
            }
        });

        countDownBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An early return keeps a running countdown from sending a second code.
                if (isCountDown)
                    return;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
                getAuCode();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLogin();
            }
        });
    }

    // 定时更新
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            // Each tick is about one second. Starting from 60, ticks 1 to 59 take Time down to 1
            // and call TimeUp again. Tick 60 brings it to 0, resets it to 60 and unlocks the
            // resend.
            Time--;
            if (Time > 0) {
                TimeUp();
            } else {
                Time = 60;
                isCountDown = false;
                countDownTextView.setText("重新获取");
            }
        }
    };

    /**
     * Posts just one delayed run per call; the chain goes on only because runnableTime calls
     * TimeUp while Time is above zero.
     */
    public void TimeUp() {
        isCountDown = true;
        mhHandler.postDelayed(runnableTime, 1000);
        countDownTextView.setText(Time+"s" + "重新获取");
    }

    @Override
    protected void onDestroy() {
        // Removing the pending run stops the chain, so no tick updates the label after the
        // activity is destroyed.
        mhHandler.removeCallbacks(runnableTime);
        super.onDestroy();
    }

    private void getAuCode() {
        if(!ConUtil.isConn(this)){
            showToast("请检测网络连接");
            return;
        }
        showLoadingDialog("获取中...");
        // The current code is captured before the request, so a reply equal to the previous code
        // is treated as a failure and not as a new code.
        final String oldCheckCode = checkCode;
        new Thread() {
            @Override
            public void run() {
                // The returned string is sorted in the UI callback. "MAXTIMES" shows the
                // daily-limit message. A non-blank value that differs from the old code becomes
                // the new code and restarts the countdown. Anything else shows the failure
                // message.
                final String newCheckCode = mQihuaJni.SendCheckCode("" + Constent.getIp(),
                        Constent.getPort(), "" + tel);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (!TextUtils.isEmpty(newCheckCode)
                                && newCheckCode.equals("MAXTIMES")) {
                            Toast.makeText(LoginForgetpwnext.this, "已达到当日最大发送次数，请明日再试或联系单位云信通管理员", Toast.LENGTH_LONG).show();
                        } else if (newCheckCode.trim().length() > 0
                                && !newCheckCode.equals(oldCheckCode)) {
                            checkCode = newCheckCode;
                            Toast.makeText(LoginForgetpwnext.this, "验证码发送成功",
                                    Toast.LENGTH_LONG).show();
                            // Time is already 60 here, because a resend is only possible once the
                            // countdown has reset it.
                            TimeUp();
                        } else {
                            Toast.makeText(LoginForgetpwnext.this, "验证码发送失败，稍后再试",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }.start();
    }

    private void gonext() {
        String codeText = aucodeTextView.getText().toString().trim();
        if (codeText == null || codeText.length() == 0) {
            showToast("请输入验证码");
            return;
        }
        // Checks against the locally held code, and an empty stored code always rejects the input,
        // even when the input matches it.
        if (!codeText.equals(checkCode) || checkCode.length() == 0) {
            showToast("请输入正确验证码");
            return;
        }
        loadCompany();
    }

    private void backToLogin() {
        finish();
    }
    /**
     * DownloadCompanyInfo runs off the main thread. The company count is read after it returns and
     * decides which screen opens next.
     */
    private void loadCompany() {
        showLoadingDialog("请稍后");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download and the navigation that follows happen only when a phone number was
                // passed in.
                if (!TextUtils.isEmpty(tel)) {
                    mQihuaJni.DownloadCompanyInfo(Constent.getIp(), Constent.getPort(),
                            tel);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            // With exactly one company, the flow goes straight to password reset.
                            // Otherwise SwitchEnterprise opens, and it gets the phone number under
                            // the "name" key.
                            if(mQihuaJni.GetMyCompanySize() == 1){//跳转到重置密码界面
                                Intent nextIntent = new Intent(LoginForgetpwnext.this,
                                        LoginForgetpwnew.class);
                                nextIntent.putExtra("tel", tel);
                                nextIntent.putExtra("checkCode", checkCode);
                                startActivityForResult(nextIntent, 10088);
                                // Both branches finish this activity right after starting the next
                                // one, so it leaves the back stack.
                                finish();
                            } else {// 显示单位选择
                                Intent intent = new Intent(LoginForgetpwnext.this,
                                        SwitchEnterprise.class);
                                intent.putExtra("name", tel);
                                intent.putExtra("checkCode", checkCode);
                                startActivityForResult(intent, 10088);
                                finish();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
