package com.ixvivik.qihua.soft.apply;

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
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class AddApprovePsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfor> userInfors;

    public AddApprovePsAdapter(Context context, ArrayList<UserInfor> users) {
        this.context = context;
        this.userInfors = users;
    }

    @Override
    public int getCount() {
        return userInfors.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return userInfors.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        ImageView hand_Img;//头像
        ImageView del_Img;//删除
        TextView person_Name;//人名
        RelativeLayout img;//下一个分隔符
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View contentView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.add_approve_ps_item_layout, null);
            viewHolder.hand_Img = (ImageView) contentView.findViewById(R.id.groupinfo_hand_img);
            viewHolder.person_Name = (TextView) contentView.findViewById(R.id.groupinfo_person_name);
            viewHolder.img = (RelativeLayout) contentView.findViewById(R.id.rl_jiantou);
            contentView.setTag(viewHolder);
            viewHolder.del_Img = (ImageView) contentView.findViewById(R.id.groupinfo_del_img);
        } else {
            contentView = convertView;
            viewHolder = (ViewHolder) contentView.getTag();
        }
        viewHolder.img.setVisibility(View.VISIBLE);
        //控件化人物
        viewHolder.hand_Img.setTag(position);
        if (position < getCount() - 1) {
            //头像
            configUserItem(position, viewHolder);
            //添加人物
        } else if (position == getCount() - 1) {
            configAddItem(viewHolder);
        }
        return contentView;
    }

    private void configAddItem(final ViewHolder viewHolder) {
        if (userInfors.size() == 0) {
            viewHolder.person_Name.setText("添加");
        } else {
            viewHolder.person_Name.setText("下一级");
        }
        viewHolder.img.setVisibility(View.GONE);
        viewHolder.del_Img.setVisibility(View.GONE);
        Glide.with(QIhuaAPP.getInstance())
                .load(R.drawable.add_jiahao)
                .into(viewHolder.hand_Img);
    }

    private void configUserItem(final int position, final ViewHolder viewHolder) {
        final UserInfor userInfor = userInfors.get(position);
        if (userInfor != null) {
            String name = userInfor.Name;
            if (userInfor.Name.length() > 4) {
                name = userInfor.Name.substring(0, 3) + "...";
            }
            viewHolder.person_Name.setText(name);
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(viewHolder.hand_Img);
        }
        viewHolder.del_Img.setVisibility(View.VISIBLE);
        viewHolder.del_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userInfors.remove(position);
                notifyDataSetChanged();
            }
        });
    }
}
