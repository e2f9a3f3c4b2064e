/*
 * Shows received meeting notices, one row per Notice, with a pinned mark, a revoked or unread
 * mark, a shortened subject and summary, a relative time and the sender. The list comes from the
 * constructor or setList, and each bind looks up the sender through DBSevice. Each mark is set on
 * both branches, so recycled rows carry none over.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class MeetingNoticeLeftAdapter extends BaseAdapter {
    private ArrayList<Notice> list = new ArrayList<Notice>();
    private Context context;
    private DBSevice db;

    public MeetingNoticeLeftAdapter(ArrayList<Notice> list, Context context, DBSevice db) {
        this.list = list;
        this.context = context;
        this.db = db;
    }

    /**
     * Replaces the list reference without refreshing; the caller calls notifyDataSetChanged
     * afterwards.
     */
    public void setList(ArrayList<Notice> list) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.message_item_notice_left, null);

            holder.img_read = (ImageView) rowView.findViewById(R.id.ImgRead);
            holder.Img_Photo = (ImageView) rowView.findViewById(R.id.Img_Photo);
            holder.title_name = (TextView) rowView.findViewById(R.id.title_name);
            holder.img_zhiding = (ImageView) rowView.findViewById(R.id.img_zhiding);
            holder.title_content = (TextView) rowView.findViewById(R.id.title_content);
            holder.msg_tv_time = (TextView) rowView.findViewById(R.id.msg_tv_time);
            holder.msg_tv_luokuang = (TextView) rowView.findViewById(R.id.msg_tv_luokuang);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        final Notice notice = list.get(position);
        // StringUtils.isShowTopImg decides from istop and endtoptime whether the notice is still
        // pinned; if not, the pin icon is removed with GONE.
        if(StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){
            holder.img_zhiding.setVisibility(View.VISIBLE);
            holder.img_zhiding.setImageResource(R.drawable.to_top);
        }else{
            holder.img_zhiding.setVisibility(View.GONE);
        }

        // Revoke is checked before SeeFlag, so a revoked notice shows the revoked image even when
        // it is unread. Both are string flags compared with "1", and they must be non-null.
        if (notice.Revoke.equals("1")) {
            holder.img_read.setVisibility(View.VISIBLE);
            holder.img_read.setImageResource(R.drawable.yichehu);
        } else if (notice.SeeFlag.equals("1")) {
            holder.img_read.setVisibility(View.GONE);
        } else {
            holder.img_read.setVisibility(View.VISIBLE);
            holder.img_read.setImageResource(R.drawable.no_read);
        }
        holder.title_name.setText(subStr(notice.Subject, 10));
        holder.title_content.setText(subStr(notice.Summary, 10));
        String newsTime= StringUtils.getNewsData(notice.CreateTime);
        holder.msg_tv_time.setText(newsTime);
        UserInfor userInfor = db.getUserInfor(notice.sendUser);
        // The photo view is hidden on every bind, so rows never show a sender picture.
        holder.Img_Photo.setVisibility(View.GONE);
        // The sender label prefers the stored user's non-empty Name, otherwise the notice's
        // sendname, cut to 5 characters.
        if (userInfor != null) {
            if (userInfor.Name != null && userInfor.Name.length() > 0) {
                holder.msg_tv_luokuang.setText("来自： " + subStr(userInfor.Name, 5));
            } else {
                holder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5));
            }
        } else {
            holder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5));
        }
        return rowView;
    }

    /**
     * Cuts to length characters plus "..."; for example, a 12-character subject with length 10
     * becomes its first 10 characters and "...". str must be non-null.
     */
    private String subStr(String str, int length) {
        if (str.length() > length) {
            return str.substring(0, length) + "...";
        } else {
            return str;
        }
    }


    class ViewHolder {
        ImageView img_read, Img_Photo,img_zhiding;
        TextView title_name;                     // 标题
        TextView title_content;                 // 内容
        TextView msg_tv_time;                   // 时间
        TextView msg_tv_luokuang;              // 来自
    }
}
