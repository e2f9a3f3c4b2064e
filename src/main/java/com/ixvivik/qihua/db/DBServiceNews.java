/*
 * Reads and updates announcement rows in qihua_newsinfo and banner rows in qihua_bannerinfo
 * through native database calls on the inherited qihuaJni object. Each method builds an SQL
 * string, runs it with DBExecSql to get a result handle, treats a handle of 0 as no result, reads
 * cells by row and column index, and passes the handle to DBRelease before each return. Read
 * methods copy the selected columns by position into NewsVo fields or string maps, so the column
 * order in each select must match the index given to DBGetIntValue or DBGetStrValue. Deletion only
 * sets Deleted = 1; every announcement list query filters on Deleted = 0, while the two single-row
 * lookups do not.
 */
package com.ixvivik.qihua.db;

import android.content.Context;

import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Declares no fields of its own, so every method works only through the qihuaJni object handed to
 * the superclass, and calls made one after another see each other's updates in the same table.
 */
public class DBServiceNews extends DBSevice{

	/**
	 * Forwards all three arguments to the superclass unchanged; the qihuaJni field used by every
	 * method below is inherited from it rather than declared here.
	 */
	public DBServiceNews(Context context, String dataPath, QihuaJni qihuaJni) {
		super(context, dataPath, qihuaJni);
	}
	
	/**
	 * 获取未读公告数量
	 * @return 未读数量
	 */
	public int getApprNewsNotReadCount(){
		// Counts by fetching the matching rows and taking their record count rather than selecting
		// COUNT(*). Unlike getAllNewsNotReadCount it also requires draftflag != 1, and under SQL
		// comparison rules a row whose draftflag is NULL fails that test as well. Example: three
		// unread, approved, live rows with draftflag 0, 1 and 0 give 2 here but 3 from
		// getAllNewsNotReadCount.
		String strSql="select SeeFlag from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and draftflag != 1 and SeeFlag = 0 and ApproveFlag = 1";
		long dbHandle=qihuaJni.DBExecSql(strSql);
		// A zero handle is taken to mean no result set, so the count falls back to 0; the handle
		// is still passed to DBRelease on this path, as on every other.
		if (dbHandle == 0) {
			qihuaJni.DBRelease(dbHandle);
			return 0;
		}
		// The count is read while the handle is still held, because nothing is read from the
		// handle after DBRelease.
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		qihuaJni.DBRelease(dbHandle);
		return dbCount;
	}
	
	/** 
	 * 获取所有未读数量
	 * @return 未读数量
	 */
	public int getAllNewsNotReadCount(){
		// Same filter as getApprNewsNotReadCount without the draftflag test, so its result is
		// always at least as large for the same table contents.
		String strSql="select SeeFlag from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and SeeFlag = 0 and ApproveFlag = 1";
		long dbHandle=qihuaJni.DBExecSql(strSql);
		if (dbHandle == 0) {
			qihuaJni.DBRelease(dbHandle);
			return 0;
		}
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		qihuaJni.DBRelease(dbHandle);
		return dbCount;
	}
	
	/**
	 * 未审批公告设为已读
	 */
	public void setApprNewsToRead(){
		// Touches only rows with ApproveFlag = 0, which neither unread counter includes since both
		// require ApproveFlag = 1, so calling this leaves both counts unchanged. The handle from
		// an UPDATE has nothing to read and is released at once.
		String strSql="UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE ApproveFlag = 0";

		long dbHandle=qihuaJni.DBExecSql(strSql);
		qihuaJni.DBRelease(dbHandle);
	}
	public void setAllNewsToRead(){
		// The WHERE clause is exactly the SeeFlag = 0 and ApproveFlag = 1 part shared by both
		// counters, so once this update has run, both getApprNewsNotReadCount and
		// getAllNewsNotReadCount return 0 until new unread approved rows are stored.
		String strSql="UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE SeeFlag = 0 and ApproveFlag = 1";
		long dbHandle=qihuaJni.DBExecSql(strSql);
		qihuaJni.DBRelease(dbHandle);
	}
	/**
	 * 根据ID设置公告已读状态
	 * @param  ID
	 */
	public void setNewsToReadByID(int ID){
		// ID is an int, so its decimal text is appended directly; an ID that matches no row
		// updates nothing and reports nothing back.
		String strSql="UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE ID = "+ID;

		long dbHandle=qihuaJni.DBExecSql(strSql);
		qihuaJni.DBRelease(dbHandle);
	}
	
