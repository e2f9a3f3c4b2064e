/*
 * Binds a list of NewsVo records to rows of an audit list and gives each row an action menu.
 * getView fills a recycled ViewHolder with a status badge, an optional pin marker, a thumbnail
 * loaded through Glide, and truncated title and summary text. Tapping a row's action icon stores
 * that row's record in revokNews and calls ShowListPopup, which fills popList from the record's
 * Revoke and ApproveFlag. listener2 then maps the chosen label back to a call on AuditActivity
 * with the same revokNews, so the popup must be built before listener2 runs.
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
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class AuditActivityAdapter extends BaseAdapter{
   private AuditActivity auditActivity;
	private List<NewsVo> list;
   private Context context;
   private QihuaJni jni;
   /**
    * Record whose action icon was tapped last; set by the click handler in getView and read by
    * both ShowListPopup and listener2.
    */
   private NewsVo revokNews;
   public AuditActivityAdapter(List<NewsVo> list,Context context,AuditActivity auditActivity,QihuaJni jni) {
	super();
	this.list = list;
	this.context = context;
	this.auditActivity = auditActivity;
	this.jni = jni;
}
public List<NewsVo> getList() {
	return list;
}
public void setList(List<NewsVo> list) {
	this.list = list;
}
/**
 * list must be non-null; setList only swaps the reference, so callers refresh the view themselves.
 */
public int getCount() {
	return list.size();
}
public Object getItem(int position) {
	return list.get(position);
}
public long getItemId(int position) {
	return position;
}
/**
 * Cached child views of one row, stored as the row's tag so a recycled row skips findViewById.
 */
class ViewHolder{
	ImageView imgHead;
	ImageView image_little;
	TextView title;
	TextView content;
	TextView read;
	TextView time;
	ImageView ding;
	ImageView imagebtn;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	final ViewHolder viewHolder;
	if (convertView == null) {
		viewHolder = new ViewHolder();
		convertView = LayoutInflater.from( context).inflate(R.layout.activity_audit_item, null);
	viewHolder.imgHead=( ImageView)convertView.findViewById(R.id.imgHead);
	viewHolder.image_little=( ImageView)convertView.findViewById(R.id.Image);
	viewHolder.title=(TextView)convertView.findViewById(R.id.txtName);
	viewHolder.content = (TextView) convertView.findViewById(R.id.txtContet);
	viewHolder.ding = (ImageView) convertView.findViewById(R.id.image_ding);
	viewHolder.time = (TextView) convertView.findViewById(R.id.txtTime);
	viewHolder.read = (TextView) convertView.findViewById(R.id.time_read);
	viewHolder.imagebtn=(ImageView) convertView.findViewById(R.id.img_cz);
	convertView.setTag(viewHolder);
	} else {
	viewHolder = (ViewHolder) convertView.getTag();
	}
	NewsVo vo = list.get(position);
	//如果状态Revok=1是已撤回,ApproveFlag=0是待审批,1已审批,2已驳回
	viewHolder.read.setVisibility(View.INVISIBLE);
	viewHolder.image_little.setVisibility(View.VISIBLE);
	viewHolder.imagebtn.setVisibility(View.VISIBLE);
	viewHolder.ding.setVisibility(View.GONE);
	//控制是否显示置顶
	if(vo.CreateTime!=null&&vo.CreateTime.length()>0){
		if(vo.toptime!=null&&vo.toptime.length()>0){
			if(vo.toptime.length()>2){
				viewHolder.ding.setVisibility(View.GONE);
			}else{		
				if(StringUtils.isShowTopImg(vo.endtoptime,vo.istop)){
					viewHolder.ding.setVisibility(View.VISIBLE);
					viewHolder.ding.setImageResource(R.drawable.ding);
				}else{
					viewHolder.ding.setVisibility(View.GONE);
				}
			}
	  }
	}else{
	   viewHolder.ding.setVisibility(View.GONE);
	}
	
	//根据新闻的状态显示图片类型	
	
