package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 办事申请的子类型（用车类型、用章类型）。
 */
public class FlowType implements Serializable {

	public int subtype;
	public String name;
}
