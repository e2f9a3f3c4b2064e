package com.ixvivik.qihua.contacts.names;

import com.ixvivik.qihua.enty.UserInfor;

/**
 * 姓名列表中的一行：一个同事及其索引字母。
 */
public class NameNode {

	public UserInfor userInfor;
	public String letter;// 索引字母，A-Z 或 #
	public String deptStr;// 所在部门
	public boolean isSurNameChar;// 姓是否为字母
	public boolean isFirstSection;// 是否是该字母的第一行
}
