/*
 * Serializable user profile used for company, related and local contacts. It combines account and
 * contact details, a department link, pinyin spellings of the name, and UI state such as pinning,
 * section headers and selection.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class UserInfor implements Serializable {

	private static final long serialVersionUID = 4933299049724623803L;
	public int UserID;
	public String Account;
	public String Name;
	public String CreateTime;
	public String UpdateTime;
	public String Mobile;
	public String Phone1;
	public String Phone2;
	public String Phone3;
	public String Email;
	public String Address;
	public String Postcode;
	public String Note;
	public String Password;
	public String Birthday;
	public int Gender;// 0:未设置，1:男,2:女
	public int CompID;
	/**
	 * Defaults to an empty string, so a freshly built profile has a non-null Position.
	 */
	public String Position = "";

	public String City; //城区
	public Integer Deleted;
	public int SeeFlag = 0;// 表示是否查看过最新添加的好友
	public String user_icon;// 用户头像
	public Integer userstate;// 用户在线情况 1:在线; 0:离线
	/**
	 * deptid holds the numeric id; Dept holds the Department object when one is attached.
	 */
	public int deptid = 0;// 用户所在部门
	public Department Dept; //部门信息
	
	public String PhoneExt;//分机号码
	
	public String PhoneBookUri;
	
	public ArrayList<Integer> depts;//服务号专用
	/**
	 * Empty public constructor; all fields keep their declared defaults.
	 */
	public UserInfor(){};
	
	public String Areacode;
	public int SortOrder;
	public Integer UserRole;
	public Integer UserLevel;
	public Integer UserSerial;
	
	//是否置顶
	public int isTop = 0;
	//置顶时间
	public Date topTime ;
	
	public int isInCompany = 0;//默认是公司联系人，0表示不是，公司联系人 1表示是关联联系人
	
	public int tag = 0;//1:与我讨论过  0：未讨论
	
	public String user_bigicon;
	
	//开头字母是否是#号
	public boolean IsSection = false;
	public int NODE = 0;
	public boolean ismore = false;
	public String surname;//姓(拼音)
	public String InitSpell;//姓名首字母(拼音)
	public String FullSpell;//姓名全拼音
	public String firstspell;//姓(中文首字母)
	public String job;//职位
	public String puDuty;//团职
	/////////以下字段针对本地联系人
	public int photo_id = 0;
	public int times_contacted = 0;  //联系次数
	public Long last_time_contacted; 
	
	/**
	 * Only writes isChoosed; because the field is public it can also be read or set directly.
	 */
	public void setChoosed(boolean isChoosed)
	{
		this.isChoosed = isChoosed;
	}
	
	public boolean isChoosed;
}
