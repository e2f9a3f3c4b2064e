package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.remind.RemindDetailsActivity;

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
                if (Integer.valueOf(0).equals(remind.SeeFlag)) {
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

    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        if (data.size() == 0) {
            activity.configView();
            return;
        }
        Recvremind remind = data.remove(0);
        mQihuaJni.SetSeeInfo(6, remind.ID);
        Intent intent = new Intent(activity, RemindDetailsActivity.class);
        intent.putExtra("rec", remind);
        intent.putExtra("type", 0);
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
