/*
 * Binds a list of SortModel contacts to list rows and lets the user place a call from each row.
 * getView reuses recycled rows through ViewHolder and gives the avatar a random colour. It shows
 * the letter header only on the first row of each sortLetters group, using the two SectionIndexer
 * methods. Tapping the call icon checks the CALL_PHONE permission, writes a call record through
 * the app's native object and starts an ACTION_CALL intent. With several numbers, it first asks
 * through a DialogList which number to call.
 */
package com.ixvivik.qihua.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Replaced by the constructor argument, so this initial empty list is discarded.
	 */
	private List<SortModel> list = new ArrayList<SortModel>();
	private Context mContext;
	
	/**
	 * The caller's list is kept by reference, so updateListView clears and refills that same list
	 * object.
	 */
	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<SortModel> list){
		// A copy is taken first, since the list passed may be the one this adapter holds.
		List<SortModel> rows = new ArrayList<SortModel>(list);
		this.list.clear();
		this.list.addAll(rows);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return this.list == null ? 0 : this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
		
	/**
	 * Each call reads the row's model and fills the holder's views, then attaches a new click
	 * listener. The fresh listener keeps a recycled row from calling the contact it showed before.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final SortModel mContent = list.get(position);
		ViewHolder viewHolder = null;
		// Only a newly inflated row looks up its child views; a recycled row takes them back from
		// its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			viewHolder.contact_image = (ImageView) view.findViewById(R.id.contact_image);
			viewHolder.contact_imagetext = (TextView) view.findViewById(R.id.contact_imagetext);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.title_name = (TextView) view.findViewById(R.id.title_name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.callImage = (ImageView) view.findViewById(R.id.tel_item_call);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Only the last of getCount() draws is kept, each in 0–9; with a count of zero r stays 0
		// and the avatar is blue.
		Random random = new Random();
		int r = 0;
		for(int i = 0; i < getCount(); i++){
			r = random.nextInt(10);
		}
		// Because r is 0–9, r % 6 makes colours 0–3 twice as likely as 4 and 5 (for example, 7 % 6
		// = 1 gives green).
		switch (r % 6){
			case 0:
				viewHolder.contact_image.setBackgroundResource(R.drawable.color_blue);
				break;
			    case 1:
				viewHolder.contact_image.setBackgroundResource(R.drawable.color_green);
				break;
			    case 2:
				viewHolder.contact_image.setBackgroundResource(R.drawable.color_light_blue);
				break;
			    case 3:
				viewHolder.contact_image.setBackgroundResource(R.drawable.color_orange);
				break;
			    case 4:
				viewHolder.contact_image.setBackgroundResource(R.drawable.color_yellow);
				break;
			    case 5:
				viewHolder.contact_image.setBackgroundResource(R.drawable.color_pink);
				break;
		}
		if(list.size() == 0){
			return view;
		}
		// For sortLetters "A", "A", "B", position 1 gives section 'A', whose first row is 0, so
		// its header is hidden, while position 2 is the first 'B' row and shows "B".
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.sortLetters);
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(list.get(position).name);
		// Each row needs at least one phone number and a non-empty name, or these lines throw.
		viewHolder.title_name.setText(list.get(position).numberList.get(0).number);
		viewHolder.contact_imagetext.setText(list.get(position).name.toString().substring(0,1));

		viewHolder.callImage.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(list.get(position).numberList.size()==1) {
					final String callname = list.get(position).name;
					// Without the permission the click returns here, before any call record is
					// written.
					if (ActivityCompat.checkSelfPermission(SortAdapter.this.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					// The call record is written on a new thread so the native call does not hold
					// up the click.
					new Thread() {
						@Override
						public void run() {
							super.run();

							QIhuaAPP.getInstance().getQIhuaJni().WriteCall(list.get(position).numberList.get(0).number, callname,list.get(position).numberList.get(0).number);

						}
					}.start();
					Uri uri = Uri.parse("tel:" + list.get(position).numberList.get(0).number);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					// Without CALL_PHONE granted, the click returns silently and no call record
					// is written.
					if (ActivityCompat.checkSelfPermission(SortAdapter.this.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						// TODO: Consider calling
						//    ActivityCompat#requestPermissions
						// here to request the missing permissions, and then overriding
						//   public void onRequestPermissionsResult(int requestCode, String[] permissions,
						//                                          int[] grantResults)
						// to handle the case where the user grants the permission. See the documentation
						// for ActivityCompat#requestPermissions for more details.
						return;
					}
					mContext.startActivity(intent);
				}
				else if(list.get(position).numberList.size()>1){
					// Element 0 holds the name and the numbers follow, so two numbers give {name,
					// n1, n2}.
					String[] str=new String[list.get(position).numberList.size()+1];
					str[0]=list.get(position).name;
					int i=0;
					for(PhoneNumber number:list.get(position).numberList){
						i++;
						str[i]=number.number;
					}
					DialogList dialog= new DialogList(mContext,true,null,str,new DialogOnitem(){

						@Override
						public void onItemClickListener(int index) {

							final int a=index;
							// The index the dialog reports is used directly as the position in
							// numberList.
							Uri uri = Uri.parse("tel:" + list.get(position).numberList.get(a).number);

							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							if (ActivityCompat.checkSelfPermission(SortAdapter.this.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								// TODO: Consider calling
								//    ActivityCompat#requestPermissions
								// here to request the missing permissions, and then overriding
								//   public void onRequestPermissionsResult(int requestCode, String[] permissions,
								//                                          int[] grantResults)
								// to handle the case where the user grants the permission. See the documentation
								// for ActivityCompat#requestPermissions for more details.
								return;
							}
							// Here the record is written on the callback's own thread, and only
							// after the permission check has passed.
							QIhuaAPP.getInstance().getQIhuaJni().WriteCall(list.get(position).numberList.get(a).number,list.get(position).name,list.get(position).numberList.get(a).number);
							mContext.startActivity(intent);
						}

					});
					dialog.create();
				}

			}
		});
		
		return view;
	}

	/**
	 * Caches a row's child views and is stored as the view's tag so recycled rows skip
	 * findViewById.
	 */
	final static class ViewHolder {
		ImageView contact_image;
		TextView contact_imagetext;
		ImageView callImage;
		TextView tvLetter;
		TextView tvTitle;
		TextView title_name;
	}
	
	/**
	 * The section is the numeric char code of the first sortLetters character, not an index into
	 * getSections.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).sortLetters.charAt(0);
	}
		
	/**
	 * Scans from the top and returns the first row whose upper-cased first sortLetters character
	 * equals the code, or -1 if none does.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the trimmed string's first character upper-cased when it is A–Z, and "#" otherwise;
	 * an empty or blank string throws.
	 */
	private String getAlpha(String str) {
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	
	/**
	 * No section labels are supplied.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}
}
