package com.xiaomi.mipush.sdk;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public abstract class PushMessageReceiver extends android.content.BroadcastReceiver {
    public void onReceivePassThroughMessage(android.content.Context context, MiPushMessage message) {  }
    public void onNotificationMessageClicked(android.content.Context context, MiPushMessage message) {  }
    public void onNotificationMessageArrived(android.content.Context context, MiPushMessage message) {  }
    public void onCommandResult(android.content.Context context, MiPushCommandMessage message) {  }
    public void onReceiveRegisterResult(android.content.Context context, MiPushCommandMessage message) {  }
    public void onReceive(android.content.Context c, android.content.Intent i) {  }
}
