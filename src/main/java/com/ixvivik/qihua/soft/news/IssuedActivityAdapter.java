/*
 * Binds NewsVo items to list rows, picking each row's status icon and action button from
 * draftflag, SendStatus, Revoke and ApproveFlag, checked in that order. Tapping a row's action
 * button stores that item in revokNews and calls ShowListPopup. ShowListPopup builds the menu
 * labels into popList using the same order of checks and shows a ListPopup. listener2 then maps
 * the chosen label to an IssuedActivity method and passes it revokNews. revokNews and popList are
 * shared between the tap, the popup and the listener, so every action applies to the item tapped
 * last.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class IssuedActivityAdapter extends BaseAdapter {
	private List<NewsVo> list;
	private Context context;
	private IssuedActivity issuedActivity;
	/**
	 * Item whose action button was tapped last. It stays null until the first tap, and
	 * ShowListPopup returns early while it is null.
	 */
	private NewsVo revokNews;
   private	QihuaJni jni;
	

	public IssuedActivityAdapter(List<NewsVo> list, Context context,IssuedActivity issuedActivity,QihuaJni jni) {
		this.list = list;
		this.context = context;
		this.issuedActivity = issuedActivity;
		this.jni = jni;
	}
	
	
	public List<NewsVo> getList() {
		return list;
	}

	/**
	 * Only swaps the reference. Rows do not change until the caller calls notifyDataSetChanged.
	 */
	public void setList(List<NewsVo> list) {
		this.list = list;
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

		// The row position is used as the id, so ids follow positions rather than items when the
		// list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a new row is inflated. A recycled row gets its
		// holder back from the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_issued_item, null);
			holder.imgHead = (ImageView) convertView
					.findViewById(R.id.imgHead);
			holder.image_little = (ImageView) convertView
					.findViewById(R.id.Image);
			holder.title = (TextView) convertView
					.findViewById(R.id.txtName);
			holder.content = (TextView) convertView
					.findViewById(R.id.txtContet);
			holder.ding = (ImageView) convertView
					.findViewById(R.id.image_ding);
			holder.time = (TextView) convertView
					.findViewById(R.id.txtTime);
			holder.read = (TextView) convertView
					.findViewById(R.id.time_read);
			holder.imagebtn = (ImageView) convertView
					.findViewById(R.id.img_cz);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsVo news = list.get(position);
		// Visibilities are reset on every bind because rows are recycled, and a GONE or INVISIBLE
		// state from the previous item would otherwise stay.
		holder.image_little.setVisibility(View.VISIBLE);
		holder.imagebtn.setVisibility(View.VISIBLE);
		holder.ding.setVisibility(View.GONE);
		// The pin marker needs a non-empty CreateTime, a toptime of one or two characters and a
		// true result from isShowTopImg. For example, toptime "3" passes the length check but
		// "100" does not.
		if(news.CreateTime!=null&&news.CreateTime.length()>0){
		if(news.toptime != null && news.toptime.length()>0 &&news.toptime.length()<=2){
		if (StringUtils.isShowTopImg(news.endtoptime, news.istop)) {
			holder.ding.setVisibility(View.VISIBLE);
			holder.ding.setImageResource(R.drawable.ding);
		}else
       {
    	   holder.ding.setVisibility(View.GONE);
       }
		}else
        {
     	   holder.ding.setVisibility(View.GONE);
        }
		}
     	  
       	
		// draftflag is a boxed value, so it is checked for null before the comparison unboxes it.
		// A draft wins over SendStatus 1, which wins over Revoke 1, and ApproveFlag is read only
		// when none of these match.
		if(news.draftflag!=null&&news.draftflag==1)
         {
       	  holder.image_little.setImageResource(R.drawable.draft);
       		holder.imagebtn.setVisibility(View.GONE);
         }
         else  if(news.SendStatus==1)
        	 {
        	  holder.image_little.setImageResource(R.drawable.news_weifabu);
        	
        	 }
			else if (news.Revoke==1) {
				holder.image_little.setImageResource(R.drawable.news_yichehui);
				
			} else {
				// ApproveFlag 0 and 1 hide the action button but keep its space, and ApproveFlag 1
				// also removes the status icon entirely.
				if(news.ApproveFlag==0)
				{
					holder.image_little.setImageResource(R.drawable.news_shenpizhong);
					holder.imagebtn.setVisibility(View.INVISIBLE);
				}
				else if(news.ApproveFlag==1)
				{
					holder.image_little.setVisibility(View.GONE);
					holder.imagebtn.setVisibility(View.INVISIBLE);
				}
				else if(news.ApproveFlag==2)
				{
					holder.image_little.setImageResource(R.drawable.news_beibohui);
				}
				
				
				
					
			}
         
		// The thumbnail is the first comma-separated entry of PictureFile. For example,
		// "a.jpg,b.jpg" gives "a.jpg", and a missing PictureFile leaves the path empty.
		String hintImg = "";
		if (news.PictureFile != null && news.PictureFile.length() > 0) {
			String[] paths = news.PictureFile.split(",");
			hintImg = paths[0];
		}
		String imagePath = "http://" + jni.GetFileServer(""+hintImg) + hintImg;
		Glide.with(QIhuaAPP.getInstance()).load(imagePath).placeholder(R.drawable.xinwen03).into(holder.imgHead);
		String subject = list.get(position).Subject;
		// A subject longer than 15 characters is cut to its first 15 plus "...". For example, a
		// 20-character subject shows 15 characters followed by "...". Subject and content must not
		// be null here.
		if(subject.length()>15)
		subject = subject.substring(0, 15) + "...";
		holder.title.setText(subject);
		String contents = list.get(position).content;
		if (contents.length() > 15)
			contents = contents.substring(0, 15) + "...";
		holder.content.setText(contents);
		holder.time.setText(StringUtils.getNewsData(news.CreateTime));
		// The read count text is filled in, but its view stays hidden.
		holder.read.setVisibility(View.INVISIBLE);
		holder.read.setText(news.ReadTimes + "人已读");
		// The listener captures position and reads list.get(position) when clicked, so it picks
		// whatever item sits at that index at click time.
		holder.imagebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				revokNews = list.get(position);
				ShowListPopup(v);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imgHead;
		ImageView ding;
		ImageView image_little;
		ImageView imagebtn;
		TextView title;
		TextView content;
		TextView time;
		TextView read;
	}

	/**
	 * This list holds the labels of the current menu. listener2 indexes into it, so it must still
	 * match the menu that is showing.
	 */
	private ArrayList<String> popList = new ArrayList<String>();

	/**
	 * The menu uses the same precedence as getView. A draft gets two entries and SendStatus 1 gets
	 * three. A revoked item, or one with ApproveFlag 0 or 1, returns without any popup.
	 */
	public void ShowListPopup(View v) {
		if(revokNews == null)
			return;
		if (popList == null){
			popList = new ArrayList<String>();
		}else
		{
			popList.clear();
		}
		if(revokNews.draftflag!=null&&revokNews.draftflag==1)
		{
			popList.add("编辑");
			popList.add("删除");
		}
		else if(revokNews.SendStatus==1)
		{
			popList.add("发布");
			popList.add("编辑");
			popList.add("删除");
		}
		else if (revokNews.Revoke ==1 ) {  //被撤回

			return;
		} else {
			if(revokNews.ApproveFlag==0)
			{
				return;
			}
			else if(revokNews.ApproveFlag==1)
			{
				return;

			}
			else if(revokNews.ApproveFlag==2)
			{
				popList.add("被驳回理由");
				popList.add("编辑");
				popList.add("删除");
			}
		}	
			ListPopup popup = new ListPopup(context);
			// The popup is anchored to the img_cz view found under the tapped view.
			popup.show(v.findViewById(R.id.img_cz), popList, listener2);
	}


	/**
	 * The action is chosen by comparing label text, so each label must exactly match one added in
	 * ShowListPopup. A label that matches none does nothing.
	 */
	public ListPopup.ClickItemListener listener2 = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			String msg = popList.get(position);
			if (msg.equals("编辑")) {
				issuedActivity.EditNews(revokNews);
			}else if (msg.equals("发布")){
				issuedActivity.ReSendNews(revokNews);
			} else if (msg.equals("被驳回理由")) {
				issuedActivity.ShowLiyou(revokNews);
			} else if(msg.equals("删除")){
				issuedActivity.DelNews(revokNews);
			}
		}
	};

}
