/*
 * Binds a list of UserInfor entries to rows of item_schedule_share_user, and shows each entry
 * either as a section header or as a user row. Views are reused through a ViewHolder stored in the
 * row's tag. On every bind, getView switches visibility between the header text and the user
 * layout, so a recycled row never keeps the other mode. User rows combine fields of the entry with
 * a department string looked up through the app's database service.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ScheduleShareUserListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfor> list;
    private DBSevice dbSevice;

    public ScheduleShareUserListAdapter(Context context,
                                        ArrayList<UserInfor> list) {
        this.context = context;
        this.list = list;
        // The database service is taken once from the app singleton and reused for every
        // department lookup in getView.
        dbSevice=QIhuaAPP.getInstance().dbSevice();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for an item.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the UserInfor, so callers read the entry from the
        // list they supplied.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_schedule_share_user, null);
            holder.tv_title=(TextView)view.findViewById(R.id.tv_title);
            holder.imgIcon = (ImageView) view.findViewById(R.id.imgHeadDept);
            holder.txtName = (TextView) view.findViewById(R.id.txtNameDept);
            holder.txtContet= (TextView) view.findViewById(R.id.txtContetDept);
            holder.txtpost=(TextView)view.findViewById(R.id.txtpost);
            holder.rlall=(RelativeLayout) view.findViewById(R.id.rlayoutall);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        UserInfor enty = list.get(position);
        // Both branches set the visibility of tv_title and rlall, because a recycled view may come
        // from the other kind of row.
        if(enty.IsSection){
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.rlall.setVisibility(View.GONE);
            holder.tv_title.setText(enty.Name);
        } else{
            holder.tv_title.setVisibility(View.GONE);
            holder.rlall.setVisibility(View.VISIBLE);
            // The avatar URL is user_icon prefixed with the server address that
            // QIhuaAPP.getSeverUrl returns for it. The circle transform crops the image round, and
            // the default icon shows until loading completes.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(enty.user_icon)+enty.user_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                    .placeholder(R.drawable.moren_icon)
                    .into(holder.imgIcon);
            holder.txtName.setText(enty.Name);
            // Queries the database on each bind for the user's department text.
            holder.txtContet.setText(dbSevice.getUserDeptStrAll(enty.UserID));
            holder.txtpost.setText(enty.Position);
        }
        return view;
    }

    class ViewHolder {
        ImageView imgIcon;
        TextView txtName,txtpost,txtContet,tv_title;
        RelativeLayout rlall;
    }
}
