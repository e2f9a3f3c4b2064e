/*
 * Drives the notices screens under Robolectric: each test logs in through the NoticeCase helpers,
 * opens the notices list from the main screen, then acts through taps, dialog answers or direct
 * QihuaJni and NoticeServer calls, and checks both the lists and the local database. The helpers
 * chain: openNotices yields the list screen, compose opens and fills the composer from it,
 * pickRecipients feeds the picker's result back, and page waits for a list to hold a given number
 * of items. Results show up after the taps rather than at once, so the tests wait with idleUntil
 * or settle before asserting.
 */
package com.ixvivik.qihua.notices;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Notices received and written, writing one, and its detail page. */
public class NoticeTest extends NoticeCase {

    /**
     * Reads type 2 notices straight from the app database, bypassing the screens; the draft test
     * expects its saved draft under 1 and nothing there before it.
     */
    private static ArrayList<Notice> notices(int sent) {
        return QIhuaAPP.getInstance().dbSevice().getNoticeByType(2, sent);
    }

    /**
     * Every test here starts from this list screen, reached by logging in and opening the 通知 app;
     * follow picks up the activity the main screen started.
     */
    private MessageofMoreActivity openNotices() {
        InformationActivity main = loginAs("13800000001", "123456");
        openApp(main, "通知");
        return follow(main, MessageofMoreActivity.class);
    }

    private NewSendMessageActivity compose(MessageofMoreActivity more, String title, String content) {
        // The add button opens a popup, and its 其他通知 item starts the composer.
        tap(more, R.id.iv_add);
        popupItem("其他通知");
        NewSendMessageActivity compose = follow(more, NewSendMessageActivity.class);
        // The screen looks up a resent notice's receivers on its own thread as it opens.
        settle();
        ((EditText) compose.findViewById(R.id.edit_tongzhi)).setText(title);
        ((EditText) compose.findViewById(R.id.edit_content)).setText(content);
        return compose;
    }

    /** The colleagues that the people picker (opened by 发送范围) returns. */
    private void pickRecipients(NewSendMessageActivity compose, int... userIds) {
        tap(compose, R.id.set_fsgw);
        // picked delivers the given user ids as the picker's result; the composer fills the alltv
        // label from them, so text there is the sign the result was applied.
        picked(compose, userIds);
        idleUntil(() -> ((TextView) compose.findViewById(R.id.alltv)).getText().toString().trim().length() > 0);
    }

    /** The list of a page of the notices screen, once it shows that many items. */
    private static ListView page(Activity screen, int listId, int count) {
        // Waits for an exact count, so a list holding more items than expected keeps the wait
        // going as well.
        ListView list = screen.findViewById(listId);
        idleUntil(() -> items(list).getCount() == count);
        return list;
    }

    @Test
    public void aNoticeToTwoColleaguesIsSentAndListedAsWritten() {
        // Sends to users 2 and 3 and expects the notice as the only item on the written page, with
        // receivers joined as "2,3".
        MessageofMoreActivity more = openNotices();
        NewSendMessageActivity compose = compose(more, "周五例会", "下午三点在会议室");
        pickRecipients(compose, 2, 3);
        tap(compose, R.id.title_layout_rightRel_send);
        // answerDialog returns the dialog's text and, with true, confirms it.
        assertEquals("您确认要发送吗？", answerDialog(true));
        // the list screen under it may take the 200016 toast first; the composer closes either way
        idleUntil(compose::isFinishing);

        // The composer starts a new list screen rather than returning to the first one, so it is
        // followed from the composer.
        MessageofMoreActivity written = follow(compose, MessageofMoreActivity.class);
        ListView list = page(written, R.id.lv_message_right, 1);
        Notice sent = (Notice) items(list).getItem(0);
        assertEquals("周五例会", sent.Subject);
        assertEquals("2,3", sent.recvusers);
        // SendStatus "0" is the value a sent notice holds; the resend test reaches it too.
        assertEquals("0", sent.SendStatus);
    }

