package com.ixvivik.qihua.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.MessageListPersonFragment;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.nativestub.ChatServer;
import com.ixvivik.qihua.nativestub.NativeDb;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.robolectric.Shadows.shadowOf;

/** The messaging area's steps: the main screen's tabs, list rows, the app's dialogs, the server. */
public abstract class MessagingTestCase extends QihuaTestCase {

    /** The phone's storage card is in. */
    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Like idleUntil, but the main looper's clock moves on as well (50 ms a round), so that the
     * app's delayed posts run too.
     */
    protected static void waitFor(final Condition condition) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.holds();
        });
    }

    /** Opens the chat that a colleague's message starts, from the conversation list. */
    protected static ChatMessageAcivity chatFromList(InformationActivity main, String from, String text) {
        MessageListPersonFragment page = openTab(main, R.id.tab_message, MessageListPersonFragment.class);
        final ListView list = (ListView) page.getView().findViewById(R.id.listview);
        server().pushMessage(from, text);
        waitFor(() -> adapter(list).getCount() > 0);
        tapRow(list, 0);
        ChatMessageAcivity chat = follow(main, ChatMessageAcivity.class);
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        waitFor(() -> adapter(bubbles).getCount() > 0);
        return chat;
    }

    static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The text of a visible TextView of the row, "" when it is hidden. */
    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The row view of the list's adapter at index (headers not counted). */
    static View row(ListView list, int index) {
        return adapter(list).getView(index, null, list);
    }

    /** The row of the list at index (headers not counted) as it is on the screen. */
    static View onScreen(final ListView list, int index) {
        final int position = list.getHeaderViewsCount() + index;
        list.setSelection(position);
        waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Presses the latest popup window's button. */
    protected static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Hands the result that from finished with back to the screen that started it. */
    protected static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /** Picks an item of the latest popup list (ListPopup). */
    protected static void pickFromPopup(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.lv_list);
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        settle();
    }

    /** The first view of the class in the tree under root. */
    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static ChatServer server() {
        return ChatServer.get();
    }

    /** The user leaves the screen for another and comes back to it. */
    protected static void comeBackTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        settle();
    }

    /** Taps the row of the list's adapter at index (headers not counted). */
    protected static void tapRow(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static void longPressRow(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Answers the app's latest UIAlertView: true for its ok button. */
    protected static void answerAlert(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ok ? R.id.alertDialog_ok : R.id.alertDialog_cancel).performClick();
        settle();
    }

    /** The message of the app's latest UIAlertView. */
    protected static String latestAlertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_content)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The rows of a query on the local database. */
    protected static List<String[]> rows(String sql, String... args) {
        return NativeDb.get().read(sql, args);
    }

    protected static View find(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
