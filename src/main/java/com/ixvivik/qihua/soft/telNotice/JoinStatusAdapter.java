/*
 * Binds each UserInfor of the caller's list to an item_user_list row. Each row shows a Glide
 * avatar cropped to a circle, the department from Address, the name and the position. When
 * Areacode is not empty, the row also shows that text, which JoinStatusFragment fills with the
 * reason for not joining. The list is kept by reference, so the fragment changes it and calls
 * notifyDataSetChanged to refresh the rows.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.text.TextUtils;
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
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class JoinStatusAdapter extends BaseAdapter {

    ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();

    public JoinStatusAdapter(ArrayList<UserInfor> userInfors, DBSevice dbSevice) {
        // Keeps the caller's list itself, so updates made by the owner appear after
        // notifyDataSetChanged.
        this.userInfors = userInfors;
    }

    public int getCount() {
        return userInfors.size();
    }

    public Object getItem(int position) {
        // Always null, so row data has to come from the list rather than from getItem.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        // Inflates and caches the looked-up views only for a new row. A recycled row reuses the
        // holder stored in its tag.
        if(convertView == null){
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list, null,
                    false);
            viewHold.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            viewHold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHold.txtPosition = (TextView) convertView.findViewById(R.id.txtPosition);//部门
            viewHold.txtDepart = (TextView) convertView.findViewById(R.id.txtDepart);//职位
            viewHold.txtContent = (TextView) convertView.findViewById(R.id.txtContent);//原因
            viewHold.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
            convertView.setTag(viewHold);
        }else{
            viewHold = (ViewHold) convertView.getTag();
        }
        final UserInfor info = userInfors.get(position);
        // The URL joins the server prefix returned for the icon name with the icon name. The
        // default icon shows until Glide finishes loading.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(info.user_icon)+info.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(viewHold.imgIcon);
        viewHold.txtPosition.setText(info.Address);
        viewHold.txtName.setText(info.Name);
        viewHold.txtDepart.setText(info.Position);
        // Areacode carries the reason text, which is set only for the not-joining list.
        String reason = info.Areacode;
        if (!TextUtils.isEmpty(reason)){
            viewHold.txtContent.setText(info.Areacode);
            viewHold.txtContent.setVisibility(View.VISIBLE);
        }else{
            viewHold.txtContent.setText("");
            viewHold.txtContent.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHold {
        public TextView txtName, txtContent,txtPosition,txtDepart;
        public ImageView imgIcon, phoneCall;
    }



}
