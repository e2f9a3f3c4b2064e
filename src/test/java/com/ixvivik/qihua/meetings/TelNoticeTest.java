/*
 * Runs the telephone-notice screens under Robolectric. The tests cover composing a notice with
 * recorded voice, the checks of the compose form, resending after a failure, answering a received
 * notice, replies, and the sender's view of the answers. Recording runs the recorder's own thread
 * against a shadow microphone fed by SILENCE, which microphoneOff clears after each test. Received
 * notices are pushed through the server stub with a voice clip, while sent ones are built through
 * the native bridge or the editor. Each test checks toasts, the app's alert, list rows and the
 * stored rows.
 */
package com.ixvivik.qihua.meetings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.soft.telNotice.AddTelNoticeActivity;
import com.ixvivik.qihua.soft.telNotice.JoinStatusActivity;
import com.ixvivik.qihua.soft.telNotice.ReplyActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeFragment;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The telephone-notice lists, writing one, answering one, its replies and answer states. */
public class TelNoticeTest extends MeetingsTestCase {

    /**
     * Reads the database service from the application instance on each call instead of keeping it
     * in a field.
     */
    private DBSevice db() {
        return QIhuaAPP.getInstance().dbSevice();
    }

    /**
     * Sends a single touch event at point (10, 10) with its down and event times set to now, so a
     * press and its release need two separate calls.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** The microphone (the device's part) hears silence, at the rate it is read. */
    private static final ShadowAudioRecord.AudioRecordSource SILENCE = new ShadowAudioRecord.AudioRecordSource() {
        // Leaves audioData untouched and only paces the reads in real time.
        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            try {
                // Sleeps one millisecond for every 8 shorts asked for, with at least 1 ms; for
                // example, a request for 800 shorts sleeps 100 ms.
                Thread.sleep(Math.max(1, sizeInShorts / 8));
            } catch (InterruptedException e) {
                // An interrupted read reports 0 shorts read.
                return 0;
            }
            // Otherwise the whole request is reported as read.
            return sizeInShorts;
        }
    };

    @After
    public void microphoneOff() {
        // Clears the source so that a recorder in a later test does not keep reading SILENCE.
        ShadowAudioRecord.clearSource();
    }

    /** Holds the record button for some seconds (the recorder's own thread runs meanwhile) and lets go. */
    private static void record(AddTelNoticeActivity add, int seconds) throws InterruptedException {
        // The source is set before the press so that the recorder thread started by the button
        // reads from it.
        ShadowAudioRecord.setSource(SILENCE);
        View button = add.findViewById(R.id.btn_luyin);
        touch(button, MotionEvent.ACTION_DOWN);
        // Runs seconds × 10 + 1 rounds; each advances the main looper by 100 ms and sleeps 10 ms
        // of real time so the recorder thread can work. For example, record(add, 3) runs 31
        // rounds, which is 3.1 s of looper time.
        for (int tenth = 0; tenth <= seconds * 10; tenth++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // After the release, 600 ms more of looper time lets the main-thread work that ends the
        // recording run before any checks.
        touch(button, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static ListView list(TelNoticeActivity screen, int type) {
        // Type 0 clicks the received tab and any other value clicks the sent tab; settle lets the
        // fragments attach before the fragment whose type matches is searched for.
        screen.findViewById(type == 0 ? R.id.phone_notice_received : R.id.phone_notice_sent).performClick();
        settle();
        for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TelNoticeFragment && ((TelNoticeFragment) fragment).type == type) {
                return (ListView) fragment.getView().findViewById(R.id.tel_notice_list);
            }
        }
        throw new AssertionError("no list of type " + type);
    }

    /** A telephone notice that lina sent to me and two colleagues, asking for an answer, in 4 seconds of voice. */
    private TelNotice pushedNotice() throws IOException {
        // Pushes a notice from another account to three accounts, including the logged-in one,
        // starting tomorrow at 09:30:00 with a 4-second clip; the stub returns the local id used
        // to read the notice back.
        int id = server().pushTelNotice("lina", "明早八点集合", 1, daysFromNow(1) + ":00", "zhangwei,liuyang,chenjing",
                voiceClip(4));
        return db().getTelNoticeById(id);
    }

    @Test
    public void recordedNoticeIsSentToChosenColleaguesAndListed() throws Exception {
        login();
        TelNoticeActivity notices = start(TelNoticeActivity.class);
        tap(notices, R.id.phone_notice_add);
        AddTelNoticeActivity add = follow(notices, AddTelNoticeActivity.class);
        ((EditText) add.findViewById(R.id.phone_notice_title)).setText("消防演练");
        // Holding the button for three seconds makes the label read 3" once the play button
        // appears.
        record(add, 3);
        idleUntil(() -> add.findViewById(R.id.btn_bofang_luyin).getVisibility() == View.VISIBLE);
        assertEquals("3\"", text(add, R.id.record_time));
        tap(add, R.id.set_fsfw);
        chooseUsers(add, "lina", "liuyang");
        assertEquals("2人", text(add, R.id.fsfw_all));

        // Sending asks for confirmation in the alert and then completes asynchronously, ending in
        // the success toast.
        tap(add, R.id.title_layout_rightRel);
        assertEquals("您确认要发送吗？", alertText());
        answerAlert(true);
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        TelNoticeActivity back = follow(add, TelNoticeActivity.class);
        ListView sent = list(back, 1);
        assertEquals(1, rows(sent).size());
        assertEquals("消防演练", text(rows(sent).get(0), R.id.tel_notice_subject));
        // The sent row keeps the receivers comma-joined, the interval 300, 3 s of audio, and both
        // receivers still listed as not received.
        TelNotice notice = db().getTelNotice(1).get(0);
        assertEquals("lina,liuyang", notice.RecvUsers);
        assertEquals(300, notice.RepeatInteval);
        assertEquals(3, notice.audioduration);
        assertEquals("lina,liuyang", notice.NotReceive);
    }

    @Test
    public void composeChecksReceiversRecordingAndRedial() {
        login();
        AddTelNoticeActivity add = start(AddTelNoticeActivity.class);
        // Each tap shows the next refusal as the form is corrected step by step: no receivers,
        // then an interval below 5, then more than 5 calls, then no recording.
        tap(add, R.id.title_layout_rightRel);
        assertEquals("请选择发送范围", ShadowToast.getTextOfLatestToast());
        tap(add, R.id.set_fsfw);
        chooseUsers(add, "lina");
        ((EditText) add.findViewById(R.id.divide_time)).setText("3");
        tap(add, R.id.title_layout_rightRel);
        // An interval of 3 is below the minimum of 5 minutes.
        assertEquals("重呼设置最小间隔5分钟", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.divide_time)).setText("10");
        ((EditText) add.findViewById(R.id.call_count)).setText("6");
        tap(add, R.id.title_layout_rightRel);
        assertEquals("重呼设置最多5次", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.call_count)).setText("2");
        tap(add, R.id.title_layout_rightRel);
        assertEquals("请添加录音", ShadowToast.getTextOfLatestToast());
        // None of the refused sends saved a sent notice.
        assertTrue(db().getTelNotice(1).isEmpty());
    }

    @Test
    public void aDraftWithoutRedialReopensWithRedialOff() {
        login();
        // A draft built through the bridge with zero repeat settings and given one receiver; the
        // editor raises no redial error for it and only asks for a recording.
        TelNotice draft = db().getTelNoticeById(QihuaJni.getInstance(null).CreateTelNotice("停电通知", 0, 0, 0, ""));
        draft.RecvUsers = "chenjing";
        AddTelNoticeActivity again = start(AddTelNoticeActivity.class, new Intent().putExtra("TelNotice", draft));
        idleUntil(() -> "1人".equals(text(again, R.id.fsfw_all)));
        tap(again, R.id.title_layout_rightRel);
        assertEquals("请添加录音", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedNoticeReopensInTheEditorAndIsSentAgain() throws Exception {
        login();
        // With the stub offline the send fails, and the sent list marks the row as failed.
        server().offline = true;
        AddTelNoticeActivity add = start(AddTelNoticeActivity.class);
        ((EditText) add.findViewById(R.id.phone_notice_title)).setText("停电通知");
        record(add, 2);
        idleUntil(() -> add.findViewById(R.id.btn_bofang_luyin).getVisibility() == View.VISIBLE);
        tap(add, R.id.set_fsfw);
        chooseUsers(add, "chenjing");
        tap(add, R.id.title_layout_rightRel);
        answerAlert(true);
        idleUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        TelNoticeActivity notices = follow(add, TelNoticeActivity.class);
        ListView sent = list(notices, 1);
        // The failure mark on the first sent row is visible.
        assertEquals(View.VISIBLE, rows(sent).get(0).findViewById(R.id.tel_notice_send_fail).getVisibility());

        server().offline = false;
        // Tapping the failed row reopens it in the editor, showing its subject and its single
        // receiver.
        tapRow(sent, 0);
        AddTelNoticeActivity again = follow(notices, AddTelNoticeActivity.class);
        idleUntil(() -> "1人".equals(text(again, R.id.fsfw_all)));
        assertEquals("停电通知", text(again, R.id.phone_notice_title));
        tap(again, R.id.title_layout_rightRel);
        answerAlert(true);
        // Waits both for the toast and for exactly one sent notice, so the resend did not add a
        // second row; its sendfail value is then 0.
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()) && db().getTelNotice(1).size() == 1);
        assertEquals(0, db().getTelNotice(1).get(0).sendfail);
    }

    @Test
    public void receivedNoticeIsJoinedThenDeclinedWithAReason() throws IOException {
        login();
        TelNotice pushed = pushedNotice();
        TelNoticeActivity notices = start(TelNoticeActivity.class);
        ListView received = list(notices, 0);
        assertEquals(1, rows(received).size());
        tapRow(received, 0);
        TelNoticeDetailActivity detail = follow(notices, TelNoticeDetailActivity.class);
        // Opening the notice marks it seen (SeeFlag 1) and shows the answer area.
        idleUntil(() -> detail.findViewById(R.id.tel_notice_answer_parent).getVisibility() == View.VISIBLE);
        assertEquals("明早八点集合", text(detail, R.id.tel_notice_subject));
        assertEquals(1, db().getTelNoticeById(pushed.ID).SeeFlag);
        // The voice: its length, and a tap fetches it from the file server to play it.
        assertEquals("4秒", text(detail, R.id.audio_duration));
        tap(detail, R.id.audio_image);
        // The tapped voice is saved under AUDIO_PATH with the file name taken from its URL, and
        // its bytes must match those the file server stub holds.
        File voice = new File(Constent.AUDIO_PATH + FileUtils.UrlFileName(pushed.audiofile));
        idleUntil(voice::isFile);
        assertArrayEquals(QihuaServer.get().files.get(pushed.audiofile), Files.readAllBytes(voice.toPath()));
        // Leaving before answering raises the 您还没有确认 alert; answering cancel stays on the page.
        tap(detail, R.id.title_layout_leftRel);
        assertEquals("您还没有确认", alertText());
        answerAlert(false);

        tap(detail, R.id.tel_notice_join);
        idleUntil(() -> "参加".equals(text(detail, R.id.mychoice)));
        assertTrue(db().getTelNoticeById(pushed.ID).Joined.contains("zhangwei"));
        tap(detail, R.id.change_mychoice);
        tap(detail, R.id.tel_notice_not_join);
        // Declining opens a dialog for the reason, and publishing it empty is refused by a toast.
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.getWindow().findViewById(R.id.publish).performClick();
        assertEquals("请填写拒绝理由", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.getWindow().findViewById(R.id.content)).setText("出差在外");
        reason.getWindow().findViewById(R.id.publish).performClick();
        idleUntil(() -> "不参加".equals(text(detail, R.id.mychoice)));
        // The decline moves the account from Joined to NotJoin and stores the reason against that
        // account and notice.
        TelNotice answered = db().getTelNoticeById(pushed.ID);
        assertEquals("zhangwei", answered.NotJoin);
        assertEquals("", answered.Joined);
        assertEquals("出差在外", db().getNotJoinReason("zhangwei", pushed.ID));
    }

    @Test
    public void repliesAreSentAndListed() throws IOException {
        login();
        TelNotice pushed = pushedNotice();
        // The reply screen is opened with the notice's local id.
        ReplyActivity replies = start(ReplyActivity.class, new Intent().putExtra("id", pushed.ID));
        ((EditText) replies.findViewById(R.id.reply_content)).setText("收到");
        tap(replies, R.id.reply_send);
        ListView list = (ListView) replies.findViewById(R.id.reply_list);
        // The reply appears asynchronously under the logged-in user's name, and the database
        // counts it once.
        idleUntil(() -> rows(list).size() == 1);
        assertEquals("收到", text(rows(list).get(0), R.id.txtContent));
        assertEquals("张伟", text(rows(list).get(0), R.id.txtName));
        assertEquals(1, db().getTelNoticeReplyCount(pushed.ID));
        assertEquals("收到", db().getReplyByTelNoticeID(pushed.ID).get(0).SendContent);
    }

    @Test
    public void senderSeesTheAnswersAndCallsTheUnreachedAgain() {
        login();
        // Sends the notice to four accounts and pushes three answers: states 1, 2 with a reason,
        // and 0; one account has not answered.
        int id = QIhuaAPP.getInstance().getQIhuaJni().CreateTelNotice("周五聚餐", 300, 2, 1, daysFromNow(1) + ":00");
        QIhuaAPP.getInstance().getQIhuaJni().SetRecvUsers(id, "lina,wangfang,liuyang,chenjing");
        QIhuaAPP.getInstance().getQIhuaJni().SendTelNotice(id);
        server().pushTelNoticeAnswer(id, "lina", 1, "");
        server().pushTelNoticeAnswer(id, "wangfang", 2, "加班");
        server().pushTelNoticeAnswer(id, "chenjing", 0, "");
        TelNoticeDetailActivity detail = start(TelNoticeDetailActivity.class,
                new Intent().putExtra("TelNotice", db().getTelNoticeById(id)));
        // Idles until the detail page has the answers and shows one of four joining.
        idleUntil(() -> "参加(1/4)".equals(text(detail, R.id.join_count)));
        assertEquals("回复 0", text(detail, R.id.reply_count));

        JoinStatusActivity states = states(detail);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) states.findViewById(R.id.pager);
        // Pages 0, 1, 2 and 4 each hold one account, and the title menu is visible.
        assertEquals("未接通(1)", pager.getAdapter().getPageTitle(0));
        assertEquals("参加(1)", pager.getAdapter().getPageTitle(1));
        assertEquals("不参加(1)", pager.getAdapter().getPageTitle(2));
        assertEquals("未答复(1)", pager.getAdapter().getPageTitle(4));
        assertEquals(View.VISIBLE, states.findViewById(R.id.title_right_menu).getVisibility());
        // With page 0 current, the menu resends to the unreached accounts after the alert is
        // confirmed.
        tap(states, R.id.title_right_menu);
        assertEquals("通知将发送给“未接通”的人员，确定发送么？", alertText());
        answerAlert(true);
        idleUntil(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加班", db().getNotJoinReason("wangfang", id));

        // 再次通知 to the one who did not answer: called again, he is among the unreached once more.
        pager.setCurrentItem(4);
        // Resets the toasts so the wait below cannot be met by the earlier 已发送.
        ShadowToast.reset();
        tap(states, R.id.title_right_menu);
        assertEquals("通知将发送给“未答复”的人员，确定发送么？", alertText());
        answerAlert(true);
        idleUntil(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Answers the detail page's request, then reopens the states screen; the unanswered
        // account has moved to unreached, giving 未接通(2) and 未答复(0).
        shadowOf(detail).receiveResult(states.getIntent(), 0, null);
        pager = (android.support.v4.view.ViewPager) states(detail).findViewById(R.id.pager);
        assertEquals("未接通(2)", pager.getAdapter().getPageTitle(0));
        assertEquals("未答复(0)", pager.getAdapter().getPageTitle(4));
    }

    /** 查看答复情况 of the detail page, once the page has fetched the answers. */
    private JoinStatusActivity states(TelNoticeDetailActivity detail) {
        // settle lets the detail page finish fetching the answers before the tap.
        settle();
        tap(detail, R.id.join_parent);
        // The detail page starts the states screen for a result; that intent is started here so
        // the later receiveResult can answer the same request.
        return start(JoinStatusActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
    }
}
