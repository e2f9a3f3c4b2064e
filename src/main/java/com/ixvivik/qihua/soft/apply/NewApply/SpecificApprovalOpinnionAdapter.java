/*
 * Lists Flowapproval records as rows, one approver per row. For each row, getView looks up the
 * approver's UserInfor by userid through the app's database service. It loads the avatar as a
 * circle with Glide and shows the name, the raw crtime, the content, and a coloured state label.
 * Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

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
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class SpecificApprovalOpinnionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Flowapproval> list = new ArrayList<>();
    private Flowapproval flowapproval;
    /**
     * The list is kept as the same object, not copied. Changes the caller makes to it show after
     * the adapter is told the data changed.
     */
    public SpecificApprovalOpinnionAdapter(Context context, ArrayList<Flowapproval> list ){
        this.context=context;
        this.list=list;


    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row layout is inflated only when no recycled view is offered. Its child views are
        // found once and cached in the tag for later reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_specific_approval_opinion, null);
            viewHolder.imageHead = (ImageView) convertView
                    .findViewById(R.id.imgHead);
            viewHolder.name = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.urgent = (TextView) convertView
                    .findViewById(R.id.urgent);
            viewHolder.txtType = (TextView) convertView
                    .findViewById(R.id.txtType);
            viewHolder.txtTime = (TextView) convertView
                    .findViewById(R.id.txtTime);
            viewHolder.state= (TextView) convertView
                    .findViewById(R.id.state);
            viewHolder.selector= (TextView) convertView
                    .findViewById(R.id.selector);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Flowapproval flowapproval=list.get(position);
        // The user record is looked up on every bind, so scrolling repeats the database call per
        // visible row.
        UserInfor userInfor=QIhuaAPP.getInstance().dbSevice().getUserInfor(flowapproval.userid);
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHolder.imageHead);
        viewHolder.name.setText(""+userInfor.Name);
        // crtime is shown as stored, without the formatting the detail screen applies through
        // StringUtils.getNewsData.
        viewHolder.txtTime.setText(""+flowapproval.crtime);
        viewHolder.txtType.setText(""+flowapproval.content);
        // Every state writes its label and colour into urgent.
        switch (flowapproval.state){
            case 0:
                viewHolder.urgent.setText("(待审批)");
                viewHolder.urgent.setTextColor(context.getResources().getColor(R.color.orange));
                break;
            case 1:
                viewHolder.urgent.setText("(已同意)");
                viewHolder.urgent.setTextColor(context.getResources().getColor(R.color.green));
                break;
            case 2:
                viewHolder.urgent.setText("(不同意)");
                viewHolder.urgent.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case 3:
                viewHolder.urgent.setText("(已驳回)");
                viewHolder.urgent.setTextColor(context.getResources().getColor(R.color.red));
                break;

        }
        return convertView;
    }
    /**
     * Holds the child views found in one inflated row, so recycling skips findViewById.
     */
    class ViewHolder {
        ImageView imageHead;
        TextView name;
        TextView urgent;
        TextView txtType;
        TextView txtTime;
        TextView state;
        TextView selector;
    }

}
