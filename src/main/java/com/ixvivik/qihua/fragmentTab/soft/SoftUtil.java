/*
 * Builds the list of app tiles for the grid and keeps its order for each account. getSoftBeans
 * filters the fixed SOFTS table by licence through the native layer. It then reorders the result
 * with the comma-joined icon keys that saveSoft stored in SharedPreferences under the current
 * account. Both methods share the single preferences file named by PREFS.
 */
package com.ixvivik.qihua.fragmentTab.soft;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apps of the grid: those the company's licence includes, in the order the user last dragged
 * them into (kept per account).
 */
public class SoftUtil {

    /**
     * Name of the preferences file; inside it each key is a user account and each value is the
     * comma-joined softIcon keys of that account's grid.
     */
    private static final String PREFS = "soft_order";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SoftUtil instance;

    /** Key, name, picture and the services of which one must be licensed (none: always there). */
    private static final Object[][] SOFTS = {
            {"icon_tongzhi", "通知", R.drawable.icon_tongzhi, new int[]{3}},
            {"icon_gonggao", "公告", R.drawable.icon_gonggao, new int[]{4}},
            {"icon_diaocha", "调查", R.drawable.icon_diaocha, new int[]{7}},
            {"icon_news", "新闻", R.drawable.icon_news, new int[]{2}},
            {"icon_huiyiguanli", "会议管理", R.drawable.icon_huiyiguanli, new int[]{13}},
            {"icon_dianhuahuiyi", "电话会议", R.drawable.icon_dianhuahuiyi, new int[]{5}},
            {"icon_wangluodianhua", "网络电话", R.drawable.icon_wangluodianhua, new int[]{17}},
            {"icon_tixing", "提醒", R.drawable.icon_tixing, new int[]{10}},
            {"icon_dianhuatongzhi", "电话通知", R.drawable.icon_dianhuatongzhi, new int[]{2}},
            {"icon_richeng", "日程", R.drawable.icon_richeng, new int[]{18}},
            {"icon_banshishenqing", "办事申请", R.drawable.icon_banshishenqing, new int[]{11}},
            {"icon_shenpishixiang", "审批事项", R.drawable.icon_shenpishixiang, new int[]{11, 201, 13}},
            {"icon_appmsg", "应用消息", R.drawable.icon_appmsg, new int[]{2, 13}},
            {"icon_shoucang", "我的收藏", R.drawable.icon_shoucang, new int[]{}},
            {"icon_wenjianguimengyou", "文件柜", R.drawable.icon_wenjianguimengyou, new int[]{}},
            {"icon_mengyou", "盟友风采", R.drawable.icon_mengyou, new int[]{}},
    };

    /**
     * Synchronized, so two threads calling here for the first time still get one shared instance.
     */
    public static synchronized SoftUtil getInstance() {
        if (instance == null) {
            instance = new SoftUtil();
        }
        return instance;
    }

    /** The licensed apps, those the user moved first in the saved order, new ones after them. */
    public List<SoftBean> getSoftBeans() {
        QIhuaAPP app = QIhuaAPP.getInstance();
        QihuaJni jni = app.getQIhuaJni();
        List<SoftBean> beans = new ArrayList<SoftBean>();
        for (Object[] soft : SOFTS) {
            int[] services = (int[]) soft[3];
            // An empty service list means the tile is always shown; otherwise it starts hidden
            // until a service check passes.
            boolean licensed = services.length == 0;
            for (int service : services) {
                // A nonzero result means the service is supported, and any one supported service
                // is enough to show the tile.
                if (jni.SupportService(service) != 0) {
                    licensed = true;
                }
            }
            if (licensed) {
                beans.add(new SoftBean((String) soft[0], (String) soft[1], (Integer) soft[2]));
            }
        }
        // Returns the empty string when this account never saved an order, and the licensed tiles
        // then stay in SOFTS order.
        String saved = prefs(app).getString(jni.GetUserAccount(), "");
        if (TextUtils.isEmpty(saved)) {
            return beans;
        }
        List<SoftBean> ordered = new ArrayList<SoftBean>();
        // Example: with "icon_news,icon_tongzhi" saved and tongzhi, gonggao and news licensed,
        // this loop yields news, tongzhi; saved keys that are no longer licensed match nothing and
        // drop out.
        for (String icon : Arrays.asList(saved.split(","))) {
            for (SoftBean bean : beans) {
                if (bean.softIcon.equals(icon)) {
                    ordered.add(bean);
                }
            }
        }
        // Appends licensed tiles the saved order does not name, such as a newly licensed one, in
        // their SOFTS order; continuing the example, gonggao goes last.
        for (SoftBean bean : beans) {
            if (!ordered.contains(bean)) {
                ordered.add(bean);
            }
        }
        return ordered;
    }

    /** Keeps the order of the grid for the account that is logged in. */
    public void saveSoft(Context context, List<SoftBean> beans) {
        StringBuilder order = new StringBuilder();
        for (SoftBean bean : beans) {
            if (order.length() > 0) {
                order.append(",");
            }
            order.append(bean.softIcon);
        }
        // The order is stored under the account reported here, and getSoftBeans reads it back
        // under the account its native instance reports.
        String account = QIhuaAPP.getContxtQihuajin(context).GetUserAccount();
        prefs(context).edit().putString(account, order.toString()).apply();
    }

    /**
     * Goes through the application context, so every caller reaches the same preferences file
     * whichever context it passes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
