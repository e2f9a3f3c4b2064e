/*
 * Shows a tab with an image banner read from the news database and a draggable grid of app tiles.
 * onCreateView inflates the layout, binds the adapter to the shared softBeans list and registers a
 * local broadcast receiver. onActivityCreated then loads the tiles on a worker thread, sets the
 * click and reorder listeners, and fills the banner. A tile click opens the activity that matches
 * the tile's icon name, and a drag reorders softBeans in place and saves the new order through
 * SoftUtil. Native messages that arrive through HanderRecvMsg either rebuild the banner or redraw
 * the grid.
 */
package com.ixvivik.qihua.fragmentTab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;
import com.ixvivik.qihua.fragmentTab.soft.SoftFragmentAdapter;
import com.ixvivik.qihua.fragmentTab.soft.SoftUtil;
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
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SoftFragment extends BaseFragment {

    /**
     * Root view inflated once in initView and returned by onCreateView.
     */
    private View view;
    private Kanner kanner;
    private DBServiceNews dbnews;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    /**
     * Banner rows, replaced as a whole by each initData call with whatever getBanners returns.
     */
    private ArrayList<HashMap<String, String>> bannerSourceList = new ArrayList<HashMap<String, String>>();

    private DragGridView mDragGridView;
    private SoftFragmentAdapter adapter;
    /**
     * The one list the adapter shows. It is changed in place (clear, addAll, swaps) and never
     * replaced, so the adapter keeps showing it, and grid positions index straight into it.
     */
    private List<SoftBean> softBeans = new ArrayList<SoftBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater);
        // Only redraws the grid on the refresh action; it does not reload softBeans.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST".equals(action)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
        // Registered here on each onCreateView and unregistered in onDestroyView, so each view
        // lifetime holds exactly one registration.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(mReceiver, filter);
        return view;
    }

    private void initView(LayoutInflater inflater) {
        // The database name comes from Save and the native bridge mQihuaJni from BaseFragment;
        // initData reads banners through this object.
        dbnews = new DBServiceNews(getActivity(), Save.getDBName(getActivity().getApplicationContext()), mQihuaJni);
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        view = inflater.inflate(R.layout.fragment_yingyong,null);
        kanner = (Kanner) view.findViewById(R.id.kanner);
        mDragGridView = (DragGridView) view.findViewById(R.id.dragGridView);
        // The adapter gets the softBeans list itself, so later changes to that list appear after
        // notifyDataSetChanged.
        adapter = new SoftFragmentAdapter(getActivity(), softBeans);
        mDragGridView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both calls need the views that onCreateView has already set, and listeners are attached
        // before the banner is filled.
        initDataMessage();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing kanner makes the null check in HanderRecvMsg skip banner rebuilds once the view
        // is gone.
        broadcastManager.unregisterReceiver(mReceiver);
        kanner.release();
        kanner = null;
        mDragGridView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the tiles and banner pages from the data they already hold; nothing is reloaded
        // here.
        adapter.notifyDataSetChanged();
        kanner.kannerPagerAdapter.notifyDataSetChanged();
        mDragGridView.showAllItem();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mDragGridView is cleared in onDestroyView, so the drag image is removed only while the
        // view still exists.
        if (mDragGridView != null)
            mDragGridView.removeDragImage();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    /**
     * 初始化应用
     */
    private void initSoftData() {
        // Tiles are fetched off the main thread, and the result is handed back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SoftBean> beans = SoftUtil.getInstance().getSoftBeans();
                final Activity activity = getActivity();
                // If the fragment has been detached by then, getActivity gives null and the result
                // is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced on the UI thread only, so the adapter never sees it
                        // change in the middle of a draw.
                        softBeans.clear();
                        softBeans.addAll(beans);
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On becoming visible again, the tiles are reloaded and the listeners set again, then both
        // adapters redraw.
        if (!hidden) {
            initDataMessage();
            adapter.notifyDataSetChanged();
            kanner.kannerPagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 初始化监听事件
     *
     */
    private void initDataMessage() {
        // initSoftData returns at once, so the listeners below act on whatever softBeans holds
        // when the user taps.
        initSoftData();
        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to softBeans, so a click after a drag opens the tile
                // now shown in that cell.
                String softIcon = softBeans.get(position).softIcon;
                // The icon literals below are all different, so at most one activity starts per
                // click, and an unmatched name does nothing.
                if (softIcon.equals("icon_tongzhi")) {
                    Intent intent = new Intent(getActivity(), MessageofMoreActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_gonggao")) {
                    Intent intent = new Intent(getActivity(), NoticeActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_diaocha")) {
                    Intent intent = new Intent(getActivity(), SurveyofMoreActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_news")) {
                    Intent intent = new Intent(getActivity(), NewsofMoreActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_wangluodianhua")) {
                    // Clears the native unread call count before the call list opens.
                    mQihuaJni.ClearUnReadCall();
                    Intent intent = new Intent(getActivity(), VoIPofMoreActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_dianhuahuiyi")) {
                    Intent intent = new Intent(getActivity(), MeetingofMoreActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_shoucang")) {
                    Intent intent = new Intent(getActivity(), MyCollectActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_wenjianguimengyou")) {
                    Intent intent = new Intent(getActivity(), CompanyFileCabinet.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_tixing")) {
                    Intent intent = new Intent(getActivity(), RemindActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_dianhuatongzhi")) {
                    Intent intent = new Intent(getActivity(), TelNoticeActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_appmsg")) {
                    Intent intent = new Intent(getActivity(), AppMessageActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_huiyiguanli")) {
                    Intent intent = new Intent(getActivity(), MeetingManagerActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_banshishenqing")) {
                    Intent intent = new Intent(getActivity(), ApplyForOffice.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_shenpishixiang")) {
                    Intent intent = new Intent(getActivity(), ApprovalMsgActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_mengyou")) {
                    Intent intent = new Intent(getActivity(), AllyActivity.class);
                    startActivity(intent);
                }
                if (softIcon.equals("icon_richeng")) {
                    Intent intent = new Intent(getActivity(), ScheduleSplashActivity.class);
                    startActivity(intent);
                }
            }
        });
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Swapping neighbours one step at a time carries the dragged item to the target
                // and shifts the others by one. For example, from=1, to=4 swaps (1,2), (2,3),
                // (3,4): items 2..4 move to 1..3 and the dragged item ends at 4. When from equals
                // to, nothing moves.
                SoftBean temp = softBeans.get(from);
                //直接交互item
                //将list中的对象的位置交换,再推动ui的更新.
                //当拖动的ITEM向后移动的时候
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(softBeans, i, i + 1);
                    }
                } else if (from > to) {   //当拖动的ITEM向前移动的时候
                    for (int i = from; i > to; i--) {
                        Collections.swap(softBeans, i, i - 1);
                    }
                }
                // After the swaps, slot to already holds temp, so this keeps exactly one copy of
                // each item.
                softBeans.set(to, temp);
                adapter.notifyDataSetChanged();
                // Saves the new order right after each drop, so the next getSoftBeans call can
                // return it.
                SoftUtil.getInstance().saveSoft(getActivity(), softBeans);
            }
        });
    }

    /**
     * banner 图片初始化
     */
    private void initData() {
        // Each row carries "picture", "subject" and "url" entries.
        bannerSourceList = dbnews.getBanners();
        // With no rows, the else branch passes a single fixed entry, so the banner is never given
        // empty arrays.
        if (bannerSourceList.size() > 0) {
            String[] pictures = new String[bannerSourceList.size()];
            String[] subjects = new String[bannerSourceList.size()];
            String[] urls = new String[bannerSourceList.size()];
            // Three parallel arrays: index i in each describes the same banner.
            for (int i = 0; i < bannerSourceList.size(); i++) {
                pictures[i] = bannerSourceList.get(i).get("picture");
                MLog.i("url", "a[i]==  " + pictures[i]);
                subjects[i] = bannerSourceList.get(i).get("subject");
                urls[i] = bannerSourceList.get(i).get("url");
            }
            kanner.setImagesUrl(pictures, subjects, urls);
        } else {
            // Fixed one-entry fallback used when the database has no banners.
            String[] pictures = new String[1];
            String[] subjects = new String[1];
            String[] urls = new String[1];
            pictures[0] = "10086";
            subjects[0] = "10086";
            urls[0] = "http://www.company.example";
            kanner.setImagesUrl(pictures, subjects, urls);
        }
    }

    @Override
    public void HanderRecvMsg(int nMsgID, int wParam, int lParam, String pDataExt, String pDataExt1, String pDataExt2) {
        super.HanderRecvMsg(nMsgID, wParam, lParam, pDataExt, pDataExt1, pDataExt2);
        // Native message IDs decide whether the banner is rebuilt or only the grid is redrawn.
        switch (nMsgID) {
            // Old banner layouts are removed before initData adds new ones, so pages do not pile
            // up; this is skipped once onDestroyView has cleared kanner.
            case 200004://bana 状态
                if (kanner != null) {
                    kanner.removelayouts();
                    initData();
                }
                break;
            // These IDs only redraw the grid from the current softBeans; no tile data is fetched
            // again.
            case 100004:
            case 100020:
            case 100029:
            case 100030:
            case 100302:
            case 100303:
            case 100304:
            case 100306:
            case 200031:
            case 200207:
            case 200700:
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            // All other IDs get only the base class handling above.
            default:
                break;
        }

    }

}
