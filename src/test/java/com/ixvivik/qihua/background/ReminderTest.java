/*
 * Received reminders are tested from the server push to their notification, tap and screen popup.
 * pushRemind sends them from 李娜 through MeetingsServer. A reminder about a notice carries that
 * notice's ServID, looked up from qihua_notice, so that opening it leads to the notice page. The
 * popup test keeps one ScreenPopupActivity open across several pushes and waits for its fields to
 * change.
 */
package com.ixvivik.qihua.background;

import android.app.Notification;
import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.nativestub.MeetingsServer;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.settings.SettingsTestCase;
import com.ixvivik.qihua.soft.remind.RemindActivity;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The status-bar notification, its tap and the screen popup, for received reminders.
 */
public class ReminderTest extends BackgroundCase {

    @Test
    public void aReminderRaisesItsNotificationAndTheTapOpensTheReminders() {
        login();
        int id = pushRemind(1, 0, "明早九点交周报");
        // The notification title names the sender, and the reminder's subject becomes its text.
        Notification n = notification("李娜发出的提醒");
        assertEquals("明早九点交周报", text(n));
        tap(n);
        started(InformationActivity.class);
        started(RemindActivity.class);
        // The tap marks the reminder read in qihua_recvremind.
        assertEquals("1", rows("select SeeFlag from qihua_recvremind where ID = ?", String.valueOf(id)).get(0)[0]);
    }

    @Test
    public void theOpenPopupShowsEachNewReminderAndOpensWhatItIsAbout() {
        login();
        int notice = NoticeServer.get().pushNotice(2, 2, 0, "安全检查", "本周四安全检查");
        ScreenPopupActivity popup = open(ScreenPopupActivity.class);
        // Opening the notice's detail leaves the popup open, and it is reused for the reminders
        // below.
        SettingsTestCase.tap(popup, R.id.notice_detail_btn);
        started(WebViewActivity.class);

        // ServID is the notice's id as the reminder refers to it, which differs from the local row
        // ID.
        int servId = Integer.parseInt(rows("select ServID from qihua_notice where ID = ?", String.valueOf(notice)).get(0)[0]);
        int id = pushRemind(2, servId, "记得参加安全检查");
        // The open popup refreshes itself when the reminder arrives, so the test waits on its
        // title.
        idleUntil(() -> "您有1条新提醒".equals(text(popup, R.id.notice_title)));
        assertEquals("来自通知  <安全检查>", text(popup, R.id.remind_from));
        SettingsTestCase.tap(popup, R.id.notice_detail_btn);
        assertEquals("安全检查", started(WebViewActivity.class).getStringExtra("key_webviewpagetitle"));
        assertEquals("1", rows("select SeeFlag from qihua_recvremind where ID = ?", String.valueOf(id)).get(0)[0]);

        // An own reminder, RemindType 1, has nothing to open, so the detail button is hidden.
        pushRemind(1, 0, "交周报");
        idleUntil(() -> "交周报".equals(text(popup, R.id.notice_summary)));
        assertEquals(View.GONE, popup.findViewById(R.id.notice_detail_btn).getVisibility());
        SettingsTestCase.tap(popup, R.id.close_popup);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void theTapOnAReminderOfANoticeOpensTheNoticeAsRead() {
        login();
        int notice = NoticeServer.get().pushNotice(2, 2, 0, "安全检查", "本周四安全检查");
        int servId = Integer.parseInt(rows("select ServID from qihua_notice where ID = ?", String.valueOf(notice)).get(0)[0]);
        pushRemind(2, servId, "记得参加安全检查");
        tap(notification("李娜发出的提醒"));
        assertEquals("安全检查", started(WebViewActivity.class).getStringExtra("key_webviewpagetitle"));
        // A reminder about a notice opens the notice and marks the notice itself read.
        assertEquals("1", rows("select SeeFlag from qihua_notice where ID = ?", String.valueOf(notice)).get(0)[0]);
    }

    /** 李娜 sends the user a reminder (RemindType 1 her own, 2 about a notice): the server's push. */
    private static int pushRemind(int remindType, int notifyId, String subject) {
        return MeetingsServer.get().pushRemind("lina", subject, remindType, notifyId, 1);
    }
}
