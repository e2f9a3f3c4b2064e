/*
 * Lazily creates one shared UserDbManager bound to the app's QihuaJni. It adds no queries of its
 * own and inherits BaseDbInterface's helpers.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;

public class UserDbManager extends BaseDbInterface {

    private static UserDbManager dbManager;

    protected UserDbManager(QihuaJni qihuaJni) {
        super(qihuaJni);
    }

    /**
     * Double-checked locking builds the single instance on first call.
     */
    public static UserDbManager getInstance() {
        if (dbManager == null) {
            synchronized (UserDbManager.class) {
                if (dbManager == null) {
                    dbManager = new UserDbManager(QihuaJni.getInstance(QIhuaAPP.getInstance()));
                }
            }
        }
        return dbManager;
    }

}
