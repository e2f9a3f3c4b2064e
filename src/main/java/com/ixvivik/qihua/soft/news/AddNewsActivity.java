/*
 * Runs a screen for composing a news item: a title, a body, up to five images, a channel, reply
 * and like switches, and an optional pin duration. initView loads the channel list from dbSevice
 * and, when a NewsVo arrives as the "news" extra, fills the form from it and records its title,
 * body and image paths. setNews copies the form into the shared sendnews object before each send,
 * draft check or channel lookup, and the switch and popup listeners write their settings into that
 * same object. Sending and saving go through NewsManager, and the reply arrives in HanderRecvMsg,
 * which needs the callback that onResume registers.
 */
package com.ixvivik.qihua.soft.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.SendInfromGVImgAdapter;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.suke.widget.SwitchButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AddNewsActivity extends BaseActivity implements OnClickListener, SwitchButton.OnCheckedChangeListener {
    private Context context;
    private RelativeLayout titleleft;
    private RelativeLayout titleright;
    private TextView titlecontext;
    private RelativeLayout set_fsgw;
    private RelativeLayout set_zd;
    private TextView zd_time;
    private SwitchButton set_layout_yxhfBtn;
    private SwitchButton set_layout_yxdzBtn;
    private TextView allTv;
    private SwitchButton set_layout_szzdBtn;
    public static final int IDLE_STATE = 0, RECORDING_STATE = 1, PLAYING_STATE = 2;

    private TextView tvRight;
    private ImageView photoPop;
    private final int SENDMESSAGE = 1;

    private final int REQUEST_CODE_CAPTURE_CAMEIA = 200;

    private SendInfromGVImgAdapter sGvImgAdapter;
    /**
     * Shared by reference with the grid adapter, with sendnews.imgPaths after setNews, and with
     * the picker and viewer screens, so every add or remove must go through this one list.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Paths of the images that existed on disk when an incoming item was loaded; isNewsChanged
     * compares the current list against this snapshot.
     */
    private ArrayList<String> oldPaths = new ArrayList<String>();
    private String oldSubject, oldSummary;
    private Bitmap bitmap;
    private GridView gView;
    private EditText edit_content;
    private ClearEditText edit_tongzhi;
    private String chooseimgitem;
    private ArrayList<Companynewsbar> name;
    private NewsVo sendnews;
    private NewsManager newsManager;
    /**
     * Chooses the toast wording in HanderRecvMsg: true after the save-draft path, false after the
     * send path.
     */
    private boolean isSetDraft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_news);
        context = this;
        // Without the "news" extra, sendnews stays null here and setNews later creates a blank
        // item.
        if (getIntent() != null && getIntent().getSerializableExtra("news") != null) {
            sendnews = (NewsVo) getIntent().getSerializableExtra("news");
        }
        QIhuaAPP.addDestoryActivity(this, "news");

        // Built after the content view is set but before initView, because the send and draft
        // callbacks use it.
        newsManager = new NewsManager(this, mQihuaJni);
        initView();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        tvRight = (TextView) findViewById(R.id.tvRight);
        titleright.setVisibility(View.VISIBLE);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("新建新闻");
        tvRight.setText("发送");
        tvRight.setTextSize(16);
        set_fsgw = (RelativeLayout) findViewById(R.id.set_fsgw);
        set_zd = (RelativeLayout) findViewById(R.id.set_zd);
        zd_time = (TextView) findViewById(R.id.zd_time);
        set_layout_yxhfBtn = (SwitchButton) findViewById(R.id.set_layout_yxhfBtn);
        set_layout_yxdzBtn = (SwitchButton) findViewById(R.id.set_layout_yxdzBtn);
        set_layout_szzdBtn = (SwitchButton) findViewById(R.id.set_layout_szzdBtn);

        titleright.setOnClickListener(this);
        set_fsgw.setOnClickListener(this);
        photoPop = (ImageView) findViewById(R.id.photoPop);
        photoPop.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        titleleft.setOnClickListener(this);

        edit_tongzhi = (ClearEditText) findViewById(R.id.edit_tongzhi);
        edit_content = (EditText) findViewById(R.id.edit_content);
        // The channel list feeds the title lookup below, the channel popup in onClick and the
        // default channel in setNews.
        name = dbSevice.getNewsTitle();
        if (sendnews != null) {
            edit_tongzhi.setText(sendnews.Subject);
            edit_content.setText(sendnews.content);
            oldSubject = sendnews.Subject;
            oldSummary = sendnews.content;
            String picPaths = sendnews.LocalPictureFile;
            // Paths are stored comma-separated; a path whose file no longer exists is dropped, so
            // "a.jpg,b.jpg" with only b.jpg on disk gives a one-item grid.
            if (!TextUtils.isEmpty(picPaths)) {
                String[] array = picPaths.split(",");
                for (int i = 0; i < array.length; i++) {
                    File file = new File(array[i]);
                    if (file.exists()) {
                        imagePaths.add(array[i]);
                        oldPaths.add(array[i]);
                    }
                }
            }
        }
        gView = (GridView) findViewById(R.id.gridview_loadsendImg1);
        // The adapter is only created when images exist; with none, the grid gets an adapter the
        // first time a picker or camera result comes back.
        if (imagePaths.size() > 0) {
            sGvImgAdapter = new SendInfromGVImgAdapter(context, imagePaths);
            gView.setAdapter(sGvImgAdapter);
        }
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // A tap on the last child opens the photo-source popup; a tap on any earlier child
                // opens the image viewer with request code 777, and chooseimgitem remembers which
                // path was opened so onActivityResult can remove it.
                if (position == parent.getChildCount() - 1) {
                    showActionsheet(view);
                } else if (position < parent.getChildCount()) {
                    chooseimgitem = imagePaths.get(position);
                    Intent intent = new Intent(context, SendViewPagerActivity.class);
                    intent.putExtra("Url", "file:/" + imagePaths.get(position));
                    intent.putExtra("TAG", 1);
                    intent.putExtra("chooseimgitem", chooseimgitem);
                    intent.putExtra("currentIndex", position);
                    intent.putStringArrayListExtra("imgpathlist", imagePaths);
                    startActivityForResult(intent, 777);

                }
            }

        });

        // Must run before the loop below, because it makes sure sendnews is not null before
        // sendnews.Type is read, and picks a default channel when Type is 0.
        setNews();

        allTv = (TextView) findViewById(R.id.alltv);
        if (name != null && name.size() > 0) {
            for (Companynewsbar c : name) {
                // Shows the name of the channel whose ID matches the item's type; when none
                // matches, the channel label keeps its layout text.
                if (c.NewsBarID == sendnews.Type) {
                    allTv.setText(c.NewsBarName);
                    break;
                }
            }
        }

        if (sendnews != null) {
            // Only the value 1 turns a switch on; any other stored value leaves it off.
            if (sendnews.isHuifu == 1) {
                set_layout_yxhfBtn.setChecked(true);
            } else {
                set_layout_yxhfBtn.setChecked(false);
            }
            if (sendnews.isZan == 1) {
                set_layout_yxdzBtn.setChecked(true);
            } else {
                set_layout_yxdzBtn.setChecked(false);
            }
            for (Companynewsbar c : name) {
                if (c.NewsBarID == sendnews.Type) {
                    allTv.setText(c.NewsBarName);
                    break;
                }
            }
            // An empty or non-numeric toptime leaves time at 0, so the pin switch stays off. The
            // day counts here must match the values that pinDurationListener writes.
            int time = 0;
            try {
                time = Integer.parseInt(sendnews.toptime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A value other than the six listed, such as 2, leaves both the switch and the
            // duration label untouched.
            switch (time) {
                case 1:
                    zd_time.setText("1天");
                    set_layout_szzdBtn.setChecked(true);
                    break;
                case 3:
                    zd_time.setText("3天");
                    set_layout_szzdBtn.setChecked(true);
                    break;
                case 5:
                    zd_time.setText("5天");
                    set_layout_szzdBtn.setChecked(true);
                    break;
                case 7:
                    zd_time.setText("一周");
                    set_layout_szzdBtn.setChecked(true);
                    break;
                case 14:
                    zd_time.setText("两周");
                    set_layout_szzdBtn.setChecked(true);
                    break;
                case 30:
                    zd_time.setText("一个月");
                    set_layout_szzdBtn.setChecked(true);
                    break;
                default:
                    break;
            }
        }

        // 设置一个check的状态监听器
        set_layout_szzdBtn.setOnCheckedChangeListener(this);
        set_layout_yxhfBtn.setOnCheckedChangeListener(this);
        set_layout_yxdzBtn.setOnCheckedChangeListener(this);
    }

    /**
     * The left title area and the back key both go through setDraft, so leaving the screen always
     * runs the change check.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                setDraft();
                break;
            case R.id.photoPop:
                showActionsheet(v);
                break;
            case R.id.set_fsgw:
                // The popup rows follow the order of name, which newsBarListener relies on when it
                // maps a row index back to a channel.
                ListPopup listPopup = new ListPopup(context);
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < name.size(); i++) {
                    names.add(name.get(i).NewsBarName);
                }
                listPopup.show(set_fsgw, names, newsBarListener);
                break;
            case R.id.tvRight:
                // Both fields must be non-empty before anything is sent; with a title but an empty
                // body, for example, only the "请输入内容" toast appears and nothing is sent.
                if (edit_tongzhi.getText().toString().length() > 0 && edit_content.getText().toString().length() > 0) {
                    // Refreshes sendnews from the form before the channel check, so the confirm
                    // dialog sends the current text and images.
                    setNews();
                    String alltv = allTv.getText().toString().trim();
                    // The channel label must hold a name; with an empty label the send stops at a
                    // toast.
                    if (alltv.equals("") || alltv.length() <= 0) {
                        showToast("请选择发送频道");
                        return;
                    } else {
                        showSendData();
                    }
                } else {
                    if (edit_tongzhi.getText().toString().length() < 1) {
                        showToast("请输入标题");
                    } else if (edit_content.getText().toString().length() < 1) {
                        showToast("请输入内容");
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation with a custom layout; only the OK button starts the send, and cancel
     * just closes the dialog.
     */
    public void showSendData() {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The custom layout is set on the window after show(), so it replaces the content of the
        // dialog that is already on screen.
        window.setContentView(R.layout.qihua_alertdialog_lauyout);
        TextView alertDialog_Ok = (TextView) window.findViewById(R.id.alertDialog_ok);
        TextView alertDialog_Cancel = (TextView) window.findViewById(R.id.alertDialog_cancel);
        alertDialog_Cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog_Ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks this as a send so HanderRecvMsg shows the send wording, not the draft
                // wording.
                isSetDraft = false;
                // The loading dialog appears only when NewsManager reports that the request went
                // out; HanderRecvMsg closes it when the reply arrives.
                if (newsManager.sendNews(sendnews)) {
                    AddNewsActivity.this.showLoadingDialog("发送中，请稍后");
                }
                alertDialog.dismiss();
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for the messages that HanderRecvMsg handles; without it the send
        // or save reply would not reach this screen.
        mQihuaJni.addCallback(this);
    }


    private void showActionsheet(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first so it does not cover the popup.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);    //强制隐藏键盘
        ListPopup listPopup = new ListPopup(context);
        List<String> names = new ArrayList<String>();
        names.add("相册");
        names.add("拍照");
        listPopup.show(photoPop, names, photoSourceListener);

    }

    /**
     * Row 0 opens the gallery picker and row 1 the camera; both stop at a toast once five images
     * are already attached.
     */
    private ListPopup.ClickItemListener photoSourceListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int item) {
            if (imagePaths != null && imagePaths.size() >= 5) {
                Toast.makeText(context, "最多支持5张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            switch (item) {
                case 0:
                    Intent intent = new Intent(context, ImageChooserActivity.class);
                    // Passes the current paths to the picker, and onActivityResult merges what
                    // comes back without adding duplicates.
                    intent.putStringArrayListExtra("imgpaths",imagePaths);
                    intent.putExtra("bool", 99);
                    startActivityForResult(intent, ImageChooserActivity.PHOTO_MAIN_RESOULT_CODE);
                    break;
                case 1:
                    if (!CameraUtil.isCameraEnable()) {
                        return;
                    }
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // A file name built from the current time in milliseconds gives each
                        // capture its own path; it is kept on the application object so
                        // onActivityResult can find it after the camera returns.
                        QIhuaAPP.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
                        if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
                            FileHelper.deleteFile(QIhuaAPP.picTempPath);
                        }

                        Uri uri = Uri.fromFile(new File(QIhuaAPP.picTempPath));
                        // The camera writes the full image to this file, so the result intent
                        // carries no image data and the file's existence is the success test.
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(openCameraIntent, REQUEST_CODE_CAPTURE_CAMEIA);
                    } else {
                        Toast.makeText(context, "请检查内存卡", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * 图片返回回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the gallery picker are merged in order, and paths already in the list are
        // skipped; a null data intent, as on cancel, changes nothing.
        if (requestCode == ImageChooserActivity.PHOTO_MAIN_RESOULT_CODE) {
            MLog.i("imagePaths","ImageChooserActivity");
            if (data != null) {
                if (imagePaths == null) {
                    imagePaths = data.getStringArrayListExtra("data");
                } else {
                    ArrayList<String> datapaht = data.getStringArrayListExtra("data");
                    if (datapaht != null) {
                        for (String s : datapaht) {
                            if (!imagePaths.contains(s)) {
                                imagePaths.add(s);
                            }
                        }
                    }
                }
                // A new adapter is set rather than notified, because the grid may have had no
                // adapter when the screen opened with no images.
                sGvImgAdapter = new SendInfromGVImgAdapter(context, imagePaths);
                gView.setAdapter(sGvImgAdapter);
            }
        }
        // The viewer returns RESULT_OK to mean the image opened from the grid should be removed;
        // the path saved in chooseimgitem picks which one.
        if(requestCode == 777 && resultCode == Activity.RESULT_OK){
            if(imagePaths.contains(chooseimgitem)){
                imagePaths.remove(chooseimgitem);
            }
            sGvImgAdapter.notifyDataSetChanged();
        }
        // 图片返回回调
        if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA && resultCode == Activity.RESULT_OK) {
            MLog.i("imagePaths","10086");
            // Only a file that the camera actually wrote is added; a cancelled capture leaves the
            // list as it is.
            if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
                MLog.i("imagePaths","QIhuaAPP.picTempPath"+QIhuaAPP.picTempPath);
                imagePaths.add(QIhuaAPP.picTempPath);
                sGvImgAdapter = new SendInfromGVImgAdapter(context, imagePaths);
                gView.setAdapter(sGvImgAdapter);
                sGvImgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns a Uri into a file system path: a Uri with no scheme or the file scheme gives its path,
     * a content Uri is looked up through the media DATA column, and any other scheme or a failed
     * query gives null.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                // An empty cursor or a missing column leaves data null, and the cursor is closed
                // either way.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(
                            MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Writes the bitmap as a JPEG at quality 10 out of 100, overwriting any file already at the
     * path; errors are only printed.
     */
    public void saveImage(Bitmap bmp, String filePath) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath, false)); // 最后加上false,每次均重新创建文件
            bmp.compress(Bitmap.CompressFormat.JPEG, 10, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Releases the held bitmap's pixel memory when the screen comes back into view, and then
        // asks for garbage collection.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that the draft prompt in setDraft decides whether the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setDraft();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports a change when the title, the body or the image list differs from the snapshot taken
     * at load. An empty old value counts as equal to an empty new one, so a null oldSubject with a
     * "" title is unchanged; the image check uses List.equals, so order matters.
     */
    private boolean isNewsChanged() {
        boolean sub = TextUtils.isEmpty(oldSubject) ?
                TextUtils.isEmpty(sendnews.Subject) : oldSubject.equals(sendnews.Subject);
        boolean summary = TextUtils.isEmpty(oldSummary) ?
                TextUtils.isEmpty(sendnews.Summary) : oldSummary.equals(sendnews.Summary);
        boolean path = sendnews.imgPaths.equals(oldPaths);
        return (!sub || !summary || !path);
    }

    /**
     * Closes the screen straight away when nothing changed; otherwise it asks whether to save.
     * Confirming sends a save request and waits for HanderRecvMsg, and declining closes the screen
     * without saving.
     */
    private void setDraft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);//强制隐藏键盘
        }
        // Copies the form into sendnews first, so isNewsChanged compares the current text and
        // images.
        setNews();
        if (isNewsChanged()) {
            UIAlertView alertView = new UIAlertView();
            alertView.show("提示", "是否保存在\"我的新闻\"？", "取消", "确定",
                    new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isChange) {
                            if (isChange) {
                                // Set before the request so that the reply handler shows the save
                                // wording.
                                isSetDraft = true;
                                if (newsManager.setDraft(sendnews)) {
                                    AddNewsActivity.this.showLoadingDialog
                                            ("保存中，请稍后");
                                }
                            } else {
                                finish();
                                QIhuaAPP.destoryActivity("");
                            }
                        }
                    }, this);
        } else {
            finish();
            QIhuaAPP.destoryActivity("");
        }
    }

    /**
     * Creates a blank item when none was passed in, marked with ID 10086, which HanderRecvMsg uses
     * to tell a new item from one already stored. When Type is still 0, the first stored channel
     * is used, so channels with IDs 3 and 5 give Type 3.
     */
    private void setNews() {
        if (sendnews == null) {
            sendnews = new NewsVo();
            sendnews.ID = 10086;
            sendnews.toptime = "";
        }
        if (sendnews.Type == 0) {
            ArrayList<Companynewsbar> types = dbSevice.getNewsTitle();
            if (types != null && types.size() > 0) {
                sendnews.Type = types.get(0).NewsBarID;
            }
        }
        sendnews.Subject = edit_tongzhi.getText().toString();
        sendnews.Summary = edit_content.getText().toString();
        // Assigns the same list object, not a copy, so later edits to imagePaths also show in
        // sendnews.imgPaths.
        sendnews.imgPaths = imagePaths;
    }

    private ListPopup.ClickItemListener newsBarListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int item) {
            // The row index maps straight into name, the same list the popup rows were built from.
            allTv.setText(name.get(item).NewsBarName);
            sendnews.Type = name.get(item).NewsBarID;
        }
    };

    @Override
    public void HanderRecvMsg(int msgType, int cmdIndex, int objectType, String text, String userData,
                              String param) {
        super.HanderRecvMsg(msgType, cmdIndex, objectType, text, userData, param);
        // Only replies with msgType 200021 are handled here, and cmdIndex 0 counts as success. On
        // success, a locally stored item (any ID but 10086) is deleted from the database, a toast
        // is shown, and the screen moves to IssuedActivity; on failure the screen stays open so
        // the user can retry.
        if (msgType == 200021) {
            if (cmdIndex == 0) {
                if (sendnews.ID != 10086) {
                    dbSevice.delNewsById(sendnews.ID);
                }
                if (isSetDraft) {
                    showToast("保存成功");
                } else {
                    showToast("发送成功");
                }
                dismissDialog();
                startActivity(new Intent(this, IssuedActivity.class));
                finish();
            } else {
                dismissDialog();
                if (isSetDraft) {
                    showToast("保存失败");
                } else {
                    showToast("发送失败");
                }
            }
        }
    }

    /**
     * Maps a popup row to a pin duration in days, stored as text: row 3, for example, shows "一周"
     * and stores "7". These values must match the cases that initView parses when it restores an
     * item.
     */
    private ListPopup.ClickItemListener pinDurationListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int item) {
            switch (item) {
                case 0://1天
                    zd_time.setText("1天");
                    sendnews.toptime = "1";
                    break;
                case 1://3天
                    zd_time.setText("3天");
                    sendnews.toptime = "3";
                    break;
                case 2://5天
                    zd_time.setText("5天");
                    sendnews.toptime = "5";
                    break;
                case 3://一周
                    zd_time.setText("一周");
                    sendnews.toptime = "7";
                    break;
                case 4://两周
                    zd_time.setText("两周");
                    sendnews.toptime = "14";
                    break;
                case 5://一个月
                    zd_time.setText("一个月");
                    sendnews.toptime = "30";
                    break;

            }
        }
    };

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Each switch writes straight into sendnews; the reply and like flags use 1 for on and 0
        // for off, the form that initView reads back.
        switch (view.getId()) {
            case R.id.set_layout_szzdBtn:
                // Turning pinning on opens the duration popup, and the days are only stored when a
                // row is picked.
                if (isChecked) {
                    ListPopup pinDurationPopup = new ListPopup(context);
                    List<String> names = new ArrayList<String>();

                    names.add("1天");
                    names.add("3天");
                    names.add("5天");
                    names.add("一周");
                    names.add("两周");
                    names.add("一个月");
                    pinDurationPopup.show(set_layout_szzdBtn, names, pinDurationListener);
                } else {
                    zd_time.setText("");
                    // An empty toptime is what initView reads as "not pinned", since parsing it
                    // leaves the days at 0.
                    sendnews.toptime = "";
                }
                break;
            case R.id.set_layout_yxdzBtn:
                if (isChecked) {
                    sendnews.isZan = 1;
                } else {
                    sendnews.isZan = 0;
                }
                break;
            case R.id.set_layout_yxhfBtn:
                if (isChecked) {
                    sendnews.isHuifu = 1;
                } else {
                    sendnews.isHuifu = 0;
                }
                break;
        }
    }
}
