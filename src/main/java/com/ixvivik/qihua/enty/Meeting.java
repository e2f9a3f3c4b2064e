package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电话会议记录。
 */
public class Meeting implements Serializable {

	public int ID;
	public String Subject;
	public String CreateTime;
	public String ConfTermId;// 会议ID
	public int EndFlag;// 0:进行中

	public ArrayList<SelectMeetingPerson> Accounts;// 与会人
}
