/*
 * Shows meeting minutes the user has written, one row per ConfNoticeSummary, with a draft marker
 * or an action icon beside each title. getView picks the icon from draftflag and SendStatus.
 * setDraft fixes the title's trailing drawable and right margin. A tap on the icon is handed to
 * the owning MeetingMinutesRightFragment through ImgOnClick, which works on the summary at that
 * row.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesRightFragment;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.WidgetUtil;

import java.util.ArrayList;

public class MeetingMinutesRightAdapter extends BaseAdapter {
    /**
     * A single space, the unit whose pixel width getDraftPaddingStr measures.
     */
    private static final String draftPadding = " ";
    /**
     * Accumulates across calls, because getDraftPaddingStr appends to it rather than starting from
     * empty.
     */
    private String newDraftPadding = "";

    private ArrayList<ConfNoticeSummary> list;
    private MeetingMinutesRightFragment messageLayoutRight;
    private Context context;
    private DBSevice db;

    public MeetingMinutesRightAdapter(ArrayList<ConfNoticeSummary> list, Context context, DBSevice db, MeetingMinutesRightFragment messageLayoutRight) {
        this.list = list;
        this.context = context;
        this.db = db;
        this.messageLayoutRight = messageLayoutRight;
    }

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


    /**
     * Finds how many spaces cover 42dp in the TextView's current font, plus one, and appends that
     * many to newDraftPadding. For example, if 42dp is 126px and a space is 10px wide, then 126 /
     * 10 = 12, plus 1 gives 13 spaces. A zero width appends nothing.
     */
    public String getDraftPaddingStr(TextView tv) {
        float width = 0;
        width = tv.getPaint().measureText(draftPadding);//计算像素宽度
        int singleW = WidgetUtil.Dp2Px(context, 42);
        if (width > 0) {
            int item = (int) (singleW / width);
            item = item + 1;
            for (int i = 0; i < item; ++i) {
                newDraftPadding = newDraftPadding + draftPadding;
            }
        }
        return newDraftPadding;
    }

    /**
     * For a draft, sets the draft drawable at its own size on the title's right edge with no
     * margin. Otherwise it clears the drawable and reserves a 55dp right margin, which leaves room
     * for the action icon that only non-drafts show.
     */
    private void setDraft(TextView tv, boolean show) {
        if (show) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.draft);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawable, null);
            // LinearLayout.LayoutParams are used, so the title is expected to sit directly in a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 0;
            tv.setLayoutParams(layoutParams);
        } else {
            tv.setCompoundDrawables(null, null, null, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = WidgetUtil.Dp2Px(context, 55);
            tv.setLayoutParams(layoutParams);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.message_item_minutes_right, null);
            holder.title_name = (TextView) rowView.findViewById(R.id.title_name);
            holder.msg_tv_time = (TextView) rowView.findViewById(R.id.msg_tv_time);
            holder.draft = (ImageView) rowView.findViewById(R.id.draft);
            holder.image_color = (ImageView) rowView.findViewById(R.id.image_color);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        // Reset to VISIBLE on every bind, because a recycled row may have hidden it for a draft.
        holder.image_color.setVisibility(View.VISIBLE);
        // The listener captures position and reads the list at click time, so it sees whatever
        // item is at that index when tapped.
        holder.image_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfNoticeSummary notice = list.get(position);
                messageLayoutRight.ImgOnClick(notice);
            }
        });

        final ConfNoticeSummary conf = list.get(position);
        holder.draft.setVisibility(View.GONE);
        // Drafts hide the action icon and mark the title with the draft drawable instead.
        if (conf.draftflag == 1) {
            holder.image_color.setVisibility(View.GONE);
            setDraft(holder.title_name, true);
        } else {
            setDraft(holder.title_name, false);
        }
        // SendStatus 1 shows the resend icon and any other value shows the edit icon; the icon is
        // set even when hidden for a draft.
        if (conf.SendStatus == 1) {
            holder.image_color.setImageResource(R.drawable.chongfa);
        } else {
            holder.image_color.setImageResource(R.drawable.xiugai);
        }
        holder.title_name.setText(conf.subject + "会议纪要");

        String newsTime=StringUtils.getNewsData(conf.curtime);
        holder.msg_tv_time.setText(newsTime);
        return rowView;
    }


    class ViewHolder {
        ImageView image_color, draft;
        TextView title_name;                     // 标题
        TextView msg_tv_time;                   // 时间
    }
}
