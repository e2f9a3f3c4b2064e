/*
 * Runs the news module end to end. A channel lists only approved news and counts a reader when an
 * item opens. Written news waits for approval in the issued list, and pending items are approved
 * or rejected with a reason. An unsent item is sent again, and a rejection shows its reason. Data
 * is seeded through the stub NoticeServer or directly through QihuaJni calls. It is read back
 * through a DBServiceNews that news() builds on each call. newsMenu logs in, syncs the channels,
 * opens 新闻 and taps its + button to reach SetNewsActivity, where the tests pick the writer, the
 * audit list or the issued list.
 */
package com.ixvivik.qihua.notices;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.soft.news.AddNewsActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.news.BeRejectedReasonActivity;
import com.ixvivik.qihua.soft.news.IssuedActivity;
import com.ixvivik.qihua.soft.news.NewsofMoreActivity;
import com.ixvivik.qihua.soft.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.soft.news.SetNewsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** News channels, writing news, my issued news and approving news. */
public class NewsTest extends NoticeCase {

    /**
     * Built anew on every call with an empty second argument; the tests use it only to read news
     * back by id or as a list.
     */
    private static DBServiceNews news() {
        return new DBServiceNews(QIhuaAPP.getInstance(), "", QihuaJni.getInstance(null));
    }

    /** The position of the news item with that subject in the list. */
    private static int indexOf(ListView list, String subject) {
        // Matching on Subject makes the tests independent of list order; a missing subject throws
        // AssertionError with its name, never a -1 index.
        for (int i = 0; i < items(list).getCount(); i++) {
            if (subject.equals(((NewsVo) items(list).getItem(i)).Subject)) {
                return i;
            }
        }
        throw new AssertionError("no " + subject);
    }

    private static ListView list(Activity screen, int listId, int count) {
        ListView list = screen.findViewById(listId);
        // Idles until the list holds exactly count items, so callers never read a list whose data
        // has not arrived yet.
        idleUntil(() -> items(list).getCount() == count);
        return list;
    }

    /** The news menu (+ on the news screen) of a logged-in user, with the company's channels synced. */
    private static SetNewsActivity newsMenu(String login) {
        InformationActivity main = loginAs(login, "123456");
        NoticeServer.get().pushNewsBars();
        settle();
        openApp(main, "新闻");
        NewsofMoreActivity channels = follow(main, NewsofMoreActivity.class);
        channels.findViewById(R.id.iv_add).performClick();
        return follow(channels, SetNewsActivity.class);
    }

    @Test
    public void channelsListApprovedNewsThatOpensAndCountsAReader() {
        InformationActivity main = loginAs("13800000002", "123456");
        NoticeServer.get().pushNewsBars();
        // Two items go into channel 1 but only the first is marked approved, and the latest list
        // below waits for a single row.
        int approved = NoticeServer.get().pushNews(1, 1, "新品发布会", "本周五下午举行", true);
        NoticeServer.get().pushNews(1, 1, "待审新闻", "尚未审批", false);
        settle();
        openApp(main, "新闻");
        NewsofMoreActivity channels = follow(main, NewsofMoreActivity.class);
        android.support.v4.view.ViewPager pager = channels.findViewById(R.id.pager);
        // The channel pager has four pages, with 公司动态 as the title of page 2.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("公司动态", pager.getAdapter().getPageTitle(2));

        ListView latest = list(channels, R.id.listView3, 1);
        tap(latest, 0);
        WebViewActivity detail = follow(channels, WebViewActivity.class);
        assertEquals("新闻", ((TextView) detail.findViewById(R.id.title_layout_title)).getText().toString());
        // Opening the item stores SeeFlag 1 and ReadTimes 1 in its record.
        NewsVo read = news().getNewsByID(approved);
        assertEquals(1, read.SeeFlag.intValue());
        assertEquals(1, read.ReadTimes.intValue());
    }

