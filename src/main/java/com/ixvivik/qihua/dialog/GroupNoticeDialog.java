package com.ixvivik.qihua.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;

/**
 * Discussion-group notice that MyService shows while the app is in front: the group was
 * dissolved (100302), I was removed (100304), or someone answered an invitation (100306). The
 * texts are those of the groupnotice broadcast sent when the app is in the background. One
 * dialog is kept and reset for each later notice.
 */
public class GroupNoticeDialog extends Dialog {

	private TextView contentView;

	public GroupNoticeDialog(Context context, int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
		super(context, R.style.Dialog);
		if (!(context instanceof Activity)) {
			// shown from MyService, which has no window of its own
			if (Build.VERSION.SDK_INT >= 26) {
				getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
		}
		setContentView(R.layout.dialog_group_notice);
		contentView = (TextView) findViewById(R.id.group_notice_content);
		findViewById(R.id.group_notice_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		resetView(context, methodid, status, dialogid, arg1, arg2, arg3);
	}

	public void resetView(Context context, int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
		contentView.setText(getNoticeText(methodid, arg1, arg2, arg3));
	}

	private String getNoticeText(int methodid, String arg1, String arg2, String arg3) {
		switch (methodid) {
			case 100302:
				// arg2: 讨论组名称
				return arg2 + "群组已被群主解散";
			case 100304:
				return arg2 + "群主已把我移除群组";
			case 100306: {
				// arg1: 讨论组帐号，arg2: 对方帐号，arg3 "1": 同意
				String answer = "1".equals(arg3) ? "同意加入群组" : "拒绝加入群组";
				ChatGroup chatGroup = QIhuaAPP.getInstance().dbSevice().GetChatGroupAccont(arg1);
				UserInfor userInfor = QIhuaAPP.getInstance().dbSevice().getUserInfor(arg2);
				if (chatGroup != null && userInfor != null) {
					return userInfor.Name + answer + chatGroup.Groupname;
				}
				return answer;
			}
			default:
				return "";
		}
	}
}
