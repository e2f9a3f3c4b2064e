/*
 * Reads and writes the app's local tables for contacts, chat, calls, conferences, notices,
 * reminders, office flows, favourites and the company file cabinet. Every public method builds an
 * SQL string and runs it through queryList, queryOne, queryCount or execute. A RowReader turns
 * each row into a bean by reading columns by position, so each select list and its reader must
 * stay in the same order. Many readers or callers fill in linked data with further queries, such
 * as the sender of a chat message or the members of a group, so one list can cost one more query
 * per row. The protected helpers, readers and column lists are open to subclasses.
 */
package com.ixvivik.qihua.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.*;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.gesturelock.set.Device;
import com.ixvivik.qihua.soft.AllyMeni.Usershow;

import java.util.*;

/**
 * Main access object of the local database. The database belongs to the native library: every
 * statement goes through QihuaJni.DBExecSql, rows are read by (handle, row, column) and every handle
 * is released. Values are bound into the statement text by bind(), which quotes and escapes them,
 * since the native call takes a single string.
 */
public class DBSevice {

    /**
     * The native library that holds the database; every statement, row count and column read goes
     * through it.
     */
    protected QihuaJni qihuaJni;
    /**
     * Used only to build a DBServiceNews when an approval item points at a news item.
     */
    protected Context context;

    public DBSevice(Context context, String dbName, QihuaJni qihuaJni) {
        this.context = context;
        this.qihuaJni = qihuaJni;
    }

    /** Reads one bean from row {@code row} of a result. */
    protected interface RowReader<T> {
        /**
         * Called once per row, in row order, while the handle is still open; it must not keep the
         * handle, which is released once all rows are read.
         */
        T read(long handle, int row);
    }

