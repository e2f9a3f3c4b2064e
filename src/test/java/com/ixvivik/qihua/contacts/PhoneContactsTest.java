/*
 * Robolectric tests that drive the personal-contacts tab of the main screen against a faked phone
 * book. The first test installs two phone contacts and turns on the setting that shows them. It
 * then logs in and waits until the app's contact table holds three entries. From there it checks
 * the tab's sorted rows, the pinyin filter, dialling a one-number contact directly and a
 * two-number contact through a chooser dialog, and that both calls reach the recent tab. The
 * second test makes the phone book refuse the insert and expects the permission toast.
 */
package com.ixvivik.qihua.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 个人通讯录, the phone's contacts when the setting shows them. */
public class PhoneContactsTest extends ContactsCase {

    @Test
    public void phoneContactsAreListedByPinyinFilteredAndDialled() {
        PhoneBook.install(new String[]{"李雷", "13911112222"}, new String[]{"韩梅梅", "13933334444", "021-5555"});
        // Emptied so that only the phone book installed above can fill the personal list.
        com.ixvivik.qihua.contacts.PersonalContactUtil.getInstance().getPersonalContacts().clear();
        Save.putPersonAddressState(QIhuaAPP.getInstance(), true);
        InformationActivity main = loginAs("13800000001", "123456");
        // the first resume adds the conference number to the phone book and copies the phone book
        idleUntil(() -> QIhuaAPP.getInstance().dbSevice().findUserContact("").size() == 3);
        layout(main);
        View page = tab(main, "个人通讯录");
        ListView contacts = page.findViewById(R.id.country_lvcountry);
        // Three rows means the two installed contacts plus the conference entry added on first
        // resume.
        idleUntil(() -> rows(contacts).size() == 3);
        // Rows are ordered by the pinyin initial of the first character: 韩 (H), then 李 (L), then 云
        // (Y). Each row reads letter, surname, name and number.
        assertEquals(Arrays.asList("H 韩 韩梅梅 13933334444", "L 李 李雷 13911112222", "Y 云 云信通电话会议 4000000000"),
                rows(contacts));

        ((EditText) page.findViewById(R.id.filter_edit)).setText("li");
        // "li" matches only 李雷 by pinyin, so 韩梅梅 and the conference entry drop out of the list.
        assertEquals(Arrays.asList("L 李 李雷 13911112222"), rows(contacts));
        // A contact with a single number is dialled straight away with ACTION_CALL, with no
        // chooser.
        rowView(contacts, "李雷").findViewById(R.id.tel_item_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13911112222", dial.getDataString());
        // The call is logged on its own thread, from the list as it was when tapped.
        idleUntil(() -> QIhuaAPP.getInstance().dbSevice().dataGetCallListCopy().size() == 1);

        ((EditText) page.findViewById(R.id.filter_edit)).setText("");
        rowView(contacts, "韩梅梅").findViewById(R.id.tel_item_call).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        // The chooser lists the name and then each number. The stored "021-5555" is shown as
        // 0215555, without its hyphen.
        assertEquals(Arrays.asList("韩梅梅", "13933334444", "0215555"), texts(numbers.getWindow().getDecorView()));
        ((View) numbers.findViewById(R.id.parentView).findViewWithTag(1)).performClick();
        assertEquals("tel:0215555", shadowOf(main).getNextStartedActivity().getDataString());

        // Two calls logged means both dials, the direct one and the one through the chooser, were
        // recorded.
        idleUntil(() -> QIhuaAPP.getInstance().dbSevice().dataGetCallListCopy().size() == 2);
        ListView recent = tab(main, "最近联系人").findViewById(R.id.lv_recent);
        // Newest first, each row showing the number actually dialled: 韩梅梅 with 0215555 above 李雷.
        idleUntil(() -> rows(recent).equals(Arrays.asList("韩 韩梅梅 0215555", "李 李雷 13911112222")));
    }

    @Test
    public void aPhoneThatRefusesTheConferenceContactIsReported() {
        PhoneBook.install(new String[]{"李雷", "13911112222"});
        // With refusing set, the phone book rejects the conference contact that the first resume
        // tries to add, and the app reports it by toast.
        PhoneBook.refusing = true;
        loginAs("13800000001", "123456");
        idleUntil(() -> ShadowToast.showedToast("无通讯录权限，请开启"));
    }
}
