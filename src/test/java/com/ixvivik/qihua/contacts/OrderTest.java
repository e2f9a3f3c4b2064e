/*
 * Checks 部门及人员排序, the screen where departments and members are pinned to the top. The test pins a
 * department and a member, returns to the main screen and checks that its tree and member list
 * follow the new order. It then unpins the department and checks that the tree returns to the
 * original order.
 */
package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.contacts.Stick.TopContactsActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 部门及人员排序: pinning and unpinning departments and members reorders the tree. */
public class OrderTest extends ContactsCase {

    /** Opens 部门及人员排序 from the main screen's pin button. */
    private static TopContactsActivity openOrder(InformationActivity main) {
        main.findViewById(R.id.imagetop).performClick();
        TopContactsActivity order = follow(main, TopContactsActivity.class);
        ListView list = order.findViewById(R.id.listview_top);
        // Four rows: the company header and the three top-level departments.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        return order;
    }

    /** Goes back from 部门及人员排序 to the main screen, which refreshes the tree. */
    private static void back(InformationActivity main, TopContactsActivity order) {
        order.findViewById(R.id.title_layout_leftRel).performClick();
        assertEquals(true, order.isFinishing());
        // Robolectric does not hand results back by itself. The test takes the request main
        // started and delivers the order screen's result intent to main, as the system would on
        // return.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(order).getResultIntent());
        settle();
    }

    @Test
    public void pinningADepartmentAndAMemberPutsThemFirst() {
        InformationActivity main = loginAs("13800000001", "123456");
        TopContactsActivity order = openOrder(main);
        ListView list = order.findViewById(R.id.listview_top);
        // A row's texts are joined by spaces, so an unpinned department reads as its name and the
        // 置顶 button.
        assertEquals(Arrays.asList("示范科技", "总经理办公室 置顶", "市场部 置顶", "技术部 置顶"), rows(list));
        rowView(list, "技术部").findViewById(R.id.ctop).performClick();
        // The pinned department moves to just below the company header and gains a 取消置顶 button.
        assertEquals(Arrays.asList("示范科技", "技术部 取消置顶 置顶", "总经理办公室 置顶", "市场部 置顶"), rows(list));
        // Tapping 市场部 expands its members into the list below it.
        rowView(list, "市场部").performClick();
        rowView(list, "王芳").findViewById(R.id.ctop).performClick();
        // Index 4 is the first member under 市场部: header 0, 技术部 1, 总经理办公室 2, 市场部 3. The pinned 王芳
        // now leads her department.
        assertEquals("王芳 市场专员 市场部 取消置顶 置顶", rows(list).get(4));
        back(main, order);

        layout(main);
        ListView tree = main.findViewById(R.id.listview_group);
        ListView members = main.findViewById(R.id.listview_group_user);
        idleUntil(() -> rows(tree).equals(Arrays.asList("技术部", "总经理办公室", "市场部")));
        tapRow(tree, "市场部");
        // The pinned member is listed first inside 市场部, ahead of 李娜.
        idleUntil(() -> rows(members).equals(Arrays.asList("王芳 市场专员", "李娜 市场经理")));

        order = openOrder(main);
        list = order.findViewById(R.id.listview_top);
        // The 取消置顶 text unpins the department, restoring the original order on the order screen
        // too.
        rowView(list, "技术部").findViewById(R.id.c_conceltoptext).performClick();
        assertEquals(Arrays.asList("示范科技", "总经理办公室 置顶", "市场部 置顶", "技术部 置顶"), rows(list));
        back(main, order);
        idleUntil(() -> rows(tree).equals(Arrays.asList("总经理办公室", "市场部", "技术部")));
    }
}
