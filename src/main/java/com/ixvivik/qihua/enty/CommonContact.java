/*
 * Serializable contact record holding an account, a display name, a group id and an optional
 * linked user profile.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class CommonContact implements Serializable {

	private static final long serialVersionUID = -6757734712332510087L;
	public String Account;
	public String Name;
	public UserInfor userInfor;//公司通讯录才有
	public Integer GroupId;
	public int isInCompany = 0;//默认是公司联系人，0表示不是，公司联系人 1表示是关联联系人
	
	
}
