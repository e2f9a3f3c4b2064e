/*
 * Robolectric tests of the main screen's search box. The search helper types the text and polls
 * until the result list equals the expected rows, rethrowing a timeout with the rows actually
 * shown. The first test finds colleagues by name and by number, masks a hidden number, opens a
 * result, and checks that the tab pager hides while searching and returns once the box is cleared.
 * The second test checks that phone contacts appear as 个人 rows only while the setting that shows
 * them is on.
 */
package com.ixvivik.qihua.contacts;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The search box over the colleagues and, when shown, the phone's contacts. */
public class SearchTest extends ContactsCase {

    /** Types the text and waits for the results to be the expected rows. */
    private static ListView search(InformationActivity main, String text, String... expected) {
        ((EditText) main.findViewById(R.id.searchEdit)).setText(text);
        ListView results = main.findViewById(R.id.searchlistview);
        try {
            // Passing no expected rows waits for an empty list.
            idleUntil(() -> rows(results).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // The timeout is replaced by an error naming the search text and the rows actually
            // shown.
            throw new AssertionError("searching " + text + " shows " + rows(results));
        }
        return results;
    }

    @Test
    public void findsColleaguesByNameAndByNumber() {
        InformationActivity main = loginAs("13800000001", "123456");
        ListView results = search(main, "刘", "组织 刘洋 工程师 13800000004");
        // While results are listed, the tab pager is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());

        // A fragment of a number matches the colleague whose number contains it.
        search(main, "61000002", "组织 李娜 市场经理 010-61000002");
        rowView(results, "李娜").performClick();
        follow(main, UserInforAcitvity.class);

        // a colleague's hidden number is found but not shown
        search(main, "13800000003", "组织 王芳 市场专员 ************");

        ((EditText) main.findViewById(R.id.searchEdit)).setText("");
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void phoneContactsAreFoundOnlyWhileTheyAreShown() {
        PhoneBook.install(new String[]{"李雷", "13911112222"});
        Save.putPersonAddressState(QIhuaAPP.getInstance(), true);
        InformationActivity main = loginAs("13800000001", "123456");
        // Two entries means the installed contact plus the conference number added on the first
        // resume.
        idleUntil(() -> QIhuaAPP.getInstance().dbSevice().findUserContact("").size() == 2);
        search(main, "李", "组织 李娜 市场经理 13800000002", "个人 李 李雷 13911112222");

        Save.putPersonAddressState(QIhuaAPP.getInstance(), false);
        // An empty search first waits for the result list to empty, so the next search starts from
        // nothing after the setting changed.
        search(main, "");
        search(main, "李", "组织 李娜 市场经理 13800000002");
    }
}
