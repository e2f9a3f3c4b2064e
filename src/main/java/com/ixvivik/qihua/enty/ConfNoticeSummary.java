/*
 * Serializable meeting-notice record whose editable fields can be snapshotted and later compared
 * to detect edits. generateSummary copies subject, joinTime, joinPlace, JoinUser, content and
 * recvusers into a fresh object, and isChanged checks those same six fields of this instance
 * against another one.
 */
package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import java.io.Serializable;

public class ConfNoticeSummary implements Serializable{

	public String subject;
	public String senduser;
	public int noticeid;
	public String recvusers;
	public String recvdepartments;
	public String content;
	public int draftflag;
	public int SeeFlag; 
	public String localdocfile;
	public int SendFlag;
	public int RecvFlag;
	public String URL; 
	public String sendName;
	public int ServID;
	public int SendStatus;
	public int Deleted;
	
	public String joinTime;
	public String JoinUser;
	public String joinPlace;
	public String curtime;
	
	public String docfile;
	public int fwid;
	
	
	/**
	 * Only the six compared fields are copied; every other field of the returned object keeps its
	 * default of null or 0.
	 */
	public ConfNoticeSummary generateSummary()
	{
		ConfNoticeSummary summary = new ConfNoticeSummary();
		summary.subject = subject;
		summary.joinTime = joinTime;
		summary.joinPlace = joinPlace;
		summary.JoinUser = JoinUser;
		summary.content = content;
		summary.recvusers = recvusers;
			
		return summary;
	}
	
	public int id;
	/**
	 * Returns true for a null argument or at the first field that differs, otherwise false. Null
	 * and empty strings count as equal: subject null here and "" in the argument is the same,
	 * while "a" against "A" is a change.
	 */
	public boolean isChanged(ConfNoticeSummary summary)
	{
		if(summary == null)
		{
			return true;
		}
		
		boolean isSpecSame = true;
		
		isSpecSame = TextUtils.isEmpty(summary.subject)?TextUtils.isEmpty(subject):summary.subject.equals(subject);
		if(!isSpecSame)
		{
			return true;
		}
		isSpecSame = TextUtils.isEmpty(summary.joinTime)?TextUtils.isEmpty(joinTime):summary.joinTime.equals(joinTime);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(summary.joinPlace)?TextUtils.isEmpty(joinPlace):summary.joinPlace.equals(joinPlace);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(summary.JoinUser)?TextUtils.isEmpty(JoinUser):summary.JoinUser.equals(JoinUser);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(summary.content)?TextUtils.isEmpty(content):summary.content.equals(content);
		if(!isSpecSame)
		{
			return true;
		}

		isSpecSame = TextUtils.isEmpty(summary.recvusers)?TextUtils.isEmpty(recvusers):summary.recvusers.equals(recvusers);
		if(!isSpecSame)
		{
			return true;
		}
		
		
		return false;
		
		
		
					
	}
	
}
