/*
 * Serializable department node that links into a tree through parrentDept and childDepts, carries
 * its member users, and keeps UI state for list expansion, selection and pinning.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Department implements Serializable {

	private static final long serialVersionUID = -3236443847451171788L;
	
	/**
	 * Starts at 0 rather than null, so a fresh department can be unboxed safely.
	 */
	public Integer DeptID = 0;
	public String Deptname;
	public Integer ParentID;
	public String Notes;
	public Integer SortOrder;//显示序列号
	public Integer Deleted;
	public Integer CompID;
	public long Datetime;//最近一次BoardCast到的时间
	public long CreateTime;
	public String Leader;
	public int NODE;
	
	public boolean isexpd;//在listview导航中有用
	
	public boolean isChoosed;//在拨号盘界面添加部门成员时会用到
	
	//是否置顶
	public Integer isTop = 0;
	//置顶时间
	public Date topTime ;
	
	
	public ArrayList<UserInfor> users;//部门下的好友信息

	public Department parrentDept;//父部门信息
	
	public ArrayList<Department> childDepts;//下属部门信息
}
