/*
 * Shows the files of one company file class in a list and downloads a tapped file into a per-name
 * folder on external storage. onCreate calls initView first, which reads the intent's name and
 * fileclass and wires the list, the back button and the tap handler; initData then creates the
 * folder and the LoadFileUtil and loads rows from the database. The adapter reads the list field
 * directly, so replacing that field and calling notifyDataSetChanged is enough to refresh the
 * screen. Taps are throttled through lastTime and gated by network status, and onDestroy releases
 * the loader.
 */
package com.ixvivik.qihua.soft.filecabinet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

/**
 * 公司资料柜
 */

public class CompanyInfoFileCabinet extends BaseActivity implements View.OnClickListener{

    private TextView title;
    private ImageView emptyView;
    private ListView listView;
    private CompanyInfoFileCabinetAdapter adapter;
    /**
     * Starts empty so the adapter can be bound before initData replaces it with database rows.
     */
    private ArrayList<Companyfile> list = new ArrayList<Companyfile>();
    private String name;
    /**
     * Defaults to 0 when the intent has no "fileclass" extra; initData uses it to pick which rows
     * to query.
     */
    private Integer fileclass;
    /**
     * Time of the last accepted download tap in milliseconds, shared by the direct path and the
     * confirm-dialog path so both are throttled together.
     */
    long lastTime = 0;
    private LoadFileUtil loadFileUtil;
    /**
     * Set in initData and used as the prefix of each download path; it ends with "/", so a file
     * "a.doc" for cabinet name "X" is saved as <storage root>/X/a.doc.
     */
    private String fileDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info_cabinet);
        // initView must run first: it reads name and fileclass and creates the adapter, and
        // initData uses all three.
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        fileclass = intent.getIntExtra("fileclass",0);
        if(name!=null){
            title.setText(""+name);
        }
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.my_cabinet_info_list);
        listView.setEmptyView(emptyView);
        adapter = new CompanyInfoFileCabinetAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Status 0 only shows a toast, status 1 downloads at once, and any other value
                // first asks the user to confirm downloading on a non-wifi network before running
                // the same throttled download.
                int networkStatus = Utility.isNetworkAvailable(CompanyInfoFileCabinet.this);
                if(networkStatus == 0){
                    showToast("网络无法连接");
                }else if(networkStatus == 1){
                    long temp = System.currentTimeMillis();
                    // Taps less than 500 ms after the last accepted one are ignored; with lastTime
                    // 1000, a tap at 1400 is dropped and a tap at 1600 is accepted.
                    if(((temp -lastTime )>500)){

                        // Guards against a position past the end of the list; lastTime is still
                        // updated even when no download starts.
                        if(list!=null&&list.size()>position){
                            loadFileUtil.loadFile(list.get(position),fileDir+list.get(position).filename);
                        }
                        lastTime = temp;
                    }
                }else{
                    new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isAgreed) {
                            if (isAgreed) {
                                long temp = System.currentTimeMillis();
                                // The time is read when the user confirms, not when they tapped,
                                // so the throttle is measured from the confirmation.
                                if(((temp -lastTime )>500)){

                                    if(list!=null&&list.size()>position){
                                        loadFileUtil.loadFile(list.get(position),fileDir+list.get(position).filename);
                                    }
                                    lastTime = temp;
                                }
                            }
                        }
                    }, CompanyInfoFileCabinet.this);
                }
            }
        });

    }

    private void initData() {

        // One folder per cabinet name under the root returned by Utility.CreatSdcard, created here
        // so it exists before any download writes into it.
        fileDir = Utility.CreatSdcard()+"/"+name+"/";
        FileHelper.creatDir(fileDir);
        // The loader receives the activity's native interface, database service and handler; it
        // has to exist before any tap, since the tap handler calls it.
        loadFileUtil = new LoadFileUtil(this, mQihuaJni, dbSevice,mHandler,0);

        // Reassigns the field that the adapter reads, so notifyDataSetChanged shows the new rows;
        // the empty view is shown while there are none.
        list =  dbSevice.getCompanyfileByClass(fileclass);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                this.finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        loadFileUtil.release();
        super.onDestroy();
    }

    class CompanyInfoFileCabinetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null-safe, so a null result from the database just shows the empty view.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are recycled with a ViewHolder kept in the view tag, so findViewById runs only
            // when a new row is inflated.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CompanyInfoFileCabinet.this).inflate(R.layout.activity_company_info_item_cabinet,null);
                holder.file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
                holder.file_user = (TextView) convertView.findViewById(R.id.file_user);
                holder.file_create_time = (TextView) convertView.findViewById(R.id.file_create_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            Companyfile companyfile = list.get(position);

            //设置文件列表图标
            if(companyfile.filename.contains(".")){
                // The extension is the text after the last dot, e.g. "a.tar.gz" gives "gz". Every
                // extension is matched case-insensitively, so "A.TXT" gets the geshi04 icon.
                String filetype = companyfile.filename.substring(companyfile.filename.lastIndexOf(".")+1);
                // Eight extensions get their own icon; any other extension, such as "pdf", falls
                // back to geshi05, as do names without a dot.
                if(filetype.equalsIgnoreCase("txt")){
                    holder.file_icon.setImageResource(R.drawable.geshi04);
                }else if(filetype.equalsIgnoreCase("doc")){
                    holder.file_icon.setImageResource(R.drawable.geshi03);
                }else if(filetype.equalsIgnoreCase("gif")){
                    holder.file_icon.setImageResource(R.drawable.geshi02);
                }else if(filetype.equalsIgnoreCase("psd")){
                    holder.file_icon.setImageResource(R.drawable.geshi01);
                }else if(filetype.equalsIgnoreCase("jpg")){
                    holder.file_icon.setImageResource(R.drawable.geshi06);
                }else if(filetype.equalsIgnoreCase("png")){
                    holder.file_icon.setImageResource(R.drawable.geshi07);
                }else if(filetype.equalsIgnoreCase("zip")){
                    holder.file_icon.setImageResource(R.drawable.geshi09);
                }else if(filetype.equalsIgnoreCase("xlsx")){
                    holder.file_icon.setImageResource(R.drawable.geshi08);
                }else{
                    holder.file_icon.setImageResource(R.drawable.geshi05);
                }
            }else{
                holder.file_icon.setImageResource(R.drawable.geshi05);
            }

            // All three text fields are set on every bind, so a recycled row never keeps an
            // earlier file's text.
            holder.file_name.setText(companyfile.filename);
            holder.file_user.setText(companyfile.sendname);
            holder.file_create_time.setText(companyfile.createtime);

            return convertView;
        }

        class  ViewHolder{
            ImageView file_icon;
            TextView file_name;
            TextView file_user;
            TextView file_create_time;
        }
    }
}
