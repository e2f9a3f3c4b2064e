/*
 * Shows news as swipeable tabs: two fixed tabs plus the bars loaded from the local database, each
 * backed by a NewsFragment that receives its bar ID. onCreate builds titleName first, and initView
 * then creates one fragment per entry in the same order, so the pager adapter can read titles and
 * fragments by the same index. The title bar offers back, which closes the screen, and an add
 * button that opens SetNewsActivity.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.jni.QihuaJni;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewsofMoreActivity extends FragmentActivity implements
		View.OnClickListener {
	RelativeLayout titleleft;

	ImageView titleright;

	private LinearLayout ll_news;

	private QihuaJni qihuaJni;

	private DBSevice db;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	ArrayList<Companynewsbar> titleName = new ArrayList<Companynewsbar>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newsof_more);
		qihuaJni = QIhuaAPP.getContxtQihuajin(NewsofMoreActivity.this);
		db = QIhuaAPP.getInstance().dbSevice();
		Companynewsbar conpy = new Companynewsbar();
		Companynewsbar conpy2 = new Companynewsbar();
		conpy.NewsBarName = "最新";
		conpy2.NewsBarName = "最热";
		conpy.NewsBarID = 10086;
		conpy2.NewsBarID = 10087;
		// The database list replaces the empty initial list, and the two fixed tabs are then
		// inserted at index 0 in reverse order, so database bars X, Y end up as conpy, conpy2, X,
		// Y.
		titleName = db.getNewsTitle();
		titleName.add(0, conpy2);
		titleName.add(0, conpy);
		initView();
	}

	private void initView() {
		titleleft = (RelativeLayout) findViewById(R.id.title_btnBack);
		titleright = (ImageView) findViewById(R.id.iv_add);

		// The add button is hidden only when both checks return 0, which is the case where
		// SetNewsActivity hides all three of its options; if either returns non-zero the button
		// stays visible.
		if (qihuaJni.AuthServiceCreate(2) == 0
				&& qihuaJni.GetApproveAuth() == 0) {
			titleright.setVisibility(View.GONE);
		}

		ll_news = (LinearLayout) findViewById(R.id.ll_news);
		ll_news.setVisibility(View.GONE);
		titleright.setOnClickListener(this);
		titleleft.setOnClickListener(this);
		// Clearing first keeps the fragment list in step with titleName if initView runs again.
		fragments.clear();
		for (int i = 0; i < titleName.size(); i++) {
			NewsFragment fragment = new NewsFragment();
			Bundle bunble = new Bundle();
			bunble.putInt("newsBarID", titleName.get(i).NewsBarID);
			fragment.setArguments(bunble);
			fragments.add(fragment);
		}

		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager());
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position is always below getCount, so the modulo leaves it unchanged, e.g. 3 % 5 =
			// 3.
			int realPosition = position % titleName.size();
			return titleName.get(realPosition).NewsBarName;
		}

		@Override
		public int getCount() {
			return titleName.size();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btnBack:
			finish();
			break;
		case R.id.iv_add:
			Intent searchIntent = new Intent(this, SetNewsActivity.class);
			startActivity(searchIntent);
			break;
		}
	}
}
