package com.ixvivik.qihua.listener;

/**
 * Tells the main screen to reload: the directory (200208) or the messages (100203).
 */
public interface InformationJniCallBack {

	void RequsetTeam();

	void RequstMessage();
}
