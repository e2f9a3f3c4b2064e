/*
 * Robolectric tests of the directory update in the refresh menu. The first test loads the surnames
 * page, then adds a department, a user and that user's membership to the fake server. It triggers
 * 更新通讯录 and checks that the organization tree gains the department and that the success toast
 * appears once two seconds of main-looper time pass. It also checks that the surnames page, loaded
 * earlier, picks up the new colleague. The second test removes the active network, renames a
 * department on the server, and checks that the update is refused by toast and the tree keeps the
 * old name.
 */
package com.ixvivik.qihua.contacts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.nativestub.Directory;
import com.ixvivik.qihua.nativestub.QihuaServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 更新通讯录 downloads the directory again and the tree shows it. */
public class RefreshTest extends ContactsCase {

    @Test
    public void updatingTheDirectoryShowsTheServersChanges() {
        InformationActivity main = loginAs("13800000001", "123456");
        layout(main);
        ListView names = tab(main, "百家姓").findViewById(R.id.names_listview);
        // Six colleagues before the change, so seven afterwards proves the new user arrived.
        idleUntil(() -> rows(names).size() == 6);
        tab(main, "组织");
        // meanwhile the company gets a new department with a new colleague
        Directory.Dept finance = new Directory.Dept();
        finance.id = 40;
        finance.name = "财务部";
        // The tree expects 财务部 fourth, after the three departments that already exist.
        finance.sort = 4;
        QihuaServer.get().company.departments.add(finance);
        Directory.User zhou = new Directory.User();
        zhou.id = 8;
        zhou.account = "zhoujie";
        zhou.name = "周杰";
        zhou.surname = "周";
        zhou.firstspell = "z";
        zhou.fullSpell = "zhoujie";
        QihuaServer.get().directory.users.add(zhou);
        Directory.Member member = new Directory.Member();
        member.user = 8;
        member.dept = 40;
        // The membership links user 8 to department 40, which is what lists 周杰 under 财务部.
        QihuaServer.get().company.members.add(member);

        main.findViewById(R.id.iv_shuaxin).performClick();
        tapPopup("更新通讯录");
        layout(main);
        ListView tree = main.findViewById(R.id.listview_group);
        idleUntil(() -> rows(tree).equals(Arrays.asList("总经理办公室", "市场部", "技术部", "财务部")));
        // The success toast only shows once main-looper time advances, so the clock is moved two
        // seconds before reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // the surnames page, loaded before, follows the new directory too
        idleUntil(() -> rows(names).size() == 7);
        // Pinyin zhou sorts after 张 and 赵, so the new colleague is the last of the seven rows.
        assertEquals("周杰 财务部", rows(names).get(6));
    }

    @Test
    public void withoutANetworkNothingIsAsked() {
        InformationActivity main = loginAs("13800000001", "123456");
        ConnectivityManager cm = (ConnectivityManager) QIhuaAPP.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check finds no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        // This rename would only reach the tree through a download, so an unchanged first row
        // proves that none happened.
        QihuaServer.get().company.departments.get(0).name = "总经办";
        main.findViewById(R.id.iv_shuaxin).performClick();
        tapPopup("更新通讯录");
        assertEquals("请检查网络是否打开", ShadowToast.getTextOfLatestToast());
        settle();
        layout(main);
        assertEquals("总经理办公室", rows((ListView) main.findViewById(R.id.listview_group)).get(0));
    }
}
