/*
 * Lists received or sent reminders, chosen by the "type" argument (0 received, 1 sent). Rows come
 * from mdbSevice and go to a RemindListAdapter built with the host RemindActivity, mQihuaJni and
 * the list view. Pull-to-refresh reloads the rows, and load-more is off. The host forwards file
 * progress, reloads, searches and deletions through the public methods; updateProgress, resetList
 * and the delete methods do nothing until onActivityCreated has created the adapter.
 */
package com.ixvivik.qihua.soft.remind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class RemindFragment extends BaseFragment implements DragListView.onRefreshAndLoadMoreListener{

    private ImageView emptyView;
    public static final int REMIND_RECEIVED = 0;
    public static final int REMIND_SENT = 1;
    public int type = REMIND_RECEIVED;
    private DragListView listView;
    private RemindListAdapter adapter;
    private List<Sendremind> sendreminds =new ArrayList<>();
    private List<Recvremind> recvreminds = new ArrayList<>();
    /**
     * With no arguments the type stays REMIND_RECEIVED, and a bundle without "type" also gives 0.
     */
    private void getParams(){
        Bundle bundle = getArguments();
        if(bundle != null){
            type = bundle.getInt("type");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getParams();
        View view = inflater.inflate(R.layout.fragment_remind_list, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = (DragListView) view.findViewById(R.id.remind_list);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // Refresh is enabled and load-more is disabled, so onLoadMore is never needed.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here rather than in onCreateView because it needs the host cast
        // to RemindActivity; initData must follow, since it fills this adapter.
        adapter = new RemindListAdapter((RemindActivity)getActivity(),mQihuaJni, type, mdbSevice);
        listView.setAdapter(adapter);
        adapter.setListView(listView);
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the adapter whenever the fragment is paused.
        if (adapter != null)
            adapter.reset();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
    }

    public void initData(){
       // setData takes (sent, received), so the list for the other type is passed as null.
       if(type == 0){
           recvreminds = mdbSevice.getRecvRemindAll();
           adapter.setData(null, recvreminds);
       }
        if(type ==1){
            sendreminds = mdbSevice.getSendRemindAll();
            adapter.setData(sendreminds, null);
        }
        // Closes the refresh indicator; this is also called on the first load.
        listView.completeRefresh();
    }

    public void updateProgress(int nFileID, int nProg){
        if (adapter != null)
            adapter.updateProgress(nFileID, nProg);
    }


    public void resetList() {
        if (adapter != null) {
            // Playback stops before the rows are reloaded.
            adapter.stopPlay();
            initData();
        }
    }
    /** Like initData, with the reminders whose text or sender has the key. */
    public void search(String str) {
        // Unlike initData, a search does not close the refresh indicator.
        if (type == 0) {
            recvreminds = mdbSevice.searchRecvRemind(str);
            adapter.setData(null, recvreminds);
        }
        if (type == 1) {
            sendreminds = mdbSevice.searchSendRemind(str);
            adapter.setData(sendreminds, null);
        }
    }

    public void deleteRecvremind(Recvremind recvremind){
        // Removes by equals from the list last passed to setData, then redraws; a reminder not in
        // that list is ignored.
        if(recvreminds!=null && recvreminds.contains(recvremind) && adapter!=null){
            recvreminds.remove(recvremind);
            adapter.notifyDataSetChanged();
        }
    }

    public void deletesendremind(Sendremind sendremind){
        if(sendreminds!=null && sendreminds.contains(sendremind) && adapter!=null){
            sendreminds.remove(sendremind);
            adapter.notifyDataSetChanged();
        }
    }
}
