/*
 * Lets the user pick which of a contact's numbers to dial, then starts the call. showMakeCallPopup
 * hides the keyboard and rebuilds popupList from the numbers the QihuaJni layer reports as
 * visible. It then either dials the only entry at once or shows a ListPopup whose listener passes
 * the tapped index to phoneCall. phoneCall maps that label back to a number, logs the call on a
 * background thread and fires ACTION_CALL, while labels containing 网络拨打 go through netCall's
 * checks toward TongHuaActivity.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class MakeCallPopupWindow
{
    /**
     * Labels in display order; phoneCall reads the number type back out of the label text, so each
     * label must keep its 手机1/手机拨打/手机2/办公电话/家庭电话 prefix and indexes must match what ListPopup
     * showed.
     */
    private List<String> popupList = new ArrayList<String>();
    private Context context;
    private QihuaJni mQihuaJni;


    public MakeCallPopupWindow(Context context, QihuaJni qihuaJni)
    {
        this.context = context;
        this.mQihuaJni = qihuaJni;
    }

    public void showMakeCallPopup(View v, UserInfor user)
    {
        // 隐藏软件盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        setPopList(user);
        if (popupList.size() == 0)
        {
            Toast.makeText(context, user.Name + "的联系方式保密，不能拨打。", Toast.LENGTH_LONG).show();
            return;
        }
        // When service 6 is unsupported or not authorized and just one number is open, no menu is
        // shown and that entry is dialed directly; otherwise the menu appears, even for one entry.
        if ((mQihuaJni.SupportService(6) == 0 || mQihuaJni.AuthServiceCreate(6) == 0) && popupList.size() == 1)
        {
            // 直接拨打手机
            phoneCall(0, user);
            return;
        }
        new ListPopup(context).show(v, popupList, new MakeCallClickListener(user));
    }

    private void setPopList(UserInfor user)
    {
        popupList.clear();

        // A number counts only when it is non-empty and PhoneVisible returns 1 for this user and
        // that number's index (0 for Mobile, 2, 3 and 4 for Phone1 to Phone3).
        boolean isMobileOpen = (!TextUtils.isEmpty(user.Mobile) && mQihuaJni.PhoneVisible(user.UserID, 0) == 1);
        boolean isPhone1Open = (!TextUtils.isEmpty(user.Phone1) && mQihuaJni.PhoneVisible(user.UserID, 2) == 1);
        boolean isPhone2Open = (!TextUtils.isEmpty(user.Phone2) && mQihuaJni.PhoneVisible(user.UserID, 3) == 1);
        boolean isPhone3Open = (!TextUtils.isEmpty(user.Phone3) && mQihuaJni.PhoneVisible(user.UserID, 4) == 1);

        /* 添加号码到list */
        if (isPhone1Open)
        {
            popupList.add("手机2：" + user.Phone1);
        }
        if (isPhone2Open)
        {
            popupList.add("办公电话：" + user.Phone2);
        }
        if (isPhone3Open)
        {
            popupList.add("家庭电话：" + user.Phone3);
        }
        // Mobile is checked last but inserted at index 0 so it heads the list: with Mobile and
        // Phone2 open the list is [手机1：Mobile, 办公电话：Phone2]; alone it becomes 手机拨打：Mobile.
        if (isMobileOpen)
        {
            if (popupList.size() == 0)
            {
                popupList.add("手机拨打：" + user.Mobile);
            }
            else
            {
                popupList.add(0, "手机1：" + user.Mobile);
            }
        }
    }

    /**
     * Number chosen by the latest phoneCall; the logging thread reads this field when it runs.
     */
    String number = "";

    private void phoneCall(int position, final UserInfor userInfor)
    {
        final String str = popupList.get(position);
        if (str.contains("网络拨打"))
        {
            netCall(userInfor);
        }
        else
        {
            // The prefix written by setPopList selects the field to dial; 手机1 and 手机拨打 both mean
            // Mobile.
            if (str.contains("手机1") || str.contains("手机拨打"))
            {
                number = userInfor.Mobile;
            }
            else if (str.contains("手机2"))
            {
                number = userInfor.Phone1;
            }
            else if (str.contains("办公电话"))
            {
                number = userInfor.Phone2;
            }
            else if (str.contains("家庭电话"))
            {
                number = userInfor.Phone3;
            }
            // WriteCall records the call through the native layer off the UI thread, alongside
            // starting the dialer.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    mQihuaJni.WriteCall(userInfor.Account, userInfor.Name, number);
                }
            }).start();
            // ACTION_CALL dials without confirmation and needs the CALL_PHONE permission; without
            // it startActivity throws SecurityException, which becomes a toast.
            try
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + number));
                context.startActivity(intent);
            }
            catch (SecurityException e)
            {
                Toast.makeText(context, "拨打失败，请尝试在手机的应用权限管理或手机安全软件中打开通话权限", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * 有拨打号码权限，检测网络状态并提示用户
     * 
     * @param userInfor
     */
    private void showNetStateDialog(final UserInfor userInfor)
    {
        if (!ConUtil.isShowDialog(context, userInfor.Mobile))
        {
            return;
        }
        NetWorkUtil netWorkUtil = new NetWorkUtil();
        String netWorkType = netWorkUtil.getCurrentNetworkType();
        // On 2G or 3G the user must confirm first, and onCallBack(true) means the confirm button;
        // other network types open the call screen directly.
        if (netWorkType.equals("3G") || netWorkType.equals("2G"))
        {
            new UIAlertView().show("", "此网络状况下可能通话效果不好，继续拨打吗？", "取消", "确定", new UIAlertView.AlertCallBack()
            {

                @Override
                public void onCallBack(boolean issubBtn)
                {
                    if (issubBtn)
                    {
                        Intent intent = new Intent(context, TongHuaActivity.class);
                        intent.putExtra("user", userInfor);
                        context.startActivity(intent);
                    }
                }
            }, context);
        }
        else
        {
            Intent intent = new Intent(context, TongHuaActivity.class);
            intent.putExtra("user", userInfor);
            context.startActivity(intent);
        }

    }

    /**
     * 拨打网络电话前提检测
     * 
     * @param userInfor
     */
    private void netCall(UserInfor userInfor)
    {
        // Checks run in order and the first failure shows its message and stops: service 6
        // supported, call right granted, Mobile non-empty and visible, callee not the signed-in
        // account, ConUtil.isShowDialog, recording allowed.
        if (mQihuaJni.SupportService(6) == 0)
        {
            new UIAlertView().show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack()
            {

                @Override
                public void onCallBack(boolean isSubBtn)
                {
                }
            }, context);

            return;
        }
        if (mQihuaJni.AuthServiceCreate(6) == 0)
        {
            Toast.makeText(context, "没有拨打权限", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(userInfor.Mobile) || mQihuaJni.PhoneVisible(userInfor.UserID, 0) == 0)
        {
            Toast.makeText(context, userInfor.Name + "的联系方式保密，不能拨打。", Toast.LENGTH_LONG).show();
            return;
        }

        if (QIhuaAPP.getUserInfor(context).Account.equals(userInfor.Account))
        {
            Toast.makeText(context, "自己不能给自己拨电话", Toast.LENGTH_LONG).show();
            return;
        }
        if (!ConUtil.isShowDialog(context, userInfor.Mobile))
        {
            return;
        }

        if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance()))
        {
            Toast.makeText(context, "请确认录音权限是否已经打开", Toast.LENGTH_LONG).show();
            return;
        }
        // 检测网络状况并提示用户
        showNetStateDialog(userInfor);

    }

    /**
     * Binds the contact to the popup so a tapped row index is dialed against the same popupList
     * that was shown.
     */
    class MakeCallClickListener implements ListPopup.ClickItemListener
    {
        private UserInfor userInfor;

        public MakeCallClickListener(UserInfor userInfor)
        {
            this.userInfor = userInfor;
        }

        @Override
        public void onClick(final int position)
        {
            phoneCall(position, userInfor);
        }
    }
}
