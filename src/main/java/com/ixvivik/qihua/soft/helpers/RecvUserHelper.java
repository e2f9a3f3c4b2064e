/*
 * Holds the chosen recipients for a compose screen and starts a user-picker activity with those
 * users marked as already chosen. chooseUser builds the ID list on a background thread, then
 * dismisses the loading dialog and starts the picker for a result on the UI thread. getLabel and
 * getRecvUsers turn the same list into a short display label and a comma-separated ID string.
 */
package com.ixvivik.qihua.soft.helpers;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class RecvUserHelper{
    public final static int DEFAULT_REQUEST_CODE = 12;
    /**
     * setWorksArray keeps the caller's list itself, so later changes to that list show up here.
     */
    private ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();//接收人
    public void chooseUser(final BaseActivity activity,final Class c,final String fromType,final int requestCode){
        activity.showLoadingDialog("请稍后...");
        new Thread(){
            @Override
            public void run() {
                final ArrayList<String> memberIdArray = new ArrayList<String>();
                // Only users whose isInCompany is 0 are sent as already chosen.
                for (UserInfor info:worksArray){
                    if (info.isInCompany==0){
                        memberIdArray.add(""+info.UserID);
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissDialog();
                        Intent mIntent = new Intent(activity,c);
                        // The picker gets the ID list and, when fromType is non-null, fromType;
                        // its result returns to the activity's onActivityResult with requestCode.
                        mIntent.putStringArrayListExtra("organize_allReadyChoosed_users",memberIdArray);
                        if(fromType!=null){
                            mIntent.putExtra("fromType",fromType);
                        }
                        activity.startActivityForResult(mIntent,requestCode);
                    }
                });
            }
        }.start();
    }
    public void chooseUser(final BaseActivity activity,final Class c,final String fromType){
        chooseUser(activity,c,fromType,DEFAULT_REQUEST_CODE);
    }

    /**
     * 初始化接收人,默认为自己
     */
    public void initSelf(){
        // Resets the list to a single entry, the signed-in user taken from the app instance.
        worksArray.clear();
        worksArray.add(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()));
    }
    public void setWorksArray(ArrayList<UserInfor> worksArray) {
        this.worksArray = worksArray;
    }
    public void clearWorksArray(){
        worksArray.clear();
    }
    /**
     * 接收人
     */
    public String getLabel() {
        String label = "";
        if (worksArray != null && worksArray.size() > 0) {
            // One user gives "A" and three users give "A、B..."; the ellipsis is added for exactly
            // two users as well.
            if (worksArray.size() == 1) {
                label = worksArray.get(0).Name;
            } else {
                label = worksArray.get(0).Name + "、" + worksArray.get(1).Name +"...";
            }
        }
        return label;
    }
    public String getRecvUsers() {
        String userId = "";
        if (worksArray != null&&worksArray.size()>0) {
            for (int i = 0; i < worksArray.size(); i++) {
                userId += "," + worksArray.get(i).UserID;
            }
            // Drops the leading comma, so users 3 and 7 give "3,7"; an empty or null list gives
            // "".
            userId = userId.substring(1);
        }
        return userId;
    }
    public int getCount(){
        return worksArray.size();
    }

}
