/*
 * Renders a flat list of UserInfor entries in which entries flagged IsSection show only a title
 * row and the rest show an avatar, name, detail line, post and a delete icon. For tag 1 entries
 * the detail line is the department string from the DBSevice handle taken in the constructor, and
 * for other entries it is the account. Tapping the delete icon reports the removal to
 * ChooseHelper's listener, drops the entry from the list given to the constructor and redraws.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ChoosePeopleManagerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfor> list;
    private DBSevice dbSevice;
    public ChoosePeopleManagerAdapter(Context context, ArrayList<UserInfor> list){
        this.context = context;
        this.list = list;
        dbSevice = QIhuaAPP.getInstance().dbSevice();
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up once when a row is first inflated and kept in a ViewHolder
        // tag; recycled rows reuse them through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.horiitem, null);
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.imgIcon = convertView.findViewById(R.id.imgHeadDept);
            holder.txtName = convertView.findViewById(R.id.txtNameDept);
            holder.txtContet = convertView.findViewById(R.id.txtContetDept);
            holder.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
            holder.delete = (ImageView) convertView.findViewById(R.id.deleteDept);
            holder.rlall = (RelativeLayout) convertView.findViewById(R.id.rlayoutall);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserInfor user = list.get(position);
        // Each branch resets visibility on both layouts because a recycled row may last have shown
        // the other kind of entry.
        if(user.IsSection ){
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.rlall.setVisibility(View.GONE);
            holder.tv_title.setText(user.Name);
        }else{
            holder.tv_title.setVisibility(View.GONE);
            holder.rlall.setVisibility(View.VISIBLE);

            // The avatar URL is the server prefix for the icon followed by the icon path; it is
            // cropped round and shows the default icon while loading.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(user.user_icon)+user.user_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .placeholder(R.drawable.moren_icon)
                    .into(holder.imgIcon);
            holder.txtName.setText(user.Name);
            if(user.tag==1){
                holder.txtContet.setText(dbSevice.getUserDeptStrAll(user.UserID));
                // Posts longer than nine characters are cut to nine plus "...", so a
                // twelve-character post shows as nine characters and an ellipsis.
                if(user != null && user.Position.length()>9)
                {
                    String   post=user.Position.substring(0,9)+"...";
                    holder.txtpost.setText(post);
                }else
                {
                    holder.txtpost.setText(user.Position);
                }
            }else{
                holder.txtContet.setText(user.Account);
                // The post is cleared so a recycled row does not keep the previous person's title.
                holder.txtpost.setText("");
            }

            if(user.isChoosed){
                holder.delete.setVisibility(View.VISIBLE);
            }else{
                holder.delete.setVisibility(View.GONE);
            }
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> ids = new ArrayList<>();
                    OnChooseListener.ChooseChangeType type;
                    // Tag 1 entries are identified as "UserID-user-Account", e.g. 42 and "abc"
                    // give "42-user-abc", under the manager-user type; others by account alone
                    // under the manager-contact type.
                    if (user.tag ==1) {
                        type = OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_MANAGER_USER;
                        ids.add(user.UserID + "-user-"+user.Account);
                    }else{
                        type = OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_MANAGER_CONTACT;
                        ids.add(user.Account);
                    }
                    // The listener hears the removal with false before the entry leaves the list
                    // and the rows redraw.
                    ChooseHelper.getOnChooseListener().notifyChosenChange(ids, false, type);
                    list.remove(list.get(position));
                    notifyDataSetChanged();
                }
            });
        }


        return convertView;
    }

    /**
     * Holds a row's child views so findViewById runs only when the row is inflated.
     */
    class ViewHolder {
        ImageView imgIcon;
        TextView txtName, txtContet;
        ImageView delete;
        TextView tv_title,txtpost;
        RelativeLayout rlall;
    }
}
