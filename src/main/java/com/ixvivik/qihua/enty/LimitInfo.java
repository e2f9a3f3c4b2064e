package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 车辆限行信息。
 */
public class LimitInfo implements Serializable {

	public String content;
}
