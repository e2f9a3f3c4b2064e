/*
 * Adapter for the conversation list over a list of Message rows. getView reuses row views through
 * ViewHolder and binds the name and avatar by row kind: a service entry, a group chat, or a single
 * chat. It then sets the draft or a one-line summary, the time, an unread badge capped at "99+",
 * and a PC label. setPcLogin redraws every row so the label follows the PC login state.
 */
package com.ixvivik.qihua.message;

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
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ChatGroupView;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * Rows of the conversation list: a chat (with a colleague or a discussion group) or a service
 * entry, with its newest message (or the draft), the time and the number of unread messages.
 * While the PC client is logged in, the rows say that notices go to the PC.
 */
public class MessageListAdapter extends BaseAdapter {

	/** Names of the service entries, by servicetype. */
	private static final String[] SERVICE_NAMES = {"公告", "调查", "通知", "新闻", "网络电话", "电话会议", "新闻审核",
			"电话通知", "提醒", "应用消息", "会议通知", "会议纪要", "办事申请", "审批事项", "日程", "日程提醒"};

	/**
	 * The caller's list is held as given and not copied, so after changing it the caller must call
	 * notifyDataSetChanged.
	 */
	private ArrayList<Message> messages;
	private QihuaJni mQihuaJni;
	private Context context;
	/**
	 * Only chat rows show the PC label while this is true; service rows never do.
	 */
	private boolean pcLogin;

	public MessageListAdapter(ArrayList<Message> messages, QihuaJni mQihuaJni, Context context) {
		this.messages = messages;
		this.mQihuaJni = mQihuaJni;
		this.context = context;
	}

	/** Whether the PC client is logged in (the phone's message notices are then off). */
	public void setPcLogin(boolean pcLogin) {
		this.pcLogin = pcLogin;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_list_adapter, parent, false);
			holder = new ViewHolder();
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.groupHead = (ChatGroupView) convertView.findViewById(R.id.view_head);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
			holder.txtPc = (TextView) convertView.findViewById(R.id.txtPc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = messages.get(position);
		// Reset on every bind, because a recycled view may still show the group head from an
		// earlier row.
		holder.imgHead.setVisibility(View.VISIBLE);
		holder.groupHead.setVisibility(View.GONE);
		if (message.isservice == 1) {
			// servicetype indexes SERVICE_NAMES, so for example 2 gives "通知"; a value outside 0 to
			// 15 falls back to "服务号".
			holder.txtName.setText(message.servicetype >= 0 && message.servicetype < SERVICE_NAMES.length
					? SERVICE_NAMES[message.servicetype] : "服务号");
			Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.imgHead);
		} else if (message.totype != null && message.totype == 1 && message.chatGroup != null) {
			// The group name is looked up through the native layer by the group account each time
			// the row is bound.
			holder.txtName.setText(mQihuaJni.GetGroupName(message.chatGroup.GroupAccount));
			holder.imgHead.setVisibility(View.GONE);
			holder.groupHead.setVisibility(View.VISIBLE);
			holder.groupHead.setUrls(message.chatGroup.images);
		} else if (message.userInfor != null) {
			String name = message.userInfor.Name;
			// Deleted is boxed and may be null, and only the value 1 adds the deleted mark.
			if (message.userInfor.Deleted != null && message.userInfor.Deleted == 1) {
				name += "(已删除)";
			}
			holder.txtName.setText(name);
			// The avatar URL is the server prefix returned by getSeverUrl followed by the icon
			// path; the default icon shows while it loads.
			Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(message.userInfor.user_icon) + message.userInfor.user_icon)
					.placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					.into(holder.imgHead);
		}
		// A draft replaces the newest message in the content line.
		if (message.isDraft) {
			holder.txtContent.setText(MessageDraftUtil.getDraftSpannable(message.content));
		} else {
			holder.txtContent.setText(summary(message));
		}
		holder.txtTime.setText(StringUtils.getNewsData(message.crtime));
		if (message.MessageCont > 0) {
			holder.txtCount.setVisibility(View.VISIBLE);
			// Example: 7 unread shows "7" and 150 shows "99+"; with 0 the badge is hidden.
			holder.txtCount.setText(message.MessageCont > 99 ? "99+" : "" + message.MessageCont);
		} else {
			holder.txtCount.setVisibility(View.GONE);
		}
		holder.txtPc.setVisibility(pcLogin && message.isservice == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** The newest message in one line; in a group, after its sender's name. */
	private String summary(Message message) {
		String text;
		// A null msgtype is treated as 0, so the row falls through to the text content.
		int msgtype = message.msgtype == null ? 0 : message.msgtype;
		// File, image, voice and video messages (types 5 to 8) show a bracketed placeholder
		// instead of their content.
		switch (msgtype) {
			case 5:
				text = "[文件]";
				break;
			case 6:
				text = "[图片]";
				break;
			case 7:
				text = "[语音]";
				break;
			case 8:
				text = "[视频]";
				break;
			default:
				text = message.content == null ? "" : message.content;
				break;
		}
		// In group chats the sender's name is put in front, giving "Name: text", except for
		// msgtype 9 and for messages the logged-in user sent.
		if (message.isservice == 0 && message.totype != null && message.totype == 1 && msgtype != 9
				&& message.userInfor != null && !message.userInfor.Account.equals(mQihuaJni.GetUserAccount())) {
			text = message.userInfor.Name + ": " + text;
		}
		return text;
	}

	/**
	 * Caches the row's child views in the row tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		ImageView imgHead;
		ChatGroupView groupHead;
		TextView txtName;
		TextView txtContent;
		TextView txtTime;
		TextView txtCount;
		TextView txtPc;
	}
}
