/*
 * Forwards connectivity-change broadcasts to the NetEvevt callback and logs whether a user is
 * saved as logged in. The state from Utility.isNetworkAvailable is passed unchanged to
 * onNetChange.
 */
package com.ixvivik.qihua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;

/*
 * 功能：接收网咯状态改变的广播
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    // 定义接口
    public interface NetEvevt {
        void onNetChange(int netMobile);
    }

    /**
     * The reference is copied from BaseActivity.evevt when the receiver is constructed, so a
     * callback assigned there later is not seen by this instance.
     */
    public NetEvevt evevt = BaseActivity.evevt;

    public MyBroadcastReceiver() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Only connectivity broadcasts reach the callback; the login check below runs for every
        // action received.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int netWorkState = Utility.isNetworkAvailable(context);
            // 接口回调传过去状态的类型
            MLog.i("yyy", "#################netWorkState =" + netWorkState);
            // With no callback registered, the state is only logged.
            if (evevt != null)
                evevt.onNetChange(netWorkState);
        }
        if (Save.isLogged(context)) {
            MLog.i("yyy", "#################already logined " + action);
            String Name = Save.getUserInforName(context);
            Save.getUserInforPw(context);
            // A saved but empty user name counts as logged in yet produces only the first log
            // line.
            if (Name != null && Name.length() > 0) {
                MLog.i("yyy", "#################already logined " + Name);
                MLog.i("ddddd", "reciver start service");
            }
        } else {
            MLog.i("yyy", "################# not already logined");
        }

    }

}
