/*
 * A two-page screen: a ViewPager holds the create fragment at index 0 and the share fragment at
 * index 1. Two tab labels above it are restyled to match the current page. The intent extra
 * fromValue 100 selects page 1, both on the first onResume and through onNewIntent. Page changes,
 * new intents and result code 0 for request 100 all refresh the visible fragment through initData,
 * but only once that fragment is added. Two drag badges mark records as read through dbSevice and
 * send a local refresh broadcast. The add button opens NewSendMessageActivity, and it is hidden
 * when AuthServiceCreate(18) returns 0.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dk.view.drop.DropCover;
import com.dk.view.drop.WaterDrop;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.schedule.Fragment.ScheduleCreateFragment;
import com.ixvivik.qihua.soft.schedule.Fragment.ScheduleShareFragment;

import java.util.ArrayList;

public class ScheduleRecordActivity extends BaseActivity implements View.OnClickListener {
    private TextView woshoudao, wofachu;
    private RelativeLayout title_btnBack;
    private ScheduleCreateFragment fragmentCreate = new ScheduleCreateFragment();
    private ScheduleShareFragment fragmentShare = new ScheduleShareFragment();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager pager;
    private WaterDrop txtNewCom, txtNewMes;
    private ImageView iv_add;
    /**
     * Set in onCreate and cleared on the first onResume, so the starting page is chosen once;
     * later resumes keep whatever page is showing.
     */
    private boolean isFirstLoad = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_schedule_record);
        isFirstLoad = true;
        initView();

    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (isFirstLoad) {
            isFirstLoad = false;
            // On the else branch the pager is already on page 0, so setCurrentItem does not fire
            // onPageSelected; the tab styles are therefore set by hand in both branches.
            if(getIntent().getIntExtra("fromValue", 0) ==100){
                pager.setCurrentItem(1, false);
                wofachu.setBackgroundResource(R.drawable.corners_bgright);
                wofachu.setTextColor(getResources().getColor(R.color.white));
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudao.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            }else{
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudao.setTextColor(getResources().getColor(R.color.white));
                wofachu.setBackgroundResource(R.drawable.corners_bgright1);
                wofachu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                pager.setCurrentItem(0, false);
            }

        }

    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Already on page 1, setCurrentItem would fire no page change, so the share fragment is
        // refreshed directly; otherwise moving to page 1 runs setSelect(1), which refreshes it.
        if(intent.getIntExtra("fromValue", 0) ==100){
            if(pager.getCurrentItem() == 1 && fragmentShare != null && fragmentShare.isAdded()){
                fragmentShare.initData();
            }else {
                pager.setCurrentItem(1, false);
            }
        }
    }

    private void initView() {
        // This order fixes the page indexes (create 0, share 1) that setSelect, onNewIntent and
        // onActivityResult rely on.
        fragments.clear();
        fragments.add(fragmentCreate);
        fragments.add(fragmentShare);
        txtNewCom = (WaterDrop) findViewById(R.id.qihua_my_phone_list_leftRed);
        txtNewMes = (WaterDrop) findViewById(R.id.qihua_my_phone_list_rightRed);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);

        iv_add.setOnClickListener(this);
        if (mQihuaJni.AuthServiceCreate(18) == 0) {
            iv_add.setVisibility(View.GONE);
        }
        title_btnBack.setOnClickListener(this);
        FragmentViewPagerAdapter ad = new FragmentViewPagerAdapter(
                getSupportFragmentManager(), fragments);
        woshoudao = (TextView) findViewById(R.id.woshoudao);
        woshoudao.setOnClickListener(this);
        wofachu = (TextView) findViewById(R.id.wofachu);
        wofachu.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 is more than the two pages, so neither fragment is destroyed when the user
        // swipes between them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(ad);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                setSelect(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // When a drag completes, the database update runs first and then the broadcast; the action
        // string must match whatever receiver refreshes the message list.
        txtNewCom.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            public void onDrag() {
                dbSevice.updateAllCompanynotice();
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(ScheduleRecordActivity.this).sendBroadcast(intent);

            }
        });
        txtNewMes.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            public void onDrag() {
                dbSevice.updateAllMessageListSeeFlagRead();
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(ScheduleRecordActivity.this).sendBroadcast(intent);
            }
        });
    }

    @SuppressLint("NewApi")
    private void setSelect(int i) {
        switch (i) {
        case 0:
            woshoudao.setBackgroundResource(R.drawable.corners_bgleft);
            woshoudao.setTextColor(getResources().getColor(R.color.white));
            wofachu.setBackgroundResource(R.drawable.corners_bgright1);
            wofachu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            if (fragmentCreate.isAdded()) {
                fragmentCreate.initData();
            }
            break;
        case 1:
            woshoudao.setBackgroundResource(R.drawable.corners_bgleft1);
            woshoudao.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            wofachu.setBackgroundResource(R.drawable.corners_bgright);
            wofachu.setTextColor(getResources().getColor(R.color.white));
            if (fragmentShare.isAdded()) {
                fragmentShare.initData();
            }
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when both request code 100 and result code 0 match, and only for the page
        // currently showing.
        if(requestCode == 100 && resultCode == 0){
            if(pager.getCurrentItem() == 0 && fragmentCreate != null && fragmentCreate.isAdded()){
                fragmentCreate.initData();
            }else if(pager.getCurrentItem() == 1 && fragmentShare != null&& fragmentShare.isAdded() ){
                fragmentShare.initData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
        case R.id.woshoudao:
            pager.setCurrentItem(0, false);
            break;
        case R.id.wofachu:
            pager.setCurrentItem(1, false);
            break;

        case R.id.title_btnBack:
            finish();
            break;
        case R.id.iv_add:
            // Only this case uses i; it opens the send screen with a notice title and field
            // labels.
            i = new Intent(this, NewSendMessageActivity.class);
            i.putExtra("title", "公告");
            i.putExtra("titleStr", "公告标题");
            i.putExtra("contentStr", "公告内容");
            startActivity(i);

            break;
        }
    }
}
