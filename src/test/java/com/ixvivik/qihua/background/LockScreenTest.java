/*
 * The lock-screen list, the screen popup and notification clearing are tested against the stub
 * servers after a real login. Each test turns the screen off or on through BackgroundCase.screen,
 * has a server push an item, and waits until the rows appear in Qihua_LocalNotication. It then
 * opens the screen the app asked for with open() or started(). Those calls pass over older
 * requests, so each test must consume the screens in the order the app asked for them.
 */
package com.ixvivik.qihua.background;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.nativestub.ChatServer;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.nativestub.OfficeServer;
import com.ixvivik.qihua.settings.SettingsTestCase;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lock-screen list, the screen watch and the screen popup of unread items. */
public class LockScreenTest extends BackgroundCase {

    @Test
    public void whatCameWhileTheScreenWasOffIsListedAndADoubleTapOpensIt() {
        login();
        // With the screen off first, the pushed items go to the lock-screen store, and its list
        // can then be opened.
        screen(false);
        ChatServer.get().pushMessage("lina", "到公司了吗");
        // Each row count is awaited before the next push, so the chat row is stored before the
        // notice row.
        idleUntil(() -> rows("select * from Qihua_LocalNotication").size() == 1);
        NoticeServer.get().pushNotice(2, 2, 0, "停电通知", "周六全天停电");
        idleUntil(() -> rows("select * from Qihua_LocalNotication").size() == 2);
        ScreenNoticeActivity lock = open(ScreenNoticeActivity.class);
        ListView list = (ListView) lock.findViewById(R.id.listview);
        // The notice, pushed last, is row 0, so the list shows the newest first.
        assertEquals("通知 停电通知", row(list, 0));
        assertEquals("消息 李娜:到公司了吗", row(list, 1));

        // Two clicks on position 1, the chat row, make the double tap that opens the item; the
        // test relies on a single click not doing so.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        // The router is asked for with flag "chat", which matches the row that was tapped.
        Intent skip = started(IntentSkipActivity.class);
        assertEquals("chat", skip.getStringExtra("flag"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void afterTheScreenTurnsOnThePopupShowsTheUnreadNotice() {
        login();
        screen(false);
        int id = NoticeServer.get().pushNotice(2, 2, 0, "消防演练", "周五下午三点消防演练");
        idleUntil(() -> rows("select * from Qihua_LocalNotication").size() == 1);
        // Turning the screen back on is what makes the app ask for the popup of the unread notice.
        screen(true);
        ScreenPopupActivity popup = open(ScreenPopupActivity.class);
        assertEquals("您有1条新通知", text(popup, R.id.notice_title));
        assertEquals("消防演练", text(popup, R.id.notice_subject));
        assertTrue(text(popup, R.id.notice_time).endsWith(" 来自 李娜"));

        SettingsTestCase.tap(popup, R.id.notice_detail_btn);
        assertEquals("tongzhi", started(WebViewActivity.class).getStringExtra("titleType"));
        // Opening the detail from the popup also marks the notice as read, so SeeFlag reads back
        // as "1".
        assertEquals("1", rows("select SeeFlag from qihua_notice where ID = ?", String.valueOf(id)).get(0)[0]);
    }

    @Test
    public void aClosedApprovalPopupStaysClosed() {
        login();
        // The screen stays on here, and the popup opens for the approval item anyway.
        OfficeServer.get().pushFlow(2, 2, "合同盖章", "1", false, "sealType=2&sealCount=1");
        ScreenPopupActivity popup = open(ScreenPopupActivity.class);
        assertEquals("您有1条新审批事项", text(popup, R.id.notice_title));
        assertEquals("用章申请", text(popup, R.id.notice_subject));

        SettingsTestCase.tap(popup, R.id.close_popup);
        assertTrue(popup.isFinishing());
        // After the close, a full off/on cycle is run; countStarted sees only requests made after
        // open() took the first popup.
        screen(false);
        screen(true);
        // the approval stays pending in the approval centre only
        assertEquals(0, countStarted(ScreenPopupActivity.class));
    }

    @Test
    public void comingBackToTheMainScreenClearsTheNotifications() {
        InformationActivity main = login();
        ChatServer.get().pushMessage("lina", "好的");
        notification("云信通");
        // Pausing and then resuming the main screen is the return to it that clears both the
        // status bar and the lock-screen store.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idleUntil(() -> notifications().isEmpty() && rows("select * from Qihua_LocalNotication").isEmpty());
    }

    /** The row's label and text, as the lock-screen list shows them. */
    private static String row(ListView list, int index) {
        // The row is built from the adapter with no view to reuse, so it is read as the list would
        // render it.
        android.view.View row = list.getAdapter().getView(index, null, list);
        return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_content)).getText();
    }
}
