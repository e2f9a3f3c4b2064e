package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 锁屏通知中的一条（Qihua_LocalNotication）。
 */
public class MessageNotice implements Serializable {

	public int msgid;// 对象的本地ID
	public int type;// -1:聊天 0/1/2:通知 7:电话通知 8:提醒 9:应用消息 ...
	public String senduser;
	public String subject;
	public String senddate;
	public int gid;// 聊天对方的UserID或GroupID
}
