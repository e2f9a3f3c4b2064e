package com.ixvivik.qihua.jni;

/**
 * The three string arguments of a native event, carried as Message.obj to the handler.
 */
public class QihuaArg {
	public String m_Arg1;
	public String m_Arg2;
	public String m_Arg3;
}
