package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 手机中的文档（选择附件时使用）。
 */
public class Document implements Serializable {

	public String fileName;
	public String filePath;
	public long fileSize;
	public String fileType;// 扩展名
	public long lastmodified;
}
