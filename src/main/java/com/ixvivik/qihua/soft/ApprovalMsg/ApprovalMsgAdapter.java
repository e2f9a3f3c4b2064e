/*
 * Binds approval messages to list rows that show an icon, a title, an urgent tag, a shortened
 * description, the time and sender, and either a state label or an action arrow. Tapping the arrow
 * opens a ListPopup whose options depend on servtype. The chosen index plus one is passed as state
 * to ApprovalMSGListener.handleFlow, which the hosting screen implements. setList only swaps the
 * list reference, so the caller must then call notifyDataSetChanged.
 */
package com.ixvivik.qihua.soft.ApprovalMsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class ApprovalMsgAdapter extends BaseAdapter {

	private Context context;                  //公用适应器所在的上下文
	private List<ApproveMsg> list = new ArrayList<ApproveMsg>();                 //数据
	private ApprovalMSGListener onHandleFlowListener;

	/**
	 * A shared option list that the setPopList methods rebuild. getView rewrites it for news and
	 * flow rows, so showOptPop rebuilds it just before showing the popup to match the tapped row.
	 */
	private ArrayList<String> popList = new ArrayList<>();

	public ApprovalMsgAdapter(Context context, List<ApproveMsg> list, ApprovalMSGListener onHandleFlowListener) {
		this.context = context;
		this.list = list;
		this.onHandleFlowListener = onHandleFlowListener;
	}
	public void setList(List<ApproveMsg> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int id) {
		return list.get(id);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// A new row is inflated with a ViewHolder stored in its tag. Recycled rows reuse the
		// holder instead of repeating the findViewById lookups.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_approval_msg, null);
			viewHolder.flow_imgHead = (ImageView) view.findViewById(R.id.flow_imgHead);
			viewHolder.txtName = (TextView) view.findViewById(R.id.txtName);
			viewHolder.urgent = (TextView) view.findViewById(R.id.urgent);
			viewHolder.flow_content = (TextView) view.findViewById(R.id.flow_content);
			viewHolder.flow_time = (TextView) view.findViewById(R.id.flow_time);
			viewHolder.flow_state = (TextView) view.findViewById(R.id.flow_state);
			viewHolder.arrow = (ImageView) view.findViewById(R.id.arrow);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final ApproveMsg approveMsg = list.get(i);
		// Urgent is shown only for servtype 3 with isFast 1. flowtype 2 shows the seal icon, and
		// any other flowtype, or null flow info, shows the car icon.
		if (approveMsg.servtype == 1){
			viewHolder.flow_imgHead.setImageResource(R.drawable.xx_xinwen);
			viewHolder.txtName.setText("新闻审批");
			viewHolder.urgent.setVisibility(View.GONE);
			setPopListNews();
		}else if(approveMsg.servtype == 2){
			viewHolder.flow_imgHead.setImageResource(R.drawable.xx_huiyitongzhi);
			viewHolder.txtName.setText("会议请假");
			viewHolder.urgent.setVisibility(View.GONE);
		}else if(approveMsg.servtype == 3){
			setPopListApproval();
			if(approveMsg.yqflowInfo != null && approveMsg.yqflowInfo.isFast == 1){
				viewHolder.urgent.setVisibility(View.VISIBLE);
			}else{
				viewHolder.urgent.setVisibility(View.GONE);
			}
			if (approveMsg.yqflowInfo != null && approveMsg.yqflowInfo.flowtype == 2) {
				viewHolder.flow_imgHead.setImageResource(R.drawable.icon_isseal);
				viewHolder.txtName.setText("用章申请");
			} else {
				viewHolder.flow_imgHead.setImageResource(R.drawable.icon_iscar);
				viewHolder.txtName.setText("车辆申请");
			}
		}

		String tv_state = "";
		int color = 0;
		// State 1 shows green "同意". State 2 shows red, "已驳回" for news and "不同意" otherwise. State 3
		// shows red "已驳回". State 0 shows an empty label. For 0 or unknown states, color stays 0
		// and the text color is left as it was.
		switch (approveMsg.State){
			case 1:
				tv_state = "同意";
				color = R.color.flow_state_green;
				break;
			case 2:
				if(approveMsg.servtype == 1){
					tv_state = "已驳回";
				}else{
					tv_state = "不同意";
				}
				color = R.color.flow_state_red;
				break;
			case 3:
				tv_state = "已驳回";
				color = R.color.flow_state_red;
				break;
			case 0:
				tv_state = "";
				break;
		}
		viewHolder.flow_state.setText(tv_state);
		if(color != 0){
			viewHolder.flow_state.setTextColor(context.getResources().getColor(color));
		}
		// Pending rows (State 0) show the action arrow instead of a state label, so only they
		// offer the popup.
		if(approveMsg.State == 0){
			viewHolder.flow_state.setVisibility(View.GONE);
			viewHolder.arrow.setVisibility(View.VISIBLE);
		}else{
			viewHolder.flow_state.setVisibility(View.VISIBLE);
			viewHolder.arrow.setVisibility(View.GONE);
		}

		String msgdesc = "";
		// Descriptions over 10 characters are cut to the first 10 plus "···". For example, a
		// 14-character text shows 10 characters and then the dots. msgdesc must not be null.
		if(approveMsg.msgdesc.length() > 10){
			msgdesc = approveMsg.msgdesc.substring(0,10) + "···";
		}else msgdesc = approveMsg.msgdesc;
		viewHolder.flow_content.setText(msgdesc);
		String time = StringUtils.getNewsData(approveMsg.msgtime);
		viewHolder.flow_time.setText( time + "   来自："+ approveMsg.fromname);
		// The listener is set again on every bind, so a recycled row acts on the message it now
		// shows.
		viewHolder.arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptPop(v,approveMsg);
			}
		});
		return view;
	}
	
	class ViewHolder {
		ImageView flow_imgHead;
		TextView txtName;
		TextView urgent;
		TextView flow_content;
		TextView flow_time;
		TextView flow_state;
		ImageView arrow;
	}

	public void setPopListApproval(){
		popList.clear();
		popList.add("同意");
		popList.add("不同意");
		popList.add("驳回");
	}

	public void setPopListNews(){
		popList.clear();
		popList.add("通过");
		popList.add("驳回");
	}
	public void setPopListConf(){
		popList.clear();
		popList.add("同意");
		popList.add("不同意");
	}

	interface ApprovalMSGListener{
		void handleFlow(int state, ApproveMsg msg);
	}

	private void showOptPop(View v, final ApproveMsg approveMsg){
		ListPopup optPop = new ListPopup(context);
		if (approveMsg.servtype == 1){
			setPopListNews();
		}else if(approveMsg.servtype == 2){
			setPopListConf();
		}else if(approveMsg.servtype == 3){
			setPopListApproval();
		}
		optPop.show(v, popList, new ListPopup.ClickItemListener() {
			@Override
			public void onClick(int position) {
				if (onHandleFlowListener != null) {
					// Turns the option position into a 1-based state. A flow's "驳回" at position 2
					// becomes 3, and news "驳回" at position 1 becomes 2, matching the numbers the
					// activity's handlers check.
					onHandleFlowListener.handleFlow(position + 1, approveMsg);
				}
			}
		});
	}
}
