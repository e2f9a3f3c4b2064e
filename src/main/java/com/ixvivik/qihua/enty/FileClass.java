package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 文件柜目录。
 */
public class FileClass implements Serializable {

	public int id;
	public int fileclass;// 目录的分类号，目录下的文件按它归类（getCompanyfileByClass）
	public String subject;// 目录名
}
