/*
 * Renders user search results from the list passed in at construction, each row with a round
 * avatar, name, position and department text. The adapter reads that list on every getCount,
 * getItem and getView call, so the owner changes it in place and then calls notifyDataSetChanged.
 * Header, image-text and call views in the row layout are hidden on every bind.
 */
package com.ixvivik.qihua.components.choose.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ChooseUserSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor stores the reference as given, so later changes to that list are what the
     * adapter shows.
     */
    private ArrayList<UserInfor> arrayList;
    private DBSevice dbSevice;

    public ChooseUserSearchAdapter(Context context, ArrayList<UserInfor> arrayList, DBSevice dbSevice) {
        this.context = context;
        this.arrayList = arrayList;
        this.dbSevice = dbSevice;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        // A new row inflates and caches its views in a ViewHolder; a recycled row gets them back
        // from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_search, null, false);
            viewHolder.headLL = (LinearLayout) view.findViewById(R.id.search_item_head);
            viewHolder.headTv = (TextView) view.findViewById(R.id.head_tv);
            viewHolder.imgIcon = (ImageView) view.findViewById(R.id.imgHead);
            viewHolder.imagetext = (TextView) view.findViewById(R.id.contact_imagetext);
            viewHolder.txtContent = (TextView) view.findViewById(R.id.txtContet);
            viewHolder.txtName = (TextView) view.findViewById(R.id.txtName);
            viewHolder.phoneCall = (ImageView) view.findViewById(R.id.imgCall);
            viewHolder.txtpost = (TextView) view.findViewById(R.id.txtpost);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The layout has parts this list never shows, so they are hidden on every bind, including
        // on recycled rows.
        viewHolder.headLL.setVisibility(View.GONE);
        viewHolder.imagetext.setVisibility(View.GONE);
        viewHolder.phoneCall.setVisibility(View.GONE);
        UserInfor userInfor = arrayList.get(position);
        // The image URL is getSeverUrl(icon) followed by the icon. moren_icon shows until the load
        // finishes, and the image is cropped to a circle.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(viewHolder.imgIcon);
        // The department text comes from getUserDeptStrDisplay and is looked up again on each
        // bind.
        viewHolder.txtContent.setText(dbSevice.getUserDeptStrDisplay(userInfor.UserID));
        viewHolder.txtName.setText(userInfor.Name);
        viewHolder.txtpost.setText(userInfor.Position);
        return view;
    }


    class ViewHolder {
        public LinearLayout headLL;
        public TextView headTv;
        public ImageView imgIcon;
        public TextView imagetext;
        public TextView txtContent;
        public TextView txtName;
        public TextView txtpost;
        public ImageView phoneCall;
    }
}
