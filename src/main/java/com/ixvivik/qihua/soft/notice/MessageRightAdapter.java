/*
 * Builds the rows of `MessageLayoutRight`'s list from the list the fragment passes in, reusing row
 * views through a `ViewHolder` in each row's tag. Each bind picks one row state in priority order:
 * draft, unsent, or sent, where a sent row also shows its pin and revoke state. Taps on the row's
 * action icon are forwarded to the fragment's `ImgOnClick`.
 */
package com.ixvivik.qihua.soft.notice;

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

public class MessageRightAdapter extends BaseAdapter {

    private ArrayList<Notice> list;

    private Context context;

    private DBSevice db;
    /**
     * The owning fragment; the action icon calls back into it.
     */
    private MessageLayoutRight messageLayoutRight;

    public MessageRightAdapter(ArrayList<Notice> list, Context context,
                               DBSevice db, MessageLayoutRight messageLayoutRight) {
        this.list = list;
        this.context = context;
        this.db = db;
        this.messageLayoutRight = messageLayoutRight;
    }

    /**
     * Only swaps the reference; the caller calls `notifyDataSetChanged` afterwards.
     */
    public void setList(ArrayList<Notice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_item_right, null);
            vh.img_zhiding = (ImageView) convertView.findViewById(R.id.img_zhiding);
            vh.title_name = (TextView) convertView.findViewById(R.id.title_name);
            vh.title_content = (TextView) convertView.findViewById(R.id.title_content);
            vh.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            vh.draft = (ImageView) convertView.findViewById(R.id.draft);
            vh.msg_tv_luokuang = (TextView) convertView
                    .findViewById(R.id.msg_tv_luokuang);
            vh.image_color = (ImageView) convertView
                    .findViewById(R.id.image_color);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind because a recycled row would otherwise keep the
        // click target of the notice it showed before.
        vh.image_color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageRightAdapter.this.messageLayoutRight
                        .ImgOnClick(list.get(position));

            }
        });
        Notice t = list.get(position);
        // Resets the draft marker and action icon to their defaults, so a recycled draft row does
        // not leave them hidden for a non-draft notice.
        vh.draft.setVisibility(View.GONE);
        vh.image_color.setVisibility(View.VISIBLE);
        // Draft rows show only the draft marker: the pin and the action icon are hidden.
        if (t.draftflag != null && (t.draftflag == 1)) {
            vh.img_zhiding.setVisibility(View.GONE);
            vh.draft.setVisibility(View.VISIBLE);
            vh.image_color.setVisibility(View.GONE);
        } else if (t.SendStatus.equals("1")) {
            vh.img_zhiding.setVisibility(View.GONE);
            vh.image_color.setImageResource(R.drawable.chongfa);
        }else {
            if (StringUtils.isShowTopImg(t.endtoptime,t.istop)) {
                vh.img_zhiding.setVisibility(View.VISIBLE);
                vh.img_zhiding.setImageResource(R.drawable.to_top);
            }else {
                vh.img_zhiding.setVisibility(View.GONE);
            }
            // Sent rows show the revoke icon while `Revoke` is "0" and the revoked icon otherwise.
            if (t.Revoke.equals("0"))
            {
                vh.image_color.setImageResource(R.drawable.chehu);
            } else
            {
                vh.image_color.setImageResource(R.drawable.yichehu);
            }
        }
        // Subjects longer than 12 characters are cut to 12 plus "..."; summaries are cut at 10.
        if (t.Subject.length() > 12) {
            vh.title_name.setText(t.Subject.substring(0, 12) + "...");
        } else {
            vh.title_name.setText(t.Subject);
        }
        if (t.Summary.length() > 10) {
            vh.title_content.setText(t.Summary.substring(0, 10) + "...");
        } else {
            vh.title_content.setText(t.Summary);
        }
        // When the summary is empty, the first 10 characters of `content` are shown instead. For
        // example, an empty `Summary` with a 15-character `content` shows 10 characters plus
        // "...".
        if (vh.title_content.getText() == null || vh.title_content.getText().length() == 0) {
            if (t.content.length() > 10) {
                vh.title_content.setText(t.content.substring(0, 10) + "...");
            } else {
                vh.title_content.setText(t.content);
            }
        }
        vh.msg_tv_time.setText(StringUtils.getNewsData(t.CreateTime));
        UserInfor userInfor = db.getUserInfor(t.sendUser);
        String type = "";
        if (t.subtype == 0){
            type = "<普通通知>";
        } else if (t.subtype == 1){
            type = "<会议通知>";
        } else if (t.subtype == 2){
            type = "<活动通知>";
        }
        // With a named local user record only the type label is shown. With a record but no name,
        // `sendname` and the label are shown. With no record, only `sendname` is shown.
        if (userInfor != null) {
            if (userInfor.Name != null && userInfor.Name.length() > 0) {
                vh.msg_tv_luokuang.setText( "" + type);
            } else {
                vh.msg_tv_luokuang.setText(t.sendname + " " + type);
            }
        } else {
            vh.msg_tv_luokuang.setText(t.sendname);
        }
        return convertView;
    }


    class ViewHolder {
        ImageView img_zhiding;
        TextView title_name;
        TextView title_content;
        TextView msg_tv_time;
        TextView msg_tv_luokuang;
        ImageView image_color;
        ImageView draft;
    }

}
