/*
 * Robolectric tests of meeting minutes, reading results both from the lists and from the local
 * database through db(). They cover writing minutes for a meeting the user organized: the form
 * takes title, place and start from the notice, and attendees leave out the excused one. They also
 * cover the checks of an incomplete form, tying minutes to a meeting chosen in another activity
 * and untying it, reading received minutes, and keeping unsent minutes as a draft that reopens.
 */
package com.ixvivik.qihua.meetings;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.AssociateNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Received/written minutes and writing the minutes of a meeting. */
public class MeetingMinutesTest extends MeetingsTestCase {

    private DBSevice db() {
        return QIhuaAPP.getInstance().dbSevice();
    }

    @Test
    public void minutesOfMyMeetingTakeItsDetailsLeaveOutTheExcusedAndAreSent() {
        login();
        String start = daysFromNow(1);
        // Recipients are listed by user id, here users 2 and 3.
        int noticeId = myMeetingNotice("项目会", "二楼", start + ":00", "2,3");
        Notice notice = db().getNoticeById(noticeId);
        // User 3 asks the server for leave, and the request is approved through the native bridge,
        // so only user 2 is left attending.
        QIhuaAPP.getInstance().getQIhuaJni().ApproveConfLeave(server().requestLeave(noticeId, 3), 0, "");
        AddMinuteActivity add = start(AddMinuteActivity.class, new Intent().putExtra("noticeId", notice.ServID));
        // The attendee list fills asynchronously and ends up holding only 李娜.
        idleUntil(() -> "李娜".equals(text(add, R.id.minute_join_content)));
        assertEquals("项目会", text(add, R.id.minute_title));
        assertEquals("二楼", text(add, R.id.minute_address));
        assertEquals(start, text(add, R.id.minute_start));
        // The send range still counts both recipients, and the sent minutes keep recvusers "2,3".
        assertEquals("2人", text(add, R.id.fsfw_person_count));

        ((EditText) add.findViewById(R.id.minute_edit_content)).setText("确定了分工");
        tap(add, R.id.title_layout_rightRel);
        assertEquals("您确认要发送吗？", alertText());
        answerAlert(true);
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        MeetingMinutesActivity list = follow(add, MeetingMinutesActivity.class);
        ListView mine = (ListView) list.findViewById(R.id.lv_message_right);
        idleUntil(() -> rows(mine).size() == 1);
        // The list title is the meeting title with 会议纪要 appended.
        assertEquals("项目会会议纪要", text(rows(mine).get(0), R.id.title_name));
        ConfNoticeSummary sent = db().getSummaryByNoticeServerID(notice.ServID);
        assertEquals("确定了分工", sent.content);
        assertEquals("2,3", sent.recvusers);
        // The notice's minutes are recorded as sent.
        assertEquals(1, db().getMeetingSummaryisSend(notice.ServID));
    }

    @Test
    public void minutesToastWhatIsMissing() {
        login();
        AddMinuteActivity add = start(AddMinuteActivity.class);
        String[] expected = {"请填写会议名称", "请填写会议开始时间", "纪要内容不能为空", "请选择发送人员"};
        // Each pass fills one more field, so the next press names the next missing one: title,
        // start time, content, recipients.
        for (int step = 0; step < expected.length; step++) {
            if (step == 1) {
                ((EditText) add.findViewById(R.id.minute_title)).setText("周会");
            } else if (step == 2) {
                ((TextView) add.findViewById(R.id.minute_start)).setText(daysFromNow(-1));
            } else if (step == 3) {
                ((EditText) add.findViewById(R.id.minute_edit_content)).setText("内容");
            }
            tap(add, R.id.title_layout_rightRel);
            assertEquals(expected[step], ShadowToast.getTextOfLatestToast());
        }
        // Nothing was stored among the user's written minutes.
        assertTrue(db().getMinutesByType(true).isEmpty());
    }

    @Test
    public void minutesAreTiedToAChosenMeetingAndCanBeUntied() {
        login();
        myMeetingNotice("评审会", "三楼", daysFromNow(2) + ":00", "4");
        AddMinuteActivity add = start(AddMinuteActivity.class);
        // 关联会议 is the placeholder shown while no meeting is tied.
        assertEquals("关联会议", text(add, R.id.relative_notice_name));
        tap(add, R.id.minute_relative_notice_parent);
        AssociateNoticeActivity choose = follow(add, AssociateNoticeActivity.class);
        ListView notices = (ListView) choose.findViewById(R.id.meeting_notice_listView);
        rows(notices).get(0).findViewById(R.id.checkBox).performClick();
        tap(choose, R.id.tvRight);
        Intent chosen = shadowOf(choose).getResultIntent();
        // The chooser's result intent is passed to the form by hand, since Robolectric does not
        // deliver results between activities.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 0, chosen);
        // The chosen notice's only recipient, user 4, is 刘洋.
        idleUntil(() -> "刘洋".equals(text(add, R.id.minute_join_content)));
        assertEquals("评审会", text(add, R.id.relative_notice_name));
        assertEquals("评审会", text(add, R.id.minute_title));

        tap(add, R.id.relative_notice_delete);
        assertEquals("确定取消关联会议吗？", alertText());
        answerAlert(true);
        // Untying puts the placeholder back.
        assertEquals("关联会议", text(add, R.id.relative_notice_name));
    }

    @Test
    public void receivedMinutesAreListedReadAndUnreadOnesKept() {
        login();
        server().pushSummary("lina", 0, "周会", "本周进展");
        MeetingMinutesActivity list = start(MeetingMinutesActivity.class);
        ListView received = (ListView) list.findViewById(R.id.lv_message_left);
        idleUntil(() -> rows(received).size() == 1);
        View row = rows(received).get(0);
        assertEquals("周会会议纪要", text(row, R.id.title_name));
        // Unread rows show the ImgRead mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ImgRead).getVisibility());
        // Position getHeaderViewsCount() is the first item after any header views.
        received.getOnItemLongClickListener().onItemLongClick(received, row, received.getHeaderViewsCount(), 0);
        // An unread row refuses deletion.
        assertEquals("此条未读，禁止删除", ShadowToast.getTextOfLatestToast());

        tapRow(received, 0);
        Intent page = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("confSummary", page.getStringExtra("titleType"));
        // Opening the minutes sets SeeFlag to 1 and brings the unread count to 0.
        assertEquals(1, db().getMinutesByType(false).get(0).SeeFlag);
        assertEquals(0, db().getMeetingSummaryNotReadCount());
    }

    @Test
    public void unsentMinutesAreKeptAsADraftThatReopens() {
        login();
        AddMinuteActivity add = start(AddMinuteActivity.class);
        ((EditText) add.findViewById(R.id.minute_title)).setText("月度总结");
        // Leaving with a filled title asks whether to keep the minutes as a draft.
        tap(add, R.id.title_layout_leftRel);
        assertEquals("纪要尚未发送，是否保存到\"我编写的\"？", alertText());
        answerAlert(true);
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        MeetingMinutesActivity list = follow(add, MeetingMinutesActivity.class);
        ListView mine = (ListView) list.findViewById(R.id.lv_message_right);
        idleUntil(() -> rows(mine).size() == 1);
        // A draft row hides its image_color view.
        assertEquals(View.GONE, rows(mine).get(0).findViewById(R.id.image_color).getVisibility());
        tapRow(mine, 0);
        AddMinuteActivity again = follow(list, AddMinuteActivity.class);
        // Tapping the draft reopens the form filled with it.
        assertEquals("月度总结", text(again, R.id.minute_title));
    }
}
