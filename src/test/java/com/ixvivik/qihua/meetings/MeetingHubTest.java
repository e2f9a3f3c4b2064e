/*
 * A Robolectric test of the meeting hub. With one unread notice and one unread set of minutes
 * pushed from the fake server, the hub shows 未读（1） for each and shows the new-notice entry. Each
 * of its three entries starts its own activity.
 */
package com.ixvivik.qihua.meetings;

import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingManagerActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The meeting hub counts what is unread and leads to notices, minutes and a new notice. */
public class MeetingHubTest extends MeetingsTestCase {

    @Test
    public void hubCountsUnreadAndOpensTheLists() {
        login();
        // The start is two days ahead, so the notice is not in the past.
        server().pushMeetingNotice("lina", "季度例会", "讨论季度目标", "三楼会议室", daysFromNow(2) + ":00");
        server().pushSummary("lina", 0, "周会", "本周进展");
        MeetingManagerActivity hub = start(MeetingManagerActivity.class);
        assertEquals("未读（1）", text(hub, R.id.tzNoRead));
        assertEquals("未读（1）", text(hub, R.id.jyNoRead));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.xjtz).getVisibility());

        // follow is checked straight after each tap, pairing every entry with the activity it
        // starts.
        tap(hub, R.id.rMeetingNotice);
        follow(hub, MeetingNoticeActivity.class);
        tap(hub, R.id.rMeetingMinutes);
        follow(hub, MeetingMinutesActivity.class);
        tap(hub, R.id.xjtz);
        follow(hub, AddMeetingNoticeActivity.class);
    }
}
