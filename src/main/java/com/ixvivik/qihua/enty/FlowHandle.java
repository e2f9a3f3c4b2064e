/*
 * Flow-handling record whose state uses the codes defined as constants; decodeContent returns
 * content decoded with the given password by the application's QIhuaJni helper.
 */
package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.QIhuaAPP;

public class FlowHandle {

	public static final int FLOW_HANDLE_STATE_DEFAULT = 0;
	public static final int FLOW_HANDLE_STATE_CLOSE  = 1;
	public static final int FLOW_HANDLE_STATE_OUT_CAR = 2;
	public int id;
	public int userid;
	public int flowID;
	public String crtime;
	public int state;
	public String content;
	
	public String decodeContent(String pwd)
	{
		return QIhuaAPP.getInstance().getQIhuaJni().DecodeArgument(content, pwd);
	}
	
}
