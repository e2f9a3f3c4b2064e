/*
 * Serializable notice record covering plain and meeting notices. Several flag fields such as
 * RecvFlag, SeeFlag and SendFlag are held as strings, with "0" and "1" as the values their
 * comments describe, while isZan, isHuifu and isQueRen are ints.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice implements Serializable {
	/**
	 * Starts at 0, not null, so reading it before assignment does not throw on unboxing.
	 */
	public Integer ID = 0;
	public String sendUser;// 发送人的用户名
	public String sendname;// 发送人的真实姓名
	public String CreateTime;// 创建时间,提交时间
	public String Subject;
	public String content;
	public String Type;
	public String recvdepartments;// 接收部门ID
	public String recvusers;// 接收用户ID
	public String Summary;//通知简介
	public String RecvFlag;// 是否接收,0:未接收,1:已接收
	public String SeeFlag;// 是否已读,0:未读,1:已读
	public String URL;// 如果URL不为空表示系统通知
	public Integer ServID;// 服务器对应的ID
	public String SendFlag;// 是否发送,0:未发送,1:已发送
	public String Deleted;
	public String SendStatus;
	public String localDocFile;// 本地路径
	public String Revoke;
	public String LocalPictureFile;
	public String LocalRecordFile;
	
	public String RevokeName;
	
	public String place;
	public String startTime;
	public String stopTime;
	
	public String answerTime;//答复截至时间
	
	public Integer draftflag;
	public Integer subtype;
	
	public String endtoptime; //置顶截至时间
	public String toptime;//置顶时间
	
	public int istop = 0;
	
	public int isZan = 0;
	public int isHuifu = 0;
	public int isQueRen = 0;
	
	public ArrayList<String> imgPaths;
	
	public String soundPath;//语音地址
	
	public int fwid; //会议讨论组id
	
	/**
	 * Defaults to 0, the plain meeting type; ConfManager only applies to types 1 and 2.
	 */
	public Integer ConfType = 0;//会议类型 默认是会议0， 1为电话会议，2为视频会议
	public Integer ConfManager = 0;//会议主持人，只有会议类型为视频、电话会议才有
	
	public int audioduration;
	
	public int modifyid;
}
