package com.ixvivik.qihua.notification.screenpopup;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.notification.screenpopup.popups.ApprovalPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.RemindPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.SchedulePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.ScheduleRemindPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.TelNoticePopup;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unread items that the screen popup shows, one queue per type: 1001 meeting notices,
 * 1002 other notices, 1003 telephone notices, 1004 reminders, 1005 approval items, 1006 schedules,
 * 1007 schedule reminders. The current type is the first of these with unread items.
 */
public class ScreenPopupManager {

    private static final int[] TYPES = {1001, 1002, 1003, 1004, 1005, 1006, 1007};

    private static ScreenPopupManager instance;

    private final NoticePopup meetingNotices = new NoticePopup(true);
    private final NoticePopup notices = new NoticePopup(false);

    public static synchronized ScreenPopupManager getInstance() {
        if (instance == null) {
            instance = new ScreenPopupManager();
        }
        return instance;
    }

    private ScreenPopupInterface<?> popup(int type) {
        switch (type) {
            case 1001:
                return meetingNotices;
            case 1002:
                return notices;
            case 1003:
                return TelNoticePopup.getInstance();
            case 1004:
                return RemindPopup.getInstance();
            case 1005:
                return ApprovalPopup.getInstance();
            case 1006:
                return SchedulePopup.getInstance();
            case 1007:
                return ScheduleRemindPopup.getInstance();
        }
        return null;
    }

    /** Loads every queue, as the main screen does on its first start. */
    public void init() {
        for (int type : TYPES) {
            popup(type).getDataList();
        }
    }

    /** Reloads one queue after a new item of that type arrived, and shows the popup. */
    public void notifyDataSetChanged(int type) {
        ScreenPopupInterface<?> popup = popup(type);
        if (popup != null) {
            popup.getDataList();
        }
        showIfUnread();
    }

    /** Shows the popup when unread items are waiting. */
    public void checkUnreadNotice() {
        if (isHasUnReadMessage(true)) {
            showIfUnread();
        }
    }

    /** Opens the popup, or, when it is open already, has it show the current item and count. */
    private void showIfUnread() {
        if (!Save.isLogged(QIhuaAPP.getInstance()) || !isHasUnReadMessage(false)) {
            return;
        }
        Activity shown = ScreenManager.getScreenManager().getActivity(ScreenPopupActivity.class);
        if (shown != null) {
            ((ScreenPopupActivity) shown).configView();
            return;
        }
        Intent intent = new Intent(QIhuaAPP.getInstance(), ScreenPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QIhuaAPP.getInstance().startActivity(intent);
    }

    /** The first type with unread items, or 0 when none is left. */
    public int getCurrentType() {
        for (int type : TYPES) {
            if (popup(type).getCount() > 0) {
                return type;
            }
        }
        return 0;
    }

    public Object getViewData(int type) {
        return popup(type).getFirstData();
    }

    public int getDataCount(int type) {
        return popup(type).getCount();
    }

    public boolean isHasUnReadMessage(boolean reload) {
        boolean unread = false;
        for (int type : TYPES) {
            if (reload) {
                popup(type).getDataList();
            }
            unread |= popup(type).getCount() > 0;
        }
        return unread;
    }

    public void switchToDetail(android.content.Context context, int type) {
        popup(type).switchToDetail((ScreenPopupActivity) context);
    }

    public void release() {
        for (int type : TYPES) {
            popup(type).release();
        }
    }

    /** Unread received notices (Type 2) of one kind: meeting notices or the others. */
    private static class NoticePopup implements ScreenPopupInterface<Notice> {

        private final boolean meeting;
        private final List<Notice> data = new ArrayList<>();

        NoticePopup(boolean meeting) {
            this.meeting = meeting;
        }

        @Override
        public List<Notice> getDataList() {
            data.clear();
            ArrayList<Notice> received = QIhuaAPP.getInstance().dbSevice().getNoticeByType(2, 0);
            if (received != null) {
                for (Notice notice : received) {
                    if ("0".equals(notice.SeeFlag) && !"1".equals(notice.Revoke) && !"1".equals(notice.Deleted)
                            && Integer.valueOf(1).equals(notice.subtype) == meeting) {
                        data.add(notice);
                    }
                }
            }
            return data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Notice getFirstData() {
            return data.isEmpty() ? null : data.get(0);
        }

        @Override
        public void release() {
            data.clear();
        }

        @Override
        public void switchToDetail(ScreenPopupActivity popup) {
            if (data.isEmpty()) {
                popup.configView();
                return;
            }
            Notice notice = data.remove(0);
            // read marks as the notification's tap gives them: 8 for a meeting notice, 1 for a notice
            QIhuaAPP.getInstance().getQIhuaJni().SetSeeInfo(meeting ? 8 : 1, notice.ID);
            Intent intent = new Intent(popup, WebViewActivity.class)
                    .putExtra("key_intowebviewpage", notice.URL)
                    .putExtra("key_webviewpagetitle", notice.Subject)
                    .putExtra("key_compytitle", notice.Type + "")
                    .putExtra("data", notice)
                    .putExtra("titleType", "tongzhi");
            popup.startActivityForResult(intent, 100);
        }
    }
}
