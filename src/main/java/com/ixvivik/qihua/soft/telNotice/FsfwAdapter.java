/*
 * Binds each UserInfor of the caller's list to an item_user_list row. Each row shows a circular
 * Glide avatar, the department text from Address, the name and the position. The adapter keeps the
 * caller's list by reference, so the owner only has to change that list and call
 * notifyDataSetChanged.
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
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class FsfwAdapter extends BaseAdapter {

    ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();

    public FsfwAdapter(ArrayList<UserInfor> userInfors) {
        // Replaces the empty default list with the caller's list itself, not a copy.
        this.userInfors = userInfors;
    }

    public int getCount() {
        return userInfors.size();
    }

    public Object getItem(int position) {
        // Returns null for every position, so row data must be read from the list, not through
        // getItem.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        // A new row is inflated only when there is nothing to recycle, and its looked-up views are
        // cached in the tag for reuse.
        if(convertView == null){
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list, null,
                    false);
            viewHold.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            viewHold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHold.txtPosition = (TextView) convertView.findViewById(R.id.txtPosition);//部门
            viewHold.txtDepart = (TextView) convertView.findViewById(R.id.txtDepart);//职位
            viewHold.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
            convertView.setTag(viewHold);
        }else{
            viewHold = (ViewHold) convertView.getTag();
        }

        final UserInfor info = userInfors.get(position);
        // The image URL is the server prefix returned for this icon name followed by the icon
        // name. The placeholder shows until the image is loaded and cropped to a circle.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(info.user_icon)+info.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(viewHold.imgIcon);
        // Every text field is set on each bind, so a recycled row never keeps the previous user's
        // values.
        viewHold.txtPosition.setText(info.Address);
        viewHold.txtName.setText(info.Name);
        viewHold.txtDepart.setText(info.Position);
        return convertView;
    }

    public class ViewHold {
        public TextView txtName, txtContent,txtPosition,txtDepart;
        public ImageView imgIcon, phoneCall;
    }

}
