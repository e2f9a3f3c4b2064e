/*
 * List adapter for files picked to send; each row shows the file's icon, name and size, and its
 * close button passes the row position back through DelePositionListener. The owner removes the
 * item from its list and then calls setFlieList, which replaces the list and refreshes the rows.
 */
package com.ixvivik.qihua.components.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendFileListAdapter extends BaseAdapter {
	private Context mContext;
	private DelePositionListener delePositionListener;
	private List<String> flieList = new ArrayList<String>();
	public SendFileListAdapter(Context mContext, List<String> flieList,DelePositionListener dl) {
		this.mContext = mContext;
		this.flieList = flieList;
		this.delePositionListener = dl;
	}
	
	public void setFlieList(List<String> flieList) {
		this.flieList = flieList;
		// The new list replaces the old one rather than being copied, so later changes by the
		// caller show after the next refresh.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// At most three rows are shown: with five paths, getCount returns 3 and the last two are
		// not displayed.
		if(flieList.size()>3)
			return 3;
		return flieList.size();
	}

	@Override
	public Object getItem(int position) {
		return flieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attachment_file,  null); 
		}
		ImageView file_icon = BaseViewHolder.get(convertView, R.id.attachment_icon);
		final ImageView file_close = BaseViewHolder.get(convertView, R.id.attachment_close);
		TextView file_name = BaseViewHolder.get(convertView, R.id.attachment_name);
		TextView file_size = BaseViewHolder.get(convertView, R.id.attachment_size);
		// If the path does not exist, File.length returns 0, so the size shown is that of zero
		// bytes.
		File file = new File(flieList.get(position));
		Utility.setFujianIcon(file_icon,flieList.get(position));
		file_name.setText(file.getName());
		file_size.setText(""+Utility.formatThemeSize(file.length()));
		// A new listener is set on each bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		file_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// Without a listener, a tap on close does nothing.
					if(delePositionListener != null)
						delePositionListener.deletePosition(position);
					
				}
			});
		return convertView;
	}
	
	public interface DelePositionListener{
		public void deletePosition(int i);
	}

}
