/*
 * Checks the colleague picker Message_Choose on its own, built directly with a fromType extra
 * instead of being opened from another screen. picker waits for the organisation tree to fill, and
 * tick finds a department row by its shown name and clicks its box. The chosen colleagues are read
 * from ChooseHelper.allSelectedUser, a static list, after the picker finishes with RESULT_OK.
 */
package com.ixvivik.qihua.notices;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChoosePeopleManagerActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The people picker returns the colleagues chosen. (The pickers with the 常用组 tab, such as the
 * notice's, also need the common groups of the messaging area; the driver picker has no such tab.)
 */
public class PickerTest extends NoticeCase {

    /** The picker opened for that caller, once its organisation tree is built. */
    private static Message_Choose picker(String fromType) {
        // The fromType extra sets the rules the picker applies; the tests use flow_choose_driver
        // and remind.
        Intent request = new Intent().putExtra("fromType", fromType);
        Message_Choose picker = Robolectric.buildActivity(Message_Choose.class, request).setup().get();
        ListView tree = picker.findViewById(R.id.choose_organize_listview);
        // A tree with only one row does not count as built, so the wait needs more than one.
        idleUntil(() -> tree.getAdapter().getCount() > 1);
        return picker;
    }

    /** Ticks the box of the tree row with that department name. */
    private static void tick(Message_Choose picker, String department) {
        ListView tree = picker.findViewById(R.id.choose_organize_listview);
        // Rows come from the adapter's getView rather than the ListView's children, so rows not
        // laid out on screen are found too.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            if (department.equals(((TextView) row.findViewById(R.id.pName)).getText().toString())) {
                row.findViewById(R.id.pCheck).performClick();
                return;
            }
        }
        // A missing department fails with its name instead of quietly ticking nothing.
        throw new AssertionError("no " + department);
    }

    @Test
    public void aDepartmentsColleaguesAreChosenAndThoseWithHiddenNumbersLeftOutAfterAWarning() {
        loginAs("13800000001", "123456");
        // Ticking a department and opening the selected list shows its colleagues; confirming
        // warns about the one with a hidden number, and accepting finishes with only the other one
        // chosen.
        Message_Choose picker = picker("flow_choose_driver");
        tick(picker, "市场部");
        picker.findViewById(R.id.choose_hlist).performClick();
        ChoosePeopleManagerActivity manager = follow(picker, ChoosePeopleManagerActivity.class);
        ListView all = manager.findViewById(R.id.lv_all);
        idleUntil(() -> items(all).getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items(all).getCount(); i++) {
            // Names are joined in list order, so the assertion checks order as well as membership.
            names.append(((TextView) row(all, i).findViewById(R.id.txtNameDept)).getText());
        }
        assertEquals("李娜王芳", names.toString());

        picker.findViewById(R.id.choose_BtnYes).performClick();
        // The warning dialog appears after the confirm tap, so the wait is for its content view.
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_content) != null);
        assertEquals("王芳的联系方式保密，不能选择，是否继续？", answerDialog(true));
        idleUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, ChooseHelper.allSelectedUser.size());
        assertEquals("李娜", ChooseHelper.allSelectedUser.get(0).Name);
    }

    @Test
    public void aColleagueWithAHiddenNumberCannotBeChosenForAReminder() {
        loginAs("13800000001", "123456");
        // Searching by name narrows the list to one row; ticking that colleague for a reminder is
        // refused with a toast and the box stays unticked.
        Message_Choose picker = picker("remind");
        ((EditText) picker.findViewById(R.id.search_choose)).setText("王芳");
        ListView found = picker.findViewById(R.id.searchlistview);
        idleUntil(() -> found.getAdapter().getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        row.findViewById(R.id.Check1).performClick();
        assertEquals("王芳的联系方式保密，不能发提醒。", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) row.findViewById(R.id.Check1)).isChecked());
    }
}
