/*
 * Serializable news item record carrying subject, body, recipients, picture paths, approval and
 * revoke details, and pin times.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsVo implements Serializable {
	public int ID;
	public String Subject;
	public String Senduser;
	public String CreateTime;
	public String content;
	public int Type;
	public String recvdepartments;
	public String recvusers;
	public String PictureFile;
	public String Summary;
	public Integer draftflag;
	public Integer RecvFlag;
	/**
	 * Initialised to 0 instead of null, so unboxing it on a fresh object does not throw.
	 */
	public Integer SeeFlag = 0;
	public String LocalPictureFile;
	public String AppvoreTime; 
	public int Revoke;
	public String URL; 
	public String sendName;
	public int ServID;
	public int SendFlag;
	public Integer Deleted;
	public int SendStatus;
	public Integer ReadTimes;
	public Integer ApproveFlag;
	public String RejectReason;
	public String RevokeTime;

	public String endtoptime; //置顶截至时间
	public String toptime="";//置顶时间
	
	public String revokename;
	
	/**
	 * These three flags default to 1, unlike the same-named fields in Notice, which default to 0.
	 */
	public Integer isZan=1;
	public Integer isHuifu=1;
	public Integer isQueRen=1;
	
	public ArrayList<String> imgPaths;
	
	public int istop = 0;
}
