/*
 * Passes the version check result event with its raw native arguments.
 */
package com.ixvivik.qihua.listener;

/**
 * Version check result (100006).
 */
public interface VersionUpdateLitener {

	void CallBackMessage(int methodid, int status, int dialogid, String arg1, String arg2, String arg3);
}
