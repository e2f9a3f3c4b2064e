/*
 * Tests discussion groups through the UI: one is created from the group tab or by widening a
 * one-to-one chat, then managed from its settings screen. Static helpers open the group picker,
 * tick colleagues by search, open the chat of a server-seeded group, fill the rename dialog, read
 * member accounts in stored order and find grid cells counted from the end. The tests cover the
 * three-person minimum, rename checks, adding, removing and leaving, handing management to another
 * member and the @ mention chooser, each checked against both the screens and the qihua_chatgroup
 * tables.
 */
package com.ixvivik.qihua.messaging;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.contacts.GroupSetting;
import com.ixvivik.qihua.contacts.MoreGroupChatPersonActivity;
import com.ixvivik.qihua.contacts.PersonChatGroupFragment;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.message.chat.ChatChooseUserActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New discussion group, the group list, group settings, the members. */
public class GroupTest extends MessagingTestCase {

    /** Ticks the colleague found by the picker's search box. */
    static void pick(ChatGroup_choose chooser, String name) {
        ((EditText) chooser.findViewById(R.id.search_choose)).setText(name);
        final ListView found = (ListView) chooser.findViewById(R.id.searchlistview);
        // Only a search that leaves exactly one row lets the tick go ahead, so each name passed
        // must match a single colleague.
        waitFor(() -> found.getAdapter().getCount() == 1);
        CheckBox box = (CheckBox) found.getAdapter().getView(0, null, found).findViewById(R.id.Check1);
        box.performClick();
        ((EditText) chooser.findViewById(R.id.search_choose)).setText("");
        // Clearing the search afterwards means the next pick searches from empty text; settle lets
        // the tick and the cleared search take effect first.
        settle();
    }

    static ChatGroup_choose newGroupPicker(InformationActivity main) {
        PersonChatGroupFragment page = openTab(main, R.id.tab_group, PersonChatGroupFragment.class);
        page.getView().findViewById(R.id.add_tlz).performClick();
        // The tap only queues the picker's start; waiting until a start is queued keeps follow
        // from looking for the picker too early.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, ChatGroup_choose.class);
    }

