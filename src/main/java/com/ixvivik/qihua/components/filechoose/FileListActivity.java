/*
 * Hosts five document lists in swipeable tabs, one FileDocomentFragment for each format number 1
 * to 5, titled DOC, PPT, XLS, PDF and TXT. initData builds the fragments and the adapter. fillView
 * binds them to the pager and tab strip and opens the tab for the "type" extra, and the fragments
 * read needFilter back through isNeedFilter.
 */
package com.ixvivik.qihua.components.filechoose;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseNewActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FileListActivity extends BaseNewActivity {
    private PagerSlidingTabStrip pagerTab;
    private ViewPager viewPager;
    private FragmentViewPagerAdapter adapter;
    private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
    private ListView listview;
    /**
     * Set from the "needFilter" extra in initData; it defaults to false, so lists skip the size
     * check when the extra is missing.
     */
    private boolean needFilter=false;

    @Override
    public void initViewFromXML() {
        setContentView(R.layout.activity_filelist);
         pagerTab= (PagerSlidingTabStrip) findViewById(R.id.tab);
        viewPager= (ViewPager) findViewById(R.id.vp_viewpager);
    }

    @Override
    public void initData() {
        needFilter=getIntent().getBooleanExtra("needFilter",false);
        fragments.add(FileDocomentFragment.newInstance(1));
        fragments.add(FileDocomentFragment.newInstance(2));
        fragments.add(FileDocomentFragment.newInstance(3));
        fragments.add(FileDocomentFragment.newInstance(4));
        fragments.add(FileDocomentFragment.newInstance(5));
        adapter=new FragmentViewPagerAdapter(getSupportFragmentManager(),fragments,new String[]{"DOC","PPT","XLS","PDF","TXT"});
    }

    @Override
    public void fillView() {
        viewPager.setAdapter(adapter);
        pagerTab.setViewPager(viewPager);
        // Format numbers start at 1 but pages at 0, so type 3 (XLS) selects page 2, and a missing
        // extra opens DOC.
        int type=getIntent().getIntExtra("type",1);
        viewPager.setCurrentItem(type-1);
    }

    @Override
    public void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Read by the fragments on every item tap to decide whether to check file size.
     */
    public boolean isNeedFilter(){
        return needFilter;
    }
}
