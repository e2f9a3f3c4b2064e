/*
 * Checks the 应用 tab of the main screen. With one login, each of sixteen tiles must open its own
 * activity, and the tile names must appear in the listed order. The banner carousel must show the
 * first synced banner and open its page in a WebViewActivity. Another login sees a set of eight
 * tiles, with an unread count on the first tile. tiles reads names from the grid adapter's
 * SoftBean items, so every order check follows the adapter, not the drawn views.
 */
package com.ixvivik.qihua.notices;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.nativestub.Directory;
import com.ixvivik.qihua.nativestub.NoticeServer;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.soft.AllyMeni.AllyActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.announce.NoticeActivity;
import com.ixvivik.qihua.soft.apply.ApplyForOffice;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.callrecord.VoIPofMoreActivity;
import com.ixvivik.qihua.soft.collect.MyCollectActivity;
import com.ixvivik.qihua.soft.filecabinet.CompanyFileCabinet;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingManagerActivity;
import com.ixvivik.qihua.soft.news.NewsofMoreActivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleSplashActivity;
import com.ixvivik.qihua.soft.survey.SurveyofMoreActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity;
import com.ixvivik.qihua.utils.Kanner;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app grid of the main screen's 应用 tab, and the banner carousel above it. */
public class GridTest extends NoticeCase {

    /**
     * Reads the adapter, not child views, so tiles that are off screen are included too.
     */
    private static List<String> tiles(InformationActivity main) {
        GridView grid = main.findViewById(R.id.dragGridView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((SoftBean) grid.getAdapter().getItem(i)).softName);
        }
        return names;
    }

    @Test
    public void everyAppOfTheGridOpensItsScreen() {
        // LinkedHashMap keeps insertion order, so the last assertion compares the tile order with
        // this listing, not just the set of names.
        Map<String, Class<?>> apps = new LinkedHashMap<String, Class<?>>();
        apps.put("通知", MessageofMoreActivity.class);
        apps.put("公告", NoticeActivity.class);
        apps.put("调查", SurveyofMoreActivity.class);
        apps.put("新闻", NewsofMoreActivity.class);
        apps.put("会议管理", MeetingManagerActivity.class);
        apps.put("电话会议", MeetingofMoreActivity.class);
        apps.put("网络电话", VoIPofMoreActivity.class);
        apps.put("提醒", RemindActivity.class);
        apps.put("电话通知", TelNoticeActivity.class);
        apps.put("日程", ScheduleSplashActivity.class);
        apps.put("办事申请", ApplyForOffice.class);
        apps.put("审批事项", ApprovalMsgActivity.class);
        apps.put("应用消息", AppMessageActivity.class);
        apps.put("我的收藏", MyCollectActivity.class);
        apps.put("文件柜", CompanyFileCabinet.class);
        apps.put("盟友风采", AllyActivity.class);
        InformationActivity main = loginAs("13800000001", "123456");
        for (Map.Entry<String, Class<?>> app : apps.entrySet()) {
            openApp(main, app.getKey());
            // getNextStartedActivity removes each intent it returns, so every pass sees only the
            // activity started by its own tap; the app name serves as the failure message.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(app.getKey(), app.getValue().getName(), next.getComponent().getClassName());
        }
        assertEquals(new ArrayList<String>(apps.keySet()), tiles(main));
    }

    /** The carousel above the grid shows the banners of the login's news sync, and a tap opens the banner's page. */
    @Test
    public void theCarouselShowsTheSyncedBannersAndOpensOne() {
        InformationActivity main = loginAs("13800000001", "123456");
        // Only the tab is opened here, not an app, and settle follows before the carousel is read.
        main.findViewById(R.id.tab_soft).performClick();
        settle();
        // The expected banner is the first one in the stub server's company directory.
        Directory.Banner first = QihuaServer.get().company.banners.get(0);
        Kanner carousel = main.findViewById(R.id.kanner);
        assertEquals(first.subject, ((TextView) carousel.findViewById(R.id.main_lin_text)).getText().toString());

        ViewPager pager = carousel.findViewById(R.id.vp);
        // An exact 1080 by 480 measure and layout give the pager's page views positions; the child
        // whose left edge equals the scroll offset is the page in view, and only that child is
        // clicked.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 480);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ADWebView view = web.findViewById(R.id.webview_layout_webViewRel);
        assertEquals("http://" + QihuaServer.get().directory.webServer + first.page,
                shadowOf(view.webView).getLastLoadedUrl());
    }

    @Test
    public void theGridHoldsTheLicensedAppsAndCountsUnreadNotices() {
        InformationActivity main = loginAs("13800000007", "123456");
        openApp(main, "通知");
        // Eight tiles in this order for this login, compared with sixteen for the login in the
        // first test.
        assertEquals(java.util.Arrays.asList("通知", "公告", "电话会议", "办事申请", "审批事项", "我的收藏", "文件柜", "盟友风采"),
                tiles(main));

        // Two notices of type 2 are pushed, and the first tile, 通知, must then show the count 2.
        NoticeServer.get().pushNotice(6, 2, 0, "调度例会", "周一上午");
        NoticeServer.get().pushNotice(6, 2, 0, "车辆检修", "周三下午");
        settle();
        GridView grid = main.findViewById(R.id.dragGridView);
        // getView with a null convert view inflates a fresh tile, so the badge reflects the
        // adapter's current data.
        TextView badge = grid.getAdapter().getView(0, null, grid).findViewById(R.id.soft_unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }
}
