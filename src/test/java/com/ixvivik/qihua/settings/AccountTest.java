/*
 * Covers the account flows: changing the password in settings, logging out, resetting a forgotten
 * password with an SMS code under the stub's daily code limit, choosing between companies, and
 * changing the login number. Each test starts from the login screen or a logged-in main screen. It
 * steps through activities with follow for recorded starts and await for ones reached after
 * asynchronous work. At the end it checks what the native layer reports through QihuaJni and what
 * Save has kept on the device. SettingsServer is the stub that issues codes, so tests read the
 * code it sent and pre-use its daily quota to reach the limit.
 */
package com.ixvivik.qihua.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.AmendPasswordActivity;
import com.ixvivik.qihua.login.LoginForgetpw;
import com.ixvivik.qihua.login.LoginForgetpwnew;
import com.ixvivik.qihua.login.LoginForgetpwnext;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.nativestub.SettingsServer;
import com.ixvivik.qihua.setting.SettingActivity;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.WarnActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password reset, company switch, logout, password change, login number change. */
public class AccountTest extends SettingsTestCase {

    /**
     * Fills all three fields, presses the button and expects the toast. A failed check leaves the
     * screen open, so the same activity can be tried again with new input.
     */
    private static void amend(AmendPasswordActivity amend, String old, String fresh, String again, String toast) {
        type(amend, R.id.amend_password_old, old);
        type(amend, R.id.amend_password_new, fresh);
        type(amend, R.id.amend_password_sure, again);
        amend.findViewById(R.id.amend_password_btn).performClick();
        expectToast(toast);
    }

    @Test
    public void aPasswordChangedInSettingsIsTheOneTheNextLoginTakes() {
        InformationActivity main = loginAs("13800000001", "123456");
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.set_layout_pwd);
        AmendPasswordActivity amend = follow(settings, AmendPasswordActivity.class);
        // The checks are tried in order: a wrong old password, a new one of only 5 characters, and
        // a confirmation that differs. Only the last call passes every check and finishes the
        // screen.
        amend(amend, "654321", "abc12345", "abc12345", "原密码错误请重新填写原密码");
        amend(amend, "123456", "abc12", "abc12", "密码长度至少6位，最多16个字符");
        amend(amend, "123456", "abc12345", "abc12346", "确认密码与新密码不同请重新填写");
        amend(amend, "123456", "abc12345", "abc12345", "密码修改成功");
        assertTrue(amend.isFinishing());

