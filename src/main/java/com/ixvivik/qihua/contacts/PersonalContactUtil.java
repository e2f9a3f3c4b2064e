/*
 * Loads the device contacts that have phone numbers once per process into the static
 * PERSONAL_CONTACTS list, giving each SortModel its contact id, name, phone numbers with dashes
 * and spaces removed, and an initial letter. initPersonalContact queries the contacts provider in
 * localized sort-key order and hands the cursor to setContactData, which reads each contact's
 * numbers with a second query. getPersonalContacts returns the live list, which grows while a load
 * runs.
 */
package com.ixvivik.qihua.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.CharacterParser;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.List;

public class PersonalContactUtil {
	private static PersonalContactUtil instance;
	private static final List<SortModel> PERSONAL_CONTACTS = new ArrayList<SortModel>();
	private final CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * Set at the start of a load so later calls return at once; reset only when
	 * initPersonalContact itself catches an exception, so the next call retries.
	 */
	private boolean isInitContact = false;

	public static PersonalContactUtil getInstance(){
		if(instance == null){
			instance = new PersonalContactUtil();
		}
		return instance;
	}

	public List<SortModel> getPersonalContacts(){
		return PERSONAL_CONTACTS;
	}

	/**
	 * Synchronized, so a second caller waits for a running load and then returns on the flag.
	 */
	public synchronized void initPersonalContact() {
		if(isInitContact){
			return;
		}
		isInitContact = true;
		try{
            ContentResolver cResolver = QIhuaAPP.getInstance().getContentResolver();
            String[] projection = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.SORT_KEY_PRIMARY};
            // Rows come sorted by the primary sort key under the locale's collation, which sets
            // the order of PERSONAL_CONTACTS.
            String sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc";

            Cursor cursor = cResolver.query(ContactsContract.Contacts.CONTENT_URI,projection,
                    null,null,sortOrder);
            if(cursor == null){
                return;
            }
            // setContactData closes a non-empty cursor itself; only the empty case closes it here.
            if (cursor.getCount()>0){
                setContactData(QIhuaAPP.getInstance(),cursor);
            } else {
                cursor.close();
            }
		}catch(Exception e){
			e.printStackTrace();
			isInitContact = false;
		}
	}

	private void setContactData(Context context, Cursor cursor) {
			try {
					if(cursor != null){
						if (cursor.getCount()>0){
							cursor.moveToFirst();
							int totalCount = cursor.getCount();
                            for(int i=0;i<totalCount;i++){
                                SortModel sortModel = new SortModel();
                                cursor.moveToPosition(i);

								int contId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
								int hasPhoneNumberIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
								int contDname = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
								// 得到所有字段表的i值，无论数据是否存在
								String pId = cursor.getString(contId);
								String name = cursor.getString(contDname);
								int hasPhoneNumberNum = cursor.getInt(hasPhoneNumberIndex);
								// Contacts without a phone number are skipped entirely; for the
								// rest, every phone row with this contact id is read.
								if (hasPhoneNumberNum > 0) {
									Cursor logCursor = context.getContentResolver().query(Phone.CONTENT_URI, null,
											Phone.CONTACT_ID + "=?", new String[]{pId}, null);
									if (logCursor != null) {
										if (logCursor.moveToFirst()) {
											do {
												int logNumIndex = logCursor.getColumnIndex(Phone.NUMBER);
												String phoneNumber = logCursor.getString(logNumIndex);
												if (phoneNumber != null){
													// e.g. "138-0000 0000" becomes "13800000000"; a null
													// number is added as it is.
													phoneNumber = phoneNumber.replaceAll("-", "").replaceAll(" ", "");
												}
												sortModel.numberList.add(new PhoneNumber(phoneNumber, false));
											} while (logCursor.moveToNext());
										}
										logCursor.close();

										sortModel.contacts_id = pId;
										sortModel.name = name;
										String sortString = "";
										if (!TextUtils.isEmpty(sortModel.name)) {
											String pinyin = characterParser.getSelling("" + sortModel.name);
											if (!TextUtils.isEmpty(pinyin)) {
												// The initial is the first character of getSelling's
												// result, uppercased; anything outside A-Z, or an
												// empty name, gives "#".
												sortString = pinyin.substring(0, 1).toUpperCase();
											}
											if (!TextUtils.isEmpty(sortString) && sortString.matches("[A-Z]")) {
												sortModel.sortLetters = sortString.toUpperCase();
											} else {
												sortModel.sortLetters = "#";
											}
										} else {
											sortModel.sortLetters = "#";
										}
										// Added even when the phone query returned no rows, in
										// which case numberList stays empty.
										PERSONAL_CONTACTS.add(sortModel);
									}
								} // if(hasPhoneNum>0)结束
							}
						}
                        cursor.close();
					}
			} catch (Exception e) {
				// An exception ends the loop; contacts added before it stay in the list.
				MLog.i("LocalCall", "Exception = " + e);
				e.printStackTrace();
			}
	}	
}
