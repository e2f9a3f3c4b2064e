/*
 * Binds keyword search results into list rows that show a head image, name, post, company and
 * industry label. AllyActivity passes it a new list through setData after each query, and that
 * call refreshes the rows.
 */
package com.ixvivik.qihua.soft.AllyMeni;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class SearchListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Usershow> data = new ArrayList<Usershow>();
    private LayoutInflater mInflater; // 动态布局映射

    public SearchListViewAdapter(Context context, ArrayList<Usershow> data) {
        this.context = context;
        this.data = data;
    }
    /**
     * Keeps the caller's list by reference and redraws, so later changes to that list need another
     * notify before they show.
     */
    public void setData(ArrayList<Usershow> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        }
        // A null list counts as zero rows.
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        // A recycled row is reused; a new row is inflated only when none is passed in.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ally_search_listview_item, arg2, false);
        }
        ImageView head = BaseViewHolder.get(convertView, R.id.flow_imgHead); // 头像
        TextView name = BaseViewHolder.get(convertView, R.id.txtName); // 用户名称
        TextView post = BaseViewHolder.get(convertView, R.id.post);
        TextView company = BaseViewHolder.get(convertView, R.id.company);
        TextView label = BaseViewHolder.get(convertView, R.id.label);
        ImageView arrow=BaseViewHolder.get(convertView,R.id.arrow);
        Usershow mUsershow= data.get(position);
        // Builds the address the same way as the grid, from the getSeverUrl prefix followed by the
        // picture value, and passes the image through GlideCircleTransform before it reaches the
        // head view.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(mUsershow.pictrue)+mUsershow.pictrue).
                placeholder(R.drawable.moren_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(head);
        name.setText(mUsershow.username);
        post.setText(mUsershow.duty);
        company.setText(mUsershow.compname);
        // Rewrites industryname on the entry itself, turning each "、" separator into a space, so
        // binding the same entry again changes nothing more. industryname must not be null here.
        mUsershow.industryname=mUsershow.industryname.replaceAll("、"," ");
        label.setText(mUsershow.industryname);
        return convertView;
    }





}
