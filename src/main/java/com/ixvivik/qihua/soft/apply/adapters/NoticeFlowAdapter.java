/*
 * Lists flows as notice rows. flowtype sets the icon and title, seeFlag chooses between an unread
 * marker and the state label, and handlestate sets that label's text and color. Each row also
 * shows an urgent tag, a shortened reason, and the time with the sender's name. setList only swaps
 * the list, so the caller must call notifyDataSetChanged for the rows to change.
 */
package com.ixvivik.qihua.soft.apply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能模块通知adapter
 */

public class NoticeFlowAdapter extends BaseAdapter{

    private Context context;
    /**
     * Replaced by the constructor and by setList; getCount and getView read whatever list is
     * current.
     */
    private List<YqflowInfo> list = new ArrayList<>();
    public NoticeFlowAdapter(Context context, List<YqflowInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<YqflowInfo> list) {
        // Does not notify the list view; call notifyDataSetChanged afterwards.
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null ) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_notice_flow, null);
            holder.flow_imgHead = (ImageView)convertView.findViewById(R.id.flow_imgHead);
            holder.txtName = (TextView)convertView.findViewById(R.id.txtName);
            holder.urgent = (TextView)convertView.findViewById(R.id.urgent);
            holder.flow_content = (TextView)convertView.findViewById(R.id.flow_content);
            holder.flow_time = (TextView)convertView.findViewById(R.id.flow_time);
            holder.flow_state = (TextView)convertView.findViewById(R.id.flow_state);
            holder.flow_no_read = (ImageView)convertView.findViewById(R.id.flow_no_read);
            holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        YqflowInfo flowInfo = list.get(position);

        // flowtype 2 gets the seal icon and the seal-application title; any other value gets the
        // car icon and the car-application title.
        if(flowInfo.flowtype == 2){
            holder.flow_imgHead.setImageResource(R.drawable.icon_isseal);
            holder.txtName.setText("用章申请");
        }else{
            holder.flow_imgHead.setImageResource(R.drawable.icon_iscar);
            holder.txtName.setText("车辆申请");
        }

        // seeFlag 1 means read: the state label shows and the unread marker hides. Any other value
        // shows the marker instead of the label.
        if(flowInfo.seeFlag==1){
            holder.flow_no_read.setVisibility(View.GONE);
            holder.flow_state.setVisibility(View.VISIBLE);
        }else{
            holder.flow_no_read.setVisibility(View.VISIBLE);
            holder.flow_state.setVisibility(View.GONE);
        }


        // Values 0 to 7 each set a label and a color; any other handlestate sets neither.
        switch (flowInfo.handlestate){
            case 0:
                holder.flow_state.setText("审批中");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                break;
            case 1:
                holder.flow_state.setText("待办理");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                break;
            case 2:
                holder.flow_state.setText("不同意");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 3:
                holder.flow_state.setText("已驳回");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 4:
                // With handlestate 4, flowtype 1 reads as car received and flowtype 2 as sealed;
                // any other flowtype only changes the color.
                if(flowInfo.flowtype == 1){
                    holder.flow_state.setText("已收车");
                }else if(flowInfo.flowtype == 2){
                    holder.flow_state.setText("已盖章");
                }
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                break;
            case 5:
                holder.flow_state.setText("无法办理");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 6:
                // flowtype 2 shows the cancelled-seal label; every other flowtype shows
                // cancelled-car.
                if (flowInfo.flowtype == 2)
                    holder.flow_state.setText("取消用章");
                else
                    holder.flow_state.setText("取消用车");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 7:
                holder.flow_state.setText("已派车");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                break;
        }

        // The urgent tag shows only when isFast is 1.
        if(flowInfo.isFast==1)
            holder.urgent.setVisibility(View.VISIBLE);
        else
            holder.urgent.setVisibility(View.GONE);

        String s = "";
        // reason must be non-null. Texts over ten characters keep their first ten plus "···", so a
        // 12-character reason shows 10 characters and the ellipsis.
        if(flowInfo.reason.length()>10){
            s = flowInfo.reason.substring(0,10)+"···";
        }else{
            s = flowInfo.reason;
        }

        holder.flow_content.setText(s);



        // The time line joins the formatted update time, three spaces, "来自：" and the sender's
        // name, for example "<time>   来自：<sendname>".
        String time = StringUtils.getNewsData(flowInfo.updatetime)+ "   来自："+flowInfo.sendname;
        holder.flow_time.setText(time);
        return convertView;
    }

    class ViewHolder {
        ImageView flow_imgHead;
        TextView txtName;
        TextView urgent;
        TextView flow_content;
        TextView flow_time;
        TextView flow_state;
        ImageView flow_no_read;
        ImageView arrow;
    }

}
