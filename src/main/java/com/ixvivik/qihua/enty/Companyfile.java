package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 文件柜中的文件。
 */
public class Companyfile implements Serializable {

	public int id;
	public String subject;// 所在目录名
	public String filename;
	public String filepath;// 服务器路径
	public String localpath;// 下载后的本地路径
	public String sendname;// 上传人
	public String createtime;
}
