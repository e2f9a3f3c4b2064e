package com.ixvivik.qihua.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Helper class for broadcast related operations.
 */
public class BroadcastHelper {

    /**
     * Returns true if the given intent has a broadcast receiver.
     */
    public static boolean canResolveBroadcast(Context context, Intent intent) {
        // Flags of 0 apply no extra filtering to the query.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // A null or empty result both count as no receiver.
        return receivers != null && receivers.size() > 0;
    }
}
