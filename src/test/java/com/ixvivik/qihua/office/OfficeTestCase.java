package com.ixvivik.qihua.office;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.MessageListPersonFragment;
import com.ixvivik.qihua.nativestub.ChatServer;
import com.ixvivik.qihua.nativestub.OfficeServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.robolectric.Shadows.shadowOf;

/** What the office tests do as the user: taps guarded against double taps, dialogs, popups, lists. */
public abstract class OfficeTestCase extends QihuaTestCase {

    /** The details of a vehicle request and of a seal request that a colleague sends (OfficeServer.pushFlow). */
    protected static final String TRIP = "useCarType=1&startTime=2030-05-06 09:00:00&endTime=2030-05-06 18:00:00"
            + "&fromPlace=公司&toPlace=机场&personCount=2";
    protected static final String SEAL = "sealType=1&sealCount=1";

    protected static DBSevice db() {
        return QIhuaAPP.getInstance().dbSevice();
    }

    /** The text and the left ("取消") or right ("确定") button of the app's alert dialog now shown. */
    protected static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.getWindow().findViewById(R.id.alertDialog_content)).getText().toString();
    }

    protected static void confirmAlert() {
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
    }

    /** Picks a row of the list popup (ListPopup) now shown. */
    protected static void pickPopupRow(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_list);
        list.performItemClick(null, position, position);
    }

    protected static void tapRow(ListView list, int index) {
        afterAMoment();
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
    }

    protected static void longPressRow(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        listener.onItemLongClick(list, null, position, position);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Waits for a toast with the text. A screen that has finished still hears the server's
     * events here (nothing destroys it), so the toast need not be the latest one.
     */
    protected static void waitForToast(final String text) {
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The screen that the activity started, as the system starts it (null when none). */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The words of the request detail's bottom bar. */
    protected static java.util.List<String> menus(Activity detail) {
        android.view.ViewGroup bar = (android.view.ViewGroup) detail.findViewById(R.id.flowBar);
        java.util.List<String> words = new java.util.ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                words.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
        }
        return words;
    }

    protected static void tapMenu(Activity detail, String word) {
        android.view.ViewGroup bar = (android.view.ViewGroup) detail.findViewById(R.id.flowBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && word.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu " + word + " in " + menus(detail));
    }

    /** A schedule of the logged-in user, made the way the create screen makes it; its local id. */
    protected static int createOwnSchedule(String subject, String start, String stop) {
        OfficeServer server = OfficeServer.get();
        int id = server.createSchedule(subject, "");
        server.setScheduleParam(id, 1, "1");
        server.setScheduleParam(id, 2, start);
        server.setScheduleParam(id, 3, stop);
        server.sendSchedule(id);
        return id;
    }

    /**
     * The 消息 tab's entry of a service (its servicetype), as the server's sync leaves it there,
     * tapped; the screen it opens.
     */
    protected static <T extends Activity> T openFromMessages(InformationActivity main, int servicetype, Class<T> screen) {
        final ListView list = (ListView) openTab(main, R.id.tab_message, MessageListPersonFragment.class)
                .getView().findViewById(R.id.listview);
        ChatServer.get().pushService(servicetype, "");
        idleUntil(() -> rows(list) == 1);
        tapRow(list, 0);
        return follow(main, screen);
    }

    /** The rows a list shows, without its header and footer. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A text view of a list row, as the list's adapter draws the row. */
    protected static String rowText(ListView list, int index, int id) {
        View row = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
