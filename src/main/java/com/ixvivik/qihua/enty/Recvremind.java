package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 收到的提醒。
 */
public class Recvremind implements Serializable {

	public int ID;
	public int NotifyId;
	public int NotifyMethod;// 提醒方式
	public int RemindType;// 1:自定义 2:通知 3:会议 4:报名 5:电话通知
	public Integer SeeFlag;
	public int audioduration;
	public String Subject;
	public String StopTime;
	public String CreateTime;
	public String SendUser;
	public String SendName;
	public String RecvUsers;
	public String audiofile;
}
