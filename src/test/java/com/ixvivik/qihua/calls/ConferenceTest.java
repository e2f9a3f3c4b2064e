/*
 * Tests the telephone-conference flow: the confirmation screen built from chosen members, the
 * running-conference screen with each member's state, and the conference history list. Robolectric
 * does not open one activity from another, so each test captures the intent a screen started and
 * passes it to buildActivity for the next screen. CallsServer moves the other side along: members
 * answer or hang up, the server ends a conference, a colleague runs one. idleUntil waits for the
 * screens to show each change. Every test signs in as 13800000001 before it opens any screen.
 */
package com.ixvivik.qihua.calls;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.nativestub.CallsServer;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity;
import com.ixvivik.qihua.soft.telmeeting.MeettingStarting;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conference records, starting a conference, running it. */
public class ConferenceTest extends QihuaTestCase {

    private static SelectMeetingPerson colleague(String account, String name) {
        // The account also fills the mobile number, so every member built here has a number the
        // screens can dial.
        SelectMeetingPerson person = new SelectMeetingPerson();
        person.Account = account;
        person.moble = account;
        person.name = name;
        return person;
    }

    /** The confirmation screen as the member chooser (ConferenceCall) opens it. */
    private static ConfirmationMeetingInforAcitvity confirm(SelectMeetingPerson... people) {
        // The members go into an ArrayList, which putExtra takes as a Serializable under "data".
        // confType is 0.
        ArrayList<SelectMeetingPerson> data = new ArrayList<SelectMeetingPerson>();
        for (SelectMeetingPerson person : people) {
            data.add(person);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationMeetingInforAcitvity.class)
                .putExtra("data", data).putExtra("confType", 0);
        return Robolectric.buildActivity(ConfirmationMeetingInforAcitvity.class, intent).setup().get();
    }

    private static String cell(GridView grid, int position) {
        // A fresh view from the adapter with a null convertView reads the adapter's data whatever
        // is laid out. The result is "name/state", for example "李娜/呼叫中", or "张伟/" when the state
        // text is empty.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.meeting_start_adapter_txtName)).getText() + "/"
                + ((TextView) cell.findViewById(R.id.meeting_start_adapter_stateTv)).getText();
    }

