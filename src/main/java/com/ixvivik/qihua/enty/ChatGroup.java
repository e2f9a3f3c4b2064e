package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 讨论组。images 是成员头像地址，用来拼群头像，不在表中存储。
 */
public class ChatGroup implements Serializable {

	public int GroupID;
	public String GroupAccount;// 讨论组帐号
	public String Groupname;// 讨论组名称
	public int UserAccount;// 管理员
	public String Bulletin;// 群公告

	public ArrayList<String> images;
}
