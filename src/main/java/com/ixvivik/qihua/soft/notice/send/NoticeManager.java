/*
 * Builds and sends notices through the native QihuaJni object, and resolves notice recipients from
 * the local database. A notice is sent in this order: a create call stores its ID in notifyID,
 * then pictures, sound, department, users and document are attached under that ID, and then it is
 * sent. The attach and send calls all read the shared notifyID, so creation must come first.
 * Drafts take the same path but are marked as drafts before the attachments are added.
 */
package com.ixvivik.qihua.soft.notice.send;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 创建公告管理类
 * */
public class NoticeManager {	
	/**
	 * Holds the ID returned by the last create call. Two sends overlapping on one manager would
	 * overwrite each other's ID.
	 */
	private int notifyID = 0;
	private Context context;
	private QihuaJni mQihuaJni;
	public static final int ANNOUNCE = 100; //公告
	public static final int NORMAL_NOTICE = 200; //一般通知
	private DBSevice dbSevice;
	public static final int MEETING_NOTICE = 300; //会议通知
	public static final int ACTIVITY_NOTICE = 400; //活动通知
	public static final int SEND_SUCCESS_OR_FAIl = 111;
	public static final int SAVE_SUCCESS_OR_FAIL = 222;
	public static int isSendorSave = 0;
	public NoticeManager(Context c,QihuaJni jni,DBSevice dbSevice) {
		context = c.getApplicationContext();
		this.mQihuaJni = jni;
		this.dbSevice = dbSevice;
	}
	/**
	 * 设置为草稿
	 * @param notice 信息
	 * @param type 类型
	 * @return 是否成功
	 */
	public boolean setDraft(Notice notice,int type){
		// Unlike a real send, a draft is allowed to have no receivers.
		return sendNotify(notice, type, true);
	}
	/**
	 * 发送通知的统一入口
	 * 
	 * @param type
	 *            通知类型：公告，一般通知，会议通知，活动通知
	 * @return 是否发送成功 true成功，false失败
	 */
	public boolean sendNotify(Notice notice,int type) {
		return sendNotify(notice, type, false);
	}
	
