/*
 * Supplies the rows of the photo chooser's folder list from ImageBean entries and gets each cover
 * through the shared NativeImageLoader. A row shows the cached bitmap at once when there is one,
 * and otherwise a placeholder shape. On a cache miss the loader later calls back on the main
 * thread with the path, and the adapter finds the row by that path, which it set as the image
 * view's tag. Every row's MyImageView writes its measured size into the single mPoint, and the
 * loader uses that point as the decode size.
 */
package com.ixvivik.qihua.components.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.List;

/**
 * The folder list of the photo chooser: each row shows a folder's newest picture, its name and
 * how many pictures it holds.
 */
public class GroupAdapter extends BaseAdapter {

	private List<ImageBean> list;
	/**
	 * Searched by tag when a late cover arrives, because the row that asked for it may have been
	 * recycled by then.
	 */
	private ListView mListView;
	/**
	 * One size for all rows, overwritten by the last cover measured; until a cover has been
	 * measured it stays 0x0, and the loader then decodes whole pictures.
	 */
	private Point mPoint = new Point(0, 0);
	protected LayoutInflater mInflater;

	public GroupAdapter(Context context, List<ImageBean> list, ListView mListView) {
		this.list = list;
		this.mListView = mListView;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		ImageBean mImageBean = list.get(position);
		String path = mImageBean.getTopImagePath();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the row's root takes the ListView's default layout
			// parameters instead of those declared on the layout's root.
			convertView = mInflater.inflate(R.layout.photo_grid_group_item, null);
			viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.group_image);
			viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title);
			viewHolder.mTextViewCounts = (TextView) convertView.findViewById(R.id.group_count);
			// Set once per inflated row; each later measure updates mPoint for the covers loaded
			// after it.
			viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mTextViewTitle.setText(mImageBean.getFolderName());
		// The count followed by 张, e.g. 12 pictures show as 12张.
		viewHolder.mTextViewCounts.setText(mImageBean.getImageCounts() + "张");
		// The tag lets a late bitmap find the row that still shows this folder.
		viewHolder.mImageView.setTag(path);
		// A folder without a cover path skips the loader and shows the placeholder.
		Bitmap bitmap = path == null ? null : NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// The lookup goes by path, not through the holder: a row recycled for
						// another folder now has another tag and is not found, so a late bitmap
						// never lands on the wrong folder.
						ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		// A cache hit is shown at once; a miss shows the placeholder until the callback replaces
		// it.
		if (bitmap != null) {
			viewHolder.mImageView.setImageBitmap(bitmap);
		} else {
			viewHolder.mImageView.setImageResource(R.drawable.listview_draw_shape);
		}
		return convertView;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public TextView mTextViewTitle;
		public TextView mTextViewCounts;
	}
}
