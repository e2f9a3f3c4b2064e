package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 与会人。callState、selectedType 只在界面中使用。
 */
public class SelectMeetingPerson implements Serializable {

	public String Account;
	public String name;
	public String moble;
	public int isincompany;
	public int callState;
	public int selectedType;

	public UserInfor userInfor;
}
