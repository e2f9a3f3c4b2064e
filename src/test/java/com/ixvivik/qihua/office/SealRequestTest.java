/*
 * A Robolectric test that walks a seal request from the office hub through the type choice to the
 * form, checks the form's validation toasts one by one, sends it, opens it from 我的申请 and revokes
 * it. After the revoke it checks the detail bar, the stored flow, the query counts and a reloaded
 * 我的申请 list.
 */
package com.ixvivik.qihua.office;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.ApplyForOffice;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A seal request sent, opened from 我的申请 and revoked. */
public class SealRequestTest extends OfficeTestCase {

    @Test
    public void aSealRequestIsSentAndRevoked() {
        loginAs("13800000001", "123456");
        ApplyForOffice hub = Robolectric.buildActivity(ApplyForOffice.class).setup().get();
        tap(hub, R.id.img_newApply);
        ChooseApplyTypeActivity choose = follow(hub, ChooseApplyTypeActivity.class);
        tap(choose, R.id.r_chapter_relay);
        AddChapterApply form = follow(choose, AddChapterApply.class);
        assertEquals("王芳", text(form, R.id.inform_imgName));

        // Each send attempt stops at the first field still missing, so one tap checks one rule at
        // a time: type, count, then a reason of at least two characters ("盖" has one).
        tap(form, R.id.title_layout_rightRel);
        assertEquals("请选择用章类型", ShadowToast.getTextOfLatestToast());
        tap(form, R.id.rl_vehicle_parent_type);
        // Row 1 of the type popup is expected to show on the detail screen as 合同专用章.
        pickPopupRow(1);
        tap(form, R.id.title_layout_rightRel);
        assertEquals("用章数不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_person_count, "2");
        type(form, R.id.edit_content, "盖");
        tap(form, R.id.title_layout_rightRel);
        assertEquals("申请事由至少2个字", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_content, "采购合同盖章");
        GridView grid = (GridView) form.findViewById(R.id.gridView_approve);
        // Tapping the first approver cell starts a picker; the test skips that screen and delivers
        // RESULT_OK with user 2 for the intent it started.
        grid.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(started(form), android.app.Activity.RESULT_OK,
                new Intent().putExtra("user", db().getUserInfor(2)));
        tap(form, R.id.title_layout_rightRel);
        confirmAlert();
        waitForToast("发送成功");

        // After sending, the form goes on to 我的申请.
        MyApplyActivity mine = follow(form, MyApplyActivity.class);
        final ListView list = (ListView) mine.findViewById(R.id.list_my_apply);
        idleUntil(() -> rows(list) == 1);
        assertEquals("用章申请", rowText(list, 0, R.id.txtName));
        tapRow(list, 0);
        ApplySealDetailActivity detail = follow(mine, ApplySealDetailActivity.class);
        assertEquals("合同专用章", text(detail, R.id.tv_chapter_type));
        assertEquals("2", text(detail, R.id.edit_person_count));
        assertEquals("采购合同盖章", text(detail, R.id.tv_flow_reason));
        // For the sender's pending request, the bar offers 撤回 and 留言.
        assertEquals(Arrays.asList("撤回", "留言"), menus(detail));

        tapMenu(detail, "撤回");
        assertEquals("确定要撤回申请吗？", alertText());
        confirmAlert();
        waitForToast("撤回成功");
        // Once revoked, only 修改 remains on the bar.
        assertEquals(Arrays.asList("修改"), menus(detail));
        YqflowInfo flow = db().getFlowAll(2, 1).get(0);
        // The stored flow records the revoke with flag 1 and the revoker's name.
        assertEquals(1, flow.revoke);
        assertEquals("张伟", flow.revokeName);

        // Under 已撤回 in 我的申请, no longer among those in approval.
        assertEquals(1, db().getMyApplyFlowInfo(3, 2, 1).size());
        assertEquals(0, db().getMyApplyFlowInfo(1, 0, 1).size());
        // A new 我的申请 screen is built so its list loads after the revoke and shows the state 已撤回.
        mine = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
        final ListView again = (ListView) mine.findViewById(R.id.list_my_apply);
        idleUntil(() -> rows(again) == 1);
        assertEquals("已撤回", rowText(again, 0, R.id.flow_state));
    }
}