    @Test
    public void aMissingTitleOrRecipientIsRefusedAndLeavingKeepsADraft() {
        // The title is checked before the recipients: only once a title is typed does the missing
        // range give its toast, and neither refusal writes a notice.
        MessageofMoreActivity more = openNotices();
        NewSendMessageActivity compose = compose(more, "", "下午三点在会议室");
        tap(compose, R.id.title_layout_rightRel_send);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.edit_tongzhi)).setText("周五例会");
        tap(compose, R.id.title_layout_rightRel_send);
        assertEquals("请选择发送范围", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notices(1).size());

        compose.findViewById(R.id.title_layout_leftRel_back).performClick();
        // Leaving an unsent notice asks to keep it; confirming stores it with draftflag 1.
        assertEquals("信息尚未发送，是否保存到\"我编写的\"？", answerDialog(true));
        idleUntil(compose::isFinishing);
        Notice draft = notices(1).get(0);
        assertEquals("周五例会", draft.Subject);
        assertEquals(1, draft.draftflag.intValue());
    }

    @Test
    public void aSentNoticeIsRevokedAndAFailedOneSentAgain() {
        // The two notices are made directly through QihuaJni: the first is sent, the second only
        // gets a receiver and is never sent, which makes it the failed one.
        QihuaJni jni = QihuaJni.getInstance(null);
        MessageofMoreActivity more = openNotices();
        // CreateMsgNotice returns the new notice's id, used below to read it back with
        // getNoticeById.
        int sent = jni.CreateMsgNotice("周五例会", "下午三点", 0, 1, 1, "");
        jni.SetRecvUsers(sent, "2,3");
        jni.SendMsgNotice(sent);
        int failed = jni.CreateMsgNotice("周六加班", "上午九点", 0, 1, 1, "");
        jni.SetRecvUsers(failed, "4");
        // Switching to the wofachude tab reloads the written page with both notices.
        more.findViewById(R.id.wofachude).performClick();
        ListView list = page(more, R.id.lv_message_right, 2);

        // newest first: the failed one, then the sent one
        row(list, 1).findViewById(R.id.image_color).performClick();
        // Revoking asks first and completes later, so the database is polled until Revoke becomes
        // "1".
        assertEquals("确定撤销？", answerDialog(true));
        idleUntil(() -> "1".equals(QIhuaAPP.getInstance().dbSevice().getNoticeById(sent).Revoke));
        // The same image_color on the failed row resends rather than revokes; success shows a
        // toast and sets SendStatus to "0".
        row(list, 0).findViewById(R.id.image_color).performClick();
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", QIhuaAPP.getInstance().dbSevice().getNoticeById(failed).SendStatus);
    }

    @Test
    public void aPushedNoticeIsListedOpensItsDetailPageAndCountsAsRead() {
        MessageofMoreActivity more = openNotices();
        int id = NoticeServer.get().pushNotice(2, 2, 0, "季度总结", "请各部门周五前提交");
        ListView list = page(more, R.id.lv_message_left, 1);
        // A pushed notice arrives unread, with its ImgRead marker visible.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ImgRead).getVisibility());

        tap(list, 0);
        WebViewActivity detail = follow(more, WebViewActivity.class);
        ADWebView web = detail.findViewById(R.id.webview_layout_webViewRel);
        Notice notice = QIhuaAPP.getInstance().dbSevice().getNoticeById(id);
        // The detail page loads the notice's URL relative to the local stub server, and opening it
        // sets SeeFlag to "1".
        assertEquals("http://localhost:18080" + notice.URL, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("1", notice.SeeFlag);
    }

    @Test
    public void revokedOrUnreadNoticesAreRefusedAndAReadOneIsDeleted() {
        MessageofMoreActivity more = openNotices();
        int revoked = NoticeServer.get().pushNotice(2, 2, 0, "季度总结", "请各部门周五前提交");
        NoticeServer.get().pushRevoke(revoked);
        int unread = NoticeServer.get().pushNotice(3, 2, 0, "团建通知", "周六郊游");
        // Newest first puts the unread notice at row 0 and the revoked one at row 1.
        ListView list = page(more, R.id.lv_message_left, 2);

        tap(list, 1);
        assertEquals("该通知已被撤回，无法阅读", answerDialog(true));
        // The refused notice starts no activity.
        assertNull(shadowOf(more).getNextStartedActivity());
        longPress(list, 0);
        assertEquals("此条未读，禁止删除", ShadowToast.getTextOfLatestToast());

        // Marking it seen through QihuaJni does not change the open list; leaving and returning to
        // the received tab reloads it.
        QihuaJni.getInstance(null).SetSeeInfo(1, unread);
        more.findViewById(R.id.wofachude).performClick();
        more.findViewById(R.id.woshoudaode).performClick();
        ListView reloaded = more.findViewById(R.id.lv_message_left);
        // The count stays at 2, so the wait is on row 0's SeeFlag instead.
        idleUntil(() -> "1".equals(((Notice) items(reloaded).getItem(0)).SeeFlag));
        longPress(reloaded, 0);
        assertEquals("是否要删除此条", answerDialog(true));
        // Confirming removes it from the database and from the list.
        assertNull(QIhuaAPP.getInstance().dbSevice().getNoticeById(unread));
        assertEquals(1, items(reloaded).getCount());
    }
}
