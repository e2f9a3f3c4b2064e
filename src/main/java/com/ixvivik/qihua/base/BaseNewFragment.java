/*
 * Abstract fragment base that splits the ViewInit hooks across the lifecycle: initData runs in
 * onCreate, and the view hooks run in onActivityCreated, once the host activity exists. JNI
 * callback registration is paired with removal in onDetach, and mHandler forwards its messages to
 * handleMessage.
 */
package com.ixvivik.qihua.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;

public abstract class BaseNewFragment extends Fragment implements CommonCallBack,ViewInit{
	public QihuaJni mQihuaJni;
	public DBSevice dbSevice;
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			BaseNewFragment.this.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQihuaJni=QIhuaAPP.getInstance().getQIhuaJni();
		mQihuaJni.addCallback(this);
		dbSevice=QIhuaAPP.getInstance().dbSevice();
		// Runs before any view exists, so it must not touch views.
		initData();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so subclasses look up their views here rather than in onCreate.
		initViewFromXML();
		fillView();
		initListener();
	}

	@Override
	public void HanderRecvMsg(int type, int param1, int param2,
			String strSMSId, String strAddr, String strTime) {
	}
	
	@Override
	public void onDetach() {
		mQihuaJni.removeCallBack(this);
		super.onDetach();
	}
	protected void handleMessage(Message msg){
		
	}

}
