/*
 * Lets an activity pick a contact and then compare that contact's details with a UserInfor.
 * chooseContactPerosn starts the system contact picker, and the Intent the activity gets back must
 * then be passed to containsContactNumber. That method reads the contact's phone numbers, emails
 * and organization fields into the shared nums list, which getContactList later returns. The list
 * is cleared on each check, so it only holds what the last check read.
 */
package com.ixvivik.qihua.utils.contactsUtil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtils {

	private Activity activity;

	public ContactsUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Request code under which the activity's onActivityResult receives the picker's result; that
	 * result Intent is the input containsContactNumber expects.
	 */
	public static final int YXT_CHOOSE_CANTACT_PERSON_RESULT_CODE = 100;

	public void chooseContactPerosn() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(intent, YXT_CHOOSE_CANTACT_PERSON_RESULT_CODE);
	}

	private List<String> nums = new ArrayList<>();

	/**
	 * Returns true only when the contact has a phone number and the collected values contain every
	 * one of info's Mobile, Phone1, Phone2 and Email; a contact with no number gives false and
	 * leaves nums empty.
	 */
	public boolean containsContactNumber(Intent data, UserInfor info) {

		Uri contactData = data.getData();
		ContentResolver resolver = activity.getContentResolver();
		int contactId = 0;
		// Stays "0" when the picked URI yields no row, so parseInt gives 0 and the whole number
		// branch is skipped.
		String hasPhoneNum = "0";
		Cursor cursor = resolver.query(contactData, null, null, null, null);
		nums.clear();
		if (cursor != null && cursor.moveToFirst()) {
			contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			hasPhoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		}

		/*
		 * 如果有手机号，遍历手机号并取出
		 */
		if (Integer.parseInt(hasPhoneNum) > 0) {
			Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

			if (phones != null && phones.moveToFirst()) {

				do {
					String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Spaces are stripped so a stored "138 0000 1111" compares equal to
					// "13800001111" in the final check; emails get the same treatment below.
					contactNumber = contactNumber.replace(" ", "");
					nums.add(contactNumber);
				} while (phones.moveToNext());
			}

			/*
			 * 取出邮箱信息
			 */
			Cursor emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			if (emails != null) {
				while (emails.moveToNext()) {
					String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
					email = email.replace(" ", "");
					nums.add(email);
				}
			}

			/*
			 * 取出公司职位信息
			 */

			String selection = "contact_id = ? AND mimetype = ?";
			String[] selArg = { String.valueOf(contactId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

			Cursor orgCur = resolver.query(ContactsContract.Data.CONTENT_URI, null, selection, selArg, null);
			String company = "";
			String title = "";
			// Only the first organization row is read, and its data1 and data4 columns are added
			// as company and title.
			if (orgCur.moveToFirst()) {
				company = orgCur.getString(orgCur.getColumnIndex("data1"));
				title = orgCur.getString(orgCur.getColumnIndex("data4"));
				nums.add(company);
				nums.add(title);
			}
			orgCur.close();
			emails.close();
			phones.close();
			cursor.close();

			// Each of the four fields must equal some collected entry exactly, after space
			// stripping, or the check fails.
			if (nums.contains(info.Mobile) && nums.contains(info.Phone1) && nums.contains(info.Phone2) && nums.contains(info.Email)) {
				
				Toast.makeText(activity, "包括当前联系方式", 0).show();
				return true;
			}
			return false;
		}
		// Reached only when the contact has no phone number, so the other cursors were never
		// opened and only this one needs closing.
		if (cursor != null) {
			cursor.close();
		}
		return false;

	}

	public List<String> getContactList() {
		return nums;
	}

}
