/*
 * Renders notification flows as list rows with a reused ViewHolder per row view. Each row shows
 * the flow type, the sender's name and circular avatar, an urgent mark, an unread mark, the
 * reason, a formatted creation time and a colored state label. The adapter reads the list it was
 * given without copying it, so the owner changes rows by mutating that list and calling
 * notifyDataSetChanged. The sender's user record is looked up from the app's database on first
 * display and cached on the item itself.
 */
package com.ixvivik.qihua.soft.apply.InformMe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.List;

public class InformMeAdapter extends BaseAdapter {
    private Context context;
    private List<YqflowInfo> list;

    public InformMeAdapter(Context context, List<YqflowInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows instead of failing.
        return list == null? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID, so IDs are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New row views are inflated and their child views cached in a tag. Recycled views reuse
        // that holder, so every field below must be set on each call to clear values left from the
        // previous row.
        if (convertView == null){
            holder = new ViewHolder();
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_inform_me, null);
            holder.imageHead = (ImageView) convertView.findViewById(R.id.imgHead);//头像
            holder.name = (TextView) convertView.findViewById(R.id.txtName);//名字
            holder.state = (TextView) convertView.findViewById(R.id.state);//状态
            holder.urgent = (TextView) convertView.findViewById(R.id.urgent);//标记
            holder.txtType = (TextView) convertView.findViewById(R.id.txtType);//类型
            holder.imgRead = (ImageView) convertView.findViewById(R.id.ImgRead);//查看状态
            holder.particulars = (TextView) convertView.findViewById(R.id.particulars);//用车事由
            holder.time = (TextView) convertView.findViewById(R.id.time);//时间

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        YqflowInfo yqflowInfo = list.get(position);

        // flowtype 1 is shown as a car request and every other value as a seal request.
        if(yqflowInfo.flowtype==1){
            holder.txtType.setText("车辆申请");
        } else {
            holder.txtType.setText("用章申请");
        }

        holder.name.setText(yqflowInfo.sendname);

        if (yqflowInfo.isFast == 1) {
            holder.urgent.setVisibility(View.VISIBLE);
        } else {
            holder.urgent.setVisibility(View.GONE);
        }


        // The lookup result is stored on the YqflowInfo, so later scrolls skip the database. A
        // null result is retried on each bind.
        if (yqflowInfo.sendUserInfo == null) {
            yqflowInfo.sendUserInfo = QIhuaAPP.getInstance().dbSevice()
                    .getUserInfor(yqflowInfo.sendUser);
        }

        if (yqflowInfo.sendUserInfo != null) {

            // The avatar URL is the server prefix chosen by getSeverUrl for the icon, followed by
            // the icon path. The placeholder shows while loading, and the picture is cropped to a
            // circle.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(yqflowInfo.sendUserInfo.user_icon) + yqflowInfo.sendUserInfo.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                    .into(holder.imageHead);
        } else {
            // Without a user record, the default icon is loaded through Glide too, which replaces
            // any request still pending for the recycled view.
            Glide.with(QIhuaAPP.getInstance())
                    .load(R.drawable.moren_icon)
                    .into(holder.imageHead);
        }

        // A seeFlag of 1 hides the unread marker. Any other value shows it.
        if (yqflowInfo.seeFlag == 1) {//该条信息查看状态
            holder.imgRead.setVisibility(View.GONE);
        } else {
            holder.imgRead.setVisibility(View.VISIBLE);
        }

        holder.particulars.setText(yqflowInfo.reason);//说明
        // crtime is formatted by StringUtils.getNewsData before display.
        holder.time.setText(StringUtils.getNewsData(yqflowInfo.crtime));

        //设置状态
        switch (yqflowInfo.handlestate) {
            // Only states 1, 4, 5, 6 and 7 set a label. State 1 gets the warning color, 4 and 7
            // green, and 5 and 6 red.
            case 1:
                holder.state.setText("未办理");
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                break;
            // State 4 sets text only for flowtype 1 or 2, so with any other type the row keeps the
            // text it had before.
            case 4:
                if (yqflowInfo.flowtype == 1) {//汽车申请
                    holder.state.setText("已收车");
                } else if (yqflowInfo.flowtype == 2) {//盖章申请
                    holder.state.setText("已盖章");
                }
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                break;
            case 5://无法办理
                holder.state.setText("无法办理");
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 6:
                if (yqflowInfo.flowtype == 1) {//汽车申请
                    holder.state.setText("取消用车");
                } else {
                    holder.state.setText("取消用章");
                }
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));

                break;
            case 7:
                holder.state.setText("已派车");
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_green));

                break;
        }
        return convertView;
    }

    class ViewHolder{
        ImageView imageHead;
        TextView name;
        TextView state;
        TextView urgent;
        TextView txtType;
        ImageView imgRead;
        TextView particulars;//事由
        TextView time;
    }
}
