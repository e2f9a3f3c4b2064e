/*
 * Tests net calls: outgoing calls from a contact's call-record page, incoming calls pushed by
 * CallsServer, the call screen's states and controls, and the call-record list with its
 * per-contact page. The helpers chain screens by capturing each started intent and building the
 * next activity from it. Incoming calls open from the application, so answerScreen searches the
 * application's started activities. Results are checked on the displayed text and on the call log,
 * read fresh from the local database each time. Every test signs in as 13800000001 first.
 */
package com.ixvivik.qihua.calls;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.activity.ConferenceCall;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.nativestub.CallsServer;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.soft.callrecord.CallPhoneDetailsActivity;
import com.ixvivik.qihua.soft.callrecord.VoIPofMoreActivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Net call out, net call in, call records, one contact's records. */
public class NetCallTest extends QihuaTestCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ArrayList<Call> callLog() {
        // Each call queries the database again, so a lambda that calls it several times sees the
        // current rows.
        return QIhuaAPP.getInstance().dbSevice().dataGetCallList();
    }

    /** The call-record page of 李娜, as the records' details icon opens it. */
    private static CallPhoneDetailsActivity linaDetails() {
        // Lina's record is read from the local database and passed two ways: her account as
        // "calluser" and the UserInfor object as "user".
        UserInfor lina = QIhuaAPP.getInstance().dbSevice().getUserInfor("lina");
        Intent details = new Intent(RuntimeEnvironment.getApplication(), CallPhoneDetailsActivity.class)
                .putExtra("calluser", "lina").putExtra("user", lina);
        CallPhoneDetailsActivity card = Robolectric.buildActivity(CallPhoneDetailsActivity.class, details).setup().get();
        // Lets the page finish loading before callers click on it.
        settle();
        return card;
    }

    private static ActivityController<TongHuaActivity> callScreen(Intent intent) {
        return Robolectric.buildActivity(TongHuaActivity.class, intent).setup();
    }

    /** A net call to 李娜 from her call-record page, once her phone rings. */
    private static ActivityController<TongHuaActivity> ringingCallToLina() {
        CallPhoneDetailsActivity card = linaDetails();
        // The net-call icon starts the call screen, which is built from the intent captured on the
        // next line.
        card.findViewById(R.id.info_fragment_imgphoneip0).performClick();
        ActivityController<TongHuaActivity> controller = callScreen(shadowOf(card).getNextStartedActivity());
        TongHuaActivity call = controller.get();
        // Returns only once the screen shows 对方振铃中... (the other side is ringing), and hands back
        // the controller so the caller can destroy the screen later.
        idleUntil(() -> "对方振铃中...".equals(text(call, R.id.tonghua_layout_causeText)));
        return controller;
    }

    /** The answer screen that an incoming net call opens. */
    private static ActivityController<TongHuaActivity> answerScreen() {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so any other activity started
        // before the call screen is passed over and dropped.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(TongHuaActivity.class.getName()));
        return callScreen(next[0]);
    }

    @Test
    public void callToAColleagueRingsConnectsHangsUpAndIsRecorded() {
        loginAs("13800000001", "123456");
        ActivityController<TongHuaActivity> controller = ringingCallToLina();
        final TongHuaActivity call = controller.get();
        assertEquals("李娜", text(call, R.id.tonghua_layout_nameText1));

        CallsServer.get().peerAnswers();
        // The 'mobile' button becomes visible once the call is connected, and the dial pad appears
        // with it.
        idleUntil(() -> call.findViewById(R.id.mobile).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, call.findViewById(R.id.tonghua_layout_bohao).getVisibility());

        // Hanging up finishes the screen, and the call is then listed in the records.
        call.findViewById(R.id.tonghua_layout_ringOffBtn).performClick();
        idleUntil(call::isFinishing);
        controller.pause().stop().destroy();

        final VoIPofMoreActivity records = Robolectric.buildActivity(VoIPofMoreActivity.class).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.callphone_listview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the contact's name followed by "(1)".
        assertEquals("李娜 (1)", ((TextView) row.findViewById(R.id.callphone_item_nameText)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.callphone_item_timeText)).getText().toString().startsWith("今天"));
        // The number line shows the call type [音频] (audio) and lina's number.
        assertEquals("[音频] 13800000002", ((TextView) row.findViewById(R.id.callphone_item_telText)).getText().toString());
    }

    @Test
    public void anOutgoingCallWaitsShowsItsMuteStateAndGivesTheLockScreenBack() {
        loginAs("13800000001", "123456");
        ActivityController<TongHuaActivity> controller = ringingCallToLina();
        final TongHuaActivity call = controller.get();
        // the library's call prompt, while the other side has not answered yet
        QihuaServer.get().send(200308, 0, 0, "", "", "");
        // Before the other side answers, the status line changes to 等待对方接听... (waiting for an
        // answer).
        idleUntil(() -> "等待对方接听...".equals(text(call, R.id.tonghua_layout_causeText)));

        CallsServer.get().peerAnswers();
        idleUntil(() -> call.findViewById(R.id.mobile).getVisibility() == View.VISIBLE);
        ImageView mute = (ImageView) call.findViewById(R.id.tonghua_bohao_layout_muteImage);
        mute.performClick();
        // Each tap on mute swaps the icon between callphone_jy_sel and callphone_jy_nor, so two
        // taps bring it back to where it started.
        assertEquals(R.drawable.callphone_jy_sel, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.callphone_jy_nor, shadowOf(mute.getDrawable()).getCreatedFromResId());

        call.findViewById(R.id.tonghua_layout_ringOffBtn).performClick();
        idleUntil(call::isFinishing);
        controller.pause().stop().destroy();
        KeyguardManager keyguard = (KeyguardManager) call.getSystemService(Context.KEYGUARD_SERVICE);
        // After the call screen is destroyed, the keyguard lock must be enabled again.
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        assertTrue(lock.isEnabled());
    }

    @Test
    public void peerHangingUpClosesTheCallAndAnUnansweredCallStaysNotConnected() {
        loginAs("13800000001", "123456");
        ActivityController<TongHuaActivity> controller = ringingCallToLina();
        final TongHuaActivity call = controller.get();
        // If the other side hangs up while the phone is still ringing, the screen closes with the
        // toast 对方挂断 (other side hung up).
        CallsServer.get().peerHangsUp();
        idleUntil(call::isFinishing);
        assertEquals("对方挂断", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // Such an unanswered outgoing call is logged with status 1 and Outcall 1.
        assertEquals(1, callLog().get(0).status);
        assertEquals(1, callLog().get(0).Outcall);
    }

    @Test
    public void incomingCallOpensTheAnswerScreenAndIsAnswered() {
        loginAs("13800000001", "123456");
        // The second argument is false here and true below, where the screen reads 视频来电中 (video
        // call incoming), so it chooses a voice or video call.
        CallsServer.get().incomingCall("lina", false);
        ActivityController<TongHuaActivity> controller = answerScreen();
        final TongHuaActivity call = controller.get();
        // 语音来电中... means a voice call is coming in, and the row of answer buttons is shown.
        assertEquals("语音来电中...", text(call, R.id.tonghua_layout_causeText));
        assertEquals("李娜", text(call, R.id.tonghua_layout_nameText1));
        assertEquals(View.VISIBLE, call.findViewById(R.id.tonghua_layout_connectLinear).getVisibility());

        // Answering by voice brings up the hang-up button and logs status 0.
        call.findViewById(R.id.tonghua_layout_VoiceBtn).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.tonghua_layout_ringOffBtn).getVisibility());
        assertEquals(0, callLog().get(0).status);
        CallsServer.get().peerHangsUp();
        idleUntil(call::isFinishing);
        controller.pause().stop().destroy();
        // An incoming call is logged with Outcall 0, and the answered call leaves the unread count
        // at 0. Compare 1 for the refused call below.
        assertEquals(0, callLog().get(0).Outcall);
        assertEquals(0, CallsServer.get().unReadCallTimes());
    }

    @Test
    public void anAnsweredCallStaysOpenOnTheAnswerEventAndEachVideoRequestGetsItsFullTime() {
        loginAs("13800000001", "123456");
        // The returned dialog id ties the later server events to this call.
        int dialogId = CallsServer.get().incomingCall("lina", false);
        ActivityController<TongHuaActivity> controller = answerScreen();
        final TongHuaActivity call = controller.get();
        call.findViewById(R.id.tonghua_layout_VoiceBtn).performClick();
        // the library's answer event, after the answer button
        QihuaServer.get().send(100105, 0, dialogId, "lina_m", "", "");
        // A timer starting with "00:" shows the call is still connected after the answer event,
        // instead of the screen closing.
        idleUntil(() -> text(call, R.id.tonghua_layout_causeText).startsWith("00:"));
        assertFalse(call.isFinishing());

        // This event opens a dialog whose time field reads "20".
        QihuaServer.get().send(100110, 0, dialogId, "", "", "");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("20", ((TextView) first.findViewById(R.id.tonghua_dialog_item_time)).getText().toString());
        // Moving the main looper forward 21 seconds, one more than the 20 shown, closes the dialog
        // without any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(first.isShowing());
        // The same event a second time opens a new dialog that starts again from "20" instead of
        // carrying on from the first one's count.
        QihuaServer.get().send(100110, 0, dialogId, "", "", "");
        idleUntil(() -> ShadowDialog.getLatestDialog() != first);
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("20", ((TextView) second.findViewById(R.id.tonghua_dialog_item_time)).getText().toString());
        second.findViewById(R.id.tonghua_dialog_item_cancleBtn).performClick();
        call.findViewById(R.id.tonghua_layout_ringOffBtn).performClick();
        idleUntil(call::isFinishing);
        controller.pause().stop().destroy();
    }

    @Test
    public void incomingCallIsRefusedWithoutTheMicrophoneOrByTheUser() {
        loginAs("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // With RECORD_AUDIO denied, the incoming call opens no screen and only shows a toast
        // asking the user to check the recording permission. The call stays unread, so the count
        // is 1.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        CallsServer.get().incomingCall("lina", false);
        idleUntil(() -> "无法接听网络电话，请确认录音权限是否已经打开".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, CallsServer.get().unReadCallTimes());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CallsServer.get().incomingCall("liuyang", true);
        ActivityController<TongHuaActivity> controller = answerScreen();
        TongHuaActivity call = controller.get();
        assertEquals("视频来电中...", text(call, R.id.tonghua_layout_causeText));
        // The hang-up button on the answer screen refuses the call. The screen closes at once, and
        // the call is logged with status 2.
        call.findViewById(R.id.tonghua_layout_hangupBtn).performClick();
        assertTrue(call.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(2, callLog().get(0).status);
    }

    @Test
    public void recordsRedialShowOneContactsCallsAndDelete() {
        loginAs("13800000001", "123456");
        // Writes a phone-call record for liuyang, so the list holds both a net call and a phone
        // call.
        QIhuaAPP.getInstance().getQIhuaJni().WriteCall("liuyang", "刘洋", "13800000004");
        CallPhoneDetailsActivity card = linaDetails();
        card.findViewById(R.id.info_fragment_imgphoneip0).performClick();
        ActivityController<TongHuaActivity> first = callScreen(shadowOf(card).getNextStartedActivity());
        CallsServer.get().peerAnswers();
        settle();
        first.get().findViewById(R.id.tonghua_layout_ringOffBtn).performClick();
        idleUntil(first.get()::isFinishing);
        first.pause().stop().destroy();

        final VoIPofMoreActivity records = Robolectric.buildActivity(VoIPofMoreActivity.class).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.callphone_listview);
        // Two rows: lina's net call at position 0 and liuyang's phone call at position 1.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the net call redials as a net call (on this 3G network after asking), the phone call through the phone
        list.getAdapter().getView(0, null, list).findViewById(R.id.callphone_item_root1).performClick();
        // Redialling the net call first asks 此网络状况下可能通话效果不好，继续拨打吗？ (the call may sound poor on
        // this network, call anyway?). OK opens the call screen for lina.
        Dialog slow = ShadowDialog.getLatestDialog();
        assertEquals("此网络状况下可能通话效果不好，继续拨打吗？",
                ((TextView) slow.findViewById(R.id.alertDialog_content)).getText().toString());
        slow.findViewById(R.id.alertDialog_ok).performClick();
        Intent redial = shadowOf(records).getNextStartedActivity();
        assertEquals(TongHuaActivity.class.getName(), redial.getComponent().getClassName());
        assertEquals("lina", ((UserInfor) redial.getSerializableExtra("user")).Account);
        // The phone-call row redials through the phone: an ACTION_CALL intent with liuyang's tel:
        // number.
        list.getAdapter().getView(1, null, list).findViewById(R.id.callphone_item_root1).performClick();
        Intent phone = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, phone.getAction());
        assertEquals("tel:13800000004", phone.getDataString());

        // The details icon opens lina's record page, which lists only her one call, marked 【音频】
        // (audio), with her number.
        list.getAdapter().getView(0, null, list).findViewById(R.id.callphone_item_rightImage).performClick();
        Intent detailsIntent = shadowOf(records).getNextStartedActivity();
        assertEquals(CallPhoneDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        CallPhoneDetailsActivity details = Robolectric.buildActivity(CallPhoneDetailsActivity.class, detailsIntent).setup().get();
        final ListView calls = (ListView) details.findViewById(R.id.recond_fragment_listview);
        idleUntil(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 1);
        View call = calls.getAdapter().getView(0, null, calls);
        assertEquals("【音频】", ((TextView) call.findViewById(R.id.record_fragment_item_addressText)).getText().toString());
        assertEquals("13800000002", ((TextView) call.findViewById(R.id.record_fragment_item_telText)).getText().toString());

        // A long press asks for confirmation, and OK deletes lina's row, leaving liuyang's record.
        list.getAdapter().getView(0, null, list).findViewById(R.id.callphone_item_root1).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.alertDialog_ok).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("liuyang", callLog().get(0).calluser);
    }

    @Test
    public void inCallTheCallMovesToThePhoneOrBecomesAConference() {
        loginAs("13800000001", "123456");
        CallPhoneDetailsActivity card = linaDetails();
        card.findViewById(R.id.info_fragment_imgphoneip0).performClick();
        ActivityController<TongHuaActivity> controller = callScreen(shadowOf(card).getNextStartedActivity());
        final TongHuaActivity call = controller.get();
        CallsServer.get().peerAnswers();
        idleUntil(() -> call.findViewById(R.id.mobile).getVisibility() == View.VISIBLE);
        // The 'mobile' button moves the call to the phone with an ACTION_CALL to lina's number.
        call.findViewById(R.id.mobile).performClick();
        Intent phone = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, phone.getAction());
        assertEquals("tel:13800000002", phone.getDataString());
        // The log still holds a single record, now with count 2 and topstn 1, and the call screen
        // then closes.
        idleUntil(() -> callLog().size() == 1 && callLog().get(0).count == 2 && callLog().get(0).topstn == 1);
        idleUntil(call::isFinishing);
        controller.pause().stop().destroy();

        card.findViewById(R.id.info_fragment_imgphoneip0).performClick();
        controller = callScreen(shadowOf(card).getNextStartedActivity());
        final TongHuaActivity second = controller.get();
        CallsServer.get().peerAnswers();
        idleUntil(() -> second.findViewById(R.id.mobile).getVisibility() == View.VISIBLE);
        // Adding people closes the call screen at once and opens ConferenceCall with the list
        // "[1]" under organize_allReadyChoosed_users.
        second.findViewById(R.id.tonghua_bohao_layout_addPeopleLinear).performClick();
        assertTrue(second.isFinishing());
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(second).getNextStartedActivity()) != null);
        assertEquals(ConferenceCall.class.getName(), next[0].getComponent().getClassName());
        assertEquals("[1]", next[0].getStringArrayListExtra("organize_allReadyChoosed_users").toString());
        controller.pause().stop().destroy();
    }
}
