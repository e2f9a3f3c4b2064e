package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.WidgetUtil;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class AddApprovePsInfoAdapter extends BaseAdapter {
    private Context context;
    private List<Flowapproval> list = new ArrayList<Flowapproval>();

    public AddApprovePsInfoAdapter(Context context, List<Flowapproval> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        ImageView hand_Img;//头像
        TextView person_Name;//人名
        TextView state;//状态
        TextView time;//日期
        TextView content;//内容
        ImageView topDashLine;
        ImageView bottomDashLine;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View contentView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.add_approve_ps_item_inforlayout, null);
            viewHolder.hand_Img = (ImageView) contentView.findViewById(R.id.hand_Img);
            viewHolder.person_Name = (TextView) contentView.findViewById(R.id.name);
            viewHolder.state = (TextView) contentView.findViewById(R.id.appType);
            viewHolder.time = (TextView) contentView.findViewById(R.id.time);
            viewHolder.content = (TextView) contentView.findViewById(R.id.content);
            viewHolder.topDashLine = (ImageView) contentView.findViewById(R.id.top_dash_line);
            viewHolder.bottomDashLine = (ImageView) contentView.findViewById(R.id.bottom_dash_line);
            contentView.setTag(viewHolder);
        } else {
            contentView = convertView;
            viewHolder = (ViewHolder) contentView.getTag();
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.person_Name.getLayoutParams();
        if (position == 0) {
            viewHolder.topDashLine.setVisibility(View.GONE);
            lp.setMargins(lp.leftMargin, WidgetUtil.Dp2Px(context, 12), lp.rightMargin, lp.bottomMargin);
        } else {
            viewHolder.topDashLine.setVisibility(View.VISIBLE);
            lp.setMargins(lp.leftMargin, WidgetUtil.Dp2Px(context, 22), lp.rightMargin, lp.bottomMargin);
        }
        //竖虚线
        if (position == getCount() - 1) {
            viewHolder.bottomDashLine.setVisibility(View.GONE);
        } else {
            viewHolder.bottomDashLine.setVisibility(View.VISIBLE);
        }

        configUserItem(position, viewHolder);

        return contentView;
    }

    private void configUserItem(int position, ViewHolder viewHolder) {
        final Flowapproval flowapproval = list.get(position);
        if (flowapproval != null) {
            String name = flowapproval.userInfor.Name;
            if (name.length() > 5) {
                name = name.substring(0, 5) + "...";
            }
            viewHolder.person_Name.setText(name);
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(flowapproval.userInfor.user_icon) + flowapproval.userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(viewHolder.hand_Img);
            //头像点击
            viewHolder.hand_Img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (flowapproval.userInfor != null && flowapproval.userInfor.Deleted == 1) {
                        Toast.makeText(view.getContext(), "用户已经被移除", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(context, UserInforAcitvity.class);
                        i.putExtra("User", flowapproval.userInfor);
                        context.startActivity(i);
                    }
                }
            });
        }
        String time = "";
        time = time + StringUtils.getFlowFormatTime(flowapproval.crtime);
        //状态
        if (flowapproval.state == 0) {
            viewHolder.state.setText("(待审批)");
            viewHolder.state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
            time = "";
        } else if (flowapproval.state == 1) {
            viewHolder.state.setText("(已同意)");
            viewHolder.state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
        } else if (flowapproval.state == 2) {
            viewHolder.state.setText("(不同意)");
            viewHolder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
        } else if (flowapproval.state == 3) {
            viewHolder.state.setText("(已驳回)");
            viewHolder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
        }
        viewHolder.time.setText(time);
        //内容
        if (TextUtils.isEmpty(flowapproval.content)) {
            viewHolder.content.setVisibility(View.GONE);
        } else {
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(flowapproval.content + "");
        }
    }
}
