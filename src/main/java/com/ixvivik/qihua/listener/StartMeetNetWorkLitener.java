package com.ixvivik.qihua.listener;

/**
 * Network state while a conference is being started or running.
 */
public interface StartMeetNetWorkLitener {

	void NetWorkLink(int msgID, int Status, int conf_wparam, String Prompt, String sponsor, String ActivityType, boolean type);
}
