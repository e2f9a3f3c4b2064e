/*
 * Robolectric tests of the login screen. loginWith builds a fresh login activity, fills both
 * fields and presses the button. The tests check three things: an empty name or password is
 * refused by toast with no activity started; the right password opens the main screen with the
 * company name set; and a wrong password and an unknown account each get their own toast from the
 * server.
 */
package com.ixvivik.qihua.login;

import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's checks and the server's answers. */
public class LoginTest extends QihuaTestCase {

    private MainActivity loginWith(String name, String password) {
        // Each call builds a new activity, so the second login in a test starts from an empty
        // screen.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(name);
        ((EditText) login.findViewById(R.id.userPw)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        return login;
    }

    @Test
    public void emptyNameOrPasswordIsRefusedBeforeTheServer() {
        MainActivity login = loginWith("", "123456");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        loginWith("13800000001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Pending work is run first, so that a late start of the next screen would be caught.
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensTheMainScreenWithTheCompany() {
        InformationActivity main = loginAs("13800000001", "123456");
        assertEquals("示范科技", QIhuaAPP.getInstance().getCompName());
        assertEquals("云通讯录", ((TextView) main.findViewById(R.id.title_page)).getText().toString());
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreToasted() {
        loginWith("13800000001", "654321");
        // The server's answer arrives asynchronously, so the toast is polled rather than read at
        // once.
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        MainActivity login = loginWith("13900000000", "123456");
        idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
