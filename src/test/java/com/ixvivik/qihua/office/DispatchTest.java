/*
 * Covers the vehicle manager's part of a car request: one pushed as already approved shows on
 * InformMeActivity, and its detail menu leads through ArrangeVehicleActivity, ChooseVehicle,
 * AddCarActivity, ChooseDriver and TheCarFillingInformation. Each sub-screen is built from the
 * intent its caller started (open), driven, and its result handed back by hand (returnTo), since
 * built activities do not pass results to each other. The handle records and handlestate values in
 * the database mark each step: 7 after dispatch, 4 with handleFinish 1 once the car is back, and 5
 * when the request cannot be handled. Further tests cover the car type filter, removing cars and
 * drivers, and a screen left stale by a request handled elsewhere.
 */
package com.ixvivik.qihua.office;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.nativestub.OfficeServer;
import com.ixvivik.qihua.settings.SettingsTestCase;
import com.ixvivik.qihua.soft.apply.InformMe.InformMeActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddCarActivity;
import com.ixvivik.qihua.soft.apply.NewApply.ArrangeVehicleActivity;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseDriver;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseVehicle;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.TheCarFillingInformation;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vehicle manager dispatches an approved request with a car and a driver added first; the
 * server keeps the company's cars and drivers.
 */
public class DispatchTest extends OfficeTestCase {

