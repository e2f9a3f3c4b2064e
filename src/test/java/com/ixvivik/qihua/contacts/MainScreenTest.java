/*
 * Checks the main screen's chrome against stubbed servers. One test covers the title bar menu
 * leading to the settings and the back key, which needs two presses to exit. The others cover the
 * voice call button, whose visibility follows the CMS answer for the logged-in user's company. The
 * CMS stub records each request form, so a test can check what was sent as well as what the screen
 * shows.
 */
package com.ixvivik.qihua.contacts;

import android.view.KeyEvent;
import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.nativestub.CmsServer;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.setting.SettingActivity;
import com.ixvivik.qihua.soft.Voice.activity.CallMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's title bar and exit; the CMS's voice switch shows the call button. */
public class MainScreenTest extends ContactsCase {

    @Test
    public void titleMenuOpensTheSettingsAndBackTwiceExits() {
        InformationActivity main = loginAs("13800000001", "123456");
        // The title bar button opens a popup menu, and its 设置 entry starts SettingActivity.
        main.findViewById(R.id.iv_shuaxin).performClick();
        tapPopup("设置");
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only warns with a toast and leaves the screen running. The second
        // finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theCmsSwitchShowsTheVoiceCallButton() {
        CmsServer cms = QihuaServer.get().cms;
        InformationActivity main = loginAs("13800000001", "123456");
        View call = main.findViewById(R.id.v_call);
        idleUntil(() -> call.getVisibility() == View.VISIBLE);
        // The first CMS request carries the service key, the company and user ids of the login,
        // and the platform name.
        Map<String, String> form = cms.requests().get(0);
        assertEquals("157", form.get("serviceKey"));
        assertEquals("1001", form.get("CompID"));
        assertEquals("1", form.get("userid"));
        assertEquals("ANDROID", form.get("os"));
        call.performClick();
        assertEquals(CallMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCompanyWithoutTheSwitchGetsNoCallButton() {
        CmsServer cms = QihuaServer.get().cms;
        // This account belongs to a second company (1002), whose CMS answer does not turn the
        // switch on.
        InformationActivity main = loginAs("13800000007", "123456");
        idleUntil(() -> cms.requests().size() == 1);
        // settle() lets the CMS answer be handled before the button's visibility is read, so GONE
        // is the final state and not just the initial one.
        settle();
        assertEquals("1002", cms.requests().get(0).get("CompID"));
        assertEquals(View.GONE, main.findViewById(R.id.v_call).getVisibility());
    }
}
