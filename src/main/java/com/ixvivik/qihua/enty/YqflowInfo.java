/*
 * Serializable approval-flow record covering vehicle-use and seal requests, told apart by
 * useCarType and flowtype. generateTempFlow copies the request fields into a new object. isChanged
 * compares those fields of this instance with another instance and returns true at the first
 * difference.
 */
package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import java.io.Serializable;

public class YqflowInfo implements Serializable{

	public int ID;
	public int servID;
	public int sendUser;
	public String sendname;
	public int draftFlag;// 是否草稿,0:未草稿,1:已草稿
	public int recvFlag;// 是否接收,0:未接收,1:已接收
	public int seeFlag;
	public String localDocFile;// 本地路径
	public int sendFlag;// 是否发送,0:未发送,1:已发送
	public int handleflag;
	public String handletext;
	public int handlestate;
	public String prompttext;
	public String crtime;

	public int deleted;

	public int sendStatus;
	public int revoke;
	public String revokeTime;
	public String revokeName;
	public int useCarType;// 0 是用车申请 1是车辆使用登记 2是印章申请
	public String updatetime;
	public String reason;// 用车事由
	public int sealType;
	public String approvalUsers;
	public String exeuser;
	public String startTime;
	public String endTime;
	public int sealCount;
	public String fromPlace;
	public String toPlace;
	public String driverMan;
	public String passPlace;
	public int isFast;
	public String docfile;
	public int personCount;
	public int flowtype;// 1 用车申请, 2 印章申请
	public int approvflag;
	public String canceldesc;// 撤销原因
	
	/**
	 * Defaults to 0; 1 marks the flow as handled.
	 */
	public int handleFinish = 0;//流程处理完毕 0：代办   1：已处理

	public UserInfor sendUserInfo;
	
	/**
	 * Copies only the request fields; ids, flags, status and sendUserInfo stay at their defaults
	 * of 0 or null in the copy.
	 */
	public YqflowInfo generateTempFlow()
	{
		YqflowInfo info = new YqflowInfo();
		
		info.useCarType = useCarType;
		info.startTime = startTime;
		info.endTime = endTime;
		info.driverMan = driverMan;
		info.fromPlace = fromPlace;
		info.toPlace = toPlace;
		info.passPlace = passPlace;
		info.personCount = personCount;
		info.reason = reason;
		info.approvalUsers = approvalUsers;
		info.exeuser = exeuser;
		info.isFast = isFast;
		info.localDocFile = localDocFile;
		info.sealType = sealType;
		info.sealCount = sealCount;
		
		return info;
	}
	
	
	/**
	 * Returns true for a null argument. Int fields compare with ==, and string fields treat null
	 * and empty as equal, so startTime null against "" is unchanged, while "08:00" against "8:00"
	 * is a change.
	 */
	public boolean isChanged(YqflowInfo info)
	{
		if(info == null)
		{
			return true;
		}
		
		boolean isSpecSame = true;
		
		isSpecSame = info.useCarType==useCarType;
		if(!isSpecSame)
		{
			return true;
		}
		
		// When info.startTime is empty, the result depends only on whether this startTime is empty
		// too; otherwise equals decides, so a null startTime here against a non-empty one counts
		// as changed.
		isSpecSame = TextUtils.isEmpty(info.startTime)?TextUtils.isEmpty(startTime):info.startTime.equals(startTime);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(info.endTime)?TextUtils.isEmpty(endTime):info.endTime.equals(endTime);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(info.driverMan)?TextUtils.isEmpty(driverMan):info.driverMan.equals(driverMan);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(info.fromPlace)?TextUtils.isEmpty(fromPlace):info.fromPlace.equals(fromPlace);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(info.toPlace)?TextUtils.isEmpty(toPlace):info.toPlace.equals(toPlace);
		if(!isSpecSame)
		{
			return true;
		}
		
		isSpecSame = TextUtils.isEmpty(info.passPlace)?TextUtils.isEmpty(passPlace):info.passPlace.equals(passPlace);
		if(!isSpecSame)
		{
			return true;
		}

		// personCount is a plain int, so an unset count and an explicit 0 compare as equal here.
		isSpecSame = info.personCount==personCount;
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(info.reason)?TextUtils.isEmpty(reason):info.reason.equals(reason);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(info.approvalUsers)?TextUtils.isEmpty(approvalUsers):info.approvalUsers.equals(approvalUsers);
		if(!isSpecSame)
		{
			return true;
		}
		
		isSpecSame = info.isFast==isFast;
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(info.localDocFile)?TextUtils.isEmpty(localDocFile):info.localDocFile.equals(localDocFile);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = info.sealType==sealType;
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = info.sealCount==sealCount;
		if(!isSpecSame)
		{
			return true;
		}
		
		
		return false;
	}
	
	
}
