/*
 * Builds a swipeable guide from GUIDE_IMAGES: onCreate inflates one page per image into the pages
 * list up front, and GuideAdapter hands those same views to the ViewPager, adding and removing
 * them from its container as the pager asks. Only the last page shows its start button, and
 * finishing the guide after starting MainActivity keeps it out of the back stack.
 */
package com.ixvivik.qihua.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.login.MainActivity;

import java.util.ArrayList;

/**
 * First-run guide, opened by StartPageActivity on the first launch: a few pages to swipe through;
 * "立即体验" on the last one opens the login screen.
 */
public class NewHandActivity extends BaseActivity {

	private static final int[] GUIDE_IMAGES = {R.drawable.newhand1, R.drawable.newhand2, R.drawable.newhand3};

	private ViewPager viewPager;
	private ArrayList<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Like the start page, the guide shows no notice popup and no unlock page.
		checkNotice(false);
		checkAuth(false);
		setContentView(R.layout.activity_new_hand);
		viewPager = (ViewPager) findViewById(R.id.newhand_viewpager);

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			// The pager is passed as parent only for its layout params; attachToRoot is false
			// because the adapter adds each page to the container itself.
			View page = inflater.inflate(R.layout.item_new_hand, viewPager, false);
			((ImageView) page.findViewById(R.id.newhand_image)).setImageResource(GUIDE_IMAGES[i]);
			if (i == GUIDE_IMAGES.length - 1) {
				View start = page.findViewById(R.id.newhand_start);
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(NewHandActivity.this, MainActivity.class));
						finish();
					}
				});
			}
			pages.add(page);
		}
		viewPager.setAdapter(new GuideAdapter());
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built once and reused, never inflated again; destroyItem must take a page
			// out of the container before it can be added back here, since a view can have only
			// one parent.
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
