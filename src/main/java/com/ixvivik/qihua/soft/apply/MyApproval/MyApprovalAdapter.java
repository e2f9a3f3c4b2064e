/*
 * List adapter that draws the approval flows, one row per YqflowInfo, and turns a choice in a
 * row's popup menu into a state code passed back through OnHandleFlowListener. It reads the list
 * the caller hands in without copying it, so the caller's edits appear after notifyDataSetChanged.
 * Rows are recycled through ViewHolder, so each bind sets the visibility of the selector, urgent
 * mark and unread icon again.
 */
package com.ixvivik.qihua.soft.apply.MyApproval;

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
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class MyApprovalAdapter extends BaseAdapter {
    private Context context;
    private List<YqflowInfo> list;
    private OnHandleFlowListener onHandleFlowListener;
    /**
     * Popup labels whose index plus one becomes the state code, so their order must stay agree,
     * disagree, reject.
     */
    private ArrayList<String> popList = new ArrayList<>();

    public MyApprovalAdapter(Context context, List<YqflowInfo> list, OnHandleFlowListener onHandleFlowListener) {
        this.context = context;
        this.list = list;
        this.onHandleFlowListener = onHandleFlowListener;
        setPopList();
    }

    /**
     * Swaps the list the adapter reads; after this, edits to the list passed in earlier no longer
     * show.
     */
    public void setList(List<YqflowInfo> list) {
        this.list = list;
        notifyDataSetChanged();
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
        // The row position doubles as the item ID; no stable IDs are used.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_my_approve, null);
            holder.imageHead = view.findViewById(R.id.imgHead);
            holder.name = view.findViewById(R.id.txtName);
            holder.state = view.findViewById(R.id.state);
            holder.urgent = view.findViewById(R.id.urgent);
            holder.imgRead = view.findViewById(R.id.ImgRead);
            holder.txtType = view.findViewById(R.id.txtType);
            holder.selector = view.findViewById(R.id.selector);
            holder.particulars = view.findViewById(R.id.particulars);
            holder.time = view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Hidden on every bind because a recycled view may still show it from an unhandled row;
        // only the handlestate 0 case below shows it again.
        holder.selector.setVisibility(View.GONE);
        final YqflowInfo yqflowInfo = list.get(i);

        if (yqflowInfo.flowtype == 1) {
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
        // The sender's user info is looked up once from the local database and cached on the item,
        // so later binds skip the query; if nothing is found, no avatar load is started.
        if (yqflowInfo.sendUserInfo == null) {
            yqflowInfo.sendUserInfo = QIhuaAPP.getInstance().dbSevice().getUserInfor(yqflowInfo.sendUser);
        }
        if(yqflowInfo.sendUserInfo!=null) {
            // The image URL is the server prefix returned for the icon value followed by the icon
            // value itself, with a placeholder shown until it loads and GlideCircleTransform
            // applied.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(yqflowInfo.sendUserInfo.user_icon) + yqflowInfo.sendUserInfo.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.imageHead);
        }
        holder.particulars.setText(yqflowInfo.reason);
        holder.time.setText(StringUtils.getNewsData(yqflowInfo.crtime));
        // A revoked flow shows only the grey revoked state: the unread icon is hidden and the
        // selector stays hidden, so it cannot be acted on from the list.
        if (yqflowInfo.revoke == 1) {
            holder.state.setText("已撤回");
            holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_disable));
            holder.imgRead.setVisibility(View.GONE);
        } else {    //非撤回
            if (yqflowInfo.seeFlag == 1) {      //已查看
                holder.imgRead.setVisibility(View.GONE);
            } else {  //未查看
                holder.imgRead.setVisibility(View.VISIBLE);
                holder.imgRead.setImageResource(R.drawable.no_read);
            }

            // Only state 0 (unhandled) gets the action selector; values 1 to 3 are finished
            // decisions with their own label and colour.
            switch (yqflowInfo.handlestate) {
                case 0:
                    holder.state.setText("未处理");
                    holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                    holder.selector.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.state.setText("同意");
                    holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                    break;
                case 2:
                    holder.state.setText("不同意");
                    holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 3:
                    holder.state.setText("已驳回");
                    holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
            }
        }

        // Set on each bind so a recycled selector acts on the item shown now, not the one it was
        // first created for.
        holder.selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptPop(view, yqflowInfo);
            }
        });
        return view;
    }

    /**
     * Holds the row's child views in the view's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView txtType;
        ImageView imageHead;
        TextView name;
        ImageView imgRead;
        TextView particulars;
        TextView time;
        TextView state;
        TextView urgent;
        ImageView selector;
    }

    public void setPopList() {
        popList.clear();
        popList.add("同意");
        popList.add("不同意");
        popList.add("驳回");
    }

    private void showOptPop(View v, final YqflowInfo yqflowInfo) {
        new ListPopup(context).show(v, popList, new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int position) {
                if (onHandleFlowListener != null) {
                    // Popup positions 0, 1, 2 become states 1, 2, 3 (agree, disagree, reject), the
                    // codes handleFlow in the activity switches on; picking the third entry at
                    // position 2 sends 3.
                    onHandleFlowListener.handleFlow(position + 1, yqflowInfo);
                }
            }
        });
    }

    /**
     * Package-private callback that MyApprovalActivity implements; the adapter skips the call when
     * no listener was given.
     */
    interface OnHandleFlowListener {
        void handleFlow(int state, YqflowInfo yqflowInfo);
    }
}
