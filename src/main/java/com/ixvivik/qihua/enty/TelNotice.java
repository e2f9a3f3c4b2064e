package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 电话通知。Joined、NotJoin、NotDecide、Received、NotReceive 是帐号列表。
 */
public class TelNotice implements Serializable {

	public int ID;
	public int ServID;
	public String Subject;
	public String StopTime;
	public String CreateTime;
	public String SendUser;
	public String SendName;
	public String RecvUsers;
	public String audiofile;
	public int audiosize;
	public int audioduration;
	public int NeedAnswer;// 是否需要回复
	public int RepeatInteval;// 重复间隔（秒）
	public int RepeatTimes;// 重复次数
	public int draftflag;
	public int sendfail;
	public int recvflag;
	public int SeeFlag;
	public int EndFlag;
	public int mychoide;// 0/1/2
	public String Joined;
	public String NotJoin;
	public String NotDecide;
	public String Received;
	public String NotReceive;
}
