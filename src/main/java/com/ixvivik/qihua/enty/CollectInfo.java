package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 收藏。
 */
public class CollectInfo implements Serializable {

	public int id;
	public int type;// 收藏类型
	public String subject;
	public String content;
	public String peeruser;// 对方帐号
	public String peername;// 对方姓名
	public int relationid;// 关联对象ID
	public String relationacc;// 关联帐号（讨论组帐号）
	public String picturefile;
	public String filepath;// 本地文件路径
	public Integer filesize;
	public String duration;// 语音时长（秒）
	public String createtime;
}
