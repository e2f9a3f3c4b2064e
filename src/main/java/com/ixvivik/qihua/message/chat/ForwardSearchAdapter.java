/*
 * Binds user search results to rows, reading from a list owned by the caller, which changes the
 * list and then calls notifyDataSetChanged. Each row shows the avatar, name, position and a
 * department text looked up through dbSevice, while the header block, image text and call icon are
 * always hidden.
 */
package com.ixvivik.qihua.message.chat;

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

public class ForwardSearchAdapter extends BaseAdapter {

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
    private Context context;
    /**
     * This is the caller's list instance and is not copied, so the caller's changes show after its
     * next notifyDataSetChanged.
     */
    private ArrayList<UserInfor> arrayList;
    private DBSevice dbSevice;

    public ForwardSearchAdapter(Context context, ArrayList<UserInfor> arrayList, DBSevice dbSevice) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated with the parent's context and not attached, and the holder is
            // stored with setTag so recycled rows skip findViewById.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_search, null, false);
            holder.headLL = (LinearLayout) convertView.findViewById(R.id.search_item_head);
            holder.headTv = (TextView) convertView.findViewById(R.id.head_tv);

            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.imagetext = (TextView) convertView.findViewById(R.id.contact_imagetext);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
            holder.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These three views are hidden on every bind, so every row, new or recycled, leaves them
        // hidden.
        holder.headLL.setVisibility(View.GONE);
        holder.imagetext.setVisibility(View.GONE);
        holder.phoneCall.setVisibility(View.GONE);

        final UserInfor userInfor = arrayList.get(position);


        // The avatar URL is the server prefix from QIhuaAPP.getSeverUrl followed by the icon path;
        // the placeholder shows until loading finishes, and the image is drawn as a circle.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl
                        (userInfor.user_icon) + userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.imgIcon);
        // The department text is queried from dbSevice by UserID each time a row is bound, so
        // there is one lookup per row drawn.
        holder.txtContent.setText(dbSevice.getUserDeptStrDisplay(userInfor.UserID));

        holder.txtName.setText(userInfor.Name);
        holder.txtpost.setText(userInfor.Position);

        return convertView;
    }


}
