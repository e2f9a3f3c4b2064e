/*
 * Keeps one unsent draft per conversation in a SharedPreferences file that is specific to the
 * current user account and company ID. Each entry is keyed by the conversation account and holds a
 * value of the form "millis-totype-content". setMessageDraft writes a draft or removes it, and
 * getDraft returns only the content part. getMessageNewWithDraft loads every draft, turns each
 * into a draft Message, swaps those drafts in for the matching non-service conversations in the
 * caller's list, and sorts the list newest first by its formatted time string. getDraftSpannable
 * builds the red-marked preview text.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageDraftUtil {

	private Context ctx;
	/**
	 * Only the base name; the constructor appends the account and company ID, so each
	 * account/company pair gets its own draft file.
	 */
	private String FileName="draft_message";

	public MessageDraftUtil(Context ctx1){
		ctx=ctx1;
		// For example, account "a" with company ID 3 gives the file "draft_messagea-3".
		FileName+=QIhuaAPP.getUserAccount(ctx)+"-"+QIhuaAPP.getContxtQihuajin(ctx).GetCompID();
	}

	private String getString(String key,String defValue){
		SharedPreferences p = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		return p.getString(key, defValue);
	}

	private void putString(String key,String value){
		SharedPreferences p = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so the draft is persisted before this method returns.
		editor.commit();
	}

	private void remove(String key){
		SharedPreferences p = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.remove(key);
		editor.commit();
	}
	
	private boolean contains(String key){
		SharedPreferences p = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
        return p.contains(key);
    }
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getAllMap(){
		SharedPreferences p = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		return (Map<String, Object>) p.getAll();
	}

	/**
	 * 将草稿存储的值（时间-type-内容）转换成消息，msgtype=0
	 * 
	 * @param Account
	 * @param draft
	 * @return
	 */
	private Message getMessageDraft(String Account, String draft) {
		if (!TextUtils.isEmpty(draft)) {
			// The value is split at the first two dashes only, so the content may itself contain
			// dashes: "1000-0-a-b" gives crtime "1000", type "0" and content "a-b".
			int index = draft.indexOf("-");
			if (index != -1) {
				String crtime = draft.substring(0, index);
				String rest = draft.substring(index + 1, draft.length());

				int index2 = rest.indexOf("-");
				String type = rest.substring(0, index2);
				String cont = rest.substring(index2 + 1, rest.length());

				Message message = new Message();
				message.isDraft = true;
				message.isservice = 0;
				message.account = Account;
				message.content = cont;
				message.fromuser = QIhuaAPP.getUserAccount(ctx);
				message.touser = Account;
				message.msgtype = 0;
				message.totype = Integer.valueOf(type);
				
				// totype 1 is looked up as a chat group; if no group is found the draft yields
				// null and is left out of the draft list.
				if (message.totype==1) {
					ChatGroup c = QIhuaAPP.getInstance().dbSevice()
							.GetChatGroupAccont(Account);
					if (c==null) {
						return null;
					}
					message.chatGroup=c;
				}else{
					message.userInfor=QIhuaAPP.getInstance().dbSevice().getUserInfor(Account);
				}
				 
				// The saved millis are formatted as zero-padded "yyyy-MM-dd HH:mm:ss", so plain
				// string comparison in the merge and in MessageComparator follows time order.
				message.crtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(Long.parseLong(crtime)));

				return message;
			}
		}
		return null;
	}

	/**
	 * 保存草稿，值为 时间-totype-内容
	 * 
	 * @param Account
	 * @param content
	 * @param totype
	 */
	private void addMessageDraft(String Account, String content, int totype) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// The stored time is the moment of saving, so re-saving a draft moves it to the top of the
		// sorted list.
		String crtime = System.currentTimeMillis() + "";
		String cont = crtime + "-" + totype + "-" + content;
		putString(Account, cont);
	}

	/**
	 * 移除草稿
	 * 
	 * @param Account
	 */
	private void removeMessageDraft(String Account) {
		remove(Account);
	}

	/**
	 * 设置草稿，内容为空时移除草稿
	 * @param account
	 * @param content
	 * @param totype
	 */
	public void setMessageDraft(String account, String content, int totype) {
		// Empty or null content deletes any stored draft instead of saving an empty one.
		if (TextUtils.isEmpty(content)) {
			removeMessageDraft(account);
		} else {
			addMessageDraft(account, content, totype);
		}
	}

	/**
	 * 获取草稿内容
	 * 
	 * @param account
	 * @return
	 */
	public String getDraft(String account) {
		String draft = getString(account,"");
		String str_draft = "";
		// A conversation with no stored draft yields "".
		if (TextUtils.isEmpty(draft)) {
			return "";
		}
		// 时间----type---内容
		int index = draft.indexOf("-");
		// The content is whatever follows the second dash; a value with no dash at all yields "".
		if (index != -1) {
			String rest = draft.substring(index + 1, draft.length());

			int index2 = rest.indexOf("-");

			str_draft = rest.substring(index2 + 1, rest.length());
		}

		return str_draft;
	}

	private List<Message> getAllMessageDraft() {
		List<Message> drafts = new ArrayList<Message>();
		// Only putString writes this file, so every value is cast to String before parsing.
		Map<String, Object> map = (Map<String, Object>) ctx.getSharedPreferences(FileName, ctx.MODE_PRIVATE).getAll();
		if (map != null && map.size() > 0) {
			Set<String> accounts = map.keySet();
			for (String account : accounts) {
				Message message = getMessageDraft(account,
						(String) map.get(account));
				if (message != null) {
					drafts.add(message);
				}

			}
		}
		return drafts;
	}
	
	
	/**
	 * Arguments are swapped to sort in descending order, so the newest crtime comes first.
	 */
	class MessageComparator implements Comparator<Message>{
		@Override
		public int compare(Message arg0, Message arg1) {
			return arg1.crtime.compareTo(arg0.crtime);
		}
		
	}

	/**
	 * 有草稿才有的数据被合并，没有的，还是之前的
	 * 
	 * @param messages
	 * @return
	 */
	public List<Message> getMessageNewWithDraft(List<Message> messages) {
		List<Message> drafts = getAllMessageDraft();
		if (drafts.size() == 0) {
			return messages;
		}
		
		List<Message> rm=new ArrayList<Message>();
		
		for (int i = 0; i < messages.size(); i++) {
			Message message = messages.get(i);
			// Only non-service messages whose account has a stored draft key are replaced.
			if (message.isservice == 0 && contains(message.account)) {
				Message draft = getMessageDraft(drafts, message.account);

				if (draft != null) {
					// The draft keeps the real message's MessageCont and takes the later of the
					// two times, so a draft saved before the newest message still sorts by that
					// message.
					draft.MessageCont=message.MessageCont;
					if (draft.crtime.compareTo(message.crtime)<0) {
						draft.crtime=message.crtime;
					}
				}
				rm.add(message);
			}
		}
		
		// The list passed in is changed in place. Every draft is appended, including drafts for
		// accounts that had no message in the list, and the result is then re-sorted.
		messages.removeAll(rm);
		messages.addAll(drafts);
		Collections.sort(messages, new MessageComparator());
		
		return messages;
	}

	/**
	 * A linear search that returns the first draft for the account, or null if there is none.
	 */
	private Message getMessageDraft(List<Message> drafts, String account) {
		for (Message message : drafts) {
			if (account.equals(message.account)) {
				return message;
			}
		}
		return null;
	}

	/**
	 * 获得草稿的数据，会让"[草稿]"标记变成红色
	 * 
	 * @param cont
	 * @return
	 */
	public static SpannableString getDraftSpannable(String cont) {
		// A space separates the marker from the content; the span covers only the 4-character
		// bracketed marker, from index 0 to 4.
		cont="[草稿] "+cont;
		SpannableString ss = new SpannableString(cont);
		// 草稿标记变色
		ss.setSpan(new ForegroundColorSpan(Color.RED), 0, "[草稿]".length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

}
