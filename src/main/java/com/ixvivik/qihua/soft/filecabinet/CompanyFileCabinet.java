/*
 * Browses a company file cabinet made of nested folders (FileClass) and files (Companyfile), and
 * downloads a file when it is tapped. A stack of folder ids records the path the user has taken,
 * and id 0 stands for the root. Folder rows push their id and load that folder's contents from
 * dbSevice; the Back key and the title bar's left button both pop the stack and reload the folder
 * now on top, or finish the activity when the stack is empty. The root listing is refreshed only
 * after GetCompanyFile's reply, message 200027, arrives. File rows build a target path under the
 * storage directory, reject it unless it stays inside that directory, and pass it to LoadFileUtil,
 * asking first when the network is not Wi-Fi.
 */
package com.ixvivik.qihua.soft.filecabinet;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.enty.FileClass;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

public class CompanyFileCabinet extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView emptyView;
    private ListView listView;
    private CompanyFileCabinetAdapter adapter;
    private LoadFileUtil loadFileUtil;
    private ArrayList<FileClass> listFileClass = new ArrayList<FileClass>();
    private ArrayList<Companyfile> listCompanyfile = new ArrayList<Companyfile>();
    /**
     * The adapter's combined rows: the current folder's subfolders first, then its files.
     */
    private ArrayList<Object> list = new ArrayList<Object>();
    /**
     * Folder ids from the root down to the folder now shown; the bottom entry is always 0, the
     * root.
     */
    private Stack<Integer> stack = new Stack<Integer>();
    /**
     * Time of the last accepted download tap; the Wi-Fi and confirm-dialog paths share it, so any
     * two downloads must be more than 500 ms apart.
     */
    long lastTime = 0;
    /**
     * Folder icons: the first four folder rows use these in order, and later rows pick one at
     * random.
     */
    int[] icons = new int[]{R.drawable.wenjiangui01, R.drawable.wenjiangui02, R.drawable.wenjiangui03,R.drawable.wenjiangui04};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_cabinet);
        // The root must be on the stack before any reply or back press reads it.
        stack.push(0);
        initView();
        initData();
        loadFileUtil = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler, 0);
    }

    private void initData() {
        showLoadingDialog("请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // GetCompanyFile is called on a worker thread; getFileData reads the result from
                // the database once message 200027 arrives.
                mQihuaJni.GetCompanyFile();
            }
        }).start();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("文件柜");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.my_cabinet_list);
        listView.setEmptyView(emptyView);
        adapter = new CompanyFileCabinetAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                backToLastLevel();
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the UI thread: subfolders are looked up by fc.id and files by fc.fileclass, then the
     * title shows the folder's subject.
     */
    private void getChildData(FileClass fc) {
        listFileClass.clear();
        listCompanyfile.clear();
        listFileClass = dbSevice.getCompanyfileClass(fc.id);
        listCompanyfile = dbSevice.getCompanyfileByClass(fc.fileclass);
        list.clear();
        list.addAll(listFileClass);
        list.addAll(listCompanyfile);
        title.setText(fc.subject);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void HanderRecvMsg(int msgId, int resultCode, int id,
                              String jsonResult1, String jsonResult2, String result) {
        super.HanderRecvMsg(msgId, resultCode, id, jsonResult1, jsonResult2, result);
        switch (msgId) {
            // Reply to GetCompanyFile: close the loading dialog and show the root listing.
            case 200027:
                dismissDialog();
                getFileData();
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void getFileData() {
        title.setText("文件柜");
        stack.peek();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both database reads for the root run on a worker thread, and only the list
                // update is posted back to the UI thread.
                final ArrayList<FileClass> rootClasses = dbSevice.getCompanyfileClass(0);
                final ArrayList<Companyfile> rootFiles = dbSevice.getCompanyfileByClass(0);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The user may have opened a folder while the reads ran; the result
                        // applies only if the root is still on top, so the open folder is not
                        // overwritten.
                        if (stack.isEmpty() || stack.peek() != 0) {
                            return;
                        }
                        listFileClass = rootClasses;
                        listCompanyfile = rootFiles;
                        list.clear();
                        list.addAll(listFileClass);
                        list.addAll(listCompanyfile);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastLevel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Compares canonical paths, which removes ".." and symbolic links; the separator is appended
     * so that base /a/b accepts /a/b/c but rejects /a/bc. Any IOException counts as outside.
     */
    private boolean isInsideDir(String baseDir, String path) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.equals(basePath)
                    || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void backToLastLevel() {
        // Drops the current level; if a level remains, the folder now on top is reloaded,
        // otherwise the activity finishes.
        stack.pop();
        if (stack.size() > 0) {
            int lastId = stack.peek();
            // Id 0 is the root, which has no FileClass row, so it is reloaded through getFileData
            // instead.
            if (lastId == 0) {
                getFileData();
            } else {
                FileClass fc = dbSevice.getFileClassById(lastId);
                getChildData(fc);
            }
        } else {
            finish();
        }
    }

    /**
     * @Description: 文件适配器
     */
    class CompanyFileCabinetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(CompanyFileCabinet.this).inflate(
                        R.layout.activity_company_info_item_cabinet, null);
                viewHolder.file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
                viewHolder.file_name = (TextView) convertView.findViewById(R.id.file_name);
                viewHolder.file_user = (TextView) convertView.findViewById(R.id.file_user);
                viewHolder.file_create_time = (TextView) convertView.findViewById(R.id.file_create_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Object obj = list.get(position);
            if (obj instanceof FileClass) {
                final FileClass fc = (FileClass) obj;
                int res;
                // Because the index after the first four is random, a folder's icon can change
                // each time its row is bound again.
                if (position < 4) {
                    res = icons[position];
                } else
                    res = icons[(int)(Math.random() * 4)];
                viewHolder.file_icon.setImageResource(res);
                viewHolder.file_name.setText(fc.subject);
                viewHolder.file_user.setText("");
                viewHolder.file_create_time.setText("");
            } else if (obj instanceof Companyfile) {
                final Companyfile file = (Companyfile) obj;
                // Only the text after the last dot counts, and every extension ignores case. A
                // name with no dot, or with an unlisted extension, gets geshi05.
                if (file.filename.contains(".")) {
                    String filetype = file.filename.substring(file.filename.lastIndexOf(".") + 1);
                    if (filetype.equalsIgnoreCase("txt")) {
                        viewHolder.file_icon.setImageResource(R.drawable.geshi04);
                    } else if (filetype.equalsIgnoreCase("doc")) {
                        viewHolder.file_icon.setImageResource(R.drawable.geshi03);
                    } else if (filetype.equalsIgnoreCase("gif")) {
                        viewHolder.file_icon.setImageResource(R.drawable.geshi02);
                    } else if (filetype.equalsIgnoreCase("psd")) {
                        viewHolder.file_icon.setImageResource(R.drawable.geshi01);
                    } else if (filetype.equalsIgnoreCase("jpg")) {
                        viewHolder.file_icon.setImageResource(R.drawable.geshi06);
                    } else if (filetype.equalsIgnoreCase("png")) {
                        viewHolder.file_icon.setImageResource(R.drawable.geshi07);
                    } else if (filetype.equalsIgnoreCase("zip")) {
                        viewHolder.file_icon.setImageResource(R.drawable.geshi09);
                    } else if (filetype.equalsIgnoreCase("xlsx")) {
                        viewHolder.file_icon.setImageResource(R.drawable.geshi08);
                    } else {
                        viewHolder.file_icon.setImageResource(R.drawable.geshi05);
                    }
                } else {
                    viewHolder.file_icon.setImageResource(R.drawable.geshi05);
                }
                viewHolder.file_name.setText(file.filename);
                viewHolder.file_user.setText(file.sendname);
                viewHolder.file_create_time.setText(file.createtime);
            }
            // A new listener is set on every bind with this row's position, and the item is
            // fetched again when the tap happens.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Object o = list.get(position);
                    if (o instanceof FileClass) {
                        FileClass fileClass = (FileClass) o;
                        // Entering a folder pushes its id, so backToLastLevel can return to the
                        // parent.
                        stack.push(fileClass.id);
                        getChildData(fileClass);
                    } else {
                        final Companyfile fileInfo = (Companyfile) o;
                        final String baseDir = Utility.CreatSdcard();
                        // Files are saved under storage-dir/subject/filename; a subject or
                        // filename holding ".." or separators could lead outside, which the next
                        // check rejects.
                        final String dir = baseDir + "/" + fileInfo.subject + "/";
                        final String filePath = dir + fileInfo.filename;
                        // The tap is ignored silently unless the folder is inside the base
                        // directory and the file is inside that folder.
                        if (!isInsideDir(baseDir, dir) || !isInsideDir(dir, filePath)) {
                            return;
                        }
                        FileHelper.creatDir(dir);
                        // Result 0 means no connection, 1 means Wi-Fi; any other value is treated
                        // as a metered network and needs confirmation first.
                        switch (Utility.isNetworkAvailable(CompanyFileCabinet.this)) {
                            case 0:// 网络无法连接
                                showToast("网络无法连接");
                                break;
                            case 1:// WIFI下载
                                long currentTime2 = System.currentTimeMillis();
                                // A second tap within 500 ms of the last accepted one is ignored,
                                // so one file is not downloaded twice.
                                if (currentTime2 - lastTime <= 500) {
                                    return;
                                }
                                lastTime = currentTime2;

                                // Checks that the list still has at least position + 1 rows before
                                // downloading.
                                if (list != null && list.size() > position) {
                                    loadFileUtil.loadFile(fileInfo, filePath);
                                }
                                break;
                            default:// 非WIFI下载
                                // The same 500 ms check runs only after the user confirms,
                                // measured from the time of confirming.
                                new UIAlertView().show("",
                                        "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
                                            @Override
                                            public void onCallBack(boolean isOK) {
                                                if (isOK) {
                                                    long currentTime = System.currentTimeMillis();
                                                    if (currentTime - lastTime <= 500) {
                                                        return;
                                                    }
                                                    lastTime = currentTime;
                                                    // 执行下载操作
                                                    if (list != null
                                                            && list.size() > position) {
                                                        loadFileUtil.loadFile(fileInfo, filePath);
                                                    }
                                                }
                                            }
                                        }, CompanyFileCabinet.this);
                                break;
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row's tag so recycled rows skip the
         * findViewById calls.
         */
        class ViewHolder {
            ImageView file_icon;
            TextView file_name;
            TextView file_user;
            TextView file_create_time;
        }
    }

}
