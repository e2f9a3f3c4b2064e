package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 司机。
 */
public class FlowDriver implements Serializable {

	public int userid;

	public UserInfor userInfor;
}
