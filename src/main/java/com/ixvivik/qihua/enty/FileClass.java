package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 文件柜目录。
 */
public class FileClass implements Serializable {

	public int id;
	public int fileclass;// 上级目录ID
	public String subject;// 目录名
}
