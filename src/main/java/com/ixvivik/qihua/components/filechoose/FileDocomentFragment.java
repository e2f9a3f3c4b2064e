/*
 * Shows the stored documents of one format in a list and returns the tapped one to the hosting
 * activity. newInstance puts the format number in the arguments, and initData loads the matching
 * rows from DBContactHelper into datas. fillView attaches the adapter, and a tap finishes the
 * activity with result code 10010 and the Document under "file".
 */
package com.ixvivik.qihua.components.filechoose;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseNewFragment;
import com.ixvivik.qihua.db.DBContactHelper;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.utils.AttachmentHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class FileDocomentFragment extends BaseNewFragment {
    private ListView listview;
    private ArrayList<Document> datas=new ArrayList<>();
    private FileChildListAdapter adapter;
    public FileDocomentFragment(){

    }
    /**
     * Passes the format through arguments so it survives fragment re-creation, which uses the
     * empty constructor above.
     */
    public static FileDocomentFragment newInstance(int type){
        FileDocomentFragment fragment=new FileDocomentFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filelist, container,false);
    }

    @Override
    public void initViewFromXML() {
        listview= (ListView) getView().findViewById(R.id.lv_listview);
    }
    @Override
    public void onDestroyView() {
        listview=null;
        super.onDestroyView();

    }
    @Override
    public void initData() {
        // Without arguments the fragment falls back to format 1, the same default FileListActivity
        // uses to pick its opening page.
        int type=1;
        if (getArguments()!=null){
            type=getArguments().getInt("type",1);
        }
        DBContactHelper dbContactHelper=new DBContactHelper(getActivity());
        dbContactHelper.getAllDocomentsFromType(datas,type);
        adapter=new FileChildListAdapter(getActivity(),datas);
    }

    @Override
    public void fillView() {
        listview.setAdapter(adapter);
        // An empty result shows the no-data text; the list stays attached but empty.
        if(datas.size() == 0)
            getView().findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the host is FileListActivity; any other host makes this cast throw.
                boolean needFilter= ((FileListActivity) getActivity()).isNeedFilter();
                // Only filtered lists check size; an oversized file shows a toast with the limit
                // followed by " M" and keeps the list open.
                if (needFilter&&AttachmentHelper.isFileOutOfSize(mQihuaJni, datas.get(position).filePath)){
                    Toast.makeText(getActivity(),"文件不能大于"+mQihuaJni.GetMaxFileSize()+" M",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent();
                // The Document is sent as Serializable, and FileChooserManageActivity forwards
                // this intent unchanged to its own caller.
                intent.putExtra("file",(Serializable) datas.get(position));
                getActivity().setResult(10010,intent);
                getActivity().finish();
            }
        });

    }
}
