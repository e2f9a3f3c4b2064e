/*
 * Lets the user pick images from the device's MediaStore, grouped by parent folder, or take a new
 * photo, and returns the chosen paths to the caller as a string list extra named "data". initData
 * starts a background scan that fills a map from folder name to paths, with a combined "所有图片"
 * group, builds folder summaries from it, then posts SCAN_OK so the main-thread handler fills the
 * grid. The activity passes its selectList to the grid adapter, and the confirm button returns
 * that same list. A folder list slides in and out with translate animations, and picking a folder
 * swaps the grid contents. A camera capture writes to a path kept in a shared app field, and once
 * that file exists the activity finishes with that one path.
 */
package com.ixvivik.qihua.components.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseNewActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MyOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片选择器
 */
public class ImageChooserActivity extends BaseNewActivity implements Animation.AnimationListener {

    public static final int PHOTO_MAIN_RESOULT_CODE = 10080;
    /**
     * Within this class, only SHOW_CAMERA_RESOULT_CODE is used, as the request code for the
     * capture intent.
     */
    public static final int SHOW_CAMERA_RESOULT_CODE = 10079;
    public static final int SHOW_IMAGE_RESOULT_CODE = 10078;


    // 扫描拿到所有的图片文件夹
    private  LinkedHashMap<String, List<String>> mGruopMap                 = new LinkedHashMap<>();

    /**
     * The scan stores this same list object under the "所有图片" key, so adding a path here also fills
     * the combined group.
     */
    private ArrayList<String> allImagesList = new ArrayList<>();
    /**
     * This instance is handed to ChildAdapter, so it is cleared and refilled rather than replaced,
     * and the adapter keeps seeing the current folder.
     */
    private ArrayList<String> datasList    = new ArrayList<>();
    /**
     * Seeded from the "imgpaths" extra and passed to the grid adapter; it is what the confirm
     * button returns.
     */
    private ArrayList<String> selectList   = new ArrayList<>();
    /**
     * Filled by subGroupOfImage after the scan, in the map's insertion order.
     */
    private List<ImageBean>                directorysList  = new ArrayList<>();
    private Camera                         cameraDevice;
    private ChildAdapter adapter;
    private GroupAdapter dirAdapter;
    private GridView                       mGridView;
    private ListView                       lv_directory;
    private TextView                       textView, tv_directory_name, tv_select_num;
    private int                            bool;
    private TranslateAnimation    showMenuAnimation,    hideMenuAnimation;
    private ArrayList<String> imagePaths = null;
    private View backView;

    @Override
    public void initViewFromXML() {
        setContentView(R.layout.photo_show_image_activity);
        // A value of 99 hides the camera cell in the first "所有图片" view; any other value, including
        // the default 0, shows it.
        bool = getIntent().getIntExtra("bool", 0);

        backView = findViewById(R.id.title_layout_leftRel);
        mGridView = (GridView) findViewById(R.id.child_grid);
        textView = (TextView) findViewById(R.id.txtPlus);
        tv_directory_name = (TextView) findViewById(R.id.tv_directory_name);
        lv_directory = (ListView) findViewById(R.id.lv_directory);
        tv_select_num = (TextView) findViewById(R.id.tv_select_num);
    }

