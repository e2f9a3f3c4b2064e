/*
 * Callback for conference events, given with the message ID and the raw event arguments.
 */
package com.ixvivik.qihua.listener;

/**
 * Conference events (100401/100402/100404/100405/100412/200306/10078).
 */
public interface MeetStartLitener {

	void MeetStartMessage(int msgID, int methodid, int status, int dialogid, String arg1, String arg2, String arg3);
}
