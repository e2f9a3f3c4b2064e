/*
 * Grid adapter for images chosen to send, with one extra cell after them. Positions inside the
 * list load the local file with Glide. The cell after them shows an add icon while it sits before
 * position 5, and is hidden once five images are present.
 */
package com.ixvivik.qihua.components.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.MLog;

import java.util.List;

public class SendInfromGVImgAdapter extends BaseAdapter {
	List<String> imgList;
	private Context mContext;
	private LayoutInflater inflater;
	protected DisplayImageOptions holdOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.moren_icon)
			.showImageForEmptyUri(R.drawable.moren_icon)
			.showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public SendInfromGVImgAdapter(Context mContext, List<String> imgList) {
		this.imgList = imgList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// The extra one is the trailing add cell: two images give three cells, with position 2
		// showing the add icon.
		return imgList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sendinfrom_gvimg_item, null);
			holder.imgview = (ImageView) convertView.findViewById(R.id.sendinfrom_gvimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MLog.i("imagePaths","imgList==   "+imgList);
		// Reset each time, because a recycled view may have been hidden by the last branch below.
		holder.imgview.setVisibility(View.VISIBLE);
		if (position < imgList.size()) {
			
			// List entries are bare file paths, so the file scheme is prefixed before Glide loads
			// them.
			Glide.with(QIhuaAPP.getInstance())
		    .load("file://"+imgList.get(position))
		    .placeholder(R.drawable.pic_default)
			.into(holder.imgview);
			
		} else if (position < 5) {
			holder.imgview.setImageResource(R.drawable.group_add_member);
		} else {
			holder.imgview.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView imgview;
	}
}
