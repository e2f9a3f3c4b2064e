/*
 * The splash screen's route is tested across two launches in one test, since the second launch
 * depends on the first having already shown the guide. Each launch is built with Robolectric, the
 * splash image is clicked, and the activity it then asks for is checked.
 */
package com.ixvivik.qihua;

import android.content.Intent;

import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.welcome.NewHandActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The splash opens the first-run guide once, and the login screen afterwards. */
public class StartTest extends QihuaTestCase {

    @Test
    public void firstLaunchShowsGuideThenLaterLaunchesGoToLogin() {
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // The click on the splash image is what moves the app on, so no next screen is asked for
        // until it happens.
        splash.findViewById(R.id.activity_splish_img).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewHandActivity.class.getName(), next.getComponent().getClassName());

        StartPageActivity again = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        again.findViewById(R.id.activity_splish_img).performClick();
        // Unlike the first launch, this one settles before the started intent is read.
        settle();
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
