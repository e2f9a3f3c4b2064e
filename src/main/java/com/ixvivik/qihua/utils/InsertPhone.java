package com.ixvivik.qihua.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixvivik.qihua.enty.UserInfor;

/**
 * Phone-contacts helper: finds the contact name of a number, and saves a colleague who calls
 * from a number the phone does not know as a contact (name, number, position, email), so the
 * phone shows who is calling.
 */
public class InsertPhone {

	/**
	 * Saves the colleague under this number unless a contact already has it.
	 */
	public void ContactNameByNumber(Context context, String number, UserInfor userInfor) {
		if (userInfor == null || TextUtils.isEmpty(number) || TextUtils.isEmpty(userInfor.Name)) {
			return;
		}
		if (findContactName(context, number) != null) {
			return;
		}
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
			if (rawContactUri == null) {
				return;
			}
			long rawContactId = ContentUris.parseId(rawContactUri);

			ContentValues values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, userInfor.Name);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);

			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);

			if (!TextUtils.isEmpty(userInfor.Position)) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Organization.TITLE, userInfor.Position);
				values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			}

			if (!TextUtils.isEmpty(userInfor.Email)) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Email.DATA, userInfor.Email);
				values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			}
		} catch (Exception e) {
			// no permission to write the contacts
			e.printStackTrace();
		}
	}

	/**
	 * The contact name saved for the number, or the number itself when no contact has it.
	 */
	public String getContactNameByPhoneNumber(Context context, String number) {
		String name = findContactName(context, number);
		return name == null ? number : name;
	}

	private String findContactName(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = context.getContentResolver().query(uri,
					new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// no permission to read the contacts
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
