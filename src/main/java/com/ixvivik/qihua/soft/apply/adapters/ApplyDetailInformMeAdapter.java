/*
 * Lists the handling steps (FlowHandle records) of one flow. The records are read from DBSevice by
 * the flow's ID, and the flow itself decides which label and which detail section each row gets.
 * getView reuses a row through its ViewHolder and then calls four helpers in a fixed order: user
 * info, state label, car/detail section, and finally the click handler. The click handler copies
 * the texts the earlier helpers wrote. yqflowInfo and flowHandles are shared by every helper, and
 * updateInform swaps both and redraws the list.
 */
package com.ixvivik.qihua.soft.apply.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class ApplyDetailInformMeAdapter extends BaseAdapter{

    private Context context;
    /**
     * Replaced by the constructor and by updateInform; getCount returns its size, so the row count
     * always matches the last load from the database.
     */
    private List<FlowHandle> flowHandles = new ArrayList<>();
    private DBSevice dbSevice;
    /**
     * The flow's handlestate and flowtype pick the labels and sections of every row. Click
     * listeners read this field when they fire, not when they are bound, so after updateInform old
     * listeners also see the new flow.
     */
    private YqflowInfo yqflowInfo;


    public ApplyDetailInformMeAdapter(Context context, YqflowInfo yqflowInfo, DBSevice dbSevice) {
        this.context = context;
        this.yqflowInfo = yqflowInfo;
        this.dbSevice = dbSevice;
        // yqflowInfo must be non-null because its ID is read here.
        this.flowHandles = dbSevice.getFlowHandlesByFlowId(yqflowInfo.ID);
    }

    /**
     * Reloads the handles for the new flow's ID. notifyDataSetChanged makes the list call getView
     * again, so every row is rebuilt from the new state.
     */
    public void updateInform(YqflowInfo yqflowInfo) {
        this.yqflowInfo = yqflowInfo;
        this.flowHandles = dbSevice.getFlowHandlesByFlowId(yqflowInfo.ID);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return flowHandles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FlowHandle; callers must use flowHandles directly.
        return position;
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
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_apply_detail_inform_me, null);

            holder.hand_Img = (ImageView)convertView.findViewById(R.id.imgHead);
            holder.person_Name = (TextView)convertView.findViewById(R.id.txtName);
            holder.state = (TextView)convertView.findViewById(R.id.urgent);
            holder.content = (TextView)convertView.findViewById(R.id.txtType);
            holder.time = (TextView)convertView.findViewById(R.id.txtTime);
            holder.img = (RelativeLayout)convertView.findViewById(R.id.rl2);
            holder.carnmb = (TextView)convertView.findViewById(R.id.carumb);
            holder.drivename = (TextView)convertView.findViewById(R.id.drivename);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // position is within 0..getCount()-1, so get() does not go out of range while flowHandles
        // is unchanged.
        final FlowHandle flowHandle = flowHandles.get(position);

        configUserInfoView(holder, flowHandle);

        configStateView(position, holder);

        configCarView(position,holder);

        // Must come last. It copies the texts that the three config calls just wrote into the
        // holder; called earlier, it would capture the texts of whatever row this recycled view
        // showed before.
        switchToReasonDetail(convertView, holder, flowHandle);

        return convertView;
    }

    /**
     * Opens the approval opinion page with the texts currently shown in the row.
     */
    private void switchToReasonDetail(View convertView, final ViewHolder holder, final FlowHandle flowHandle) {

        // The texts are captured when the row is bound, so the opinion page receives exactly what
        // the row displays.
        final String v1 = holder.state.getText().toString();
        final String v2 = holder.time.getText().toString();
        final String v3 = holder.content.getText().toString();
        final String v4 = holder.carnmb.getText().toString();
        final String v5 = holder.drivename.getText().toString();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose handle is still state 0 do nothing when tapped.
                if(flowHandle.state==0)
                    return;
                Intent intent = new Intent(context, SpecificApprovalOpinionActivity.class);
                // flowtype 1 sends five texts (state, time, content, car number, driver) plus an
                // optional sixth; every other flowtype sends only the first three.
                if(yqflowInfo.flowtype==1) {
                    String backTime = null;
                    // The return-time line is built only when the flow has handlestate 4 and this
                    // handle has state 1. It is "还车时间：" followed by the formatted "closetime"
                    // value from the handle's content; otherwise v6 is left out.
                    if(yqflowInfo.handlestate==4 && flowHandle.state==1) {
                        backTime = "还车时间：" + StringUtils.getFlowFormatTime(flowHandle.decodeContent("closetime"));
                    }
                    intent.putExtra("sendUserInfo", dbSevice.getUserInfor(flowHandle.userid));
                    intent.putExtra("v1", v1);
                    intent.putExtra("v2", v2);
                    intent.putExtra("v3", v3);
                    intent.putExtra("v4", v4);
                    intent.putExtra("v5", v5);
                    if(!TextUtils.isEmpty(backTime)){
                        intent.putExtra("v6", backTime);
                    }
                }else{
                    intent.putExtra("sendUserInfo", dbSevice.getUserInfor(flowHandle.userid));
                    intent.putExtra("v1", v1);
                    intent.putExtra("v2", v2);
                    intent.putExtra("v3", v3);

                }
                context.startActivity(intent);
            }
        });
    }

    /**
     *  ViewHolder
     */
    class ViewHolder {
        ImageView hand_Img;
        TextView person_Name;
        TextView state;
        TextView content;
        TextView time;
        RelativeLayout img;
        TextView carnmb;
        TextView drivename;

    }

    private void configCarView(int position, ViewHolder holder) {
        // Rows are recycled, so all three sections start hidden and each branch turns on only what
        // it fills. For example, a handle in state 0 ends with none of them shown.
        holder.img.setVisibility(View.GONE);
        holder.time.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);

        FlowHandle flowHandle = flowHandles.get(position);
        if(flowHandle.state==1) {
            // The handle has state 1 and the flow has handlestate 5. The row shows the flow's
            // update time and its handletext.
            if(yqflowInfo.handlestate==5) {
                //无法受理
                holder.time.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
                holder.time.setText(StringUtils.getFlowFormatTime(yqflowInfo.updatetime));
                holder.content.setText(yqflowInfo.handletext);

            }else if(yqflowInfo.handlestate==4 && yqflowInfo.flowtype==2) {
                // handlestate 4 with flowtype 2: time comes from the flow's updatetime, and the
                // content line appears only when this handle's own content is non-empty.
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(StringUtils.getFlowFormatTime(yqflowInfo.updatetime));
                if(!TextUtils.isEmpty(flowHandle.content)) {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(flowHandle.content);
                }
            }else if(yqflowInfo.handlestate==4 &&yqflowInfo.flowtype==1) {
                // handlestate 4 with flowtype 1 shows the return details. A handle in state 1
                // whose flow matches none of these three cases keeps everything hidden.
                configCarCloseView(holder, flowHandle);
            }
        }else if(flowHandle.state==2) {
            // A handle in state 2 shows dispatch details whatever the flow's handlestate is.
            configCarOutView(holder, flowHandle);
        }

    }

    /**
     * Shows the car section and time but keeps the content line hidden. Time comes from the
     * handle's crtime; mileage and cost come from its encoded "km" and "cost" keys.
     */
    private void configCarCloseView(ViewHolder holder, FlowHandle flowHandle) {
        holder.img.setVisibility(View.VISIBLE);
        holder.time.setVisibility(View.VISIBLE);

        String timestr = StringUtils.getFlowFormatTime(flowHandle.crtime);
        holder.time.setText(timestr);

        holder.carnmb.setText("里程数："+flowHandle.decodeContent("km")+"公里");

        Resources resources = context.getResources();
        Drawable rightdrawable = resources.getDrawable(R.drawable.address_digit);
        rightdrawable.setBounds(0, 0, rightdrawable.getMinimumWidth(),rightdrawable.getMinimumHeight());//设置图标的位置
        // Clears any dial icon and dial action that configCarOutView left on a recycled row.
        holder.drivename.setCompoundDrawables(null, null, null, null);
        holder.drivename.setOnClickListener(null);
        holder.drivename.setClickable(false);
        holder.drivename.setText("相关费用："+flowHandle.decodeContent("cost") + "元");
    }

    /**
     * Fills description, plate number, time and driver from the handle's encoded "desc", "car",
     * "time" and "driver" keys.
     */
    private void configCarOutView(ViewHolder holder, FlowHandle flowHandle) {
        holder.img.setVisibility(View.VISIBLE);
        holder.time.setVisibility(View.VISIBLE);
        holder.content.setVisibility(View.VISIBLE);

        holder.content.setText(flowHandle.decodeContent("desc"));
        holder.carnmb.setText("车牌号：" + flowHandle.decodeContent("car"));;
        String timestr = StringUtils.getFlowFormatTime(flowHandle.decodeContent("time"));
        holder.time.setText(timestr);

        // Integer.valueOf throws NumberFormatException unless the "driver" value is a decimal
        // integer string.
        int driverId = Integer.valueOf(flowHandle.decodeContent("driver"));
        final UserInfor userInfor = dbSevice.getUserInfor(driverId);
        // Cleared first, so a recycled row or a driver missing from the database shows empty text
        // with no icon and no click action.
        holder.drivename.setText("");
        holder.drivename.setCompoundDrawables(null, null, null, null);
        holder.drivename.setOnClickListener(null);
        holder.drivename.setClickable(false);
        if(userInfor!=null) {

            String name = userInfor.Name;
            // Names longer than five characters are cut to five plus "..."; a seven-character name
            // shows its first five characters followed by "...".
            if(name.length()>5)
                name = name.substring(0, 5) + "...";

            holder.drivename.setText("驾驶员：" + name + "(" + userInfor.Mobile + ")");
            Resources resources = context.getResources();
            Drawable rightdrawable = resources.getDrawable(R.drawable.address_digit);
            rightdrawable.setBounds(0, 0, rightdrawable.getMinimumWidth(),rightdrawable.getMinimumHeight());//设置图标的位置
            // The third argument puts the icon on the right of the driver text.
            holder.drivename.setCompoundDrawables(null, null, rightdrawable, null);
            holder.drivename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent phoneintent = new Intent();
                        // ACTION_CALL dials at once and needs the CALL_PHONE permission; the
                        // resulting exception is only printed, so a failed call shows nothing to
                        // the user.
                        phoneintent.setAction(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + userInfor.Mobile);
                        phoneintent.setData(data);
                        context.startActivity(phoneintent);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Sets the bracketed label and its color from the handle's state, and for state 1 also from
     * the flow's handlestate and flowtype.
     */
    private void configStateView(int position, ViewHolder holder) {
        String stateText = "";
        int colorId = 0;
        FlowHandle flowHandle = flowHandles.get(position);
        switch (flowHandle.state) {
            case 0: {
                // Only the first row gets the pending label; the other state-0 rows get the label
                // for work that may be handled on someone's behalf.
                if (position == 0) {
                    stateText = "(待办理)";
                } else {
                    stateText = "(可代办)";
                }
                colorId = R.color.flow_state_warning;
            }
            break;
            case 1: {
                if(yqflowInfo.handlestate==5) {
                    stateText = "(无法办理)";
                    colorId = R.color.flow_state_red;
                } else if(yqflowInfo.handlestate==4 && yqflowInfo.flowtype == 2) {
                    stateText = "(已盖章)";
                    colorId = R.color.flow_state_green;
                } else if(yqflowInfo.handlestate==4 && yqflowInfo.flowtype==1) {
                    stateText = "(已收车)";
                    colorId = R.color.flow_state_green;
                }
            }
            break;
            case 2: {
                stateText = "(已派车)";
                colorId = R.color.flow_state_green;
            }
            break;
        }
        holder.state.setText(stateText);
        // colorId stays 0 when no case matched, for example state 1 with handlestate 0; the text
        // color is then left as it was.
        if(colorId!=0) {
            holder.state.setTextColor(context.getResources().getColor(colorId));
        }
    }

    /**
     * Looks up the handling user. When the user is missing, the name, state text and avatar are
     * reset and the avatar click is removed, so a recycled row shows nothing stale.
     */
    private void configUserInfoView(ViewHolder holder, FlowHandle flowHandle) {

        final UserInfor execUser = dbSevice.getUserInfor(flowHandle.userid);
        if(execUser==null) {
            holder.person_Name.setText("");
            holder.state.setText("");
            holder.state.setText("");
            holder.hand_Img.setImageResource(R.drawable.moren_icon);
            holder.hand_Img.setOnClickListener(null);
            holder.hand_Img.setClickable(false);
            return;
        }

        String name = execUser.Name;
        if(name.length()>5)
            name = name.substring(0, 5) + "...";
        holder.person_Name.setText(name);


        // The avatar URL is the server prefix for the icon path followed by the path itself. It is
        // cropped to a circle, and the default icon shows while it loads or when loading fails.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getSeverUrl(execUser.user_icon) + execUser.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(holder.hand_Img);


        holder.hand_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user marked Deleted == 1 gets a toast instead of the profile page.
                if(execUser!=null && execUser.Deleted.intValue()==1) {
                    Toast.makeText(v.getContext(), "用户已经被移除", Toast.LENGTH_SHORT).show();
                    return ;
                }

                // Passes the whole UserInfor under the "User" extra to the profile page.
                context.startActivity(new Intent(context, UserInforAcitvity.class).putExtra("User", execUser));
            }
        });
    }
}