    @Test
    public void groupOfThreeIsCreatedListedAndDismissedButTwoAreRefused() {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatGroup_choose chooser = newGroupPicker(main);
        pick(chooser, "李娜");
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        // One pick plus the logged-in user is two people, below the three required, so the picker
        // shows the toast and starts nothing; the second pick below reaches three.
        waitForToast("新建讨论组需要至少三个人");
        assertNull(shadowOf(chooser).peekNextStartedActivity());

        pick(chooser, "刘洋");
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        ChatMessageAcivity chat = follow(chooser, ChatMessageAcivity.class);
        // The title joins the logged-in user and the two picks with "、", the user first, and three
        // member rows are stored.
        assertEquals("张伟、李娜、刘洋", ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(3, rows("select UserID from qihua_chatgroup_member").size());

        comeBackTo(main);
        PersonChatGroupFragment page = openTab(main, R.id.tab_group, PersonChatGroupFragment.class);
        final TextView count = (TextView) page.getView().findViewById(R.id.tv_tlz);
        // The group tab header must count the new group as one.
        waitFor(() -> "讨论组(1)".equals(count.getText().toString()));

        chat.findViewById(R.id.imgMore).performClick();
        GroupSetting setting = follow(chat, GroupSetting.class);
        setting.findViewById(R.id.rl_dismiss).performClick();
        assertEquals("解散后所有成员将退出讨论组,确定解散吗?", latestAlertText());
        // Confirming the dismissal finishes both the settings screen and the chat behind it and
        // removes the stored group row.
        answerAlert(true);
        waitForToast("已经成功解散");
        assertTrue(setting.isFinishing());
        waitFor(() -> chat.isFinishing());
        assertTrue(rows("select GroupID from qihua_chatgroup").isEmpty());
    }

    /** The chat of a group that the user made with lina and liuyang (on the PC client), opened from the group tab. */
    static ChatMessageAcivity groupChat(InformationActivity main) {
        // The group is seeded with the logged-in user's account as its first account, and the
        // tests below then see the user as its manager with two other members.
        server().pushGroup("zhangwei", "周例会", "lina", "liuyang");
        PersonChatGroupFragment page = openTab(main, R.id.tab_group, PersonChatGroupFragment.class);
        final ListView groups = (ListView) page.getView().findViewById(R.id.listview);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        tapRow(groups, 0);
        return follow(main, ChatMessageAcivity.class);
    }

    static void rename(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.chatgroup_dialog_item_edit)).setText(name);
        dialog.findViewById(R.id.chatgroup_dialog_item_sureBtn).performClick();
        settle();
    }

    static List<String[]> members() {
        // Ordering by SortOrder keeps the list comparisons in the tests tied to the stored member
        // order, with a newly added member at the end.
        return rows("select Account from qihua_chatgroup_member order by SortOrder");
    }

    /** A cell of the settings' member grid: -1 the last (delete), -2 the one before (add). */
    static View cell(GroupSetting setting, int position) {
        GridView grid = (GridView) setting.findViewById(R.id.gridView1);
        // Negative positions count back from the adapter size: with five cells, -1 gives index 4
        // and -2 gives index 3; zero and positive positions are used as they are.
        return grid.getAdapter().getView(position < 0 ? grid.getAdapter().getCount() + position : position, null, grid);
    }

    @Test
    public void managerRenamesAddsAndRemovesMembersThenLeaves() {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = groupChat(main);
        chat.findViewById(R.id.imgMore).performClick();
        final GroupSetting setting = follow(chat, GroupSetting.class);
        // Five cells are the three members plus the add and delete cells at the end.
        waitFor(() -> ((GridView) setting.findViewById(R.id.gridView1)).getAdapter().getCount() == 5);

        setting.findViewById(R.id.update_chatgroup).performClick();
        // An empty name is refused with a toast and no change.
        rename("");
        assertEquals("讨论组名称不能为空", toast());
        setting.findViewById(R.id.update_chatgroup).performClick();
        // This name is seventeen characters, one over the sixteen allowed, so it is refused as
        // well.
        rename("一二三四五六七八九十一二三四五六七");
        assertEquals("讨论组名称超过16个字，请重新修改", toast());
        setting.findViewById(R.id.update_chatgroup).performClick();
        rename("项目攻坚组");
        // A valid name appears in the settings row and in the stored Groupname column.
        waitFor(() -> "项目攻坚组".equals(((TextView) setting.findViewById(R.id.update_arrow)).getText().toString()));
        assertEquals("项目攻坚组", rows("select Groupname from qihua_chatgroup").get(0)[0]);

        cell(setting, -2).findViewById(R.id.imgIcon).performClick();
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        ChatGroup_choose chooser = follow(setting, ChatGroup_choose.class);
        pick(chooser, "陈静");
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        waitFor(() -> chooser.isFinishing());
        // The chooser's result is passed to the settings screen before the add is confirmed, and
        // the new member appears last in stored order.
        returnResult(chooser, setting);
        waitForToast("添加成功");
        assertEquals(Arrays.asList("zhangwei", "lina", "liuyang", "chenjing"), accounts(members()));

        cell(setting, -1).findViewById(R.id.imgIcon).performClick();
        // After the last cell switches the grid into delete mode, cell 2 is the third member in
        // stored order, so its delete button asks about that member.
        cell(setting, 2).findViewById(R.id.delete).performClick();
        assertEquals("确定要删除刘洋吗?", latestAlertText());
        answerAlert(true);
        // Confirming the delete leaves three members, the remaining ones keeping their relative
        // order.
        waitFor(() -> members().size() == 3);
        assertEquals(Arrays.asList("zhangwei", "lina", "chenjing"), accounts(members()));

        setting.findViewById(R.id.qiut).performClick();
        assertEquals("您确定退出讨论组吗?", latestAlertText());
        // Quitting is confirmed, its result goes back to the chat, the chat finishes and the group
        // row is removed.
        answerAlert(true);
        waitForToast("退出成功");
        returnResult(setting, chat);
        assertTrue(chat.isFinishing());
        assertTrue(rows("select GroupID from qihua_chatgroup").isEmpty());
    }

    @Test
    public void managerHandsTheGroupToAMemberWhoThenManagesIt() {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = groupChat(main);
        chat.findViewById(R.id.imgMore).performClick();
        GroupSetting setting = follow(chat, GroupSetting.class);
        // Before the transfer the manager's block of options is visible.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_manger_all).getVisibility());

        setting.findViewById(R.id.rl_transfer).performClick();
        MoreGroupChatPersonActivity members = follow(setting, MoreGroupChatPersonActivity.class);
        final ListView list = (ListView) members.findViewById(R.id.more_geoupperson_lv);
        // The transfer list shows two rows, the members other than the user.
        waitFor(() -> adapter(list).getCount() == 2);
        assertEquals("李娜", text(row(list, 0), R.id.person_name));
        tapRow(list, 0);
        assertEquals("确定将组管理权转让给：", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alertDialog_title)).getText().toString());
        answerAlert(true);
        returnResult(members, setting);
        waitFor(() -> setting.findViewById(R.id.ll_manger_all).getVisibility() == View.GONE);
        // After the transfer the manager block and the quit row are hidden, and the stored
        // UserAccount of the group changes to "2".
        assertEquals("2", rows("select UserAccount from qihua_chatgroup").get(0)[0]);
        assertEquals(View.GONE, setting.findViewById(R.id.qiut).getVisibility());
    }

    @Test
    public void oneToOneChatGrowsIntoAGroupFromItsSettings() {
        InformationActivity main = loginAs("13800000001", "123456");
        // Starting from a one-to-one chat, the chat partner is already counted, so a single extra
        // pick reaches three members.
        ChatMessageAcivity chat = chatFromList(main, "lina", "拉上陈静一起讨论");
        chat.findViewById(R.id.imgMore).performClick();
        GroupSetting setting = follow(chat, GroupSetting.class);
        setting.findViewById(R.id.setting_create_group).performClick();
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        ChatGroup_choose chooser = follow(setting, ChatGroup_choose.class);
        pick(chooser, "陈静");
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        ChatMessageAcivity groupChat = follow(chooser, ChatMessageAcivity.class);
        assertEquals("张伟、李娜、陈静", ((TextView) groupChat.findViewById(R.id.txtTitle)).getText().toString());
        // Stored order is the user, the chat partner, then the new pick.
        assertEquals(Arrays.asList("zhangwei", "lina", "chenjing"), accounts(members()));
    }

    @Test
    public void mentionedMemberIsInsertedAndTheTextSentToTheGroup() {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = groupChat(main);
        EditText edit = (EditText) chat.findViewById(R.id.MsgEdit);
        // Inserting "@" at the start of the input opens the mention chooser without any button
        // press.
        edit.getText().insert(0, "@");
        ChatChooseUserActivity mention = follow(chat, ChatChooseUserActivity.class);
        final ListView members = (ListView) mention.findViewById(R.id.searchlistview);
        // The chooser shows four rows for this three-member group, with the member checked below
        // at index 2.
        waitFor(() -> members.getAdapter().getCount() == 4);
        assertEquals("李娜", text(members.getAdapter().getView(2, null, members), R.id.txtName));
        CheckBox lina = (CheckBox) members.getAdapter().getView(2, null, members).findViewById(R.id.Check1);
        lina.performClick();
        mention.findViewById(R.id.choose_BtnYes).performClick();
        returnResult(mention, chat);
        // Confirming the chooser returns its result to the chat, which inserts the member's name
        // after the "@".
        assertTrue(edit.getText().toString().contains("@李娜"));

        edit.append("请确认");
        chat.findViewById(R.id.txtSend).performClick();
        // A stored row with totype 1 and sendfail 0 shows the text was sent to the group, after
        // which the input box must be empty.
        waitFor(() -> !rows("select sendfail from qihua_chat where totype = 1 and sendfail = 0").isEmpty());
        assertEquals(edit.getText().length(), 0);
    }

    @Test
    public void afterTheHistoryIsClearedAnAtOpensTheMemberChooserOnce() {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = groupChat(main);
        chat.findViewById(R.id.imgMore).performClick();
        GroupSetting setting = follow(chat, GroupSetting.class);
        setting.findViewById(R.id.setting_cleanMessage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.set_logout_dialog_item_sureBtn).performClick();
        returnResult(setting, chat);
        ((EditText) chat.findViewById(R.id.MsgEdit)).getText().insert(0, "@");
        follow(chat, ChatChooseUserActivity.class);
        // follow consumes the chooser's start, so a further queued start would mean the single "@"
        // had opened the chooser twice.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /**
     * Keeps only the first column of each row, in row order, so it suits single-column queries
     * such as members().
     */
    static List<String> accounts(List<String[]> rows) {
        List<String> list = new ArrayList<String>();
        for (String[] row : rows) {
            list.add(row[0]);
        }
        return list;
    }
}