    /** Builds the screen the activity started for a result, runs it, and hands its result back. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = started(from);
        // Checking the started class makes a wrong screen fail here instead of in later lookups.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void returnTo(Activity from, Activity finished, int requestCode) {
        // The finished screen must already be finishing; receiveResult finds the request made for
        // an intent to its class and calls onActivityResult of from with its result code and data.
        assertEquals(true, finished.isFinishing());
        Intent asked = new Intent(from, finished.getClass());
        shadowOf(from).receiveResult(asked, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private ApplyCarDetailActivity openFromInformMe(int index) {
        InformMeActivity informMe = Robolectric.buildActivity(InformMeActivity.class).setup().get();
        final ListView list = (ListView) informMe.findViewById(R.id.list_inform);
        // Waits for more than index rows, so the row exists before it is tapped.
        idleUntil(() -> rows(list) > index);
        tapRow(list, index);
        return follow(informMe, ApplyCarDetailActivity.class);
    }

    @Test
    public void anApprovedRequestIsDispatchedWithANewCarAndDriverThenClosed() {
        loginAs("13800000004", "123456");
        // Unlike the approver tests the flag is true here, and the request appears on this
        // manager's InformMe list.
        int id = OfficeServer.get().pushFlow(1, 1, "接待客户", "2", true, TRIP);
        settle();
        ApplyCarDetailActivity detail = openFromInformMe(0);
        assertEquals(Arrays.asList("安排车辆", "无法办理", "留言"), menus(detail));
        tapMenu(detail, "安排车辆");
        ArrangeVehicleActivity arrange = open(detail, ArrangeVehicleActivity.class);
        // Confirming with nothing chosen is refused, starting with the car.
        tap(arrange, R.id.title_layout_rightRel);
        assertEquals("请填写车牌号", ShadowToast.getTextOfLatestToast());

        // A car: added on the car list, then ticked.
        tap(arrange, R.id.rl_chapter_parent_type);
        ChooseVehicle cars = open(arrange, ChooseVehicle.class);
        assertEquals("今日停驶尾号3和8及临时限行，请谨慎选择车辆", text(cars, R.id.tv_limit));
        tap(cars, R.id.title_layout_rightRel);
        assertEquals("请选择车牌号", ShadowToast.getTextOfLatestToast());
        tap(cars, R.id.qihua_spinner1);
        AddCarActivity addCar = open(cars, AddCarActivity.class);
        tap(addCar, R.id.title_layout_rightRel);
        assertEquals("请填写车牌号", ShadowToast.getTextOfLatestToast());
        type(addCar, R.id.edit_cph, "京A12345");
        tap(addCar, R.id.title_layout_rightRel);
        assertEquals("请选择用车类型", ShadowToast.getTextOfLatestToast());
        tap(addCar, R.id.rl_car_parent_type);
        pickPopupRow(1);
        type(addCar, R.id.edit_pp, "大众");
        tap(addCar, R.id.title_layout_rightRel);
        idleUntil(addCar::isFinishing);
        returnTo(cars, addCar, 160);
        final ListView carList = (ListView) cars.findViewById(R.id.list_choose_vehicle);
        idleUntil(() -> rows(carList) == 1);
        assertEquals("京A12345", rowText(carList, 0, R.id.txtNmb));
        View carRow = carList.getAdapter().getView(carList.getHeaderViewsCount(), null, carList);
        // The row's box must be ticked before confirming; without it the 请选择车牌号 toast above is
        // shown.
        tap(carRow.findViewById(R.id.Check1));
        tap(cars, R.id.title_layout_rightRel);
        returnTo(arrange, cars, 161);
        assertEquals("京A12345", text(arrange, R.id.chapter_nmb));
        tap(arrange, R.id.title_layout_rightRel);
        assertEquals("请选择驾驶员", ShadowToast.getTextOfLatestToast());

        // A driver: chosen from the company, then ticked.
        tap(arrange, R.id.rl__chapter_parent_count);
        ChooseDriver drivers = open(arrange, ChooseDriver.class);
        tap(drivers, R.id.add);
        // The people picker itself is not run: user 6 is placed in ChooseHelper.allSelectedUser
        // and RESULT_OK returned with an empty intent, and ChooseDriver reads the choice from that
        // static list.
        Intent chooser = started(drivers);
        ArrayList<UserInfor> chosen = new ArrayList<UserInfor>();
        chosen.add(db().getUserInfor(6));
        ChooseHelper.allSelectedUser = chosen;
        shadowOf(drivers).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        final ListView driverList = (ListView) drivers.findViewById(R.id.list_choose_driver);
        idleUntil(() -> rows(driverList) == 1);
        View driverRow = driverList.getAdapter().getView(driverList.getHeaderViewsCount(), null, driverList);
        tap(driverRow.findViewById(R.id.Check1));
        tap(drivers, R.id.title_layout_rightRel);
        returnTo(arrange, drivers, 160);
        assertEquals("赵磊", text(arrange, R.id.tv_inChapter_person));

        type(arrange, R.id.edit_content, "一点在楼下等");
        tap(arrange, R.id.title_layout_rightRel);
        idleUntil(arrange::isFinishing);
        // Dispatch leaves one handle record holding the plate and the driver's id, and handlestate
        // 7; the menu now offers only the trip details and messages.
        returnTo(detail, arrange, 201);
        assertEquals(Arrays.asList("填写用车信息", "留言"), menus(detail));
        List<FlowHandle> handles = db().getFlowHandlesByFlowId(id);
        assertEquals(1, handles.size());
        assertEquals("京A12345", handles.get(0).decodeContent("car"));
        assertEquals("6", handles.get(0).decodeContent("driver"));
        assertEquals(7, db().getFlowInfoByID(id).handlestate);

        // The car comes back: mileage and cost close the request.
        tapMenu(detail, "填写用车信息");
        TheCarFillingInformation fill = open(detail, TheCarFillingInformation.class);
        tap(fill, R.id.title_layout_rightRel);
        assertEquals("请填写里程数", ShadowToast.getTextOfLatestToast());
        ((EditText) fill.findViewById(R.id.edit_kvalue)).setText("86");
        ((EditText) fill.findViewById(R.id.edit_money)).setText("40");
        tap(fill, R.id.title_layout_rightRel);
        idleUntil(fill::isFinishing);
        returnTo(detail, fill, 202);
        assertEquals(Arrays.asList("留言"), menus(detail));
        YqflowInfo flow = db().getFlowInfoByID(id);
        assertEquals(4, flow.handlestate);
        assertEquals(1, flow.handleFinish);
        // The trip's details are in the second handle record, after the dispatch record.
        assertEquals("86", db().getFlowHandlesByFlowId(id).get(1).decodeContent("km"));

        InformMeActivity informMe = Robolectric.buildActivity(InformMeActivity.class).setup().get();
        final ListView list = (ListView) informMe.findViewById(R.id.list_inform);
        idleUntil(() -> rows(list) == 1);
        // Only the closed request is listed, now marked 已收车.
        assertEquals("已收车", rowText(list, 0, R.id.state));
        assertEquals(1, db().getInformMeFlowInfo(2, 1).size());
        assertEquals(0, db().getInformMeFlowInfo(1, 0).size());
    }

    @Test
    public void aRequestThatCannotBeHandledEndsAndOneHandledElsewhereNamesItsHandler() {
        loginAs("13800000004", "123456");
        int id = OfficeServer.get().pushFlow(1, 1, "周末用车", "2", true, TRIP);
        settle();
        ApplyCarDetailActivity detail = openFromInformMe(0);
        tapMenu(detail, "无法办理");
        // The comment screen's steps are written out here so its notice extra can be checked
        // before it is built.
        Intent opened = started(detail);
        assertEquals("提交后申请流程全部结束", opened.getStringExtra("notice"));
        InputCommentsActivity input = Robolectric.buildActivity(InputCommentsActivity.class, opened).setup().get();
        ((EditText) input.findViewById(R.id.tv_content_infor)).setText("车辆都在维修");
        tap(input, R.id.title_layout_rightRel);
        shadowOf(detail).receiveResult(opened, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        idleUntil(() -> menus(detail).equals(Arrays.asList("留言")));
        YqflowInfo flow = db().getFlowInfoByID(id);
        // Refusing ends the request with handlestate 5 and stores the typed reason.
        assertEquals(5, flow.handlestate);
        assertEquals("车辆都在维修", flow.handletext);

        // The deputy manager sends a car for another request while this screen still offers it.
        int other = OfficeServer.get().pushFlow(2, 1, "送样品", "1", true, TRIP);
        settle();
        ApplyCarDetailActivity stale = openFromInformMe(0);
        // The newest request is row 0; the flowId extra confirms it is the new one.
        assertEquals(other, stale.getIntent().getIntExtra("flowId", 0));
        // The dispatch by another handler arrives after this screen has built its menu, so the
        // stale menu still offers 安排车辆.
        OfficeServer.get().pushOutCar(other, 6, 5, "京B54321");
        settle();
        tapMenu(stale, "安排车辆");
        assertEquals("该申请已被赵磊处理", ShadowToast.getTextOfLatestToast());
        // The click is refused with the handler's name and starts nothing.
        assertEquals(null, started(stale));
    }

    @Test
    public void theTypeBoxFiltersCarsAndCarsAndDriversAreRemoved() {
        InformationActivity main = loginAs("13800000004", "123456");
        OfficeServer.get().addCar("京A11111", 1, 1, "大众", "帕萨特", 1200, "");
        OfficeServer.get().addCar("京A22222", 2, 1, "别克", "GL8", 300, "");
        OfficeServer.get().addDriver(6);
        ChooseVehicle cars = Robolectric.buildActivity(ChooseVehicle.class).setup().get();
        final ListView carList = (ListView) cars.findViewById(R.id.list_choose_vehicle);
        assertEquals(2, rows(carList));
        tap(cars, R.id.qihua_spinner2);
        android.widget.PopupWindow box = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) box.getContentView().findViewById(R.id.spinner_list)).performItemClick(null, 2, 2);
        assertEquals("接待用车", text(cars, R.id.qihua_spinner_text2));
        idleUntil(() -> rows(carList) == 1);
        assertEquals("京A22222", rowText(carList, 0, R.id.txtNmb));

        longPressRow(carList, 0);
        assertEquals("删除吗？", alertText());
        confirmAlert();
        idleUntil(() -> rows(carList) == 0);
        // The removed car is gone from the database too, leaving the other one.
        assertEquals(1, db().getFlowCarInfo(-1).size());

        ChooseDriver drivers = Robolectric.buildActivity(ChooseDriver.class).setup().get();
        final ListView driverList = (ListView) drivers.findViewById(R.id.list_choose_driver);
        assertEquals("赵磊", rowText(driverList, 0, R.id.txtName));
        longPressRow(driverList, 0);
        confirmAlert();
        idleUntil(() -> rows(driverList) == 0);
        // Removing the driver empties the stored driver list.
        assertEquals(0, db().getflowDriver().size());

        // The server keeps the company's cars: a colleague's phone has them after the login, and
        // one who does not manage vehicles can't remove one.
        SettingsTestCase.logout(main);
        // The other user's phone loads the server's cars after login, without adding any.
        loginAs("13800000002", "123456");
        ChooseVehicle theirs = Robolectric.buildActivity(ChooseVehicle.class).setup().get();
        final ListView theirList = (ListView) theirs.findViewById(R.id.list_choose_vehicle);
        assertEquals("京A11111", rowText(theirList, 0, R.id.txtNmb));
        longPressRow(theirList, 0);
        confirmAlert();
        // The refused removal changes neither the list nor the database.
        settle();
        assertEquals(1, rows(theirList));
        assertEquals(1, db().getFlowCarInfo(-1).size());
    }

    @Test
    public void cancellingTheDeletePromptKeepsAHandledRequest() {
        loginAs("13800000004", "123456");
        int id = OfficeServer.get().pushFlow(1, 1, "周末用车", "2", true, TRIP);
        settle();
        // flowFinish ends the request on the server, so the list holds a handled request that a
        // long press offers to delete.
        OfficeServer.get().flowFinish(id, 0, "车辆都在维修");
        settle();
        InformMeActivity informMe = Robolectric.buildActivity(InformMeActivity.class).setup().get();
        final ListView list = (ListView) informMe.findViewById(R.id.list_inform);
        idleUntil(() -> rows(list) == 1);
        longPressRow(list, 0);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_cancel).performClick();
        assertEquals(1, rows(list));
        // Cancelling keeps both the row and the stored request.
        assertEquals(1, db().getInformMeFlowInfo(0, 0).size());
    }

    @Test
    public void anEditedCarKeepsItsType() {
        loginAs("13800000004", "123456");
        OfficeServer.get().addCar("京A22222", 2, 1, "别克", "GL8", 300, "");
        // The carinfo extra and type 1 open the saved car for editing.
        Intent edit = new Intent().putExtra("carinfo", db().getFlowCarInfo(-1).get(0)).putExtra("type", 1);
        AddCarActivity addCar = Robolectric.buildActivity(AddCarActivity.class, edit).setup().get();
        assertEquals("接待用车", text(addCar, R.id.car_type));
        tap(addCar, R.id.title_layout_rightRel);
        idleUntil(addCar::isFinishing);
        // Saving without changes keeps the car's type 2, shown as 接待用车.
        assertEquals(2, db().getFlowCarInfo(-1).get(0).carType);
    }
}
