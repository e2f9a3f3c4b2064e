/*
 * Requests a login check code for a phone number on a worker thread. It stores the result in the
 * activity's checkCode and then posts CheckCodeRunnable to the UI thread to report it.
 */
package com.ixvivik.qihua.login;

import com.ixvivik.qihua.utils.Constent;

class SendCodeThread extends Thread {
    final MainActivity activity;
    final String tel;

    SendCodeThread(MainActivity mainActivity, String s) {
        super();
        activity = mainActivity;
        tel = s;
    }

    @Override
    public void run() {
        // Uses the server address from Constent, and the phone number is passed as text.
        activity.checkCode = activity.mQihuaJni.SendLoginCheckCode("" + Constent.getIp(),
                Constent.getPort(),
                "" + tel);

        activity.runOnUiThread(new CheckCodeRunnable(this));
    }
}
