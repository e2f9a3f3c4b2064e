/*
 * Exercises the approver's side of office requests: the OfficeServer stub pushes a request naming
 * its approvers, and the tests work through the ApplyForOffice hub, the ApprovalMsgActivity
 * centre, MyApprovalActivity, the car request detail and the messages entry. Every decision runs
 * the same two steps: a menu or popup action starts InputCommentsActivity, and comment builds that
 * screen from the started intent, fills and confirms it, then feeds its result back to the screen
 * that started it. After each result the tests wait for the list to change and check the flow,
 * approval and handle records in the database.
 */
package com.ixvivik.qihua.office;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.nativestub.OfficeServer;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.ApplyForOffice;
import com.ixvivik.qihua.soft.apply.MyApproval.MyApprovalActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requests that other users send for this user's approval. */
public class ApprovalTest extends OfficeTestCase {

    /** Writes the comment on the comment screen the activity opened, confirms, and hands the result back. */
    private void comment(Activity from, String expectedTitle, String words) {
        // started gives the intent the activity launched; building InputCommentsActivity from it
        // keeps its extras, which set the title checked next.
        Intent opened = started(from);
        InputCommentsActivity input = Robolectric.buildActivity(InputCommentsActivity.class, opened).setup().get();
        assertEquals(expectedTitle, text(input, R.id.title_layout_title));
        ((EditText) input.findViewById(R.id.tv_content_infor)).setText(words);
        tap(input, R.id.title_layout_rightRel);
        // Built activities do not pass results to each other; receiveResult matches the opened
        // intent to its request and calls onActivityResult of from.
        shadowOf(from).receiveResult(opened, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void aPushedRequestIsApprovedWithACommentAndLeavesThePendingCount() {
        loginAs("13800000002", "123456");
        // User 2 is the only approver here, so a single agreement finishes the approval.
        int id = OfficeServer.get().pushFlow(1, 1, "外出开会", "2", false, TRIP);
        // settle lets the pushed request reach the database before the hub counts it.
        settle();
        ApplyForOffice hub = Robolectric.buildActivity(ApplyForOffice.class).setup().get();
        assertEquals("1个申请待审批", text(hub, R.id.tvApproveContent));

        ApprovalMsgActivity centre = Robolectric.buildActivity(ApprovalMsgActivity.class).setup().get();
        final ListView list = (ListView) centre.findViewById(R.id.lv_msg);
        assertEquals(1, rows(list));
        // Starting at the header count picks the first data row past any header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("车辆申请", text(row, R.id.txtName));
        assertEquals("外出开会", text(row, R.id.flow_content));
        tap(row.findViewById(R.id.arrow));
        // Popup row 0 is the agree action; the comment screen it opens is titled 同意.
        pickPopupRow(0);
        comment(centre, "同意", "注意安全");
        idleUntil(() -> rows(list) == 0);
        assertTrue(db().getApprovalMsgAll(0, 0).isEmpty());

        // tv_do_ok shows the decided requests, where this one now appears with its state.
        tap(centre, R.id.tv_do_ok);
        assertEquals(1, rows(list));
        assertEquals("同意", rowText(list, 0, R.id.flow_state));
        // The approval record keeps state 1 and the typed comment.
        Flowapproval mine = db().getflowapprovalState(id, 2);
        assertEquals(1, mine.state);
        assertEquals("注意安全", mine.content);
        // The last approver's agreement hands the request to the vehicle managers.
        YqflowInfo flow = db().getFlowInfoByID(id);
        assertEquals(1, flow.handlestate);
        List<FlowHandle> handles = db().getFlowHandlesByFlowId(id);
        assertEquals(2, handles.size());
        assertEquals(4, handles.get(0).userid);
        // The hub is built again to read the count afresh.
        hub = Robolectric.buildActivity(ApplyForOffice.class).setup().get();
        assertEquals("0个申请待审批", text(hub, R.id.tvApproveContent));
    }

    private static String text(View parent, int id) {
        // The id must name a TextView, or the cast fails.
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aFirstLevelAgreementPassesOnAndARejectionEndsTheRequest() {
        loginAs("13800000002", "123456");
        // With approvers "2,3" the first agreement only passes the request on; the last argument
        // is the request body as key=value pairs that the detail screen shows.
        int twoLevels = OfficeServer.get().pushFlow(1, 1, "去机场接客户", "2,3", false,
                "useCarType=2&startTime=2030-05-08 07:30:00&endTime=2030-05-08 12:00:00&fromPlace=公司&toPlace=首都机场"
                        + "&passPlace=国贸&personCount=3");
        settle();
        MyApprovalActivity approvals = Robolectric.buildActivity(MyApprovalActivity.class).setup().get();
        final ListView list = (ListView) approvals.findViewById(R.id.list_my_approval);
        idleUntil(() -> rows(list) == 1);
        assertEquals("未处理", rowText(list, 0, R.id.state));

        tapRow(list, 0);
        ApplyCarDetailActivity detail = follow(approvals, ApplyCarDetailActivity.class);
        assertEquals("接待用车", text(detail, R.id.tv_vehicle_type));
        // The start time is shown without its seconds.
        assertEquals("2030-05-08 07:30", text(detail, R.id.start_time));
        assertEquals("首都机场", text(detail, R.id.edit_bourn));
        assertEquals("国贸", text(detail, R.id.edit_way_to_place));
        assertEquals("3人", text(detail, R.id.edit_person_count));
        assertEquals(Arrays.asList("同意", "不同意", "驳回", "留言"), menus(detail));
        tapMenu(detail, "同意");
        // peek reads the comment screen's intent without removing it from the started queue.
        Intent opened = shadowOf(detail).peekNextStartedActivity();
        assertEquals("您确认后将跳转到下一级审批", opened.getStringExtra("notice"));
        // An agreement is accepted with an empty comment.
        comment(detail, "同意", "");
        idleUntil(() -> menus(detail).equals(Arrays.asList("留言")));
        // handlestate stays 0 and approver 3 has not decided yet, since only the first level has
        // agreed.
        assertEquals(0, db().getFlowInfoByID(twoLevels).handlestate);
        assertEquals(0, db().getflowapprovalState(twoLevels, 3).state);

        // A message left on the request, then taken back.
        tapMenu(detail, "留言");
        ApplyMessageActivity messages = follow(detail, ApplyMessageActivity.class);
        type(messages, R.id.reply_content, "下午两点出发");
        tap(messages, R.id.reply_send);
        final ListView replies = (ListView) messages.findViewById(R.id.reply_list);
        idleUntil(() -> rows(replies) == 1);
        assertEquals("下午两点出发", rowText(replies, 0, R.id.txtContent));
        // The count is read from the database, so sending stored the message locally.
        assertEquals(1, db().getFlowMessageCount(twoLevels));
        View reply = replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies);
        tap(reply.findViewById(R.id.delete_message));
        assertEquals("您确定要删除留言吗？", alertText());
        // Deleting asks first; the row and the stored message go only after confirming.
        confirmAlert();
        idleUntil(() -> rows(replies) == 0);
        assertEquals(0, db().getFlowMessageCount(twoLevels));

        // 驳回 from the list's own menu ends the request at once.
        int oneLevel = OfficeServer.get().pushFlow(5, 2, "财务报表盖章", "2", false, SEAL);
        // A fresh screen loads both requests, newest first.
        approvals = Robolectric.buildActivity(MyApprovalActivity.class).setup().get();
        final ListView again = (ListView) approvals.findViewById(R.id.list_my_approval);
        idleUntil(() -> rows(again) == 2);
        View newest = again.getAdapter().getView(again.getHeaderViewsCount(), null, again);
        assertEquals("用章申请", text(newest, R.id.txtType));
        tap(newest.findViewById(R.id.selector));
        // Row 2 of the selector popup is 驳回, matching the title of the comment screen it opens.
        pickPopupRow(2);
        comment(approvals, "驳回", "金额有误");
        idleUntil(() -> "已驳回".equals(rowText(again, 0, R.id.state)));
        // A rejection ends even a single-level request at once, with handlestate 3.
        assertEquals(3, db().getFlowInfoByID(oneLevel).handlestate);
        assertEquals(1, db().getFlowSubtypeByTypeID(2, 1).subtype);
    }

    @Test
    public void theMessagesEntryListsTheRequestsToApproveAndToHandle() {
        // 王芳 handles the seal requests (she manages that type).
        InformationActivity main = loginAs("13800000003", "123456");
        // As user 3 this request waits for approval, while the second one, pushed with the flag
        // set, waits to be handled.
        OfficeServer.get().pushFlow(1, 1, "外出开会", "3", false, TRIP);
        OfficeServer.get().pushFlow(5, 2, "合同盖章", "1", true, SEAL);
        NoticeFlowActivity flows = openFromMessages(main, 12, NoticeFlowActivity.class);
        ArrayList<View> titles = new ArrayList<View>();
        // Searching the whole window finds the 办事申请 heading once, so both rows sit under one
        // section.
        flows.getWindow().getDecorView().findViewsWithText(titles, "办事申请", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        ListView list = (ListView) flows.findViewById(R.id.lv_flow_msg);
        assertEquals(2, rows(list));
        // The later request is listed first.
        assertEquals("合同盖章", rowText(list, 0, R.id.flow_content));
        assertEquals("外出开会", rowText(list, 1, R.id.flow_content));
    }

    @Test
    public void aRequestRevokedMeanwhileLeavesTheCentreAndCannotBeApproved() {
        loginAs("13800000002", "123456");
        int id = OfficeServer.get().pushFlow(1, 1, "临时用车", "2", false, TRIP);
        settle();
        MyApprovalActivity approvals = Robolectric.buildActivity(MyApprovalActivity.class).setup().get();
        final ListView list = (ListView) approvals.findViewById(R.id.list_my_approval);
        idleUntil(() -> rows(list) == 1);
        // The row is built before the revoke and kept, so the action is taken on the stale view.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);

        // The revoke arrives after the list has loaded, so the row still offers its actions.
        OfficeServer.get().pushRevokeFlow(id);
        settle();
        tap(row.findViewById(R.id.selector));
        pickPopupRow(0);
        // Acting on it is refused with a toast and nothing is recorded.
        assertEquals("申请已撤回", ShadowToast.getTextOfLatestToast());
        approvals = Robolectric.buildActivity(MyApprovalActivity.class).setup().get();
        final ListView reloaded = (ListView) approvals.findViewById(R.id.list_my_approval);
        idleUntil(() -> "已撤回".equals(rowText(reloaded, 0, R.id.state)));
        tapRow(reloaded, 0);
        // Once reloaded, the list marks it 已撤回 and will not open it.
        assertEquals("申请已撤回，无法查看", ShadowToast.getTextOfLatestToast());

        ApprovalMsgActivity centre = Robolectric.buildActivity(ApprovalMsgActivity.class).setup().get();
        assertEquals(0, rows((ListView) centre.findViewById(R.id.lv_msg)));
        // Approver 2's state stays 0, as before any decision.
        assertEquals(0, db().getflowapprovalState(id, 2).state);
    }
}
