package com.ixvivik.qihua.listener;

/**
 * Receives every native event; QihuaJni keeps the registered callbacks and posts each event to
 * all of them.
 */
public interface CommonCallBack {

	void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3);
}
