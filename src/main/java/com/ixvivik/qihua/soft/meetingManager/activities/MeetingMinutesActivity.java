package com.ixvivik.qihua.soft.meetingManager.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dk.view.drop.DropCover;
import com.dk.view.drop.WaterDrop;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesLeftFragment;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesRightFragment;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class MeetingMinutesActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout iv_back;
    private ImageView iv_add;
    private ClearEditText search_news;

    MeetingMinutesLeftFragment layoutLeft = new MeetingMinutesLeftFragment();//我收到的
    MeetingMinutesRightFragment layoutRight = new MeetingMinutesRightFragment();//我发出的

    ViewPager pager;//fragment
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private static final String[] CONTEN = new String[]{"我接收的", "我编写的"};
    TextView woshoudaode;
    TextView wofachude;

    private WaterDrop txtNewCom, txtNewMes;

    private boolean isFirstLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QIhuaAPP.destoryActivity("send");
        setContentView(R.layout.activity_meeting_minute);
        isFirstLoad = true;
        initView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_news.getWindowToken(),0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isFirstLoad){
            isFirstLoad = false;
            int frompage = getIntent().getIntExtra("fromValue", 0);
            if (frompage == 100) {
                pager.setCurrentItem(1, false);
                wofachude.setBackgroundResource(R.drawable.corners_bgright);
                wofachude.setTextColor(getResources().getColor(R.color.white));
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudaode.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            } else {
                pager.setCurrentItem(0, false);
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudaode.setTextColor(getResources().getColor(R.color.white));
                wofachude.setBackgroundResource(R.drawable.corners_bgright1);
                wofachude.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int frompage = intent.getIntExtra("fromValue", 0);
        if (frompage == 100) {
            if(pager.getCurrentItem()==1 && layoutRight!=null && layoutRight.isAdded()){
                layoutRight.initData();
            }else{
                pager.setCurrentItem(1, false);
            }
        }
    }

    private void initView() {
        //将fragment加入到集合中
        fragments.clear();//清空
        fragments.add(layoutLeft);
        fragments.add(layoutRight);

        woshoudaode = (TextView) findViewById(R.id.woshoudaode);
        woshoudaode.setOnClickListener(this);
        wofachude = (TextView) findViewById(R.id.wofachude);
        wofachude.setOnClickListener(this);

        txtNewCom = (WaterDrop) findViewById(R.id.qihua_my_phone_list_leftRed);
        txtNewMes = (WaterDrop) findViewById(R.id.qihua_my_phone_list_rightRed);

        search_news = (ClearEditText) findViewById(R.id.search_news);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);

        int createAbility = mQihuaJni.AuthServiceCreate(13);
        if(createAbility == 0){
            iv_add.setVisibility(View.GONE);
        }else{
            iv_add.setVisibility(View.VISIBLE);
        }

        iv_back = (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_back.setOnClickListener(this);

        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);

        //初始化搜索
        initEdit();
        //选择
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setSelect(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        txtNewCom.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public void onDrag() {
                QIhuaAPP.getInstance().dbSevice().updateAllCompanynotice();
                Intent intentreflish = new Intent();
                intentreflish.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(MeetingMinutesActivity.this).sendBroadcast(intentreflish);
            }
        });

        txtNewMes.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public void onDrag() {
                QIhuaAPP.getInstance().dbSevice().updateAllMessageListSeeFlagRead();
                Intent intentreflish = new Intent();
                intentreflish.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(MeetingMinutesActivity.this).sendBroadcast(intentreflish);
            }
        });

    }

    /**
     * 切换时tab变化
     */
    @SuppressLint("NewApi")
    private void setSelect(int position) {
        switch (position) {
            case 0:
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudaode.setTextColor(getResources().getColor(R.color.white));
                wofachude.setBackgroundResource(R.drawable.corners_bgright1);
                wofachude.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {
                    search_news.setText("");
                }else{
                    if(layoutLeft!=null && layoutLeft.isAdded()){
                        layoutLeft.initData();
                    }
                }

                break;
            case 1:
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudaode.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                wofachude.setBackgroundResource(R.drawable.corners_bgright);
                wofachude.setTextColor(getResources().getColor(R.color.white));
                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {
                    search_news.setText("");
                }else{
                    if(layoutRight!=null && layoutRight.isAdded()){
                        layoutRight.initData();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.woshoudaode:
                pager.setCurrentItem(0, false);
                break;
            case R.id.wofachude:
                pager.setCurrentItem(1, false);
                break;
            case R.id.iv_add://新建
                Intent it=new Intent(MeetingMinutesActivity.this, AddMinuteActivity.class);
                startActivity(it);
                break;
            case R.id.title_btnBack:
                finish();
                break;
        }
    }

    /**
     * 点击空白位置 隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断点击位置是否在输入框之外，是则需要隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(search_news.getText().toString().trim())) {
            search_news.setText("");
        } else {
            if(pager.getCurrentItem()==0){
                if(layoutLeft!=null && layoutLeft.isAdded()){
                    layoutLeft.initData();
                }
            }else if(pager.getCurrentItem()==1){
                if(layoutRight!=null && layoutRight.isAdded()){
                    layoutRight.initData();
                }
            }
        }
    }

    //模糊查询
    private void initEdit() {
        search_news.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (pager.getCurrentItem() == 0)
                                layoutLeft.searchData(search_news.getText().toString().trim());
                            else if (pager.getCurrentItem() == 1)
                                layoutRight.searchData(search_news.getText().toString().trim());

                        }
                    }).start();
                } else {
                    if (pager.getCurrentItem() == 0) {
                        if (layoutLeft != null && layoutLeft.isAdded()) {
                            layoutLeft.initData();
                        }
                    } else if (pager.getCurrentItem() == 1) {
                        if (layoutRight != null && layoutRight.isAdded()) {
                            layoutRight.initData();
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm!=null){
                        imm.hideSoftInputFromWindow(search_news.getWindowToken(),0);
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