    @Test
    public void aNewsItemIsWrittenAndWaitsForApproval() {
        SetNewsActivity menu = newsMenu("13800000001");
        menu.findViewById(R.id.create_news).performClick();
        AddNewsActivity write = follow(menu, AddNewsActivity.class);
        // The writer starts on the 公司动态 channel.
        assertEquals("公司动态", ((TextView) write.findViewById(R.id.alltv)).getText().toString());
        write.findViewById(R.id.tvRight).performClick();
        // Sending without a title only toasts 请输入标题 and shows no confirm.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.edit_tongzhi)).setText("新品发布会");
        ((EditText) write.findViewById(R.id.edit_content)).setText("本周五下午举行");
        write.findViewById(R.id.tvRight).performClick();
        // The send confirm sets no text of its own: it shows its layout's question and buttons, nothing else.
        assertEquals(Arrays.asList("提示", "确定要发送吗？", "取消", "确定"), alertShows());
        answerDialog(true);
        // After the confirm is accepted and 发送成功 appears, the writer leads to IssuedActivity,
        // where the single item has Type 1 and ApproveFlag 0.
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        IssuedActivity issued = follow(write, IssuedActivity.class);
        NewsVo sent = (NewsVo) items(list(issued, R.id.lv_issued, 1)).getItem(0);
        assertEquals("新品发布会", sent.Subject);
        assertEquals(1, sent.Type);
        assertEquals(0, sent.ApproveFlag.intValue());
    }

    @Test
    public void pendingNewsIsApprovedOrRejectedWithAReason() {
        SetNewsActivity menu = newsMenu("13800000001");
        // Both items are pushed unapproved, so the audit list must hold two rows.
        int first = NoticeServer.get().pushNews(2, 1, "新品发布会", "本周五下午举行", false);
        int second = NoticeServer.get().pushNews(2, 1, "团建照片", "上周团建合影", false);
        menu.findViewById(R.id.audit_news).performClick();
        AuditActivity audit = follow(menu, AuditActivity.class);
        ListView pending = list(audit, R.id.lv_audit, 2);

        // Each row's img_cz button opens a popup menu; 通过 sets ApproveFlag 1 and leaves exactly
        // one item in getAllNews(100).
        row(pending, indexOf(pending, "新品发布会")).findViewById(R.id.img_cz).performClick();
        popupItem("通过");
        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, news().getNewsByID(first).ApproveFlag.intValue());
        assertEquals(1, news().getAllNews(100).size());

        row(pending, indexOf(pending, "团建照片")).findViewById(R.id.img_cz).performClick();
        popupItem("驳回");
        ReasonforRefusalActivity reason = follow(audit, ReasonforRefusalActivity.class);
        reason.findViewById(R.id.iv_add).performClick();
        // Confirming with no reason checked only toasts 请选择驳回理由.
        assertEquals("请选择驳回理由", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reason.findViewById(R.id.checkBox2)).setChecked(true);
        reason.findViewById(R.id.iv_add).performClick();
        // With checkBox2 checked, the screen finishes and the record gets ApproveFlag 2 and the
        // reason 标题不规范.
        idleUntil(reason::isFinishing);
        NewsVo rejected = news().getNewsByID(second);
        assertEquals(2, rejected.ApproveFlag.intValue());
        assertEquals("标题不规范", rejected.RejectReason);
    }

    @Test
    public void myUndeliveredNewsIsSentAgainAndARejectionShowsItsReason() {
        QihuaJni jni = QihuaJni.getInstance(null);
        SetNewsActivity menu = newsMenu("13800000001");
        // The first item is created, sent and given a reason through ApproveMsgNews; the second is
        // only created and never sent.
        int rejected = jni.CreateMsgNews("团建照片", "上周团建合影", 1, 1, "", 1);
        jni.SendMsgNews(rejected);
        jni.ApproveMsgNews(rejected, 1, "图片不清晰");
        int undelivered = jni.CreateMsgNews("新品发布会", "本周五下午举行", 1, 1, "", 1);
        settle();
        menu.findViewById(R.id.issued_news).performClick();
        IssuedActivity issued = follow(menu, IssuedActivity.class);
        ListView mine = list(issued, R.id.lv_issued, 2);

        row(mine, indexOf(mine, "新品发布会")).findViewById(R.id.img_cz).performClick();
        popupItem("发布");
        // 发布 sends the unsent item, and the test idles until its SendStatus reads 0.
        idleUntil(() -> news().getNewsByID(undelivered).SendStatus == 0);
        row(mine, indexOf(mine, "团建照片")).findViewById(R.id.img_cz).performClick();
        popupItem("被驳回理由");
        BeRejectedReasonActivity why = follow(issued, BeRejectedReasonActivity.class);
        // The reason is shown after a ■ marker and two spaces; trim removes any surrounding
        // whitespace before the comparison.
        assertEquals("■  图片不清晰", ((TextView) why.findViewById(R.id.tv_reason_content)).getText().toString().trim());
    }
}
