/*
 * Binds a list of UserInfor records to the rows of a list widget and reuses row views through a
 * ViewHolder kept as each row's tag. For each row it loads the user icon through Glide with a
 * circular transform, or shows a default drawable when there is no icon path. It then fills in the
 * name, a department string looked up by UserID from the app's database service, and the position
 * text.
 */
package com.ixvivik.qihua.soft.Voice;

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
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class CallUserinforAdapter extends BaseAdapter {

    private ArrayList<UserInfor> userInfors;

    private Context context;

    public CallUserinforAdapter(ArrayList<UserInfor> infors, Context context) {
        this.userInfors = infors;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget draws no rows instead of failing.
        return (userInfors == null) ? 0 : userInfors.size();
    }

    @Override
    public Object getItem(int i) {
        return userInfors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id, so ids follow positions rather than users.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and searched with findViewById; recycled rows get their
        // holder back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_call_userinfor_layout, null);
            viewHolder.hand_Img = (ImageView) convertView.findViewById(R.id.groupperson_headimg);
            viewHolder.person_Name = (TextView) convertView.findViewById(R.id.person_name);
            viewHolder.person_profession = (TextView) convertView.findViewById(R.id.person_profession);
            viewHolder.person_post =
                    (TextView) convertView.findViewById(R.id.person_post);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The URL is the prefix that QIhuaAPP.getSeverUrl picks for this icon path, followed by
        // the path itself.
        if (userInfors.get(position).user_icon != null) {

            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(userInfors.get(position).user_icon) + userInfors.get(position).user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(viewHolder.hand_Img);


        } else {
            // Clearing the pending Glide load matters for recycled rows, because an earlier row's
            // icon request could otherwise finish later and replace the default icon.
            Glide.clear(viewHolder.hand_Img);
            viewHolder.hand_Img.setImageResource(R.drawable.moren_icon);
        }

        viewHolder.person_Name.setText(userInfors.get(position).Name);

        viewHolder.person_profession.setText(QIhuaAPP.getInstance().dbSevice().getUserDeptStrAll(userInfors.get(position).UserID));

        // A null Position is shown as empty text, which also clears any text left over from a
        // recycled row.
        if (userInfors.get(position).Position != null)
            viewHolder.person_post.setText(userInfors.get(position).Position + "");
        else
            viewHolder.person_post.setText("");

        return convertView;
    }

    class ViewHolder {
        ImageView hand_Img;
        TextView person_Name;
        TextView person_profession;
        TextView person_post;
    }
}
