/*
 * Incoming items are tested from server push to the status-bar notification and its tap. Each test
 * logs in, has a stub server push a chat, notice, approval or group message, and waits for the
 * notification by title. tap() then starts the router. The tests assert the screens the router
 * asks for in the order it asks, because started() passes over earlier requests. Several tests
 * also check the lock-screen store in Qihua_LocalNotication and the mute settings that keep items
 * off the status bar.
 */
package com.ixvivik.qihua.background;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.MessageListPersonFragment;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.ClientLoginSettingActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.nativestub.BackgroundServer;
import com.ixvivik.qihua.nativestub.ChatServer;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.nativestub.OfficeServer;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What other users send raises a status-bar notification, and its tap opens the item. */
public class NotificationTest extends BackgroundCase {

    @Test
    public void aChatMessageRaisesItsNotificationAndTheTapOpensTheChat() {
        login();
        ChatServer.get().pushMessage("lina", "下午三点开会");
        // All chats share the title "云信通", so the sender and the text are told apart only by the
        // notification text.
        Notification n = notification("云信通");
        assertEquals("（来自:李娜）下午三点开会", text(n));
        tap(n);
        // The router asks for the main screen before the chat, and this call must come first or
        // started() would pass over it.
        started(InformationActivity.class);
        Intent chat = started(ChatMessageAcivity.class);
        assertEquals("李娜", ((UserInfor) chat.getSerializableExtra("User")).Name);
        // The tap also empties the lock-screen store of the item it opened.
        assertTrue(rows("select * from Qihua_LocalNotication").isEmpty());
    }

    @Test
    public void aNoticeRaisesItsNotificationAndTheTapOpensItAsRead() {
        login();
        int id = NoticeServer.get().pushNotice(2, 2, 0, "国庆放假安排", "十月一日至七日放假");
        Notification n = notification("云信通");
        assertEquals("李娜发出的通知: 国庆放假安排", text(n));
        tap(n);
        started(InformationActivity.class);
        Intent page = started(WebViewActivity.class);
        assertEquals("tongzhi", page.getStringExtra("titleType"));
        // SeeFlag is read as a string, so "1" after the tap shows the notice was marked read.
        assertEquals("1", rows("select SeeFlag from qihua_notice where ID = ?", String.valueOf(id)).get(0)[0]);
    }

    @Test
    public void anApprovalItemRaisesItsNotificationAndTheTapOpensTheApprovalCentre() {
        login();
        // The request comes with its approval item, both record 1 of their kind: each has its notification.
        OfficeServer.get().pushFlow(2, 2, "合同盖章", "1", false, "sealType=2&sealCount=1");
        // The request's notification is awaited first; only the approval item's notification is
        // tapped.
        notification("办事申请");
        Notification n = notification("审批事项");
        assertEquals("[用章申请] 您有用章申请待审批", text(n));
        tap(n);
        started(InformationActivity.class);
        started(ApprovalMsgActivity.class);
    }

    @Test
    public void aGroupWhoseAlertsAreOffRaisesNoNotification() {
        login();
        // pushGroup returns the group's id, which the next pushes and the mute call take.
        String team = ChatServer.get().pushGroup("lina", "项目组", "wangfang");
        ChatServer.get().pushGroupMessage(team, "lina", "周报请今天交");
        assertEquals("（来自讨论组:项目组）李娜:周报请今天交", text(notification("云信通")));

        // After this call, the group's further messages reach only the lock-screen store.
        QihuaJni.getInstance(null).SetGroupMsgShowType(team, 1);
        ChatServer.get().pushGroupMessage(team, "wangfang", "收到");
        // the lock-screen store has it, the status bar does not
        idleUntil(() -> rows("select * from Qihua_LocalNotication where type = -1").size() == 2);
        // The notification with this title still carries the first message's text, so the second
        // message did not replace it.
        assertEquals("（来自讨论组:项目组）李娜:周报请今天交", text(notification("云信通")));
    }

    @Test
    public void aTapAfterTheSessionEndedOpensTheStartPage() {
        login();
        ChatServer.get().pushMessage("lina", "在吗");
        Notification n = notification("云信通");
        // The login state is cleared after the notification was raised, so the router sees an
        // ended session at tap time.
        Save.setLoginState(QIhuaAPP.getInstance(), false);
        tap(n);
        started(StartPageActivity.class);
    }

    /** While the Windows client is logged in, the user may keep chats off the phone's status bar. */
    @Test
    public void whileTheWindowsClientIsOnlineChatsCanBeMuted() {
        InformationActivity main = login();
        ListView list = (ListView) openTab(main, R.id.tab_message, MessageListPersonFragment.class)
                .getView().findViewById(R.id.listview);
        BackgroundServer.get().pushPcLogin(true);
        // The header appears only after the push is handled, so the test waits for it rather than
        // reading it at once.
        idleUntil(() -> pcHeader(list) != null);
        View header = pcHeader(list);
        assertEquals("Window云信通已登录", ((TextView) header.findViewById(R.id.client_login_hint_text)).getText().toString());
        header.performClick();
        // The header click asks for the settings screen, which open() then builds from that
        // request.
        ClientLoginSettingActivity setting = open(ClientLoginSettingActivity.class);
        ((CheckBox) setting.findViewById(R.id.pc_voice_icon_state)).performClick();

        ChatServer.get().pushMessage("lina", "电脑上看到了吗");
        // The muted chat is awaited in the lock-screen store so that the empty status bar below is
        // not read too early.
        idleUntil(() -> rows("select * from Qihua_LocalNotication where type = -1").size() == 1);
        assertTrue(notifications().isEmpty());

        // When the Windows client logs out, the header goes and chats notify again, even though
        // the mute box was left checked.
        BackgroundServer.get().pushPcLogin(false);
        idleUntil(() -> pcHeader(list) == null);
        assertEquals(null, pcHeader(list));
        ChatServer.get().pushMessage("lina", "手机上呢");
        assertEquals("（来自:李娜）手机上呢", text(notification("云信通")));
    }

    /** The conversation list's "Window云信通已登录" row, or null. */
    private static View pcHeader(ListView list) {
        // Header views take the adapter's first positions, so only those indexes are searched for
        // the client-login row.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View header = list.getAdapter().getView(i, null, list);
            if (header.getId() == R.id.client_login_root) {
                return header;
            }
        }
        return null;
    }
}
