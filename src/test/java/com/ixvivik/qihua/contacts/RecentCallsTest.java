/*
 * A Robolectric test that writes three calls through the native bridge, two of them to the same
 * account with different numbers. It checks that the recent-contacts tab collapses these to one
 * row per peer, newest first, showing the latest number. It then taps a row to open that peer's
 * card, redials another peer with the row's call icon, and deletes a row through the long-press
 * confirmation dialog. Finally it checks what remains in the call table.
 */
package com.ixvivik.qihua.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 最近联系人, one row per peer, newest first: open the card, dial again, delete. */
public class RecentCallsTest extends ContactsCase {

    @Test
    public void recentCallsOpenRedialAndDelete() {
        InformationActivity main = loginAs("13800000001", "123456");
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.WriteCall("lina", "李娜", "13800000002");
        jni.WriteCall("13912345678", "老同学", "13912345678");
        // The second call to "lina" carries another number, and that later number is the one her
        // row shows.
        jni.WriteCall("lina", "李娜", "010-61000002");
        layout(main);
        ListView recent = tab(main, "最近联系人").findViewById(R.id.lv_recent);
        idleUntil(() -> rows(recent).size() == 2);
        // 李娜's latest call is the newest overall, so her row comes before 老同学.
        assertEquals(Arrays.asList("李娜 010-61000002", "老 老同学 13912345678"), rows(recent));

        tapRow(recent, "李娜");
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInforAcitvity.class.getName(), card.getComponent().getClassName());
        // The card receives the peer as a serialized UserInfor under "User", with the account used
        // when the call was written.
        assertEquals("lina", ((UserInfor) card.getSerializableExtra("User")).Account);

        rowView(recent, "老同学").findViewById(R.id.imgCall).performClick();
        assertEquals("tel:13912345678", shadowOf(main).getNextStartedActivity().getDataString());
        // The redial adds a second call for that account, so its call list grows from one to two.
        idleUntil(() -> QIhuaAPP.getInstance().dbSevice().GetUserCallList("13912345678").size() == 2);

        int position = row(recent, "李娜");
        // The long-press listener is called directly, with the row's position passed as both
        // position and id.
        recent.getOnItemLongClickListener().onItemLongClick(recent, rowView(recent, "李娜"), position, position);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除吗？", ((TextView) confirm.findViewById(R.id.alertDialog_content)).getText().toString());
        confirm.findViewById(R.id.alertDialog_ok).performClick();
        assertEquals(Arrays.asList("老 老同学 13912345678"), rows(recent));
        // After the delete only 老同学's record is left. Its count of 2 comes from the original call
        // plus the redial.
        List<Call> calls = QIhuaAPP.getInstance().dbSevice().dataGetCallListCopy();
        assertEquals(1, calls.size());
        assertEquals(2, calls.get(0).count);
    }
}
