/*
 * Runs housekeeping on a QihuaThreadUtil background thread each time the main screen resumes. It
 * re-logs in from saved credentials when the native layer reports no login, and closes
 * screen-notice activities. It also clears local notifications unless the screen is locked and
 * zeroes every notification and badge count. On the first pass after resetCreate it also keeps one
 * system contact with a fixed name and number, copies device contacts into the app database and
 * initialises ScreenPopupManager. InformationActivity calls resetCreate from onCreate and
 * manageResume from each onResume.
 */
package com.ixvivik.qihua.fragmentTab;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.contacts.names.QihuaThreadUtil;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.ShortcutBadger;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.AppIconNumUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedUtil;

/**
 * The instance is its own QihuaThreadUtil callback, registered in the constructor, so
 * childThreadCallback does the work of each execute.
 */
public class InformationInitUtil implements QihuaThreadUtil.QihuaThreadCallBack<Integer>{
    private static InformationInitUtil msInstance;
    private InformationInitUtil(){
        this.qihuaThreadUtil = new QihuaThreadUtil();
        this.qihuaThreadUtil.setQihuaThreadCallBack(this);
    }
    /**
     * Creates the single instance lazily on the first call.
     */
    public static synchronized InformationInitUtil getInstance(){
        if(msInstance==null){
            synchronized (InformationInitUtil.class){
                if(msInstance==null)
                    msInstance = new InformationInitUtil();
            }
        }
        return msInstance;
    }

