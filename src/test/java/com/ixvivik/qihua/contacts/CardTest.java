/*
 * Opens a colleague's contact card through the department tree and checks what it shows and does.
 * The card shows the colleague's numbers, masked when hidden. Its phone buttons start ACTION_CALL
 * intents, and tapping the avatar opens a photo viewer that closes on a tap. One test sets the
 * emulated telephony call state to check when the card shows its call-permission toast after a
 * dial.
 */
package com.ixvivik.qihua.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The contact card, its numbers as PhoneVisible allows, dialing from it, and the avatar. */
public class CardTest extends ContactsCase {

    /**
     * Lays the main screen out first, so its lists build rows that can be tapped. It waits until
     * the chosen department's members have loaded before tapping the member's row.
     */
    private UserInforAcitvity openCard(InformationActivity main, String dept, String name) {
        layout(main);
        ListView tree = main.findViewById(R.id.listview_group);
        ListView members = main.findViewById(R.id.listview_group_user);
        tapRow(tree, dept);
        idleUntil(() -> rows(members).toString().contains(name));
        tapRow(members, name);
        return follow(main, UserInforAcitvity.class);
    }

    private static String text(UserInforAcitvity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheNumbersAndDialsThem() {
        InformationActivity main = loginAs("13800000001", "123456");
        UserInforAcitvity card = openCard(main, "市场部", "李娜");
        assertEquals("李娜", text(card, R.id.txtName));
        assertEquals("市场部", text(card, R.id.txtPostion));
        assertEquals("市场经理", text(card, R.id.txtPost));
        assertEquals("13800000002", text(card, R.id.txtExtension));
        assertEquals("010-61000002", text(card, R.id.txtWorkPhone1));
        // A number the colleague has not filled in is shown as the placeholder text rather than
        // left blank.
        assertEquals("未填写", text(card, R.id.txtWorkPhone2));

        // imgphone0 dials the first number shown, which for this colleague is the mobile.
        card.findViewById(R.id.imgphone0).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        card.findViewById(R.id.imgHead).performClick();
        browPhotoAcitivity photo = follow(card, browPhotoAcitivity.class);
        photo.findViewById(R.id.brow_photo_view).performClick();
        // Any tap on the enlarged photo finishes the viewer.
        assertEquals(true, photo.isFinishing());
    }

    @Test
    public void aDialThatStartsNoCallWithinASecondAsksForTheCallPermission() throws Exception {
        InformationActivity main = loginAs("13800000001", "123456");
        UserInforAcitvity card = openCard(main, "技术部", "刘洋");
        TelephonyManager phone = (TelephonyManager) card.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook state stands for a call that did start, so no permission toast is expected.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        card.findViewById(R.id.imgphone0).performClick();
        // The one-second wait runs in wall-clock time, so the test really sleeps. idleFor then
        // runs whatever the main looper has queued for the next 300 ms.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Back to idle, a dial leaves the phone as if no call had begun, and the toast asking the
        // user to check the call permission follows.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        card.findViewById(R.id.imgphone1).performClick();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("请确认是否已经开启拨打电话权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenNumbersAreMaskedAndNotDialled() {
        InformationActivity main = loginAs("13800000001", "123456");
        UserInforAcitvity card = openCard(main, "市场部", "王芳");
        // Numbers hidden from this viewer show as twelve asterisks.
        assertEquals("************", text(card, R.id.txtExtension));
        assertEquals("************", text(card, R.id.txtWorkPhone1));
        // Tapping a masked number must not dial it.
        card.findViewById(R.id.txtExtension).performClick();
        assertEquals(null, shadowOf(card).getNextStartedActivity());
    }
}
