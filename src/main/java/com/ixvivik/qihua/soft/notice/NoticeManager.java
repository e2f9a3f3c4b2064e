/*
 * Builds and sends an announcement or a notice through the native QihuaJni layer. It checks
 * connectivity, creates the message, optionally marks it as a draft, attaches images and a
 * recording, sets recipients, and then calls the matching send function. Most steps that report
 * zero stop the process with a toast and return false. The created message ID is kept in a field
 * that the helper methods read, so they depend on the create call running first.
 */
package com.ixvivik.qihua.soft.notice;

import android.content.Context;
import android.widget.Toast;

import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

public class NoticeManager {
	private Context context;
	private QihuaJni mQihuaJni;
	/**
	 * Set by each create call and read by every helper below.
	 */
	private int notifyID = 0;
	public static final int ANNOUNCE = 100;
	public static final int NOTICE = 200;
	public NoticeManager(Context mContext,QihuaJni mJni) {
		this.context = mContext.getApplicationContext();
		this.mQihuaJni = mJni;
	}
	
	public boolean setDraft(Notice notice,int noticeType){
		return sendNotify(notice,noticeType,true);
	}
	
	public boolean sendNotify(Notice notice,int noticeType){
		return sendNotify(notice,noticeType,false);
	}
	
	private boolean sendNotify(Notice notice,int noticeType,boolean IsDraft){
		if (!ConUtil.isConn(context)) {
			return false;
		}
		// If noticeType matches neither constant, notifyID keeps the value from the previous call.
		if(noticeType == ANNOUNCE){
			notifyID = mQihuaJni.CreateMsgBoard(notice.Subject + "",notice.Summary + "", notice.isZan + 0,notice.toptime + "");			
		}else if(noticeType == NOTICE){
			notifyID = mQihuaJni.CreateMsgNotice(notice.Subject,notice.Summary, notice.isQueRen,
					notice.isHuifu, notice.isZan,notice.toptime);
		}
		
		if(IsDraft){
			mQihuaJni.SetDraft(notifyID);
		}
		
		if(!sendImg(notice)){
			Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}else if (!sendRecord(notice)) {
			Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(setReciveDepts() == 0){
			Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}else if (setReciveUsers(notice) == 0 && !IsDraft) {
			Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		int sending = 0;
		if(noticeType == ANNOUNCE){
			sending = mQihuaJni.SendMsgBoard(notifyID);
		}else if(noticeType == NOTICE){
			sending = mQihuaJni.SendMsgNotice(notifyID);
		}
		
		if (sending == 0) {
			if (IsDraft) {
				Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			}
			return false;
		}else{
			return true;
		}
	}
	
   private boolean sendImg(Notice notice){
	   boolean sendImgFlag = true;
	   if(null != notice && null != notice.imgPaths && notice.imgPaths.size() > 0){
		   for(int index = 0;index < notice.imgPaths.size();index++){
			   // Every image is attempted even after one fails, and the result is false if any
			   // call returned 0.
			   if(0 == mQihuaJni.AddPictrueFile(notifyID, notice.imgPaths.get(index))){
				   sendImgFlag = false;
			   }
		   }
	   }
	   return sendImgFlag;
   }
	
	private boolean sendRecord(Notice notice){
		// Returns true when there is no recording to attach, and otherwise only when AddRecordFile
		// returns nonzero.
		return notice == null || notice.soundPath == null
				|| notice.soundPath.length() <= 0
				|| mQihuaJni.AddRecordFile(notifyID, notice.soundPath) != 0;
	}
	
	private int setReciveDepts(){
		// Always passes an empty department string, and a zero result aborts the send.
		return mQihuaJni.SetRecvDepartment(notifyID, "");
	}
	
	private int setReciveUsers(Notice notice){
		int sendUserFlag = 0;
		// With a null recvusers this returns 0.
		if(null != notice.recvusers){
			sendUserFlag = mQihuaJni.SetRecvUsers(notifyID, notice.recvusers);
		}
		return sendUserFlag;
	}
	
}
