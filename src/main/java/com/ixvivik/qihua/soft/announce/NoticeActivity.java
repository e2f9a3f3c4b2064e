/*
 * Two-tab announcement screen. A ViewPager holds AnnouncementFragmentLeft and
 * AnnouncementFragmentRight, the two title tabs switch between them, and showTab restyles the
 * tabs. Typing in the search box runs searchData on the current page's fragment in a new thread.
 * The current page is reloaded through initData when the box is emptied, when the page changes,
 * when a started activity returns, or when a new intent carries fromValue 100. The add button is
 * shown only when AuthServiceCreate(4) returns non-zero.
 */
package com.ixvivik.qihua.soft.announce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 公告: the announcements I received (AnnouncementFragmentLeft) and those I wrote
 * (AnnouncementFragmentRight), with a search over the page shown and "+" to write one for those
 * who may. fromValue 100 opens on "我编写的", as after sending one.
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    private AnnouncementFragmentLeft layoutLeft = new AnnouncementFragmentLeft();
    private AnnouncementFragmentRight layoutRight = new AnnouncementFragmentRight();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private TextView woshoudaode, wofachude;
    private ViewPager pager;
    private ClearEditText search_news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce);
        ((TextView) findViewById(R.id.title_layout_title)).setText("公告");
        findViewById(R.id.title_btnBack).setOnClickListener(this);
        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        iv_add.setVisibility(mQihuaJni.AuthServiceCreate(4) == 0 ? View.GONE : View.VISIBLE);
        woshoudaode = (TextView) findViewById(R.id.woshoudaode);
        wofachude = (TextView) findViewById(R.id.wofachude);
        woshoudaode.setOnClickListener(this);
        wofachude.setOnClickListener(this);
        search_news = (ClearEditText) findViewById(R.id.search_news);
        search_news.addTextChangedListener(searchWatcher);

        fragments.add(layoutLeft);
        fragments.add(layoutRight);
        pager = (ViewPager) findViewById(R.id.pager);
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them and reload can reach either one.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
                // When the box holds a search, clearing it fires onTextChanged, and its empty-key
                // branch does the reload. So each page change reloads through exactly one of these
                // two paths.
                if (search_news.getText().toString().trim().length() > 0) {
                    search_news.setText("");
                } else {
                    reload();
                }
            }
        });
        // showTab is also called directly because setCurrentItem reports onPageSelected only when
        // the page changes, and page 0 is already the current page.
        int page = getIntent().getIntExtra("fromValue", 0) == 100 ? 1 : 0;
        pager.setCurrentItem(page, false);
        showTab(page);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without fromValue 100 are ignored. If page 1 is already shown, it is reloaded
        // here; otherwise switching to it lets onPageSelected reload it or clear the search.
        if (intent.getIntExtra("fromValue", 0) == 100) {
            if (pager.getCurrentItem() == 1) {
                reload();
            } else {
                pager.setCurrentItem(1, false);
            }
        }
    }

    private void showTab(int position) {
        woshoudaode.setBackgroundResource(position == 0 ? R.drawable.corners_bgleft : R.drawable.corners_bgleft1);
        woshoudaode.setTextColor(getResources().getColor(position == 0 ? R.color.white : R.color.qihua_blue_style));
        wofachude.setBackgroundResource(position == 1 ? R.drawable.corners_bgright : R.drawable.corners_bgright1);
        wofachude.setTextColor(getResources().getColor(position == 1 ? R.color.white : R.color.qihua_blue_style));
    }

    /** The page shown, read again from the database. */
    private void reload() {
        // isAdded keeps initData from being called before the fragment is attached, for example
        // when setCurrentItem in onCreate selects page 1.
        if (pager.getCurrentItem() == 0 && layoutLeft.isAdded()) {
            layoutLeft.initData();
        } else if (pager.getCurrentItem() == 1 && layoutRight.isAdded()) {
            layoutRight.initData();
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The key is trimmed, so a box holding only spaces counts as empty and reloads the
            // page.
            final String key = search_news.getText().toString().trim();
            if (key.length() == 0) {
                reload();
                return;
            }
            // The page is read on the UI thread before the worker starts, so the search goes to
            // the fragment that was shown when the text changed.
            final int page = pager.getCurrentItem();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (page == 0) {
                        layoutLeft.searchData(key);
                    } else {
                        layoutRight.searchData(key);
                    }
                }
            }).start();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this, NewSendMessageActivity.class);
                intent.putExtra("title", "公告");
                startActivity(intent);
                break;
            case R.id.woshoudaode:
                pager.setCurrentItem(0, false);
                break;
            case R.id.wofachude:
                pager.setCurrentItem(1, false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return from an activity started for a result reloads the current page, whatever
        // the request or result code.
        reload();
    }
}
