package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 电话通知的回复。
 */
public class TelNoticeReply implements Serializable {

	public int ID;
	public String SendContent;
	public String CreateTime;

	public UserInfor userInfor;
}
