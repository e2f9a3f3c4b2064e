/*
 * Drives the long-press menu of chat bubbles and the forward screen, each test starting from a
 * logged-in user whose chat with lina was opened by a message the test server pushes. Results are
 * read two ways: from the bubbles on screen, through onScreen and the latest popup, and from the
 * qihua_chat table, through rows. Sends, resends and deletes finish asynchronously, so every check
 * of their outcome goes through waitFor. The server's offline flag is shared state, and the first
 * test sets it and clears it again within the test.
 */
package com.ixvivik.qihua.messaging;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.message.chat.ForwardMsgActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The long-press menu of a message (resend, copy, collect, withdraw, delete) and forwarding. */
public class MessageActionsTest extends MessagingTestCase {

    /**
     * Types into the message box and taps send, the same path a user takes; the send finishes
     * later, so callers wait on its outcome.
     */
    private static void send(ChatMessageAcivity chat, String text) {
        ((EditText) chat.findViewById(R.id.MsgEdit)).setText(text);
        chat.findViewById(R.id.txtSend).performClick();
    }

    /**
     * The send state of the first chat row with exactly this content; the tests read "1" after a
     * failed send and "0" after a delivered one, so each test's texts must be unique in the table.
     */
    private static String sendfail(String text) {
        return rows("select sendfail from qihua_chat where content = ?", text).get(0)[0];
    }

    @Test
    public void failedTextIsResentThenCopiedAndCollected() {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "在吗");
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        // With the server offline the send fails; the pushed message is bubble 0, so the user's
        // own message is bubble 1, which should show its error mark.
        server().offline = true;
        send(chat, "在，请讲");
        waitFor(() -> "1".equals(sendfail("在，请讲")));
        waitFor(() -> onScreen(bubbles, 1).findViewById(R.id.ErrorRight1).getVisibility() == View.VISIBLE);

        // The server comes back before the resend, so the retried send succeeds and the state
        // flips from "1" to "0".
        server().offline = false;
        onScreen(bubbles, 1).findViewById(R.id.txtRightMsg).performLongClick();
        // The resend panel is visible on a failed own message.
        assertEquals(View.VISIBLE, popupView(R.id.pnlRestLayout).getVisibility());
        popupView(R.id.btnRest).performClick();
        waitFor(() -> "0".equals(sendfail("在，请讲")));
        waitFor(() -> onScreen(bubbles, 1).findViewById(R.id.ErrorRight1).getVisibility() == View.GONE);

        onScreen(bubbles, 1).findViewById(R.id.txtRightMsg).performLongClick();
        popupView(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("在，请讲", clipboard.getText().toString());

        // Bubble 0 is lina's message; collecting it a second time gives a different toast from the
        // first.
        onScreen(bubbles, 0).findViewById(R.id.layoutLeftContent).performLongClick();
        popupView(R.id.btnCollect).performClick();
        waitForToast("收藏成功");
        onScreen(bubbles, 0).findViewById(R.id.layoutLeftContent).performLongClick();
        popupView(R.id.btnCollect).performClick();
        waitForToast("已收藏");
    }

    @Test
    public void ownMessageIsWithdrawnAndReceivedOneDeleted() {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "收到请回复");
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        send(chat, "发错了");
        waitFor(() -> "0".equals(sendfail("发错了")));
        // Both the pushed bubble and the sent one must be listed before the long presses; bubble 0
        // is received and bubble 1 is own.
        waitFor(() -> adapter(bubbles).getCount() == 2);

        onScreen(bubbles, 0).findViewById(R.id.layoutLeftContent).performLongClick();
        // A received message offers no withdraw panel.
        assertEquals(View.GONE, popupView(R.id.pnlWithdrawLayout).getVisibility());
        onScreen(bubbles, 1).findViewById(R.id.txtRightMsg).performLongClick();
        popupView(R.id.btnWithdraw).performClick();
        // Withdrawing removes both the bubble and its database row.
        waitFor(() -> adapter(bubbles).getCount() == 1);
        assertTrue(rows("select ID from qihua_chat where content = '发错了'").isEmpty());

        onScreen(bubbles, 0).findViewById(R.id.layoutLeftContent).performLongClick();
        popupView(R.id.btnDelete).performClick();
        waitFor(() -> adapter(bubbles).getCount() == 0);
        // With both messages gone, the chat table has no rows left.
        assertTrue(rows("select ID from qihua_chat").isEmpty());
    }

    @Test
    public void messageIsForwardedToAColleagueButNotToHiddenNumbersOrSelf() {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "下午三点客户来访");
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        onScreen(bubbles, 0).findViewById(R.id.layoutLeftContent).performLongClick();
        popupView(R.id.btnForward).performClick();
        // Forwarding the received message opens the forward screen; the rest of the test works in
        // it.
        ForwardMsgActivity forward = follow(chat, ForwardMsgActivity.class);
        final ListView found = (ListView) forward.findViewById(R.id.searchlistview);

        ((EditText) forward.findViewById(R.id.searchEdit)).setText("王芳");
        // Filtering is asynchronous, so the test waits for exactly one match with the searched
        // name before tapping it.
        waitFor(() -> found.getAdapter().getCount() == 1 && "王芳".equals(((UserInfor) found.getAdapter().getItem(0)).Name));
        found.performItemClick(null, 0, 0);
        // This contact's number is hidden, so the tap ends in a refusing toast and no alert.
        assertEquals("王芳的联系方式保密，不能转发。", toast());

        ((EditText) forward.findViewById(R.id.searchEdit)).setText("张伟");
        waitFor(() -> found.getAdapter().getCount() == 1 && "张伟".equals(((UserInfor) found.getAdapter().getItem(0)).Name));
        found.performItemClick(null, 0, 0);
        // This name is the logged-in user, and the forward is refused with an alert; answering ok
        // only closes it.
        assertEquals("不能转发消息给自己", latestAlertText());
        answerAlert(true);

        ((EditText) forward.findViewById(R.id.searchEdit)).setText("刘洋");
        waitFor(() -> found.getAdapter().getCount() == 1 && "刘洋".equals(((UserInfor) found.getAdapter().getItem(0)).Name));
        found.performItemClick(null, 0, 0);
        // For a colleague, the ok of the confirming alert sends the message; a chat row addressed
        // to liuyang with the forwarded text proves it, and the forward screen then finishes.
        answerAlert(true);
        waitFor(() -> !rows("select sendfail from qihua_chat where touser = 'liuyang' and content = '下午三点客户来访'").isEmpty());
        assertEquals("已发送", toast());
        assertTrue(forward.isFinishing());
    }
}
