package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 会议类型。
 */
public class ConfNoticeType implements Serializable {

	public int typeId;
	public String typeName;
}
