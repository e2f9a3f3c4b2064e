/*
 * Exercises the message tab and the one-to-one chat screen through the UI, with chat messages and
 * service entries pushed from the test server. The tests follow an unread count from arrival to
 * opening, and a reply that must reach both the chat bubbles and the list preview. Service entries
 * either open their screen or are refused when the server's permission flag is cleared. Chats are
 * deleted by long press, including while another message arrives, and the chat settings search and
 * clear the history. Checks read adapter rows and the qihua_chat table.
 */
package com.ixvivik.qihua.messaging;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.contacts.GroupSetting;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.MessageListPersonFragment;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;

import com.ixvivik.qihua.nativestub.QihuaServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversation list and chat: a colleague's message, the unread count, the reply. */
public class ConversationTest extends MessagingTestCase {

    @Test
    public void pushedMessageIsUnreadUntilOpenedAndTheReplyShowsInChatAndList() {
        InformationActivity main = loginAs("13800000001", "123456");
        MessageListPersonFragment page = openTab(main, R.id.tab_message, MessageListPersonFragment.class);
        final ListView list = (ListView) page.getView().findViewById(R.id.listview);

        server().pushMessage("lina", "明天上午开会");
        waitFor(() -> adapter(list).getCount() == 1);
        View row = adapter(list).getView(0, null, list);
        assertEquals("李娜", text(row, R.id.txtName));
        assertEquals("明天上午开会", text(row, R.id.txtContent));
        // A single pushed message gives an unread badge of "1"; after the chat is opened and left,
        // the same badge reads the empty string rather than "0".
        assertEquals("1", text(row, R.id.txtCount));

        tapRow(list, 0);
        final ChatMessageAcivity chat = follow(main, ChatMessageAcivity.class);
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        waitFor(() -> adapter(bubbles).getCount() == 1);
        assertEquals("李娜", ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString());

        ((EditText) chat.findViewById(R.id.MsgEdit)).setText("好的，我准时到");
        chat.findViewById(R.id.txtSend).performClick();
        waitFor(() -> adapter(bubbles).getCount() == 2);
        // A new bubble alone does not prove the send; the test also waits until the stored row for
        // this text has sendfail "0".
        waitFor(() -> rows("select sendfail from qihua_chat where content = ?", "好的，我准时到").get(0)[0].equals("0"));
        View bubble = adapter(bubbles).getView(1, null, bubbles);
        assertEquals("好的，我准时到", text(bubble, R.id.txtRightMsg));

        chat.findViewById(R.id.back).performClick();
        comeBackTo(main);
        // After leaving the chat, the list preview for the conversation must switch from the
        // received text to the reply.
        waitFor(() -> "好的，我准时到".equals(text(adapter(list).getView(0, null, list), R.id.txtContent)));
        assertEquals("", text(adapter(list).getView(0, null, list), R.id.txtCount));
    }

    @Test
    public void serviceEntryOpensItsScreenOrIsRefusedAndAChatIsDeleted() {
        InformationActivity main = loginAs("13800000001", "123456");
        MessageListPersonFragment page = openTab(main, R.id.tab_message, MessageListPersonFragment.class);
        final ListView list = (ListView) page.getView().findViewById(R.id.listview);
        server().pushMessage("lina", "周报已交");
        server().pushService(2, "关于端午放假的通知");
        server().pushService(6, "有一条新闻待审核");
        // Three pushed items give three rows, newest first: the second service entry at row 0, the
        // first at row 1 and the chat at row 2, which is why row 2 is long-pressed below.
        waitFor(() -> adapter(list).getCount() == 3);
        assertEquals("新闻审核", text(row(list, 0), R.id.txtName));
        assertEquals("通知", text(row(list, 1), R.id.txtName));

        tapRow(list, 1);
        assertEquals(MessageofMoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // 张伟 approves news in the data file; here the server has taken that right away.
        QihuaServer.get().user.approveNews = false;
        tapRow(list, 0);
        assertEquals("您没有权限", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        longPressRow(list, 2);
        assertEquals("确定要删除吗?", latestAlertText());
        answerAlert(true);
        waitFor(() -> adapter(list).getCount() == 2);
        // Deleting the chat removes the account's stored messages as well as its list row.
        assertTrue(rows("select ID from qihua_chat where account = 'lina'").isEmpty());
    }

    @Test
    public void theChatLongPressedIsTheOneDeletedWhenAMessageComesMeanwhile() {
        InformationActivity main = loginAs("13800000001", "123456");
        MessageListPersonFragment page = openTab(main, R.id.tab_message, MessageListPersonFragment.class);
        final ListView list = (ListView) page.getView().findViewById(R.id.listview);
        server().pushMessage("lina", "周报已交");
        waitFor(() -> adapter(list).getCount() == 1);
        // The confirm alert from this long press stays open while a second message adds a row;
        // confirming it must delete the chat that was pressed, so the row left afterwards belongs
        // to the newcomer.
        longPressRow(list, 0);
        server().pushMessage("liuyang", "下午的会推迟了");
        waitFor(() -> adapter(list).getCount() == 2);
        answerAlert(true);
        waitFor(() -> adapter(list).getCount() == 1);
        assertEquals("刘洋", text(row(list, 0), R.id.txtName));
    }

    @Test
    public void historyIsSearchedAndClearedFromTheChatSettings() {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "周三的会议改到周四");
        ((EditText) chat.findViewById(R.id.MsgEdit)).setText("收到，周四开会");
        chat.findViewById(R.id.txtSend).performClick();
        server().pushMessage("lina", "别忘了带材料");
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        // The pushed opening message, the reply and the second pushed message make three bubbles.
        waitFor(() -> adapter(bubbles).getCount() == 3);

        chat.findViewById(R.id.imgMore).performClick();
        GroupSetting setting = follow(chat, GroupSetting.class);
        assertEquals("李娜", ((TextView) setting.findViewById(R.id.setting_user_name)).getText().toString());
        setting.findViewById(R.id.setting_seeMessage).performClick();
        // The settings screen's result is handed back to the chat, which must then show its search
        // bar.
        returnResult(setting, chat);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.SeachLayout).getVisibility());
        ((EditText) chat.findViewById(R.id.EdSeach)).setText("会");
        final ListView found = (ListView) chat.findViewById(R.id.listview_Seach);
        // Searching for "会" matches two of the three texts: the opening message and the reply,
        // with the opening message listed first.
        waitFor(() -> found.getAdapter().getCount() == 2);
        assertEquals("周三的会议改到周四", text(found.getAdapter().getView(0, null, found), R.id.txtContent));

        chat.findViewById(R.id.SeachCancle).performClick();
        chat.findViewById(R.id.imgMore).performClick();
        setting = follow(chat, GroupSetting.class);
        setting.findViewById(R.id.setting_cleanMessage).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要清空聊天记录吗？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        // Confirming the clear dialog sends the settings result back to the chat; the whole
        // qihua_chat table is then checked empty, which holds because this test stores messages
        // for this one chat only.
        confirm.findViewById(R.id.set_logout_dialog_item_sureBtn).performClick();
        returnResult(setting, chat);
        waitFor(() -> adapter(bubbles).getCount() == 0);
        assertTrue(rows("select ID from qihua_chat").isEmpty());
    }
}
