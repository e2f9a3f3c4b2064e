/*
 * Binds reply entries to list rows: a circular avatar loaded with Glide, a formatted time, the
 * author's name and position, and the reply text. Rows are recycled through a ViewHold stored as
 * the view's tag. The adapter works on the list it was given rather than a copy, so the owning
 * screen's edits show after notifyDataSetChanged. Every row hides its delete button, yet each
 * still gets a listener that removes the reply from the database and the list.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {

    /**
     * The empty list from the initializer is replaced by the constructor's argument.
     */
    private ArrayList<TelNoticeReply> replys = new ArrayList<>();
    private String account;
    private DBSevice dbSevice;

    public ReplyAdapter(ArrayList<TelNoticeReply> replys,String account, DBSevice dbSevice){
        this.replys = replys;
        this.account =account;
        this.dbSevice = dbSevice;
    }

    @Override
    public int getCount() {
        return replys.size();
    }

    @Override
    public Object getItem(int position) {
        return replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an item is inserted at 0 or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold holder;
        View view;
        // A row is inflated only when there is no view to recycle; its child views are looked up
        // once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHold();
            // With a null parent, the layout_* attributes on the item layout's root are not
            // applied.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tel_notice_reply, null, false);
            holder.imgIcon = (ImageView) view.findViewById(R.id.imgHead);
            holder.txtName = (TextView) view.findViewById(R.id.txtName);
            holder.txtPosition = (TextView) view.findViewById(R.id.txtPosition);
            holder.delete = (ImageView) view.findViewById(R.id.delete);
            holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
            holder.txtContent = (TextView) view.findViewById(R.id.txtContent);
            view.setTag(holder);
        } else {
            holder = (ViewHold) convertView.getTag();
            view = convertView;
        }

        final TelNoticeReply reply = replys.get(position);
        // The image URL is the server prefix chosen for the icon path followed by the icon path
        // itself; reply.userInfor must be non-null here and on the lines below.
        Glide.with(QIhuaAPP.getInstance()).load(
                QIhuaAPP.getSeverUrl(reply.userInfor.user_icon)+reply.userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(holder.imgIcon);
        holder.txtTime.setText(StringUtils.getNewsData(reply.CreateTime));
        holder.txtName.setText(reply.userInfor.Name);
        holder.txtPosition.setText(reply.userInfor.Position);
        holder.txtContent.setText(reply.SendContent);
        // Set to GONE on every bind, including recycled rows.
        holder.delete.setVisibility(View.GONE);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the position from bind time, deletes the database record
                // by reply.ID, then removes the list entry at that position.
                dbSevice.deleteReplyNoticeById(reply.ID);
                replys.remove(position);
                notifyDataSetChanged();
            }
        });

        return view;

    }
    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    public class ViewHold {
        public ImageView imgIcon,delete;
        public TextView txtName,txtTime,txtPosition,txtContent;
    }
}
