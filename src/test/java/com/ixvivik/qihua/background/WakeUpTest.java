/*
 * Checks what wakes the background service and what a network change does after sign-in. Each test
 * calls login(), then drives the app from outside with a broadcast intent, a server event or a
 * connectivity change. It then waits for the loopers and checks the result in a started-service
 * intent, a dialog, the local database or the stub servers' state. connect() sets the active
 * network before it delivers the broadcast, so the receiver finds the new network type already in
 * place.
 */
package com.ixvivik.qihua.background;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.nativestub.BackgroundServer;
import com.ixvivik.qihua.nativestub.ChatServer;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.service.MyService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The keep-alive service and what wakes it, and a new connection reloads the directory. */
public class WakeUpTest extends BackgroundCase {

    @Test
    public void aPushMessageStartsTheServiceWhichSignsInAgain() {
        login();
        // meanwhile the system ended the app's process: the library is not running, the session is gone
        QihuaJni.m_bInitJni = false;
        // Ending the session here means the loggedIn check at the end can only pass after a new
        // sign-in.
        QihuaServer.get().makeLogout();

        // A pass-through message with content "sync", wrapped in the push library's
        // receive-message broadcast below.
        MiPushMessage message = new MiPushMessage();
        message.setContent("sync");
        message.setPassThrough(1);
        QIhuaAPP.getInstance().sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        settle();
        // peekNextStartedService leaves the intent in the queue, so runStartedServices() can still
        // start it after the checks.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(MyService.class.getName(), start.getComponent().getClassName());
        // The service intent carries an int extra named "sync" set to 1, taken from the message
        // content.
        assertEquals(1, start.getIntExtra("sync", 0));
        runStartedServices();
        // Waits until the started service has signed in again on the server.
        idleUntil(() -> QihuaServer.get().loggedIn);
    }

    @Test
    public void thePushRegistrationIsGivenToTheServerForTheAccount() {
        login();
        // A "register" command result whose only argument is the registration id the server should
        // store.
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setCommandArguments(Collections.singletonList("reg-8f3a"));
        QIhuaAPP.getInstance().sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, result));
        settle();
        // The token is looked up by "zhangwei", the account the test expects login() to have
        // signed in.
        assertEquals("reg-8f3a", BackgroundServer.get().pushTokenOf("zhangwei"));
    }

    @Test
    public void whileTheAppIsInFrontTheServiceTellsOfADissolvedGroup() {
        login();
        // pushGroup returns the group id, which the event below carries as its first text
        // argument, with the group name as the second.
        String team = ChatServer.get().pushGroup("lina", "项目组", "wangfang");
        QihuaServer.get().send(100302, 0, 0, team, "项目组", "");
        // Waits until a dialog holding the group-notice view has been shown.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.group_notice_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The notice puts the group name in front of the fixed text "群组已被群主解散" (group dissolved by
        // its owner).
        assertEquals("项目组群组已被群主解散", ((TextView) dialog.findViewById(R.id.group_notice_content)).getText().toString());
    }

    @Test
    public void onlyAWifiConnectionReloadsTheDirectory() {
        login();
        // Only the server's first department is renamed, so the local row for DeptID 10 still
        // reads 总经理办公室 until the directory is reloaded.
        QihuaServer.get().company.departments.get(0).name = "总经办";
        // A mobile connection must leave the local name as it was, which the next assertion
        // checks.
        connect(ConnectivityManager.TYPE_MOBILE);
        settle();
        assertEquals("总经理办公室", department(10));
        connect(ConnectivityManager.TYPE_WIFI);
        // After a Wi-Fi connection the local row takes the server's new name.
        idleUntil(() -> "总经办".equals(department(10)));
    }

    /** The phone connects to a network: the system says so to the app. */
    private static void connect(int type) {
        // The active network is set before the broadcast goes out, so a receiver that asks
        // ConnectivityManager on receipt sees the new, connected type.
        ConnectivityManager cm = (ConnectivityManager) QIhuaAPP.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String department(int id) {
        // Returns the first column of the first matching row, so get(0) fails when no department
        // has that id.
        return rows("select Deptname from qihua_department where DeptID = ?", String.valueOf(id)).get(0)[0];
    }
}
