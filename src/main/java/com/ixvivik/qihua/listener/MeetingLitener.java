package com.ixvivik.qihua.listener;

/**
 * Held by QihuaJni.meetingLitener for the running conference screen.
 */
public interface MeetingLitener {

	String GetNameAccont();
}
