/*
 * A Robolectric test of the single-colleague picker. After login it shows the company tree with
 * the company first and its departments below. Typing in the search box shows a result list, and
 * tapping a result finishes the picker with the chosen UserInfor under "user".
 */
package com.ixvivik.qihua.meetings;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.enty.UserInfor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-colleague picker (meeting organizer) shows the company and finds colleagues by name. */
public class ChooseSingleUserTest extends MeetingsTestCase {

    @Test
    public void companyTreeAndSearchPickOneColleague() {
        login();
        ChooseSingleUserActivity choose = start(ChooseSingleUserActivity.class);
        assertEquals("选择联系人", text(choose, R.id.title_layout_title));
        ListView tree = (ListView) choose.findViewById(R.id.contactListView);
        // Four rows: the company and three departments.
        idleUntil(() -> rows(tree).size() == 4);
        assertEquals("示范科技", text(rows(tree).get(0), R.id.pName));
        assertEquals("总经理办公室", text(rows(tree).get(1), R.id.pName));

        ((EditText) choose.findViewById(R.id.searchEdit)).setText("王");
        ListView found = (ListView) choose.findViewById(R.id.searchlistview);
        assertEquals(View.VISIBLE, found.getVisibility());
        idleUntil(() -> found.getAdapter().getCount() == 1);
        // The click passes a null view, so the picker acts on the position alone.
        found.performItemClick(null, 0, 0);
        assertTrue(choose.isFinishing());
        UserInfor picked = (UserInfor) shadowOf(choose).getResultIntent().getSerializableExtra("user");
        assertEquals("wangfang", picked.Account);
        // The picker returns its data together with result code 0.
        assertEquals(0, shadowOf(choose).getResultCode());
    }
}
