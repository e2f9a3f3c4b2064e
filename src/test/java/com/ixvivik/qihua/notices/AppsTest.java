/*
 * Drives three flows of the notices area under Robolectric: the application-message list with its
 * type filter, opening and deletion; the ally showcase grid with its search results and web page;
 * and dragging the red unread badge off the notice screen. Each test logs in, then puts data on
 * the stub NoticeServer or waits for fetched data. It walks the screens with the NoticeCase
 * helpers openApp, tap, longPress and answerDialog. It then checks adapter counts, view
 * visibility, and records read back through the app's dbSevice.
 */
package com.ixvivik.qihua.notices;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.soft.AllyMeni.AllyActivity;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Application messages, the ally showcase and the drag-to-clear badge. */
public class AppsTest extends NoticeCase {

    @Test
    public void appMessagesAreFilteredOpenedAndDeleted() {
        InformationActivity main = loginAs("13800000001", "123456");
        // The first message's id is kept so its SeeFlag can be looked up once it has been opened;
        // the second message has servtype 5, its own id and a page path.
        int approval = NoticeServer.get().pushAppMessage(1, "李娜提交了新闻《新品发布会》", 0, "");
        NoticeServer.get().pushAppMessage(5, "您的请假申请已批准", 5001, "/notice/toRequestLeave.do?id=5001");
        settle();
        openApp(main, "应用消息");
        AppMessageActivity messages = follow(main, AppMessageActivity.class);
        ListView list = messages.findViewById(R.id.lv_app_msg);
        // Both pushed messages must be listed before filtering starts; items unwraps any header
        // adapter, so the count excludes pull-to-refresh rows.
        assertEquals(2, items(list).getCount());

        ListView filters = messages.findViewById(R.id.filter_list);
        // Filter row 2 keeps only the servtype 5 message, as the next two checks show; filter row
        // 1 then gives a list whose row 0 is the first pushed message.
        filters.performItemClick(null, 2, 2);
        assertEquals(1, items(list).getCount());
        assertEquals(5, ((AppMessage) items(list).getItem(0)).servtype);
        filters.performItemClick(null, 1, 1);
        // Opening that message leads to AuditActivity and stores SeeFlag 1 for it, which the
        // database read below confirms.
        tap(list, 0);
        follow(messages, AuditActivity.class);
        assertEquals(1, QIhuaAPP.getInstance().dbSevice().getAppMessageById(approval).SeeFlag);

        // The long press goes straight to the list's long-click listener with the header offset
        // added; confirming the delete prompt leaves one of the two messages in
        // getAppMessageList(0).
        longPress(list, 0);
        assertEquals("确定要删除吗?", answerDialog(true));
        assertEquals(1, QIhuaAPP.getInstance().dbSevice().getAppMessageList(0).size());
    }

    @Test
    public void theAllyShowcaseIsFetchedSearchedAndOpened() {
        InformationActivity main = loginAs("13800000001", "123456");
        openApp(main, "盟友风采");
        AllyActivity allies = follow(main, AllyActivity.class);
        GridView grid = allies.findViewById(R.id.gv_ally);
        // The grid is only checked after idling until both showcase entries are in its adapter.
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        ((EditText) allies.findViewById(R.id.search_ally)).setText("物流");
        ListView found = allies.findViewById(R.id.lv_ally);
        // Typing 物流 in the search box yields a separate visible result list with one match.
        idleUntil(() -> found.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, found.getVisibility());

        // The first grid tile opens a WebViewActivity whose ADWebView loads the show page for ally
        // id 1, read from the shadow web view's last loaded URL.
        grid.performItemClick(null, 0, 0);
        WebViewActivity page = follow(allies, WebViewActivity.class);
        ADWebView web = page.findViewById(R.id.webview_layout_webViewRel);
        assertEquals("http://localhost:18080/ally/show.do?id=1", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void draggingTheBadgeAwayMarksEveryNoticeRead() {
        InformationActivity main = loginAs("13800000001", "123456");
        openApp(main, "通知");
        MessageofMoreActivity more = follow(main, MessageofMoreActivity.class);
        NoticeServer.get().pushNotice(2, 2, 0, "季度总结", "请各部门周五前提交");
        NoticeServer.get().pushNotice(3, 0, 0, "五一放假安排", "5月1日至5日放假");
        settle();

        View badge = more.findViewById(R.id.qihua_my_phone_list_leftRed);
        // All three events share one down time and are 50 ms apart, and the drag ends 600 pixels
        // from its start on each axis.
        long down = SystemClock.uptimeMillis();
        badge.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 600, 600, 0));
        // Two seconds of main-looper time let any delayed work from the release run before the
        // badge and the database are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, badge.getVisibility());
        // The notices of both pushed types, 2 and 0, are stored with SeeFlag "1" as a string.
        assertEquals("1", QIhuaAPP.getInstance().dbSevice().getNoticeByType(2, 0).get(0).SeeFlag);
        assertEquals("1", QIhuaAPP.getInstance().dbSevice().getNoticeByType(0, 0).get(0).SeeFlag);
    }
}
