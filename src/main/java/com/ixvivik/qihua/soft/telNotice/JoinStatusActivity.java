/*
 * Shows the answer status of one phone notice, loaded from dbSevice by the "id" extra, as a
 * ViewPager with one JoinStatusFragment per tab. initData must run before initView: it builds the
 * tabs, each holding converted user IDs and a title with a count. initView then creates a fragment
 * per tab with those IDs, the notice ID and a "not joining" flag. Only the notice's sender gets
 * the resend button. resendTelNotice confirms the action, refuses expired answerable notices and
 * calls ReCallTelNotify for the first tab or the fifth. HanderRecvMsg reports that call's result
 * when method 200604 arrives.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.MLog;
import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JoinStatusActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleleft;
    private TextView titlecontext, resendTv;
    private int id;
    private TelNotice telNotice;
    //包含tab标题和对应人员id的数据模型
    private ArrayList<TelNoticeTab> tabs = new ArrayList<TelNoticeTab>();
    //fragment集合,用于viewpager加载
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager pager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_join_status);
        initData();
        initView();
    }


    private void initData() {
        // Falls back to 0 when the extra is absent.
        id = getIntent().getIntExtra("id", 0);
        telNotice = dbSevice.getTelNoticeById(id);
        // Answerable notices get five tabs in a fixed order that the page logic below depends on.
        // Index 0 is not connected and index 4 is unanswered, both of which can be resent.
        if(telNotice.NeedAnswer == 1){
            addTab("未接通",telNotice.NotReceive);
            addTab("参加",telNotice.Joined);
            addTab("不参加",telNotice.NotJoin);
            addTab("待定",telNotice.NotDecide);
            addTab("未答复",telNotice.Received);
        }else{
            addTab("未接通",telNotice.NotReceive);
            addTab("已接通",telNotice.Received);
        }
    }

    //添加新的tab,
    private void addTab(String title, String ids) {
        TelNoticeTab tab = new TelNoticeTab();
        // Stores converted IDs, while resend later sends the raw notice fields. For example, if
        // CountItem returns 3 for the joined IDs, the title becomes "参加(3)". Empty IDs give "(0)"
        // without calling CountItem.
        tab.ids = mQihuaJni.AccountToUserID(ids);
        tab.title = title + "(" + (TextUtils.isEmpty(tab.ids)?0:mQihuaJni.CountItem(tab.ids)) + ")";
        tabs.add(tab);
    }

    private void initView() {
        titleleft =  (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        resendTv = (TextView) findViewById(R.id.title_right_menu);
        // The button is shown here only for the sender. It is never hidden here, so its other
        // visibility comes from the layout.
        if(telNotice.SendUser.equals(mQihuaJni.GetUserAccount())){
            resendTv.setVisibility(View.VISIBLE);
        }
        titlecontext.setText("查看答复情况");
        resendTv.setText("再次通知");
        titleleft.setOnClickListener(this);
        resendTv.setOnClickListener(this);


        // Clearing first keeps a repeated call from adding a second set of fragments.
        fragments.clear();
        //根据tab标题和id填充数据
        for (int i = 0; i < tabs.size(); i++){
            boolean isNotJoin = false;
            // Detected by title text. The "参加" tab does not contain "不参加", so only the not-joining
            // tab sets the flag.
            if (tabs.get(i).title.contains("不参加")){
                isNotJoin = true;
            }
            JoinStatusFragment fragment =  new JoinStatusFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ids", tabs.get(i).ids);
            bundle.putInt("telNoticeID", telNotice.ID);
            bundle.putBoolean("isNotJoin", isNotJoin);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        final TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the five-tab layout scrolls its strip. With an indicator 1000 px wide,
                // selecting tab 3 shifts it 200 px right and selecting tab 1 shifts it 200 px
                // back.
                if(tabs.size() > 2) {
                    //新增移动距离
                    int moveWidth = indicator.getWidth();
                    //选中第一个标题的时候重置标题到原点,防止tab标题展示不全的时候多次滑动出现位置偏差
                    if(position == 0){
                        indicator.scrollTo(0, 0);
                    }
                        //实际移动距离为 moveWidth / 5
                    if(position == 3) {
                        indicator.scrollBy(moveWidth / 5, 0);
                    }
                    if(position == 1) {
                        indicator.scrollBy( - moveWidth / 5, 0);
                    }
                }
                //当选中tab为"未接通"或"未答复"的时候，显示再次通知选项
                if (position == 0 || position == 4){
                    if(telNotice!=null&&telNotice.SendUser.equals(mQihuaJni.GetUserAccount())){
                        resendTv.setVisibility(View.VISIBLE);
                    }
                }else{
                    resendTv.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position)
        {
            // Hands out the prebuilt fragment at the same index as its tab.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Since position is always below getCount, the modulo leaves the index unchanged.
            TelNoticeTab tab = tabs.get(position % tabs.size());
            return tab.title;
        }

        @Override
        public int getCount()
        {
            return tabs.size();
        }

    }


    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_right_menu:
                resendTelNotice();
                break;
        }
    }


    /**
     * The prompt names the unanswered group on tab 4 and the not-connected group otherwise. An
     * answerable notice counts as expired when EndFlag is 1 or StopTime has passed. An expired
     * notice shows a toast instead of the dialog, while a notice without answers skips the check.
     */
    private void resendTelNotice() {
        String desc = "通知将发送给“未接通”的人员，确定发送么？";
        int currentItem = pager.getCurrentItem();
        if (currentItem == 4){
            desc = "通知将发送给“未答复”的人员，确定发送么？";
        }
        if(telNotice.NeedAnswer == 1&&(isEnd()||telNotice.EndFlag == 1)){
            showToast("电话通知已过期");
            return;
        }

        UIAlertView uiAlertView = new UIAlertView();
        uiAlertView.show("", desc, "取消", "确定", new UIAlertView.AlertCallBack(){
            @Override
            public void onCallBack(boolean flag) {
                if (flag){
                    String recipientIDs = "";
                    // Recipients are chosen from the tab that is current when the user confirms.
                    // Any tab other than 0 or 4 leaves the string empty, and then nothing is sent
                    // and no dialog opens.
                    if(pager.getCurrentItem() == 0){
                        recipientIDs = telNotice.NotReceive;
                    }else if(pager.getCurrentItem() == 4){
                        recipientIDs = telNotice.Received;
                    }
                    if (!TextUtils.isEmpty(recipientIDs)){
                        // The loading dialog stays up until HanderRecvMsg receives method 200604.
                        showLoadingDialog("请稍等");
                        mQihuaJni.ReCallTelNotify(recipientIDs, id);
                    }
                }

            }
        }, this);
    }


    /**
     * Passes every message to the base class first, then handles only the resend result: status 0
     * means sent and any other value means failure.
     */
    public void HanderRecvMsg(int methodID, int status, final int dialogID, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodID, status, dialogID, arg1, arg2, arg3);
        MLog.i("tag", "methodid:" + methodID + " status:" + status + " dialogid:" + dialogID + " arg1:" + arg1 + " arg2:" + arg2+ " arg3:" + arg3);
        //再次通知的结果
        if (methodID == 200604) {
            dismissDialog();
            if (status == 0) {
                showToast("已发送");
            }else{
                showToast("发送失败");
            }
        }
    }

    /**
     * Holds one tab's display title with count and its converted, comma-separated user IDs.
     */
    class TelNoticeTab{
        String title;
        String ids;
    }

    /**
     * Parses StopTime as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and reports true
     * only when that moment is before now. A StopTime that fails to parse is logged and treated as
     * not expired.
     */
    private boolean isEnd(){
        boolean result = false;
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate;
        try {
            endDate = format.parse(telNotice.StopTime);
            //结束时间早于当前时间即已过期
            if (endDate.before(curDate)){
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