	private boolean sendNotify(Notice notice ,int type, boolean isDraft){
		// With no connection this returns false at once, with no toast and no native call.
		if(!ConUtil.isConn(context)){
			return false;
		}
		if( type == NoticeManager.ANNOUNCE ){//公告
			notifyID = mQihuaJni.CreateMsgBoard(""+notice.Subject,  ""+notice.Summary, notice.isZan +0, ""+notice.toptime);
		}else if( type == NoticeManager.NORMAL_NOTICE  || type == NoticeManager.ACTIVITY_NOTICE || type == NoticeManager.MEETING_NOTICE) {
			notifyID = mQihuaJni.CreateMsgNotice(notice.Subject, notice.Summary, notice.isQueRen, notice.isHuifu, notice.isZan, notice.toptime);
			// Extension type is 0 for a normal notice, 1 for a meeting and 2 for an activity.
			int exttype = 0;
			if(type == NoticeManager.ACTIVITY_NOTICE){
				exttype = 2;
			}else if(type == NoticeManager.MEETING_NOTICE){
				exttype = 1;
			}
			mQihuaJni.SetNoticeExtInfo(notifyID, exttype, notice.startTime, notice.stopTime, notice.answerTime, notice.place, notice.ConfType, notice.ConfManager);
		}
		// Marking the draft happens before any attachment is added.
		if(isDraft){
			mQihuaJni.SetDraft(notifyID);
		}
		// Each step below shows the same toast on failure and stops. The created message is then
		// left unsent.
		if(!sendImg(notice)){
			Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;	
		}
		if (!sendRecord(notice)) {
			Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(setReciveDepts() == 0){
			Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		// A receiver count of 0 fails only a real send. A draft with no receivers continues.
		if(setReciveUsers(notice) == 0 && !isDraft){
			Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!setDocFile(notice)){
			Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		int reval= 0;
		if( type == NoticeManager.ANNOUNCE ){
			reval = mQihuaJni.SendMsgBoard(notifyID);
		}else if( type == NoticeManager.NORMAL_NOTICE   || type == NoticeManager.ACTIVITY_NOTICE || type == NoticeManager.MEETING_NOTICE){
			reval = mQihuaJni.SendMsgNotice(notifyID);
		}
		// A native send result of 0 means failure. The toast says save or send depending on the
		// draft flag.
		if(reval == 0){
			if(isDraft){
				Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}
	/**
	 * 设置附件
	 */
	private boolean setDocFile(Notice notice){
		// Having no document is not an error.
		if(notice == null ||notice.localDocFile == null ){
			return true;
		}
		int result = mQihuaJni.SetDocFile(notifyID, notice.localDocFile);
		if(result == 0){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 添加图片
	 * @param notice 信息
	 */
	private boolean sendImg(Notice notice) {
		boolean result = true;
       if (notice != null && notice.imgPaths != null && notice.imgPaths.size() > 0) {
    	   // Every picture is tried even after one fails. For example, with three paths where the
    	   // second returns 0, all three are attempted and false is returned.
    	   for (int i = 0; i < notice.imgPaths.size(); i++) {
        	  int reslt =  mQihuaJni.AddPictrueFile(notifyID, notice.imgPaths.get(i));
        	  if(reslt == 0){
        		  result = false;
        	  }
           }
       }
		return result;
	}
    /**
     * 发送语音
     * @param notice 信息
     */
	private boolean sendRecord(Notice notice) {
		if (notice != null && notice.soundPath != null && notice.soundPath.length() > 0) {
			File file = new File(notice.soundPath);
			// A missing file is reported to native code as size 0. The length is cast to int.
			long size = 0;
			if(file.exists()){
				size = file.length();
			}
			int reul = mQihuaJni.SetRecordFile(notifyID, notice.soundPath, (int) size, notice.audioduration); 
			if(reul == 0){
				return false;
			}else{
				return true;
			}
		}
		return true;
	}
   /**
    * 设置接收部门，为空 
    */
	private int setReciveDepts() {
		// The department is always an empty string, so receivers come only from the user list.
		return mQihuaJni.SetRecvDepartment(notifyID, "");
	}
	/**
	 * 设置接收人
	 * @param notice 信息 
	 */
    private int setReciveUsers(Notice notice) {
		if (notice.recvusers != null) {
			return mQihuaJni.SetRecvUsers(notifyID, notice.recvusers);
		}
		// Null recvusers gives 0, which makes a non-draft send fail.
		return 0;
	}
    /**
     * 获取接收人
     * @param notice 信息
     * @param msgtype 消息类型
     * @param noticetype 公告类型
     */
    public ArrayList<UserInfor> getRecvUsers( Notice notice, int msgtype,int noticetype) {
		ArrayList<UserInfor> list = new ArrayList<UserInfor>() ;
		if(notice != null  && !TextUtils.isEmpty(notice.recvusers)){
			// Entries are comma-separated. When msgtype is 3 they are user names; otherwise they
			// are numeric IDs, and a non-numeric entry makes parseInt throw NumberFormatException.
			String[] users = notice.recvusers.split(",");
			for (int j = 0; j < users.length; j++) {
				String uname = users[j];
				UserInfor userInfor = null;
				if(  msgtype == 3){ //接收人按用户名查找
					userInfor = dbSevice.getUserInfor(uname,false);
				}else{
					userInfor = dbSevice.getUserInfor(Integer.parseInt(uname));
				}
				// Users not found are skipped, and list.contains drops duplicates.
				if(userInfor != null && !list.contains(userInfor)){
					list.add(userInfor);
				}

			}
		}
		// If an announcement resolves no receivers, for example recvusers "7,9" matching no rows,
		// the list becomes every employee of the company.
		if(noticetype == ANNOUNCE && list.size() == 0) {  //公告，未指定接收人 接收人为所有人
			ArrayList<UserInfor> all = dbSevice.getAllEmpoyeesList(mQihuaJni.GetCompID());
			for (UserInfor userInfor : all) {
				if(userInfor != null){
					list.add(userInfor);
				}
			}
		}
		return list;
	}
    /**
     * 文件大小不能超出服务器端
     * @param filepath 文件路径
     */
	public boolean isFileOutOfSize(String filepath) {  //文件大小不能超出服务器端
		long filesize = 0;
		// An empty path counts as size 0.
		if(!TextUtils.isEmpty(filepath)){
			File file = new File(filepath);
			filesize = file.length();
		}
		long maxsize = mQihuaJni.GetMaxFileSize();
		// A maxsize of 0 means no limit. With a maxsize of 1000, a 1500-byte file returns true.
		if (maxsize != 0 && filesize > maxsize) {
			return true;
		}
		return false;
	}
	
	
	
	
}
