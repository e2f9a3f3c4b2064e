/*
 * Lists the current user's notices, filtered by `getNoticeByType(2, 1)`, in a pull-to-refresh
 * list, with pinned sent notices moved to the top. `initData` loads on a worker thread and
 * publishes on the UI thread. `searchData` filters the same way on the caller's thread. The
 * fragment shares its `list` with `MessageRightAdapter`, whose row icon calls back into
 * `ImgOnClick` to re-edit a draft, resend or revoke. Row taps, long-press deletion and the results
 * delivered to `HanderRecvMsg` all act on `list`, so list indexes and adapter contents must stay
 * in step.
 */
package com.ixvivik.qihua.soft.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageLayoutRight extends BaseFragment {
    /**
     * Backing list handed to the adapter in `onActivityCreated`. `initData` refills it in place,
     * while `searchData` replaces it with the search result, so the field and the adapter's list
     * are the same object after either call.
     */
    private ArrayList<Notice> list = new ArrayList<Notice>();

    /**
     * One alert helper reused for both the revoke confirmation and the delete confirmation.
     */
    UIAlertView uialert = new UIAlertView();

    private DragListView lv_message;
    private ImageView empty_view;
    public MessageRightAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_layout_right, container, false);
        lv_message = (DragListView) rootView.findViewById(R.id.lv_message_right);
        empty_view = (ImageView) rootView.findViewById(R.id.empty_view);
        // Long press is the only way to delete a row, and the listener allows it only for read
        // notices or drafts.
        lv_message.setOnItemLongClickListener(delonItemLongClickListener);

        // Pull-to-refresh is on and load-more is off. Both callbacks still reload the whole list
        // through `initData`, which ends both states on the UI thread.
        lv_message.setRefreshableAndLoadMoreable(true, false);
        lv_message.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                initData();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets `this` so that its per-row icon can route clicks back to `ImgOnClick`.
        adapter = new MessageRightAdapter(list, getActivity(), mdbSevice, this);
        lv_message.setAdapter(adapter);
        lv_message.setEmptyView(empty_view);
        lv_message.setOnItemClickListener(lv_messageOnClick);

        // The first load happens here rather than in `onCreateView` because `adapter` must exist
        // before `initData`'s UI step calls `setList` on it.
        initData();
    }

    public void initData() {
        // Puts back the "no notices" empty image, since `searchData` swaps in the "no search
        // result" image.
        empty_view.setImageResource(R.drawable.wutongzhi);
        new Thread(new Runnable() {
            @Override
            public void run() {

                final ArrayList<Notice> tempList = mdbSevice.getNoticeByType(2, 1);
                // The loop iterates over this copy while removing from `tempList`. Removing from
                // the list being iterated would throw `ConcurrentModificationException`.
                ArrayList<Notice> userList = new ArrayList<Notice>();
                userList.addAll(tempList);

                // Pinned, sent notices are moved to the front of the list
                ArrayList<Notice> topList = new ArrayList<Notice>();
                if (userList.size() > 0) {
                    for (Notice notice : userList) {
                        // A notice is pinned only if it was sent (`SendStatus` "0"), has a
                        // `toptime`, and `isShowTopImg` accepts its `endtoptime` and `istop`.
                        if (notice.SendStatus.equals("0")) {
                            if (notice.toptime != null) {
                                if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                                    tempList.remove(notice);
                                    topList.add(0, notice);
                                }
                            }
                        }
                    }
                }
                if (topList.size() > 0) {
                    for (int i = 0; i < topList.size(); i++) {
                        tempList.add(0, topList.get(i));
                    }
                }
                // The fragment may have been detached while the thread ran; in that case the
                // result is dropped and no UI update is posted.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refilling the shared list in place keeps the adapter and the click
                        // handlers looking at the same objects.
                        list.clear();
                        list.addAll(tempList);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        // Both completions are called whichever callback started the load, so the
                        // header or footer state is always cleared.
                        lv_message.completeLoadMore();
                        lv_message.completeRefresh();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and shows the pinned notices first. As in initData, topList is
     * built by prepending, so inserting each at 0 keeps pinned A, B as A, B, then the rest.
     */
    public void searchData(String sparam) {
        // The field is reassigned here, so later taps and deletes index into the search result
        // until the next `initData`.
        list = mdbSevice.searchNoticeByType(2, 1, sparam);
        ArrayList<Notice> userList = new ArrayList<Notice>();
        userList.addAll(0, list);
        ArrayList<Notice> topList = new ArrayList<Notice>();
        if (userList.size() > 0) {
            for (Notice notice : userList) {
                if (notice.SendStatus.equals("0")) {
                    if (notice.toptime != null) {
                        if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                            list.remove(notice);
                            topList.add(0, notice);
                        }
                    }
                }
            }
        }
        if (topList.size() > 0) {
            for (int i = 0; i < topList.size(); i++) {
                list.add(0, topList.get(i));
            }
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the search path switches the empty image, so an empty result shows the
                    // no-result picture.
                    empty_view.setImageResource(R.drawable.no_search_result);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Called from the adapter's row icon. Drafts (`draftflag` 1) reopen the editor with the notice
     * as "reSend". Unsent ones (`SendStatus` "1") are resent. Anything else can only be revoked,
     * and only while `Revoke` is "0" and the network is up.
     */
    public void ImgOnClick(Notice notice) {
        if (notice.draftflag != null && (notice.draftflag.intValue() == 1)) {
            Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
            intent.putExtra("title", "通知");
            intent.putExtra("reSend", notice);
            startActivity(intent);
            return;
        }
        if (notice.SendStatus.equals("1")) {
            sendNotify(notice);
            return;
        }
        if (notice.Revoke.equals("0")) {
            if (ConUtil.isConn(getActivity())) {
                uialert.show("提示", "确定撤销？", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean mIsConfirm) {
                        if (mIsConfirm) {
                            showLoadingDialog("正在撤回，请稍后");
                            // The loading dialog stays visible after this call; `HanderRecvMsg`
                            // case 200017 is the shown code that dismisses a loading dialog and
                            // reloads on `arg1 == 0`.
                            mQihuaJni.RevokeMsgNotice(notice.ID);
                        }
                    }
                }, getActivity());
            } else {
                showToast("请检查网络");
            }
        }
    }

    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int idx, long arg3) {
            // Drops a second tap that `FastClickUtil` counts as too fast, so one tap does not open
            // two screens.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            // Converts the `ListView` position to a `list` index by subtracting header and footer
            // counts. For example, with one header and no footer, position 1 maps to index 0.
            int index = idx - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
            // The notice is marked read in the database before routing, so even opening a draft or
            // resend screen counts as reading it.
            mdbSevice.setNoticeToReadById(list.get(index).ID);
            if (list.get(index).draftflag != null && (list.get(index).draftflag.intValue() == 1)) {
                Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
                intent.putExtra("title", "通知");
                intent.putExtra("reSend", (Serializable) (list.get(index)));
                // Every branch uses request code 100.
                startActivityForResult(intent, 100);
                return;
            }
            if (list.get(index).SendStatus.equals("1")) {
                Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
                intent.putExtra("reSend", (Serializable) (list.get(index)));
                intent.putExtra("title", "通知");
                startActivityForResult(intent, 100);
                return;
            }
            // Sent notices open in the web view with their `URL`, `Subject` and `Type` as extras
            // and the whole notice as "data".
            startActivityForResult(new Intent(getActivity(),
                    WebViewActivity.class).putExtra("key_intowebviewpage", list.get(index).URL)
                    .putExtra("key_webviewpagetitle", list.get(index).Subject)
                    .putExtra("key_compytitle", "" + list.get(index).Type).putExtra("data", (Serializable) (list.get(index)))
                    .putExtra("titleType", "tongzhi"), 100);
        }
    };
    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
            // Same header/footer correction as the tap handler.
            final int position = index - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
            // Deletion is allowed only for notices with `SeeFlag` "1" or for drafts; any other row
            // gets the "unread, cannot delete" toast.
            if (list.get(position).SeeFlag.equals("1")||(list.get(position).draftflag != null && (list.get(position).draftflag.intValue() == 1))) {
                final Notice notice = list.get(position);
                uialert.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean mIsConfirm) {
                        if (mIsConfirm) {
                            // The captured `notice` may have left `list` if a reload or search
                            // replaced the contents while the dialog was open; in that case
                            // nothing is deleted.
                            if (list.contains(notice)) {
                                // Removal goes in order through `mQihuaJni`, the local database
                                // and the in-memory list; only then is the adapter notified.
                                mQihuaJni.DeleteNotice(notice.ID);
                                mdbSevice.delNoticeById(notice.ID);
                                list.remove(notice);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, getActivity());
            } else {
                Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
                // Both paths return true, so the long press is consumed and no item click follows
                // it.
                return true;
            }
            return true;
        }
    };

    @Override
    public void HanderRecvMsg(int what, int arg1, int arg2, String arg3, String arg4, String arg5) {
        super.HanderRecvMsg(what, arg1, arg2, arg3, arg4, arg5);
        switch (what) {
            // On success the "sent" toast appears only when `NoticeManager.isSendorSave` is 0, and
            // the flag is reset to 0 in either case. On failure the toast appears only when the
            // flag is 111.
            case 200016:
                if (arg1 == 0) {
                    dismissDialog();
                    if (NoticeManager.isSendorSave == 0) {
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                    }
                    NoticeManager.isSendorSave = 0;
                    // `initData` is asynchronous, so the `notifyDataSetChanged` right after it
                    // redraws the old data; the reloaded rows appear when `initData`'s UI runnable
                    // runs.
                    initData();
                    adapter.notifyDataSetChanged();
                } else {
                    dismissDialog();
                    if (NoticeManager.isSendorSave == 111) {
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 200017:
                if (arg1 == 0) {
                    dismissDialog();
                    initData();
                    adapter.notifyDataSetChanged();
                } else {
                    dismissDialog();
                    showToast("撤回失败");
                }
                break;
        }
    }

    public void sendNotify(Notice notice) {
        // Without a connection this returns silently, with no dialog and no toast.
        if (!ConUtil.isConn(getActivity())) {
            return;
        }
        showLoadingDialog("发送中...");
        // The dialog is dismissed here only when `RepeatSendMsgNotice` returns 0; for any other
        // value it stays open.
        if (mQihuaJni.RepeatSendMsgNotice(notice.ID) == 0) {
            dismissDialog();
        }
    }
}