	/*********待审批和已驳回的显示和操作**********/
	if(vo.Revoke ==1){
		//已撤回
		viewHolder.image_little.setImageResource(R.drawable.news_yichehui);
	}else if(vo.ApproveFlag==0){
		//待审批
		viewHolder.image_little.setImageResource(R.drawable.news_daishenpi);
	}else if(vo.ApproveFlag==1){
		// Approved items show no badge.
		viewHolder.image_little.setVisibility(View.GONE);
	}else if(vo.ApproveFlag==2){
		//已驳回
		viewHolder.image_little.setImageResource(R.drawable.news_yibohui);
	   // Rejected rows hide the action icon, which matches ShowListPopup returning without a menu
	   // for ApproveFlag 2.
	   viewHolder.imagebtn.setVisibility(View.INVISIBLE);
	}
	/*********待审批和已驳回的显示和操作**********/
	String url = "";
	String m_File = "";
	
	// Only the first comma-separated entry of PictureFile becomes the thumbnail; when it is empty,
	// m_File stays "" and the URL is just the scheme plus the host.
	if (vo.PictureFile != null && vo.PictureFile.length() > 0) {
		String[] url_array = vo.PictureFile.split(",");
		m_File = url_array[0];
	}
	String serverHost = jni.GetFileServer("" + m_File);
	url = "http://" + serverHost + m_File;
	Glide.with(context).load(url).placeholder(R.drawable.xinwen03).into(viewHolder.imgHead);
	String info = list.get(position).Subject;
	// Subject is cut to 15 characters plus "...", so a 20-character subject shows its first 15.
	// Summary is cut the same way at 12, and both must be non-null.
	if(info.length()>15){
    	info = info.substring(0, 15)+"...";
    }
	viewHolder.title.setText(info);
	String info2 = list.get(position).Summary;
	if(info2.length()>12){
		info2 = info2.substring(0, 12)+"...";
    }
	viewHolder.content.setText(info2);
	viewHolder.time.setText(StringUtils.getNewsData(vo.CreateTime));
	viewHolder.read.setText(vo.ReadTimes+"人已读");
	// A new listener is attached on every bind so that a recycled row acts on its current
	// position.
	viewHolder.imagebtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			revokNews=list.get(position);
			ShowListPopup(v);
		}
	});

	return convertView;
}
/**
 * Revoked items offer edit and delete, approved items offer recall, and pending items offer
 * approve and reject. Rejected items return before any popup is shown.
 */
public void ShowListPopup(View view){
	if(revokNews!=null){
		if(popList==null)
		{
		     popList = new ArrayList<String>();
		}
		else
		{
			popList.clear();
		}
		if(revokNews.Revoke==1){
			popList.add("编辑");
			popList.add("删除");
		}else if(revokNews.ApproveFlag==1){
			popList.add("撤回");
		}else if(revokNews.ApproveFlag==0){	
			popList.add("通过");
			popList.add("驳回");
		}else if(revokNews.ApproveFlag==2){
			return;
		}
		ListPopup popup = new ListPopup(context);
		popup.show(view.findViewById(R.id.img_cz), popList, listener2); 
	}
}
/**
 * Labels are matched by exact string against popList at the chosen index, so they must equal the
 * ones added in ShowListPopup. Recall and approve pass only the ID, while the other actions pass
 * the whole record.
 */
public ListPopup.ClickItemListener listener2 = new ListPopup.ClickItemListener() {
	
	public void onClick(int position) {
		String string = popList.get(position);
		if(string.equals("编辑")){
			auditActivity.EditNews(revokNews);
		}else if(string.equals("撤回")){
			auditActivity.RevokNews(revokNews.ID);
		}else if(string.equals("删除")){
			auditActivity.DelNews(revokNews);
		}else if(string.equals("通过")){
			auditActivity.ApproNews(revokNews.ID);
		}else if(string.equals("驳回")){
			auditActivity.BohuiNews(revokNews);
		}
	}
};
private ArrayList<String> popList = new ArrayList<String>();
}
