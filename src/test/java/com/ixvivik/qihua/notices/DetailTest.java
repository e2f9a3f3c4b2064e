/*
 * Exercises the notice detail page's title-bar menu: forwarding a received notice to two
 * colleagues and reading the copy as the recipient, collecting a notice twice, and changing a sent
 * meeting notice and then adding a participant. openDetail taps the only row of one of the notice
 * screen's two lists. It then calls onPageFinished by hand with the last loaded URL. menu
 * afterwards requires the title bar's more button to be visible and picks an entry by its text.
 * People are chosen through picked, which answers the Message_Choose request with the users found
 * for the given ids.
 */
package com.ixvivik.qihua.notices;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.settings.SettingsTestCase;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail page's menu: collecting, forwarding a notice (the copy reaches the colleague's login),
 * changing and extending a meeting notice.
 */
public class DetailTest extends NoticeCase {

    /** Opens the notice in row 0 of the page's list, and lets the detail page finish loading. */
    private static WebViewActivity openDetail(MessageofMoreActivity more, int listId) {
        ListView list = more.findViewById(listId);
        // Waiting for exactly one row makes row 0 the single notice that the test pushed.
        idleUntil(() -> items(list).getCount() == 1);
        tap(list, 0);
        WebViewActivity detail = follow(more, WebViewActivity.class);
        ADWebView web = detail.findViewById(R.id.webview_layout_webViewRel);
        // Robolectric's web view does not run pages, so the client's onPageFinished is called
        // directly to complete the load.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, shadowOf(web.webView).getLastLoadedUrl());
        return detail;
    }

    private static void menu(WebViewActivity detail, String entry) {
        View more = detail.findViewById(R.id.title_layout_right_more);
        // Asserting visibility here makes a hidden menu button fail at this point, not later
        // inside popupItem.
        assertEquals(View.VISIBLE, more.getVisibility());
        tap(more);
        popupItem(entry);
    }

    @Test
    public void aReceivedNoticeIsForwardedToColleagues() {
        InformationActivity main = loginAs("13800000001", "123456");
        openApp(main, "通知");
        MessageofMoreActivity more = follow(main, MessageofMoreActivity.class);
        NoticeServer.get().pushNotice(2, 2, 0, "季度总结", "请各部门周五前提交");
        WebViewActivity detail = openDetail(more, R.id.lv_message_left);

        menu(detail, "转发");
        // Users 4 and 5 are picked; the forward dialog sums them up as two names followed by the
        // count 等2人.
        picked(detail, 4, 5);
        Dialog forward = ShadowDialog.getLatestDialog();
        assertEquals("刘洋、陈静...等2人", ((TextView) forward.findViewById(R.id.transmit_persons)).getText().toString());
        ((EditText) forward.findViewById(R.id.transmit_content)).setText("请按时提交");
        forward.findViewById(R.id.transmit_send_btn).performClick();
        // Completion is detected through the toast; the page then starts MessageofMoreActivity
        // with the int extra fromValue set to 100.
        idleUntil(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageofMoreActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(100, back.getIntExtra("fromValue", 0));

        // 刘洋's copy is his when he logs in: from 张伟, with the note.
        SettingsTestCase.logout(main);
        // The first picked recipient logs in next; their received list holds one row with the
        // original subject, the note as content and the sender's name in the sign-off field.
        InformationActivity his = loginAs("13800000004", "123456");
        openApp(his, "通知");
        ListView received = follow(his, MessageofMoreActivity.class).findViewById(R.id.lv_message_left);
        idleUntil(() -> items(received).getCount() == 1);
        View row = row(received, 0);
        assertEquals("季度总结", ((TextView) row.findViewById(R.id.title_name)).getText().toString());
        assertEquals("请按时提交", ((TextView) row.findViewById(R.id.title_content)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.msg_tv_luokuang)).getText().toString().contains("张伟"));
    }

    /** "收藏" keeps the notice among the user's favourites, once. */
    @Test
    public void aReceivedNoticeIsCollectedOnce() {
        InformationActivity main = loginAs("13800000001", "123456");
        openApp(main, "通知");
        MessageofMoreActivity more = follow(main, MessageofMoreActivity.class);
        NoticeServer.get().pushNotice(2, 2, 0, "安全检查", "本周四安全检查");
        WebViewActivity detail = openDetail(more, R.id.lv_message_left);

        // The first 收藏 toasts 收藏成功 and the second toasts 已收藏, so the same notice is not collected
        // twice.
        menu(detail, "收藏");
        idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        menu(detail, "收藏");
        idleUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The collection is fetched again through the JNI entry point before the stored favourites
        // are checked for the notice's subject.
        QihuaJni.getInstance(null).GetCollection();
        settle();
        assertEquals("安全检查", QIhuaAPP.getInstance().dbSevice().getCollectInfos().iterator().next().subject);
    }

    @Test
    public void mySentMeetingNoticeIsChangedAndGetsMoreParticipants() {
        InformationActivity main = loginAs("13800000001", "123456");
        QihuaJni jni = QihuaJni.getInstance(null);
        // The meeting starts one day (86,400,000 ms) from now, formatted as yyyy-MM-dd HH:mm:ss;
        // the same string goes into SetNoticeExtInfo twice.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        // The notice is built through the JNI calls in order (create, extra info, recipients 2 and
        // 3, send) before the notice screen is opened.
        int id = jni.CreateMsgNotice("项目评审会", "评审二期方案", 1, 1, 1, "");
        jni.SetNoticeExtInfo(id, 1, start, "", start, "三楼会议室", 0, 0);
        jni.SetRecvUsers(id, "2,3");
        jni.SendMsgNotice(id);
        settle();
        openApp(main, "通知");
        MessageofMoreActivity more = follow(main, MessageofMoreActivity.class);
        // The wofachude switch shows the sent list lv_message_right, where this meeting notice
        // appears.
        more.findViewById(R.id.wofachude).performClick();
        WebViewActivity detail = openDetail(more, R.id.lv_message_right);

        menu(detail, "变更");
        Dialog change = ShadowDialog.getLatestDialog();
        // Sending with empty content only toasts 请填写变更内容; once content is entered, the send
        // succeeds with 变更成功.
        change.findViewById(R.id.modify_send_btn).performClick();
        assertEquals("请填写变更内容", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.modify_content)).setText("改到四楼会议室");
        change.findViewById(R.id.modify_send_btn).performClick();
        idleUntil(() -> "变更成功".equals(ShadowToast.getTextOfLatestToast()));

        menu(detail, "追加与会人");
        // Picking only user 2, already among recipients 2,3, is refused with 请选择人员.
        picked(detail, 2);
        assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());
        menu(detail, "追加与会人");
        // With users 2 and 4 picked, the confirm prompt names only the one new person; after it is
        // accepted the stored recipients become 2,3,4.
        picked(detail, 2, 4);
        assertEquals("发送给：刘洋", answerDialog(true));
        idleUntil(() -> "添加与会人成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2,3,4", QIhuaAPP.getInstance().dbSevice().getNoticeById(id).recvusers);
    }
}
