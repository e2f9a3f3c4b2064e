package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The contacts screens' tests: finding rows and tabs as the user sees them. */
public abstract class ContactsCase extends QihuaTestCase {

    /** Gives the screen the size of a phone, so that its lists make their rows. */
    static void layout(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /**
     * Waits for the organization's department tree and the own department's members, which load
     * on worker threads after the login.
     */
    static void awaitOrganization(Activity main) {
        ListView tree = main.findViewById(R.id.listview_group);
        ListView members = main.findViewById(R.id.listview_group_user);
        idleUntil(() -> !rows(tree).isEmpty() && !rows(members).isEmpty());
    }

    /** The visible texts under the view, one per entry. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of every row of the list, a row's texts joined by " ". */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return out;
    }

    /** The position of the first row that shows the text. */
    static int row(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if ((" " + rows.get(i) + " ").contains(" " + text + " ")) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The row's view as the list shows it (laid out again first), for tapping its buttons. */
    static View rowView(ListView list, String text) {
        int position = row(list, text);
        list.setSelection(position);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tapRow(ListView list, String text) {
        int position = row(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Taps the contacts tab with that title and returns the pager. */
    static ViewPager tab(InformationActivity main, String title) {
        View indicator = main.findViewById(R.id.indicator);
        for (View tab : textViews(indicator)) {
            if (((TextView) tab).getText().toString().equals(title)) {
                tab.performClick();
                settle();
                return (ViewPager) main.findViewById(R.id.pager);
            }
        }
        throw new AssertionError("no tab " + title + " in " + texts(indicator));
    }

    private static List<View> textViews(View view) {
        List<View> out = new ArrayList<View>();
        if (view instanceof TextView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The content of the popup window shown last. */
    static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (window == null || !window.isShowing()) {
            throw new AssertionError("no popup shown");
        }
        return window.getContentView();
    }

    /** Taps the popup entry that shows the text. */
    static void tapPopup(String text) {
        View content = popup();
        ListView list = content.findViewById(R.id.lv_list);
        if (list != null) {
            tapRow(list, text);
            return;
        }
        for (View view : textViews(content)) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the popup " + texts(content));
    }
}
