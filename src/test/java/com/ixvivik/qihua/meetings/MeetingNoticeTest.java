/*
 * Robolectric tests of meeting notices. compose opens the form and fills it as a user would,
 * writing the same start into both the start and answer time rows; writtenRows waits for the
 * user's own list to fill. The tests send a complete notice and check the stored record, and step
 * through the form's checks. They read and delete received notices, resend a notice that failed
 * while the notice server was offline, and keep a draft. From a sent notice's page they change the
 * notice and add an attendee.
 */
package com.ixvivik.qihua.meetings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;

import com.ixvivik.qihua.nativestub.NoticeServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Received/written meeting notices, writing one, and its change (变更) and added attendees from its page. */
public class MeetingNoticeTest extends MeetingsTestCase {

    private static PopupWindow latestPopup() {
        // Spinner choices open in a popup window, taken as the application's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Fills the form as the user does; the time rows get what the date picker writes into them. */
    private AddMeetingNoticeActivity compose(String title, String start, String place, String content) {
        AddMeetingNoticeActivity add = start(AddMeetingNoticeActivity.class);
        ((EditText) add.findViewById(R.id.edit_tongzhi)).setText(title);
        // A null start leaves both time rows untouched, so the time checks can be reached.
        if (start != null) {
            ((TextView) add.findViewById(R.id.start_time)).setText(start);
            ((TextView) add.findViewById(R.id.answer_time)).setText(start);
        }
        ((EditText) add.findViewById(R.id.message_address)).setText(place);
        ((EditText) add.findViewById(R.id.edit_content)).setText(content);
        return add;
    }

    private ArrayList<View> writtenRows(MeetingNoticeActivity list) {
        ListView written = (ListView) list.findViewById(R.id.lv_message_right);
        // Sending and saving finish asynchronously, so this waits for at least one row.
        idleUntil(() -> rows(written).size() > 0);
        return rows(written);
    }

    @Test
    public void writtenMeetingNoticeIsSentAndListedAmongMine() {
        login();
        // Meeting types are synced so the spinner has choices to show.
        server().syncMeetingTypes();
        AddMeetingNoticeActivity add = compose("项目启动会", daysFromNow(1), "二楼会议室", "请准时参加");
        tap(add, R.id.meeting_type_spinner);
        ListView types = (ListView) latestPopup().getContentView().findViewById(R.id.spinner_list);
        // Choice 1 is 部门会议, which is stored as ConfType 2.
        types.performItemClick(null, 1, 1);
        assertEquals("部门会议", text(add, R.id.meeting_type_selector));
        // The organizer defaults to the logged-in user.
        assertEquals("张伟", text(add, R.id.meeting_organizer));
        tap(add, R.id.meeting_organizer_parent);
        Intent organizer = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ChooseSingleUserActivity.class.getName(), organizer.getComponent().getClassName());
        UserInfor liuyang = QIhuaAPP.getInstance().dbSevice().getUserInfor("liuyang");
        // liuyang's record is handed back as the picker's result, which makes ConfManager 4.
        shadowOf(add).receiveResult(organizer, 0, new Intent().putExtra("user", liuyang));
        tap(add, R.id.set_fsgw);
        chooseUsers(add, "lina", "wangfang");
        // lina and wangfang become recipients "2,3", counted as 2个同事.
        assertEquals("2个同事", text(add, R.id.alltv));

        tap(add, R.id.title_layout_rightRel_send);
        assertEquals("您确认要发送吗？", alertText());
        answerAlert(true);
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        MeetingNoticeActivity list = follow(add, MeetingNoticeActivity.class);
        View row = writtenRows(list).get(0);
        assertEquals("项目启动会", text(row, R.id.title_name));
        Notice sent = QIhuaAPP.getInstance().dbSevice().getNoticeMeeting(1).get(0);
        assertEquals("二楼会议室", sent.place);
        assertEquals("2,3", sent.recvusers);
        assertEquals(2, sent.ConfType.intValue());
        assertEquals(4, sent.ConfManager.intValue());
        // The start is stored with ":00" appended.
        assertEquals(daysFromNow(1) + ":00", sent.startTime);
        // A sent notice has SendStatus "0", the same value the resend test waits for.
        assertEquals("0", sent.SendStatus);
    }

    @Test
    public void composeToastsWhatIsMissing() {
        login();
        AddMeetingNoticeActivity add = compose("", null, "", "");
        // Each pass supplies one more field, so each press names the next problem. A past start
        // gets its own toast before a future one is set, and the recipients stay missing to the
        // end.
        String[] expected = {"请输入标题", "请选择开始时间", "开始时间不能小于当前时间", "请输入地点", "请输入内容", "请选择发送范围"};
        for (int step = 0; step < expected.length; step++) {
            if (step == 1) {
                ((EditText) add.findViewById(R.id.edit_tongzhi)).setText("周会");
            } else if (step == 2) {
                ((TextView) add.findViewById(R.id.start_time)).setText(daysFromNow(-1));
            } else if (step == 3) {
                ((TextView) add.findViewById(R.id.start_time)).setText(daysFromNow(1));
                ((TextView) add.findViewById(R.id.answer_time)).setText(daysFromNow(1));
            } else if (step == 4) {
                ((EditText) add.findViewById(R.id.message_address)).setText("一楼");
            } else if (step == 5) {
                ((EditText) add.findViewById(R.id.edit_content)).setText("内容");
            }
            tap(add, R.id.title_layout_rightRel_send);
            assertEquals(expected[step], ShadowToast.getTextOfLatestToast());
        }
        // Nothing reached the user's written list.
        assertTrue(QIhuaAPP.getInstance().dbSevice().getNoticeMeeting(1).isEmpty());
    }

