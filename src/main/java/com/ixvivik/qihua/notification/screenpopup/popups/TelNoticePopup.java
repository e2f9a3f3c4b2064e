/*
 * Supplies the screen popup with unread TelNotice records and opens each one in its detail screen
 * in turn. getDataList refills a list from the database service, and switchToDetail takes the
 * head, reports it seen to the native layer with code 5, and removes it. One lazily created
 * instance owns the list, so all callers share the same queue.
 */
package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class TelNoticePopup implements ScreenPopupInterface<TelNotice> {

    private static TelNoticePopup instance;

    public static TelNoticePopup getInstance() {
        if (instance == null)
            instance = new TelNoticePopup();
        return instance;
    }

    private ArrayList<TelNotice> data = new ArrayList<>();
    protected QihuaJni mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
    protected DBSevice dbSevice = QIhuaAPP.getInstance().dbSevice();


    protected TelNoticePopup() {
    }


    @Override
    public void release() {
    }


    @Override
    public List<TelNotice> getDataList() {
        // Each call replaces the whole list with the database result; a null result leaves it
        // empty.
        data.clear();
        ArrayList<TelNotice> telNotices = dbSevice.getUnreadTelNotice();
        if (telNotices != null) {
            data.addAll(telNotices);
        }
        return data;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TelNotice getFirstData() {
        if (data != null && data.size() > 0)
            return data.get(0);
        return null;
    }

    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        // Index 0 is read without a size check, so callers must only call this when getCount is
        // above zero.
        TelNotice notice = data.get(0);
        mQihuaJni.SetSeeInfo(5, notice.ID);

        Intent it = new Intent(activity, TelNoticeDetailActivity.class);
        // The whole notice is handed to the detail screen as an extra, not just its ID.
        it.putExtra("TelNotice", notice);
        activity.startActivityForResult(it, 100);

        // Removal after launching advances the queue for the next getFirstData call.
        data.remove(0);
    }

}
