/*
 * Drives the vehicle-request screens end to end under Robolectric, from the office hub through the
 * type chooser into the request form, then on to the list of the user's own requests and a
 * request's detail page. Each test logs in first and works through the shared base-class helpers.
 * It checks the screens and then the stored flow records read back through db(). The form is
 * opened by one shared route. Approvers are added by feeding a chosen user back as an activity
 * result. Some steps depend on the one before: a draft must be saved before it can be reopened,
 * and a flow must be approved on the server stub before it can be cancelled.
 */
package com.ixvivik.qihua.office;

import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.ApplyForOffice;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.nativestub.OfficeServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A vehicle request filled in, checked, sent, and found under 我的申请. */
public class VehicleRequestTest extends OfficeTestCase {

    /**
     * Builds a date-time string a whole number of days away from now, in the default time zone, as
     * "yyyy-MM-dd" plus the given time. The long literal makes the product a long, so large day
     * counts do not overflow int. For example, inDays(1, "09:00") gives tomorrow's date followed
     * by " 09:00".
     */
    private static String inDays(int days, String time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L)) + " " + time;
    }

    /**
     * Reaches the form the way a user would: new-request button on the hub, then the vehicle row
     * in the type chooser. The form is the activity started by the chooser.
     */
    private AddVehicleApply openForm() {
        loginAs("13800000001", "123456");
        ApplyForOffice hub = Robolectric.buildActivity(ApplyForOffice.class).setup().get();
        tap(hub, R.id.img_newApply);
        ChooseApplyTypeActivity choose = follow(hub, ChooseApplyTypeActivity.class);
        tap(choose, R.id.r_vehicle_relay);
        return follow(choose, AddVehicleApply.class);
    }

    /**
     * The last grid position is taken as the add cell, so its index is one less than the adapter
     * count.
     */
    private void addApprover(AddVehicleApply form, int userId) {
        android.widget.GridView grid = (android.widget.GridView) form.findViewById(R.id.gridView_approve);
        int addCell = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, addCell, addCell);
        // The click must have started the single-user chooser. The result is then handed back by
        // hand with a "user" extra loaded from the database, because Robolectric records started
        // activities but does not return their results.
        Intent chooser = started(form);
        assertEquals(ChooseSingleUserActivity.class.getName(), chooser.getComponent().getClassName());
        UserInfor user = db().getUserInfor(userId);
        shadowOf(form).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().putExtra("user", user));
    }

    @Test
    public void aVehicleRequestIsSentAndShowsUnderMyRequests() {
        AddVehicleApply form = openForm();
        // Popup row index 1 is expected to show as the second car type on screen and to be stored
        // as useCarType 2 further down.
        tap(form, R.id.rl_vehicle_parent_type);
        pickPopupRow(1);
        assertEquals("接待用车", text(form, R.id.tv_vehicle_type));
        type(form, R.id.start_time, inDays(1, "09:00"));
        type(form, R.id.tv_vehicle_endTime, inDays(1, "18:00"));
        type(form, R.id.edit_place_start, "公司");
        type(form, R.id.edit_bourn, "首都机场");
        type(form, R.id.edit_content, "接待客户");
        addApprover(form, 2);
        assertEquals("刘洋", text(form, R.id.inform_imgName));

        tap(form, R.id.title_layout_rightRel);
        assertEquals("您确认要发送吗？", alertText());
        confirmAlert();
        waitForToast("发送成功");
        MyApplyActivity mine = follow(form, MyApplyActivity.class);
        final ListView list = (ListView) mine.findViewById(R.id.list_my_apply);
        // Counts only data rows, leaving out any header and footer views, and waits until the sent
        // request is the single entry.
        idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);

        // Position getHeaderViewsCount() is the first data row whatever number of headers the list
        // has.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("车辆申请", ((android.widget.TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals("审批中", ((android.widget.TextView) row.findViewById(R.id.flow_state)).getText().toString());

        List<YqflowInfo> flows = db().getFlowAll(0, 1);
        YqflowInfo flow = flows.get(0);
        assertEquals("接待客户", flow.reason);
        assertEquals(2, flow.useCarType);
        // The stored start time carries seconds, so the expected value is built with "09:00:00"
        // and not the "09:00" that was typed.
        assertEquals(inDays(1, "09:00:00"), flow.startTime);
        assertEquals("首都机场", flow.toPlace);
        // The approver list holds the id passed to addApprover, stored as a string.
        assertEquals("2", flow.approvalUsers);
        assertEquals("4", flow.exeuser);
        assertEquals(0, flow.handlestate);
        assertEquals(0, db().getflowapprovalState(flow.ID, 2).state);
        // A fresh hub is built so that its summary line is read again after the send.
        ApplyForOffice hub = Robolectric.buildActivity(ApplyForOffice.class).setup().get();
        assertEquals("1个申请审批中", text(hub, R.id.tvApplyContent));
    }

    @Test
    public void theFormsChecksToastTheFirstProblem() {
        AddVehicleApply form = openForm();
        tap(form, R.id.title_layout_rightRel);
        assertEquals("请选择用车类型", ShadowToast.getTextOfLatestToast());
        tap(form, R.id.rl_vehicle_parent_type);
        pickPopupRow(0);
        type(form, R.id.start_time, inDays(-1, "09:00"));
        tap(form, R.id.title_layout_rightRel);
        assertEquals("出发时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
        type(form, R.id.start_time, inDays(2, "09:00"));
        type(form, R.id.tv_vehicle_endTime, inDays(1, "18:00"));
        tap(form, R.id.title_layout_rightRel);
        assertEquals("返回时间不能小于出发时间", ShadowToast.getTextOfLatestToast());
        type(form, R.id.tv_vehicle_endTime, inDays(2, "18:00"));
        type(form, R.id.edit_place_start, "公司");
        type(form, R.id.edit_bourn, "机场");
        type(form, R.id.edit_content, "接");
        tap(form, R.id.title_layout_rightRel);
        assertEquals("请填写申请事由，至少2个字", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_content, "接人");
        tap(form, R.id.title_layout_rightRel);
        assertEquals("审批人不能为空", ShadowToast.getTextOfLatestToast());
        // User 1 is the account that openForm logs in, so picking it is refused as choosing
        // oneself.
        addApprover(form, 1);
        assertEquals("审批人不能选择自己", ShadowToast.getTextOfLatestToast());
        addApprover(form, 2);
        // Adding the same approver twice is refused, and the list keeps a single entry.
        addApprover(form, 2);
        assertEquals("审批人已在列表中", ShadowToast.getTextOfLatestToast());
        // After the failed attempts no activity may have been started and no flow may have been
        // stored.
        settle();
        assertNull(started(form));
        assertTrue(db().getFlowAll(0, 1).isEmpty());
    }

    @Test
    public void aSavedDraftIsSentLaterInItsOwnPlace() {
        AddVehicleApply form = openForm();
        tap(form, R.id.rl_vehicle_parent_type);
        pickPopupRow(0);
        type(form, R.id.edit_content, "周五出差");
        // A back press on a form with content asks whether to save a draft instead of closing at
        // once.
        form.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("申请未提交，是否保存草稿？", alertText());
        confirmAlert();
        waitForToast("保存成功");
        MyApplyActivity mine = follow(form, MyApplyActivity.class);
        settle();
        // The query with first argument 4 returns the draft, with a servID of 0, and the query
        // with 1 returns nothing.
        YqflowInfo draft = db().getMyApplyFlowInfo(4, 0, 1).get(0);
        assertEquals("周五出差", draft.reason);
        assertEquals(0, draft.servID);
        assertTrue(db().getMyApplyFlowInfo(1, 0, 1).isEmpty());

        // The draft opens its form again, and once sent the draft is gone.
        final ListView list = (ListView) mine.findViewById(R.id.list_my_apply);
        idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        tapRow(list, 0);
        Intent reopen = started(mine);
        assertEquals(AddVehicleApply.class.getName(), reopen.getComponent().getClassName());
        // The reopen intent is only recorded, so the form is built from it by hand to check that
        // the draft's reason is loaded back.
        form = Robolectric.buildActivity(AddVehicleApply.class, reopen).setup().get();
        assertEquals("周五出差", text(form, R.id.edit_content));
        type(form, R.id.start_time, inDays(3, "08:00"));
        type(form, R.id.edit_place_start, "公司");
        type(form, R.id.edit_bourn, "车站");
        addApprover(form, 2);
        tap(form, R.id.title_layout_rightRel);
        confirmAlert();
        waitForToast("发送成功");
        // After sending there is still exactly one flow, so the draft was turned into the sent
        // request and not copied. It now has draftFlag 0 and a positive servID.
        List<YqflowInfo> all = db().getFlowAll(0, 1);
        assertEquals(1, all.size());
        assertEquals(0, all.get(0).draftFlag);
        assertTrue(all.get(0).servID > 0);
    }

    @Test
    public void anApprovedRequestIsCancelledWithItsReason() {
        // The request is created, sent and approved directly on the server stub, skipping the
        // form, so that the detail page opens in its approved state.
        loginAs("13800000001", "123456");
        OfficeServer server = OfficeServer.get();
        int id = server.createFlow(1, "去机场送文件", "2", "4", 0, 0);
        server.setFlowParam(id, 3, inDays(1, "09:00:00"));
        server.setFlowParam(id, 6, "公司");
        server.setFlowParam(id, 7, "机场");
        server.setFlowIntParam(id, 5, 1);
        server.sendFlow(id);
        server.pushApproval(id, 2, 1, "同意");
        settle();

        MyApplyActivity mine = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.list_my_apply);
        idleUntil(() -> rows(list) == 1);
        tapRow(list, 0);
        ApplyCarDetailActivity detail = follow(mine, ApplyCarDetailActivity.class);
        // An approved car request offers both cancel and message. After cancelling only message is
        // left.
        assertEquals(Arrays.asList("取消用车", "留言"), menus(detail));
        tapMenu(detail, "取消用车");
        Intent opened = started(detail);
        InputCommentsActivity input = Robolectric.buildActivity(InputCommentsActivity.class, opened).setup().get();
        assertEquals("填写取消原因（非必填，最多200字）", ((android.widget.EditText) input.findViewById(R.id.tv_content_infor)).getHint().toString());
        type(input, R.id.tv_content_infor, "行程取消");
        tap(input, R.id.title_layout_rightRel);
        // The result of the comments screen is forwarded to the detail page by hand. The cancel
        // section is then awaited, because it only shows once the cancellation has been handled.
        shadowOf(detail).receiveResult(opened, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        idleUntil(() -> detail.findViewById(R.id.flow_cancel_car).getVisibility() == android.view.View.VISIBLE);
        assertEquals("(取消用车)", text(detail, R.id.cancel_state));
        assertEquals("行程取消", text(detail, R.id.cancel_reason));
        assertEquals(Arrays.asList("留言"), menus(detail));
        assertEquals(6, db().getFlowInfoByID(id).handlestate);
    }
}
