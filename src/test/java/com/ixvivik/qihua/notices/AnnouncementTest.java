/*
 * Covers announcements end to end, sending and revoking them and receiving them, and surveys,
 * listing and searching and opening them. Each test logs in, opens an app tile by its name and
 * follows the screens it starts. Incoming notices come from NoticeServer. The checks read the
 * lists' items and the local notice store through QIhuaAPP's dbSevice.
 */
package com.ixvivik.qihua.notices;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.soft.announce.NoticeActivity;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.survey.SurveyofMoreActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Announcements and surveys. */
public class AnnouncementTest extends NoticeCase {

    /**
     * Lists load asynchronously; this waits until the list holds exactly count items and returns
     * it for further reads.
     */
    private static ListView page(android.app.Activity screen, int listId, int count) {
        ListView list = screen.findViewById(listId);
        idleUntil(() -> items(list).getCount() == count);
        return list;
    }

    @Test
    public void anAnnouncementGoesToEveryoneAndIsRevoked() {
        InformationActivity main = loginAs("13800000001", "123456");
        openApp(main, "公告");
        NoticeActivity hub = follow(main, NoticeActivity.class);
        hub.findViewById(R.id.iv_add).performClick();
        NewSendMessageActivity compose = follow(hub, NewSendMessageActivity.class);
        assertEquals("新建公告", ((TextView) compose.findViewById(R.id.titlelayout_text)).getText().toString());
        // Composing waits until the recipients show six colleagues.
        idleUntil(() -> "6个同事".equals(((TextView) compose.findViewById(R.id.alltv)).getText().toString()));
        ((EditText) compose.findViewById(R.id.edit_tongzhi)).setText("五一放假安排");
        ((EditText) compose.findViewById(R.id.edit_content)).setText("5月1日至5日放假");
        compose.findViewById(R.id.title_layout_rightRel_send).performClick();
        // answerDialog returns the dialog's message and answers it with ok.
        assertEquals("您确认要发送吗？", answerDialog(true));
        idleUntil(compose::isFinishing);

        // After sending, the compose screen starts a notices screen whose right-hand list holds
        // the sent notice.
        NoticeActivity written = follow(compose, NoticeActivity.class);
        ListView mine = page(written, R.id.lv_announcement_right, 1);
        Notice sent = (Notice) items(mine).getItem(0);
        // The recipients are the six user ids.
        assertEquals("1,2,3,4,5,6", sent.recvusers);
        // I am one of everyone, so my copy arrives too
        assertEquals(1, QIhuaAPP.getInstance().dbSevice().getNoticeByType(0, 0).size());

        // Tapping the colour mark of the sent row asks to revoke; revoking marks both the sent
        // notice and the received copy with Revoke "1".
        row(mine, 0).findViewById(R.id.image_color).performClick();
        assertEquals("确定撤销？", answerDialog(true));
        idleUntil(() -> "1".equals(QIhuaAPP.getInstance().dbSevice().getNoticeById(sent.ID).Revoke));
        assertEquals("1", QIhuaAPP.getInstance().dbSevice().getNoticeByType(0, 0).get(0).Revoke);
    }

    @Test
    public void aReceivedAnnouncementOpensAsAnnouncementAndCountsAsRead() {
        InformationActivity main = loginAs("13800000002", "123456");
        openApp(main, "公告");
        NoticeActivity hub = follow(main, NoticeActivity.class);
        // Pushed while the hub is open, the notice appears in its left-hand list.
        int id = NoticeServer.get().pushNotice(1, 0, 0, "五一放假安排", "5月1日至5日放假");
        ListView list = page(hub, R.id.lv_announcement_left, 1);
        tap(list, 0);
        WebViewActivity detail = follow(hub, WebViewActivity.class);
        assertEquals("公告", ((TextView) detail.findViewById(R.id.title_layout_title)).getText().toString());
        // Opening the notice marks it as seen.
        assertEquals("1", QIhuaAPP.getInstance().dbSevice().getNoticeById(id).SeeFlag);
    }

    @Test
    public void surveysAreListedSearchedAndOpened() {
        InformationActivity main = loginAs("13800000002", "123456");
        int lunch = NoticeServer.get().pushNotice(1, 1, 0, "午餐满意度调查", "请选择您的意见");
        NoticeServer.get().pushNotice(1, 1, 0, "培训需求调查", "您希望参加哪些培训");
        // Both surveys are pushed and settled before the survey screen opens, so its first load
        // lists both.
        settle();
        openApp(main, "调查");
        SurveyofMoreActivity surveys = follow(main, SurveyofMoreActivity.class);
        ListView list = page(surveys, R.id.lv_survey, 2);
        ((EditText) surveys.findViewById(R.id.phone_notice_search)).setText("午餐");
        // The search filters at once, so the count is checked without waiting.
        assertEquals(1, items(list).getCount());

        tap(list, 0);
        WebViewActivity detail = follow(surveys, WebViewActivity.class);
        assertEquals("调查", ((TextView) detail.findViewById(R.id.title_layout_title)).getText().toString());
        // Opening the survey marks it as seen, as for announcements.
        assertEquals("1", QIhuaAPP.getInstance().dbSevice().getNoticeById(lunch).SeeFlag);
    }
}