    /**
     * The no-argument Handler binds to the looper of the thread running the field initializer, the
     * main thread, so scan results are applied to views here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCAN_OK) {
                dismissDialog();
                tv_directory_name.setText("所有图片");
                datasList.clear();
                // The key is always present here, because getImages stores it before it starts the
                // thread that sends SCAN_OK.
                datasList.addAll(mGruopMap.get("所有图片"));
                if (bool == 99) {
                    adapter.setShowCamera(false);
                } else {
                    adapter.setShowCamera(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 获取手机上所有的图片文件夹
     */
    private void getImages() {
        // Without mounted storage the method returns before the dialog and the thread start, so no
        // SCAN_OK is sent and the grid stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored before scanning so the combined group comes first in the LinkedHashMap, and so
        // first in the folder list.
        mGruopMap.put("所有图片", allImagesList);

        showLoadingDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();

                // A null projection returns all columns, and sorting by date_modified descending
                // puts the newest image first in every group, which makes it the folder's cover.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        null,null, "date_modified desc");

                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows without a path are skipped, with one toast for each such row.
                    if (null==path) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showToast("没有图片");
                            }
                        });
                        continue;
                    }
                    File parentFile = new File(path).getParentFile();
                    // Groups are keyed by folder name alone, so /a/Camera/x.jpg and
                    // /b/Camera/y.jpg both land in the "Camera" group.
                    String parentName = parentFile.getName();

                    allImagesList.add(path);

                    // 利用一个HashMap来保存图片的路径
                    if (!mGruopMap.containsKey(parentName)) {
                        List<String> chileList = new ArrayList<String>();
                        chileList.add(path);
                        mGruopMap.put(parentName, chileList);
                    } else {
                        mGruopMap.get(parentName).add(path);
                    }
                }

                // 更新界面
                mCursor.close();
                // Folder summaries are built before the signal so that the directory list is ready
                // when the UI updates.
                subGroupOfImage(mGruopMap);
                mHandler.sendEmptyMessage(SCAN_OK);

            }
        }).start();
    }

    private static final int SCAN_OK = 1;

    @Override
    public void initData() {
        // The handler runs on the main thread, so if this method runs there, SCAN_OK is handled
        // only after it returns and adapter has been assigned below.
        getImages();

        // Screen width in pixels, passed to ChildAdapter.
        int width = getWindowManager().getDefaultDisplay().getWidth();

        // 添加已经获得的可用文件
        imagePaths = getIntent().getStringArrayListExtra("imgpaths");
        // The extra may be absent, in which case the selection starts empty.
        if (null != imagePaths) {
            for (int i = 0; i < imagePaths.size(); i++) {
                selectList.add(imagePaths.get(i));
            }
        }

        // 初始化
        tv_select_num.setText("已选择" + selectList.size() + "张");

        adapter = new ChildAdapter(this, datasList, selectList, mGridView, width);
        dirAdapter = new GroupAdapter(this, directorysList, lv_directory);
        // 用于显示目录的动画
        showMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        showMenuAnimation.setDuration(200);
        hideMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        hideMenuAnimation.setDuration(200);
        // The listener lets onAnimationEnd set the final visibility and dimming.
        showMenuAnimation.setAnimationListener(this);
        hideMenuAnimation.setAnimationListener(this);
    }

    @Override
    public void fillView() {
        mGridView.setAdapter(adapter);
        lv_directory.setAdapter(dirAdapter);
    }

    @Override
    public void initListener() {

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", selectList);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        lv_directory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_directory_name.setText(directorysList.get(position).getFolderName());
                // An unknown folder name changes nothing and leaves the list open.
                if (mGruopMap.get(directorysList.get(position).getFolderName()) != null) {
                    datasList.clear();
                    datasList.addAll(mGruopMap.get(directorysList.get(position).getFolderName()));
                    // Here bool is not consulted: the camera cell shows for the combined group and
                    // is hidden for real folders.
                    if (("所有图片").equals(directorysList.get(position).getFolderName())) {
                        adapter.setShowCamera(true);
                    } else {
                        adapter.setShowCamera(false);
                    }
                    adapter.notifyDataSetChanged();
                    hideDirectory();
                }

            }
        });

        tv_directory_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshed before showing because directorysList may have been filled after the
                // adapter was attached.
                dirAdapter.notifyDataSetChanged();
                if (lv_directory.isShown()) {
                    hideDirectory();
                } else {
                    showDirectory();
                }
            }
        });

        // While the list is open, a touch on the overlay closes it and consumes the event;
        // otherwise it returns false so touches pass through.
        findViewById(R.id.view_directory).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (lv_directory.isShown()) {
                    hideDirectory();
                    return true;
                }
                return false;
            }
        });

        adapter.setMyOnClickListener(new MyOnClickListener() {

            @Override
            public void onClick(View v, int current, int total, int function) {
                // Function codes from the adapter: 1 starts a camera capture, and 2 refreshes the
                // selection count after selectList has changed.
                switch (function) {
                    case 1:
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // Kept in a shared app field so that onActivityResult can find the
                            // file, named with the current millisecond time.
                            QIhuaAPP.picTempPath = Constent.ImagePath  + System.currentTimeMillis() + ".jpg";
                            // 先试开摄像头以检测权限，成功后立即释放
                            if (setCamera() && cameraDevice!=null) {

                                if (cameraDevice != null) {
                                    try {
                                        cameraDevice.release();
                                    } catch (Exception e) {
                                    }
                                }

                            } else {
                                showToast("摄像头启动失败，请尝试在手机的应用权限管理或手机安全软件中打开摄像头权限");
                            }
                            // The capture intent is started even when the camera probe failed; the
                            // failure only adds a toast.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(QIhuaAPP.picTempPath)));
                            startActivityForResult(intent, SHOW_CAMERA_RESOULT_CODE);
                        } else {
                            Toast.makeText(ImageChooserActivity.this, "请检查内存卡", 1000).show();
                        }

                        break;
                    case 2:
                        tv_select_num.setText("已选择" + selectList.size() + "张");
                        break;
                }
            }
        });
    }

    /**
     * Returns false when Camera.open throws, and Camera.open returns null on a device with no back
     * camera, which is why the caller also checks cameraDevice.
     */
    private boolean setCamera(){
        try{
            cameraDevice = Camera.open();
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 将枚举的图片文件夹进行赋值
     */
    private void subGroupOfImage(HashMap<String, List<String>> mGruopMap) {

        for (Map.Entry<String, List<String>> entry : mGruopMap.entrySet()) {
            ImageBean mImageBean = new ImageBean();
            String key = entry.getKey();
            List<String> value = entry.getValue();

            mImageBean.setFolderName(key);
            // Example: a folder with 3 images gets a count of 3, and its first, newest path
            // becomes the cover.
            mImageBean.setImageCounts(value.size());

            if (null != value && value.size() > 0) {
                mImageBean.setTopImagePath(value.get(0));
            }

            directorysList.add(mImageBean);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Final states are set here; the hide path makes the list INVISIBLE so that isShown is
        // false on the next title click.
        if (animation == showMenuAnimation) {
            lv_directory.setVisibility(View.VISIBLE);
            // A translucent dark overlay behind the open list.
            findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#50232323"));
        } else if (animation == hideMenuAnimation) {
            findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#00000000"));
            lv_directory.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    private void showDirectory() {
        // Made visible before animating, because an invisible view draws nothing and the slide
        // would not be seen.
        lv_directory.setVisibility(View.VISIBLE);
        findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#50232323"));
        lv_directory.startAnimation(showMenuAnimation);
    }

    private void hideDirectory() {
        // The list stays visible until onAnimationEnd hides it.
        lv_directory.startAnimation(hideMenuAnimation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHOW_CAMERA_RESOULT_CODE) {
            if (resultCode == RESULT_OK) {
                // Only a successful capture whose file exists closes the activity; it returns a
                // one-element list and ignores any earlier grid selection.
                if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
                    ArrayList<String> mCameraList = new ArrayList<String>();
                    mCameraList.add( QIhuaAPP.picTempPath);
                    Intent mIntent = new Intent();
                    mIntent.putExtra("data", mCameraList);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
