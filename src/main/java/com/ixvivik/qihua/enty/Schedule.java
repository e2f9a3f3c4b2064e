package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.db.DBInject;

import java.io.Serializable;

/**
 * Serializable, including the nested Notice, which is Serializable as well.
 */
public class Schedule implements Serializable{

	public int ID;// ID
	public int ServID;// 服务器ID
	public int SendUserID;// 发起方用户ID
	public String SendName;// 发送人的真实姓名
	public String Subject;// 主题
	public String StartTime;// 起始时间
	public String StopTime;// 结束时间
	public int EndType;// 0 永远

	public String CreateTime;// 创建时间
	public int RepeatType;// 重复类型0不重复 1每天 2每周 3每月
	/**
	 * Holds a comma-separated list, for example "1,3" with RepeatType 2.
	 */
	public String RepeatText;// 重复内容 用“放号”分割如 1,2,3 或“1,3”
	public String EndText;// 最后内容 2011-05-05 10-00

	public String RemindText;// 提醒内容 逗号分割如 3
									// 表示分钟 99 表示一天 99，1小时 99，1分钟
	public int RemindType;

	public int SeeFlag;
	public int SendFlag;
	public int RecvFlag;//0 未接收 1已接收
	public int RevokeFlag;//0 未撤消
	public String RevokeTime;
	public String Content;//内容
	public int SendStatus;
	public int Deleted;
	public String RecvUser;
	public int RepeatLast;


	// 以下字段在数据库中不存储
	@DBInject(false)
	public String sendAccount;// 收到的日程的发送者账号
	@DBInject(false)
	public boolean isNotice;// 是否是公告
	@DBInject(false)
	public Notice notice;// 公告
	
	

}
