package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 审批事项。newsVo、notice、yqflowInfo 是按 servtype 关联出来的对象，不在表中存储。
 */
public class ApproveMsg implements Serializable {

	public int ID;
	public int LocalID;// 关联对象的本地ID
	public int ServID;// 关联对象的服务器ID
	public int servtype;// 1:新闻 2:会议请假 3:办事申请
	public int State;// 审批状态
	public int fromuser;// 发起人
	public String fromname;// 发起人姓名
	public String msgdesc;
	public String msgtime;
	public String Reason;// 原因
	public String ExtData;// 扩展数据（URL参数）

	public NewsVo newsVo;
	public Notice notice;
	public YqflowInfo yqflowInfo;
}
