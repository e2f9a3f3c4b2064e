package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 发出的提醒。
 */
public class Sendremind implements Serializable {

	public int ID;
	public int NotifyId;
	public int NotifyWho;// 1/2/3
	public int RemindType;// 1:自定义 2:通知 3:会议 4:报名 5:电话通知
	public int sendfail;
	public int audioduration;
	public String Subject;
	public String StopTime;
	public String CreateTime;
	public String SendName;
	public String RecvUsers;
	public String audiofile;
}