    @Test
    public void receivedMeetingNoticeIsListedAndReadOpensItsPage() {
        login();
        server().pushMeetingNotice("lina", "季度例会", "讨论季度目标", "三楼会议室", daysFromNow(2) + ":00");
        MeetingNoticeActivity list = start(MeetingNoticeActivity.class);
        ListView received = (ListView) list.findViewById(R.id.lv_message_left);
        idleUntil(() -> rows(received).size() == 1);
        View row = rows(received).get(0);
        assertEquals("季度例会", text(row, R.id.title_name));
        assertEquals("来自： 李娜", text(row, R.id.msg_tv_luokuang));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ImgRead).getVisibility());

        tapRow(received, 0);
        Intent page = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("tongzhi", page.getStringExtra("titleType"));
        // Opening stores SeeFlag as the string "1" and brings the unread count read with argument
        // 2 to 0.
        assertEquals("1", QIhuaAPP.getInstance().dbSevice().getNoticeMeeting(0).get(0).SeeFlag);
        assertEquals(0, QIhuaAPP.getInstance().dbSevice().getMeetingMsgNotReadCount(2));
    }

    @Test
    public void aReadReceivedMeetingNoticeIsDeletedFromTheList() {
        login();
        server().pushMeetingNotice("lina", "季度例会", "讨论季度目标", "三楼会议室", daysFromNow(2) + ":00");
        // The notice is marked read through the native bridge before the list opens, so the long
        // press offers deletion.
        QihuaJni.getInstance(null).SetSeeInfo(8, QIhuaAPP.getInstance().dbSevice().getNoticeMeeting(0).get(0).ID);
        MeetingNoticeActivity list = start(MeetingNoticeActivity.class);
        ListView received = (ListView) list.findViewById(R.id.lv_message_left);
        idleUntil(() -> rows(received).size() == 1);
        // Lets the read state reach the list before the long press.
        settle();
        received.getOnItemLongClickListener().onItemLongClick(received, rows(received).get(0), received.getHeaderViewsCount(), 0);
        assertEquals("是否要删除此条", alertText());
        answerAlert(true);
        assertEquals(0, rows(received).size());
    }

    @Test
    public void failedSendIsResentFromMyList() {
        login();
        // While offline, the notice server fails the send, and the notice is kept in the user's
        // list.
        NoticeServer.get().offline = true;
        AddMeetingNoticeActivity add = compose("技术评审", daysFromNow(3), "五楼", "评审方案");
        tap(add, R.id.set_fsgw);
        chooseUsers(add, "chenjing");
        tap(add, R.id.title_layout_rightRel_send);
        answerAlert(true);
        idleUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        MeetingNoticeActivity list = follow(add, MeetingNoticeActivity.class);
        // Back online, so that the resend can succeed.
        NoticeServer.get().offline = false;
        View row = writtenRows(list).get(0);
        tap(row, R.id.image_color);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The resend shows a dialog until the notice's SendStatus becomes "0" and the dialog
        // closes.
        idleUntil(() -> "0".equals(QIhuaAPP.getInstance().dbSevice().getNoticeMeeting(1).get(0).SendStatus)
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingWithChangesSavesADraftThatReopens() {
        login();
        AddMeetingNoticeActivity add = compose("预算会", null, "", "");
        // Leaving with only a title set still asks whether to save a draft.
        tap(add, R.id.title_layout_leftRel_back);
        assertEquals("信息尚未发送，是否保存到\"我编写的\"？", alertText());
        answerAlert(true);
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        MeetingNoticeActivity list = follow(add, MeetingNoticeActivity.class);
        ListView written = (ListView) list.findViewById(R.id.lv_message_right);
        View row = writtenRows(list).get(0);
        // Draft rows show the draft mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.draft).getVisibility());
        tapRow(written, 0);
        AddMeetingNoticeActivity again = follow(list, AddMeetingNoticeActivity.class);
        assertEquals("预算会", text(again, R.id.edit_tongzhi));
    }

    @Test
    public void myMeetingNoticeIsChangedFromItsPage() {
        login();
        AddMeetingNoticeActivity add = compose("年会筹备", daysFromNow(5), "大厅", "分工");
        tap(add, R.id.set_fsgw);
        chooseUsers(add, "lina");
        tap(add, R.id.title_layout_rightRel_send);
        answerAlert(true);
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        MeetingNoticeActivity list = follow(add, MeetingNoticeActivity.class);
        ListView written = (ListView) list.findViewById(R.id.lv_message_right);
        writtenRows(list);
        tapRow(written, 0);
        // The page is built from the intent the list started for the tapped notice.
        WebViewActivity page = openPage(shadowOf(list).getNextStartedActivityForResult().intent);
        menu(page, "变更");
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.getWindow().findViewById(R.id.modify_content)).setText("改到三楼");
        change.getWindow().findViewById(R.id.modify_send_btn).performClick();
        idleUntil(() -> "变更成功".equals(ShadowToast.getTextOfLatestToast()));
        Notice changed = QIhuaAPP.getInstance().dbSevice().getNoticeMeeting(1).get(0);
        assertEquals("改到三楼", changed.Summary);
        // Sending the change stores its text as Summary and links the changed notice through
        // modifyid.
        assertTrue(changed.modifyid != 0);

        menu(page, "追加与会人");
        chooseUsers(page, "liuyang");
        assertEquals("发送给：刘洋", alertText());
        answerAlert(true);
        idleUntil(() -> "添加与会人成功".equals(ShadowToast.getTextOfLatestToast()));
        // The notice found by modifyid now lists the original recipient 2 and the added 刘洋 as 4.
        assertEquals("2,4", QIhuaAPP.getInstance().dbSevice().getNoticeByServId(changed.modifyid).recvusers);
    }
}
