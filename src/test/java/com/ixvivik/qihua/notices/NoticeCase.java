package com.ixvivik.qihua.notices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of the notices area share: the app grid, popup menus and confirm dialogs. */
public abstract class NoticeCase extends QihuaTestCase {

    /** A new process starts with no send or save under way. */
    @Before
    public void newProcessState() {
        NoticeManager.isSendorSave = 0;
    }

    /** Taps the app of that name on the main screen's 应用 tab. */
    static void openApp(InformationActivity main, String name) {
        main.findViewById(R.id.tab_soft).performClick();
        idleUntil(() -> ((AdapterView<?>) main.findViewById(R.id.dragGridView)).getAdapter().getCount() > 0);
        AdapterView<?> grid = main.findViewById(R.id.dragGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SoftBean) grid.getAdapter().getItem(i)).softName.equals(name)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no app " + name);
    }

    /** Taps the entry with that text in the popup menu shown last. */
    static void popupItem(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = find(popup.getContentView(), text);
        if (item == null) {
            throw new AssertionError("no menu entry " + text);
        }
        View child = item;
        while (child.getParent() instanceof View && !(child.getParent() instanceof AdapterView)) {
            child = (View) child.getParent();
        }
        if (child.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) child.getParent();
            int position = list.getPositionForView(child);
            list.performItemClick(child, position, position);
        } else {
            item.performClick();
        }
        settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The confirm (qihua_alertdialog_lauyout) shown last, even when a loading dialog of the screen underneath opened after it. */
    private static Dialog alert() {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.alertDialog_content) != null) {
                dialog = shown;
            }
        }
        if (dialog == null) {
            throw new AssertionError("no alert shown; the latest toast: " + ShadowToast.getTextOfLatestToast());
        }
        return dialog;
    }

    /** What the confirm shown last shows: each visible text, and the class of any other visible control. */
    static List<String> alertShows() {
        List<String> shown = new ArrayList<String>();
        shown(alert().getWindow().getDecorView(), shown);
        return shown;
    }

    private static void shown(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view.getClass() != View.class) { // a bare View is a divider
            out.add(view.getClass().getSimpleName());
        }
    }

    /** The text of the UIAlertView shown last, after tapping its button ("确定" side when ok). */
    static String answerDialog(boolean ok) {
        Dialog dialog = alert();
        String content = ((TextView) dialog.findViewById(R.id.alertDialog_content)).getText().toString();
        dialog.findViewById(ok ? R.id.alertDialog_ok : R.id.alertDialog_cancel).performClick();
        settle();
        return content;
    }

    /** The adapter of a list, without the pull-to-refresh header and footer. */
    static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The view of the list's item, as the list would draw it. */
    static View row(ListView list, int index) {
        return items(list).getView(index, null, list);
    }

    /** Taps the list's item, below its header rows. */
    static void tap(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
    }

    static void longPress(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** What the people picker (Message_Choose) that the screen opened gives back. */
    static void picked(Activity screen, int... userIds) {
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> {
            pick[0] = shadowOf(screen).getNextStartedActivityForResult();
            return pick[0] != null && pick[0].intent.getComponent().getClassName().equals(Message_Choose.class.getName());
        });
        ArrayList<UserInfor> chosen = new ArrayList<UserInfor>();
        for (int id : userIds) {
            chosen.add(QIhuaAPP.getInstance().dbSevice().getUserInfor(id));
        }
        ChooseHelper.setAllSelectedUser(chosen);
        shadowOf(screen).receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent());
    }
}
