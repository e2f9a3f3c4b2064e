package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 办事申请的留言。
 */
public class FlowText implements Serializable {

	public int msgID;
	public int userID;// 留言人
	public String content;
	public String crtime;

	public UserInfor userInfor;
}
