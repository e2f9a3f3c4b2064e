/*
 * Turns the code stored in the activity's checkCode into a user toast on the UI thread after
 * SendCodeThread's request returns.
 */
package com.ixvivik.qihua.login;

import android.text.TextUtils;

import com.ixvivik.qihua.utils.ConUtil;

class CheckCodeRunnable implements Runnable {
    final SendCodeThread thread;

    CheckCodeRunnable(SendCodeThread sendCodeThread) {
        thread = sendCodeThread;
    }

    @Override
    public void run() {
        // An empty or null code means sending failed; any value other than the two markers below
        // shows nothing.
        if (TextUtils.isEmpty(thread.activity.checkCode)) {
            ConUtil.showToast(thread.activity, "验证码发送失败");

        } else if (thread.activity.checkCode.equals("MAXTIMES")) {

            ConUtil.showToast(thread.activity, "已达到当日最大发送次数，请明日再试或联系单位云信通管理员");

        } else if (thread.activity.checkCode.equals("NOUSER")) {
            ConUtil.showToast(thread.activity, "用户不存在");
        }
    }
}
