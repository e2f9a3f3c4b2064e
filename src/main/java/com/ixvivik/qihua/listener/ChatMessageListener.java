package com.ixvivik.qihua.listener;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface ChatMessageListener {
    void AddMessage(int p0);
    void SendAddTeam(int p0, int p1, int p2, String p3, String p4, String p5);
    void SendFailStatuas(int p0, int p1);
    void sendMessageFileProgress(int p0, int p1);
    void GetMessageFileProgress(int p0, int p1);
}
