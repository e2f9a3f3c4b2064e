package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of unread received reminders for the screen popup. The first entry is the one shown.
 */
public class RemindPopup implements ScreenPopupInterface<Recvremind> {

    private static RemindPopup instance;

    public static RemindPopup getInstance() {
        if (instance == null)
            instance = new RemindPopup();
        return instance;
    }

    private ArrayList<Recvremind> data = new ArrayList<>();
    protected QihuaJni mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
    protected DBSevice dbSevice = QIhuaAPP.getInstance().dbSevice();

    protected RemindPopup() {
    }

    @Override
    public void release() {
    }

    @Override
    public List<Recvremind> getDataList() {
        data.clear();
        List<Recvremind> reminds = dbSevice.getRecvRemindAll();
        if (reminds != null) {
            for (Recvremind remind : reminds) {
                if (remind.SeeFlag == null || remind.SeeFlag != 1) {
                    data.add(remind);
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
    public Recvremind getFirstData() {
        if (data.size() > 0)
            return data.get(0);
        return null;
    }

    /**
     * Opens what the shown reminder is about, as the received list does: the telephone notice
     * (RemindType 5) or the notice. A reminder of its own (RemindType 1) has no detail; the popup
     * hides the button for it.
     */
    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        if (data.size() == 0) {
            activity.configView();
            return;
        }
        Recvremind remind = data.remove(0);
        mQihuaJni.SetSeeInfo(6, remind.ID);
        Intent intent = null;
        if (remind.RemindType == 5) {
            TelNotice telNotice = dbSevice.getTelNoticeByServId(remind.NotifyId);
            if (telNotice != null && telNotice.ID != 0) {
                mQihuaJni.SetSeeInfo(5, telNotice.ID);
                intent = new Intent(activity, TelNoticeDetailActivity.class).putExtra("TelNotice", telNotice);
            }
        } else if (remind.RemindType != 1) {
            Notice notice = dbSevice.getNoticeByServId(remind.NotifyId);
            if (notice != null && notice.ID != null && notice.ID != 0) {
                // the notice's read mark: 8 for a meeting notice, 1 for the other notices
                mQihuaJni.SetSeeInfo(Integer.valueOf(1).equals(notice.subtype) ? 8 : 1, notice.ID);
                intent = new Intent(activity, WebViewActivity.class)
                        .putExtra("key_intowebviewpage", notice.URL)
                        .putExtra("key_webviewpagetitle", notice.Subject)
                        .putExtra("key_compytitle", "" + notice.Type).putExtra("data", notice)
                        .putExtra("titleType", "tongzhi");
            }
        }
        if (intent == null) {
            activity.configView();
            return;
        }
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Marks the shown reminder read and moves on to the next one.
     */
    public void next() {
        if (data.size() > 0) {
            mQihuaJni.SetSeeInfo(6, data.remove(0).ID);
        }
    }

    /**
     * Marks every reminder read and empties the queue.
     */
    public void close() {
        mQihuaJni.SetSeeInfoAll(6);
        data.clear();
    }
}
