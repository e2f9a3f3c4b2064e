/*
 * Builds one row per notice, each with a check box for picking the single notice to associate, and
 * tracks that choice only as a notice ID in associateNoticeId. getView ticks the box whose notice
 * ID matches. A box click stores the clicked notice's ID and redraws every row, and callers read
 * the choice back through getAssociateNoticeId.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联通知列表
 */

public class AssociateNoticeAdapter extends BaseAdapter {
    private List<Notice> list = new ArrayList<Notice>();
    private Context context;
    private DBSevice db;
    /**
     * ID of the selected notice, seeded by the constructor; with 0 no box is ticked unless some
     * notice has ID 0.
     */
    private int associateNoticeId = 0;

    public AssociateNoticeAdapter(Context context, DBSevice db,int associateNoticeId) {
        this.context = context;
        this.db = db;
        this.associateNoticeId = associateNoticeId;
    }

    /**
     * Swaps in the given list by reference without calling notifyDataSetChanged, so the caller has
     * to refresh the view itself.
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

    /**
     * Reuses convertView and its ViewHolder when one is passed in, so each view state below is set
     * on every bind to keep a recycled row from showing an earlier notice.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.item_associate_notice, null);

            holder.title_name = (TextView) rowView.findViewById(R.id.title_name);
            holder.title_content = (TextView) rowView.findViewById(R.id.title_content);
            holder.msg_tv_time = (TextView) rowView.findViewById(R.id.msg_tv_time);
            holder.msg_tv_luokuang = (TextView) rowView.findViewById(R.id.msg_tv_luokuang);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        final Notice notice = list.get(position);
        holder.title_name.setText(subStr(notice.Subject, 10));
        holder.title_content.setText(subStr(notice.Summary, 10));
        String newsTime=StringUtils.getNewsData(notice.CreateTime);
        holder.msg_tv_time.setText(newsTime);
        // The sender label prefers the stored user's non-empty Name and falls back to the notice's
        // own sendname.
        UserInfor userInfor = db.getUserInfor(notice.sendUser);
        if (userInfor != null) {
            if (userInfor.Name != null && userInfor.Name.length() > 0) {
                holder.msg_tv_luokuang.setText("来自： " + subStr(userInfor.Name, 5));
            } else {
                holder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5));
            }
        } else {
            holder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5));
        }

        // The tick is rebuilt from associateNoticeId on each bind rather than kept in the view, so
        // recycled rows never carry an old tick.
        holder.checkBox.setChecked(associateNoticeId==notice.ID);
        holder.checkBox.setTag(notice);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notice nt= (Notice) v.getTag();
                // Clicking any box makes it the only selection, because the rebind unticks every
                // other row; clicking the ticked box again leaves it ticked, since the rebind sets
                // it back.
                associateNoticeId=nt.ID;
                notifyDataSetChanged();
            }
        });

        holder.msg_tv_luokuang.setVisibility(View.GONE);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the notice from the database by ID at click time, then passes its URL,
                // its Type as text, the notice object and titleType "tongzhi" to WebViewActivity.
                Notice note = db.getNoticeById(notice.ID);
                Intent webReadIntent = new Intent(context, WebViewActivity.class)
                        .putExtra("key_intowebviewpage", note.URL)
                        .putExtra("key_webviewpagetitle", note.Subject)
                        .putExtra("key_compytitle", note.Type + "")
                        .putExtra("key_webviewpagetitle", "官网")
                        .putExtra("data", note)
                        .putExtra("titleType", "tongzhi");
                context.startActivity(webReadIntent);
            }
        });
        return rowView;
    }

    /**
     * Keeps the first length characters and adds "..."; for example, a 14-character subject with
     * length 10 becomes its first 10 characters plus "...". str must not be null.
     */
    private String subStr(String str, int length) {
        if (str.length() > length) {
            return str.substring(0, length) + "...";
        } else {
            return str;
        }
    }

    /**
     * Paged loading: a startId of 0 clears the list first and any other value appends, while a
     * null page only refreshes. Because the list is changed in place, it must be mutable.
     */
    public void setList(int startId, List<Notice> data) {
        if (startId == 0) {
            list.clear();
        }
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public int getAssociateNoticeId(){
        return associateNoticeId;
    }

    class ViewHolder {
        TextView title_name;                     // 标题
        TextView title_content;                 // 内容
        TextView msg_tv_time;                   // 时间
        TextView msg_tv_luokuang;              // 来自
        CheckBox checkBox;
    }
}