    /**
     * True on construction and after resetCreate; the first background pass clears it.
     */
    private boolean firstResume = true;
    /**
     * These fields are filled once from the application object when the singleton is built.
     */
    private QihuaJni mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());
    private DBSevice dbSevice = QIhuaAPP.getInstance().dbSevice();
    private final NotificationManager nm = (NotificationManager) QIhuaAPP.getInstance().getSystemService(Activity.NOTIFICATION_SERVICE);
    private QihuaThreadUtil qihuaThreadUtil;

    public void manageResume(){
        // The "" argument reaches childThreadCallback as s and is not read.
        qihuaThreadUtil.execute("");
    }

    public void resetCreate(){
        firstResume = true;
    }

    private void checkLogin(){
        // A login is sent only when IsLogined returns 0 and both the saved name and the saved
        // password are non-empty.
        if (mQihuaJni.IsLogined() == 0) {
            String name = Save.getUserInforName(QIhuaAPP.getInstance());
            String pw = Save.getUserInforPw(QIhuaAPP.getInstance());
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pw)) {
                QihuaJni.getInstance(QIhuaAPP.getInstance()).LoginToServer(name, pw);
            }
        }
    }

    private void clearLocal() {
        // isScreenLocked is written by InformationActivity's screen observer, so local
        // notifications stay while the screen is off.
        if (!PreferenceHelper.getBoolean("isScreenLocked", false)){
            dbSevice.clearQihua_LocalNotication();
        }
    }

    private void manageBadge(){
        // Cancels this app's posted notifications, then resets the launcher icon number, the
        // stored "notification" count and the shortcut badge to 0.
        nm.cancelAll();
        AppIconNumUtils.hineNum(QIhuaAPP.getInstance());

        new SharedUtil(QIhuaAPP.getInstance()).saveIntValue("notification", 0);
        ShortcutBadger.applyCount(QIhuaAPP.getInstance(), 0);
    }

    @Override
    public Integer childThreadCallback(Object s) {
        checkLogin();
        ScreenManager.getScreenManager().popAllScreenNoticeActivity();
        clearLocal();
        manageBadge();
        if(firstResume){
            // The flag is cleared before the work, so later resumes skip it even if the work fails
            // partway.
            firstResume = false;
            manageCreate();
        }
        return null;
    }

    private void manageCreate() {
        testContactNameByNumber();
        charuGerentongxunlu();
        ScreenPopupManager.getInstance().init();
    }

    /**
     * Looks up the fixed number in the phone filter. If no display name is found, it deletes every
     * raw contact with the fixed name and inserts a fresh one; if a name is found, it deletes all
     * but one. If either query returns null or the device has no contacts at all, it returns
     * early, so an empty address book gets nothing inserted.
     */
    public void testContactNameByNumber() {
        String name = "";
        try {
            final String num="4000000000";
            Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + num);
            ContentResolver resolver = QIhuaAPP.getInstance().getContentResolver();
            // 查询phone表的uri,返回uri的name列就好
            Cursor cursor = resolver.query(uri, new String[] { android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

            String[] cols = { android.provider.ContactsContract.Contacts._ID, android.provider.ContactsContract.Contacts.SORT_KEY_PRIMARY };
            String order = "sort_key COLLATE LOCALIZED asc";

            // pCur only checks that the device has at least one contact and is closed right away.
            Cursor pCur = resolver.query(android.provider.ContactsContract.Contacts.CONTENT_URI, cols, null, null, order);
            if (cursor == null || pCur == null || pCur.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                if (pCur != null)
                    pCur.close();
                return;
            }
            if (pCur != null)
                pCur.close();
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();

            if (TextUtils.isEmpty(name)) {
                deleteAllYxtContact(true);
                MLog.i("aaa", "===云信通电话会议===null=进行添加=");
                testInsert();
            } else {
                deleteAllYxtContact(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllYxtContact(boolean all) {
        Uri uri=Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = QIhuaAPP.getInstance().getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.RawContacts._ID}, "display_name=?", new String[]{"云信通电话会议"}, null);
        if (cursor != null) {
            int count = 0;
            count = cursor.getCount();
            // 保留一条时少删一条
            if (!all) {
                // Example: 3 matching rows with all false gives count 2, so rows 0 and 1 are
                // deleted and row 2 is kept. With 0 matches, count becomes -1 and the loop doesn't
                // run.
                count = count - 1;
            }

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int id = cursor.getInt(0);
                // Removes the raw contact, then its data rows by raw_contact_id.
                resolver.delete(uri, "_id=?", new String[]{id + ""});
                // 根据联系人id，删除好友信息表、通信录上删除
                resolver.delete(Uri.parse("content://com.android.contacts/data"), "raw_contact_id=?", new String[]{id + ""});
            }
            cursor.close();
        }
    }

    // 添加云信通电话会议联系人到通信录
    public void testInsert() {
        try {
            ContentValues values = new ContentValues();
            // 首先向RawContacts.CONTENT_URI执行一个空值插入，
            // 目的是获取系统返回的rawContactId
            Uri CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;
            Uri rawContactUri = QIhuaAPP.getInstance().getContentResolver().insert(CONTENT_URI, values);
            // A null URI from the empty insert is treated as missing contacts permission, and
            // nothing else is inserted.
            if(rawContactUri == null){
                // This runs on QihuaThreadUtil's worker thread; a Toast is shown on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QIhuaAPP.getInstance(), "无通讯录权限，请开启", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            // parseId takes the new row id from the returned URI; both the name row and the phone
            // row point at it.
            long rawContactId = ContentUris.parseId(rawContactUri);
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // 设置内容类型
            values.put(
                    ContactsContract.RawContacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            // 设置联系人名字
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "云信通电话会议");
            // 向联系人URI添加联系人名字
            QIhuaAPP.getInstance().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            values.clear();

            // A second data row holds the phone number, of mobile type.
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    rawContactId);
            values.put(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            // 设置联系人的电话号码
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "4000000000");
            // 设置电话类型
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            // 向联系人电话号码URI添加电话号码
            QIhuaAPP.getInstance().getContentResolver().insert(
                    ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the app's local call table first, then passes the device contacts, sorted by sort
     * key, to setContactDatas. A null or empty query leaves the table empty.
     */
    private void charuGerentongxunlu() {
        try {
            dbSevice.clearQihua_LocalCall();
            String[] cols = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.SORT_KEY_PRIMARY };
            String order = "sort_key COLLATE LOCALIZED asc";
            Cursor pCur = QIhuaAPP.getInstance().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, cols, null, null, order);

            if (pCur == null) {
                return;
            }
            if (pCur.getCount() == 0) {
                pCur.close();
                return;
            }
            dbSevice.setContactDatas(QIhuaAPP.getInstance(),dbSevice,pCur);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uiCallback(Integer integer) {

    }
}