	/**
	 * 删除公告（标记为已删除）
	 */
	public void DelNews(int ID){
		// The row stays in the table with its ID. After this call both counters and every
		// announcement list query skip it through Deleted = 0, but getNewsByID and getNewsByServID
		// still return it, with Deleted read back as 1.
		String strSql="UPDATE qihua_newsinfo SET Deleted = 1 WHERE ID = "+ID;

		long dbHandle=qihuaJni.DBExecSql(strSql);
		qihuaJni.DBRelease(dbHandle);
	}
	
	/**
	 * 根据ID获取公告
	 * @param ID
	 * @return 公告，未找到时为空对象
	 */
	public NewsVo getNewsByID(int ID){
		// Created before the query so that each early return hands back a non-null object; when no
		// row is read its fields keep whatever NewsVo sets on construction.
		NewsVo newsVo = new NewsVo();
		// The select lists 28 columns, indices 0 to 27, and the reads below depend on that order;
		// revokename at index 27 is fetched only by this method and getNewsByServID, not by any
		// list query.
		String strSql="select ID, ServID, Type, Subject, Summary, Senduser,content,recvdepartments,"
				+ "recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,"
				+ "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason" +
				",istop,endtoptime,sendname,revokename from qihua_newsinfo where ID = "+ID;
		
		long dbHandle=qihuaJni.DBExecSql(strSql);
		if(dbHandle==0){
			qihuaJni.DBRelease(dbHandle);
			return newsVo;
		}
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		// The zero-handle case and the no-row case both return the same unfilled object, so a
		// caller cannot tell them apart from the return value.
		if(dbCount==0){
			qihuaJni.DBRelease(dbHandle);
			return newsVo;
		}

		// Only row 0 is read; if the query ever returns more than one row, the others are ignored.
		int i=0;
		// Integer columns are read with DBGetIntValue and text columns with DBGetStrValue; moving
		// a column in the select without changing its index here would put its value into the
		// wrong field.
		newsVo.ID=qihuaJni.DBGetIntValue(dbHandle, i, 0);
		newsVo.ServID=qihuaJni.DBGetIntValue(dbHandle, i, 1);
		newsVo.Type=qihuaJni.DBGetIntValue(dbHandle, i, 2);
		newsVo.Subject=qihuaJni.DBGetStrValue(dbHandle, i, 3);
		newsVo.Summary=qihuaJni.DBGetStrValue(dbHandle, i, 4);
		newsVo.Senduser=qihuaJni.DBGetStrValue(dbHandle, i, 5);
		newsVo.content=qihuaJni.DBGetStrValue(dbHandle, i, 6);
		newsVo.recvdepartments=qihuaJni.DBGetStrValue(dbHandle, i, 7);
		
		newsVo.recvusers=qihuaJni.DBGetStrValue(dbHandle, i, 8);
		newsVo.toptime=qihuaJni.DBGetStrValue(dbHandle, i, 9);
		newsVo.SendFlag=qihuaJni.DBGetIntValue(dbHandle, i, 10);
		newsVo.SendStatus=qihuaJni.DBGetIntValue(dbHandle, i, 11);
		newsVo.Revoke=qihuaJni.DBGetIntValue(dbHandle, i, 12);
		newsVo.RevokeTime=qihuaJni.DBGetStrValue(dbHandle, i, 13);
		newsVo.ApproveFlag=qihuaJni.DBGetIntValue(dbHandle, i, 14);
		newsVo.AppvoreTime=qihuaJni.DBGetStrValue(dbHandle, i, 15);
		newsVo.URL=qihuaJni.DBGetStrValue(dbHandle, i, 16);
		
		newsVo.SeeFlag=qihuaJni.DBGetIntValue(dbHandle, i, 17);
		newsVo.Deleted=qihuaJni.DBGetIntValue(dbHandle, i, 18);
		newsVo.CreateTime=qihuaJni.DBGetStrValue(dbHandle, i, 19);
		newsVo.PictureFile=qihuaJni.DBGetStrValue(dbHandle, i, 20);
		newsVo.ReadTimes=qihuaJni.DBGetIntValue(dbHandle, i, 21);
		newsVo.RecvFlag=qihuaJni.DBGetIntValue(dbHandle, i, 22);
		newsVo.RejectReason=qihuaJni.DBGetStrValue(dbHandle, i, 23);
		newsVo.istop=qihuaJni.DBGetIntValue(dbHandle, i, 24);
		newsVo.endtoptime=qihuaJni.DBGetStrValue(dbHandle, i, 25);
		newsVo.sendName=qihuaJni.DBGetStrValue(dbHandle, i, 26);
		newsVo.revokename=qihuaJni.DBGetStrValue(dbHandle, i, 27);
		
		// Released only after the last of the 28 reads, since every read above uses the handle.
		qihuaJni.DBRelease(dbHandle);
		return newsVo;
	}
	/**
	 * 根据ServerID获取公告
	 * @param ServerID
	 * @return 公告，未找到时为空对象
	 */
	public NewsVo getNewsByServID(int ServerID){
		NewsVo newsVo = new NewsVo();
		// Same 28 columns and field mapping as getNewsByID, but the row is chosen by the ServID
		// column instead of the local ID.
		String strSql="select ID, ServID, Type, Subject, Summary, Senduser,content,recvdepartments,"
				+ "recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,"
				+ "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason" +
				",istop,endtoptime,sendname,revokename from qihua_newsinfo where ServID = "+ServerID;
		
		long dbHandle=qihuaJni.DBExecSql(strSql);
		if(dbHandle==0){
			qihuaJni.DBRelease(dbHandle);
			return newsVo;
		}
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		if(dbCount==0){
			qihuaJni.DBRelease(dbHandle);
			return newsVo;
		}

		// The query has no ORDER BY, so if several rows share a ServID, which one lands at index 0
		// is left to the database.
		int i=0;
		newsVo.ID=qihuaJni.DBGetIntValue(dbHandle, i, 0);
		newsVo.ServID=qihuaJni.DBGetIntValue(dbHandle, i, 1);
		newsVo.Type=qihuaJni.DBGetIntValue(dbHandle, i, 2);
		newsVo.Subject=qihuaJni.DBGetStrValue(dbHandle, i, 3);
		newsVo.Summary=qihuaJni.DBGetStrValue(dbHandle, i, 4);
		newsVo.Senduser=qihuaJni.DBGetStrValue(dbHandle, i, 5);
		newsVo.content=qihuaJni.DBGetStrValue(dbHandle, i, 6);
		newsVo.recvdepartments=qihuaJni.DBGetStrValue(dbHandle, i, 7);
		
		newsVo.recvusers=qihuaJni.DBGetStrValue(dbHandle, i, 8);
		newsVo.toptime=qihuaJni.DBGetStrValue(dbHandle, i, 9);
		newsVo.SendFlag=qihuaJni.DBGetIntValue(dbHandle, i, 10);
		newsVo.SendStatus=qihuaJni.DBGetIntValue(dbHandle, i, 11);
		newsVo.Revoke=qihuaJni.DBGetIntValue(dbHandle, i, 12);
		newsVo.RevokeTime=qihuaJni.DBGetStrValue(dbHandle, i, 13);
		newsVo.ApproveFlag=qihuaJni.DBGetIntValue(dbHandle, i, 14);
		newsVo.AppvoreTime=qihuaJni.DBGetStrValue(dbHandle, i, 15);
		newsVo.URL=qihuaJni.DBGetStrValue(dbHandle, i, 16);
		
		newsVo.SeeFlag=qihuaJni.DBGetIntValue(dbHandle, i, 17);
		newsVo.Deleted=qihuaJni.DBGetIntValue(dbHandle, i, 18);
		newsVo.CreateTime=qihuaJni.DBGetStrValue(dbHandle, i, 19);
		newsVo.PictureFile=qihuaJni.DBGetStrValue(dbHandle, i, 20);
		newsVo.ReadTimes=qihuaJni.DBGetIntValue(dbHandle, i, 21);
		newsVo.RecvFlag=qihuaJni.DBGetIntValue(dbHandle, i, 22);
		newsVo.RejectReason=qihuaJni.DBGetStrValue(dbHandle, i, 23);
		newsVo.istop=qihuaJni.DBGetIntValue(dbHandle, i, 24);
		newsVo.endtoptime=qihuaJni.DBGetStrValue(dbHandle, i, 25);
		newsVo.sendName=qihuaJni.DBGetStrValue(dbHandle, i, 26);
		newsVo.revokename=qihuaJni.DBGetStrValue(dbHandle, i, 27);
		
		qihuaJni.DBRelease(dbHandle);
		return newsVo;
	}
	
