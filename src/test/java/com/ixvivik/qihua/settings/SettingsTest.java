/*
 * Checks the settings screen and the screens it opens: the user's card, switches kept between
 * visits, clearing and syncing chat history, the version check and its update service, the device
 * list, about, error-log upload, and clearing call records. Each test logs in through the
 * base-class helpers, opens settings from the main screen, taps rows, and confirms dialogs when
 * asked. The result is read back from views, Save, the assist activity's dbSevice, or the server
 * stubs (ChatServer, QihuaServer, SettingsServer). Some results arrive asynchronously, so those
 * steps poll with idleUntil instead of asserting at once.
 */
package com.ixvivik.qihua.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.MessageListPersonFragment;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.nativestub.ChatServer;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.nativestub.SettingsServer;
import com.ixvivik.qihua.setting.AssistActivity;
import com.ixvivik.qihua.service.MDownloadService;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.AboutActivity;
import com.ixvivik.qihua.setting.ProductBriefActivity;
import com.ixvivik.qihua.setting.SettingActivity;
import com.ixvivik.qihua.setting.gesturelock.set.MyEquipmentActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.Save;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and what it opens (clearing the records waits for the call log). */
public class SettingsTest extends SettingsTestCase {

    @Test
    public void theSettingsShowTheUserAndHideTheCompanySwitchForOneCompany() {
        // This user belongs to one company, so the switch-company row is GONE.
        SettingActivity settings = openSettings(loginAs("13800000001", "123456"));
        assertEquals("张伟", text(settings, R.id.personalinfo_layout_name));
        assertEquals("总经理", text(settings, R.id.personalinfo_profession));
        assertEquals("3.0.5.6", text(settings, R.id.tv_version));
        assertTrue(text(settings, R.id.personalinfo_layout_profession).contains("总经理办公室"));
        assertEquals(View.GONE, settings.findViewById(R.id.set_change_company).getVisibility());
    }

    @Test
    public void theOwnNumbersAndEmailAreChangedOnTheCard() {
        SettingActivity settings = openSettings(loginAs("13800000005", "123456"));
        tap(settings, R.id.rl);
        PersonalInfoActivity card = follow(settings, PersonalInfoActivity.class);
        // The second phone is unset at first and shows the "not set" label.
        assertEquals("未设置", text(card, R.id.personalinfo_phone2));

        card.findViewById(R.id.rl1).performClick();
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        // A 21-digit number is refused, and the same dialog is reused for the valid number.
        enter(phone, R.id.addphone_dialog_item_edit1, R.id.addphone_dialog_item_sureBtn, "010123456789012345678");
        expectToast("您添加的号码不正确，请重新填写");
        enter(phone, R.id.addphone_dialog_item_edit1, R.id.addphone_dialog_item_sureBtn, "13911110005");
        expectToast("修改成功");
        assertEquals("13911110005", text(card, R.id.personalinfo_phone2));

        // Clears the toasts recorded so far, so the next success toast cannot be matched by the
        // one just shown.
        ShadowToast.reset();
        card.findViewById(R.id.rfj).performClick();
        enter(ShadowAlertDialog.getLatestAlertDialog(), R.id.addphone_dialog_item_edit1,
                R.id.addphone_dialog_item_sureBtn, "8005");
        expectToast("修改成功");
        assertEquals("8005", text(card, R.id.txtExtPhone));

        card.findViewById(R.id.ll_email).performClick();
        enter(ShadowAlertDialog.getLatestAlertDialog(), R.id.chatgroup_dialog_item_edit,
                R.id.chatgroup_dialog_item_sureBtn, "chenjing.demo");
        expectToast("邮箱格式不正确");
        // An invalid email closes the dialog, so it is opened again for the valid address. The
        // card updates later, hence the polling.
        card.findViewById(R.id.ll_email).performClick();
        enter(ShadowAlertDialog.getLatestAlertDialog(), R.id.chatgroup_dialog_item_edit,
                R.id.chatgroup_dialog_item_sureBtn, "chenjing@demo.example");
        idleUntil(() -> "chenjing@demo.example".equals(text(card, R.id.personalinfo_layout_email)));
    }

