/*
 * Drives the voice dialing screen through Robolectric. Each test logs in as the same user, opens
 * CallMainActivity from the main screen's call button and waits for its initialization toast. It
 * then taps the microphone and feeds recognized text straight to AIUIAgent.speak. The first test
 * expects a named colleague to be dialled by mobile and one call row to be logged. The second
 * expects a refusal dialog for a hidden colleague and an apology for unrecognized speech, with
 * nothing dialled or logged.
 */
package com.ixvivik.qihua.calls;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.iflytek.aiui.AIUIAgent;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.soft.Voice.activity.CallMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** F7b: a spoken "打电话给<name>", given as text, dials that colleague. */
public class VoiceDialTest extends QihuaTestCase {

    /** The voice dialing screen from the main screen's microphone button, once its contacts are uploaded. */
    private static CallMainActivity voiceDialing() {
        InformationActivity main = loginAs("13800000001", "123456");
        main.findViewById(R.id.v_call).performClick();
        CallMainActivity voice = follow(main, CallMainActivity.class);
        // Polls until the latest toast carries the success message, so every caller gets a screen
        // that has finished setting up.
        idleUntil(() -> "初始化成功".equals(ShadowToast.getTextOfLatestToast()));
        return voice;
    }

    /** A tap on the microphone, then the words (the ripple runs until the speech ends, so they follow at once). */
    private static void say(CallMainActivity voice, String words) {
        voice.findViewById(R.id.iv_w).performClick();
        // Speech is fed right after the tap, with settle() letting the screen handle it before the
        // caller checks the result.
        AIUIAgent.speak(words);
        settle();
    }

    @Test
    public void callingAColleagueByNameDialsTheMobileAndLogsTheCall() {
        final CallMainActivity voice = voiceDialing();
        say(voice, "打电话给李娜");
        final Intent[] dial = new Intent[1];
        // The dial starts from a callback, so the test polls. The one-slot array keeps the intent
        // the lambda finds, because a captured local must be effectively final.
        idleUntil(() -> (dial[0] = shadowOf(voice).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CALL, dial[0].getAction());
        assertEquals("tel:13800000002", dial[0].getDataString());
        assertEquals("打电话给李娜...", ((TextView) voice.findViewById(R.id.tv_ask)).getText().toString().trim());
        final ArrayList<Call> log = new ArrayList<Call>();
        // The call row is written off the main thread, so the list is read again on each poll.
        // Clearing it first keeps earlier reads from adding to the count.
        idleUntil(() -> {
            log.clear();
            log.addAll(QIhuaAPP.getInstance().dbSevice().dataGetCallList());
            return log.size() == 1;
        });
        assertEquals("lina", log.get(0).calluser);
        assertEquals(1, log.get(0).topstn);
    }

    @Test
    public void hiddenNumbersAndUnclearWordsAreNotDialled() {
        CallMainActivity voice = voiceDialing();
        say(voice, "给王芳打电话");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("您没有权限给“王芳”拨打电话", ((TextView) refused.findViewById(R.id.a_content)).getText().toString());
        // The refusal dialog is closed with its OK button so the second utterance starts from the
        // plain screen.
        refused.findViewById(R.id.a_ok).performClick();

        say(voice, "今天天气怎么样");
        assertEquals("抱歉，不确定您说的内容。", ((TextView) voice.findViewById(R.id.tv_answer)).getText().toString());
        // The checks cover both utterances: neither may start an activity or leave a call row.
        assertNull(shadowOf(voice).getNextStartedActivity());
        assertEquals(0, QIhuaAPP.getInstance().dbSevice().dataGetCallList().size());
    }
}