    private static String states(GridView grid) {
        StringBuilder text = new StringBuilder();
        // The loop stops before the last adapter position and joins the cells with spaces. With
        // three members and four positions it yields "张伟/ 李娜/呼叫中 陈静/呼叫中".
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            text.append(i == 0 ? "" : " ").append(cell(grid, i));
        }
        return text.toString();
    }

    @Test
    public void conferenceWithTwoColleaguesStartsShowsStatesEndsAndIsListed() {
        loginAs("13800000001", "123456");
        final ConfirmationMeetingInforAcitvity confirm = confirm(colleague("zhangwei", "张伟"), colleague("lina", "李娜"),
                colleague("chenjing", "陈静"));
        // The default subject is the signed-in user's name followed by "召集的会议" (conference called
        // by); the test replaces it with 周会 on the next line.
        assertEquals("张伟召集的会议", ((TextView) confirm.findViewById(R.id.EditContent)).getText().toString());
        ((TextView) confirm.findViewById(R.id.EditContent)).setText("周会");
        confirm.findViewById(R.id.Meeting_btn).performClick();
        // A one-element array lets the lambda keep the intent it found, because a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(confirm).getNextStartedActivity()) != null);
        ActivityController<MeettingStarting> controller = Robolectric.buildActivity(MeettingStarting.class, next[0]).setup();
        final MeettingStarting running = controller.get();
        assertEquals("周会", ((TextView) running.findViewById(R.id.title_layout_title)).getText().toString());
        final GridView grid = (GridView) running.findViewById(R.id.gridView);
        // The first cell (the caller) has an empty state, and the two colleagues being rung show
        // 呼叫中 (calling).
        idleUntil(() -> states(grid).equals("张伟/ 李娜/呼叫中 陈静/呼叫中"));

        // The member who answers loses the state text, and the one who hangs up shows 未接通 (not
        // connected).
        CallsServer.get().memberAnswers("lina");
        CallsServer.get().memberHangsUp("chenjing");
        idleUntil(() -> states(grid).equals("张伟/ 李娜/ 陈静/未接通"));

        // a member in the conference is hung up, one who is not is called again
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // For a member who is in the conference the button reads 挂断 (hang up).
        assertEquals("挂断", ((TextView) running.findViewById(R.id.btn_callOrHangup)).getText().toString());
        running.findViewById(R.id.btn_callOrHangup).performClick();
        idleUntil(() -> states(grid).equals("张伟/ 李娜/未接通 陈静/未接通"));
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // For a member who is not connected the button reads 重新呼叫 (call again), and pressing it
        // puts them back to 呼叫中.
        assertEquals("重新呼叫", ((TextView) running.findViewById(R.id.btn_callOrHangup)).getText().toString());
        running.findViewById(R.id.btn_callOrHangup).performClick();
        idleUntil(() -> states(grid).equals("张伟/ 李娜/未接通 陈静/呼叫中"));

        // The footer button closes the screen, and no other screen is opened after it.
        running.findViewById(R.id.btnFooter).performClick();
        assertTrue(running.isFinishing());
        settle();
        assertNull(shadowOf(running).getNextStartedActivity());
        // The screen is taken through pause, stop and destroy before the history screen is built.
        controller.pause().stop().destroy();

        final MeetingofMoreActivity history = Robolectric.buildActivity(MeetingofMoreActivity.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.meeting_fragment_listview);
        // Waits until the list holds exactly one data row between its headers and footers.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 1
                + list.getFooterViewsCount());
        // The first data row sits right after the header views.
        int row = list.getHeaderViewsCount();
        View item = list.getAdapter().getView(row, null, list);
        assertEquals("周会", ((TextView) item.findViewById(R.id.Content)).getText().toString());
        // The re-enter marker stays hidden for a conference that has ended. Compare the
        // colleague's running conference further down, where it is visible.
        assertEquals(View.GONE, item.findViewById(R.id.meeting_againInto).getVisibility());
        list.performItemClick(item, row, row);
        // Tapping a record opens confirmation again with the record's three members, in the order
        // they were first chosen.
        Intent again = shadowOf(history).getNextStartedActivity();
        assertEquals(ConfirmationMeetingInforAcitvity.class.getName(), again.getComponent().getClassName());
        ConfirmationMeetingInforAcitvity recall = Robolectric.buildActivity(ConfirmationMeetingInforAcitvity.class, again)
                .setup().get();
        assertEquals(3, recall.arrayList.size());
        assertEquals("chenjing", recall.arrayList.get(2).Account);
    }

    @Test
    public void confirmationNeedsTwoMembersWithVisibleNumbers() {
        loginAs("13800000001", "123456");
        ConfirmationMeetingInforAcitvity confirm = confirm(colleague("zhangwei", "张伟"), colleague("wangfang", "王芳"));
        confirm.findViewById(R.id.Meeting_btn).performClick();
        // The start button shows 会议人员不能少于2人 (no fewer than 2 members), and no screen is opened for
        // this pair.
        assertEquals("会议人员不能少于2人", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) confirm.findViewById(R.id.listview_conmeet);
        // Header count plus one is the second member's row, 王芳.
        int row = list.getHeaderViewsCount() + 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.meeting_confirm_item_rootRel).performClick();
        // Tapping that member's row shows 电话号码不可见 (phone number not visible).
        assertEquals("电话号码不可见", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void memberWithoutALocalRecordIsListedAndCalled() {
        loginAs("13800000001", "123456");
        // gaojie has no local contact record, yet the row still shows the name passed in and the
        // conference can start.
        final ConfirmationMeetingInforAcitvity confirm = confirm(colleague("zhangwei", "张伟"), colleague("gaojie", "高洁"));
        ListView list = (ListView) confirm.findViewById(R.id.listview_conmeet);
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("高洁", ((TextView) row.findViewById(R.id.txtHead)).getText().toString());
        confirm.findViewById(R.id.Meeting_btn).performClick();
        idleUntil(() -> shadowOf(confirm).getNextStartedActivity() != null);
    }

    @Test
    public void conferenceEndedByTheServerGoesBackToConfirmation() {
        loginAs("13800000001", "123456");
        final ConfirmationMeetingInforAcitvity confirm = confirm(colleague("zhangwei", "张伟"), colleague("lina", "李娜"));
        confirm.findViewById(R.id.Meeting_btn).performClick();
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(confirm).getNextStartedActivity()) != null);
        ActivityController<MeettingStarting> controller = Robolectric.buildActivity(MeettingStarting.class, next[0]).setup();
        final MeettingStarting running = controller.get();
        // Lets the conference screen finish its start-up work before the server ends the
        // conference.
        settle();
        CallsServer.get().endConference();
        // When the server ends the conference, the running screen closes and opens the
        // confirmation screen again.
        idleUntil(running::isFinishing);
        assertEquals(ConfirmationMeetingInforAcitvity.class.getName(),
                shadowOf(running).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void runningConferencesAreReenteredOrJoinedAndRecordsDeleted() {
        loginAs("13800000001", "123456");
        final ConfirmationMeetingInforAcitvity confirm = confirm(colleague("zhangwei", "张伟"), colleague("lina", "李娜"));
        confirm.findViewById(R.id.Meeting_btn).performClick();
        idleUntil(() -> shadowOf(confirm).getNextStartedActivity() != null);
        // Adds a running conference called 项目会, started by liuyang, beside the signed-in user's
        // own conference.
        CallsServer.get().conferenceBy("liuyang", "项目会", "chenjing");

        final MeetingofMoreActivity history = Robolectric.buildActivity(MeetingofMoreActivity.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.meeting_fragment_listview);
        final int first = list.getHeaderViewsCount();
        // Two data rows: the colleague's conference at the first data position and the user's own
        // conference right after it.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == first + 2 + list.getFooterViewsCount());
        View other = list.getAdapter().getView(first, null, list);
        assertEquals("项目会", ((TextView) other.findViewById(R.id.Content)).getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.meeting_againInto).getVisibility());

        // my running conference is re-entered
        list.performItemClick(list.getAdapter().getView(first + 1, null, list), first + 1, first + 1);
        Intent reenter = shadowOf(history).getNextStartedActivity();
        assertEquals(MeettingStarting.class.getName(), reenter.getComponent().getClassName());
        assertTrue(reenter.getBooleanExtra("meetingEntyFlag", false));

        // a colleague's running conference is joined: it calls this client
        list.performItemClick(other, first, first);
        // The call screen for joining is started from the application, not from the history
        // activity, so the application's started intents are searched until TongHuaActivity turns
        // up.
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] call = new Intent[1];
        idleUntil(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null
                && call[0].getComponent().getClassName().equals(TongHuaActivity.class.getName()));
        ActivityController<TongHuaActivity> controller = Robolectric.buildActivity(TongHuaActivity.class, call[0]).setup();
        final TongHuaActivity callScreen = controller.get();
        // The call screen shows the conference name where a caller's name would go.
        idleUntil(() -> "项目会".equals(((TextView) callScreen.findViewById(R.id.tonghua_layout_nameText1)).getText().toString()));
        controller.pause().stop().destroy();

        // A long press asks for confirmation, and its OK button deletes the colleague's record.
        list.getOnItemLongClickListener().onItemLongClick(list, other, first, first);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idleUntil(() -> list.getAdapter().getCount() == first + 1 + list.getFooterViewsCount());
        // One meeting record is left in the local database.
        assertEquals(1, QIhuaAPP.getInstance().dbSevice().GetMeetingList(0).size());
    }
}
