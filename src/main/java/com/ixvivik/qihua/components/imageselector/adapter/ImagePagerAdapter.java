/*
 * Shows a list of images as swipeable full-screen pages. The constructor creates one PhotoView per
 * image up front, and the page count comes from that view list rather than from the image list.
 * instantiateItem attaches the view for a position, loads that image's file into it with Glide and
 * wires its tap to the listener. destroyItem detaches the same view again. Views are reused across
 * attach cycles, so both lists must stay the same size and in the same order.
 */
package com.ixvivik.qihua.components.imageselector.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvivik.qihua.components.imageselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    List<Image> mImgList;
    private List<PhotoView> viewList=new ArrayList<PhotoView>();
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position, Image image);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ImagePagerAdapter(Context c, List<Image> imgList) {
        mContext = c;
        // Builds the views from the argument alone, so it does not depend on mImgList being
        // assigned first.
        createImageViews(imgList);
        this.mImgList = imgList;
    }

    private void createImageViews(List<Image> imgList) {
        viewList.clear();
        // A null or empty list leaves viewList empty, so getCount returns 0 and no page is ever
        // requested.
        if(imgList == null || imgList.isEmpty()) {
            return;
        }
        for (int i =0,size=imgList.size();i < size; i++) {
            PhotoView photoView = new PhotoView(mContext);
            viewList.add(photoView);
        }
    }

    @Override
    public int getCount() {
        return viewList==null?0:viewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Works because instantiateItem returns the PhotoView itself as the page key.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final PhotoView iv = viewList.get(position);

        final Image image = mImgList.get(position);
        container.addView(iv);
        // The file is read again on each attach because the disk cache is turned off.
        Glide.with(mContext).load(new File(image.getPath())).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
        // The listener is replaced each time the page is attached, so the callback always gets
        // this position and image.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position, image);
                }
            }
        });

        return iv;
    }
}
