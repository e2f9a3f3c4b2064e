/*
 * Drives the common-group screens end to end through the UI: a group is created from the group tab
 * with a name dialog and a colleague picker, and a server-seeded group is opened to rename it,
 * text its members, remove one and delete it. Two static helpers are shared by both tests: one
 * fills the latest edit dialog and one ticks a colleague found by search. Each test checks both
 * the visible list rows and the qihua_comgroup tables the app writes.
 */
package com.ixvivik.qihua.messaging;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.contacts.PersonChatGroupFragment;
import com.ixvivik.qihua.contacts.commonGroup.GroupInfo;
import com.ixvivik.qihua.fragmentTab.InformationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new common group (常用组) and using one: rename, remove a member, text it, delete it. */
public class CommonGroupTest extends MessagingTestCase {

    /**
     * Works on the most recently shown dialog, so it must be called right after the click that
     * opens the rename or name dialog; settle runs afterwards so the effects of the confirm button
     * are in place before the caller asserts.
     */
    static void typeIntoEditDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.chatgroup_dialog_item_edit)).setText(text);
        dialog.findViewById(R.id.chatgroup_dialog_item_sureBtn).performClick();
        settle();
    }

    static void pick(ComGroup_Choose chooser, String name) {
        ((EditText) chooser.findViewById(R.id.search_choose)).setText(name);
        final ListView found = (ListView) chooser.findViewById(R.id.searchlistview);
        // The search must narrow the result list to exactly one row before row 0 is ticked; a name
        // that matches several colleagues, or none, leaves this wait unmet.
        waitFor(() -> found.getAdapter().getCount() == 1);
        ((CheckBox) found.getAdapter().getView(0, null, found).findViewById(R.id.Check1)).performClick();
        ((EditText) chooser.findViewById(R.id.search_choose)).setText("");
        settle();
    }

    @Test
    public void commonGroupIsCreatedWithTheChosenColleaguesButNotWithoutAName() {
        InformationActivity main = loginAs("13800000001", "123456");
        PersonChatGroupFragment page = openTab(main, R.id.tab_group, PersonChatGroupFragment.class);
        page.getView().findViewById(R.id.add_cyz).performClick();
        // A name of only spaces is confirmed first; the assertion below requires that no activity
        // has started, so a blank name does not open the picker.
        typeIntoEditDialog("   ");
        assertNull(shadowOf(main).peekNextStartedActivity());

        page.getView().findViewById(R.id.add_cyz).performClick();
        typeIntoEditDialog("销售骨干");
        ComGroup_Choose chooser = follow(main, ComGroup_Choose.class);
        pick(chooser, "李娜");
        pick(chooser, "刘洋");
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        waitForToast("创建成功");
        assertTrue(chooser.isFinishing());

        comeBackTo(main);
        final ListView groups = (ListView) page.getView().findViewById(R.id.lv_common);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        // Two colleagues were picked, so the row title carries the count as "( 2 )" with spaces
        // inside the parentheses, while the tab header counts groups, here one.
        assertEquals("销售骨干( 2 )", text(groups.getAdapter().getView(0, null, groups), R.id.txtName));
        assertEquals("常用组(1)", ((TextView) page.getView().findViewById(R.id.tv_cyz)).getText().toString());
    }

    @Test
    public void commonGroupIsRenamedTextedThinnedAndDeleted() {
        InformationActivity main = loginAs("13800000001", "123456");
        // The group is seeded with three member accounts before the tab is opened, so the list
        // wait below depends on the page loading it.
        server().pushCommonGroup("项目组", "lina", "wangfang", "liuyang");
        PersonChatGroupFragment page = openTab(main, R.id.tab_group, PersonChatGroupFragment.class);
        final ListView groups = (ListView) page.getView().findViewById(R.id.lv_common);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        groups.getAdapter().getView(0, null, groups).performClick();
        final GroupInfo info = follow(main, GroupInfo.class);

        info.findViewById(R.id.update_groupName).performClick();
        typeIntoEditDialog("攻坚项目组");
        waitFor(() -> "攻坚项目组".equals(((TextView) info.findViewById(R.id.groupInfo_group_name)).getText().toString()));

        info.findViewById(R.id.com_group_sms).performClick();
        // The alert names one member whose contact details are hidden; after confirming, the SMS
        // intent addresses only two numbers although the group has three members.
        assertEquals("王芳的联系方式保密，不能发短信，是否继续？", latestAlertText());
        answerAlert(true);
        Intent sms = shadowOf(info).getNextStartedActivity();
        assertEquals("smsto:13800000002;13800000004", sms.getDataString());

        GridView grid = (GridView) info.findViewById(R.id.gridView_group_member);
        // Tapping the image in the last grid cell switches the cells into delete mode; the check
        // on cell 1's delete icon confirms the switch before it is clicked.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.groupinfo_hand_img).performClick();
        View wangfang = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, wangfang.findViewById(R.id.groupinfo_del_img).getVisibility());
        wangfang.findViewById(R.id.groupinfo_del_img).performClick();
        // Removing one of the three members leaves two member rows, while the grid still reports
        // four cells because the last cell is the toggle tapped above and not a member.
        waitFor(() -> rows("select Account from qihua_comgroup_member").size() == 2);
        assertEquals(4, grid.getAdapter().getCount());

        info.findViewById(R.id.del_Group).performClick();
        // Deleting the group finishes the info screen and leaves no row in qihua_comgroup.
        waitFor(() -> info.isFinishing());
        assertTrue(rows("select GroupID from qihua_comgroup").isEmpty());
    }
}
