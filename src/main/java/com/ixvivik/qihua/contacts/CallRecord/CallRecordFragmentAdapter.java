/*
 * Binds Call records to rows of the call history list and starts a phone call from a row's call
 * icon. getView reuses or inflates the row, shows a Glide-loaded avatar when the call has
 * userInfor and an initial badge otherwise, fills in name and number, and wires the call button.
 * The list reference is held directly, so setList with the fragment's own list just triggers
 * notifyDataSetChanged. Clicking the icon hands the call to QihuaJni.WriteCall on a new thread and
 * fires an ACTION_CALL intent through the adapter's context.
 */
package com.ixvivik.qihua.contacts.CallRecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Random;

public class CallRecordFragmentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Call> list=new ArrayList<Call>();
	public CallRecordFragmentAdapter(ArrayList<Call> list, Context context){
		this.list=list;
        this.context = context;
	}

	public void setList(ArrayList<Call> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return  list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			// A row is inflated only when the ListView has no recycled view to hand back.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_call_record, parent,false);
		}
		ImageView headImage = (ImageView) BaseViewHolder.get(convertView, R.id.imgHead);
		TextView txtContet = (TextView) BaseViewHolder.get(convertView, R.id.txtContet);
		TextView txtName = (TextView) BaseViewHolder.get(convertView, R.id.txtName);
		final 	TextView contact_imagetext= (TextView)  BaseViewHolder.get(convertView,R.id.contact_imagetext);

		ImageView imgCall =  (ImageView) BaseViewHolder.get(convertView, R.id.imgCall);
        final Call calls  = list.get(position);
		if(calls.userInfor!=null){
			contact_imagetext.setVisibility(View.GONE);
			headImage.setVisibility(View.VISIBLE);
			// The avatar URL is the prefix from getSeverUrl for user_icon followed by user_icon
			// itself; moren_icon shows while loading and the image is passed through
			// GlideCircleTransform.
			Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(calls.userInfor.user_icon)+calls.userInfor.user_icon).placeholder(R.drawable.moren_icon)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headImage);
		}else{
			contact_imagetext.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the avatar's space in the layout while the badge
			// shows.
			headImage.setVisibility(View.INVISIBLE);
		}

		// background colour of the initial badge is picked at random
		Random random=new Random();
		// The loop overwrites size on each pass, so only the last draw (0 to 9) counts; for
		// example size 8 gives 8%6 = 2, a light blue badge, and draws 6 to 9 wrap onto cases 0 to
		// 3.
		int size=0;
		for (int i=0;i<getCount();i++){
			size=random.nextInt(10);
		}
		switch (size%6) {
			case 0:
				contact_imagetext.setBackgroundResource(R.drawable.color_blue);
				break;
			case 1:
				contact_imagetext.setBackgroundResource(R.drawable.color_green);
				break;
			case 2:
				contact_imagetext.setBackgroundResource(R.drawable.color_light_blue);
				break;
			case 3:
				contact_imagetext.setBackgroundResource(R.drawable.color_orange);
				break;
			case 4:
				contact_imagetext.setBackgroundResource(R.drawable.color_yellow);
				break;
			case 5:
				contact_imagetext.setBackgroundResource(R.drawable.color_pink);
				break;
		}


		final String callname;
		// An empty callname falls back to the linked user's Name, or to 无 when there is none, and
		// the badge shows 无; otherwise the badge shows the first character of callname.
		if(calls.callname.length()==0) {
            if(calls.userInfor==null) {
                callname = "无";
            }else {
                callname = calls.userInfor.Name;
            }
            contact_imagetext.setText("无");
		}else {
			callname = calls.callname;
            contact_imagetext.setText(calls.callname.substring(0,1));
		}
		final String callnumber = calls.callnumber;
		txtName.setText(callname);
        txtContet.setText(callnumber);
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on its own thread so the native write does not hold up launching
						// the dialer.
						QihuaJni.getInstance(QIhuaAPP.getInstance()).WriteCall(calls.calluser,callname,calls.callnumber);
					}
				}).start();
                try {
                    Intent intent_call = new Intent();
                    intent_call.setAction(Intent.ACTION_CALL);
					// A number containing m is replaced by userInfor.Mobile; this writes into the
					// shared Call object, so the row shows and dials the new number from then on.
					if(calls.callnumber.contains("m")){
						calls.callnumber = calls.userInfor.Mobile;
					}
                    intent_call.setData(Uri.parse("tel:" + calls.callnumber));
                    // ACTION_CALL dials at once; any exception while starting it is caught and
                    // printed, so a failed start does not crash the list.
                    context.startActivity(intent_call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		return convertView;
	}
}
