/*
 * Fakes the phone's contacts provider for the tests. install fills a static list of contacts and
 * registers the provider under the contacts authority. query tells the app's reads apart by URI
 * path: number filter, phones and, for any other path, contact rows. insert takes the raw-contact
 * inserts and the name and number data rows the app writes. The list is static so that install and
 * the provider instance Robolectric creates share it. Delete and update change nothing.
 */
package com.ixvivik.qihua.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for the tests (authority com.android.contacts): contacts with a name and
 * numbers, answered in the shapes the app reads (Contacts, Phone by contact id, phone lookup,
 * raw contacts), and the inserts the app makes.
 */
public class PhoneBook extends ContentProvider {

    /**
     * Each entry is {id, name, mutable list of numbers}. The id is the entry's position plus one.
     */
    private static final List<Object[]> CONTACTS = new ArrayList<Object[]>();
    /** The phone refuses the app's new contacts (install sets it back to taking them). */
    static boolean refusing;

    /** Registers the provider with the given contacts: name, then its numbers. */
    static void install(String[]... contacts) {
        // Clearing and resetting here keeps one test's contacts or refusal from leaking into the
        // next.
        CONTACTS.clear();
        refusing = false;
        for (String[] contact : contacts) {
            add(contact[0], java.util.Arrays.copyOfRange(contact, 1, contact.length));
        }
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    private static long add(String name, String[] numbers) {
        // Ids come from the list size. A third contact gets id 3, which insert turns back into
        // index 2 by subtracting one.
        long id = CONTACTS.size() + 1;
        // Copied into an ArrayList because Arrays.asList is fixed-size and insert appends numbers
        // to it.
        List<String> list = new ArrayList<String>(java.util.Arrays.asList(numbers));
        CONTACTS.add(new Object[]{id, name, list});
        return id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        // The filter path is checked before the plain phones prefix, which would also match it.
        // The last segment is compared with each stored number exactly, giving one name row per
        // matching contact.
        if (path.startsWith("/data/phones/filter/")) {
            String number = uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            for (Object[] c : CONTACTS) {
                if (((List<String>) c[2]).contains(number)) {
                    cursor.addRow(new Object[]{c[1]});
                }
            }
            return cursor;
        }
        if (path.startsWith("/data/phones")) {
            // With no projection the cursor gets the contact id and number columns.
            String[] columns = projection != null ? projection : new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] c : CONTACTS) {
                // The first selection argument is taken as a contact id. With no arguments, every
                // contact's numbers are returned.
                if (args == null || String.valueOf(c[0]).equals(args[0])) {
                    for (String number : (List<String>) c[2]) {
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            // Each column other than NUMBER is filled with the contact id, one row
                            // per number.
                            row[i] = columns[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? number : c[0];
                        }
                        cursor.addRow(row);
                    }
                }
            }
            return cursor;
        }
        // Any other path is answered with contact rows, filtered by name when an argument is
        // given.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] c : CONTACTS) {
            if (args != null && !c[1].equals(args[0])) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if (column.equals(ContactsContract.Contacts._ID)) {
                    row[i] = c[0];
                } else if (column.equals(ContactsContract.Contacts.HAS_PHONE_NUMBER)) {
                    // HAS_PHONE_NUMBER is 1 for a contact with at least one number, otherwise 0.
                    row[i] = ((List<String>) c[2]).isEmpty() ? 0 : 1;
                } else {
                    // Every other requested column, such as a display name, gets the contact's
                    // name.
                    row[i] = c[1];
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPath().startsWith("/raw_contacts")) {
            // A raw contact insert adds a nameless contact without numbers and returns its id
            // appended to the URI. While refusing it returns null.
            return refusing ? null : ContentUris.withAppendedId(uri, add("", new String[0]));
        }
        // Data rows find their contact by RAW_CONTACT_ID minus one, the reverse of add's
        // numbering.
        Object[] contact = CONTACTS.get(values.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID) - 1);
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
            // A structured-name row sets the contact's name from GIVEN_NAME. Any other data row is
            // stored as a phone number.
            contact[1] = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        } else {
            ((List<String>) contact[2]).add(values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes leave the contacts as they are and report 0 rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
