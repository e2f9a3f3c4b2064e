/*
 * Checks the call button on a member row of the contacts list. Each test logs in, lays the screen
 * out, waits for the organization to load, opens a department and taps a member's call icon. It
 * then checks one of three outcomes: a popup listing only the visible numbers, a toast when every
 * number is hidden, or a dial that is logged and shows up under 最近联系人.
 */
package com.ixvivik.qihua.contacts;

import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.nativestub.QihuaServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The call button of a member: the visible numbers to choose from, the call log, the dial. */
public class DialingTest extends ContactsCase {

    @Test
    public void popupListsTheVisibleNumbersAndDialsTheChosenOne() {
        InformationActivity main = loginAs("13800000001", "123456");
        layout(main);
        ListView tree = main.findViewById(R.id.listview_group);
        ListView members = main.findViewById(R.id.listview_group_user);
        awaitOrganization(main);
        tapRow(tree, "技术部");
        // Two members confirm that 技术部's list has replaced the own department's list before the
        // row is looked up.
        idleUntil(() -> rows(members).size() == 2);
        rowView(members, "刘洋").findViewById(R.id.imgCall).performClick();
        // The popup labels each visible number by its slot (手机1, 手机2), one row per number.
        assertEquals(Arrays.asList("手机1：13800000004", "手机2：010-61000004"), rows((ListView) popup().findViewById(R.id.lv_list)));

        tapPopup("手机2：010-61000004");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:010-61000004", dial.getDataString());
        // the call is logged on a thread of its own while the dialer opens
        idleUntil(() -> QIhuaAPP.getInstance().dbSevice().dataGetCallListCopy().size() == 1);
        // Switching to the recent tab makes the screen build that list from the log just written.
        ListView recent = tab(main, "最近联系人").findViewById(R.id.lv_recent);
        // The recent row pairs the name with the number actually dialled, not the first mobile.
        idleUntil(() -> rows(recent).contains("刘洋 010-61000004"));
    }

    @Test
    public void aMemberWithEveryNumberHiddenCannotBeDialled() {
        InformationActivity main = loginAs("13800000001", "123456");
        layout(main);
        ListView members = main.findViewById(R.id.listview_group_user);
        awaitOrganization(main);
        tapRow((ListView) main.findViewById(R.id.listview_group), "市场部");
        idleUntil(() -> rows(members).size() == 2);
        rowView(members, "王芳").findViewById(R.id.imgCall).performClick();
        // The toast names the member, and no dial is started.
        assertEquals("王芳的联系方式保密，不能拨打。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theSecondMobileIsListedWhenTheFirstIsHidden() {
        InformationActivity main = loginAs("13800000001", "123456");
        // Hides the first mobile of user 4 on the stub server before 技术部 is opened, so the members
        // fetched for it carry the change.
        QihuaServer.get().directory.user(4).hidden.add(0);
        layout(main);
        ListView members = main.findViewById(R.id.listview_group_user);
        awaitOrganization(main);
        tapRow((ListView) main.findViewById(R.id.listview_group), "技术部");
        idleUntil(() -> rows(members).size() == 2);
        rowView(members, "刘洋").findViewById(R.id.imgCall).performClick();
        // With slot 0 hidden, only the second number is offered, and it keeps its 手机2 label.
        assertEquals(Arrays.asList("手机2：010-61000004"), rows((ListView) popup().findViewById(R.id.lv_list)));
    }
}
