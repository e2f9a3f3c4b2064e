/*
 * Decides, per chooser mode, whether a picked user is blocked because their contact numbers are
 * hidden, judged by QihuaJni.PhoneVisible returning 0 for a user and slot. isNeedFilter works in
 * batch: it collects blocked users so showFilterDialog can list them in one warning whose continue
 * button calls the listener's btnYesClicked. isAllowedToChoosed checks one user at once and shows
 * a toast when refusing. Mode 3 never blocks anyone, and mode 4 exempts a fixed set of fromType
 * sources.
 */
package com.ixvivik.qihua.components.choose.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;

import java.util.ArrayList;

/**
 * 通讯录列表中过滤联系方式保密的用户
 * 根据 choose_people_type 和 fromType 判断联系人是否需要过滤
 */
public class ChooseFilterHelper {
    /**
     * 1 checks slots 0, 3 and 4 for dialing, 3 disables checks, 4 consults fromType, and any other
     * value checks slot 0 only.
     */
    private int choose_people_type;
    /**
     * Must be non-null when choose_people_type is 4, because both check methods call equals on it.
     */
    public String fromType;
    /**
     * Grows with every blocked user from isNeedFilter until clearFilterUsers; repeats are not
     * prevented.
     */
    private ArrayList<UserInfor> filterUsers;
    private OnChooseListener onChooseListener;
    private QihuaJni mQihuaJni;
    private Context context;

    public ChooseFilterHelper(Context context, OnChooseListener onChooseListener, QihuaJni QihuaJni,
                              int choose_people_type, String fromType) {
        this.filterUsers = new ArrayList<>();
        this.choose_people_type = 0;
        this.context = context;
        this.choose_people_type = choose_people_type;
        this.onChooseListener = onChooseListener;
        this.mQihuaJni = QihuaJni;
        this.fromType = fromType;
    }

    public boolean isNeedFilter(UserInfor userItem) {
        if (userItem != null) {//过滤规则
            if (choose_people_type != 3) {
                if (choose_people_type == 1) {
                    // In dialing mode a user is blocked only when all three slots are hidden; one
                    // visible slot keeps them selectable.
                    if (mQihuaJni.PhoneVisible(userItem.UserID, 0) == 0 && mQihuaJni.PhoneVisible(userItem.UserID, 3) == 0 && mQihuaJni.PhoneVisible(userItem.UserID, 4) == 0) {
                        filterUsers.add(userItem);
                        return true;
                    }
                } else if (choose_people_type == 4) {
                    // These sources are never filtered in mode 4.
                    if (fromType.equals("notice") || fromType.equals("announce")
                            || fromType.equals("forward") || fromType.equals("confNoticeSummary")
                            || fromType.equals("addpart") || fromType.equals("addjoin")) {
                        return false;
                    }
                    if (mQihuaJni.PhoneVisible(userItem.UserID, 0) == 0) {
                        filterUsers.add(userItem);
                        return true;
                    }
                } else {
                    if (mQihuaJni.PhoneVisible(userItem.UserID, 0) == 0) {
                        filterUsers.add(userItem);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void clearFilterUsers() {
        filterUsers.clear();
    }

    public ArrayList<UserInfor> getFilterUsers() {
        return filterUsers;
    }

    public boolean showFilterDialog() {
        if (filterUsers.size() == 0) {
            return false;
        }

        String uname = "";
        for (UserInfor userItem : filterUsers) {
            uname = uname + userItem.Name + ",";
        }

        // Drops the trailing comma; the size check above guarantees at least one name, so "A,B,"
        // becomes "A,B".
        uname = uname.substring(0, uname.length() - 1);
        String noticeStr = getNoticeMessage();

        UIAlertView alert = new UIAlertView();
        // Returns true as soon as the dialog is shown, before the user answers; cancel does
        // nothing and only continue notifies the listener.
        alert.show("提示", uname + "的联系方式保密，" + noticeStr + "，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {

            @Override
            public void onCallBack(boolean isPositive) {
                if (isPositive) {
                    onChooseListener.btnYesClicked();
                }

            }
        }, context);
        return true;
    }

    @NonNull
    private String getNoticeMessage() {
        // Modes and sources without a phrase yield "", leaving an empty gap in the message.
        String noticeStr ;
        if (choose_people_type == 1) {
            noticeStr = "不能拨打";
        } else if (choose_people_type == 2) {
            noticeStr = "不能加入讨论组";
        } else if (choose_people_type == 4 && !TextUtils.isEmpty(fromType)) {
            if (fromType.equals("remind")) {
                noticeStr = "不能发提醒";
            } else if (fromType.equals("telNotice")) {
                noticeStr = "不能发电话通知";
            } else if (fromType.equals("announce")) {
                noticeStr = "不能发公告";
            } else if (fromType.equals("notice")) {
                noticeStr = "不能发通知";
            } else if (fromType.equals("forward")) {
                noticeStr = "不能转发";
            } else if (fromType.equals("confNoticeSummary")) {
                noticeStr = "不能发纪要";
            } else if (fromType.equals("addpart") || fromType.equals("addjoin")) {
                noticeStr = "不能追加";
            } else if (fromType.equals("flow_choose_driver") || fromType.equals("schedule")) {
                noticeStr = "不能选择";
            } else {
                noticeStr = "";
            }
        } else {
            noticeStr = "";
        }

        return noticeStr;
    }

    public boolean isAllowedToChoosed(UserInfor userItem) {
        if (choose_people_type == 1) {
            // Unlike isNeedFilter, an empty number counts as unavailable too: hidden Mobile with
            // empty Phone2 and Phone3 is refused even if slots 3 and 4 are visible.
            if ((TextUtils.isEmpty(userItem.Mobile) || mQihuaJni.PhoneVisible(userItem.UserID, 0) == 0)
                    && (TextUtils.isEmpty(userItem.Phone2) || mQihuaJni.PhoneVisible(userItem.UserID, 3) == 0)
                    && (TextUtils.isEmpty(userItem.Phone3) || mQihuaJni.PhoneVisible(userItem.UserID, 4) == 0)) {
                Toast.makeText(context, userItem.Name + "的联系方式保密，不能拨打。", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (choose_people_type == 4) {
            if (fromType.equals("notice") || fromType.equals("announce")
                    || fromType.equals("forward") || fromType.equals("confNoticeSummary")
                    || fromType.equals("addpart") || fromType.equals("addjoin")) {
                return true;
            }
            // The exempt sources above returned early, so this phrase comes from the remaining
            // mode 4 sources or is empty.
            String noticeStr = getNoticeMessage();
            if (mQihuaJni.PhoneVisible(userItem.UserID, 0) == 0) {
                Toast.makeText(context, userItem.Name + "的联系方式保密，" + noticeStr + "。", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (choose_people_type != 3) {
            String noticeStr = getNoticeMessage();
            if (mQihuaJni.PhoneVisible(userItem.UserID, 0) == 0) {
                Toast.makeText(context, userItem.Name + "的联系方式保密，" + noticeStr + "。", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }
}