	/**
	 * 通过类型获取公告列表
	 * @param Type
	 * @return 公告列表
	 */
	public ArrayList<NewsVo> getNewsByType(int Type){
		ArrayList<NewsVo> dbList=new ArrayList<NewsVo>();
		// Keeps rows that are not deleted, not revoked, have SendStatus 0 and ApproveFlag 1, and
		// match the given Type, sorted by AppvoreTime with the largest first. Only 27 columns are
		// selected, ending with sendname at index 26, so revokename is never filled for list
		// items.
		String strSql="select ID, ServID, Type, Subject, Summary, Senduser,content,recvdepartments,"
				+ "recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,"
				+ "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason" +
				",istop,endtoptime,sendname from qihua_newsinfo where Deleted = 0 "
				+ "and Revoke = 0 and SendStatus = 0 and ApproveFlag =1 and Type = "+Type+" order by AppvoreTime desc";
		
		long dbHandle=qihuaJni.DBExecSql(strSql);
		if(dbHandle==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		if(dbCount==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}

		// One new NewsVo per row, appended in row order, so the list keeps the ORDER BY order from
		// the query.
		for(int i = 0; i<dbCount;i++){
			NewsVo newsVo = new NewsVo();
			
			newsVo.ID=qihuaJni.DBGetIntValue(dbHandle, i, 0);
			newsVo.ServID=qihuaJni.DBGetIntValue(dbHandle, i, 1);
			newsVo.Type=qihuaJni.DBGetIntValue(dbHandle, i, 2);
			newsVo.Subject=qihuaJni.DBGetStrValue(dbHandle, i, 3);
			newsVo.Summary=qihuaJni.DBGetStrValue(dbHandle, i, 4);
			newsVo.Senduser=qihuaJni.DBGetStrValue(dbHandle, i, 5);
			newsVo.content=qihuaJni.DBGetStrValue(dbHandle, i, 6);
			newsVo.recvdepartments=qihuaJni.DBGetStrValue(dbHandle, i, 7);
			
			newsVo.recvusers=qihuaJni.DBGetStrValue(dbHandle, i, 8);
			newsVo.toptime=qihuaJni.DBGetStrValue(dbHandle, i, 9);
			newsVo.SendFlag=qihuaJni.DBGetIntValue(dbHandle, i, 10);
			newsVo.SendStatus=qihuaJni.DBGetIntValue(dbHandle, i, 11);
			newsVo.Revoke=qihuaJni.DBGetIntValue(dbHandle, i, 12);
			newsVo.RevokeTime=qihuaJni.DBGetStrValue(dbHandle, i, 13);
			newsVo.ApproveFlag=qihuaJni.DBGetIntValue(dbHandle, i, 14);
			newsVo.AppvoreTime=qihuaJni.DBGetStrValue(dbHandle, i, 15);
			newsVo.URL=qihuaJni.DBGetStrValue(dbHandle, i, 16);
			
			newsVo.SeeFlag=qihuaJni.DBGetIntValue(dbHandle, i, 17);
			newsVo.Deleted=qihuaJni.DBGetIntValue(dbHandle, i, 18);
			newsVo.CreateTime=qihuaJni.DBGetStrValue(dbHandle, i, 19);
			newsVo.PictureFile=qihuaJni.DBGetStrValue(dbHandle, i, 20);
			newsVo.ReadTimes=qihuaJni.DBGetIntValue(dbHandle, i, 21);
			newsVo.RecvFlag=qihuaJni.DBGetIntValue(dbHandle, i, 22);
			newsVo.RejectReason=qihuaJni.DBGetStrValue(dbHandle, i, 23);
			newsVo.istop=qihuaJni.DBGetIntValue(dbHandle, i, 24);
			newsVo.endtoptime=qihuaJni.DBGetStrValue(dbHandle, i, 25);
			newsVo.sendName=qihuaJni.DBGetStrValue(dbHandle, i, 26);
			dbList.add(newsVo);
		}
		qihuaJni.DBRelease(dbHandle);
		return dbList;
	}
	
	
	/**
	 * 获取全部已审批公告
	 * @param value 100 按审批时间排序，其他按阅读次数排序
	 * @return 公告列表
	 */
	public ArrayList<NewsVo> getAllNews(int value){
		ArrayList<NewsVo> dbList=new ArrayList<NewsVo>();
		String strSql="";
		// Both branches share the same filter and 27 columns and differ only in sort key: 100
		// sorts by AppvoreTime, any other value by ReadTimes, both descending. Example:
		// getAllNews(100) puts the most recently approved first, while getAllNews(0) or
		// getAllNews(5) puts the most-read first.
		if(value == 100){
		strSql="select ID, ServID, Type, Subject, Summary, Senduser,content,recvdepartments,"
				+ "recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,"
				+ "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason" +
				",istop,endtoptime,sendname from qihua_newsinfo where Deleted = 0 "
				+ "and Revoke = 0 and SendStatus = 0 and ApproveFlag =1 order by AppvoreTime desc";
		}else{
			strSql="select ID, ServID, Type, Subject, Summary, Senduser,content,recvdepartments,"
					+ "recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,"
					+ "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason" +
					",istop,endtoptime,sendname from qihua_newsinfo where Deleted = 0 "
					+ "and Revoke = 0 and SendStatus = 0 and ApproveFlag =1 order by ReadTimes desc";
		}

		
		long dbHandle=qihuaJni.DBExecSql(strSql);
		if(dbHandle==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		if(dbCount==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}

		// Column indices 0 to 26 match the select list above; draftflag and LocalPictureFile are
		// not selected, so those fields keep their defaults.
		for(int i = 0; i<dbCount;i++){
			NewsVo newsVo = new NewsVo();
			
			newsVo.ID=qihuaJni.DBGetIntValue(dbHandle, i, 0);
			newsVo.ServID=qihuaJni.DBGetIntValue(dbHandle, i, 1);
			newsVo.Type=qihuaJni.DBGetIntValue(dbHandle, i, 2);
			newsVo.Subject=qihuaJni.DBGetStrValue(dbHandle, i, 3);
			newsVo.Summary=qihuaJni.DBGetStrValue(dbHandle, i, 4);
			newsVo.Senduser=qihuaJni.DBGetStrValue(dbHandle, i, 5);
			newsVo.content=qihuaJni.DBGetStrValue(dbHandle, i, 6);
			newsVo.recvdepartments=qihuaJni.DBGetStrValue(dbHandle, i, 7);
			
			newsVo.recvusers=qihuaJni.DBGetStrValue(dbHandle, i, 8);
			newsVo.toptime=qihuaJni.DBGetStrValue(dbHandle, i, 9);
			newsVo.SendFlag=qihuaJni.DBGetIntValue(dbHandle, i, 10);
			newsVo.SendStatus=qihuaJni.DBGetIntValue(dbHandle, i, 11);
			newsVo.Revoke=qihuaJni.DBGetIntValue(dbHandle, i, 12);
			newsVo.RevokeTime=qihuaJni.DBGetStrValue(dbHandle, i, 13);
			newsVo.ApproveFlag=qihuaJni.DBGetIntValue(dbHandle, i, 14);
			newsVo.AppvoreTime=qihuaJni.DBGetStrValue(dbHandle, i, 15);
			newsVo.URL=qihuaJni.DBGetStrValue(dbHandle, i, 16);
			
			newsVo.SeeFlag=qihuaJni.DBGetIntValue(dbHandle, i, 17);
			newsVo.Deleted=qihuaJni.DBGetIntValue(dbHandle, i, 18);
			newsVo.CreateTime=qihuaJni.DBGetStrValue(dbHandle, i, 19);
			newsVo.PictureFile=qihuaJni.DBGetStrValue(dbHandle, i, 20);
			newsVo.ReadTimes=qihuaJni.DBGetIntValue(dbHandle, i, 21);
			newsVo.RecvFlag=qihuaJni.DBGetIntValue(dbHandle, i, 22);
			newsVo.RejectReason=qihuaJni.DBGetStrValue(dbHandle, i, 23);
			newsVo.istop=qihuaJni.DBGetIntValue(dbHandle, i, 24);
			newsVo.endtoptime=qihuaJni.DBGetStrValue(dbHandle, i, 25);
			newsVo.sendName=qihuaJni.DBGetStrValue(dbHandle, i, 26);
			
			dbList.add(newsVo);
		}
		qihuaJni.DBRelease(dbHandle);
		return dbList;
	}
	
	/**
	 * 获取已发送公告列表（含草稿）
	 * @return 公告列表
	 */
	public ArrayList<NewsVo> getSendNews(){
		ArrayList<NewsVo> dbList=new ArrayList<NewsVo>();
		// Keeps rows with SendFlag = 1 that are neither deleted nor revoked and either have
		// SendStatus other than 2 or have draftflag = 1, so a draft appears even when its
		// SendStatus is 2. There is no ApproveFlag test, so unapproved rows are listed as well.
		// The select runs to index 30: draftflag 27, LocalPictureFile 28, NeedPraise 29 and
		// NeedAnswer 30.
		String strSql="select ID, ServID, Type, Subject, Summary, Senduser,content,recvdepartments,"
				+ "recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,"
				+ "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason" +
				",istop,endtoptime,sendname,draftflag,LocalPictureFile,NeedPraise,NeedAnswer from qihua_newsinfo " 
				+" where Deleted = 0 and (SendStatus != 2 or draftflag = 1) and SendFlag =1 and Revoke = 0 order by CreateTime desc";
		long dbHandle=qihuaJni.DBExecSql(strSql);
		if(dbHandle==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		if(dbCount==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}

		for(int i = 0; i<dbCount;i++){
			NewsVo newsVo = new NewsVo();
			
			newsVo.ID=qihuaJni.DBGetIntValue(dbHandle, i, 0);
			newsVo.ServID=qihuaJni.DBGetIntValue(dbHandle, i, 1);
			newsVo.Type=qihuaJni.DBGetIntValue(dbHandle, i, 2);
			newsVo.Subject=qihuaJni.DBGetStrValue(dbHandle, i, 3);
			newsVo.Summary=qihuaJni.DBGetStrValue(dbHandle, i, 4);
			newsVo.Senduser=qihuaJni.DBGetStrValue(dbHandle, i, 5);
			newsVo.content=qihuaJni.DBGetStrValue(dbHandle, i, 6);
			newsVo.recvdepartments=qihuaJni.DBGetStrValue(dbHandle, i, 7);
			
			newsVo.recvusers=qihuaJni.DBGetStrValue(dbHandle, i, 8);
			newsVo.toptime=qihuaJni.DBGetStrValue(dbHandle, i, 9);
			newsVo.SendFlag=qihuaJni.DBGetIntValue(dbHandle, i, 10);
			newsVo.SendStatus=qihuaJni.DBGetIntValue(dbHandle, i, 11);
			newsVo.Revoke=qihuaJni.DBGetIntValue(dbHandle, i, 12);
			newsVo.RevokeTime=qihuaJni.DBGetStrValue(dbHandle, i, 13);
			newsVo.ApproveFlag=qihuaJni.DBGetIntValue(dbHandle, i, 14);
			newsVo.AppvoreTime=qihuaJni.DBGetStrValue(dbHandle, i, 15);
			newsVo.URL=qihuaJni.DBGetStrValue(dbHandle, i, 16);
			
			newsVo.SeeFlag=qihuaJni.DBGetIntValue(dbHandle, i, 17);
			newsVo.Deleted=qihuaJni.DBGetIntValue(dbHandle, i, 18);
			newsVo.CreateTime=qihuaJni.DBGetStrValue(dbHandle, i, 19);
			newsVo.PictureFile=qihuaJni.DBGetStrValue(dbHandle, i, 20);
			newsVo.ReadTimes=qihuaJni.DBGetIntValue(dbHandle, i, 21);
			newsVo.RecvFlag=qihuaJni.DBGetIntValue(dbHandle, i, 22);
			newsVo.RejectReason=qihuaJni.DBGetStrValue(dbHandle, i, 23);
			newsVo.istop=qihuaJni.DBGetIntValue(dbHandle, i, 24);
			newsVo.endtoptime=qihuaJni.DBGetStrValue(dbHandle, i, 25);
			newsVo.sendName=qihuaJni.DBGetStrValue(dbHandle, i, 26);
			newsVo.draftflag=qihuaJni.DBGetIntValue(dbHandle, i, 27);
			newsVo.LocalPictureFile=qihuaJni.DBGetStrValue(dbHandle, i, 28);
			// NeedPraise and NeedAnswer land in isZan and isHuifu; this is the only query here
			// that selects them, so other methods leave those fields unset.
			newsVo.isZan=qihuaJni.DBGetIntValue(dbHandle, i, 29);
			newsVo.isHuifu=qihuaJni.DBGetIntValue(dbHandle, i, 30);
			dbList.add(newsVo);
		}
		qihuaJni.DBRelease(dbHandle);
		return dbList;
	}
	
	/**
	 * Lists rows that are not deleted, have SendStatus 0 and are not drafts, newest CreateTime
	 * first, with no test on ApproveFlag, Revoke or SendFlag; draftflag is read as a 28th column
	 * at index 27.
	 */
	public ArrayList<NewsVo> getAuditNews(){
		ArrayList<NewsVo> dbList=new ArrayList<NewsVo>();
		String strSql="select ID, ServID, Type, Subject, Summary, Senduser,content,recvdepartments,"
				+ "recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,"
				+ "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason" +
				",istop,endtoptime,sendname,draftflag from qihua_newsinfo where Deleted = 0 "
				+ "and SendStatus = 0 and draftflag != 1 order by CreateTime desc";
		
		long dbHandle=qihuaJni.DBExecSql(strSql);
		if(dbHandle==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		if(dbCount==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}

		for(int i = 0; i<dbCount;i++){
			NewsVo newsVo = new NewsVo();
			
			newsVo.ID=qihuaJni.DBGetIntValue(dbHandle, i, 0);
			newsVo.ServID=qihuaJni.DBGetIntValue(dbHandle, i, 1);
			newsVo.Type=qihuaJni.DBGetIntValue(dbHandle, i, 2);
			newsVo.Subject=qihuaJni.DBGetStrValue(dbHandle, i, 3);
			newsVo.Summary=qihuaJni.DBGetStrValue(dbHandle, i, 4);
			newsVo.Senduser=qihuaJni.DBGetStrValue(dbHandle, i, 5);
			newsVo.content=qihuaJni.DBGetStrValue(dbHandle, i, 6);
			newsVo.recvdepartments=qihuaJni.DBGetStrValue(dbHandle, i, 7);
			
			newsVo.recvusers=qihuaJni.DBGetStrValue(dbHandle, i, 8);
			newsVo.toptime=qihuaJni.DBGetStrValue(dbHandle, i, 9);
			newsVo.SendFlag=qihuaJni.DBGetIntValue(dbHandle, i, 10);
			newsVo.SendStatus=qihuaJni.DBGetIntValue(dbHandle, i, 11);
			newsVo.Revoke=qihuaJni.DBGetIntValue(dbHandle, i, 12);
			newsVo.RevokeTime=qihuaJni.DBGetStrValue(dbHandle, i, 13);
			newsVo.ApproveFlag=qihuaJni.DBGetIntValue(dbHandle, i, 14);
			newsVo.AppvoreTime=qihuaJni.DBGetStrValue(dbHandle, i, 15);
			newsVo.URL=qihuaJni.DBGetStrValue(dbHandle, i, 16);
			
			newsVo.SeeFlag=qihuaJni.DBGetIntValue(dbHandle, i, 17);
			newsVo.Deleted=qihuaJni.DBGetIntValue(dbHandle, i, 18);
			newsVo.CreateTime=qihuaJni.DBGetStrValue(dbHandle, i, 19);
			newsVo.PictureFile=qihuaJni.DBGetStrValue(dbHandle, i, 20);
			newsVo.ReadTimes=qihuaJni.DBGetIntValue(dbHandle, i, 21);
			newsVo.RecvFlag=qihuaJni.DBGetIntValue(dbHandle, i, 22);
			newsVo.RejectReason=qihuaJni.DBGetStrValue(dbHandle, i, 23);
			newsVo.istop=qihuaJni.DBGetIntValue(dbHandle, i, 24);
			newsVo.endtoptime=qihuaJni.DBGetStrValue(dbHandle, i, 25);
			newsVo.sendName=qihuaJni.DBGetStrValue(dbHandle, i, 26);
			newsVo.draftflag=qihuaJni.DBGetIntValue(dbHandle, i, 27);
			
			dbList.add(newsVo);
		}
		qihuaJni.DBRelease(dbHandle);
		return dbList;
	}
	
	
	/**
	 * 搜索
	 * @param name 关键字
	 * @param SendFlag 100 搜索已发送公告，200 搜索待审核公告
	 * @return 公告列表
	 */
	public ArrayList<NewsVo> searchNews(String name,int SendFlag){
		ArrayList<NewsVo> dbList=new ArrayList<NewsVo>();
		// escape single quotes so the keyword stays inside the SQL string literal
		String keyword = name == null ? null : name.replace("'", "''");
		String strSql="";
		// With 100 the filter is the same as getSendNews plus the keyword test. With 200 only
		// Deleted = 0 and SendStatus = 0 are required, so unlike getAuditNews drafts and revoked
		// rows can match. The keyword is tested against Subject, Summary and content with a
		// leading and trailing %, for example it's becomes the pattern '%it''s%'. The % and _
		// characters inside the keyword are not escaped, so they still act as LIKE wildcards.
		if(SendFlag == 100){
			strSql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,"
					+ "recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,"
					+ "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason" +
					",istop,endtoptime,sendname,draftflag,LocalPictureFile from qihua_newsinfo where Deleted = 0 "
					+ "and Revoke = 0 and (SendStatus != 2 or draftflag = 1) and SendFlag = 1 "
					+ "and (Subject like '%"+keyword+"%' or Summary like '%"+keyword+"%' or content like '%"+keyword+"%')"
							+ " order by CreateTime desc";
		}else if(SendFlag == 200){
			strSql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,"
					+ "recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,"
					+ "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason" +
					",istop,endtoptime,sendname,draftflag,LocalPictureFile  from qihua_newsinfo where Deleted = 0 "
					+ "and SendStatus = 0 and (Subject like '%"+keyword+"%' or Summary like '%"+keyword+"%' or content like '%"+keyword+"%')"
							+ " order by CreateTime desc";
		}
		// Logs the finished statement, keyword included, at info level through MLog before it
		// runs.
		MLog.i("chenhao","sql==    "+strSql);
		long dbHandle=qihuaJni.DBExecSql(strSql);
		if(dbHandle==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		if(dbCount==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}

		// Reads 29 columns, up to LocalPictureFile at index 28; NeedPraise and NeedAnswer are not
		// selected here, so isZan and isHuifu keep their defaults.
		for(int i = 0; i<dbCount;i++){
			NewsVo newsVo = new NewsVo();
			
			newsVo.ID=qihuaJni.DBGetIntValue(dbHandle, i, 0);
			newsVo.ServID=qihuaJni.DBGetIntValue(dbHandle, i, 1);
			newsVo.Type=qihuaJni.DBGetIntValue(dbHandle, i, 2);
			newsVo.Subject=qihuaJni.DBGetStrValue(dbHandle, i, 3);
			newsVo.Summary=qihuaJni.DBGetStrValue(dbHandle, i, 4);
			newsVo.Senduser=qihuaJni.DBGetStrValue(dbHandle, i, 5);
			newsVo.content=qihuaJni.DBGetStrValue(dbHandle, i, 6);
			newsVo.recvdepartments=qihuaJni.DBGetStrValue(dbHandle, i, 7);
			
			newsVo.recvusers=qihuaJni.DBGetStrValue(dbHandle, i, 8);
			newsVo.toptime=qihuaJni.DBGetStrValue(dbHandle, i, 9);
			newsVo.SendFlag=qihuaJni.DBGetIntValue(dbHandle, i, 10);
			newsVo.SendStatus=qihuaJni.DBGetIntValue(dbHandle, i, 11);
			newsVo.Revoke=qihuaJni.DBGetIntValue(dbHandle, i, 12);
			newsVo.RevokeTime=qihuaJni.DBGetStrValue(dbHandle, i, 13);
			newsVo.ApproveFlag=qihuaJni.DBGetIntValue(dbHandle, i, 14);
			newsVo.AppvoreTime=qihuaJni.DBGetStrValue(dbHandle, i, 15);
			newsVo.URL=qihuaJni.DBGetStrValue(dbHandle, i, 16);
			
			newsVo.SeeFlag=qihuaJni.DBGetIntValue(dbHandle, i, 17);
			newsVo.Deleted=qihuaJni.DBGetIntValue(dbHandle, i, 18);
			newsVo.CreateTime=qihuaJni.DBGetStrValue(dbHandle, i, 19);
			newsVo.PictureFile=qihuaJni.DBGetStrValue(dbHandle, i, 20);
			newsVo.ReadTimes=qihuaJni.DBGetIntValue(dbHandle, i, 21);
			newsVo.RecvFlag=qihuaJni.DBGetIntValue(dbHandle, i, 22);
			newsVo.RejectReason=qihuaJni.DBGetStrValue(dbHandle, i, 23);
			newsVo.istop=qihuaJni.DBGetIntValue(dbHandle, i, 24);
			newsVo.endtoptime=qihuaJni.DBGetStrValue(dbHandle, i, 25);
			newsVo.sendName=qihuaJni.DBGetStrValue(dbHandle, i, 26);
			newsVo.draftflag=qihuaJni.DBGetIntValue(dbHandle, i, 27);
			newsVo.LocalPictureFile=qihuaJni.DBGetStrValue(dbHandle, i, 28);
			dbList.add(newsVo);
		}
		qihuaJni.DBRelease(dbHandle);
		return dbList;
	}
	
	
	
	public ArrayList<HashMap<String, String>> getBanners(){
		
		ArrayList<HashMap<String, String>> dbList=new ArrayList<HashMap<String, String>>();
		// Banners come from a separate table, sorted by sortorder with the highest value first,
		// and are returned as string maps rather than NewsVo objects.
		String strSql="select id,subject,picture,url,createtime from qihua_bannerinfo order by sortorder desc";
		
		long dbHandle=qihuaJni.DBExecSql(strSql);
		if(dbHandle==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}
		int dbCount = qihuaJni.DBGetRecordCount(dbHandle);
		if(dbCount==0){
			qihuaJni.DBRelease(dbHandle);
			return dbList;
		}


		for(int i = 0; i<dbCount;i++){
			// Each map has five keys, bannerid, subject, picture, url and createtime, which
			// callers look up by exact name.
			HashMap<String, String> map = new HashMap<String, String>();

			// The integer id is turned into decimal text by appending it to an empty string, so
			// every map value is a String; for example id 7 is stored as "7" under the key
			// bannerid, not id.
			map.put("bannerid", qihuaJni.DBGetIntValue(dbHandle, i, 0)+"");
			map.put("subject",qihuaJni.DBGetStrValue(dbHandle, i, 1));
			map.put("picture",qihuaJni.DBGetStrValue(dbHandle, i, 2));
			map.put("url",qihuaJni.DBGetStrValue(dbHandle, i, 3));
			map.put("createtime",qihuaJni.DBGetStrValue(dbHandle, i, 4));
			dbList.add(map);
		}
		// Released after the loop, since each row's reads use the same handle.
		qihuaJni.DBRelease(dbHandle);
		return dbList;
	}

}
