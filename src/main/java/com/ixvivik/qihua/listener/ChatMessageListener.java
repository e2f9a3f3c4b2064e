package com.ixvivik.qihua.listener;

/**
 * Chat events from QihuaJni: new message, group member changes, send result and file transfer
 * progress.
 */
public interface ChatMessageListener {

	// 收到新消息（100203），msgid 为本地消息ID
	void AddMessage(int msgid);

	// 讨论组成员变化（100306/100307/200205/200206）
	void SendAddTeam(int methodid, int status, int dialogid, String arg1, String arg2, String arg3);

	// 发送结果，status 1:失败 0:成功
	void SendFailStatuas(int msgid, int status);

	// 文件发送进度（100206）
	void sendMessageFileProgress(int msgid, int progress);

	// 文件接收进度（100207）
	void GetMessageFileProgress(int msgid, int progress);
}
