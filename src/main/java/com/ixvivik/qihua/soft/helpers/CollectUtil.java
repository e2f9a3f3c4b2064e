/*
 * Sends a collect request to the native layer for one item, which can be a Notice, a NewsVo or a
 * ConfNoticeSummary. The item is passed to the constructor or replaced with setNotice, and collect
 * chooses a branch by its runtime type. Each branch works out a display name for the sender, shows
 * a loading dialog on the activity and then calls AddCollection on a new thread. Null data, or
 * data of any other type, does nothing.
 */
package com.ixvivik.qihua.soft.helpers;

import android.text.TextUtils;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

public class CollectUtil{
    /**
     * Any object is accepted; only the three types checked in collect lead to a request.
     */
    private Object data;
    private BaseActivity baseActivity;
    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;

    public CollectUtil( QihuaJni mQihuaJni, DBSevice dbSevice,Object data, BaseActivity baseActivity){
        this.data = data;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.baseActivity = baseActivity;
    }
    public void setNotice(Object data){
        this.data = data;
    }
     public void collect(){
        if(data == null){
            return;
        }
        if(data instanceof Notice){
            final Notice notice = (Notice) data;
            // Type "0" gives 6 and "2" gives 5; any other Type leaves -1, and the request is still
            // sent with it.
            int type = -1;
            if (notice.Type.equals("0")) {
                //公告
                type = 6;
            } else if (notice.Type.equals("2")) {
                //工作通知
                type = 5;
            }
            // If sendname is empty, the name comes from the local user record for sendUser, or
            // "未知" when that lookup finds nothing.
            String name = notice.sendname;
            if (TextUtils.isEmpty(name)) {
                UserInfor userInfor = dbSevice.getUserInfor(notice.sendUser);
                name = userInfor != null ? userInfor.Name : "未知";
            }
            baseActivity.showLoadingDialog("请稍后");
            // Copied into final locals because the anonymous Runnable can only capture effectively
            // final variables.
            final int mType = type;
            final String finalName = name;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mQihuaJni.AddCollection(mType, notice.sendUser, finalName, "", notice.ID, notice.Subject, notice.URL, "", 0, 0);
                }
            }).start();
        }else if(data instanceof NewsVo){
            String filename = "";//公开信息文件名(用于下载缩略图)
            final NewsVo newsVo = (NewsVo) data;
            // Only the first comma-separated picture is used, so "a.jpg,b.jpg" gives "a.jpg". With
            // no picture the filename stays "", and the URL is still built from the server lookup
            // for "".
            if(newsVo.PictureFile!=null&&newsVo.PictureFile.length()>0){
                filename = newsVo.PictureFile.split(",")[0];
            }
            final String FileUrl = "http://" + mQihuaJni.GetFileServer("" + filename) + filename;
            String name = newsVo.sendName;
            if (TextUtils.isEmpty(name)) {
                // Unlike the Notice branch, an empty Senduser skips the database lookup and goes
                // straight to "未知".
                if(TextUtils.isEmpty(newsVo.Senduser)){
                    name = "未知";
                }else{
                    UserInfor userInfor = dbSevice.getUserInfor(newsVo.Senduser);
                    name = userInfor != null ? userInfor.Name : "未知";
                }
            }
            baseActivity.showLoadingDialog("请稍后");
            final String finalName = name;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mQihuaJni.AddCollection(7, newsVo.Senduser, finalName, "", newsVo.ID, newsVo.Subject, newsVo.URL, FileUrl, 0, 0);
                }
            }).start();
        }else if(data instanceof ConfNoticeSummary){
            // The order is sendName if it is set, then the local record for senduser, then "未知".
            String name = "未知";
            final ConfNoticeSummary confNoticeSummary = (ConfNoticeSummary) data;
            if (TextUtils.isEmpty(confNoticeSummary.sendName)) {
                if (TextUtils.isEmpty(confNoticeSummary.senduser)) {
                    name = "未知";
                } else {
                    UserInfor userInfor = dbSevice.getUserInfor(confNoticeSummary.senduser);
                    name = userInfor != null ? userInfor.Name : "未知";
                }
            } else {
                name = confNoticeSummary.sendName;
            }
            baseActivity.showLoadingDialog("请稍后");
            final String finalName = name;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mQihuaJni.AddCollection(8, confNoticeSummary.senduser, finalName, "", confNoticeSummary.id, confNoticeSummary.subject, confNoticeSummary.URL, "", 0, 0);
                }
            }).start();
        }
    }

}
