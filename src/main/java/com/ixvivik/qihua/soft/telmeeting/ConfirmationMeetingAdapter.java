/*
 * Shows the meeting's candidate participants, which are held in the activity's arrayList, and lets
 * the user toggle each person in the activity's MapSelecet set of accounts, up to 8 of them. For
 * each selected company member, the user can also choose which of up to four phone numbers to
 * dial. getView binds the rows, while row clicks and radio clicks update MapSelecet and keep the
 * activity's select-all checkBox in step. selectedRadio keeps each row's chosen radio button id
 * between rebinds, and getSelectedTel later reads it to build the dial string through the native
 * NewConfUser call.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfirmationMeetingAdapter extends BaseAdapter{
	private ConfirmationMeetingInforAcitvity mAcitvity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	//标识
	private int MyUserID;
	private UserInfor userInfor;
	
	private HashMap<Integer, String> tels = new HashMap<Integer, String>();
	/**
	 * Keyed by list position rather than by account, with a radio button view id as the value. It
	 * is filled either by a radio click or by the first-visible-number default in setRadioVisible
	 * or getSelectedTel.
	 */
	private Map<Integer, Integer> selectedRadio = new HashMap<Integer, Integer>(); // 每个人对应的 选择的号码
    /**
     * mUserInfor is the host, whose account itemChecked refuses to deselect. mMyUserID is compared
     * with each member's UserID in getView to show the host label.
     */
    public ConfirmationMeetingAdapter(ConfirmationMeetingInforAcitvity atc,int mMyUserID,ArrayList<String> list,UserInfor mUserInfor) {
        mAcitvity = atc;
        
        userInfor = mUserInfor;// 主持人 userInfor
        MyUserID = mMyUserID;// 主持人用户ID
        
        // Universal Image Loader options: moren_icon is shown while loading, for an empty URI and
        // on failure, images are cached in memory and on disc, and RGB_565 halves the bytes per
        // pixel compared with ARGB_8888.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.moren_icon)
        .showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon)
        .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();

    }
    /**
     * Reads the activity's list on every call, so changes made there appear after
     * notifyDataSetChanged.
     */
    public int getCount() {
        return mAcitvity.arrayList.size();
    }
    public Object getItem(int position) {
        return mAcitvity.arrayList.get(position);
    }
    public long getItemId(int position) {
        return position;
    }
    /**
     * Uses the view-holder pattern: a new row is inflated only when there is nothing to recycle,
     * and its views are looked up once and stored as the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewhold = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.meeting_confirm_item, null);

            viewhold = new ViewHold();
            viewhold.rootRel = (RelativeLayout)convertView.findViewById(R.id.meeting_confirm_item_rootRel);
            viewhold.imgHead = (ImageView)convertView.findViewById(R.id.imgHead);
            viewhold.txtHead = (TextView)convertView.findViewById(R.id.txtHead);
            viewhold.txtPostion = (TextView)convertView.findViewById(R.id.txtPostion);
            viewhold.txtPost = (TextView)convertView.findViewById(R.id.txtPost);
            viewhold.txt_compere = (TextView)convertView.findViewById(R.id.txt_compere);
            viewhold.checkBox = (ImageView) convertView.findViewById(R.id.img_select);
            viewhold.radioGroup = (RadioGroup) convertView.findViewById(R.id.radio_group);
            viewhold.radioButton_mobile = (RadioButton) convertView.findViewById(R.id.radio_btn_mobile);
            viewhold.radioButton_phone2 = (RadioButton) convertView.findViewById(R.id.radio_btn_phone2);
            viewhold.radioButton_phone3 = (RadioButton) convertView.findViewById(R.id.radio_btn_phone3);
            viewhold.radioButton_phone4 = (RadioButton) convertView.findViewById(R.id.radio_btn_phone4);
            viewhold.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            viewhold.tv_phone2 = (TextView) convertView.findViewById(R.id.tv_phone2);
            viewhold.tv_phone3 = (TextView) convertView.findViewById(R.id.tv_phone3);
            viewhold.tv_phone4 = (TextView) convertView.findViewById(R.id.tv_phone4);
            convertView.setTag(viewhold);
        } else {
            viewhold = (ViewHold) convertView.getTag();
        }
        
        // Recycled rows may still show the previous person's numbers, so every radio and label is
        // hidden first. Only setRadioVisible shows them again, so outside people and members
        // without a local record keep them hidden.
        viewhold.radioButton_mobile.setVisibility(View.GONE);
        viewhold.radioButton_phone2.setVisibility(View.GONE);
        viewhold.radioButton_phone3.setVisibility(View.GONE);
        viewhold.radioButton_phone4.setVisibility(View.GONE);
        viewhold.tv_mobile.setVisibility(View.GONE);
        viewhold.tv_phone2.setVisibility(View.GONE);
        viewhold.tv_phone3.setVisibility(View.GONE);
        viewhold.tv_phone4.setVisibility(View.GONE);
		
		// The anonymous click listener below captures these, so they must be final.
		final ViewHold  viewHold = viewhold;
        final int pos=position;

        // Uses the record cached on the list item if there is one. Otherwise it is loaded from the
        // database just below.
        UserInfor infor = mAcitvity.arrayList.get(position).userInfor;
        
        viewHold.txt_compere.setText("");
        viewHold.txtPostion.setText("");
        // isincompany 0 marks a company member. Any other value is treated as an outside contact,
        // which gets the app icon and its account shown in place of the department.
        if(mAcitvity.arrayList.get(position).isincompany==0){//公司成员
			if(infor == null)
			{
				// The lookup result is cached on the list item, so later binds and getSelectedTel
				// skip the database. A null result stays null and is looked up again next time.
				infor = mAcitvity.dbSevice.getUserInfor(mAcitvity.arrayList.get(position).Account);
				mAcitvity.arrayList.get(position).userInfor = infor;
			}
			if(infor == null)
			{
				viewHold.imgHead.setImageResource(R.drawable.pic_default_round);
				viewHold.txtHead.setText(mAcitvity.arrayList.get(position).name);
				viewHold.txtPost.setText("");
			}
			else {
			// The image URL is the server prefix chosen by getSeverUrl for this icon, followed by
			// the icon path. The result is cropped to a circle.
			Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(infor.user_icon)+infor.user_icon)
					.placeholder(R.drawable.pic_default_round)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHold.imgHead);
			if(infor.UserID == MyUserID)
			{
				viewHold.txtHead.setText(infor.Name);
				viewHold.txt_compere.setText("主持人");
			}
			else {
				viewHold.txtHead.setText(infor.Name);
				viewHold.txt_compere.setText("");
			}

			// The department line is rebuilt from the database on every bind.
			viewHold.txtPostion.setText(mAcitvity.dbSevice.getUserDeptStrAll(infor.UserID));

			// Positions longer than 9 characters are cut. For example, a 12-character title shows
			// its first 9 characters plus "...", while a 9-character title is shown whole.
			if(infor !=null && infor.Position.length()>9)
			{
			    viewHold.txtPost.setText(infor.Position.substring(0, 9)+"...");
			}
			else {
			    viewHold.txtPost.setText(infor.Position);
			}
			// Visibility and the checked radio are settled before fresh listeners are attached. A
			// new listener is created on each bind, so it always carries the current position and
			// holder.
			setRadioVisible(viewHold,infor,position);

			viewHold.radioButton_mobile.setOnClickListener(new RadioButtonClickListener(position,viewHold));
			viewHold.radioButton_phone2.setOnClickListener(new RadioButtonClickListener(position,viewHold));
			viewHold.radioButton_phone3.setOnClickListener(new RadioButtonClickListener(position,viewHold));
			viewHold.radioButton_phone4.setOnClickListener(new RadioButtonClickListener(position,viewHold));
			}
		}
		else {
			viewHold.imgHead.setImageResource(R.drawable.qihua_app_icon);
			viewHold.txtHead.setText(mAcitvity.arrayList.get(position).name);
			viewHold.txtPostion.setText(mAcitvity.arrayList.get(position).Account);
		}
        // The checkbox image reflects membership of MapSelecet by account.
        viewHold.checkBox.setTag(position);
        if (mAcitvity.MapSelecet.contains(mAcitvity.arrayList.get(position).Account)) {
            viewHold.checkBox.setBackgroundResource(R.drawable.xzlxr_xz_hl);// 选中
        } else {
            viewHold.checkBox.setBackgroundResource(R.drawable.xzlxr_xz_nor); //未选中
        }
		//  有电话 但是不可见情况
	     if(infor !=null && !mAcitvity.isPhoneVisible(infor)){
			 viewHold.checkBox.setBackgroundResource(R.drawable.xzlxr_xz_nor); //未选中
		 }
		 // Tapping anywhere on the row toggles selection through itemChecked.
		 viewHold.rootRel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                itemChecked(pos,viewHold);
            }
        });
        return convertView;
    }

	/**
	 * 选择与会人员
	 * @param position
	 * @param viewHold
	 */
	private void itemChecked(int position,ViewHold viewHold)
    {
		//主持人不能删除
        if (mAcitvity.arrayList.get(position).Account.equals(userInfor.Account)) {
            // The host's row never changes state. It is only redrawn.
            notifyDataSetChanged();
            return;
        }
		// 需要判断 选中的电话号码/座机/未空 是否可见情况。
		UserInfor inforChecked = null;
		// Starts as true, so outside contacts and members with no database record pass the
		// visibility check. For members, the record is read fresh from the database rather than
		// taken from the cached userInfor.
		boolean canCheked=true;
		if(mAcitvity.arrayList.get(position).isincompany==0)
        {
            inforChecked = mAcitvity.dbSevice.getUserInfor(mAcitvity.arrayList.get(position).Account);
			if(inforChecked!=null){
				canCheked = mAcitvity.isPhoneVisible(inforChecked);
			}
			if(!canCheked){
                mAcitvity.showToast("电话号码不可见");
                return;
            }

        }
		
		if(inforChecked!=null && !mAcitvity.isPhoneVisible(inforChecked))
		{
			viewHold.checkBox.setBackgroundResource(R.drawable.xzlxr_xz_nor); //未选中
		}
		
        // Clicking a selected account removes it; clicking an unselected one adds it.
        if (mAcitvity.MapSelecet.contains(mAcitvity.arrayList.get(position).Account)) {
			
            // 移除选择
            mAcitvity.MapSelecet.remove(mAcitvity.arrayList.get(position).Account);
            viewHold.checkBox.setBackgroundResource(R.drawable.xzlxr_xz_nor);//未选中
        } else {

			// Adding is refused with a toast once the set holds 8 accounts. Removing is always
			// allowed.
			if(mAcitvity.MapSelecet.size()>=8)
			{
				ConUtil.showToast(mAcitvity, "您选择的人数已超过最大人数");
				return;
			}
			mAcitvity.MapSelecet.add(mAcitvity.arrayList.get(position).Account);
            // 添加选择
            viewHold.checkBox.setBackgroundResource(R.drawable.xzlxr_xz_hl);
        }

		// The select-all box is checked only when every list entry is selected, for example 5 of
		// 5. Otherwise it is cleared.
		if (mAcitvity.MapSelecet.size() == mAcitvity.arrayList.size()) {
            mAcitvity.checkBox.setChecked(true);
        } else {
            mAcitvity.checkBox.setChecked(false);
        } 
        MLog.i("aaa", "MapSelecet=="+mAcitvity.MapSelecet.size());
        // The rebind lets setRadioVisible give a newly selected row its default number, or clear
        // the radio of a row that was just deselected.
        notifyDataSetChanged();
    }

	/**
	 * Handles one phone radio. The row's position and holder are fixed when the listener is
	 * created in getView.
	 */
	class RadioButtonClickListener implements View.OnClickListener{
		int position ;
		ViewHold viewHold;
		public RadioButtonClickListener(int pos,ViewHold ViewHoldParam) {
			super();
			this.position = pos;
			this.viewHold = ViewHoldParam;
		}

		@Override
		public void onClick(View v) {
			// The choice is stored before any check, so a number picked on an unselected row is
			// remembered and reused once that row is selected.
			selectedRadio.put(position, v.getId()); 

			// 没有选择任何电话号码 则不选中 当前item
			if(viewHold.radioGroup.getCheckedRadioButtonId()==-1){
				return;
			}

			// 如果此项未选中，则选中
			if(!mAcitvity.MapSelecet.contains(mAcitvity.arrayList.get(position).Account)) {
				// At the 8-account limit, clicking a radio does not add the person and shows no
				// toast.
				if (mAcitvity.MapSelecet.size() >= 8) {
					return;
				}
				// 保存的元素为账号
				mAcitvity.MapSelecet.add(mAcitvity.arrayList.get(position).Account);
				viewHold.checkBox.setBackgroundResource(R.drawable.xzlxr_xz_hl);
			}

			// Keeps the select-all box in step, using the same rule as itemChecked.
			if (mAcitvity.MapSelecet.size() == mAcitvity.arrayList.size()) {
				mAcitvity.checkBox.setChecked(true);
			} else {
				mAcitvity.checkBox.setChecked(false);
			}

		}
	}

	/**
	 * 设置选中按钮是否可见
	 */
	private void setRadioVisible(ViewHold viewHold,UserInfor infor,int position){
		// Each number is offered only when it is non-empty and the native PhoneVisible(UserID,
		// type) returns 1. Types 0, 2, 3 and 4 are checked for Mobile, Phone1, Phone2 and Phone3.
		// Note the naming offset in the views: Phone1 appears under radio_btn_phone2 and
		// tv_phone2, and so on.
		boolean isPhoneVisible = false;
		boolean phone1Visible = false;
		boolean phone2Visible = false;
		boolean phone3Visible = false;
		//当手机号码不为空,并且当次在会议中是可见的
		if(!TextUtils.isEmpty(infor.Mobile) && QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(infor.UserID,0)==1)
		{
			isPhoneVisible = true;
		}
		// 当次在会议中是可见的
		if(!TextUtils.isEmpty(infor.Phone1) &&  QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(infor.UserID,2)==1)
		{
			phone1Visible = true;
		}
		// 当次在会议中是可见的
		if(!TextUtils.isEmpty(infor.Phone2) && QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(infor.UserID,3)==1)
		{
			phone2Visible = true;
		}
		// 当次在会议中是可见的
		if(!TextUtils.isEmpty(infor.Phone3) && QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(infor.UserID,4)==1)
		{
			phone3Visible = true;
		}
		//通讯录中可见，（需要联系方式当次在会议中也是可见的）
		if(isPhoneVisible){
			viewHold.radioButton_mobile.setVisibility(View.VISIBLE);
			viewHold.tv_mobile.setVisibility(View.VISIBLE);
			viewHold.tv_mobile.setText(infor.Mobile);
		}
		else{
			viewHold.radioButton_mobile.setVisibility(View.GONE);
			viewHold.tv_mobile.setVisibility(View.GONE);
		}
		
		if(phone1Visible){
			viewHold.radioButton_phone2.setVisibility(View.VISIBLE);
			viewHold.tv_phone2.setVisibility(View.VISIBLE);
			viewHold.tv_phone2.setText(infor.Phone1);
		}
		else{
			viewHold.radioButton_phone2.setVisibility(View.GONE);
			viewHold.tv_phone2.setVisibility(View.GONE);
		}
		
		if(phone2Visible){
			viewHold.radioButton_phone3.setVisibility(View.VISIBLE);
			viewHold.tv_phone3.setVisibility(View.VISIBLE);
			viewHold.tv_phone3.setText(infor.Phone2);
		}
		else{
			viewHold.radioButton_phone3.setVisibility(View.GONE);
			viewHold.tv_phone3.setVisibility(View.GONE);
		}
		
		if(phone3Visible){
			viewHold.radioButton_phone4.setVisibility(View.VISIBLE);
			viewHold.tv_phone4.setVisibility(View.VISIBLE);
			viewHold.tv_phone4.setText(infor.Phone3);
		}
		else{
			viewHold.radioButton_phone4.setVisibility(View.GONE);
			viewHold.tv_phone4.setVisibility(View.GONE);
		}

		// buttons
		if(mAcitvity.MapSelecet.contains(mAcitvity.arrayList.get(position).Account)){
			if(selectedRadio.get(position)!=null) {
                viewHold.radioGroup.check(selectedRadio.get(position)); // 默认选中哪一项
            }else{
				if(isPhoneVisible){
					viewHold.radioGroup.check(R.id.radio_btn_mobile);
					selectedRadio.put(position, R.id.radio_btn_mobile); // 默认是选中第一项
				}else if(phone1Visible){
					viewHold.radioGroup.check(R.id.radio_btn_phone2);
					selectedRadio.put(position, R.id.radio_btn_phone2);
				}else if(phone2Visible){
					viewHold.radioGroup.check(R.id.radio_btn_phone3);
					selectedRadio.put(position, R.id.radio_btn_phone3);
				}else if(phone3Visible){
					viewHold.radioGroup.check(R.id.radio_btn_phone4);
					selectedRadio.put(position, R.id.radio_btn_phone4);
				}
			}
		}else{
			// Unselected rows show no chosen number, but their stored choice in selectedRadio is
			// kept.
			viewHold.radioGroup.clearCheck();
		}

    }

	/**
	 * Walks the list in order and folds each selected entry into a string through NewConfUser,
	 * starting from "". With nothing selected, the result is "".
	 */
	public String getSelectedTel(){
		int count  = mAcitvity.arrayList.size();
		String tel = "";
		for(int i = 0;i<count ;i++){
			SelectMeetingPerson  infor = mAcitvity.arrayList.get(i);
			// 选中时 才取电话号码
			if(mAcitvity.MapSelecet.contains(infor.Account)){
				//同事
				if(infor.isincompany==0)
				{
					// Reuses or fills the same cached record that getView uses.
					UserInfor memberUser =  infor.userInfor;
					if(memberUser ==null){
						memberUser = mAcitvity.dbSevice.getUserInfor(infor.Account);
						infor.userInfor = memberUser;
					}
					// Without a local record the account itself is dialled, as for people outside
					// the company.
					if(memberUser ==null){
						tel = QIhuaAPP.getInstance().getQIhuaJni().NewConfUser(tel,infor.Account,infor.Account);
						continue;
					}
					// Covers a selected member whose row was never bound while selected, such as
					// one added by select-all and scrolled out of view. The same first-visible
					// priority as setRadioVisible applies.
					if(selectedRadio.get(i)==null){
					        boolean isPhoneVisible = false;
							boolean phone1Visible = false;
							boolean phone2Visible = false;
							boolean phone3Visible = false;
							//当手机号码不为空,并且当次在会议中是可见的
							if(!TextUtils.isEmpty(memberUser.Mobile) && QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(memberUser.UserID,0)==1)
							{
								isPhoneVisible = true;
							}
							// 当次在会议中是可见的
							if(!TextUtils.isEmpty(memberUser.Phone1) &&  QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(memberUser.UserID,2)==1)
							{
								phone1Visible = true;
							}
							// 当次在会议中是可见的
							if(!TextUtils.isEmpty(memberUser.Phone2) && QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(memberUser.UserID,3)==1)
							{
								phone2Visible = true;
							}
							// 当次在会议中是可见的
							if(!TextUtils.isEmpty(memberUser.Phone3) && QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(memberUser.UserID,4)==1)
							{
								phone3Visible = true;
							}
							if(isPhoneVisible){
								selectedRadio.put(i, R.id.radio_btn_mobile);
							}else if(phone1Visible){
								selectedRadio.put(i, R.id.radio_btn_phone2);
							}else if(phone2Visible){
								selectedRadio.put(i, R.id.radio_btn_phone3);
							}else if(phone3Visible){
								selectedRadio.put(i, R.id.radio_btn_phone4);
							}
					}
					// Copies the chosen number and writes selectedType back to the list item: 1
					// for Mobile, 2 for Phone1, 3 for Phone2 and 4 for Phone3.
					String number= "";
					switch(selectedRadio.get(i)){
						case R.id.radio_btn_mobile:
							number =  memberUser.Mobile;
							infor.selectedType = 1;
							 break;
						case R.id.radio_btn_phone2:
							number = memberUser.Phone1;
							infor.selectedType = 2;
							break;
						case R.id.radio_btn_phone3:
							number = memberUser.Phone2;
							infor.selectedType = 3;
							break;
						case R.id.radio_btn_phone4:
							infor.selectedType = 4;
							number = memberUser.Phone3;
							break;
					}
					// Passes in the string built so far, the account and the chosen number. The
					// returned string becomes the new accumulator.
					tel = QIhuaAPP.getInstance().getQIhuaJni().NewConfUser(tel,memberUser.Account,number);
				}
				// 非公司成员
				else
				{
					// For outside contacts, the account stands in for both the account and the
					// number dialled.
					tel = QIhuaAPP.getInstance().getQIhuaJni().NewConfUser(tel,infor.Account,infor.Account);
				}
			}
		}
		return tel;
	}
    /**
     * Holds one row's views so that a recycled row skips findViewById. The radio and label named
     * phone2 to phone4 display Phone1 to Phone3.
     */
    public class ViewHold {
        public ImageView imgHead;
        public ImageView checkBox;
        public TextView txtHead;
        public TextView txtPostion;
        public TextView txtPost;
        public TextView txt_compere;  //主持人
        public RelativeLayout rootRel;
        public RadioGroup radioGroup;
        public RadioButton radioButton_mobile,radioButton_phone2,radioButton_phone3,radioButton_phone4;
		public TextView tv_mobile,tv_phone2,tv_phone3,tv_phone4;
    }
    
}
