/*
 * Builds a ViewPager of zoomable PhotoViews over the path list from the intent and loads each page
 * with Glide. The title shows position/total and is refreshed on each page change and after each
 * removal. In the editable mode, the delete button removes the current path from the same list the
 * adapter reads and sets the result to the shortened list at once. It then rebuilds the pages, and
 * all of them are recreated because getItemPosition reports every page as gone.
 */
package com.ixvivik.qihua.components.photobrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows pictures full screen, one page each: "imgpathlist" (local paths or http URLs), opened at
 * "currentIndex". With "TAG" 1 it is the preview of pictures about to be sent: the shown one can
 * be removed, and the caller gets the remaining list back as "imagePaths" (RESULT_OK); when none
 * is left the screen closes. Other TAGs only show the pictures.
 */
public class SendViewPagerActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView title;
    /**
     * The list the adapter counts and reads; removals change it in place. A missing extra becomes
     * an empty list, so the pager shows no page and the title stays blank.
     */
    private ArrayList<String> imgPaths;
    private PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_view_pager);
        imgPaths = getIntent().getStringArrayListExtra("imgpathlist");
        if (imgPaths == null) {
            imgPaths = new ArrayList<String>();
        }
        // Only TAG 1 shows the delete button; any other value, or none, hides it.
        boolean editable = getIntent().getIntExtra("TAG", 0) == 1;
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_layout_title);
        View delete = findViewById(R.id.tv_delete);
        delete.setVisibility(editable ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_photos);
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }
        });
        // Set after the adapter so the pager can hold the index to its page count. For index 0 the
        // page is already current, no change is reported, and so the title is set by hand next.
        viewPager.setCurrentItem(getIntent().getIntExtra("currentIndex", 0));
        showTitle();
    }

    private void showTitle() {
        // E.g. on the second of five pictures the title reads 2/5; with no pictures it is blank.
        title.setText(imgPaths.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + imgPaths.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.tv_delete:
                // Guards a click when nothing is left, where remove would throw.
                if (imgPaths.isEmpty()) {
                    return;
                }
                // The current page's index is the list index, since pages are built in list order.
                imgPaths.remove(viewPager.getCurrentItem());
                Intent data = new Intent();
                // The result is replaced on every removal, so leaving by back or the title button
                // still hands back the shortened list; without any removal the result stays unset,
                // which is RESULT_CANCELED.
                data.putStringArrayListExtra("imagePaths", imgPaths);
                setResult(RESULT_OK, data);
                // Rebuilt before the title is read: the pager moves off an index past the new end,
                // e.g. deleting the third of three pictures leaves 2/2.
                adapter.notifyDataSetChanged();
                // After the last picture is removed the screen closes, with the empty list already
                // set as the result.
                if (imgPaths.isEmpty()) {
                    finish();
                    return;
                }
                showTitle();
                break;
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoView that is added to the container and returned as the page
            // key, which isViewFromObject compares by identity.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setTag(imgPaths.get(position));
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide takes local paths and http URLs alike and shows pic_default until the picture
            // is ready.
            Glide.with(SendViewPagerActivity.this).load(imgPaths.get(position)).placeholder(R.drawable.pic_default)
                    .into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /** Pages are made again after a removal, so each shows the picture now at its place. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
