/*
 * Lets the user pick a file in one of two ways, by browsing a storage root or from a list of
 * documents grouped by format, and returns the chosen file to its own caller. initData finds the
 * phone and card roots, and fillView shows the card entry only when a card root was found. onClick
 * starts the library file browser or FileListActivity and waits for a result. When the intent
 * extra "type" equals "attachment", both routes apply a size limit. onActivityResult passes a
 * RESULT_OK or 10010 result that carries data on to this activity's caller and then closes, so the
 * chosen file goes back unchanged.
 */
package com.ixvivik.qihua.components.filechoose;

import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseNewActivity;
import com.ixvivik.qihua.utils.MLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class FileChooserManageActivity extends BaseNewActivity implements View.OnClickListener {
    /**
     * Request code sent with every child activity started here; onActivityResult never compares
     * against it.
     */
    private final int REQUEST_CODE_FLIE=1;
    private View view_sdcard,view_self;
    private String path_sdcard,path_self;
    /**
     * Read from the launching intent; only the value "attachment" changes behaviour, and null or
     * any other value means no size limit.
     */
    private String type=null;
    @Override
    public void initViewFromXML() {
        setContentView(R.layout.activity_docomentselec);
        view_sdcard=findViewById(R.id.view_sdcard);
        view_self=findViewById(R.id.view_self);
    }
    @Override
    public void initData() {
        type = getIntent().getStringExtra("type");
        boolean result=false;
        try {
            // getVolumePaths is hidden API, so it is called through reflection
            StorageManager mStorageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumeList.invoke(mStorageManager, new Object[] {});
            ArrayList<String> validPaths=new ArrayList<String>();
            // Only readable volumes are kept; e.g. paths [A, B, C] with B unreadable gives
            // validPaths [A, C], so path_self becomes A and path_sdcard becomes C.
            for (int i = 0; i < paths.length; i++){
                if(new File(paths[i]).canRead()){
                    validPaths.add(paths[i]);
                }
            }
            if(validPaths.size()>0){
                path_self=validPaths.get(0);
                result=true;
                // With just one readable volume path_sdcard stays null, which hides the card entry
                // in fillView.
                if(validPaths.size()>1) {
                    path_sdcard = validPaths.get(1);
                }
            }
        }catch (Exception e){
            // Any failure of the reflective call leaves result false, so the fallback below still
            // sets the paths.
            e.printStackTrace();
        }
        // Fallback when nothing readable was found. The card path is set only if external storage
        // is mounted, and phone storage falls back to the primary shared storage directory.
        if(!result) {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // In the fallback both paths name the same directory, so the card entry, when
                // shown, browses the same place as phone storage.
                path_sdcard = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
            }
            path_self=Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
        }
    }
    @Override
    public void fillView() {
        // Relies on initData having set path_sdcard first; INVISIBLE keeps the entry's layout
        // space instead of collapsing it.
        if (path_sdcard!=null){
            view_sdcard.setVisibility(View.VISIBLE);
        }else {
            view_sdcard.setVisibility(View.INVISIBLE);
        }

    }
    @Override
    public void initListener() {
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.view_self).setOnClickListener(this);
        findViewById(R.id.view_sdcard).setOnClickListener(this);
        findViewById(R.id.view_doc).setOnClickListener(this);
        findViewById(R.id.view_ppt).setOnClickListener(this);
        findViewById(R.id.view_xls).setOnClickListener(this);
        findViewById(R.id.view_pdf).setOnClickListener(this);
        findViewById(R.id.view_txt).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.view_self:
                intent=new Intent(this,FileChooserActivity.class);
                intent.putExtra("path",path_self);
                // Attachments get the limit from GetMaxFileSize() as maxSize; every other caller
                // passes 0.
                if (type!=null&&type.equals("attachment")){
                    intent.putExtra("maxSize", mQihuaJni.GetMaxFileSize());
                }else {
                    intent.putExtra("maxSize", 0);
                }
                intent.putExtra("titleName","手机存储");
                startActivityForResult(intent,REQUEST_CODE_FLIE);
                break;
            case R.id.view_sdcard:
                intent=new Intent(this,FileChooserActivity.class);
                intent.putExtra("path",path_sdcard);
                if (type!=null&&type.equals("attachment")){
                    intent.putExtra("maxSize", mQihuaJni.GetMaxFileSize());
                }else {
                    intent.putExtra("maxSize", 0);
                }
                intent.putExtra("titleName","存储卡");
                startActivityForResult(intent,REQUEST_CODE_FLIE);
                break;
            // The type numbers 1 to 5 for DOC, PPT, XLS, PDF and TXT match the tab order in
            // FileListActivity, which opens page type-1; e.g. PDF's 4 opens the fourth tab.
            case R.id.view_doc:
                intent=new Intent(this,FileListActivity.class);
                intent.putExtra("titleName","DOC");
                intent.putExtra("type",1);
                // needFilter makes the document list reject files over the size limit; it is true
                // only for attachment pickers.
                intent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
                startActivityForResult(intent,REQUEST_CODE_FLIE);
                break;
            case R.id.view_ppt:
                intent=new Intent(this,FileListActivity.class);
                intent.putExtra("titleName","PPT");
                intent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
                intent.putExtra("type",2);
                startActivityForResult(intent,REQUEST_CODE_FLIE);
                break;
            case R.id.view_xls:
                intent=new Intent(this,FileListActivity.class);
                intent.putExtra("titleName","XLS");
                intent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
                intent.putExtra("type",3);
                startActivityForResult(intent,REQUEST_CODE_FLIE);
                break;
            case R.id.view_pdf:
                intent=new Intent(this,FileListActivity.class);
                intent.putExtra("titleName","PDF");
                intent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
                intent.putExtra("type",4);
                startActivityForResult(intent,REQUEST_CODE_FLIE);
                break;
            case R.id.view_txt:
                intent=new Intent(this,FileListActivity.class);
                intent.putExtra("titleName","TXT");
                intent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
                intent.putExtra("type",5);
                startActivityForResult(intent,REQUEST_CODE_FLIE);
                break;
            case R.id.tv_cancle:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the raw result; the data is logged again inside each branch that forwards it.
        MLog.i("aaa","age0="+requestCode);
        MLog.i("aaa","age1="+resultCode);
        MLog.i("aaa","age2="+data);
        // requestCode is not checked, so a result from any child is handled; a cancelled child, or
        // one returning no data, leaves this screen open for another choice.
        if(resultCode == android.app.Activity.RESULT_OK){
            if (data!=null){
                MLog.i("aaa","age2="+data);
                setResult(android.app.Activity.RESULT_OK,data);
                finish();
            }
        }else if (resultCode==10010){
            if (data!=null) {
                MLog.i("aaa","age2="+data);
                setResult(10010,data);
                finish();
            }
        }
    }
}
