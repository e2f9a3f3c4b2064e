/*
 * Binds Usershow entries into ally_item cells showing the head image, name, duty and company name,
 * with the label view hidden. Each image's height is imageW times scale, where imageW is half the
 * screen width left after a 30 dp margin.
 */
package com.ixvivik.qihua.soft.AllyMeni;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.utils.ToolUtils;
import com.ixvivik.qihua.utils.WidgetUtil;

import java.util.ArrayList;

public class MyGridViewAdapter extends BaseAdapter {
	private ArrayList<Usershow> data = new ArrayList<Usershow>();
	private Context mContext;
	private LayoutInflater mInflater; // 动态布局映射
	int imageW = 0;
	float scale = 1.0f;

	public MyGridViewAdapter(Context mContext, ArrayList<Usershow> data) {
		super();
		this.mContext = mContext;
		this.data = data;
		int imageMargin = WidgetUtil.Dp2Px(mContext, 30);
		int halfScreen = ToolUtils.getScreenWidth(mContext) - imageMargin;
		// Worked number: on a 1080 px screen where 30 dp converts to 90 px, imageW is (1080 - 90)
		// / 2 = 495, and with scale 1.0 each image is 495 px tall.
		imageW = halfScreen / 2;
	}

	public void setData(ArrayList<Usershow> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (data == null) {
			return 0;
		}
		// A null list counts as zero cells.
		return data.size()==0?0:data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// A recycled view is reused; ally_item is inflated only when none is passed in.
		if (null == arg1) {
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.ally_item, arg2, false);
		}
		ImageView ally_imageHead = BaseViewHolder.get(arg1, R.id.ally_imageHead);
		TextView ally_name = BaseViewHolder.get(arg1, R.id.ally_name);
		TextView ally_position = BaseViewHolder.get(arg1, R.id.ally_position);
		TextView ally_company = BaseViewHolder.get(arg1, R.id.ally_company);
		TextView label =BaseViewHolder.get(arg1,R.id.label);
		Usershow mUsershow = data.get(arg0);
		ViewGroup.LayoutParams vp1 = ally_imageHead.getLayoutParams();
		// This cast requires the image view's parent in ally_item to be a RelativeLayout.
		RelativeLayout.LayoutParams imageparams = (RelativeLayout.LayoutParams) vp1;
		imageparams.height = (int) (imageW * scale);
		ally_imageHead.setScaleType(ImageView.ScaleType.FIT_XY);
		// The image address is the getSeverUrl prefix for that picture followed by the picture
		// value itself. The placeholder shows until Glide has loaded the image.
		Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(mUsershow.pictrue)+mUsershow.pictrue)
				.placeholder(R.drawable.mengyoufengcai1).into(ally_imageHead);
		ally_name.setText(mUsershow.username);
		ally_position.setText(mUsershow.duty);
		ally_company.setText(mUsershow.compname);
		label.setVisibility(View.GONE);
		return arg1;
	}

}
