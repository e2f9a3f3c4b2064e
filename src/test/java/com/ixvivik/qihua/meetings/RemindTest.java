/*
 * Runs the reminder screens under Robolectric and checks them against the server stubs. Each test
 * logs in and seeds data through the server stub or the native bridge. It then starts a screen and
 * acts on it through taps, the app's alert, drop-downs and the colleague picker. Finally it checks
 * toasts, visible list rows and the rows saved in the local database. The list helper clicks a tab
 * and settles before it searches the fragment manager, so the fragment of that type is attached
 * when the search runs.
 */
package com.ixvivik.qihua.meetings;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.soft.remind.AddRemindActivity;
import com.ixvivik.qihua.soft.remind.QihuaSpinner;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.remind.RemindDetailsActivity;
import com.ixvivik.qihua.soft.remind.RemindFragment;
import com.ixvivik.qihua.soft.remind.RemindLoggingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder lists, creating reminders, their delivery log and details. */
public class RemindTest extends MeetingsTestCase {

    /**
     * Reads the database service from the application instance on each call instead of keeping it
     * in a field.
     */
    private DBSevice db() {
        return QIhuaAPP.getInstance().dbSevice();
    }

    /** Picks entry i of a drop-down of the reminder row (column 0 time, 1 kind). */
    private static void pick(QihuaSpinner spinner, int row, int column, int entry) {
        // Row picks the reminder line inside the spinner; column 0 opens that line's time
        // drop-down, and any other value opens the kind drop-down.
        tap(spinner.getChildAt(row), column == 0 ? R.id.qihua_spinner1 : R.id.qihua_spinner2);
        // The drop-down shows as a popup window, not inside the activity, so its list is found
        // through the application's latest popup.
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.spinner_list);
        // The click passes no view and uses the entry index for both position and id; for example,
        // pick(spinner, 1, 1, 1) chooses the second kind of the second line, which the first test
        // then expects to read 电话提醒.
        entries.performItemClick(null, entry, entry);
    }

    /** The received (0) or sent (1) list, its tab chosen. */
    private static ListView list(RemindActivity screen, int type) {
        // Type 0 clicks the received tab and any other value clicks the sent tab; settle lets the
        // click's fragment work finish before the search.
        screen.findViewById(type == 0 ? R.id.remind_received : R.id.remind_sent).performClick();
        settle();
        // More than one reminder fragment can be attached, so the one whose type field matches is
        // chosen; if none matches, the error names the type asked for.
        for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RemindFragment && ((RemindFragment) fragment).type == type) {
                return (ListView) fragment.getView().findViewById(R.id.remind_list);
            }
        }
        throw new AssertionError("no list of type " + type);
    }

    @Test
    public void customReminderIsSentAndListedWithItsDetails() {
        login();
        RemindActivity reminders = start(RemindActivity.class);
        tap(reminders, R.id.remind_add);
        AddRemindActivity add = follow(reminders, AddRemindActivity.class);
        // The sender field shows the logged-in user's name with a leading space.
        assertEquals(" 张伟", text(add, R.id.fsfw_name));
        ((EditText) add.findViewById(R.id.remind_description)).setText("下午三点交周报");
        tap(add, R.id.set_txfw);
        // Answers the picker that set_txfw opened with two accounts, so the count label reads 2人.
        chooseUsers(add, "lina", "liuyang");
        assertEquals("2人", text(add, R.id.fsfw_person_count));
        // Adds a second reminder line, so the spinner has a row 1 that pick can change to a phone
        // reminder.
        tap(add, R.id.btn_addremind);
        QihuaSpinner spinner = (QihuaSpinner) add.findViewById(R.id.qihua_spinner);
        pick(spinner, 1, 1, 1);
        assertEquals("电话提醒", text(spinner.getChildAt(1), R.id.qihua_spinner_text2));
        // Nothing recorded: the phone call plays the app's default clip, its length shown.
        assertEquals("默认录音", text(add, R.id.tv_content));
        assertEquals("3秒", text(add, R.id.tv_time));

        // The title bar's right button sends, but first asks for confirmation in the app's alert.
        tap(add, R.id.title_layout_rightRel);
        assertEquals("您确认要发送吗？", alertText());
        answerAlert(true);
        // Sending finishes asynchronously, so the test idles until the success toast instead of
        // checking at once.
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        RemindActivity back = follow(add, RemindActivity.class);
        ListView sent = list(back, 1);
        assertEquals(1, rows(sent).size());
        assertEquals("下午三点交周报", text(rows(sent).get(0), R.id.remind_content));
        // The saved reminder keeps its receivers as comma-joined account names and the default
        // clip's 3 seconds, and its audio file on disk is not empty.
        Sendremind remind = db().getSendRemindAll().get(0);
        assertEquals("lina,liuyang", remind.RecvUsers);
        assertEquals(3, remind.audioduration);
        assertTrue(new File(remind.audiofile).length() > 0);

        // Tapping the sent row opens the details page; its item list fills asynchronously, then
        // shows both lines, the popup one before the phone one.
        tap(rows(sent).get(0));
        RemindDetailsActivity details = follow(back, RemindDetailsActivity.class);
        ListView items = (ListView) details.findViewById(R.id.remind_type);
        idleUntil(() -> rows(items).size() == 2);
        assertEquals("弹窗提醒", text(rows(items).get(0), R.id.tvType));
        assertEquals("电话提醒", text(rows(items).get(1), R.id.tvType));
        assertEquals("接收人：李娜,刘洋,", text(details, R.id.recive_name));
        assertEquals("2人", text(details, R.id.recive_num));
    }

    @Test
    public void reminderChecksContentAndItsLimit() {
        login();
        // Opens the editor directly with type 1 and spinner 3 instead of going through the list
        // screen.
        AddRemindActivity add = start(AddRemindActivity.class, new Intent().putExtra("type", 1).putExtra("spinner", 3));
        // With an empty description the send is refused by a toast before any confirmation alert
        // appears.
        tap(add, R.id.title_layout_rightRel);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        tap(add, R.id.btn_addremind);
        tap(add, R.id.btn_addremind);
        // The two taps end with 2 lines and the limit toast, so at least one of the taps was
        // refused.
        assertEquals("最多创建2条提醒", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((QihuaSpinner) add.findViewById(R.id.qihua_spinner)).GetCount());
    }

    @Test
    public void meetingThatHasStartedCannotBeReminded() {
        login();
        // The meeting starts at 09:30 yesterday, with seconds appended, so it has already started
        // whatever hour the test runs.
        server().pushMeetingNotice("lina", "晨会", "每日站会", "一楼", daysFromNow(-1) + ":00");
        Notice notice = db().getNoticeMeeting(0).get(0);
        // The detail page gets the notice's URL, the notice itself and a titleType; openPage then
        // reports that URL as loaded from the local server.
        WebViewActivity page = openPage(new Intent().putExtra("key_intowebviewpage", notice.URL)
                .putExtra("data", notice).putExtra("titleType", "tongzhi"));
        menu(page, "提醒");
        assertEquals("会议已开始，提醒无效", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the reminder editor never opened.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void pushedReminderIsListedAsReceivedAndCanBeDeleted() {
        login();
        server().pushRemind("lina", "记得带电脑", 1, 0, 1);
        RemindActivity reminders = start(RemindActivity.class);
        ListView received = list(reminders, 0);
        assertEquals(1, rows(received).size());
        View row = rows(received).get(0);
        assertEquals("李娜发来了一个提醒", text(row, R.id.remind_senduser));
        assertEquals("来自提醒", text(row, R.id.remind_from));
        // A long press asks in the alert whether to delete; confirming removes the only received
        // reminder from the database.
        row.performLongClick();
        answerAlert(true);
        assertTrue(db().getRecvRemindAll().isEmpty());
    }

    @Test
    public void aReceivedReminderOfANoticeOpensTheNoticeAsRead() {
        login();
        // A type 2 notice is pushed first so that the reminder can refer to its server id.
        NoticeServer.get().pushNotice(2, 2, 0, "安全检查", "本周四安全检查");
        settle();
        Notice notice = db().getNoticeByType(2, 0).get(0);
        server().pushRemind("lina", "记得参加安全检查", 2, notice.ServID, 1);
        RemindActivity reminders = start(RemindActivity.class);
        // Opening the reminder starts the web view for that notice and marks the notice read,
        // changing SeeFlag to 1.
        rows(list(reminders, 0)).get(0).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(reminders).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", db().getNoticeByType(2, 0).get(0).SeeFlag);
    }

    @Test
    public void receivedRemindersAreSearchedByTextOrSender() {
        login();
        server().pushRemind("lina", "记得带电脑", 1, 0, 1);
        server().pushRemind("wangfang", "下午交报表", 1, 0, 1);
        RemindActivity reminders = start(RemindActivity.class);
        ListView received = list(reminders, 0);
        EditText search = (EditText) reminders.findViewById(R.id.remind_search);
        // Filtering runs as the text changes, with no submit: the first query matches the content,
        // the second matches the sender's name taken from the database, and empty text lists both
        // reminders again.
        search.setText("电脑");
        assertEquals(1, rows(received).size());
        assertEquals("记得带电脑", text(rows(received).get(0), R.id.remind_content));
        search.setText(db().getUserInfor("wangfang").Name);
        assertEquals(1, rows(received).size());
        assertEquals("下午交报表", text(rows(received).get(0), R.id.remind_content));
        search.setText("");
        assertEquals(2, rows(received).size());
    }

    @Test
    public void meetingReminderGoesToItsReceiversAndIsLogged() {
        login();
        // Creates a meeting notice sent by the logged-in user, starting two days ahead, to
        // receiver ids 2 and 3; the reminder saved later lists those receivers as two accounts.
        int noticeId = myMeetingNotice("项目会", "二楼", daysFromNow(2) + ":00", "2,3");
        Notice notice = db().getNoticeById(noticeId);
        // Type 3 together with noticeId opens the editor as a meeting reminder bound to that
        // notice.
        AddRemindActivity add = start(AddRemindActivity.class, new Intent().putExtra("type", 3).putExtra("noticeId", noticeId));
        assertEquals("会议提醒", text(add, R.id.title_layout_title));
        tap(add, R.id.title_layout_rightRel);
        // With no send range checked, the send is refused.
        assertEquals("请选择发送范围", ShadowToast.getTextOfLatestToast());
        ((CheckBox) add.findViewById(R.id.txfw_check1)).setChecked(true);
        QihuaSpinner spinner = (QihuaSpinner) add.findViewById(R.id.qihua_spinner);
        // Entry 1 of row 0's time drop-down reads 提前15分钟.
        pick(spinner, 0, 0, 1);
        assertEquals("提前15分钟", text(spinner.getChildAt(0), R.id.qihua_spinner_text1));
        tap(add, R.id.title_layout_rightRel);
        answerAlert(true);
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // Reminders are looked up by the notice's server id and type 3, and the subject is built
        // from the notice's start time.
        ArrayList<Sendremind> set = db().getSendRemindAll(notice.ServID, 3);
        assertEquals("lina,wangfang", set.get(0).RecvUsers);
        assertEquals("会议将于" + notice.startTime + "开始。", set.get(0).Subject);
        // The log screen is given the notice and the reminder list directly in its intent.
        RemindLoggingActivity log = start(RemindLoggingActivity.class,
                new Intent().putExtra("notice", notice).putExtra("sendreminds", set));
        ListView items = (ListView) log.findViewById(R.id.logging_list);
        idleUntil(() -> rows(items).size() == 1);
        // The reminder has not been delivered yet, so its row shows 未提醒 next to its popup kind.
        assertEquals("未提醒", text(rows(items).get(0), R.id.prompt));
        assertEquals("弹窗提醒", text(rows(items).get(0), R.id.type));
        // tapRow waits a moment before clicking; the click opens the people list of the send
        // scope.
        tapRow(items, 0);
        assertEquals("com.ixvivik.qihua.soft.remind.SendScopePeopleListActivity",
                shadowOf(log).getNextStartedActivity().getComponent().getClassName());
        // The title button asks for another reminder and starts the editor with type 3 and spinner
        // 1.
        tap(log, R.id.title_layout_rightRel);
        Intent more = shadowOf(log).getNextStartedActivity();
        assertEquals(3, more.getIntExtra("type", 0));
        assertEquals(1, more.getIntExtra("spinner", 0));
    }
}
