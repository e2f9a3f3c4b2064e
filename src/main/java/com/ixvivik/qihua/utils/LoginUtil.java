/*
 * A shared instance over SharedUtil stores a password per account and company under the key
 * "mobile-compID", plus a per-user, per-company flag recording whether the loading screen was
 * shown. It also tracks which of nine startup request ids have finished, so that login counts as
 * complete only when all of them have reported.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

/**
 * 用来判断登录成功标志 必须符合 任何账号或则默认企业 登录成功后需要接收到 其他登录所需请求成功的通知
 */
public class LoginUtil {

	private static LoginUtil sInstance;

	private SharedUtil sharedUtil;

	/**
	 * Ids of finished startup requests. It is emptied by resetFinishList and filled by
	 * isAllFinish.
	 */
	private ArrayList<Integer> list = new ArrayList<>();

	public static LoginUtil getInstance() {
		if (sInstance == null) {
			sInstance = new LoginUtil();
		}
		return sInstance;
	}

	private LoginUtil() {
		sharedUtil = new SharedUtil(QIhuaAPP.getInstance());
	}

	/**
	 * 账号企业密码数据缓存
	 * 
	 * @param compID
	 * @param mobile
	 * @param password
	 */
	public void saveUserCompany(int compID, String mobile,
			String password) {
		sharedUtil.saveStringValue(mobile + "-" + compID, password);
	}

	/**
	 * Returns null when no password is stored for this account and company.
	 */
	public UserInfor getUserCompany(int comid, String mobile) {
		String psw = sharedUtil.getStringValueByKey(mobile + "-" + comid);
		
		if (!TextUtils.isEmpty(psw)){
			UserInfor userInfor = new UserInfor();
			userInfor.Mobile = mobile;
			userInfor.CompID = comid;
			userInfor.Password = psw;
			return userInfor;
		}
		return null;
	}
	
	/**
	 * 删除当前账号选择企业信息
	 * @param userName
	 * @param comid
	 */
	public synchronized void deleteUserCompany(String userName,int comid){
		sharedUtil.removeSharePreferences(userName + "-" + comid);
	}

	/**
	 * 是否已经显示过正在加载的界面
	 * @return
	 */
	public boolean hasLoadingMsg() {
		// The key is built from the current user name and that user's company, so each
		// account-company pair has its own flag.
		String userName = Save.getUserInforName(QIhuaAPP.getInstance());
		int compID = Save.getCompID(QIhuaAPP.getInstance(), userName);
		return sharedUtil.getBooleanValueByKey("loading-"+userName+"-"+compID);
	}
	
	/**
	 * 把加载过的数据设置成true
	 */
	public void setHasLoadingMsg() {
		String userName = Save.getUserInforName(QIhuaAPP.getInstance());
		int compID = Save.getCompID(QIhuaAPP.getInstance(), userName);
		sharedUtil.saveBooleanValue("loading-"+userName+"-"+compID, true);
	}
	
	/**
	 * 在initdata请求接口发送之前要把数据清空
	 */
	public void resetFinishList(){
		list.clear();
	}
	
	/**
	 * 验证是否全部成功
	 * @param methodid
	 * @return
	 */
	public boolean isAllFinish(int methodid){
		// Only the nine listed ids are recorded, and duplicates are not filtered. After a reset,
		// eight distinct ids return false and the ninth returns true.
		switch (methodid) {
		case 200003:
		case 200004:
		case 200015:
		case 200023:
		case 200032:
		case 200307:
		case 200600:
		case 200620:
		case 200700:
			list.add(methodid);
			break;
		}
		
		if (list.size()>=9)
			return true;
		else
			return false;			
	}

}
