package com.ixvivik.qihua.messaging;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.MessageListPersonFragment;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** E1 conversation list and E2 chat: a colleague's message, the unread count, the reply. */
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
        assertEquals("1", text(row, R.id.txtCount));

        tapRow(list, 0);
        final ChatMessageAcivity chat = follow(main, ChatMessageAcivity.class);
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        waitFor(() -> adapter(bubbles).getCount() == 1);
        assertEquals("李娜", ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString());

        ((EditText) chat.findViewById(R.id.MsgEdit)).setText("好的，我准时到");
        chat.findViewById(R.id.txtSend).performClick();
        waitFor(() -> adapter(bubbles).getCount() == 2);
        waitFor(() -> rows("select sendfail from qihua_chat where content = ?", "好的，我准时到").get(0)[0].equals("0"));
        View bubble = adapter(bubbles).getView(1, null, bubbles);
        assertEquals("好的，我准时到", text(bubble, R.id.txtRightMsg));

        chat.findViewById(R.id.back).performClick();
        comeBackTo(main);
        waitFor(() -> "好的，我准时到".equals(text(adapter(list).getView(0, null, list), R.id.txtContent)));
        assertEquals("", text(adapter(list).getView(0, null, list), R.id.txtCount));
    }
}
