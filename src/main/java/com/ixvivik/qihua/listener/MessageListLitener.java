package com.ixvivik.qihua.listener;

/**
 * Tells the conversation list to reload after a new message (100203).
 */
public interface MessageListLitener {

	void DataRefrush();
}
