package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 新闻栏目。
 */
public class Companynewsbar implements Serializable {

	public Integer NewsBarID;
	public String NewsBarName;
}
