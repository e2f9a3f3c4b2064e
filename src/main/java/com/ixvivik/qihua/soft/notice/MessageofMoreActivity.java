package com.ixvivik.qihua.soft.notice;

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
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.TitleBarMenu;

import java.util.ArrayList;
import java.util.List;

public class MessageofMoreActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] CONTEN = {"我接收的", "我编写的"};

    TextView woshoudaode;
    TextView wofachude;
    MessageLayoutLeft layoutLeft = new MessageLayoutLeft();
    MessageLayoutRight layoutRight = new MessageLayoutRight();

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    ViewPager pager;
    private RelativeLayout iv_back;
    private ClearEditText search_news;
    private TitleBarMenu titleBarMenu;
    private boolean isFirstLoad = false;

    private ImageView iv_add;

    private WaterDrop txtNewCom;       //未读公告数量
    private WaterDrop txtNewMes;       //未读消息数量


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QIhuaAPP.destoryActivity("send");
        setContentView(R.layout.activity_messageof_more);
        titleBarMenu = new TitleBarMenu(this);
        menus.add("活动通知");
        menus.add("其他通知");
        // Set before initView so that onResume applies the page requested by the launching intent
        // once. Later resumes keep whatever page the user chose.
        isFirstLoad = true;
        initView();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isFirstLoad) {
            isFirstLoad = false;
            int intTvalue = getIntent().getIntExtra("fromValue", 0);
            // fromValue 100 opens the second page. Any other value, or a missing extra (read as
            // 0), opens the first page.
            if (intTvalue == 100) {

                // Selecting the page that is already current does not fire onPageSelected, so the
                // button colors are set directly in both branches instead of relying on setSelect.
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
        // Intents without fromValue 100 leave the current page unchanged.
        int intTvalue = intent.getIntExtra("fromValue", 0);
        if (intTvalue == 100) {
            // Already on page 1: setCurrentItem(1) would not fire onPageSelected, so the data is
            // reloaded here. Otherwise switching pages runs setSelect(1), which reloads it.
            if (pager.getCurrentItem() == 1 && layoutRight != null && layoutRight.isAdded()){
                layoutRight.initData();
            } else {
                pager.setCurrentItem(1, false);
            }
        }
    }

    private void initView() {
        // Position 0 must be layoutLeft and position 1 layoutRight. setSelect, onClick,
        // onActivityResult and the search watcher all map page numbers to fragments this way.
        fragments.clear();
        fragments.add(layoutLeft);
        fragments.add(layoutRight);
        woshoudaode = (TextView) findViewById(R.id.woshoudaode);
        woshoudaode.setOnClickListener(this);
        wofachude = (TextView) findViewById(R.id.wofachude);
        wofachude.setOnClickListener(this);

        txtNewCom = (WaterDrop) findViewById(R.id.qihua_my_phone_list_leftRed);
        txtNewMes = (WaterDrop) findViewById(R.id.qihua_my_phone_list_rightRed);

        iv_add = (ImageView) findViewById(R.id.iv_add);
        search_news = (ClearEditText) findViewById(R.id.search_news);
        iv_add.setOnClickListener(this);

        // A result of 0 hides the add button, so the new-notice menu cannot be opened.
        int havenotice = mQihuaJni.AuthServiceCreate(3);
        if (havenotice == 0){
            iv_add.setVisibility(View.GONE);
        }else {
            iv_add.setVisibility(View.VISIBLE);
        }
        iv_back = (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_back.setOnClickListener(this);

        FragmentViewPagerAdapter fragmentVPAdapter = new FragmentViewPagerAdapter(
                getSupportFragmentManager(), fragments);
        pager = (ViewPager) findViewById(R.id.pager);

        // With only two pages, a limit of 3 keeps both fragments attached. Switching tabs then
        // does not recreate them, and their isAdded checks stay true.
        pager.setOffscreenPageLimit(3);

        pager.setAdapter(fragmentVPAdapter);

        initEdit();

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                setSelect(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Dragging the red badge away marks every company notice read in the local database. It
        // then sends an in-process refresh broadcast.
        txtNewCom.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public void onDrag() {
                dbSevice.updateAllCompanynotice();
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(MessageofMoreActivity.this).sendBroadcast(intent);
            }
        });
        txtNewMes.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public void onDrag() {
                dbSevice.updateAllMessageListSeeFlagRead();
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(MessageofMoreActivity.this).sendBroadcast(intent);
            }
        });
    }

    @SuppressLint("NewApi")
    private void setSelect(int i) {

        switch (i) {
            case 0:
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudaode.setTextColor(getResources().getColor(R.color.white));
                wofachude.setBackgroundResource(R.drawable.corners_bgright1);
                wofachude.setTextColor(getResources().getColor(R.color.qihua_blue_style));

                // When the search box has text, clearing it fires the text watcher, which reloads
                // the now-current page. initData is called directly only when the box is already
                // empty, so the page loads once.
                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0){
                    search_news.setText("");
                }else {
                    if(layoutLeft != null && layoutLeft.isAdded()) {
                        layoutLeft.initData();
                    }
                }

                break;
            case 1:
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudaode.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                wofachude.setBackgroundResource(R.drawable.corners_bgright);
                wofachude.setTextColor(getResources().getColor(R.color.white));

                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0){
                    search_news.setText("");
                }else {
                    if(layoutRight != null && layoutRight.isAdded()) {
                        layoutRight.initData();
                    }
                }

                break;
            default:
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
            case R.id.iv_add:
                showMenu();
                break;
            case R.id.title_btnBack:
                finish();
                break;
        }
    }

    private void showMenu() {
        titleBarMenu.show(iv_add, menus, new TitleBarMenu.TitleBarMenuClickListener() {
            @Override
            public void onClick(int position, String data) {

                Intent intent = new Intent(MessageofMoreActivity.this, NewSendMessageActivity.class);
                intent.putExtra("titleStr", "通知标题");
                intent.putExtra("contentStr", "通知内容");
                intent.putExtra("title", "通知");

                // Position 0 ("活动通知") sends type 400 and position 1 ("其他通知") sends 200. This
                // follows the order items are added to menus in onCreate.
                if (position == 0) {
                    intent.putExtra("noticeType", 400);
                } else if (position == 1) {
                    intent.putExtra("noticeType", 200);
                }

                startActivity(intent);
            }
        });
    }

    /**
     * Filled in onCreate. The list order defines the positions handled in showMenu.
     */
    private List<String> menus = new ArrayList<String>();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a press outside the focused EditText, the keyboard is hidden before normal dispatch.
        // Other actions go to the window first, then onTouchEvent.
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
     * True only when the focused view is an EditText and the touch lies outside its bounds. The
     * bounds are exclusive. Example: an EditText at (20,100) sized 300x48 keeps the keyboard only
     * for 20<x<320 and 100<y<148.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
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

        // After returning from another activity, a non-empty search is cleared, and the watcher
        // then reloads the current page. Otherwise the current page reloads directly.
        if(!TextUtils.isEmpty(search_news.getText().toString().trim())){
            search_news.setText("");
        } else if(pager.getCurrentItem() == 0 && layoutLeft != null && layoutLeft.isAdded()) {
            layoutLeft.initData();
        } else if (pager.getCurrentItem() == 1 && layoutRight != null && layoutRight.isAdded()){
            layoutRight.initData();
        }
    }

    private void initEdit() {

        search_news.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Non-empty text searches the current page on a new thread for each change. Empty
                // text reloads the page and hides the keyboard.
                if(search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (pager.getCurrentItem() == 0) {
                                layoutLeft.searchData(search_news.getText().toString().trim());
                            } else if (pager.getCurrentItem() == 1) {
                                layoutRight.searchData(search_news.getText().toString().trim());
                            }
                        }
                    }).start();
                }else {
                    if (pager.getCurrentItem() == 0) {
                        if(layoutLeft != null && layoutLeft.isAdded()) {
                            layoutLeft.initData();
                        }
                    } else if (pager.getCurrentItem() == 1) {
                        if(layoutRight != null && layoutRight.isAdded()) {
                            layoutRight.initData();
                        }
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the title menu popup so it does not outlive the activity window.
        titleBarMenu.dismiss();
    }
}
