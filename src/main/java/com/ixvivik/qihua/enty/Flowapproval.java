package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 办事申请的审批意见。
 */
public class Flowapproval implements Serializable {

	public int userid;// 审批人
	public int state;// 0:未审批
	public String content;// 审批意见
	public String crtime;

	public UserInfor userInfor;
}
