/*
 * Shows one row per UserInfor with a round avatar loaded by Glide and the person's name, reusing
 * rows handed in as convertView.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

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
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.BaseViewHolder;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailAdapter extends BaseAdapter {
    private Context context;
    List<UserInfor> list = new ArrayList<>();

    public ScheduleDetailAdapter(Context context, List<UserInfor> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<UserInfor> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // There is no null check here, so list must be set before the adapter is attached.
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
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the parent's layout params
            // without adding the view to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_detail, parent, false);
        }

        ImageView scheduleImage = BaseViewHolder.get(convertView, R.id.schedule_image);
        TextView schedulePersonName = BaseViewHolder.get(convertView, R.id.schedule_person_name);
        UserInfor userInfor = list.get(position);
        // A null entry skips binding, so a reused row keeps the avatar and name it showed before.
        if (userInfor != null) {
            // The full image address is the prefix from QIhuaAPP.getSeverUrl for this icon
            // followed by the icon path; the placeholder shows while Glide loads.
            String mIcon = QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon;
            Glide.with(QIhuaAPP.getInstance())
                    .load(mIcon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(scheduleImage);
            schedulePersonName.setText(userInfor.Name);
        }
        return convertView;
    }
}
