package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.FlowDriver;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class ChooseDriverAdapter extends BaseAdapter {

    private Context context;
    private List<FlowDriver> list = new ArrayList<FlowDriver>();
    private int checkIdTag = 0;


    public int getCheckIdTag() {
        return checkIdTag;
    }

    public ChooseDriverAdapter(Context context, List<FlowDriver> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<FlowDriver> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_add_choose_driver, null);
            holder.imgHead = (ImageView) view.findViewById(R.id.imgHead);
            holder.txtName = (TextView) view.findViewById(R.id.txtName);
            holder.txtContet = (TextView) view.findViewById(R.id.txtContet);
            holder.txtpost = (TextView) view.findViewById(R.id.txtpost);
            holder.check_box = (CheckBox) view.findViewById(R.id.Check1);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        FlowDriver flowDriver = list.get(position);

        final UserInfor userInfor = flowDriver.userInfor;
        if (userInfor != null) {
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.imgHead);
            holder.txtName.setText(userInfor.Name + "");
            holder.txtContet.setText(userInfor.Position + "");
        }
        holder.txtpost.setText("");
        holder.check_box.setChecked(checkIdTag == flowDriver.userid);
        holder.check_box.setTag(flowDriver);
        holder.check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int phoneVisible = userInfor == null ? -1 : QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(userInfor.UserID, 0);
                if (phoneVisible == 0) {
                    Toast.makeText(context, userInfor.Name + "的联系方式保密，不能选择", Toast.LENGTH_SHORT).show();
                    ((CheckBox) view).setChecked(false);
                    return;
                }
                FlowDriver flowDriver1 = (FlowDriver) view.getTag();
                checkIdTag = flowDriver1.userid;
                notifyDataSetChanged();
            }
        });

        //头像点击
        holder.imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userInfor != null) {
                    Intent i = new Intent(context, UserInforAcitvity.class);
                    i.putExtra("User", userInfor);
                    context.startActivity(i);
                }
            }
        });

        return view;
    }

    class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView txtContet;
        TextView txtpost;
        CheckBox check_box;
    }
}
