/*
 * Grid adapter for picking photos by path, with an optional camera cell in the first slot. Each
 * tap on a photo toggles its path in a selection list shared with the caller, up to five entries.
 * It then redraws the grid and tells the MyOnClickListener, which gets code 2 for a photo and code
 * 1 for the camera. Thumbnails come from NativeImageLoader. An asynchronous result finds its
 * target through the path stored as the ImageView tag.
 */
package com.ixvivik.qihua.components.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.MyOnClickListener;
import com.ixvivik.qihua.utils.UnitConversionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends BaseAdapter {

	private List<String> datasList;
	private ArrayList<String> selectList = new ArrayList<String>();
	private GridView mGridView;
	protected LayoutInflater mInflater;
	private Point mPoint = new Point(0, 0);
	private MyOnClickListener listener;
	private boolean hasCamera;
	private Context mContext;
    private int imageWidth;

	public ChildAdapter(Context context, List<String> list,
			ArrayList<String> mList, GridView mGridView, int sceenWidth) {
		this.datasList = list;
		mContext = context;
		// The caller's list object is kept, not copied, so the caller sees every toggle.
		selectList = mList;
        // Cell size is the screen width minus the pixel value dip2px returns for 20f, divided by
        // three. For example, a width of 1080 and a returned 60 give 1020 / 3 = 340.
        this.imageWidth=(sceenWidth-UnitConversionUtils.dip2px(mContext,20f))/3;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
	}

	public void setShowCamera(boolean b) {
		hasCamera = b;
	}

	@Override
	public int getCount() {

		// The camera cell adds one slot in front of the photos.
		return hasCamera ? datasList.size() + 1 : datasList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the path.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (hasCamera) {
			// Shifts to a datasList index, so slot 0 becomes -1, which marks the camera cell
			// below.
			position = position - 1;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_grid_child_item,
					null);
			holder = new ViewHolder();
			holder.mImageView = (MyImageView) convertView
					.findViewById(R.id.child_image);
            holder.view_shade=convertView.findViewById(R.id.view_shade_whilt);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.view_camera=convertView.findViewById(R.id.view_camera);
			holder.view_image=convertView.findViewById(R.id.view_image);
			// Every cell writes into the one shared mPoint, so the last measured size is the
			// decode size for all later loads.
			holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
			// Gives each new cell a square size of imageWidth by imageWidth.
			convertView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
		}else{
            holder = (ViewHolder) convertView.getTag();
        }
		if(position>=0) {
			holder.view_image.setVisibility(View.VISIBLE);
			holder.view_camera.setVisibility(View.GONE);
			final String path = datasList.get(position);
			// A recycled view is retagged with its new path, so a late callback for the old path
			// no longer finds it.
			holder.mImageView.setTag(path);
			final int positionBack=position;

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectList.contains(path)) {
						selectList.remove(path);
					} else {
						// More than four means five are already chosen, so the path is not added
						// and a toast shows the limit.
						if (selectList.size()>4){
							selectList.remove(path);
							Toast.makeText(mContext, "最多选择5张", Toast.LENGTH_SHORT).show();
						}else {
							selectList.add(path);
						}
					}
					// Redraws so the check mark and shade reflect the new selection.
					notifyDataSetChanged();
					if (listener != null) {
						// positionBack is the index into datasList, not the grid slot.
						listener.onClick(v, 0, positionBack, 2);
					}
				}
			});

			if (selectList.contains(path)) {
				holder.iv_check
						.setVisibility(View.VISIBLE);
				holder.view_shade.setVisibility(View.VISIBLE);
			} else {
				holder.iv_check.setVisibility(View.GONE);
				holder.view_shade.setVisibility(View.GONE);
			}
			// 利用NativeImageLoader类加载本地图片
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
					path, mPoint, new NativeImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// Looks up the view by path, because the holder may have been reused
							// for another path by the time the bitmap arrives.
							ImageView mImageView = (ImageView) mGridView
									.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});

			// A bitmap returned at once is shown directly; otherwise a placeholder shows until the
			// callback sets the image.
			if (bitmap != null) {
				holder.mImageView.setImageBitmap(bitmap);
			} else {

				holder.mImageView.setImageResource(R.drawable.listview_draw_shape);
			}
		}else {
			holder.view_image.setVisibility(View.GONE);
			holder.view_camera.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v, 0, 0, 1);
					}
				}
			});
		}
		return convertView;
	}

	public void setMyOnClickListener(MyOnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Caches one cell's child views, stored as the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public MyImageView mImageView;
		public View view_shade;
		public ImageView iv_check;
		public View view_camera;
		private View view_image;
	}
}
