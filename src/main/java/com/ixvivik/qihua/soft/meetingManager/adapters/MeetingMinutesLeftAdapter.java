/*
 * Shows received meeting minutes, one row per ConfNoticeSummary, with a mark for unread items, a
 * relative time and the sender's name. The list comes from the constructor or setList and is read
 * by position in getView. The sender's name is looked up through DBSevice on every bind.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class MeetingMinutesLeftAdapter extends BaseAdapter {
    private ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
    private Context context;
    private DBSevice db;

    public MeetingMinutesLeftAdapter(ArrayList<ConfNoticeSummary> list, Context context, DBSevice db) {
        this.list = list;
        this.context = context;
        this.db = db;
    }

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged for rows to
     * update.
     */
    public void setList(ArrayList<ConfNoticeSummary> list) {
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        // When convertView is null, a row is inflated and its views are cached in a ViewHolder
        // tag; a recycled row reuses them, so every state below is set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.message_item_minutes_left, null);

            holder.img_read = (ImageView) rowView.findViewById(R.id.ImgRead);
            holder.title_name = (TextView) rowView.findViewById(R.id.title_name);
            holder.msg_tv_time = (TextView) rowView.findViewById(R.id.msg_tv_time);
            holder.msg_tv_luokuang = (TextView) rowView.findViewById(R.id.msg_tv_luokuang);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        final ConfNoticeSummary conf = list.get(position);
        // The title is the meeting subject with the fixed suffix 会议纪要 appended, so it has no
        // length cap, unlike the sender label.
        holder.title_name.setText(conf.subject+"会议纪要");

        // SeeFlag 1 means read; INVISIBLE hides the unread mark but keeps its space, so titles
        // stay aligned across rows.
        if (conf.SeeFlag == 1) {
            holder.img_read.setVisibility(View.INVISIBLE);
        }else{
            holder.img_read.setVisibility(View.VISIBLE);
        }
        String newsTime=StringUtils.getNewsData(conf.curtime);
        holder.msg_tv_time.setText(newsTime);
        // Uses the stored user's Name when it is non-empty, otherwise the summary's own sendName;
        // the result is cut to 5 characters.
        UserInfor user = db.getUserInfor(conf.senduser);
        String userName;
        if (user != null&&!TextUtils.isEmpty(user.Name)) {
            userName = user.Name;
        }else{
            userName=conf.sendName;
        }
        holder.msg_tv_luokuang.setText("来自： " + subStr(userName, 5));

        return rowView;
    }

    /**
     * Truncates to length characters plus "..."; for example, a 7-character name with length 5
     * shows its first 5 characters and "...". str must not be null.
     */
    private String subStr(String str, int length) {
        if (str.length() > length) {
            return str.substring(0, length) + "...";
        } else {
            return str;
        }
    }

    class ViewHolder {
        ImageView img_read;
        TextView title_name;                     // 标题
        TextView msg_tv_time;                   // 时间
        TextView msg_tv_luokuang;              // 来自
    }

}
