/*
 * Shows a list of messages as rows, each row standing for either one person or a group. getView
 * reuses rows through ViewHolder. When a message has no sender record, getView fetches it from the
 * database service and stores it on the message, then hands off to setItemView. setItemView picks
 * the layout from the message's totype. Person rows get a name and a round avatar. Group rows get
 * a name from the native QihuaJni call and a grid of up to four round member images, arranged by
 * how many images the group has.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class MessageNewContactAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's own list by reference, so changes the caller makes appear after
     * notifyDataSetChanged; getView also writes the userInfor field back into these elements.
     */
    private ArrayList<Message> messageList;
    private DBSevice dbservice;
    /**
     * Used only to look up a group's display name from its account.
     */
    private QihuaJni mQihuaJni;
    
    public MessageNewContactAdapter(Context context, ArrayList<Message> messageList, DBSevice dbservice, QihuaJni qihuaJni) {
        this.context = context;
        this.messageList = messageList;
        this.dbservice = dbservice;
        mQihuaJni = qihuaJni;
        
    }
    
    @Override
    public int getCount() {
        
        // The row count reads the shared list directly, so it always matches the list's current
        // size.
        return messageList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move whenever items are inserted or removed above a
        // row.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to reuse. The layout is inflated, its child
        // views are found once and the holder is stored as the view's tag. Later reuse then reads
        // the tag instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_forward_contact, null, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.topLinear = (LinearLayout)convertView.findViewById(R.id.qihua_person_team_topLinear);
            holder.imageLinear = (LinearLayout)convertView.findViewById(R.id.qihua_person_team_headLayout);
            holder.topRel = (RelativeLayout)convertView.findViewById(R.id.qihua_person_team_topRel_1);
            holder.bottomRel = (RelativeLayout)convertView.findViewById(R.id.qihua_person_team_bottomRel_1);
            holder.img01 = (ImageView)convertView.findViewById(R.id.qihua_person_team_imgHead01);
            holder.img02 = (ImageView)convertView.findViewById(R.id.qihua_person_team_imgHead02);
            holder.img03 = (ImageView)convertView.findViewById(R.id.qihua_person_team_imgHead03);
            holder.img04 = (ImageView)convertView.findViewById(R.id.qihua_person_team_imgHead04);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
    
        final Message item = messageList.get(position);
        // The sender record is loaded lazily and cached on the Message. Each message hits the
        // database only until a non-null record is stored; a null result leaves the field null, so
        // the lookup runs again on the next bind.
        if (item.userInfor == null) {
            item.userInfor = dbservice.getUserInfor(item.fromuser);
        }
        setItemView(item, holder, position);
        return convertView;
    }
    
    private void setItemView(final Message info, final ViewHolder holder, final int position) {
    
        // A totype of 0 selects the single-person row; every other value is handled as a group.
        if (info.totype==0) {
            if (info.userInfor != null) {
                holder.txtName.setText(info.userInfor.Name);
                
                // The image address is the server prefix that getSeverUrl returns for the icon
                // path, followed by the path itself. The placeholder shows while the image loads,
                // and GlideCircleTransform crops it to a circle.
                Glide.with(QIhuaAPP.getInstance())
                        .load(
                                QIhuaAPP.getSeverUrl(info.userInfor.user_icon)
                                        + info.userInfor.user_icon).placeholder(
                        R.drawable.moren_icon).transform(
                        new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.imgHead);
    
                // Hides the group grid and its four slots, which a reused row may still show from
                // an earlier group message.
                holder.imageLinear.setVisibility(View.GONE);
                holder.img01.setVisibility(View.GONE);
                holder.img02.setVisibility(View.GONE);
                holder.img03.setVisibility(View.GONE);
                holder.img04.setVisibility(View.GONE);
            }
        } else {
            // Without a group record the method returns before changing any view of the row.
            if (info.chatGroup==null){
                return;
            }
    
            // The name comes from the native layer, keyed by the group's account, not from a field
            // of chatGroup.
            holder.txtName.setText(mQihuaJni.GetGroupName(info.chatGroup.GroupAccount));
            if (info.chatGroup.images != null) {
    
                // The grid container is made visible for any non-null image list, including an
                // empty one, which the last branch below leaves visible.
                holder.imageLinear.setVisibility(View.VISIBLE);
    
                // The first two images are loaded here for every count that has them, so the count
                // branches below only load indices 2 and 3 and set visibility. For example, with
                // five images, indices 0 and 1 load here, 2 and 3 load in the four-or-more branch,
                // and the fifth is never shown.
                if (info.chatGroup.images.size() >= 1) {
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(info.chatGroup.images.get(0)) + info.chatGroup.images.get(0))
                            .placeholder(R.drawable.moren_icon)
                            .transform(
                                    new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img01);
                }
    
                if (info.chatGroup.images.size() >= 2) {
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(info.chatGroup.images.get(1)) + info.chatGroup.images.get(1))
                            .placeholder(R.drawable.moren_icon)
                            .transform(
                                    new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img02);
                }
    
                // Four or more images use the topLinear arrangement with all four slots and hide
                // both relative rows.
                if (info.chatGroup.images.size() >= 4) {
                    holder.topLinear.setVisibility(View.VISIBLE);
                    holder.img04.setVisibility(View.VISIBLE);
                    holder.img03.setVisibility(View.VISIBLE);
                    holder.img02.setVisibility(View.VISIBLE);
                    holder.img01.setVisibility(View.VISIBLE);
                    
                    holder.topRel.setVisibility(View.GONE);
                    holder.bottomRel.setVisibility(View.GONE);
                    
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(info.chatGroup.images.get(2)) + info.chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(
                                    new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img03);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(info.chatGroup.images.get(3)) + info.chatGroup.images.get(3))
                            .placeholder(R.drawable.moren_icon)
                            .transform(
                                    new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img04);
                } 
                else if (info.chatGroup.images.size() == 3) {
                    // Three images use the same arrangement as four, but hide img04 and load only
                    // index 2 in addition.
                    holder.topLinear.setVisibility(View.VISIBLE);
                    holder.topRel.setVisibility(View.GONE);
                    holder.bottomRel.setVisibility(View.GONE);
                    holder.img04.setVisibility(View.GONE);
                    holder.img03.setVisibility(View.VISIBLE);
                    holder.img02.setVisibility(View.VISIBLE);
                    holder.img01.setVisibility(View.VISIBLE);
                    
                    
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(info.chatGroup.images.get(2)) + info.chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(
                                    new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img03);
                } else if (info.chatGroup.images.size() == 2) {
                    // Two images switch to the topRel and bottomRel arrangement and show img01 and
                    // img02, both already loaded above.
                    holder.topLinear.setVisibility(View.GONE);
                    holder.topRel.setVisibility(View.VISIBLE);
                    holder.bottomRel.setVisibility(View.VISIBLE);
                    holder.img01.setVisibility(View.VISIBLE);
                    holder.img02.setVisibility(View.VISIBLE);
                    
                } else if (info.chatGroup.images.size() == 1) {
                    // One image uses the same relative arrangement but hides img02, leaving only
                    // img01.
                    holder.topLinear.setVisibility(View.GONE);
                    holder.img02.setVisibility(View.GONE);
                    holder.img01.setVisibility(View.VISIBLE);
                    holder.topRel.setVisibility(View.VISIBLE);
                    holder.bottomRel.setVisibility(View.VISIBLE);
                } else {
                    // An empty image list hides both arrangements and the first two slots.
                    holder.img02.setVisibility(View.GONE);
                    holder.img01.setVisibility(View.GONE);
                    holder.topRel.setVisibility(View.GONE);
                    holder.bottomRel.setVisibility(View.GONE);
                    holder.topLinear.setVisibility(View.GONE);
                }
            } else {
                // A null image list hides the whole grid container and all four slots.
                holder.imageLinear.setVisibility(View.GONE);
                holder.img01.setVisibility(View.GONE);
                holder.img02.setVisibility(View.GONE);
                holder.img03.setVisibility(View.GONE);
                holder.img04.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * One holder per inflated row, caching that row's child views so that rebinding avoids
     * repeated view lookups.
     */
    class ViewHolder {
        public ImageView imgHead;
        public TextView txtName;
        public ImageView img02;
        public ImageView img03;
        public ImageView img01;
        public ImageView img04;
        public LinearLayout imageLinear;
        public LinearLayout topLinear;
        public RelativeLayout topRel;
        public RelativeLayout bottomRel;
        public RelativeLayout rootRel;
    }
}
