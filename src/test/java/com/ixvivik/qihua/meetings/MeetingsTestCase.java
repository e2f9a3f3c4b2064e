package com.ixvivik.qihua.meetings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.nativestub.MeetingsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the meeting, reminder and telephone-notice tests: 张伟 (13800000001) is logged in. */
public abstract class MeetingsTestCase extends QihuaTestCase {

    protected MeetingsServer server() {
        return MeetingsServer.get();
    }

    protected void login() {
        loginAs("13800000001", "123456");
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** A meeting notice I sent earlier (as NoticeManager sends type 300); answers its local id. */
    protected int myMeetingNotice(String subject, String place, String start, String receiverIds) {
        com.ixvivik.qihua.jni.QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        int id = jni.CreateMsgNotice(subject, subject + "的安排", 0, 0, 0, "");
        jni.SetNoticeExtInfo(id, 1, start, "", start, place, 0, jni.GetUserID());
        jni.SetRecvDepartment(id, "");
        jni.SetRecvUsers(id, receiverIds);
        jni.SendMsgNotice(id);
        settle();
        return id;
    }

    /** Opens the detail page that the list asked for, once the web view has loaded it. */
    protected WebViewActivity openPage(Intent detail) {
        WebViewActivity page = start(WebViewActivity.class, detail);
        page.onPageFinished(null, "http://localhost:18080" + detail.getStringExtra("key_intowebviewpage"));
        return page;
    }

    /** Chooses an entry of the detail page's title-bar menu. */
    protected static void menu(WebViewActivity page, String label) {
        tap(page, R.id.title_layout_right_more);
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** "yyyy-MM-dd HH:mm" at 09:30 some days from now, as the date picker writes it (the same all day long). */
    protected static String daysFromNow(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis()
                + days * 24L * 3600 * 1000)) + " 09:30";
    }

    /** The app's alert (UIAlertView), once it shows. */
    private static Dialog alert() {
        try {
            idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_content) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no alert; latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return ShadowDialog.getLatestDialog();
    }

    protected static String alertText() {
        return ((TextView) alert().getWindow().findViewById(R.id.alertDialog_content)).getText().toString();
    }

    /** Presses the alert's right (ok) or left (cancel) button. */
    protected static void answerAlert(boolean ok) {
        alert().getWindow().findViewById(ok ? R.id.alertDialog_ok : R.id.alertDialog_cancel).performClick();
    }

    /** The colleague picker (Message_Choose) that the screen opened answers with these users. */
    protected static void chooseUsers(Activity screen, String... accounts) {
        idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null && Message_Choose.class.getName()
                .equals(shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity();
        ArrayList<UserInfor> users = new ArrayList<UserInfor>();
        for (String account : accounts) {
            users.add(QIhuaAPP.getInstance().dbSevice().getUserInfor(account));
        }
        ChooseHelper.allSelectedUser = users;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    /** The rows of a list (its header and footer views left out). */
    protected static ArrayList<View> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ArrayList<View> rows = new ArrayList<View>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    protected static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    /** Taps row i of the list (header views not counted). */
    protected static void tapRow(ListView list, int i) {
        afterAMoment();
        View row = rows(list).get(i);
        list.performItemClick(row, list.getHeaderViewsCount() + i, 0);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