    /**
     * Replaces each '?' of the statement with the next value as an SQL literal: numbers as they
     * are, booleans as 1/0, null as NULL, anything else as a quoted string with quotes doubled.
     */
    protected static String bind(String sql, Object... args) {
        // The statement text is copied character by character, and each '?' is replaced with the
        // next value as the text is built.
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c != '?') {
                out.append(c);
                continue;
            }
            // Values are taken in order, one per '?', so the arguments must follow the marks as
            // they appear in the assembled text. A '?' inside a quoted literal in the statement
            // counts as a mark too, a mark with no value left throws
            // ArrayIndexOutOfBoundsException, and spare values are ignored.
            Object value = args[next++];
            if (value == null) {
                out.append("NULL");
            } else if (value instanceof Number) {
                out.append(value);
            } else if (value instanceof Boolean) {
                out.append((Boolean) value ? 1 : 0);
            } else {
                // E.g. bind("where Name = ? and UserID = ?", "it's", 7) gives where Name = 'it''s'
                // and UserID = 7.
                out.append('\'').append(value.toString().replace("'", "''")).append('\'');
            }
        }
        return out.toString();
    }

    /**
     * Runs the bound statement once and copies every row through the reader in order; a zero
     * handle is taken as failure and gives an empty list.
     */
    protected <T> ArrayList<T> queryList(String sql, RowReader<T> reader, Object... args) {
        ArrayList<T> list = new ArrayList<T>();
        long handle = qihuaJni.DBExecSql(bind(sql, args));
        if (handle != 0) {
            int count = qihuaJni.DBGetRecordCount(handle);
            for (int i = 0; i < count; i++) {
                list.add(reader.read(handle, i));
            }
        }
        // Released only after every row has been read, so readers finish their column reads first;
        // readers that run their own queries use their own handles.
        qihuaJni.DBRelease(handle);
        return list;
    }

    /**
     * Reads every row and returns the first, so the statement's order by, and its limit where
     * present, decides which row is returned; no row gives null.
     */
    protected <T> T queryOne(String sql, RowReader<T> reader, Object... args) {
        ArrayList<T> list = queryList(sql, reader, args);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Counts the result's rows rather than reading a value, so callers select a plain column and
     * the row count is the answer; select count(*) would always give 1 here.
     */
    protected int queryCount(String sql, Object... args) {
        long handle = qihuaJni.DBExecSql(bind(sql, args));
        int count = handle == 0 ? 0 : qihuaJni.DBGetRecordCount(handle);
        qihuaJni.DBRelease(handle);
        return count;
    }

    /**
     * True when the library returned a nonzero handle; no row data is read.
     */
    protected boolean execute(String sql, Object... args) {
        long handle = qihuaJni.DBExecSql(bind(sql, args));
        qihuaJni.DBRelease(handle);
        return handle != 0;
    }

    /**
     * The column index is the position in the statement's select list, starting at 0.
     */
    protected String str(long handle, int row, int column) {
        return qihuaJni.DBGetStrValue(handle, row, column);
    }

    protected int integer(long handle, int row, int column) {
        return qihuaJni.DBGetIntValue(handle, row, column);
    }

    // ---- users ----

    private static final String USER_COLUMNS = "UserID, Account, Name, Position, user_icon, user_bigicon, Mobile, Phone1,"
            + " Phone2, Phone3, PhoneExt, Email, Address, Areacode, Gender, CompID, Birthday, Postcode, Note, City,"
            + " CreateTime, UpdateTime, UserRole, UserLevel, UserSerial, surname, InitSpell, FullSpell, firstspell, puDuty,"
            + " SeeFlag, deleted, userstate";

    /**
     * Prefixes each user column with a table alias for joins, e.g. userColumns("u") gives
     * u.UserID, u.Account, and so on; it relies on USER_COLUMNS separating names with exactly ",
     * ".
     */
    private static String userColumns(String alias) {
        return alias + "." + USER_COLUMNS.replace(", ", ", " + alias + ".");
    }

    /** Reads the USER_COLUMNS, in their order, from the row. */
    protected final RowReader<UserInfor> userReader = new RowReader<UserInfor>() {
        @Override
        public UserInfor read(long h, int r) {
            // Reads 33 columns, indexes 0 to 32, and employeeReader continues at 33, so a column
            // added to USER_COLUMNS shifts the join columns read there.
            UserInfor u = new UserInfor();
            u.UserID = integer(h, r, 0);
            u.Account = str(h, r, 1);
            u.Name = str(h, r, 2);
            u.Position = str(h, r, 3);
            u.user_icon = str(h, r, 4);
            u.user_bigicon = str(h, r, 5);
            u.Mobile = str(h, r, 6);
            u.Phone1 = str(h, r, 7);
            u.Phone2 = str(h, r, 8);
            u.Phone3 = str(h, r, 9);
            u.PhoneExt = str(h, r, 10);
            u.Email = str(h, r, 11);
            u.Address = str(h, r, 12);
            u.Areacode = str(h, r, 13);
            u.Gender = integer(h, r, 14);
            u.CompID = integer(h, r, 15);
            u.Birthday = str(h, r, 16);
            u.Postcode = str(h, r, 17);
            u.Note = str(h, r, 18);
            u.City = str(h, r, 19);
            u.CreateTime = str(h, r, 20);
            u.UpdateTime = str(h, r, 21);
            u.UserRole = integer(h, r, 22);
            u.UserLevel = integer(h, r, 23);
            u.UserSerial = integer(h, r, 24);
            u.surname = str(h, r, 25);
            u.InitSpell = str(h, r, 26);
            u.FullSpell = str(h, r, 27);
            u.firstspell = str(h, r, 28);
            u.puDuty = str(h, r, 29);
            u.SeeFlag = integer(h, r, 30);
            u.Deleted = integer(h, r, 31);
            u.userstate = integer(h, r, 32);
            return u;
        }
    };

    /** A user and, after the user columns, the department of one employee row. */
    private final RowReader<UserInfor> employeeReader = new RowReader<UserInfor>() {
        @Override
        public UserInfor read(long h, int r) {
            // Reads the user part first, so EMPLOYEE_SELECT must start with userColumns("u").
            // Columns 33 to 36 are e.DeptID, e.istop, e.SortOrder and e.Position; the last becomes
            // job, while column 3 stays the user's own Position.
            UserInfor u = userReader.read(h, r);
            u.deptid = integer(h, r, 33);
            u.isTop = integer(h, r, 34);
            u.SortOrder = integer(h, r, 35);
            u.job = str(h, r, 36);
            return u;
        }
    };

    public UserInfor getUserInfor(String account) {
        // Exact match on the account; null when no row has it.
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where Account = ?", userReader, account);
    }

    public UserInfor getUserInfor(int userId) {
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where UserID = ?", userReader, userId);
    }

    /** By account or by user id written as text; disabled users are found too. */
    public UserInfor getUserInfor(String accountOrId, boolean flag) {
        // The id is compared as text, so one string can match either column: "1024" finds UserID
        // 1024 or an account named 1024. The same string is bound to both marks.
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where Account = ? or cast(UserID as text) = ?",
                userReader, accountOrId, accountOrId);
    }

    /** By login name: the mobile number or the account. */
    public UserInfor getUserInforByMobile(String mobile) {
        // The same value is bound twice, once for each column, so whichever of the two was typed
        // finds the user.
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where Mobile = ? or Account = ?",
                userReader, mobile, mobile);
    }

    /** The colleague that a phone number belongs to, whichever of the numbers it is. */
    public UserInfor getUserByMobel(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        // Normalizes the number first: spaces and dashes are removed and a leading +86 is cut off,
        // so "+86 10-1234" becomes 101234.
        String number = phoneNumber.replace(" ", "").replace("-", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        // Only Phone1 is compared with its stored dashes removed; Mobile, Phone2, Phone3 and
        // PhoneExt must equal the normalized number as stored. Deleted users are never matched.
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where deleted = 0 and (Mobile = ? or"
                        + " replace(Phone1, '-', '') = ? or Phone2 = ? or Phone3 = ? or PhoneExt = ?)",
                userReader, number, number, number, number, number);
    }

    public ArrayList<UserInfor> getAllUserInfor() {
        // Visible users that are not deleted, sorted by their full pinyin.
        return queryList("select " + USER_COLUMNS + " from qihua_userinfo where SeeFlag = 1 and deleted = 0 order by FullSpell",
                userReader);
    }

    public ArrayList<UserInfor> getAllEmpoyeesList(int compId) {
        // Keeps only users that have at least one visible, undeleted employee row, that is, users
        // placed in some department; the result is sorted by UserID.
        return queryList("select " + USER_COLUMNS + " from qihua_userinfo where SeeFlag = 1 and deleted = 0 and UserID in"
                + " (select UserID from qihua_employees where SeeFlag = 1 and deleted = 0) order by UserID", userReader);
    }

    public ArrayList<UserInfor> getFIndUserInfor(String keyword) {
        return getFIndUserInfor(keyword, false);
    }

    /** Colleagues whose name, pinyin, account or one of the numbers contains the keyword. */
    public ArrayList<UserInfor> getFIndUserInfor(String keyword, boolean hideDisabled) {
        // A null keyword becomes %%, which lists every visible user, and spaces around the keyword
        // are trimmed; with hideDisabled only users with userstate 0 are kept. The like pattern is
        // bound eight times, once per searched column.
        String like = "%" + (keyword == null ? "" : keyword.trim()) + "%";
        return queryList("select " + USER_COLUMNS + " from qihua_userinfo where SeeFlag = 1 and deleted = 0"
                        + (hideDisabled ? " and userstate = 0" : "")
                        + " and (Name like ? or FullSpell like ? or InitSpell like ? or Account like ? or Mobile like ?"
                        + " or Phone1 like ? or Phone2 like ? or Phone3 like ?) order by FullSpell",
                userReader, like, like, like, like, like, like, like, like);
    }

    /** The surnames of the colleagues whose surname's pinyin starts with the letter (firstspell). */
    public ArrayList<String> getFirstNameByLetter(String letter) {
        // Both sides are upper-cased, so "a" and "A" give the same surnames, and distinct lists
        // each surname once.
        return queryList("select distinct surname from qihua_userinfo where SeeFlag = 1 and deleted = 0"
                + " and upper(firstspell) = upper(?)", new RowReader<String>() {
            @Override
            public String read(long h, int r) {
                return str(h, r, 0);
            }
        }, letter);
    }

    // ---- departments ----

    private static final String DEPT_COLUMNS = "DeptID, ParentID, Deptname, SortOrder, istop, Deleted, CompID, Notes, Leader,"
            + " CreateTime, Datetime";

    private final RowReader<Department> deptReader = new RowReader<Department>() {
        @Override
        public Department read(long h, int r) {
            // CreateTime and Datetime are read as ints here, unlike the text times of the other
            // tables.
            Department d = new Department();
            d.DeptID = integer(h, r, 0);
            d.ParentID = integer(h, r, 1);
            d.Deptname = str(h, r, 2);
            d.SortOrder = integer(h, r, 3);
            d.isTop = integer(h, r, 4);
            d.Deleted = integer(h, r, 5);
            d.CompID = integer(h, r, 6);
            d.Notes = str(h, r, 7);
            d.Leader = str(h, r, 8);
            d.CreateTime = integer(h, r, 9);
            d.Datetime = integer(h, r, 10);
            return d;
        }
    };

    /**
     * Pinned departments come first, the most recently pinned of them first. topTime gives NULL
     * for the others, so they tie there and fall through to SortOrder.
     */
    private static final String DEPT_ORDER = " order by istop desc, case when istop = 1 then topTime end desc, SortOrder";

    /** Fills the list with every visible department, parents first. */
    public void getDepartment(int parentId, int level, int flag, ArrayList<Department> out) {
        // Takes every visible department in one query, ordered by ParentID so that siblings sit
        // together in display order, and appends them to out, which keeps anything it already
        // held.
        out.addAll(queryList("select " + DEPT_COLUMNS + " from qihua_department where Deleted = 0 and SeeFlag = 1"
                + " order by ParentID, istop desc, case when istop = 1 then topTime end desc, SortOrder", deptReader));
    }

    /** The top-level departments, each with its members and sub-departments filled in, as the pickers expand them. */
    public ArrayList<Department> getAllParrentDepartment() {
        // Each top department is then filled in recursively by fillDepartment.
        ArrayList<Department> tops = queryList("select " + DEPT_COLUMNS + " from qihua_department where ParentID = 0"
                + " and Deleted = 0 and SeeFlag = 1" + DEPT_ORDER, deptReader);
        for (Department top : tops) {
            // NODE is the depth in the tree: 1 at the top and one more for each level down.
            top.NODE = 1;
            fillDepartment(top);
        }
        return tops;
    }

    /**
     * Sets the department's members and children, then recurses into each child with a back link
     * and its depth. It makes two queries per department, so a tree of 50 departments costs 100
     * queries.
     */
    private void fillDepartment(Department dept) {
        dept.users = getUSerInDept(dept.DeptID);
        dept.childDepts = getUserDepartmentNext(dept.DeptID);
        for (Department child : dept.childDepts) {
            child.parrentDept = dept;
            child.NODE = dept.NODE + 1;
            fillDepartment(child);
        }
    }

    public ArrayList<Department> getUserDepartmentNext(int deptId) {
        return queryList("select " + DEPT_COLUMNS + " from qihua_department where ParentID = ? and Deleted = 0 and SeeFlag = 1"
                + DEPT_ORDER, deptReader, deptId);
    }

    public ArrayList<Department> getUserDept(int userId) {
        // The columns that qihua_employees also has are prefixed with d., so the join reads the
        // department's own values. Rows are sorted by the employee row's SortOrder first.
        return queryList("select " + DEPT_COLUMNS.replace("DeptID", "d.DeptID").replace("SortOrder", "d.SortOrder")
                        .replace("istop", "d.istop").replace("Deleted", "d.Deleted")
                        + " from qihua_department d, qihua_employees e where e.DeptID = d.DeptID and e.UserID = ?"
                        + " and e.deleted = 0 and e.SeeFlag = 1 and d.Deleted = 0 order by e.SortOrder, d.SortOrder",
                deptReader, userId);
    }

    /**
     * One row per employee row, so a user placed in two departments appears twice unless the
     * caller narrows it to one department.
     */
    private static final String EMPLOYEE_SELECT = "select " + userColumns("u") + ", e.DeptID, e.istop, e.SortOrder, e.Position"
            + " from qihua_userinfo u, qihua_employees e where e.UserID = u.UserID and u.SeeFlag = 1 and u.deleted = 0"
            + " and e.SeeFlag = 1 and e.deleted = 0";

    /** The direct members of a department, pinned ones first. */
    public ArrayList<UserInfor> getUSerInDept(int deptId) {
        // Members are sorted by the pinned flag, pin time and SortOrder of their employee row, in
        // the same way as DEPT_ORDER sorts departments.
        return queryList(EMPLOYEE_SELECT + " and e.DeptID = ? order by e.istop desc,"
                + " case when e.istop = 1 then e.topTime end desc, e.SortOrder", employeeReader, deptId);
    }

    /** The members of a department and of all departments below it, each user once. */
    public ArrayList<UserInfor> getAllUserInDept(int deptId) {
        // A breadth-first walk: depts grows while it is read by index, so children appended in the
        // loop are visited too. E.g. 5 with children 8 and 9, where 9 has child 12, gives [5, 8,
        // 9, 12].
        ArrayList<Integer> depts = new ArrayList<Integer>();
        depts.add(deptId);
        for (int i = 0; i < depts.size(); i++) {
            for (Department child : getUserDepartmentNext(depts.get(i))) {
                depts.add(child.DeptID);
            }
        }
        ArrayList<UserInfor> users = new ArrayList<UserInfor>();
        // A user found in several departments of the subtree is kept once, at the first department
        // reached, which is the one nearest the top.
        HashSet<Integer> seen = new HashSet<Integer>();
        for (int dept : depts) {
            for (UserInfor user : getUSerInDept(dept)) {
                if (seen.add(user.UserID)) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /** The job title of the user in that department. */
    public String getUserJob(int userId, int deptId) {
        String job = queryOne("select Position from qihua_employees where UserID = ? and DeptID = ?", new RowReader<String>() {
            @Override
            public String read(long h, int r) {
                return str(h, r, 0);
            }
        }, userId, deptId);
        // No row for that user in that department gives "" instead of null.
        return job == null ? "" : job;
    }

    /** Every department of the user with its full path, one per line. */
    public String getUserDeptStrAll(int userId) {
        StringBuilder text = new StringBuilder();
        for (Department dept : getUserDept(userId)) {
            // Separators go only between entries, so there is no trailing newline, and a user
            // without departments gives "".
            if (text.length() > 0) {
                text.append("\n");
            }
            // The full path text comes from the native library, by department id.
            text.append(qihuaJni.GetDepartmentDisplayAll(dept.DeptID));
        }
        return text.toString();
    }

    /** The names of the user's departments, without their paths. */
    public String getUserDeptStrDisplay(int userId) {
        StringBuilder text = new StringBuilder();
        for (Department dept : getUserDept(userId)) {
            if (text.length() > 0) {
                // Names are separated by single spaces; no departments give "".
                text.append(" ");
            }
            text.append(dept.Deptname);
        }
        return text.toString();
    }

    // ---- phone-book copy (Qihua_LocalCall) ----

    private final RowReader<UserInfor> localContactReader = new RowReader<UserInfor>() {
        @Override
        public UserInfor read(long h, int r) {
            UserInfor u = new UserInfor();
            u.Account = str(h, r, 0);
            // number holds every number of the contact, joined by commas: Mobile takes the first
            // and Phone1 the whole list, so "a,b" gives Mobile a. The contact id is read into
            // Account.
            u.Mobile = str(h, r, 1).split(",")[0];
            u.Phone1 = str(h, r, 1);
            u.Name = str(h, r, 2);
            u.firstspell = str(h, r, 3);
            // Marks the entry as a phone-book contact, and the index letter of column 3 goes into
            // firstspell.
            u.isInCompany = 1;
            return u;
        }
    };

    public void clearQihua_LocalCall() {
        execute("delete from Qihua_LocalCall");
    }

    /** Copies the phone book (the contacts cursor: _ID, DISPLAY_NAME, HAS_PHONE_NUMBER, SORT_KEY_PRIMARY) into Qihua_LocalCall. */
    public void setContactDatas(QIhuaAPP app, DBSevice dbSevice, Cursor contacts) {
        ContentResolver resolver = app.getContentResolver();
        try {
            while (contacts.moveToNext()) {
                String id = contacts.getString(0);
                String name = contacts.getString(1);
                // Contacts without a phone number are skipped before any phone query is made.
                if (contacts.getInt(2) == 0) {
                    continue;
                }
                StringBuilder numbers = new StringBuilder();
                // Runs one phone query per contact, matching CONTACT_ID to the contact's _ID.
                Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                if (phones != null) {
                    while (phones.moveToNext()) {
                        if (numbers.length() > 0) {
                            numbers.append(",");
                        }
                        // Spaces are removed and the numbers are joined by commas, the separator
                        // that localContactReader splits on.
                        numbers.append(phones.getString(0).replace(" ", ""));
                    }
                    // Closed after its rows are read, before the next contact.
                    phones.close();
                }
                // A contact whose phone query returned no rows is not copied.
                if (numbers.length() == 0) {
                    continue;
                }
                String sortKey = contacts.getString(3);
                // The index letter is the sort key's first character, upper-cased with Locale.ROOT
                // so the device language does not change it; e.g. "zhang" gives Z, and anything
                // outside A to Z, such as a digit, is filed under #.
                String letter = TextUtils.isEmpty(sortKey) ? "#" : sortKey.substring(0, 1).toUpperCase(Locale.ROOT);
                if (letter.charAt(0) < 'A' || letter.charAt(0) > 'Z') {
                    letter = "#";
                }
                // The insert runs through the dbSevice argument's execute, not through this
                // object.
                dbSevice.execute("insert into Qihua_LocalCall (id, number, name, litter) values (?, ?, ?, ?)",
                        id, numbers.toString(), name, letter);
            }
        } finally {
            // The contacts cursor is closed in every case, errors included, so the caller must not
            // use it afterwards.
            contacts.close();
        }
    }

    public UserInfor getLocalContactFromQihua_LocalCall(String account) {
        // The account argument is matched against the stored contact id.
        return queryOne("select id, number, name, litter from Qihua_LocalCall where id = ?", localContactReader, account);
    }

    /** Phone-book contacts whose name or number contains the keyword. */
    public ArrayList findUserContact(String keyword) {
        // A null keyword lists every copied contact. The keyword is matched against the name or
        // the comma-joined numbers, and the rows are sorted by index letter, then by name.
        String like = "%" + (keyword == null ? "" : keyword.trim()) + "%";
        return queryList("select id, number, name, litter from Qihua_LocalCall where name like ? or number like ? order by litter, name",
                localContactReader, like, like);
    }

    // ---- lock-screen notices (Qihua_LocalNotication) ----

    public void clearQihua_LocalNotication() {
        // Empties the lock-screen list.
        execute("delete from Qihua_LocalNotication");
    }

    /** Keeps one row per item: a newer notice of the same item replaces the older one. */
    public void instertToQihua_LocalNotication(MessageNotice notice) {
        // Matching uses type and msgid together, so the same msgid with another type is kept.
        execute("delete from Qihua_LocalNotication where type = ? and msgid = ?", notice.type, notice.msgid);
        execute("insert into Qihua_LocalNotication (msgid, type, senduser, subject, senddate, gid) values (?, ?, ?, ?, ?, ?)",
                notice.msgid, notice.type, notice.senduser, notice.subject, notice.senddate, notice.gid);
    }

    /** The lock-screen list, newest first. */
    public ArrayList<MessageNotice> getAllNoticeFromQihua_LocalNotication() {
        return queryList("select msgid, type, senduser, subject, senddate, gid from Qihua_LocalNotication order by ID desc",
                new RowReader<MessageNotice>() {
                    @Override
                    public MessageNotice read(long h, int r) {
                        MessageNotice n = new MessageNotice();
                        n.msgid = integer(h, r, 0);
                        n.type = integer(h, r, 1);
                        n.senduser = str(h, r, 2);
                        n.subject = str(h, r, 3);
                        n.senddate = str(h, r, 4);
                        n.gid = integer(h, r, 5);
                        return n;
                    }
                });
    }

    // ---- contacts: call log ----

    private static final String CALL_COLUMNS = "ID, calluser, callname, callnumber, calltime, duration, status, Outcall,"
            + " videoflag, topstn";

    /** Reads the CALL_COLUMNS, then (column 10) the number of calls of the row's group, 1 where nothing is grouped. */
    private final RowReader<Call> callReader = new RowReader<Call>() {
        @Override
        public Call read(long h, int r) {
            Call c = new Call();
            c.ID = integer(h, r, 0);
            c.calluser = str(h, r, 1);
            c.callname = str(h, r, 2);
            c.callnumber = str(h, r, 3);
            c.calltime = str(h, r, 4);
            c.duration = integer(h, r, 5);
            c.status = integer(h, r, 6);
            c.Outcall = integer(h, r, 7);
            c.videoflag = integer(h, r, 8);
            c.topstn = integer(h, r, 9);
            // Column 10 comes from the statement: a per-peer count in dataGetCallList, the literal
            // 1 elsewhere, so every select read with callReader must supply an eleventh column.
            c.count = integer(h, r, 10);
            return c;
        }
    };

    /**
     * Makes one user query per call; a peer with no user row leaves userInfor null.
     */
    private ArrayList<Call> withUsers(ArrayList<Call> calls) {
        for (Call call : calls) {
            call.userInfor = getUserInfor(call.calluser);
        }
        return calls;
    }

    /** One row per peer: that peer's latest call and the number of calls, the most recent peer first. */
    public ArrayList<Call> dataGetCallList() {
        // For each call row a, one correlated subquery keeps the row only if it has its peer's
        // highest ID, and another counts all calls with that peer. E.g. three calls with one peer
        // give one row, the latest, with count 3.
        return withUsers(queryList("select " + CALL_COLUMNS + ", (select count(*) from qihua_call b where b.calluser = a.calluser)"
                + " from qihua_call a where a.ID = (select max(ID) from qihua_call b where b.calluser = a.calluser)"
                + " order by a.ID desc", callReader));
    }

    /** The recent-contacts list: the same grouping as dataGetCallList. */
    public ArrayList<Call> dataGetCallListCopy() {
        return dataGetCallList();
    }

    /** Every call with one peer, newest first. */
    public ArrayList<Call> GetUserCallList(String calluser) {
        // The literal 1 fills column 10, since nothing is grouped.
        return withUsers(queryList("select " + CALL_COLUMNS + ", 1 from qihua_call where calluser = ? order by ID desc",
                callReader, calluser));
    }

    /** The latest call with one peer, or null. */
    public Call GetCallByCallUser(String calluser) {
        // Sorting by ID descending with limit 1 leaves only the latest call.
        return queryOne("select " + CALL_COLUMNS + ", 1 from qihua_call where calluser = ? order by ID desc limit 1",
                callReader, calluser);
    }

    /** The latest call to or from a number, or null. */
    public Call GetCallByCallNumber(String number) {
        return queryOne("select " + CALL_COLUMNS + ", 1 from qihua_call where callnumber = ? order by ID desc limit 1",
                callReader, number);
    }

    /** Sets the status of one call, and its duration unless that is -1. */
    public void updateCallState(int callId, int duration, int status) {
        // -1 leaves the stored duration as it is; any other value, 0 included, is written.
        if (duration == -1) {
            execute("update qihua_call set status = ? where ID = ?", status, callId);
        } else {
            execute("update qihua_call set duration = ?, status = ? where ID = ?", duration, status, callId);
        }
    }

    /** The latest call with the number was an incoming one (CallLog.Calls.INCOMING_TYPE). */
    public void updateIncomingCallState(String number) {
        // Only the newest row with that number changes: it is set to Outcall 0 with status 1. When
        // no call has the number, no row changes.
        execute("update qihua_call set Outcall = 0, status = 1 where ID = (select max(ID) from qihua_call where callnumber = ?)",
                number);
    }

    /** Deletes every call with one peer. */
    public void DeleteCallphone(String calluser) {
        execute("delete from qihua_call where calluser = ?", calluser);
    }

    // ---- settings and account ----

    /** 清空记录: every chat message. */
    public void DeleteMessage() {
        // No where clause, so service entries and every conversation go too.
        execute("DELETE FROM qihua_chat");
    }

    /** 清空记录: the whole call log. */
    public void DeleteCallphone() {
        execute("DELETE FROM qihua_call");
    }

    /** 清空记录: every phone conference with its members. */
    public void DeleteMeeTing() {
        execute("DELETE FROM qihua_meeting_member");
        execute("DELETE FROM qihua_meeting");
    }

    /** The devices that logged into the account (written by the library on GetLoginDevice), latest first. */
    public ArrayList<Device> getDeviceList() {
        return queryList("SELECT DevType, DeviceID, MBrand, MModel, MClientV, PClientV, PWinInfo, LoginTime, ISBlack"
                + " FROM qihua_device ORDER BY LoginTime DESC", new RowReader<Device>() {
            @Override
            public Device read(long h, int row) {
                // DevType and ISBlack are read as ints, the other columns as text.
                Device device = new Device();
                device.DevType = integer(h, row, 0);
                device.DeviceID = str(h, row, 1);
                device.MBrand = str(h, row, 2);
                device.MModel = str(h, row, 3);
                device.MClientV = str(h, row, 4);
                device.PClientV = str(h, row, 5);
                device.PWinInfo = str(h, row, 6);
                device.LoginTime = str(h, row, 7);
                device.ISBlack = integer(h, row, 8);
                return device;
            }
        });
    }

    // ---- messaging: chat messages, discussion groups, common groups ----

    private static final String CHAT_COLUMNS = "ID, msgid, sendtime, crtime, fromuser, touser, totype, msgtype, issend,"
            + " sendfail, seeflag, filesize, deviceType, content, filepath, localpath, duration, MessageCont, account,"
            + " unzipflag, unzipurl, isservice, servicetype, localsend, imageSize";

    /** Reads the CHAT_COLUMNS, in their order, and the sender's user record. */
    private final RowReader<Message> chatReader = new RowReader<Message>() {
        @Override
        public Message read(long h, int r) {
            // Costs one more user query per message; a sender with no user row leaves userInfor
            // null.
            Message m = readChatRow(h, r);
            m.userInfor = getUserInfor(m.fromuser);
            return m;
        }
    };

    /**
     * Reads the 25 CHAT_COLUMNS by index. GetNewMessageList puts an unread count where MessageCont
     * stands, so column 17 must stay MessageCont's position.
     */
    private Message readChatRow(long h, int r) {
        Message m = new Message();
        m.ID = integer(h, r, 0);
        m.msgid = integer(h, r, 1);
        m.sendtime = str(h, r, 2);
        m.crtime = str(h, r, 3);
        m.fromuser = str(h, r, 4);
        m.touser = str(h, r, 5);
        m.totype = integer(h, r, 6);
        m.msgtype = integer(h, r, 7);
        m.issend = integer(h, r, 8);
        m.sendfail = integer(h, r, 9);
        m.seeflag = integer(h, r, 10);
        m.filesize = integer(h, r, 11);
        m.deviceType = integer(h, r, 12);
        m.content = str(h, r, 13);
        m.filepath = str(h, r, 14);
        m.localpath = str(h, r, 15);
        m.duration = str(h, r, 16);
        m.MessageCont = integer(h, r, 17);
        m.account = str(h, r, 18);
        m.unzipflag = integer(h, r, 19);
        m.unzipurl = str(h, r, 20);
        m.isservice = integer(h, r, 21);
        m.servicetype = integer(h, r, 22);
        m.localsend = integer(h, r, 23);
        m.imageSize = str(h, r, 24);
        return m;
    }

    /** The messages of one conversation: a one-to-one chat between me and peer. */
    private static final String USER_CHAT = " from qihua_chat where isservice = 0 and totype = 0"
            + " and ((fromuser = ? and touser = ?) or (fromuser = ? and touser = ?))";

    /** The messages of a group chat. */
    private static final String GROUP_CHAT = " from qihua_chat where isservice = 0 and totype = 1 and touser = ?";

    public void DeleteGroupMessageId(String groupAccount) {
        // Only the group's chat messages go; service entries stay.
        execute("delete" + GROUP_CHAT, groupAccount);
    }

    /** Removes a service entry of the conversation list. */
    public void DeleteServiceMessage(Integer msgid) {
        // Only service entries match; chat messages with the same msgid stay.
        execute("delete from qihua_chat where isservice = 1 and msgid = ?", msgid);
    }

    /** Clears a one-to-one history; the two accounts may come in either order. */
    public void DeleteUserMessageId(String me, String peer) {
        // The values follow USER_CHAT's marks, me, peer, peer, me, so both directions of the chat
        // are covered.
        execute("delete" + USER_CHAT, me, peer, peer, me);
    }

    private static final String GROUP_COLUMNS = "GroupID, GroupAccount, Groupname, UserAccount, Bulletin";

    /** A discussion group with the avatars of its members. */
    private final RowReader<ChatGroup> groupReader = new RowReader<ChatGroup>() {
        @Override
        public ChatGroup read(long h, int r) {
            ChatGroup g = new ChatGroup();
            g.GroupID = integer(h, r, 0);
            g.GroupAccount = str(h, r, 1);
            g.Groupname = str(h, r, 2);
            // UserAccount is read as an int and later turned into text for the owner ordering.
            g.UserAccount = integer(h, r, 3);
            g.Bulletin = str(h, r, 4);
            return g;
        }
    };

    /**
     * A null group is passed through. Otherwise the avatars are taken in member order, owner
     * first, with one member query per group.
     */
    private ChatGroup withImages(ChatGroup group) {
        if (group != null) {
            group.images = new ArrayList<String>();
            // UserAccount goes in as text because GROUP_MEMBER_ORDER compares it with cast(UserID
            // as text).
            for (UserInfor member : GetChatGroupAllPerson(group.GroupID, "" + group.UserAccount)) {
                group.images.add(member.user_icon);
            }
        }
        return group;
    }

    /** The discussion groups the user is in, newest first. */
    public ArrayList<ChatGroup> GetAllChatGroup() {
        ArrayList<ChatGroup> groups = queryList("select " + GROUP_COLUMNS + " from qihua_chatgroup order by GroupID desc",
                groupReader);
        for (ChatGroup group : groups) {
            // Fills each group's images in place in the returned list.
            withImages(group);
        }
        return groups;
    }

    public ChatGroup GetChatGroup(int groupId) {
        return withImages(queryOne("select " + GROUP_COLUMNS + " from qihua_chatgroup where GroupID = ?", groupReader, groupId));
    }

    public ChatGroup GetChatGroupAccont(String groupAccount) {
        return withImages(queryOne("select " + GROUP_COLUMNS + " from qihua_chatgroup where GroupAccount = ?", groupReader,
                groupAccount));
    }

    /** Members of a group, the manager (owner, a UserID) first, then in the order they joined. */
    private static final String GROUP_MEMBERS = "select " + userColumns("u") + " from qihua_userinfo u, qihua_chatgroup_member m"
            + " where m.UserID = u.UserID and m.GroupID = ?";

    /**
     * The sort key is 0 for the owner's row and 1 for every other, then the join order; the owner
     * is bound as text, so "15" puts UserID 15 first.
     */
    private static final String GROUP_MEMBER_ORDER = " order by case when cast(u.UserID as text) = ? then 0 else 1 end, m.SortOrder";

    public ArrayList<UserInfor> GetChatGroupAllPerson(int groupId, String owner) {
        // groupId goes to the join's mark and owner to the order by mark.
        return queryList(GROUP_MEMBERS + GROUP_MEMBER_ORDER, userReader, groupId, owner);
    }

    public int GetChatGroupCount(int groupId) {
        // Counts the member rows of the group.
        return queryCount("select UserID from qihua_chatgroup_member where GroupID = ?", groupId);
    }

    /** The members shown in the settings grid: twelve at most, from fromIndex on. */
    public ArrayList<UserInfor> GetChatGroupPerson(int groupId, String owner, int fromIndex) {
        // The offset is bound last, as it comes after limit in the text; fromIndex 12 gives the
        // 13th to 24th members in that order.
        return queryList(GROUP_MEMBERS + GROUP_MEMBER_ORDER + " limit 12 offset ?", userReader, groupId, owner, fromIndex);
    }

    /** One page (20) of the members whose name, pinyin or account contains the keyword ("" = all). */
    public ArrayList<UserInfor> searchChatGroupPerson(int groupId, String owner, int fromIndex, String keyword) {
        String like = "%" + (keyword == null ? "" : keyword.trim()) + "%";
        // The keyword marks come before the order mark in the text, so the values run groupId,
        // four likes, owner, fromIndex.
        return queryList(GROUP_MEMBERS + " and (u.Name like ? or u.FullSpell like ? or u.InitSpell like ? or u.Account like ?)"
                + GROUP_MEMBER_ORDER + " limit 20 offset ?", userReader, groupId, like, like, like, like, owner, fromIndex);
    }

    /** Member UserIDs as text. */
    public List<String> GetUserIdInChatGroup(int groupId) {
        // Ids are read as text, in join order.
        return queryList("select UserID from qihua_chatgroup_member where GroupID = ? order by SortOrder", new RowReader<String>() {
            @Override
            public String read(long h, int r) {
                return str(h, r, 0);
            }
        }, groupId);
    }

    private final RowReader<ComGroup> comGroupReader = new RowReader<ComGroup>() {
        @Override
        public ComGroup read(long h, int r) {
            ComGroup g = new ComGroup();
            g.GroupID = integer(h, r, 0);
            g.Groupname = str(h, r, 1);
            return g;
        }
    };

    /** Fills the members of a common group; colleagues carry their user record. */
    private ComGroup withMembers(final ComGroup group) {
        // A null group is passed through unchanged.
        if (group != null) {
            group.GroupMembers = queryList("select Account, Name, isInCompany from qihua_comgroup_member where GroupID = ?"
                    + " order by SortOrder", new RowReader<CommonContact>() {
                @Override
                public CommonContact read(long h, int r) {
                    CommonContact c = new CommonContact();
                    c.Account = str(h, r, 0);
                    c.Name = str(h, r, 1);
                    c.isInCompany = integer(h, r, 2);
                    // Each contact is tied to the group it was read for.
                    c.GroupId = group.GroupID;
                    return c;
                }
            }, group.GroupID);
            for (CommonContact c : group.GroupMembers) {
                // isInCompany 0 marks a colleague, whose user row is looked up; other contacts
                // keep only Account and Name.
                if (c.isInCompany == 0) {
                    c.userInfor = getUserInfor(c.Account);
                }
            }
        }
        return group;
    }

    public ArrayList<ComGroup> getComGroups() {
        // Each group then gets its members, with one query per group plus one per colleague.
        ArrayList<ComGroup> groups = queryList("select GroupID, Groupname from qihua_comgroup order by GroupID", comGroupReader);
        for (ComGroup group : groups) {
            withMembers(group);
        }
        return groups;
    }

    public ComGroup getCommGroupById(int groupId) {
        return withMembers(queryOne("select GroupID, Groupname from qihua_comgroup where GroupID = ?", comGroupReader, groupId));
    }

    public int getLastMsgId(String account) {
        // An account without a conversation row gives 0.
        Integer id = queryOne("select lastMsgId from qihua_conversation where account = ?", new RowReader<Integer>() {
            @Override
            public Integer read(long h, int r) {
                return integer(h, r, 0);
            }
        }, account);
        return id == null ? 0 : id;
    }

    public void updateLastMsgId(String account, Integer msgId) {
        // insert or replace writes the pair for the account.
        execute("insert or replace into qihua_conversation (account, lastMsgId) values (?, ?)", account, msgId);
    }

    /** A page of a one-to-one history, newest first. */
    public ArrayList<Message> GetListUserMessge(String me, String peer, int pageNo, int pageSize, int extraOffset) {
        // pageNo counts from 0, and offset = pageNo * pageSize + extraOffset; e.g. page 2 of 20
        // with extraOffset 3 skips 43 messages.
        return queryList("select " + CHAT_COLUMNS + USER_CHAT + " order by ID desc limit ? offset ?", chatReader,
                me, peer, peer, me, pageSize, pageNo * pageSize + extraOffset);
    }

    /** A page of a group history, newest first. */
    public ArrayList<Message> GetListUserMessge(String groupAccount, int pageNo, int pageSize, int extraOffset) {
        // The same paging for a group: groupAccount, then limit, then offset.
        return queryList("select " + CHAT_COLUMNS + GROUP_CHAT + " order by ID desc limit ? offset ?", chatReader,
                groupAccount, pageSize, pageNo * pageSize + extraOffset);
    }

    /**
     * Text messages (msgtype 0) match on content and file messages (msgtype 5) on filepath; the
     * results run oldest first.
     */
    private static final String SEARCH = " and ((msgtype = 0 and content like ?) or (msgtype = 5 and filepath like ?)) order by ID";

    /** Texts and file names of a one-to-one history that contain the keyword. */
    public ArrayList<Message> GetListUserSeachMessge(String me, String peer, String keyword) {
        // A null keyword is joined in as the text null, so only messages containing that word
        // match.
        String like = "%" + keyword + "%";
        return queryList("select " + CHAT_COLUMNS + USER_CHAT + SEARCH, chatReader, me, peer, peer, me, like, like);
    }

    public ArrayList<Message> GetListUserSeachMessge(String groupAccount, String keyword) {
        String like = "%" + keyword + "%";
        return queryList("select " + CHAT_COLUMNS + GROUP_CHAT + SEARCH, chatReader, groupAccount, like, like);
    }

    /** The recent conversations, one per peer or group, for the forward picker; fromuser is the peer. */
    public ArrayList<Message> getMessageNewContact() {
        ArrayList<Message> list = new ArrayList<Message>();
        // Picks the newest message per account, leaving out service entries and msgtype 9.
        // readChatRow is used instead of chatReader because the user is looked up by account
        // below.
        for (Message m : queryList("select " + CHAT_COLUMNS + " from qihua_chat where ID in (select max(ID) from qihua_chat"
                + " where isservice = 0 and msgtype <> 9 group by account) order by ID desc", new RowReader<Message>() {
            @Override
            public Message read(long h, int r) {
                return readChatRow(h, r);
            }
        })) {
            // A group conversation whose group row is gone is dropped.
            if (m.totype == 1) {
                m.chatGroup = GetChatGroupAccont(m.account);
                if (m.chatGroup == null) {
                    continue;
                }
            } else {
                // fromuser is set to the account so that callers read it as the peer; a chat whose
                // peer has no user row is dropped.
                m.fromuser = m.account;
                m.userInfor = getUserInfor(m.account);
                if (m.userInfor == null) {
                    continue;
                }
            }
            list.add(m);
        }
        return list;
    }

    /**
     * The conversation list: the newest message of each chat and each service entry, newest
     * first, with MessageCont the number of unread messages that others sent.
     */
    public ArrayList<Message> GetNewMessageList(String me) {
        ArrayList<Message> list = new ArrayList<Message>();
        // Column 17 is replaced by a subquery that counts unseen messages in the same conversation
        // (same isservice, account and servicetype) not sent by me; me binds its only mark. E.g. 3
        // unseen from the peer and 1 unseen of mine give MessageCont 3.
        for (Message m : queryList("select " + CHAT_COLUMNS.replace(", MessageCont,", ", (select count(*) from qihua_chat u"
                + " where u.isservice = c.isservice and u.account = c.account and u.servicetype = c.servicetype"
                + " and u.seeflag = 0 and u.fromuser <> ?),") + " from qihua_chat c where ID in (select max(ID) from qihua_chat"
                + " group by isservice, account, servicetype) order by ID desc", new RowReader<Message>() {
            @Override
            public Message read(long h, int r) {
                return readChatRow(h, r);
            }
        }, me)) {
            // A group chat needs its group row, or it is dropped; userInfor is the sender of the
            // newest message.
            if (m.isservice == 0 && m.totype == 1) {
                m.chatGroup = GetChatGroupAccont(m.account);
                if (m.chatGroup == null) {
                    continue;
                }
                m.userInfor = getUserInfor(m.fromuser);
            } else if (m.isservice == 0) {
                // For a one-to-one chat the peer is looked up by account or id. A peer with no
                // user row gets a minimal record, named by its account and marked deleted, so the
                // chat still shows; service entries get no user.
                m.userInfor = getUserInfor(m.account, true);
                if (m.userInfor == null) {
                    m.userInfor = new UserInfor();
                    m.userInfor.Account = m.account;
                    m.userInfor.Name = m.account;
                    m.userInfor.Deleted = 1;
                }
            }
            list.add(m);
        }
        return list;
    }

    /** The messages of a conversation after lastId, newest first; kind 1 one-to-one, 2 group. */
    public Collection<? extends Message> GetUnReadMessges(String me, String peerOrGroup, int lastId, int kind) {
        // Kind 2 reads a group; any other kind, not only 1, is read as a one-to-one chat.
        if (kind == 2) {
            return queryList("select " + CHAT_COLUMNS + GROUP_CHAT + " and ID > ? order by ID desc", chatReader,
                    peerOrGroup, lastId);
        }
        return queryList("select " + CHAT_COLUMNS + USER_CHAT + " and ID > ? order by ID desc", chatReader,
                me, peerOrGroup, peerOrGroup, me, lastId);
    }

    public Message GetUserMessage(int id) {
        return queryOne("select " + CHAT_COLUMNS + " from qihua_chat where ID = ?", chatReader, id);
    }

    public Message GetUserMessage(Integer id) {
        // A null id looks up ID 0.
        return GetUserMessage(id == null ? 0 : id.intValue());
    }

    /** Keeps where a downloaded file of a message (server id msgid) was saved. */
    public void saveMessageLocalPath(Integer msgid, String fromuser, String touser, String localPath) {
        // Every row with that msgid between those two accounts gets the path.
        execute("update qihua_chat set localpath = ? where msgid = ? and fromuser = ? and touser = ?", localPath, msgid,
                fromuser, touser);
    }

    public void updateAllMessageListSeeFlagRead() {
        // Marks every unseen row seen, service entries included.
        execute("update qihua_chat set seeflag = 1 where seeflag = 0");
    }

    public void updateMessageSeeflag(Integer id) {
        execute("update qihua_chat set seeflag = 1 where ID = ?", id);
    }

    public void updateMessageSeeflag(int id) {
        updateMessageSeeflag(Integer.valueOf(id));
    }

    /** Marks a conversation read: kind 0 the messages from a colleague, 1 those of a group. */
    public void updateMessageSeeFlagRead(int kind, String account) {
        if (kind == 1) {
            execute("update qihua_chat set seeflag = 1 where totype = 1 and touser = ?", account);
        } else {
            execute("update qihua_chat set seeflag = 1 where totype = 0 and fromuser = ?", account);
        }
    }

    // ---- calls and phone conferences ----

    /** Conferences per page of the history. */
    private static final int MEETING_PAGE = 20;

    private static final String MEETING_SELECT = "select ID, Subject, CreateTime, ConfTermId, EndFlag from qihua_meeting";

    private final RowReader<Meeting> meetingReader = new RowReader<Meeting>() {
        @Override
        public Meeting read(long h, int r) {
            Meeting m = new Meeting();
            m.ID = integer(h, r, 0);
            m.Subject = str(h, r, 1);
            m.CreateTime = str(h, r, 2);
            m.ConfTermId = str(h, r, 3);
            m.EndFlag = integer(h, r, 4);
            return m;
        }
    };

    private final RowReader<SelectMeetingPerson> meetingMemberReader = new RowReader<SelectMeetingPerson>() {
        @Override
        public SelectMeetingPerson read(long h, int r) {
            SelectMeetingPerson p = new SelectMeetingPerson();
            p.Account = str(h, r, 0);
            p.name = str(h, r, 1);
            p.moble = str(h, r, 2);
            p.isincompany = integer(h, r, 3);
            return p;
        }
    };

    /** The meetings with their members, the sponsor first. */
    private ArrayList<Meeting> withMembers(ArrayList<Meeting> meetings) {
        for (Meeting meeting : meetings) {
            meeting.Accounts = queryList("select Account, name, moble, isincompany from qihua_meeting_member"
                    + " where MeetingID = ? order by ID", meetingMemberReader, meeting.ID);
        }
        return meetings;
    }

    /** The phone-conference history, newest first: its first page (the flag is always 0). */
    public ArrayList<Meeting> GetMeetingList(int flag) {
        // The page size is joined into the text, not bound.
        return withMembers(queryList(MEETING_SELECT + " order by CreateTime desc, ID desc limit " + MEETING_PAGE,
                meetingReader));
    }

    /** The next page: the conferences created before the last one shown. */
    public ArrayList<Meeting> GetMeetingListMore(int flag, String createTime) {
        // createTime is the CreateTime of the last conference shown. It is compared as text, so
        // the stored format must sort in time order.
        return withMembers(queryList(MEETING_SELECT + " where CreateTime < ? order by CreateTime desc, ID desc limit "
                + MEETING_PAGE, meetingReader, createTime));
    }

    /** The conference with that conference id. */
    public ArrayList<Meeting> GetMeetingFind(String confTermId) {
        // Every match is returned, each with its members.
        return withMembers(queryList(MEETING_SELECT + " where ConfTermId = ? order by ID desc", meetingReader, confTermId));
    }

    // ---- notices, announcements, surveys, news, app messages, ally showcase ----

    /** The qihua_notice columns that noticeReader reads, in its order (also for the meeting-notice queries). */
    protected static final String NOTICE_COLUMNS = "ID, ServID, sendUser, sendname, CreateTime, Subject, Summary, content,"
            + " Type, subtype, recvdepartments, recvusers, RecvFlag, SeeFlag, SendFlag, Deleted, SendStatus, Revoke, URL,"
            + " localDocFile, LocalPictureFile, LocalRecordFile, RevokeName, place, startTime, stopTime, answerTime,"
            + " draftflag, endtoptime, toptime, istop, isZan, isHuifu, isQueRen, soundPath, audioduration, fwid, ConfType,"
            + " ConfManager, modifyid";

    /** Reads the NOTICE_COLUMNS; the flags come as their decimal text, the pictures as the list of local paths. */
    protected final RowReader<Notice> noticeReader = new RowReader<Notice>() {
        @Override
        public Notice read(long h, int r) {
            Notice n = new Notice();
            n.ID = integer(h, r, 0);
            n.ServID = integer(h, r, 1);
            n.sendUser = str(h, r, 2);
            n.sendname = str(h, r, 3);
            n.CreateTime = str(h, r, 4);
            n.Subject = str(h, r, 5);
            n.Summary = str(h, r, 6);
            n.content = str(h, r, 7);
            n.Type = str(h, r, 8);
            n.subtype = integer(h, r, 9);
            n.recvdepartments = str(h, r, 10);
            n.recvusers = str(h, r, 11);
            n.RecvFlag = str(h, r, 12);
            n.SeeFlag = str(h, r, 13);
            n.SendFlag = str(h, r, 14);
            n.Deleted = str(h, r, 15);
            n.SendStatus = str(h, r, 16);
            n.Revoke = str(h, r, 17);
            n.URL = str(h, r, 18);
            n.localDocFile = str(h, r, 19);
            n.LocalPictureFile = str(h, r, 20);
            n.LocalRecordFile = str(h, r, 21);
            n.RevokeName = str(h, r, 22);
            n.place = str(h, r, 23);
            n.startTime = str(h, r, 24);
            n.stopTime = str(h, r, 25);
            n.answerTime = str(h, r, 26);
            n.draftflag = integer(h, r, 27);
            n.endtoptime = str(h, r, 28);
            n.toptime = str(h, r, 29);
            n.istop = integer(h, r, 30);
            n.isZan = integer(h, r, 31);
            n.isHuifu = integer(h, r, 32);
            n.isQueRen = integer(h, r, 33);
            n.soundPath = str(h, r, 34);
            n.audioduration = integer(h, r, 35);
            n.fwid = integer(h, r, 36);
            n.ConfType = integer(h, r, 37);
            n.ConfManager = integer(h, r, 38);
            n.modifyid = integer(h, r, 39);
            // Picture paths are split on commas and empty pieces dropped, e.g. "a.jpg,,b.jpg,"
            // gives [a.jpg, b.jpg], and "" gives an empty list.
            n.imgPaths = new ArrayList<String>();
            for (String path : n.LocalPictureFile.split(",")) {
                if (path.length() > 0) {
                    n.imgPaths.add(path);
                }
            }
            return n;
        }
    };

    /** Type 0 announcement, 1 survey, 2 notice; sent 0 = received, 1 = written by me (drafts and failed sends too). */
    private static String noticeFilter(int sent) {
        // Any sent value other than 1 means received. Type stays a mark, which the caller binds as
        // the first value.
        return " from qihua_notice where Type = ? and Deleted = 0 and " + (sent == 1 ? "SendFlag = 1" : "RecvFlag = 1");
    }

    public ArrayList<Notice> getNoticeByType(int type, int sent) {
        // type is the only value and fills noticeFilter's mark.
        return queryList("select " + NOTICE_COLUMNS + noticeFilter(sent) + " order by CreateTime desc, ID desc",
                noticeReader, type);
    }

    /** The same list, narrowed to the items whose subject or text contains the keyword. */
    public ArrayList<Notice> searchNoticeByType(int type, int sent, String keyword) {
        String like = "%" + keyword + "%";
        // type is bound first, then the pattern once for each of the three searched columns.
        return queryList("select " + NOTICE_COLUMNS + noticeFilter(sent)
                        + " and (Subject like ? or Summary like ? or content like ?) order by CreateTime desc, ID desc",
                noticeReader, type, like, like, like);
    }

    public Notice getNoticeById(int id) {
        return queryOne("select " + NOTICE_COLUMNS + " from qihua_notice where ID = ?", noticeReader, id);
    }

    public Notice getNoticeById(Integer id) {
        // Unboxes the id, so null throws NullPointerException.
        return getNoticeById(id.intValue());
    }

    /** The local row of an item by its server id (the first one, when I sent it to myself too). */
    public Notice getNoticeByServId(int servId) {
        // Sorting by ID makes the oldest local row win when a server id has several rows.
        return queryOne("select " + NOTICE_COLUMNS + " from qihua_notice where ServID = ? and Deleted = 0 order by ID",
                noticeReader, servId);
    }

    public Notice getNoticeByServId(Integer servId) {
        // Unboxes the id, so null throws NullPointerException.
        return getNoticeByServId(servId.intValue());
    }

    public void setNoticeToReadById(Integer id) {
        execute("update qihua_notice set SeeFlag = 1 where ID = ?", id);
    }

    public void delNoticeById(Integer id) {
        execute("delete from qihua_notice where ID = ?", id);
    }

    /** Marks every received notice, announcement and survey read. */
    public void updateAllCompanynotice() {
        // Only received items still unseen change.
        execute("update qihua_notice set SeeFlag = 1 where RecvFlag = 1 and SeeFlag = 0");
    }

    /** The news channels, in the company's order. */
    public ArrayList<Companynewsbar> getNewsTitle() {
        return queryList("select NewsBarID, NewsBarName from qihua_newsbar order by SortOrder, NewsBarID",
                new RowReader<Companynewsbar>() {
                    @Override
                    public Companynewsbar read(long h, int r) {
                        Companynewsbar bar = new Companynewsbar();
                        bar.NewsBarID = integer(h, r, 0);
                        bar.NewsBarName = str(h, r, 1);
                        return bar;
                    }
                });
    }

    /** Removes the local row of a news item (a draft that has just been sent again). */
    public void delNewsById(int id) {
        execute("delete from qihua_newsinfo where ID = ?", id);
    }

    private final RowReader<AppMessage> appMessageReader = new RowReader<AppMessage>() {
        @Override
        public AppMessage read(long h, int r) {
            AppMessage m = new AppMessage();
            m.ID = integer(h, r, 0);
            m.servtype = integer(h, r, 1);
            m.msgdesc = str(h, r, 2);
            m.msgtime = str(h, r, 3);
            m.relationid = integer(h, r, 4);
            m.SeeFlag = integer(h, r, 5);
            m.ExtData = str(h, r, 6);
            return m;
        }
    };

    private static final String APP_MESSAGE_SELECT = "select ID, servtype, msgdesc, msgtime, relationid, SeeFlag, ExtData"
            + " from qihua_appmessage";

    /** 0 every message, 1 the news ones (servtype 1-3), 2 the meeting ones (servtype 4-6); newest first. */
    public ArrayList<AppMessage> getAppMessageList(int servType) {
        // servType 1 selects the news group and 2 the meeting group; any other value applies no
        // filter.
        String where = servType == 1 ? " where servtype in (1, 2, 3)" : servType == 2 ? " where servtype in (4, 5, 6)" : "";
        return queryList(APP_MESSAGE_SELECT + where + " order by msgtime desc, ID desc", appMessageReader);
    }

    public AppMessage getAppMessageById(int id) {
        return queryOne(APP_MESSAGE_SELECT + " where ID = ?", appMessageReader, id);
    }

    public void deleteAppMessage(int id) {
        execute("delete from qihua_appmessage where ID = ?", id);
    }

    private final RowReader<Usershow> usershowReader = new RowReader<Usershow>() {
        @Override
        public Usershow read(long h, int r) {
            Usershow u = new Usershow();
            u.username = str(h, r, 0);
            u.compname = str(h, r, 1);
            u.duty = str(h, r, 2);
            u.industryname = str(h, r, 3);
            u.pictrue = str(h, r, 4);
            u.url = str(h, r, 5);
            return u;
        }
    };

    private static final String USERSHOW_SELECT = "select username, compname, duty, industryname, pictrue, url"
            + " from qihua_usershow";

    public ArrayList<Usershow> getUsershowlist() {
        // Kept in the order of their local ID.
        return queryList(USERSHOW_SELECT + " order by ID", usershowReader);
    }

    /** The allies whose name, company, duty or industry contains the keyword. */
    public ArrayList<Usershow> getUsershowlist(String keyword) {
        String like = "%" + keyword + "%";
        // The pattern is bound once for each of the four searched columns.
        return queryList(USERSHOW_SELECT + " where username like ? or compname like ? or duty like ? or industryname like ?"
                + " order by ID", usershowReader, like, like, like, like);
    }

    // ---- meeting notices and minutes, reminders, telephone notices ----

    /** Rows of qihua_notice, the notices table (meeting notices are Type 2 with subtype 1). */
    private static final String NOTICE_SELECT = "select " + NOTICE_COLUMNS + " from qihua_notice";

    /**
     * Begins with where, so it goes straight after NOTICE_SELECT and further conditions follow
     * with and.
     */
    private static final String MEETING_NOTICE = " where Type = 2 and subtype = 1 and Deleted = 0";

    /** Meeting notices received (0) or written by me, drafts and failed sends included (1); newest first. */
    public ArrayList<Notice> getNoticeMeeting(int sent) {
        // Any sent value other than 1 means received.
        return queryList(NOTICE_SELECT + MEETING_NOTICE + (sent == 1 ? " and SendFlag = 1" : " and RecvFlag = 1")
                + " order by CreateTime desc, ID desc", noticeReader);
    }

    public ArrayList<Notice> searchMettingNoticeByType(int type, int sent, String keyword) {
        String like = "%" + keyword + "%";
        // Unlike getNoticeMeeting, the Type is a parameter; the keyword is matched in subject and
        // summary but not content.
        return queryList(NOTICE_SELECT + " where Type = ? and subtype = 1 and Deleted = 0"
                        + (sent == 1 ? " and SendFlag = 1" : " and RecvFlag = 1")
                        + " and (Subject like ? or Summary like ?) order by CreateTime desc, ID desc",
                noticeReader, type, like, like);
    }

    /** Unread received meeting notices of that notice Type. */
    public int getMeetingMsgNotReadCount(int type) {
        // Counts the matching rows.
        return queryCount("select ID from qihua_notice where Type = ? and subtype = 1 and RecvFlag = 1 and SeeFlag = 0"
                + " and Deleted = 0", type);
    }

    /** The meetings (sent or received, not revoked) that start between the two times, for the calendar. */
    public List<Notice> getMeetingNoticeByRange(String from, String to) {
        // startTime is compared as text, so from and to must use the stored format; both bounds
        // are inclusive, and only sent or received meetings that are not drafts, not failed and
        // not revoked are kept.
        return queryList(NOTICE_SELECT + MEETING_NOTICE + " and Revoke = 0 and draftflag = 0 and SendStatus = 0"
                        + " and (SendFlag = 1 or RecvFlag = 1) and startTime >= ? and startTime <= ? order by startTime",
                noticeReader, from, to);
    }

    private static final int RELATIVE_PAGE = 20;

    /** My sent meeting notices that minutes can be tied to, a page of 20 from offset; keyword null = all. */
    public List<Notice> getRelativeMeetingNotice(String keyword, int offset) {
        // A null keyword matches every subject. The page size and offset are bound as numbers, and
        // only notices with modifyid 0 are listed.
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        return queryList(NOTICE_SELECT + MEETING_NOTICE + " and SendFlag = 1 and draftflag = 0 and SendStatus = 0"
                        + " and Revoke = 0 and modifyid = 0 and Subject like ? order by CreateTime desc, ID desc limit ? offset ?",
                noticeReader, like, RELATIVE_PAGE, offset);
    }

    public ArrayList<ConfNoticeType> getConfNoticeType() {
        return queryList("select typeId, typeName from qihua_confnoticetype order by SortOrder, typeId",
                new RowReader<ConfNoticeType>() {
                    @Override
                    public ConfNoticeType read(long h, int r) {
                        ConfNoticeType type = new ConfNoticeType();
                        type.typeId = integer(h, r, 0);
                        type.typeName = str(h, r, 1);
                        return type;
                    }
                });
    }

    /**
     * Reads 23 columns, which summaryReader takes by index in this order.
     */
    private static final String SUMMARY_SELECT = "select id, ServID, noticeid, subject, senduser, sendName, recvusers,"
            + " recvdepartments, content, draftflag, SeeFlag, localdocfile, docfile, SendFlag, RecvFlag, URL, SendStatus,"
            + " Deleted, joinTime, JoinUser, joinPlace, curtime, fwid from qihua_confsummary";

    private final RowReader<ConfNoticeSummary> summaryReader = new RowReader<ConfNoticeSummary>() {
        @Override
        public ConfNoticeSummary read(long h, int r) {
            ConfNoticeSummary s = new ConfNoticeSummary();
            s.id = integer(h, r, 0);
            s.ServID = integer(h, r, 1);
            s.noticeid = integer(h, r, 2);
            s.subject = str(h, r, 3);
            s.senduser = str(h, r, 4);
            s.sendName = str(h, r, 5);
            s.recvusers = str(h, r, 6);
            s.recvdepartments = str(h, r, 7);
            s.content = str(h, r, 8);
            s.draftflag = integer(h, r, 9);
            s.SeeFlag = integer(h, r, 10);
            s.localdocfile = str(h, r, 11);
            s.docfile = str(h, r, 12);
            s.SendFlag = integer(h, r, 13);
            s.RecvFlag = integer(h, r, 14);
            s.URL = str(h, r, 15);
            s.SendStatus = integer(h, r, 16);
            s.Deleted = integer(h, r, 17);
            s.joinTime = str(h, r, 18);
            s.JoinUser = str(h, r, 19);
            s.joinPlace = str(h, r, 20);
            s.curtime = str(h, r, 21);
            s.fwid = integer(h, r, 22);
            return s;
        }
    };

    /** Minutes written by me, drafts included (true), or received (false); newest first. */
    public ArrayList<ConfNoticeSummary> getMinutesByType(boolean sent) {
        // true reads rows with SendFlag 1, false rows with RecvFlag 1.
        return queryList(SUMMARY_SELECT + " where Deleted = 0 and " + (sent ? "SendFlag" : "RecvFlag") + " = 1"
                + " order by curtime desc, id desc", summaryReader);
    }

    public ArrayList<ConfNoticeSummary> searchConfNoticeSummaryByType(boolean sent, String keyword) {
        String like = "%" + keyword + "%";
        // The keyword is matched in subject and content.
        return queryList(SUMMARY_SELECT + " where Deleted = 0 and " + (sent ? "SendFlag" : "RecvFlag") + " = 1"
                + " and (subject like ? or content like ?) order by curtime desc, id desc", summaryReader, like, like);
    }

    public ConfNoticeSummary getConfNoticeSummaryByID(int id) {
        return queryOne(SUMMARY_SELECT + " where id = ?", summaryReader, id);
    }

    /** The minutes of a meeting notice (by the notice's server id): mine first, then the newest. */
    public ConfNoticeSummary getSummaryByNoticeServerID(int noticeServId) {
        // noticeid <> 0 means an id of 0, also what a null gives in the Integer overload, finds
        // nothing instead of minutes not tied to any notice.
        return queryOne(SUMMARY_SELECT + " where noticeid = ? and noticeid <> 0 and Deleted = 0"
                + " order by SendFlag desc, curtime desc, id desc", summaryReader, noticeServId);
    }

    public ConfNoticeSummary getSummaryByNoticeServerID(Integer noticeServId) {
        return getSummaryByNoticeServerID(noticeServId == null ? 0 : noticeServId.intValue());
    }

    /** How many minutes I have sent for the meeting notice (0 = none yet). */
    public int getMeetingSummaryisSend(Integer noticeServId) {
        // A null id is bound as NULL; noticeid = NULL matches no row, so the count is 0.
        return queryCount("select id from qihua_confsummary where noticeid = ? and SendFlag = 1 and draftflag = 0"
                + " and SendStatus = 0 and Deleted = 0", noticeServId);
    }

    public int getMeetingSummaryNotReadCount() {
        // Counts received minutes still unseen.
        return queryCount("select id from qihua_confsummary where RecvFlag = 1 and SeeFlag = 0 and Deleted = 0");
    }

    public void deleteConNoticeSummary(int id) {
        execute("delete from qihua_confsummary where id = ?", id);
    }

    private static final String SENDREMIND_SELECT = "select ID, NotifyId, NotifyWho, RemindType, sendfail, audioduration,"
            + " Subject, StopTime, CreateTime, SendName, RecvUsers, audiofile from qihua_sendremind";

    private final RowReader<Sendremind> sendremindReader = new RowReader<Sendremind>() {
        @Override
        public Sendremind read(long h, int r) {
            Sendremind s = new Sendremind();
            s.ID = integer(h, r, 0);
            s.NotifyId = integer(h, r, 1);
            s.NotifyWho = integer(h, r, 2);
            s.RemindType = integer(h, r, 3);
            s.sendfail = integer(h, r, 4);
            s.audioduration = integer(h, r, 5);
            s.Subject = str(h, r, 6);
            s.StopTime = str(h, r, 7);
            s.CreateTime = str(h, r, 8);
            s.SendName = str(h, r, 9);
            s.RecvUsers = str(h, r, 10);
            s.audiofile = str(h, r, 11);
            return s;
        }
    };

    private static final String RECVREMIND_SELECT = "select ID, NotifyId, NotifyMethod, RemindType, SeeFlag, audioduration,"
            + " Subject, StopTime, CreateTime, SendUser, SendName, RecvUsers, audiofile from qihua_recvremind";

    private final RowReader<Recvremind> recvremindReader = new RowReader<Recvremind>() {
        @Override
        public Recvremind read(long h, int r) {
            Recvremind s = new Recvremind();
            s.ID = integer(h, r, 0);
            s.NotifyId = integer(h, r, 1);
            s.NotifyMethod = integer(h, r, 2);
            s.RemindType = integer(h, r, 3);
            s.SeeFlag = integer(h, r, 4);
            s.audioduration = integer(h, r, 5);
            s.Subject = str(h, r, 6);
            s.StopTime = str(h, r, 7);
            s.CreateTime = str(h, r, 8);
            s.SendUser = str(h, r, 9);
            s.SendName = str(h, r, 10);
            s.RecvUsers = str(h, r, 11);
            s.audiofile = str(h, r, 12);
            return s;
        }
    };

    public List<Sendremind> getSendRemindAll() {
        // Every sent reminder that is not deleted.
        return queryList(SENDREMIND_SELECT + " where Deleted = 0 order by CreateTime desc, ID desc", sendremindReader);
    }

    /** The reminders I set on one notice or telephone notice (its server id and the remind type). */
    public ArrayList<Sendremind> getSendRemindAll(Integer notifyServId, int remindType) {
        // A null server id is bound as NULL and finds no reminder.
        return queryList(SENDREMIND_SELECT + " where NotifyId = ? and RemindType = ? and Deleted = 0"
                + " order by CreateTime desc, ID desc", sendremindReader, notifyServId, remindType);
    }

    public List<Recvremind> getRecvRemindAll() {
        return queryList(RECVREMIND_SELECT + " where Deleted = 0 order by CreateTime desc, ID desc", recvremindReader);
    }

    /** The sent reminders whose text or sender has the keyword. */
    public List<Sendremind> searchSendRemind(String keyword) {
        String like = "%" + keyword + "%";
        return queryList(SENDREMIND_SELECT + " where Deleted = 0 and (Subject like ? or SendName like ?)"
                + " order by CreateTime desc, ID desc", sendremindReader, like, like);
    }

    /** The received reminders whose text or sender has the keyword. */
    public List<Recvremind> searchRecvRemind(String keyword) {
        String like = "%" + keyword + "%";
        return queryList(RECVREMIND_SELECT + " where Deleted = 0 and (Subject like ? or SendName like ?)"
                + " order by CreateTime desc, ID desc", recvremindReader, like, like);
    }

    public Recvremind getRecvRemindById(int id) {
        return queryOne(RECVREMIND_SELECT + " where ID = ?", recvremindReader, id);
    }

    public void deleteRecvremind(int id) {
        execute("delete from qihua_recvremind where ID = ?", id);
    }

    public void deleteSendmind(int id) {
        execute("delete from qihua_sendremind where ID = ?", id);
        // The reminder's detail items are removed with it, by remindid.
        execute("delete from qihua_reminddetail where remindid = ?", id);
    }

    /** The reminder items of the sent reminders (a comma list of their ids): starttime, method, member, membercount, endflag. */
    public ArrayList<HashMap<String, String>> getRemindDetails(String ids) {
        // One mark per non-blank id, each parsed as an integer, so "3, 7," gives in (?, ?) with 3
        // and 7; an id that is not a number throws NumberFormatException.
        ArrayList<Object> values = new ArrayList<Object>();
        StringBuilder marks = new StringBuilder();
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                marks.append(marks.length() == 0 ? "?" : ", ?");
                values.add(Integer.valueOf(id.trim()));
            }
        }
        // No ids give an empty list without a query, since in () is not valid SQL.
        if (values.isEmpty()) {
            return new ArrayList<HashMap<String, String>>();
        }
        // Every map value is text, membercount included; items run by reminder, then by slot.
        return queryList("select starttime, method, member, membercount, endflag from qihua_reminddetail where remindid in ("
                + marks + ") order by remindid, slot", new RowReader<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> read(long h, int r) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("starttime", str(h, r, 0));
                item.put("method", str(h, r, 1));
                item.put("member", str(h, r, 2));
                item.put("membercount", str(h, r, 3));
                item.put("endflag", str(h, r, 4));
                return item;
            }
        }, values.toArray());
    }

    private static final String TELNOTICE_SELECT = "select ID, ServID, Subject, StopTime, CreateTime, SendUser, SendName,"
            + " RecvUsers, audiofile, audiosize, audioduration, NeedAnswer, RepeatInteval, RepeatTimes, draftflag, sendfail,"
            + " recvflag, SeeFlag, EndFlag, mychoide, Joined, NotJoin, NotDecide, Received, NotReceive from qihua_telnotice";

    private final RowReader<TelNotice> telNoticeReader = new RowReader<TelNotice>() {
        @Override
        public TelNotice read(long h, int r) {
            TelNotice t = new TelNotice();
            t.ID = integer(h, r, 0);
            t.ServID = integer(h, r, 1);
            t.Subject = str(h, r, 2);
            t.StopTime = str(h, r, 3);
            t.CreateTime = str(h, r, 4);
            t.SendUser = str(h, r, 5);
            t.SendName = str(h, r, 6);
            t.RecvUsers = str(h, r, 7);
            t.audiofile = str(h, r, 8);
            t.audiosize = integer(h, r, 9);
            t.audioduration = integer(h, r, 10);
            t.NeedAnswer = integer(h, r, 11);
            t.RepeatInteval = integer(h, r, 12);
            t.RepeatTimes = integer(h, r, 13);
            t.draftflag = integer(h, r, 14);
            t.sendfail = integer(h, r, 15);
            t.recvflag = integer(h, r, 16);
            t.SeeFlag = integer(h, r, 17);
            t.EndFlag = integer(h, r, 18);
            t.mychoide = integer(h, r, 19);
            t.Joined = str(h, r, 20);
            t.NotJoin = str(h, r, 21);
            t.NotDecide = str(h, r, 22);
            t.Received = str(h, r, 23);
            t.NotReceive = str(h, r, 24);
            return t;
        }
    };

    /** Telephone notices received (0) or written by me, drafts included (1); newest first. */
    public ArrayList<TelNotice> getTelNotice(int type) {
        // Type 1 reads rows with SendFlag 1; any other value reads received rows (recvflag 1).
        return queryList(TELNOTICE_SELECT + " where Deleted = 0 and " + (type == 1 ? "SendFlag" : "recvflag") + " = 1"
                + " order by CreateTime desc, ID desc", telNoticeReader);
    }

    public ArrayList<TelNotice> searchTelNotice(int type, String keyword) {
        // The keyword is matched in the subject only.
        return queryList(TELNOTICE_SELECT + " where Deleted = 0 and " + (type == 1 ? "SendFlag" : "recvflag") + " = 1"
                + " and Subject like ? order by CreateTime desc, ID desc", telNoticeReader, "%" + keyword + "%");
    }

    public TelNotice getTelNoticeById(int id) {
        return queryOne(TELNOTICE_SELECT + " where ID = ?", telNoticeReader, id);
    }

    public TelNotice getTelNoticeByServId(int servId) {
        // ServID <> 0 makes a zero id find nothing; when both a sent and a received copy exist,
        // the received one, then the newest, wins.
        return queryOne(TELNOTICE_SELECT + " where ServID = ? and ServID <> 0 order by recvflag desc, ID desc",
                telNoticeReader, servId);
    }

    public ArrayList<TelNotice> getUnreadTelNotice() {
        // Oldest first, unlike the other lists.
        return queryList(TELNOTICE_SELECT + " where recvflag = 1 and SeeFlag = 0 and Deleted = 0 order by CreateTime, ID",
                telNoticeReader);
    }

    public void deleteTelNotice(int id) {
        execute("delete from qihua_telnotice where ID = ?", id);
        // The notice's replies are removed with it.
        execute("delete from qihua_telnoticereply where telnoticeid = ?", id);
    }

    /** Keeps the local recording (path and size) on a notice whose send failed, for the resend. */
    public void updateFailTelNoticeAudioFile(int id, String audioFile) {
        // The size comes from File.length(), which is 0 for a missing file; an empty or null path
        // stores size 0.
        long size = TextUtils.isEmpty(audioFile) ? 0 : new java.io.File(audioFile).length();
        execute("update qihua_telnotice set audiofile = ?, audiosize = ? where ID = ?", audioFile, size, id);
    }

    /** The replies (not the reasons for declining) to a telephone notice, newest first. */
    public ArrayList<TelNoticeReply> getReplyByTelNoticeID(int telNoticeId) {
        // Only ReplyType 0 rows are read, each with a user query for its sender.
        return queryList("select ID, SendContent, CreateTime, SendUser from qihua_telnoticereply where telnoticeid = ?"
                + " and ReplyType = 0 order by CreateTime desc, ID desc", new RowReader<TelNoticeReply>() {
            @Override
            public TelNoticeReply read(long h, int r) {
                TelNoticeReply reply = new TelNoticeReply();
                reply.ID = integer(h, r, 0);
                reply.SendContent = str(h, r, 1);
                reply.CreateTime = str(h, r, 2);
                reply.userInfor = getUserInfor(str(h, r, 3));
                return reply;
            }
        }, telNoticeId);
    }

    public int getTelNoticeReplyCount(int telNoticeId) {
        // Counts the ReplyType 0 rows of the notice.
        return queryCount("select ID from qihua_telnoticereply where telnoticeid = ? and ReplyType = 0", telNoticeId);
    }

    public void deleteReplyNoticeById(int id) {
        execute("delete from qihua_telnoticereply where ID = ?", id);
    }

    /** The reason the user gave for not joining (the latest), or "". */
    public String getNotJoinReason(String account, int telNoticeId) {
        // Reasons are the ReplyType 1 rows; the highest ID wins.
        String reason = queryOne("select SendContent from qihua_telnoticereply where telnoticeid = ? and SendUser = ?"
                + " and ReplyType = 1 order by ID desc", new RowReader<String>() {
            @Override
            public String read(long h, int r) {
                return str(h, r, 0);
            }
        }, telNoticeId, account);
        return reason == null ? "" : reason;
    }

    // ---- office flows, approvals, collection, company file cabinet ----

    private static final String FLOW_COLUMNS = "ID, servID, flowtype, sendUser, sendname, draftFlag, recvFlag, seeFlag,"
            + " localDocFile, sendFlag, handleflag, handletext, handlestate, prompttext, crtime, deleted, sendStatus, revoke,"
            + " revokeTime, revokeName, useCarType, updatetime, reason, sealType, approvalUsers, exeuser, startTime, endTime,"
            + " sealCount, fromPlace, toPlace, driverMan, passPlace, isFast, docfile, personCount, approvflag, canceldesc,"
            + " handleFinish";

    private final RowReader<YqflowInfo> flowReader = new RowReader<YqflowInfo>() {
        @Override
        public YqflowInfo read(long h, int r) {
            // Reads 39 columns, indexes 0 to 38; getMyApprovalFlowInfo reads a.state as column 39
            // after these.
            YqflowInfo f = new YqflowInfo();
            f.ID = integer(h, r, 0);
            f.servID = integer(h, r, 1);
            f.flowtype = integer(h, r, 2);
            f.sendUser = integer(h, r, 3);
            f.sendname = str(h, r, 4);
            f.draftFlag = integer(h, r, 5);
            f.recvFlag = integer(h, r, 6);
            f.seeFlag = integer(h, r, 7);
            f.localDocFile = str(h, r, 8);
            f.sendFlag = integer(h, r, 9);
            f.handleflag = integer(h, r, 10);
            f.handletext = str(h, r, 11);
            f.handlestate = integer(h, r, 12);
            f.prompttext = str(h, r, 13);
            f.crtime = str(h, r, 14);
            f.deleted = integer(h, r, 15);
            f.sendStatus = integer(h, r, 16);
            f.revoke = integer(h, r, 17);
            f.revokeTime = str(h, r, 18);
            f.revokeName = str(h, r, 19);
            f.useCarType = integer(h, r, 20);
            f.updatetime = str(h, r, 21);
            f.reason = str(h, r, 22);
            f.sealType = integer(h, r, 23);
            f.approvalUsers = str(h, r, 24);
            f.exeuser = str(h, r, 25);
            f.startTime = str(h, r, 26);
            f.endTime = str(h, r, 27);
            f.sealCount = integer(h, r, 28);
            f.fromPlace = str(h, r, 29);
            f.toPlace = str(h, r, 30);
            f.driverMan = str(h, r, 31);
            f.passPlace = str(h, r, 32);
            f.isFast = integer(h, r, 33);
            f.docfile = str(h, r, 34);
            f.personCount = integer(h, r, 35);
            f.approvflag = integer(h, r, 36);
            f.canceldesc = str(h, r, 37);
            f.handleFinish = integer(h, r, 38);
            return f;
        }
    };

    /** Hides a flow from the lists (the row stays for the server's later updates). */
    public void delFlowInfoById(int id) {
        execute("update qihua_flow set deleted = 1 where ID = ?", id);
    }

    /** Removes a local draft that has been sent again as a new flow. */
    public void delyqFlowById(int id) {
        execute("delete from qihua_flow where ID = ?", id);
        // The request's approval rows are removed with it.
        execute("delete from qihua_flowapproval where flowID = ?", id);
    }

    public YqflowInfo getFlowInfoByID(Integer id) {
        return queryOne("select " + FLOW_COLUMNS + " from qihua_flow where ID = ?", flowReader, id);
    }

    public YqflowInfo getFlowInfoByID(int id) {
        return getFlowInfoByID(Integer.valueOf(id));
    }

    public YqflowInfo getFlowInfoBySerID(int servId) {
        // When several local rows share a server id, the newest is returned.
        return queryOne("select " + FLOW_COLUMNS + " from qihua_flow where servID = ? order by ID desc", flowReader, servId);
    }

    /**
     * "办事申请": the requests that concern the user, newest first: sent (drafts included), to
     * approve, to handle or to be told of (the 知会人 in exeuser); type 0 all, 1 vehicle, 2 seal.
     */
    public List<YqflowInfo> getFlowAll(int type, int userId) {
        // exeuser is compared with the id as text, and (? = 0 or flowtype = ?) makes type 0 turn
        // the filter off, so type is bound twice; the values run userId, text id, type, type.
        return queryList("select " + FLOW_COLUMNS + " from qihua_flow where (sendUser = ? or approvflag = 1 or handleflag = 1"
                + " or exeuser = ?) and deleted = 0 and (? = 0 or flowtype = ?) order by crtime desc, ID desc", flowReader,
                userId, String.valueOf(userId), type, type);
    }

    /**
     * "我的申请": the user's own requests, newest first. state 0 all, 1 in approval, 2 approval
     * finished (approved, refused or handled), 3 revoked, 4 drafts; type 0 all, 1 vehicle, 2 seal.
     */
    public List<YqflowInfo> getMyApplyFlowInfo(int state, int type, int userId) {
        String where;
        // A state outside 1 to 4 adds no condition, listing every state.
        switch (state) {
            case 1:
                where = " and draftFlag = 0 and revoke = 0 and handlestate = 0";
                break;
            case 2:
                where = " and draftFlag = 0 and revoke = 0 and handlestate != 0";
                break;
            case 3:
                where = " and draftFlag = 0 and revoke = 1";
                break;
            case 4:
                where = " and draftFlag = 1";
                break;
            default:
                where = "";
                break;
        }
        // The values run userId, type, type; the state condition is joined in as text.
        return queryList("select " + FLOW_COLUMNS + " from qihua_flow where sendUser = ? and deleted = 0"
                + " and (? = 0 or flowtype = ?)" + where + " order by crtime desc, ID desc", flowReader, userId, type, type);
    }

    /**
     * "我的审批": the requests this user approves, newest first, each with handlestate set to this
     * user's own decision (0 pending, 1 agreed, 2 disagreed, 3 rejected). The first filter is the
     * state box (0 all, 1 pending, 2 agreed, 3 disagreed, 4 rejected), the second the type box
     * (0 all, 1 vehicle, 2 seal).
     */
    public List<YqflowInfo> getMyApprovalFlowInfo(int state, int type, int userId) {
        // Joins the user's own approval row. Box state maps to a.state through ? - 1, so state 3
        // selects a.state 2 (disagreed), and 0 turns the filter off; type works the same way with
        // 0 for all.
        ArrayList<YqflowInfo> list = queryList("select f." + FLOW_COLUMNS.replace(", ", ", f.") + ", a.state from qihua_flow f,"
                + " qihua_flowapproval a where a.flowID = f.ID and a.userid = ? and f.deleted = 0 and f.draftFlag = 0"
                + " and (? = 0 or f.flowtype = ?) and (? = 0 or a.state = ? - 1) order by f.crtime desc, f.ID desc",
                new RowReader<YqflowInfo>() {
                    @Override
                    public YqflowInfo read(long h, int r) {
                        YqflowInfo f = flowReader.read(h, r);
                        // a.state is column 39 and takes the place of the flow's own handlestate.
                        f.handlestate = integer(h, r, 39);
                        return f;
                    }
                }, userId, type, type, state, state);
        return list;
    }

    /**
     * "通知我的": the requests this user is to handle once approved. The first filter is the state
     * box (0 all, 1 not handled, 2 handled), the second the type box (0 all, 1 vehicle, 2 seal).
     */
    public List<YqflowInfo> getInformMeFlowInfo(int state, int type) {
        // Only rows whose handlestate is 1, 4, 5, 6 or 7 are listed. The state box maps through ?
        // - 1, so 1 selects handleFinish 0 and 2 selects handleFinish 1; the list is sorted by
        // updatetime.
        return queryList("select " + FLOW_COLUMNS + " from qihua_flow where handleflag = 1 and deleted = 0"
                + " and handlestate in (1, 4, 5, 6, 7) and (? = 0 or flowtype = ?) and (? = 0 or handleFinish = ? - 1)"
                + " order by updatetime desc, ID desc", flowReader, type, type, state, state);
    }

    /** Unread requests of one box: 1 my requests, 2 my approvals, 3 requests to handle. */
    public int getFlowInfoNotReadCount(int box) {
        // A box outside 1 to 3 gives 0.
        switch (box) {
            case 1:
                return queryCount("select ID from qihua_flow where sendFlag = 1 and seeFlag = 0 and deleted = 0");
            case 2:
                return queryCount("select ID from qihua_flow where approvflag = 1 and seeFlag = 0 and deleted = 0");
            case 3:
                return queryCount("select ID from qihua_flow where handleflag = 1 and seeFlag = 0 and deleted = 0"
                        + " and handlestate in (1, 4, 5, 6, 7)");
            default:
                return 0;
        }
    }

    /**
     * Requests still under way in one box: 1 my requests in approval, 2 requests waiting for my
     * approval, 3 requests waiting for me to handle them.
     */
    public int getUnhandleFlowCount(int box, int userId) {
        switch (box) {
            case 1:
                return queryCount("select ID from qihua_flow where sendUser = ? and draftFlag = 0 and revoke = 0"
                        + " and handlestate = 0 and deleted = 0", userId);
            case 2:
                // Counts only my undecided approval rows on flows that are still open: not revoked
                // and with handlestate 0.
                return queryCount("select f.ID from qihua_flow f, qihua_flowapproval a where a.flowID = f.ID and a.userid = ?"
                        + " and a.state = 0 and f.revoke = 0 and f.handlestate = 0 and f.deleted = 0", userId);
            case 3:
                // A narrower set than getInformMeFlowInfo: handlestate 1 or 7, not yet finished.
                return queryCount("select ID from qihua_flow where handleflag = 1 and handleFinish = 0"
                        + " and handlestate in (1, 7) and deleted = 0");
            default:
                return 0;
        }
    }

    public List<FlowHandle> getFlowHandlesByFlowId(int flowId) {
        // Kept in the order of their id.
        return queryList("select id, userid, flowID, crtime, state, content from qihua_flowhandle where flowID = ? order by id",
                new RowReader<FlowHandle>() {
                    @Override
                    public FlowHandle read(long h, int r) {
                        FlowHandle handle = new FlowHandle();
                        handle.id = integer(h, r, 0);
                        handle.userid = integer(h, r, 1);
                        handle.flowID = integer(h, r, 2);
                        handle.crtime = str(h, r, 3);
                        handle.state = integer(h, r, 4);
                        handle.content = str(h, r, 5);
                        return handle;
                    }
                }, flowId);
    }

    /** Whether anyone has handled the request yet (a handling record beyond the pending ones). */
    public boolean isHasFlowHandleRecord(int flowId) {
        // True when at least one handling row has a nonzero state.
        return queryCount("select id from qihua_flowhandle where flowID = ? and state != 0", flowId) > 0;
    }

    /** One approver's decision; state 0 when the approver has not decided yet. */
    public Flowapproval getflowapprovalState(int flowId, int userId) {
        Flowapproval approval = queryOne("select userid, state, content, crtime from qihua_flowapproval"
                + " where flowID = ? and userid = ?", new RowReader<Flowapproval>() {
            @Override
            public Flowapproval read(long h, int r) {
                Flowapproval a = new Flowapproval();
                a.userid = integer(h, r, 0);
                a.state = integer(h, r, 1);
                a.content = str(h, r, 2);
                a.crtime = str(h, r, 3);
                return a;
            }
        }, flowId, userId);
        // With no approval row the result is a new record carrying only the user id.
        if (approval == null) {
            approval = new Flowapproval();
            approval.userid = userId;
        }
        return approval;
    }

    /** The messages left on a request, newest first. */
    public ArrayList<FlowText> getFlowMessageByFlowID(int flowId) {
        return queryList("select msgID, userID, content, crtime from qihua_flowtext where flowID = ? order by msgID desc",
                new RowReader<FlowText>() {
                    @Override
                    public FlowText read(long h, int r) {
                        FlowText text = new FlowText();
                        text.msgID = integer(h, r, 0);
                        text.userID = integer(h, r, 1);
                        text.content = str(h, r, 2);
                        text.crtime = str(h, r, 3);
                        // Costs one user query per message.
                        text.userInfor = getUserInfor(text.userID);
                        return text;
                    }
                }, flowId);
    }

    public int getFlowMessageCount(int flowId) {
        return queryCount("select msgID from qihua_flowtext where flowID = ?", flowId);
    }

    private final RowReader<FlowType> flowTypeReader = new RowReader<FlowType>() {
        @Override
        public FlowType read(long h, int r) {
            FlowType type = new FlowType();
            type.subtype = integer(h, r, 0);
            type.name = str(h, r, 1);
            return type;
        }
    };

    /** The subtypes of a flow type (vehicle types of 1, seal types of 2) in their order. */
    public List<FlowType> getFlowSubtypeByType(int flowType) {
        return queryList("select subtype, name from qihua_flowtype where flowtype = ? order by subtype", flowTypeReader, flowType);
    }

    public FlowType getFlowSubtypeByTypeID(int flowType, int subtype) {
        return queryOne("select subtype, name from qihua_flowtype where flowtype = ? and subtype = ?", flowTypeReader,
                flowType, subtype);
    }

    /** The address of the page that explains a flow type's rules. */
    public String getFlowInstructionUrl(int flowType) {
        // Null when the flow type has no config row.
        return queryOne("select url from qihua_flowconfig where flowtype = ?", new RowReader<String>() {
            @Override
            public String read(long h, int r) {
                return str(h, r, 0);
            }
        }, flowType);
    }

    /**
     * The cars of one vehicle type, given as its position in getFlowSubtypeByType(1) (as the type
     * box lists them after "全部"); -1 gives all cars.
     */
    public List<CarInfo> getFlowCarInfo(int typeIndex) {
        // A negative typeIndex makes ? < 0 true and lists every car, while the second value,
        // Math.max(typeIndex, 0), keeps the offset valid. E.g. typeIndex 1 picks the second
        // subtype in subtype order.
        return queryList("select carNumber, carType, carState, carBrand, carModel, kmValue, cardesc from qihua_car"
                + " where ? < 0 or carType = (select subtype from qihua_flowtype where flowtype = 1 order by subtype"
                + " limit 1 offset ?) order by carNumber", new RowReader<CarInfo>() {
            @Override
            public CarInfo read(long h, int r) {
                CarInfo car = new CarInfo();
                car.carNumber = str(h, r, 0);
                car.carType = integer(h, r, 1);
                car.carState = integer(h, r, 2);
                car.carBrand = str(h, r, 3);
                car.carModel = str(h, r, 4);
                car.kmValue = integer(h, r, 5);
                car.cardesc = str(h, r, 6);
                return car;
            }
        }, typeIndex, Math.max(typeIndex, 0));
    }

    public List<FlowDriver> getflowDriver() {
        return queryList("select userid from qihua_driver order by userid", new RowReader<FlowDriver>() {
            @Override
            public FlowDriver read(long h, int r) {
                FlowDriver driver = new FlowDriver();
                driver.userid = integer(h, r, 0);
                // Costs one user query per driver.
                driver.userInfor = getUserInfor(driver.userid);
                return driver;
            }
        });
    }

    /** Today's driving restriction (the plate endings), or null when there is none. */
    public LimitInfo getLimitInfo() {
        // The first row by id is returned, or null when the table is empty.
        return queryOne("select content from qihua_carlimit order by id", new RowReader<LimitInfo>() {
            @Override
            public LimitInfo read(long h, int r) {
                LimitInfo limit = new LimitInfo();
                limit.content = str(h, r, 0);
                return limit;
            }
        });
    }

    private final RowReader<ApproveMsg> approveMsgReader = new RowReader<ApproveMsg>() {
        @Override
        public ApproveMsg read(long h, int r) {
            ApproveMsg msg = new ApproveMsg();
            msg.ID = integer(h, r, 0);
            msg.LocalID = integer(h, r, 1);
            msg.ServID = integer(h, r, 2);
            msg.servtype = integer(h, r, 3);
            msg.State = integer(h, r, 4);
            msg.fromuser = integer(h, r, 5);
            msg.fromname = str(h, r, 6);
            msg.msgdesc = str(h, r, 7);
            msg.msgtime = str(h, r, 8);
            msg.Reason = str(h, r, 9);
            msg.ExtData = str(h, r, 10);
            return msg;
        }
    };

    private static final String APPROVE_MSG_COLUMNS = "ID, LocalID, ServID, servtype, State, fromuser, fromname, msgdesc,"
            + " msgtime, Reason, ExtData";

    /** Fills the item the approval is about: the news (1), the meeting notice (2) or the request (3). */
    private ApproveMsg joinApproveMsg(ApproveMsg msg) {
        if (msg == null) {
            return null;
        }
        switch (msg.servtype) {
            case 1:
                // A new DBServiceNews on the same context and library looks the news item up by
                // its server id.
                msg.newsVo = new DBServiceNews(context, "", qihuaJni).getNewsByServID(msg.ServID);
                break;
            case 2:
                // ExtData is the leave record's address; its "noticeid" names the meeting notice.
                String ext = msg.ExtData == null ? "" : msg.ExtData;
                // Takes the text after the first '?', or the whole string when there is none, and
                // checks each &-separated pair. E.g. x?a=1&noticeid=42 loads the notice with
                // server id 42; when several pairs are valid, the last one wins.
                for (String pair : ext.substring(ext.indexOf('?') + 1).split("&")) {
                    String value = pair.startsWith("noticeid=") ? pair.substring(9).trim() : "";
                    if (value.length() > 0 && TextUtils.isDigitsOnly(value)) {
                        msg.notice = getNoticeByServId(Integer.parseInt(value));
                    }
                }
                break;
            case 3:
                // Requests are linked by LocalID, the local row, not by ServID.
                msg.yqflowInfo = getFlowInfoByID(msg.LocalID);
                break;
        }
        return msg;
    }

    public ApproveMsg getApprovalMsg(int id) {
        return joinApproveMsg(queryOne("select " + APPROVE_MSG_COLUMNS + " from qihua_approvemsg where ID = ?", approveMsgReader, id));
    }

    /**
     * The approval items, newest first: filter 0 all, 1 news, 2 meeting leave, 3 requests; state 0
     * pending, 1 decided.
     */
    public List<ApproveMsg> getApprovalMsgAll(int filter, int state) {
        // filter 0 turns the type filter off. State 0 selects rows with State 0, and any other
        // state selects every nonzero State; each item is then joined to its news, notice or
        // request.
        ArrayList<ApproveMsg> list = queryList("select " + APPROVE_MSG_COLUMNS + " from qihua_approvemsg"
                + " where (? = 0 or servtype = ?) and (case when State = 0 then 0 else 1 end) = ?"
                + " order by msgtime desc, ID desc", approveMsgReader, filter, filter, state == 0 ? 0 : 1);
        for (ApproveMsg msg : list) {
            joinApproveMsg(msg);
        }
        return list;
    }

    private final RowReader<CollectInfo> collectReader = new RowReader<CollectInfo>() {
        @Override
        public CollectInfo read(long h, int r) {
            CollectInfo info = new CollectInfo();
            info.id = integer(h, r, 0);
            info.type = integer(h, r, 1);
            info.subject = str(h, r, 2);
            info.content = str(h, r, 3);
            info.peeruser = str(h, r, 4);
            info.peername = str(h, r, 5);
            info.relationid = integer(h, r, 6);
            info.relationacc = str(h, r, 7);
            info.picturefile = str(h, r, 8);
            info.filepath = str(h, r, 9);
            info.filesize = integer(h, r, 10);
            info.duration = str(h, r, 11);
            info.createtime = str(h, r, 12);
            return info;
        }
    };

    private static final String COLLECT_COLUMNS = "id, type, subject, content, peeruser, peername, relationid, relationacc,"
            + " picturefile, filepath, filesize, duration, createtime";

    public CollectInfo getCollectInfoById(int id) {
        return queryOne("select " + COLLECT_COLUMNS + " from qihua_collection where id = ?", collectReader, id);
    }

    /** The favourites, newest first. */
    public Collection<? extends CollectInfo> getCollectInfos() {
        // Every favourite, read in one query with no linked lookups.
        return queryList("select " + COLLECT_COLUMNS + " from qihua_collection order by createtime desc, id desc", collectReader);
    }

    /** Where a favourite's file was downloaded to. */
    public void saveCollectFilePath(int id, String path) {
        execute("update qihua_collection set filepath = ? where id = ?", path, id);
    }

    private final RowReader<Companyfile> companyfileReader = new RowReader<Companyfile>() {
        @Override
        public Companyfile read(long h, int r) {
            Companyfile file = new Companyfile();
            file.id = integer(h, r, 0);
            file.subject = str(h, r, 1);
            file.filename = str(h, r, 2);
            file.filepath = str(h, r, 3);
            file.localpath = str(h, r, 4);
            file.sendname = str(h, r, 5);
            file.createtime = str(h, r, 6);
            return file;
        }
    };

    private final RowReader<FileClass> fileClassReader = new RowReader<FileClass>() {
        @Override
        public FileClass read(long h, int r) {
            FileClass fc = new FileClass();
            fc.id = integer(h, r, 0);
            fc.fileclass = integer(h, r, 1);
            fc.subject = str(h, r, 2);
            return fc;
        }
    };

    /** The files filed under a class of the file cabinet (0: the cabinet's top level). */
    public ArrayList<Companyfile> getCompanyfileByClass(int fileclass) {
        // Filed files of the class, in id order.
        return queryList("select id, subject, filename, filepath, localpath, sendname, createtime from qihua_companyfile"
                + " where fileclass = ? order by id", companyfileReader, fileclass);
    }

    public ArrayList<Companyfile> getCompanyfileByClass(Integer fileclass) {
        // A null class reads the top level.
        return getCompanyfileByClass(fileclass == null ? 0 : fileclass.intValue());
    }

    /** The folders inside a folder of the file cabinet (0: the cabinet's top level). */
    public ArrayList<FileClass> getCompanyfileClass(int parentId) {
        // The folders directly under parentId, in id order.
        return queryList("select id, fileclass, subject from qihua_fileclass where parentid = ? order by id", fileClassReader,
                parentId);
    }

    public FileClass getFileClassById(int id) {
        return queryOne("select id, fileclass, subject from qihua_fileclass where id = ?", fileClassReader, id);
    }

    /** Where a file of the cabinet was downloaded to. */
    public void saveFileLocalPath(int id, String path) {
        execute("update qihua_companyfile set localpath = ? where id = ?", path, id);
    }

}
