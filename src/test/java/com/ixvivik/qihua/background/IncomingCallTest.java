package com.ixvivik.qihua.background;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.service.PhoneStatReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A colleague's call shows the caller's card over the ringing screen and goes into the call log. */
public class IncomingCallTest extends BackgroundCase {

    /** A new process starts without the card of an earlier one. */
    @Before
    public void noCardYet() {
        PhoneStatReceiver.view = null;
        PhoneStatReceiver.isShowPhoneWindow = false;
    }

    @Test
    public void aColleaguesCallShowsTheCardAndIsLogged() {
        login();
        ring("13800000002");
        View card = card();
        assertTrue(card != null);
        assertEquals("13800000002", text(card, R.id.phone_num));
        assertEquals("李娜  市场经理", text(card, R.id.post_textView));
        assertEquals("市场部", text(card, R.id.posts_textView));

        runStartedServices();
        idleUntil(() -> rows("select * from qihua_call").size() == 1);
        List<String[]> calls = rows("select calluser, callname, callnumber, Outcall, status from qihua_call");
        assertEquals("lina 李娜 13800000002 0 1", String.join(" ", calls.get(0)));

        telephony().setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(null, card());
    }

    @Test
    public void aStrangersCallShowsNoCardAndIsNotLogged() {
        login();
        ring("13912345678");
        assertEquals(null, card());
        runStartedServices();
        settle();
        assertTrue(rows("select * from qihua_call").isEmpty());
    }

    /**
     * The system's part of a call coming in: the phone-state broadcast, then the ringing state and
     * number to the listeners (as they hear it after the broadcast).
     */
    private static void ring(String number) {
        QIhuaAPP.getInstance().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        settle();
        telephony().setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        settle();
    }

    private static org.robolectric.shadows.ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) QIhuaAPP.getInstance().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** The caller's card among the windows on the screen, or null. */
    private static View card() {
        WindowManager wm = (WindowManager) QIhuaAPP.getInstance().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.phone_num) != null) {
                return view;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
