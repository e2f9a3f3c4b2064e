/*
 * Passes a new company notice event with its raw native arguments.
 */
package com.ixvivik.qihua.listener;

/**
 * New company notice (100004).
 */
public interface MessageCompanyLitener {

	void CallBackMessage(int methodid, int status, int dialogid, String arg1, String arg2, String arg3);
}
