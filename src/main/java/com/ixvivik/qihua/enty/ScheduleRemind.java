/*
 * Serializable reminder row for a schedule; the fields marked DBInject(false), namely the linked
 * Schedule and copies of its subject, content and start and stop times, are left out of database
 * storage.
 */
package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.db.DBInject;

import java.io.Serializable;

public class ScheduleRemind implements Serializable {

	public int ID;
	public int SchID;//日程ID
	public int ServID;//服务器ID
	public int SendUserID;//发送用户ID
	public String RemindTime;//提醒时间
	public String SendName;//发送人姓名
	
	public int SeeFlag;
	public int Deleted;

	
	
	@DBInject(false)
	public Schedule schedule;
	
	@DBInject(false)
	public String Subject;// 主题
	@DBInject(false)
	public String Content;// 内容
	@DBInject(false)
	public String StartTime;// 起始时间
	@DBInject(false)
	public String StopTime;// 结束时间
	
	
}
