package com.ixvivik.qihua.listener;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface StartMeetNetWorkLitener {
    void NetWorkLink(int msgID, int Status, int conf_wparam, String Prompt, String sponsor, String ActivityType, boolean type);
}
