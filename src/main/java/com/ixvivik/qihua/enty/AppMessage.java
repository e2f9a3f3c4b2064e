package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 应用消息（新闻审批结果、会议请假等系统推送的消息）。
 */
public class AppMessage implements Serializable {

	public int ID;
	public int servtype;// 1:新闻 4/5/6:会议请假
	public String msgdesc;// 消息内容
	public String msgtime;// 消息时间
	public int relationid;// 关联对象的服务器ID
	public int SeeFlag;// 0:未读 1:已读
	public String ExtData;// 扩展数据（URL）
}
