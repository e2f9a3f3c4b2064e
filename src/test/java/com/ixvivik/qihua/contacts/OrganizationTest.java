/*
 * Checks the department tree and the member list beside it on the main screen. After login the
 * tree lists the top-level departments and the user's own department is preselected. Tapping a
 * department loads its members and expands any subdepartments into the tree. Tapping a member
 * opens that person's card, except for the user, who gets the personal info screen.
 */
package com.ixvivik.qihua.contacts;

import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The department tree and the members of the chosen department. */
public class OrganizationTest extends ContactsCase {

    @Test
    public void treeShowsDepartmentsAndOpensMembersCards() {
        InformationActivity main = loginAs("13800000001", "123456");
        layout(main);
        ListView tree = main.findViewById(R.id.listview_group);
        ListView members = main.findViewById(R.id.listview_group_user);
        awaitOrganization(main);
        assertEquals(Arrays.asList("总经理办公室", "市场部", "技术部"), rows(tree));
        // the user's own department is chosen at the start
        assertEquals(Arrays.asList("张伟 总经理"), rows(members));

        tapRow(tree, "技术部");
        idleUntil(() -> rows(members).size() == 2);
        // Choosing 技术部 expands its subdepartment 研发一组 into the tree below it.
        assertEquals(Arrays.asList("总经理办公室", "市场部", "技术部", "研发一组"), rows(tree));
        assertEquals(Arrays.asList("刘洋 工程师", "赵磊 架构师"), rows(members));

        tapRow(members, "赵磊");
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInforAcitvity.class.getName(), card.getComponent().getClassName());
        assertEquals("zhaolei", ((UserInfor) card.getSerializableExtra("User")).Account);
        // The card intent carries the member as a serialized UserInfor and the id of the
        // department the member was chosen from.
        assertEquals(30, card.getIntExtra("DeptId", 0));

        tapRow(tree, "总经理办公室");
        idleUntil(() -> rows(members).size() == 1);
        tapRow(members, "张伟");
        // 张伟 is the only member of the user's own department, so this is the user's own row, which
        // opens PersonalInfoActivity instead of a card.
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
