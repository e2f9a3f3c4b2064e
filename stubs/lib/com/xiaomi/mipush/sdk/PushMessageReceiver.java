// Stand-in for the Mi Push SDK (com.xiaomi.mipush.sdk): the receiver base class. onReceive hands
// the message in the intent's "key_message" extra to the callback that fits:
//   MiPushMessage, action MESSAGE_ARRIVED              -> onNotificationMessageArrived
//   MiPushMessage, other action, pass-through (1)      -> onReceivePassThroughMessage
//   MiPushMessage, other action, notification (0)      -> onNotificationMessageClicked
//   MiPushCommandMessage                               -> onCommandResult, and for "register"
//                                                         also onReceiveRegisterResult
// Only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String EXTRA_MESSAGE = "key_message";

	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (message instanceof MiPushMessage) {
			MiPushMessage pushMessage = (MiPushMessage) message;
			if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
				onNotificationMessageArrived(context, pushMessage);
			} else if (pushMessage.getPassThrough() == 1) {
				onReceivePassThroughMessage(context, pushMessage);
			} else {
				onNotificationMessageClicked(context, pushMessage);
			}
		} else if (message instanceof MiPushCommandMessage) {
			MiPushCommandMessage commandMessage = (MiPushCommandMessage) message;
			if ("register".equals(commandMessage.getCommand())) {
				onReceiveRegisterResult(context, commandMessage);
			}
			onCommandResult(context, commandMessage);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
