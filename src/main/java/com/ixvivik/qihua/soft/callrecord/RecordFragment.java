/*
 * Shows the call history of one call user inside CallPhoneDetailsActivity and lets the user redial
 * any entry. initData reads the records on a background thread using the activity's calluser. It
 * then posts to mHandler, so the list and its adapter are set on the main thread. RecordAdapter
 * draws each Call: its label, number visibility, colours and icon depend on topstn, videoflag,
 * SeeFlag, status and Outcall. Tapping a row with topstn 0 opens TongHuaActivity after service,
 * permission and network checks; any other row logs the call through the JNI and starts a system
 * dial intent.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class RecordFragment extends BaseFragment {
	private CallPhoneDetailsActivity mActivity;
	private ListView mListView;
	/**
	 * The same list instance is handed to the adapter; it is only cleared and refilled inside the
	 * posted runnable, so changes always happen on the main thread.
	 */
	ArrayList<Call> data = new ArrayList<Call>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The cast requires a CallPhoneDetailsActivity host, whose calluser field chooses which
		 // records are loaded.
		 mActivity = (CallPhoneDetailsActivity) getActivity();
		View view = inflater.inflate(R.layout.record_fragment, null);
		 mListView=(ListView) view.findViewById(R.id.recond_fragment_listview);
		 // This runs after mListView is assigned, because the posted runnable treats a null
		 // mListView as a destroyed view.
		 initData();
		return view;
	}
	
    @Override
    public void onDestroyView() {
    	// Nulling the list lets a load that finishes after the view is gone see this and skip
    	// binding.
    	mListView=null;
    	super.onDestroyView();
    }
    private void initData() {
    	new Thread(){
			public void run() {
				// The database read happens off the main thread; the result waits in temp until
				// the post runs.
				final ArrayList<Call> temp=mdbSevice.GetUserCallList(mActivity.calluser);
		        mdbSevice.GetCallByCallUser(mActivity.calluser);
		         mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// If the view was destroyed during the load, the result is dropped.
						if(mListView==null){
							return;
						}
						data.clear();
						data.addAll(temp);
						// A fresh adapter is built on every load rather than notifying an old one.
						mListView.setAdapter(new RecordAdapter(mActivity,data));	
					}
				});
					
			};
    	}.start();
		
	}
    class RecordAdapter extends BaseAdapter {
    	private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<Call> data;
    	   public RecordAdapter(Context context,ArrayList<Call> data) {
              this.mContext = context;
              this.data = data;
              this.mInflater = LayoutInflater.from(context);
        
   	}

   
		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return (data == null) ? 0 : data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			
			return arg0;
		}

		/**
		 * Returns true only when Mobile is non-empty and PhoneVisible(UserID, 0) returns nonzero;
		 * an empty Mobile returns false without calling the JNI.
		 */
		public boolean phoneVisibleflag(UserInfor userInfor)
		{
			if(!TextUtils.isEmpty(userInfor.Mobile))
			{
				int visble=mQihuaJni.PhoneVisible(userInfor.UserID, 0);
				
				if(0!=visble)
				{
					
					return true;
				}
				
			}
			
			return false;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			  ViewHolder holder;
	            // Only a new row is inflated and its views cached in a ViewHolder tag; a recycled
	            // row reuses the holder, so every field below must be set again.
	            if (convertView == null) {
	                convertView = mInflater.inflate(
	                        R.layout.record_fragment_item, null);
	                holder = new ViewHolder();
	                holder.rootRel=(RelativeLayout) convertView.findViewById(R.id.record_fragment_item_rootRel);
	                holder.time = (TextView) convertView
	                        .findViewById(R.id.record_fragment_item_timeText);
	                holder.tel = (TextView) convertView
	                        .findViewById(R.id.record_fragment_item_telText);
	                holder.address=(TextView) convertView
	                		.findViewById(R.id.record_fragment_item_addressText);
	                holder.isComeImage=(ImageView) convertView.findViewById(R.id.record_fragment_item_isComeImage);
	           		holder.duration = (TextView) convertView
	           				.findViewById(R.id.callphone_item_duration);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            // With userInfor present, the label and number depend on topstn, videoflag and
	            // SeeFlag; without it, the raw callnumber is shown with the phone label.
	            if(data.get(position).userInfor!=null){
	            	String time=ConUtil.timeFormat(data.get(position).calltime);
	            	// This text is replaced further down whenever calltime is not null.
	            	holder.time.setText(""+time);
	            	
	            	holder.address.setText(data.get(position).userInfor.Address);
	            	if(data.get(position).topstn == 0){
	            		if(data.get(position).videoflag==0) {
	    	            	holder.address.setTextColor(getActivity().getResources().getColor(R.color.red));
	    	            	// The mobile is shown only when SeeFlag is 1 and phoneVisibleflag
	    	            	// holds; otherwise tel is emptied, which hides it below.
	    	            	if(data.get(position).userInfor.SeeFlag == 1){
	    	            		if(phoneVisibleflag(data.get(position).userInfor))
	    	            			holder.tel.setText(data.get(position).userInfor.Mobile);
	    	            		else
	    	            			holder.tel.setText("");
	    	            	}else
	    	            		holder.tel.setText("");
	    	            	
	    	            	// Inside this branch topstn is already 0, so the else label is the one
	    	            	// applied.
	    	            	if(data.get(position).topstn == 1){
	    	            		holder.address.setText("【电话】");
	    	            	}else{
	    	            		holder.address.setText("【音频】");
	    	            	}
	    	            	holder.address.setTextColor(getActivity().getResources().getColor(R.color.blue));
	            		}else if(data.get(position).videoflag==1) {
	            			// Same visibility rule as the videoflag 0 case, but the row is
	            			// labelled as video.
	            			if(data.get(position).userInfor.SeeFlag == 1){
	    	            		if(phoneVisibleflag(data.get(position).userInfor))
	    	            			holder.tel.setText(data.get(position).userInfor.Mobile);
	    	            		else
	    	            			holder.tel.setText("");
	    	            	        }else
	    	            		holder.tel.setText("");
	    	            	        holder.address.setText("【视频】");
	            		}
	            		}
	            	
	            	else{
	            		// Rows with nonzero topstn always show the stored callnumber.
	            		holder.tel.setText(data.get(position).callnumber);
	            		holder.address.setText("【电话】");
	            	}
	            	// An empty number collapses the view; VISIBLE must be set otherwise, since a
	            	// recycled row may still be GONE.
	            	if(holder.tel.getText().equals("")){
	    				holder.tel.setVisibility(View.GONE);
	    			}else{
	    				holder.tel.setVisibility(View.VISIBLE);
	    			}
	            }else{
	            	holder.tel.setText(data.get(position).callnumber);
	            	holder.address.setText("【电话】");
	            	holder.tel.setVisibility(View.VISIBLE);
	            }
	            
	            // This overrides the earlier time text with StringUtils.getNewsData formatting.
	            if(data.get(position).calltime != null){
	            	String time=StringUtils.getNewsData(data.get(position).calltime);
	                holder.time.setText(time);
	            }
	            
	            // For topstn 0, status 1 colours the number red and statuses 0, 2 and 3 blue. The
	            // icon is then chosen by Outcall and status; for example Outcall 1 with status 1
	            // gives tonghua_hongsebochu and red text.
	            if(data.get(position).topstn == 0){
	            	 if(data.get(position).status == 0){
			               holder.tel.setTextColor(getActivity().getResources().getColor(R.color.blue));	
			             
			            }else if(data.get(position).status == 1){
			            	 holder.tel.setTextColor(getActivity().getResources().getColor(R.color.red));
			            }else if (data.get(position).status == 2) {
			            	 holder.tel.setTextColor(getActivity().getResources().getColor(R.color.blue));
			            }else if (data.get(position).status == 3) {
			            	holder.tel.setTextColor(getActivity().getResources().getColor(R.color.blue));
							
						}
	            	 // Outcall 0 selects the boru drawables and Outcall 1 the bochu drawables; any
	            	 // other Outcall value falls back to tonghua_hongsebochu.
	            	 if(data.get(position).Outcall == 0)
	 		        {
	 		        	if(data.get(position).status == 0){
	 			        	 holder.isComeImage.setImageResource(R.drawable.tonghua_lvseboru);
	 			         }else if(data.get(position).status == 1){
	 			        	holder.isComeImage.setImageResource(R.drawable.tonghua_hongsheboru);
	 			         }else if (data.get(position).status == 2) {
	 			        	holder.isComeImage.setImageResource(R.drawable.tonghua_hongsheboru);
	 			         }
	 		        }else if (data.get(position).Outcall == 1) {
	 		        	 if(data.get(position).status == 0){
	 			        	  holder.isComeImage.setImageResource(R.drawable.tonghua_lvsebochu);
	 			         }else if(data.get(position).status == 1){
	 			        	  holder.isComeImage.setImageResource(R.drawable.tonghua_hongsebochu);
	 			         }else if (data.get(position).status == 2) {
	 			        	  holder.isComeImage.setImageResource(R.drawable.tonghua_hongsebochu);
	 					}
					}else {
						holder.isComeImage.setImageResource(R.drawable.tonghua_hongsebochu);
					}
	 		       
	            	
	            	holder.isComeImage.setVisibility(View.VISIBLE);
	            }else{
	            
	        		// For other rows, defaults are set first and then overridden: Outcall 1 gives
	        		// the green bochu icon in blue; otherwise the green boru icon is set, switched
	        		// to the red one with red text when status is 3.
	        		if (data.get(position).Outcall == 1) {
	        			  holder.isComeImage.setImageResource(R.drawable.tonghua_lvsebochu);
	        			  holder.tel.setTextColor(mContext.getResources().getColor(R.color.blue));
	    					  
					}else{
						  holder.isComeImage.setImageResource(R.drawable.tonghua_lvseboru);
						  holder.tel.setTextColor(mContext.getResources().getColor(R.color.blue));
						if(data.get(position).status == 3){
							   holder.isComeImage.setImageResource(R.drawable.tonghua_hongsheboru);
							   holder.tel.setTextColor(mContext.getResources().getColor(R.color.red));
						}
					}
	            }
	            // Utility.secToTime turns the stored duration into display text.
	            holder.duration.setText(Utility.secToTime(data.get(position).duration));
	            holder.duration.setVisibility(View.VISIBLE);

	              // The listener is replaced on every bind so that it captures the row's current
	              // position.
	              holder.rootRel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(data.get(position).topstn == 0){

								// Service 6 must be both supported and creatable; if either call
								// returns 0, an alert is shown and the call stops.
								if((0==mQihuaJni.SupportService(6))||(0==mQihuaJni.AuthServiceCreate(6))){
									new UIAlertView().show(null, "您未开通此服务","知道了",  "", new UIAlertView.AlertCallBack() {
										@Override
										public void onCallBack(boolean isOK) {
											
											
											return;
										}
										
									}, getActivity());
									return;
								}
								
								// Without a JNI instance the click does nothing.
								if(QihuaJni.getInstance(QIhuaAPP.getInstance())==null)
								{
									return; 
								}
								// Recording must be available to WebRtcAudioRecord; otherwise a
								// toast asks the user to check the permission.
								if(!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance()))
								{
									
									ConUtil.showToast(getActivity(), "请确认录音权限是否已经打开");
									return;
								}
								NetWorkUtil netWorkUtil = new NetWorkUtil();
								String networkType = netWorkUtil.getCurrentNetworkType();
								// On 2G or 3G a confirmation dialog appears and the call starts
								// only if isOK; any other network type starts it straight away.
								if (networkType.equals("3G") || networkType.equals("2G")){
									UIAlertView alert=new UIAlertView();
									alert.show("", "此网络状况下可能通话效果不好，继续拨打吗？",
											"取消", "确定", new UIAlertView.AlertCallBack() {

												@Override
												public void onCallBack(
														boolean isOK) {
													if (isOK) {
														Intent intent=new Intent(getActivity(), TongHuaActivity.class);
														// The contact goes in as "user", and "video" is
														// added only when videoflag is 1.
														intent.putExtra("user", data.get(position).userInfor);
														if(data.get(position).videoflag == 1){
															intent.putExtra("video", "1");
														}
														startActivity(intent);
													} 
												}

											}, getActivity());
									
								}else{
									Intent intent=new Intent(getActivity(), TongHuaActivity.class);
									intent.putExtra("user", data.get(position).userInfor);
									if(data.get(position).videoflag == 1){
										intent.putExtra("video", "1");
									}
									startActivity(intent);
								}
							
								
							}else{
								// The call is logged through WriteCall on its own thread, running
								// alongside the dial. The name comes from userInfor when present
								// and otherwise from callname.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										String name = null;

										if(data.get(position).userInfor != null){
											name=data.get(position).userInfor.Name;
										}else{
											name = data.get(position).callname;
										}
										QihuaJni.getInstance(QIhuaAPP.getInstance()).WriteCall(data.get(position).calluser,name, data.get(position).callnumber);
										
								}}).start();
								// ACTION_CALL needs the CALL_PHONE permission; any exception from
								// building or starting the intent is caught and only printed.
								try {
								
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_CALL);
									// A number longer than 11 characters is replaced with the
									// contact's Mobile. This writes into the list entry, so later
									// binds show the new number. Without userInfor the number is
									// dialed as it is.
									if(data.get(position).callnumber.length() > 11 && data.get(position).userInfor != null){
										data.get(position).callnumber = data.get(position).userInfor.Mobile;
									}
									intent.setData(Uri.parse("tel:"+ data.get(position).callnumber));
									getActivity().startActivity(intent);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
	            return convertView;
		}
		
		
		
		/**
		 * Caches the row's child views in the convertView tag, so findViewById runs once per
		 * inflated row.
		 */
		class ViewHolder {
            TextView time;
            TextView tel;
            TextView address;
            ImageView isComeImage;
            TextView duration;
            RelativeLayout rootRel;
        }
	}
}
