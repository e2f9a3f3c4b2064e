package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of the approval items still waiting for this user, for the screen popup.
 */
public class ApprovalPopup implements ScreenPopupInterface<ApproveMsg> {

    private static ApprovalPopup instance;

    public static ApprovalPopup getInstance() {
        if (instance == null)
            instance = new ApprovalPopup();
        return instance;
    }

    private ArrayList<ApproveMsg> data = new ArrayList<>();
    protected DBSevice dbSevice = QIhuaAPP.getInstance().dbSevice();

    protected ApprovalPopup() {
    }

    @Override
    public void release() {
    }

    @Override
    public List<ApproveMsg> getDataList() {
        data.clear();
        List<ApproveMsg> pending = dbSevice.getApprovalMsgAll(0, 0);
        if (pending != null) {
            data.addAll(pending);
        }
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ApproveMsg getFirstData() {
        if (data.size() > 0)
            return data.get(0);
        return null;
    }

    /**
     * The approval centre lists every pending item, so the whole queue is handed over to it.
     */
    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        data.clear();
        activity.startActivityForResult(new Intent(activity, ApprovalMsgActivity.class), 100);
    }

    /**
     * Dismisses the pending items from the popup; they stay pending in the approval centre.
     */
    public void close() {
        data.clear();
    }
}
