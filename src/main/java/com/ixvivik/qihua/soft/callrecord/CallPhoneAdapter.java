/*
 * Binds a list of call records to call-log rows and filters them by keyword. The adapter keeps two
 * lists: rawData holds every record and data holds the rows currently shown. getNewData builds a
 * filtered copy of rawData into data and stores the keyword, which getView then highlights in each
 * row's phone text. getView recycles rows through ViewHolder, builds a phone string prefixed with
 * the call type, and shows either an avatar or a coloured initial badge. It also sets direction
 * icons and text colour from topstn, Outcall and status, while row, long-press and right-image
 * taps are passed with the row position to the VoIPofMoreActivity given to the constructor.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Random;

public class CallPhoneAdapter extends BaseAdapter {
	private ArrayList<Call> data;
	private ArrayList<Call> rawData;
	private Context mContext;
	private VoIPofMoreActivity mCallPhoneFragment;
	private LayoutInflater mInflater;
	private String matchStr;

	public CallPhoneAdapter(Context mContext, ArrayList<Call> arrayList,
			VoIPofMoreActivity mCallPhoneFragment) {
		super();
		this.mContext = mContext;
		this.data = arrayList;
		// data and rawData start as the same list object, so setRawData also changes the shown
		// rows until getNewData gives data a separate filtered list.
		this.rawData = arrayList;
		this.mCallPhoneFragment = mCallPhoneFragment;
	}

	/**
	 * Replaces the full record set in place and refreshes the list; data is not reset, so after a
	 * search the shown rows stay the filtered list until getNewData runs again.
	 */
	public void setRawData(ArrayList<Call> data) {
		rawData.clear();
		rawData.addAll(data);
		notifyDataSetChanged();
	}

	/******
	 * 搜索数据
	 *****/
	public void getNewData(String keyword) {
		// Matching is a plain substring test over rawData, so each search starts from the full
		// set. An empty keyword matches every record because contains("") is true. Records without
		// userInfor match on calluser, the others on the account.
		ArrayList<Call> strings = new ArrayList<Call>();
		for (int i = 0; i < rawData.size(); i++) {
			if (null == rawData.get(i).userInfor) {
				if (rawData.get(i).calluser.contains(keyword))// 模糊匹配
				{
					strings.add(rawData.get(i));
				}
			} else {
				String str = "";
				str += rawData.get(i).userInfor.Account;
				if (str.contains(keyword))// 模糊匹配
				{
					strings.add(rawData.get(i));
				}
			}

		}

		// Only data is replaced; rawData stays whole for later searches, and the keyword is kept
		// so getView can highlight it.
		data = strings;
		matchPhone(keyword);// 高亮显示

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null data list counts as empty, so the list shows no rows instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever a search changes the shown rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		mInflater = LayoutInflater.from(parent.getContext());
		if (convertView == null) {
			// A row is inflated once and its child views are cached in a ViewHolder stored as the
			// tag; recycled views reuse it, so every view below must be set again on each bind.
			convertView = mInflater.inflate(R.layout.callphone_item, null);
			holder = new ViewHolder();
			holder.rootRel1 = (RelativeLayout) convertView
					.findViewById(R.id.callphone_item_root1);
			holder.rootRel2 = (RelativeLayout) convertView
					.findViewById(R.id.callphone_item_root2);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.callphone_item_iconImage);
			holder.name = (TextView) convertView
					.findViewById(R.id.callphone_item_nameText);
			holder.number = (TextView) convertView
					.findViewById(R.id.callphone_item_numberText);
			holder.tel = (TextView) convertView
					.findViewById(R.id.callphone_item_telText);
			holder.time = (TextView) convertView
					.findViewById(R.id.callphone_item_timeText);
			holder.isComeImage1 = (ImageView) convertView
					.findViewById(R.id.callphone_item_isComeImage1);
			holder.isComeImage2 = (ImageView) convertView
					.findViewById(R.id.callphone_item_isComeImage2);
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.callphone_item_rightImage);
			holder.rightImage2 = (ImageView) convertView
					.findViewById(R.id.callphone_item_rightImage2);
			holder.duration = (TextView) convertView
					.findViewById(R.id.callphone_item_duration);
			holder.imagetext = (TextView) convertView.findViewById(R.id.imagetext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.time.setText(StringUtils.getNewsData(data.get(position)
				.calltime));
		String phone = "";
		// The prefix marks the call type: with topstn 0 it is [音频] for videoflag 0, [视频] for
		// videoflag 1 and nothing for other values; any other topstn gives [电话].
		if (data.get(position).topstn == 0) {
			if (data.get(position).videoflag == 0) {
				phone += "[音频] ";
			} else if (data.get(position).videoflag == 1) {
				phone += "[视频] ";
			}
		}else{
			phone += "[电话] ";
		}
		// The number part: with no userInfor it is callnumber. When phoneVisibleVoip passes,
		// SeeFlag 1 adds Mobile for topstn 0 or callnumber otherwise, and any other SeeFlag adds
		// nothing. When phoneVisibleVoip fails, callnumber is added. Example: topstn 0, videoflag
		// 2 and a visible user with SeeFlag 0 leave phone empty, so the tel view is hidden.
		if (data.get(position).userInfor == null) {
			phone += data.get(position).callnumber;
		}else {
			if (phoneVisibleVoip(data.get(position).userInfor)) {
				if (data.get(position).userInfor.SeeFlag == 1) {
					if (data.get(position).topstn == 0) {
						phone += data.get(position).userInfor.Mobile;
					} else {
						phone += data.get(position).callnumber;
					}
				}
			}else {
				phone += data.get(position).callnumber;
			}
		}
		
		

		if (TextUtils.isEmpty(phone)) {
			holder.tel.setVisibility(View.GONE);
		} else {
			holder.tel.setVisibility(View.VISIBLE);
			// The stored keyword is wrapped in a bold coloured font tag and rendered with
			// Html.fromHtml; for example, keyword 138 in "[电话] 13800" shows 138 in bold.
			if (null != matchStr && phone.contains(matchStr)) {
				holder.tel.setText(Html.fromHtml(phone.replace(matchStr,
						"<font color=\"#4cc1d2\"><b>" + matchStr + "</b></font>")));
			}else {
				holder.tel.setText(Html.fromHtml(phone));
			}
			// This red is only a default; the direction and status branches below set the colour
			// again for most records.
			holder.tel.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		// 动态获取的头像是网络图片
		UserInfor userInfor = data.get(position).userInfor;
		// Records with a user show the network avatar and hide the text badge; records without one
		// show a text badge on a coloured background.
		if (userInfor != null) {
			holder.rootRel1.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.rootRel2.setVisibility(View.GONE);
			holder.imagetext.setVisibility(View.GONE);
			// The image URL is the prefix returned by getSeverUrl for this icon followed by the
			// icon value itself, cropped to a circle, with moren_icon shown while it loads.
			Glide.with(QIhuaAPP.getInstance())
					.load(QIhuaAPP.getSeverUrl(userInfor.user_icon)
							+ userInfor.user_icon)
					.placeholder(R.drawable.moren_icon)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					.into(holder.icon);
		} else {
			holder.rootRel1.setVisibility(View.VISIBLE);
			holder.rootRel2.setVisibility(View.GONE);
			holder.imagetext.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
			// Only the last of getCount() draws is kept, so the badge colour is picked again on
			// each bind and is not tied to the record. nextInt(10) gives 0 to 9, and % 6 folds 6
			// to 9 onto cases 0 to 3; for example, 7 gives 1 and a green badge.
			Random ra = new Random();
			int randomnum = 0;
			for (int i = 0; i < getCount(); i++) {
				randomnum = ra.nextInt(10);
			}
			switch (randomnum % 6) {
			case 0:
				holder.imagetext.setBackgroundResource(R.drawable.color_blue);
				break;
			case 1:
				holder.imagetext.setBackgroundResource(R.drawable.color_green);
				break;
			case 2:
				holder.imagetext
						.setBackgroundResource(R.drawable.color_light_blue);
				break;
			case 3:
				holder.imagetext.setBackgroundResource(R.drawable.color_orange);
				break;
			case 4:
				holder.imagetext.setBackgroundResource(R.drawable.color_yellow);
				break;
			case 5:
				holder.imagetext.setBackgroundResource(R.drawable.color_pink);
			}
		}
		
		String name = "";
		String str = "";
		// An empty callname falls back to the phone contact name for callnumber when there is no
		// userInfor, or to userInfor.Name when there is one, and the badge shows 无. Otherwise the
		// badge shows the first character of callname.
		if (data.get(position).callname.length() == 0) {
			if (data.get(position).userInfor == null) {
				InsertPhone insertPhone = new InsertPhone();
				name = insertPhone.getContactNameByPhoneNumber(mContext,
						data.get(position).callnumber);
			} else {
				name = data.get(position).userInfor.Name;
			}
			str = "无";
		} else {
			name = data.get(position).callname;
			str = name.substring(0, 1);
		}
		// The call count follows the name in parentheses, e.g. a name with count 3 reads "name
		// (3)".
		holder.name.setText(name + " (" + data.get(position).count + ")");
		holder.imagetext.setText(str);
		// For topstn 0 the icon follows Outcall (0 incoming, 1 outgoing) and status (0 green, 1 or
		// 2 red). Other Outcall or status values set no icon, so a recycled row keeps the icon it
		// had before.
		if (data.get(position).topstn == 0) {
			if (data.get(position).Outcall == 0)// in
			{
				if (data.get(position).status == 0) {
					holder.isComeImage1
							.setImageResource(R.drawable.tonghua_lvseboru);
					holder.isComeImage2
							.setImageResource(R.drawable.tonghua_lvseboru);
				} else if (data.get(position).status == 1) {
					holder.isComeImage1
							.setImageResource(R.drawable.tonghua_hongsheboru);
					holder.isComeImage2
							.setImageResource(R.drawable.tonghua_hongsheboru);
				} else if (data.get(position).status == 2) {
					holder.isComeImage1
							.setImageResource(R.drawable.tonghua_hongsheboru);
					holder.isComeImage2
							.setImageResource(R.drawable.tonghua_hongsheboru);
				}
			} else if (data.get(position).Outcall == 1) {
				if (data.get(position).status == 0) {
					holder.isComeImage1
							.setImageResource(R.drawable.tonghua_lvsebochu);
					holder.isComeImage2
							.setImageResource(R.drawable.tonghua_lvsebochu);
				} else if (data.get(position).status == 1) {
					holder.isComeImage1
							.setImageResource(R.drawable.tonghua_hongsebochu);
					holder.isComeImage2
							.setImageResource(R.drawable.tonghua_hongsebochu);
				} else if (data.get(position).status == 2) {
					holder.isComeImage1
							.setImageResource(R.drawable.tonghua_hongsebochu);
					holder.isComeImage2
							.setImageResource(R.drawable.tonghua_hongsebochu);
				}
			}
			// Text colour for topstn 0: status 1 is red; 0, 2 and 3 are blue; any other value
			// keeps the red default set earlier.
			if (data.get(position).status == 0) {
				holder.tel.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			} else if (data.get(position).status == 1) {
				holder.tel.setTextColor(mContext.getResources().getColor(
						R.color.red));
			} else if (data.get(position).status == 2) {
				holder.tel.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			} else if (data.get(position).status == 3) {
				holder.tel.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}
		} else {
			// For other topstn values only Outcall 1 counts as outgoing, and every other value is
			// shown as incoming. Status 3 turns an incoming row red.
			if (data.get(position).Outcall == 1) {
				holder.isComeImage1
						.setImageResource(R.drawable.tonghua_lvsebochu);
				holder.isComeImage2
						.setImageResource(R.drawable.tonghua_lvsebochu);
				holder.tel.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			} else {
				holder.isComeImage1
						.setImageResource(R.drawable.tonghua_lvseboru);
				holder.isComeImage2
						.setImageResource(R.drawable.tonghua_lvseboru);
				holder.tel.setTextColor(mContext.getResources().getColor(
						R.color.blue));
				if (data.get(position).status == 3) {
					holder.isComeImage1
							.setImageResource(R.drawable.tonghua_hongsheboru);
					holder.isComeImage2
							.setImageResource(R.drawable.tonghua_hongsheboru);
					holder.tel.setTextColor(mContext.getResources().getColor(
							R.color.red));
				}
			}
		}
		// 列表条目点击事件
		holder.rootRel1.setOnClickListener(new RootRelClick(position));
		// New listeners capture the current position on each bind, because a recycled row may now
		// show a different record.
		holder.rootRel2.setOnClickListener(new RootRelClick(position));
		holder.rootRel1.setOnLongClickListener(new RootRelLongClick(position));// 添加长按监听
		holder.rootRel2.setOnLongClickListener(new RootRelLongClick(position));// 添加长按监听
		// 电话点击事件
		holder.rightImage.setOnClickListener(new RightImageClick(position));
		holder.rightImage2.setOnClickListener(new RightImageClick(position));

		if (data.get(position).duration == 0) {
			holder.duration.setVisibility(View.GONE);
		} else {
			holder.duration.setText(Utility.secToTime(data.get(position).duration));
			holder.duration.setVisibility(View.GONE);
			holder.duration.setTextColor(mContext.getResources().getColor(
					R.color.red));
		}

		return convertView;
	}

	/**
	 * Forwards a tap on either row root to the activity's onItemClick with the bound position.
	 */
	class RootRelClick implements View.OnClickListener {
		int position;

		public RootRelClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			mCallPhoneFragment.onItemClick(position);
		}
	}

	class RootRelLongClick implements View.OnLongClickListener {
		int position;

		public RootRelLongClick(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so no ordinary click follows it.
			mCallPhoneFragment.onItemLongClick(position);
			return true;
		}
	}

	class RightImageClick implements View.OnClickListener {
		int position = 0;

		public RightImageClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Forwards a tap on either right-hand image to the activity with the bound position.
			mCallPhoneFragment.onRightImageClick(position);
		}
	}

	class ViewHolder {
		RelativeLayout rootRel1;
		RelativeLayout rootRel2;
		ImageView icon;
		TextView name;
		TextView number;
		TextView tel;
		TextView time;
		ImageView isComeImage1;
		ImageView isComeImage2;
		ImageView rightImage;
		ImageView rightImage2;
		TextView duration;
		TextView imagetext;
	}

	/**
	 * Sets the string that getView highlights; null turns highlighting off. It does not refresh
	 * the list, so a caller must call notifyDataSetChanged afterwards, as getNewData does.
	 */
	public void matchPhone(String myStr) {
		this.matchStr = myStr;
	}
	
	/**
	 * Returns true only when the user has a non-empty Mobile and the native PhoneVisible call for
	 * the UserID with 0 returns nonzero; an empty Mobile skips the native call.
	 */
	public boolean phoneVisibleVoip(UserInfor ui){
		boolean ret=false;
		if(!TextUtils.isEmpty(ui.Mobile)){
			if(0!=QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(ui.UserID, 0)){
				ret= true;
			}
		}
		return ret;
	}
}
