package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Queue of the approval items still waiting for this user, for the screen popup. An approval item
 * has no read mark of its own: it stays pending until it is decided, so the items the user has
 * already been shown here (closed, or handed to the approval centre) are left out of the queue.
 */
public class ApprovalPopup implements ScreenPopupInterface<ApproveMsg> {

    private static ApprovalPopup instance;

    public static ApprovalPopup getInstance() {
        if (instance == null)
            instance = new ApprovalPopup();
        return instance;
    }

    private ArrayList<ApproveMsg> data = new ArrayList<>();
    /** IDs of the pending items the user has already dealt with in the popup. */
    private final Set<Integer> shown = new HashSet<>();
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
            for (ApproveMsg msg : pending) {
                if (!shown.contains(msg.ID)) {
                    data.add(msg);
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
        close();
        activity.startActivityForResult(new Intent(activity, ApprovalMsgActivity.class), 100);
    }

    /**
     * Dismisses the pending items from the popup; they stay pending in the approval centre.
     */
    public void close() {
        for (ApproveMsg msg : data) {
            shown.add(msg.ID);
        }
        data.clear();
    }
}
