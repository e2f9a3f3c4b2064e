package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 通话记录。count 是同一号码合并后的条数，userInfor 是关联出来的同事信息。
 */
public class Call implements Serializable {

	public int ID;
	public String calluser;// 对方帐号或号码
	public String callname;// 对方姓名
	public String callnumber;// 对方号码
	public String calltime;// 通话时间
	public int duration;// 通话时长（秒）
	public int status;// 通话状态
	public int Outcall;// 1:呼出
	public int videoflag;// 1:视频通话
	public int topstn;
	public int count;

	public UserInfor userInfor;
}
