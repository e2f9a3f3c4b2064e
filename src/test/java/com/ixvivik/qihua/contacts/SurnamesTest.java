/*
 * A Robolectric test of the 百家姓 tab. Colleagues are listed under the pinyin initial of their
 * surname, and the side bar holds only the letters in use. Touching a letter opens a box of that
 * letter's surnames, and tapping a name opens that colleague's info page.
 */
package com.ixvivik.qihua.contacts;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.contacts.names.SideBarBox;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.SideBar;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** 百家姓: colleagues by the pinyin letter of their surname, and the surname box of a letter. */
public class SurnamesTest extends ContactsCase {

    @Test
    public void namesAreGroupedByTheSurnamesPinyin() {
        InformationActivity main = loginAs("13800000001", "123456");
        layout(main);
        View page = tab(main, "百家姓");
        ListView names = page.findViewById(R.id.names_listview);
        idleUntil(() -> rows(names).size() == 6);
        // Only the first row of each letter shows it, which is why 刘洋 under L and 赵磊 under Z have
        // no letter.
        assertEquals(Arrays.asList("C 陈静 技术部->研发一组", "L 李娜 市场部", "刘洋 技术部", "W 王芳 市场部",
                "Z 张伟 总经理办公室", "赵磊 技术部"), rows(names));
        SideBar letters = page.findViewById(R.id.names_sidebar);
        assertEquals(Arrays.asList("C", "L", "W", "Z"), letters.characters);

        // the user touches "Z" on the letter bar (the bar's rows are 56 px high until it is drawn)
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 3 * 56 + 28, 0));
        SideBarBox box = page.findViewById(R.id.names_box);
        idleUntil(() -> box.getVisibility() == View.VISIBLE);
        ListView surnames = box.findViewById(R.id.sidebar_box_listview);
        // The box lists each distinct surname under Z, one per row.
        assertEquals(Arrays.asList("张", "赵"), rows(surnames));
        tapRow(surnames, "赵");

        tapRow(names, "赵磊");
        assertEquals("赵磊", ((TextView) follow(main, UserInforAcitvity.class).findViewById(R.id.txtName)).getText().toString());
    }
}