        // After logout the old password must be refused and the new one accepted for the same user
        // id.
        logout(main);
        loginWith("13800000001", "123456");
        expectToast("密码错误");
        loginAs("13800000001", "abc12345");
        assertEquals(1, QihuaJni.getInstance(null).GetUserID());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        InformationActivity main = loginAs("13800000001", "123456");
        MainActivity login = logout(main);
        // The login screen reached by logout carries isLock set to true. The saved logged-in flag
        // and the native login state are both cleared.
        assertTrue(login.getIntent().getBooleanExtra("isLock", false));
        assertFalse(Save.isLogged(login));
        assertEquals(0, QihuaJni.getInstance(null).IsLogined());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.fragment_main_forgetPWText).performClick();
        LoginForgetpw forget = follow(login, LoginForgetpw.class);
        type(forget, R.id.fragment_main_telEdit, "13800000002");
        forget.findViewById(R.id.btnlogin).performClick();
        expectToast("验证码发送成功");
        // The code page is reached with await, so it opens only after the send has been handled.
        LoginForgetpwnext next = await(forget, LoginForgetpwnext.class);

        type(next, R.id.fragment_main_authCodeEdit, "abcdef");
        next.findViewById(R.id.btnlogin).performClick();
        expectToast("请输入正确验证码");
        // The valid code is read from what the stub sent to that number, so the test does not
        // depend on how codes are made.
        type(next, R.id.fragment_main_authCodeEdit, SettingsServer.get().codeSentTo("13800000002"));
        next.findViewById(R.id.btnlogin).performClick();
        LoginForgetpwnew reset = await(next, LoginForgetpwnew.class);

        // A new password with characters other than letters, digits and symbols is refused before
        // the two entries are compared.
        type(reset, R.id.fragment_main_newPWEdit, "新密码123456");
        reset.findViewById(R.id.btnlogin).performClick();
        expectToast("密码为6-16位字母、数字和符号的组合，不支持特殊字符");
        type(reset, R.id.fragment_main_newPWEdit, "reset#2024");
        type(reset, R.id.fragment_main_surePWEdit, "reset#2025");
        reset.findViewById(R.id.btnlogin).performClick();
        expectToast("两次输入不一致");
        type(reset, R.id.fragment_main_surePWEdit, "reset#2024");
        reset.findViewById(R.id.btnlogin).performClick();
        expectToast("密码修改成功");

        // A successful reset returns to login, which then signs in by itself as user 2 and saves
        // the new password.
        MainActivity relogin = await(reset, MainActivity.class);
        await(relogin, InformationActivity.class);
        assertEquals(2, QihuaJni.getInstance(null).GetUserID());
        assertEquals("reset#2024", Save.getUserInforPw(relogin));
    }

    @Test
    public void aCodeRequestOverTheDailyLimitLeavesTheCodeAlreadySentValid() {
        // Sends one code fewer than the daily maximum, so the form's own request uses the last
        // allowed send. With a limit of N, the loop sends N-1 codes, the form sends code N, and
        // the resend tap would be code N+1.
        for (int i = 1; i < SettingsServer.MAX_CODES_PER_DAY; i++) {
            SettingsServer.get().sendCheckCode("13800000002");
        }
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.fragment_main_forgetPWText).performClick();
        LoginForgetpw forget = follow(login, LoginForgetpw.class);
        type(forget, R.id.fragment_main_telEdit, "13800000002");
        forget.findViewById(R.id.btnlogin).performClick();
        LoginForgetpwnext next = await(forget, LoginForgetpwnext.class);
        // Moves the main looper clock on 61 seconds so that delayed tasks posted for that span run
        // before the resend tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        next.findViewById(R.id.fragment_main_authCodeBtn).performClick();
        expectToast("已达到当日最大发送次数，请明日再试或联系单位云信通管理员");
        // The refused resend must not undo the code already issued, which still opens the
        // new-password page.
        type(next, R.id.fragment_main_authCodeEdit, SettingsServer.get().codeSentTo("13800000002"));
        next.findViewById(R.id.btnlogin).performClick();
        await(next, LoginForgetpwnew.class);
    }

    @Test
    public void codeRequestsThatCannotBeServedAreToasted() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.fragment_main_forgetPWText).performClick();
        LoginForgetpw forget = follow(login, LoginForgetpw.class);
        // A number with no account is refused with a toast.
        type(forget, R.id.fragment_main_telEdit, "13900000009");
        forget.findViewById(R.id.btnlogin).performClick();
        expectToast("用户不存在");

        // This time the full daily quota is used up beforehand, so the very first request is
        // refused and the form stays open.
        for (int i = 0; i < SettingsServer.MAX_CODES_PER_DAY; i++) {
            SettingsServer.get().sendCheckCode("13800000003");
        }
        type(forget, R.id.fragment_main_telEdit, "13800000003");
        forget.findViewById(R.id.btnlogin).performClick();
        expectToast("已达到当日最大发送次数，请明日再试或联系单位云信通管理员");
        assertFalse(forget.isFinishing());
    }

    @Test
    public void aUserOfTwoCompaniesResetsThePasswordOfTheChosenOne() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.fragment_main_forgetPWText).performClick();
        LoginForgetpw forget = follow(login, LoginForgetpw.class);
        type(forget, R.id.fragment_main_telEdit, "13800000006");
        forget.findViewById(R.id.btnlogin).performClick();
        LoginForgetpwnext next = await(forget, LoginForgetpwnext.class);
        type(next, R.id.fragment_main_authCodeEdit, SettingsServer.get().codeSentTo("13800000006"));
        next.findViewById(R.id.btnlogin).performClick();

        SwitchEnterprise choose = await(next, SwitchEnterprise.class);
        ListView list = (ListView) choose.findViewById(R.id.lv_enterprise);
        // The company list fills in asynchronously, so the test waits for three entries before
        // tapping position 2. The company logged into afterwards shows which account's password
        // was reset.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 2, 0);
        LoginForgetpwnew reset = follow(choose, LoginForgetpwnew.class);
        type(reset, R.id.fragment_main_newPWEdit, "zhao6666");
        type(reset, R.id.fragment_main_surePWEdit, "zhao6666");
        reset.findViewById(R.id.btnlogin).performClick();
        MainActivity relogin = await(reset, MainActivity.class);
        await(relogin, InformationActivity.class);
        assertEquals("协同物流有限公司", QihuaJni.getInstance(null).GetCompName());
    }

    @Test
    public void aUserOfTwoCompaniesSwitchesToTheOther() {
        // A user who belongs to more than one company is sent to the company chooser right after
        // login.
        MainActivity login = loginWith("13800000006", "123456");
        SwitchEnterprise choose = await(login, SwitchEnterprise.class);
        ((ListView) choose.findViewById(R.id.lv_enterprise)).performItemClick(null, 1, 0);
        MainActivity relogin = await(choose, MainActivity.class);
        InformationActivity main = await(relogin, InformationActivity.class);
        assertEquals("示范科技有限公司", QihuaJni.getInstance(null).GetCompName());

        SettingActivity settings = openSettings(main);
        // The switch-company row is shown for this user. For a one-company user it is GONE.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.set_change_company).getVisibility());
        tap(settings, R.id.set_change_company);
        SwitchEnterprise other = follow(settings, SwitchEnterprise.class);
        ((ListView) other.findViewById(R.id.lv_enterprise)).performItemClick(null, 2, 0);
        // Switching from settings asks for the password in a dialog before logging in again.
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.chatgroup_dialog_item_edit)).setText("123456");
        password.findViewById(R.id.chatgroup_dialog_item_sureBtn).performClick();
        MainActivity again = await(other, MainActivity.class);
        await(again, InformationActivity.class);
        assertEquals("协同物流有限公司", QihuaJni.getInstance(null).GetCompName());
        // The chosen company id is saved per login number, so the next login uses that company.
        assertEquals(1002, Save.getCompID(again, "13800000006"));
    }

    @Test
    public void theLoginNumberIsChangedFromTheOwnCard() {
        InformationActivity main = loginAs("13800000004", "123456");
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.rl);
        PersonalInfoActivity card = follow(settings, PersonalInfoActivity.class);
        card.findViewById(R.id.llMobile).performClick();
        WarnActivity warn = follow(card, WarnActivity.class);
        assertEquals("13800000004", text(warn, R.id.name_mobile));

        // A number that another account already uses is refused. A free number is accepted,
        // followed by a fresh login under it.
        changeNumber(warn, "13800000001");
        expectToast("手机号已存在");
        changeNumber(warn, "13900000004");
        expectToast("修改成功请稍后");
        MainActivity relogin = await(warn, MainActivity.class);
        await(relogin, InformationActivity.class);
        assertEquals("13900000004", Save.getUserInforName(relogin));
        // Saved login name is the new number while the user id stays the same.
        assertEquals(4, QihuaJni.getInstance(null).GetUserID());
    }

    /** 修改手机号: the login password first, then the new number. */
    private static void changeNumber(WarnActivity warn, String number) {
        warn.findViewById(R.id.exit).performClick();
        // The request intent is peeked at before follow so the same request can be answered later
        // with receiveResult. The password screen's result code is passed on without data.
        Intent request = shadowOf(warn).peekNextStartedActivity();
        PasswordAuthActivity auth = follow(warn, PasswordAuthActivity.class);
        type(auth, R.id.password_edit, "123456");
        auth.findViewById(R.id.btn_ok).performClick();
        shadowOf(warn).receiveResult(request, shadowOf(auth).getResultCode(), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.addphone_dialog_item_edit1)).setText(number);
        dialog.findViewById(R.id.addphone_dialog_item_sureBtn).performClick();
    }
}