    /**
     * Types into a dialog field and presses its confirm button.
     */
    private static void enter(AlertDialog dialog, int field, int ok, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(ok).performClick();
    }

    @Test
    public void thePersonalAddressBookIsShownAfterTheConfirmation() {
        SettingActivity settings = openSettings(loginAs("13800000001", "123456"));
        // Turning the address book on needs a confirmation. Turning it off with the second tap
        // needs none and clears the saved state.
        settings.findViewById(R.id.set_person_address).performClick();
        confirm();
        assertTrue(Save.getPersonAddressState(settings));
        settings.findViewById(R.id.set_person_address).performClick();
        assertFalse(Save.getPersonAddressState(settings));
    }

    @Test
    public void ringAndVibrationSwitchesAreKept() {
        InformationActivity main = loginAs("13800000001", "123456");
        SettingActivity settings = openSettings(main);
        // Ring is on by default. Both switches are turned off, and the screen is finished and
        // reopened to show that the state was stored, not just held in the old views.
        assertTrue(((SwitchButton) settings.findViewById(R.id.set_layout_diaboloBtn)).isChecked());
        tap(settings, R.id.set_layout_diaboloBtn);
        tap(settings, R.id.set_layout_shockBtn);
        settings.finish();

        SettingActivity again = openSettings(main);
        assertFalse(((SwitchButton) again.findViewById(R.id.set_layout_diaboloBtn)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.set_layout_shockBtn)).isChecked());
    }

    /** 同步聊天记录 brings back the chats that 清空记录 → 聊天记录 took off the phone. */
    @Test
    public void theHistoryIsSyncedAfterTheConfirmation() {
        InformationActivity main = loginAs("13800000001", "123456");
        // One message comes in and one reply goes out, so the conversation has two messages before
        // it is cleared.
        ChatServer.get().pushMessage("lina", "周报已交");
        QihuaJni.getInstance(null).SendMsgIM("lina", "收到", 0, "");
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.set_layout_assistRel);
        AssistActivity assist = follow(settings, AssistActivity.class);
        assist.findViewById(R.id.assist_layout_chatRel).performClick();
        confirm();
        expectToast("聊天记录已全部清空");
        assertTrue(assist.dbSevice.GetNewMessageList("zhangwei").isEmpty());

        // After the sync, the message tab shows a single conversation again, with the reply as its
        // last text, and both messages are back in the local store.
        tap(settings, R.id.set_layout_Synchronous);
        confirm();
        expectToast("加载成功");
        final ListView conversations = (ListView) openTab(main, R.id.tab_message, MessageListPersonFragment.class)
                .getView().findViewById(R.id.listview);
        idleUntil(() -> conversations.getAdapter().getCount() - conversations.getHeaderViewsCount() == 1);
        View row = conversations.getAdapter().getView(conversations.getHeaderViewsCount(), null, conversations);
        assertEquals("李娜", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals("收到", ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(2, assist.dbSevice.GetUnReadMessges("zhangwei", "lina", 0, 1).size());
    }

    @Test
    public void theVersionCheckAnswersLatestOrOffersTheUpdate() {
        InformationActivity main = loginAs("13800000001", "123456");
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.set_layout_renewRel);
        // With the server's version unchanged, the check reports the latest version and starts no
        // download.
        expectToast("当前是最新版本");

        Robolectric.buildService(MyService.class).create();
        // Raises the version the server reports, so the next check finds an update.
        QihuaServer.get().directory.version.number = "3060";
        ShadowToast.reset();
        tap(settings, R.id.set_layout_renewRel);
        final Intent[] update = new Intent[1];
        idleUntil(() -> {
            Intent started;
            // Each poll drains every queued service start, because getNextStartedService removes
            // what it returns. It stops once a download-service start has been seen.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (MDownloadService.class.getName().equals(started.getComponent().getClassName())) {
                    update[0] = started;
                }
            }
            return update[0] != null;
        });
        // The download service gets the APK address that the stub serves, and no "latest version"
        // toast appears.
        assertEquals("http://localhost:18080/apk/qihua.apk", update[0].getStringExtra("apk_update_url"));
        assertNotEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpToDateVersionLeavesNoUpdateDot() {
        InformationActivity main = loginAs("13800000001", "123456");
        tap(openSettings(main), R.id.set_layout_renewRel);
        expectToast("当前是最新版本");
        // A settings screen opened after an up-to-date check keeps the update dot hidden.
        assertEquals(View.GONE, openSettings(main).findViewById(R.id.update_red).getVisibility());
    }

    /** 我的设备: the phones each login came from, this one marked, and the account's PC from before. */
    @Test
    public void myDevicesListEachLoginsPhone() {
        TelephonyManager phone =
                (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Logging in from two device ids gives two phone entries for the same account.
        shadowOf(phone).setDeviceId("860000000000001");
        logout(loginAs("13800000001", "123456"));
        shadowOf(phone).setDeviceId("860000000000002");
        SettingActivity settings = openSettings(loginAs("13800000001", "123456"));
        tap(settings, R.id.set_layout_wdsb);
        MyEquipmentActivity devices = follow(settings, MyEquipmentActivity.class);
        ListView list = (ListView) devices.findViewById(R.id.lv_my_equipment);
        // The list is waited on until it has four entries. Positions 1 to 3 are read and position
        // 0 is skipped.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        List<String> names = new ArrayList<String>();
        int current = 0;
        for (int i = 1; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            // Phone names begin with Build.MANUFACTURER, which depends on the build, so they are
            // reduced to "phone" before comparing. Exactly one row may be marked as the current
            // device.
            names.add(name.startsWith(Build.MANUFACTURER + " ") ? "phone" : name);
            current += row.findViewById(R.id.current_device).getVisibility() == View.VISIBLE ? 1 : 0;
            assertTrue(((TextView) row.findViewById(R.id.last_loigin_time)).getText().toString().startsWith("最近登录:20"));
        }
        assertEquals(Arrays.asList("phone", "phone", "Windows 10 专业版"), names);
        assertEquals(1, current);
    }

    @Test
    public void aboutShowsTheVersionAndTheProductBrief() {
        SettingActivity settings = openSettings(loginAs("13800000001", "123456"));
        tap(settings, R.id.set_layout_aboutRel);
        AboutActivity about = follow(settings, AboutActivity.class);
        assertEquals("云通讯录  version 3.0.5.6", text(about, R.id.show_versionName));
        about.findViewById(R.id.about_layout_introRel).performClick();
        ProductBriefActivity brief = follow(about, ProductBriefActivity.class);
        assertEquals("产品简介", text(brief, R.id.title_layout_title));
    }

    @Test
    public void theErrorLogIsUploadedAndRemoved() throws IOException {
        SettingActivity settings = openSettings(loginAs("13800000001", "123456"));
        File log = new File(Constent.LogPath + "errorlog.txt");
        // Deletes any log left by an earlier run, so the first upload has nothing to report.
        log.delete();
        tap(settings, R.id.set_layout_uploaderrFile);
        expectToast("没有信息可以上报");

        log.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(log);
        writer.write("java.lang.NullPointerException\n");
        writer.close();
        tap(settings, R.id.set_layout_uploaderrFile);
        expectToast("上传成功");
        // A successful upload deletes the local file, and the stub must have received exactly the
        // bytes that were written.
        assertFalse(log.exists());
        assertEquals("java.lang.NullPointerException\n", new String(SettingsServer.get().uploadedLog("errorlog.txt"), "UTF-8"));
    }

    /** 清除记录 empties the recent calls. */
    @Test
    public void clearingRecordsEmptiesTheRecentCalls() {
        InformationActivity main = loginAs("13800000001", "123456");
        // Writes one call into the native record, so the call list holds exactly one entry before
        // clearing.
        QihuaJni.getInstance(null).WriteCall("lina", "李娜", "13800000002");
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.set_layout_assistRel);
        AssistActivity assist = follow(settings, AssistActivity.class);
        assertEquals(1, assist.dbSevice.dataGetCallListCopy().size());
        assist.findViewById(R.id.assist_layout_callRel).performClick();
        confirm();
        expectToast("通话记录已全部清空");
        assertTrue(assist.dbSevice.dataGetCallListCopy().isEmpty());
    }
}
