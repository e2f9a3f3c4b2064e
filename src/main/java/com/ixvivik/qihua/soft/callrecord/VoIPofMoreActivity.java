/*
 * Lists every stored call record and handles each row's tap, long press and right image.
 * refrushDatas runs on a background thread from onCreate, from each onResume and after a delete.
 * It first copies duration and status from the system call history into the newest record when
 * that record's number is shorter than 12 characters. It then reloads the list and hands it to the
 * UI thread. onItemClick makes the same checks as RecordFragment's row click, plus a network
 * check, and calls switchToTonghua for topstn 0 rows.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ClassUtils;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class VoIPofMoreActivity extends BaseActivity implements View.OnClickListener{

	 RelativeLayout  titleleft;
	    
	    TextView titlecontext;
	    RelativeLayout  titleright;
	    private ListView mListView;
	    private CallPhoneAdapter mCallPhoneAdapter;
	    /**
	     * The adapter holds this same instance; reloads refill it in place and then notify the
	     * adapter.
	     */
	    private ArrayList<Call> data = new ArrayList<Call>();
		private ImageView empty_view;
	    private Handler mhHandler = new Handler();
	

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_voip_more);
	 initView();

	 // onResume also calls refrushDatas, so the first display loads twice.
	 refrushDatas();
}

private void initView() {
	titleleft=(RelativeLayout) findViewById(R.id.title_layout_leftRel);
	titleright=(RelativeLayout) findViewById(R.id.title_layout_rightRel);
	titleleft.setOnClickListener(this);
	titlecontext=(TextView) findViewById(R.id.title_layout_title);
	titlecontext.setText("通话记录");
	mListView=(ListView) findViewById(R.id.callphone_listview);
	empty_view=(ImageView) findViewById(R.id.empty_view);
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.title_layout_leftRel:
		finish();
		break;

	default:
		break;
	}
}
private void refrushDatas() {
	new Thread(){
		public void run() {
					ArrayList<Call> calls = dbSevice.dataGetCallList();
					
					// Only index 0 is checked: an 11-character number is synced, a 12-character
					// one is not. The call-history duration and status are written back by the
					// record's ID.
					if(calls.size()>0){
						if(calls.get(0).callnumber.length() < 12){
							
							ContentResolver resolver = getContentResolver();
							
							Call call = ClassUtils.getCallHistoryList(VoIPofMoreActivity.this,resolver,calls.get(0).callnumber);
								
							dbSevice.updateCallState(calls.get(0).ID,call.duration, call.status);
							}
					}
					
					
				    // The list is read again so that the sync above is included.
				    final ArrayList<Call > temp= dbSevice.dataGetCallList();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A null result leaves the previous rows in place.
							if(temp!=null){
								 data.clear();
								 data.addAll(temp);
							 }
							  // The adapter is built once, with this activity as its click target;
							  // empty_view appears when the list is empty.
							  if(mCallPhoneAdapter==null)
								 {
								        
									 mCallPhoneAdapter=new CallPhoneAdapter(VoIPofMoreActivity.this,data,VoIPofMoreActivity.this);
									  mListView.setAdapter(mCallPhoneAdapter);
									  mListView.setEmptyView(empty_view);
									
								 }
								 else
								 {
									 mCallPhoneAdapter.notifyDataSetChanged();
								 }
						}
					});
		};
	}.start();
}

public void onItemClick(final int position) {
	if(data.get(position).topstn == 0){
		// A result of 0 means no connection, so a toast is shown and nothing is dialled.
		if(Utility.isNetworkAvailable(VoIPofMoreActivity.this) == 0){
			ConUtil.showToast(VoIPofMoreActivity.this, "网络未连接，请打开网络");
			return;
		}
		
		if((0==mQihuaJni.SupportService(6))||(0==mQihuaJni.AuthServiceCreate(6))){
			new UIAlertView().show(null, "您未开通此服务","知道了",  "", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean isOK) {
					
					
					return;
				}
				
			}, this);
			return;
		}
		
		
		if(QihuaJni.getInstance(QIhuaAPP.getInstance())==null)
		{
			return; 
		}
		if(!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance()))
		{
			
			ConUtil.showToast(VoIPofMoreActivity.this, "请确认录音权限是否已经打开");
			return;
		}
		NetWorkUtil netWorkUtil = new NetWorkUtil();
		String networkType = netWorkUtil.getCurrentNetworkType();
		if (networkType.equals("3G") || networkType.equals("2G")){
			UIAlertView alert=new UIAlertView();
			alert.show("", "此网络状况下可能通话效果不好，继续拨打吗？",
					"取消", "确定", new UIAlertView.AlertCallBack() {

						@Override
						public void onCallBack(
								boolean isOK) {
							if (isOK) {
								switchToTonghua(data.get(position).userInfor,data.get(position).calluser,data.get(position).videoflag);
							} 
						}

					}, this);
			
		}else{
			switchToTonghua(data.get(position).userInfor,data.get(position).calluser,data.get(position).videoflag);
		}
	} else{
		
		
		// The call is logged on a separate thread, using the contact's Name when there is one and
		// otherwise callname.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String name = null;
				
				if(data.get(position).userInfor != null){
					name=data.get(position).userInfor.Name;
				}else{
					name = data.get(position).callname;
				}
				
				mQihuaJni.WriteCall(data.get(position).calluser,name, data.get(position).callnumber);
				
		}}).start();
		
		
		try {
		
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			// A number longer than 11 characters is replaced with the contact's Mobile and written
			// back into the list entry.
			if(data.get(position).callnumber.length() > 11 && data.get(position).userInfor != null){
				data.get(position).callnumber = data.get(position).userInfor.Mobile;
			}
			intent.setData(Uri.parse("tel:"+ data.get(position).callnumber));
			startActivity(intent);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
}

/**
 * "video" is always set to the text of video, for example 0 gives "0". With no UserInfor, calluser
 * is passed as "calling" instead of "user". FLAG_ACTIVITY_NEW_TASK is added.
 */
private void switchToTonghua(UserInfor user, String calluser,int video) {
	Intent intent1=new Intent(VoIPofMoreActivity.this, TongHuaActivity.class);
	intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intent1.putExtra("video",""+video);
	if(user == null){
		intent1.putExtra("calling", calluser);
	}else{
		intent1.putExtra("user", user);
	}
	if(video == 1){
		intent1.putExtra("video", "1");
	}
	startActivity(intent1);
}

/**
 * After the user confirms, the records are deleted by calluser and the list is reloaded.
 */
public void onItemLongClick(final int position) {
	new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
		
		@Override
		public void onCallBack(boolean isOK) {
			if(isOK){
				dbSevice.DeleteCallphone(data.get(position).calluser);
				refrushDatas();
			}
			
		}
	}, this);

}

public void onRightImageClick(final int position) {
	// The details screen opens only for a non-null, non-empty calluser, and it receives both
	// calluser and userInfor.
	if (data.get(position).calluser != null && data.get(position).calluser.length() != 0) {
		startActivity(new Intent(this,
				CallPhoneDetailsActivity.class).putExtra(
						"calluser", data.get(position).calluser)
						.putExtra("user", data.get(position).userInfor));
	}
}

@Override
protected void onResume() {
	super.onResume();
	// Reloading on every resume keeps the list in line with database changes made while the
	// activity was hidden.
	refrushDatas();
}
}
