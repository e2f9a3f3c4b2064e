package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 常用组。
 */
public class ComGroup implements Serializable {

	public int GroupID;
	public String Groupname;
	public ArrayList<CommonContact> GroupMembers;// 组成员
}
