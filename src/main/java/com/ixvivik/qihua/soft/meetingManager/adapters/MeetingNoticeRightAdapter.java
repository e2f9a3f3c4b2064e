/*
 * Shows meeting notices the user has written, one row per Notice, with an action icon whose image
 * reflects draft, resend or revoke state, plus an optional pinned mark. getView resets the draft
 * and icon visibility on each bind and then picks exactly one branch. A tap on the icon goes to
 * the owning MeetingNoticeWriteFragment through ImgOnClick with the notice at that row.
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
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeWriteFragment;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class MeetingNoticeRightAdapter extends BaseAdapter {
    private ArrayList<Notice> list;
    private MeetingNoticeWriteFragment messageLayoutRight;
    private Context context;
    private DBSevice db;

    public MeetingNoticeRightAdapter(ArrayList<Notice> list, Context context, DBSevice db, MeetingNoticeWriteFragment messageLayoutRight) {
        this.list = list;
        this.context = context;
        this.db = db;
        this.messageLayoutRight = messageLayoutRight;
    }

    /**
     * Replaces the list reference only; the caller must refresh the view.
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
            rowView = LayoutInflater.from(context).inflate(R.layout.message_item_notice_right, null);
            holder.img_zhiding = (ImageView) rowView.findViewById(R.id.img_zhiding);
            holder.title_name = (TextView) rowView.findViewById(R.id.title_name);
            holder.title_content = (TextView) rowView.findViewById(R.id.title_content);
            holder.msg_tv_time = (TextView) rowView.findViewById(R.id.msg_tv_time);
            holder.draft= (ImageView) rowView.findViewById(R.id.draft);
            holder.msg_tv_luokuang = (TextView) rowView.findViewById(R.id.msg_tv_luokuang);
            holder.image_color = (ImageView) rowView.findViewById(R.id.image_color);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        // Looks up the notice at click time by the captured position and passes it to the
        // fragment, which decides what resend, revoke or edit means.
        holder.image_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notice notice = list.get(position);
                messageLayoutRight.ImgOnClick(notice);
            }
        });

        final Notice notice = list.get(position);
        // Both views start from a known state on each bind, because recycled rows may have hidden
        // or shown them before.
        holder.draft.setVisibility(View.GONE);
        holder.image_color.setVisibility(View.VISIBLE);
        // draftflag is a boxed value that may be null, and null counts as not a draft. A draft
        // hides the pin and the action icon and shows the draft marker instead.
        if (notice.draftflag != null && notice.draftflag == 1){
            holder.img_zhiding.setVisibility(View.GONE);
                holder.draft.setVisibility(View.VISIBLE);
                holder.image_color.setVisibility(View.GONE);
                holder.image_color.setImageResource(R.drawable.draft_edit);
        }else {
            // SendStatus "1" takes priority over pinning and revoking: the pin is hidden and the
            // icon becomes resend.
            if (notice.SendStatus.equals("1")) { // 提示重发
                holder.img_zhiding.setVisibility(View.GONE);
                holder.image_color.setImageResource(R.drawable.chongfa);
            } else {
                // Pinning is shown only for sent notices, decided by istop and endtoptime.
                if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                    holder.img_zhiding.setVisibility(View.VISIBLE);
                    holder.img_zhiding.setImageResource(R.drawable.to_top);
                } else {
                    holder.img_zhiding.setVisibility(View.GONE);
                }
                // Revoke "0" means still active, so the icon offers revoking; any other value
                // shows the already-revoked image.
                if (notice.Revoke.equals("0")) {  //显示撤回
                    holder.image_color.setImageResource(R.drawable.chehu);
                } else { //显示已撤回
                    holder.image_color.setImageResource(R.drawable.yichehu);
                }
            }
        }


        // The subject is cut at 12 characters and the summary at 10, each with "..." appended; for
        // example, a 15-character subject shows its first 12 characters and "...".
        if (notice.Subject.length() > 12) {
            holder.title_name.setText(notice.Subject.substring(0, 12) + "...");
        } else {
            holder.title_name.setText(notice.Subject);
        }
        if (notice.Summary.length() > 10) {
            holder.title_content.setText(notice.Summary.substring(0, 10) + "...");
        } else {
            holder.title_content.setText(notice.Summary);
        }
        // An empty summary falls back to the notice content, cut the same way at 10 characters;
        // for example, Summary "" and a 30-character content show the content's first 10
        // characters and "...".
        if (holder.title_content.getText() == null || holder.title_content.getText().length() == 0) {
            if (notice.content.length() > 10) {
                holder.title_content.setText(notice.content.substring(0, 10) + "...");
            } else {
                holder.title_content.setText(notice.content);
            }
        }
        String newsTime=StringUtils.getNewsData(notice.CreateTime);
        holder.msg_tv_time.setText(newsTime);
        return rowView;
    }

    class ViewHolder {
        ImageView image_color, img_zhiding,draft;
        TextView title_name;                     // 标题
        TextView title_content;                 // 内容
        TextView msg_tv_time;                   // 时间
        TextView msg_tv_luokuang;              // 来自
    }
}
