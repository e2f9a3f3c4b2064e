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

    protected QihuaJni qihuaJni;
    protected Context context;

    public DBSevice(Context context, String dbName, QihuaJni qihuaJni) {
        this.context = context;
        this.qihuaJni = qihuaJni;
    }

    /** Reads one bean from row {@code row} of a result. */
    protected interface RowReader<T> {
        T read(long handle, int row);
    }

    /**
     * Replaces each '?' of the statement with the next value as an SQL literal: numbers as they
     * are, booleans as 1/0, null as NULL, anything else as a quoted string with quotes doubled.
     */
    protected static String bind(String sql, Object... args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c != '?') {
                out.append(c);
                continue;
            }
            Object value = args[next++];
            if (value == null) {
                out.append("NULL");
            } else if (value instanceof Number) {
                out.append(value);
            } else if (value instanceof Boolean) {
                out.append((Boolean) value ? 1 : 0);
            } else {
                out.append('\'').append(value.toString().replace("'", "''")).append('\'');
            }
        }
        return out.toString();
    }

    protected <T> ArrayList<T> queryList(String sql, RowReader<T> reader, Object... args) {
        ArrayList<T> list = new ArrayList<T>();
        long handle = qihuaJni.DBExecSql(bind(sql, args));
        if (handle != 0) {
            int count = qihuaJni.DBGetRecordCount(handle);
            for (int i = 0; i < count; i++) {
                list.add(reader.read(handle, i));
            }
        }
        qihuaJni.DBRelease(handle);
        return list;
    }

    protected <T> T queryOne(String sql, RowReader<T> reader, Object... args) {
        ArrayList<T> list = queryList(sql, reader, args);
        return list.isEmpty() ? null : list.get(0);
    }

    protected int queryCount(String sql, Object... args) {
        long handle = qihuaJni.DBExecSql(bind(sql, args));
        int count = handle == 0 ? 0 : qihuaJni.DBGetRecordCount(handle);
        qihuaJni.DBRelease(handle);
        return count;
    }

    protected boolean execute(String sql, Object... args) {
        long handle = qihuaJni.DBExecSql(bind(sql, args));
        qihuaJni.DBRelease(handle);
        return handle != 0;
    }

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

    private static String userColumns(String alias) {
        return alias + "." + USER_COLUMNS.replace(", ", ", " + alias + ".");
    }

    /** Reads the USER_COLUMNS, in their order, from the row. */
    protected final RowReader<UserInfor> userReader = new RowReader<UserInfor>() {
        @Override
        public UserInfor read(long h, int r) {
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
            UserInfor u = userReader.read(h, r);
            u.deptid = integer(h, r, 33);
            u.isTop = integer(h, r, 34);
            u.SortOrder = integer(h, r, 35);
            u.job = str(h, r, 36);
            return u;
        }
    };

    public UserInfor getUserInfor(String account) {
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where Account = ?", userReader, account);
    }

    public UserInfor getUserInfor(int userId) {
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where UserID = ?", userReader, userId);
    }

    /** By account or by user id written as text; disabled users are found too. */
    public UserInfor getUserInfor(String accountOrId, boolean flag) {
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where Account = ? or cast(UserID as text) = ?",
                userReader, accountOrId, accountOrId);
    }

    /** By login name: the mobile number or the account. */
    public UserInfor getUserInforByMobile(String mobile) {
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where Mobile = ? or Account = ?",
                userReader, mobile, mobile);
    }

    /** The colleague that a phone number belongs to, whichever of the numbers it is. */
    public UserInfor getUserByMobel(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        String number = phoneNumber.replace(" ", "").replace("-", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        return queryOne("select " + USER_COLUMNS + " from qihua_userinfo where deleted = 0 and (Mobile = ? or"
                        + " replace(Phone1, '-', '') = ? or Phone2 = ? or Phone3 = ? or PhoneExt = ?)",
                userReader, number, number, number, number, number);
    }

    public ArrayList<UserInfor> getAllUserInfor() {
        return queryList("select " + USER_COLUMNS + " from qihua_userinfo where SeeFlag = 1 and deleted = 0 order by FullSpell",
                userReader);
    }

    public ArrayList<UserInfor> getAllEmpoyeesList(int compId) {
        return queryList("select " + USER_COLUMNS + " from qihua_userinfo where SeeFlag = 1 and deleted = 0 and UserID in"
                + " (select UserID from qihua_employees where SeeFlag = 1 and deleted = 0) order by UserID", userReader);
    }

    public ArrayList<UserInfor> getFIndUserInfor(String keyword) {
        return getFIndUserInfor(keyword, false);
    }

    /** Colleagues whose name, pinyin, account or one of the numbers contains the keyword. */
    public ArrayList<UserInfor> getFIndUserInfor(String keyword, boolean hideDisabled) {
        String like = "%" + (keyword == null ? "" : keyword.trim()) + "%";
        return queryList("select " + USER_COLUMNS + " from qihua_userinfo where SeeFlag = 1 and deleted = 0"
                        + (hideDisabled ? " and userstate = 0" : "")
                        + " and (Name like ? or FullSpell like ? or InitSpell like ? or Account like ? or Mobile like ?"
                        + " or Phone1 like ? or Phone2 like ? or Phone3 like ?) order by FullSpell",
                userReader, like, like, like, like, like, like, like, like);
    }

    /** The surnames (first character of the name) of the colleagues whose surname starts with the letter. */
    public ArrayList<String> getFirstNameByLetter(String letter) {
        return queryList("select distinct substr(Name, 1, 1) from qihua_userinfo where SeeFlag = 1 and deleted = 0"
                + " and upper(substr(surname, 1, 1)) = upper(?)", new RowReader<String>() {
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

    private static final String DEPT_ORDER = " order by istop desc, case when istop = 1 then topTime end desc, SortOrder";

    /** Fills the list with every visible department, parents first. */
    public void getDepartment(int parentId, int level, int flag, ArrayList<Department> out) {
        out.addAll(queryList("select " + DEPT_COLUMNS + " from qihua_department where Deleted = 0 and SeeFlag = 1"
                + " order by ParentID, istop desc, case when istop = 1 then topTime end desc, SortOrder", deptReader));
    }

    public ArrayList<Department> getAllParrentDepartment() {
        return queryList("select " + DEPT_COLUMNS + " from qihua_department where ParentID = 0 and Deleted = 0 and SeeFlag = 1"
                + DEPT_ORDER, deptReader);
    }

    public ArrayList<Department> getUserDepartmentNext(int deptId) {
        return queryList("select " + DEPT_COLUMNS + " from qihua_department where ParentID = ? and Deleted = 0 and SeeFlag = 1"
                + DEPT_ORDER, deptReader, deptId);
    }

    public ArrayList<Department> getUserDept(int userId) {
        return queryList("select " + DEPT_COLUMNS.replace("DeptID", "d.DeptID").replace("SortOrder", "d.SortOrder")
                        .replace("istop", "d.istop").replace("Deleted", "d.Deleted")
                        + " from qihua_department d, qihua_employees e where e.DeptID = d.DeptID and e.UserID = ?"
                        + " and e.deleted = 0 and e.SeeFlag = 1 and d.Deleted = 0 order by e.SortOrder, d.SortOrder",
                deptReader, userId);
    }

    private static final String EMPLOYEE_SELECT = "select " + userColumns("u") + ", e.DeptID, e.istop, e.SortOrder, e.Position"
            + " from qihua_userinfo u, qihua_employees e where e.UserID = u.UserID and u.SeeFlag = 1 and u.deleted = 0"
            + " and e.SeeFlag = 1 and e.deleted = 0";

    /** The direct members of a department, pinned ones first. */
    public ArrayList<UserInfor> getUSerInDept(int deptId) {
        return queryList(EMPLOYEE_SELECT + " and e.DeptID = ? order by e.istop desc,"
                + " case when e.istop = 1 then e.topTime end desc, e.SortOrder", employeeReader, deptId);
    }

    /** The members of a department and of all departments below it, each user once. */
    public ArrayList<UserInfor> getAllUserInDept(int deptId) {
        ArrayList<Integer> depts = new ArrayList<Integer>();
        depts.add(deptId);
        for (int i = 0; i < depts.size(); i++) {
            for (Department child : getUserDepartmentNext(depts.get(i))) {
                depts.add(child.DeptID);
            }
        }
        ArrayList<UserInfor> users = new ArrayList<UserInfor>();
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
        return job == null ? "" : job;
    }

    /** Every department of the user with its full path, one per line. */
    public String getUserDeptStrAll(int userId) {
        StringBuilder text = new StringBuilder();
        for (Department dept : getUserDept(userId)) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(qihuaJni.GetDepartmentDisplayAll(dept.DeptID));
        }
        return text.toString();
    }

    /** The names of the user's departments, without their paths. */
    public String getUserDeptStrDisplay(int userId) {
        StringBuilder text = new StringBuilder();
        for (Department dept : getUserDept(userId)) {
            if (text.length() > 0) {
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
            u.Mobile = str(h, r, 1).split(",")[0];
            u.Phone1 = str(h, r, 1);
            u.Name = str(h, r, 2);
            u.firstspell = str(h, r, 3);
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
                if (contacts.getInt(2) == 0) {
                    continue;
                }
                StringBuilder numbers = new StringBuilder();
                Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                if (phones != null) {
                    while (phones.moveToNext()) {
                        if (numbers.length() > 0) {
                            numbers.append(",");
                        }
                        numbers.append(phones.getString(0).replace(" ", ""));
                    }
                    phones.close();
                }
                if (numbers.length() == 0) {
                    continue;
                }
                String sortKey = contacts.getString(3);
                String letter = TextUtils.isEmpty(sortKey) ? "#" : sortKey.substring(0, 1).toUpperCase(Locale.ROOT);
                if (letter.charAt(0) < 'A' || letter.charAt(0) > 'Z') {
                    letter = "#";
                }
                dbSevice.execute("insert into Qihua_LocalCall (id, number, name, litter) values (?, ?, ?, ?)",
                        id, numbers.toString(), name, letter);
            }
        } finally {
            contacts.close();
        }
    }

    public UserInfor getLocalContactFromQihua_LocalCall(String account) {
        return queryOne("select id, number, name, litter from Qihua_LocalCall where id = ?", localContactReader, account);
    }

    /** Phone-book contacts whose name or number contains the keyword. */
    public ArrayList findUserContact(String keyword) {
        String like = "%" + (keyword == null ? "" : keyword.trim()) + "%";
        return queryList("select id, number, name, litter from Qihua_LocalCall where name like ? or number like ? order by litter, name",
                localContactReader, like, like);
    }

    // ---- lock-screen notices (Qihua_LocalNotication) ----

    public void clearQihua_LocalNotication() {
        execute("delete from Qihua_LocalNotication");
    }

    /** Keeps one row per item: a newer notice of the same item replaces the older one. */
    public void instertToQihua_LocalNotication(MessageNotice notice) {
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

    // ---- contacts: call log (issue 4) ----

    // SKELETON
    public void DeleteCallphone(String p0) {  }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Call> dataGetCallList() { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Call> dataGetCallListCopy() { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.Call GetCallByCallNumber(String p0) { return null; }
    // SKELETON
    public void GetCallByCallUser(String p0) {  }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Call> GetUserCallList(String p0) { return null; }
    // SKELETON
    public void updateCallState(int p0, int p1, int p2) {  }
    // SKELETON
    public void updateIncomingCallState(String p0) {  }

    // ---- settings and account (issue 5) ----
    // SKELETON
    public void DeleteMessage() {  }
    // SKELETON
    public void DeleteCallphone() {  }
    // SKELETON
    public void DeleteMeeTing() {  }

    // SKELETON
    public ArrayList<com.ixvivik.qihua.setting.gesturelock.set.Device> getDeviceList() { return null; }

    // ---- messaging: chat messages, discussion groups, common groups (issue 6) ----

    // SKELETON
    public void DeleteGroupMessageId(String p0) {  }
    // SKELETON
    public void DeleteServiceMessage(Integer p0) {  }
    // SKELETON
    public void DeleteUserMessageId(String p0, String p1) {  }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.ChatGroup> GetAllChatGroup() { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.ChatGroup GetChatGroup(int p0) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.ChatGroup GetChatGroupAccont(String p0) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> GetChatGroupAllPerson(int p0, String p1) { return null; }
    // SKELETON
    public int GetChatGroupCount(int p0) { return 0; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> GetChatGroupPerson(int p0, String p1, int p2) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.ComGroup> getComGroups() { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.ComGroup getCommGroupById(int p0) { return null; }
    // SKELETON
    public int getLastMsgId(String p0) { return 0; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Message> GetListUserMessge(String p0, String p1, int p2, int p3, int p4) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Message> GetListUserMessge(String p0, int p1, int p2, int p3) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Message> GetListUserSeachMessge(String p0, String p1, String p2) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Message> GetListUserSeachMessge(String p0, String p1) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Message> getMessageNewContact() { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Message> GetNewMessageList(String p0) { return null; }
    // SKELETON
    public Collection<? extends com.ixvivik.qihua.enty.Message> GetUnReadMessges(String p0, String p1, int p2, int p3) { return null; }
    // SKELETON
    public List<String> GetUserIdInChatGroup(int p0) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.Message GetUserMessage(int p0) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.Message GetUserMessage(Integer p0) { return null; }
    // SKELETON
    public void saveMessageLocalPath(Integer p0, String p1, String p2, String p3) {  }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> searchChatGroupPerson(int p0, String p1, int p2, String p3) { return null; }
    // SKELETON
    public void updateAllMessageListSeeFlagRead() {  }
    // SKELETON
    public void updateLastMsgId(String p0, Integer p1) {  }
    // SKELETON
    public void updateMessageSeeflag(Integer p0) {  }
    // SKELETON
    public void updateMessageSeeflag(int p0) {  }
    // SKELETON
    public void updateMessageSeeFlagRead(int p0, String p1) {  }

    // ---- calls and phone conferences (issue 7) ----

    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Meeting> GetMeetingFind(String p0) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Meeting> GetMeetingList(int p0) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Meeting> GetMeetingListMore(int p0, String p1) { return null; }

    // ---- notices, announcements, surveys, news, app messages, ally showcase (issue 8) ----

    // SKELETON
    public void deleteAppMessage(int p0) {  }
    // SKELETON
    public void delNewsById(int p0) {  }
    // Provisional (issue 9), as getNoticeById below.
    public void delNoticeById(Integer id) {
        execute("delete from qihua_notice where ID = ?", id);
    }
    // SKELETON
    public com.ixvivik.qihua.enty.AppMessage getAppMessageById(int p0) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.AppMessage> getAppMessageList(int p0) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Companynewsbar> getNewsTitle() { return null; }
    // Provisional (issue 9): meeting notices are read through these; issue 8 owns them.
    public Notice getNoticeById(int id) {
        return queryOne(NOTICE_SELECT + " where ID = ?", noticeReader, id);
    }

    public Notice getNoticeById(Integer id) {
        return getNoticeById(id == null ? 0 : id.intValue());
    }

    public Notice getNoticeByServId(int servId) {
        return queryOne(NOTICE_SELECT + " where ServID = ? and ServID <> 0 order by RecvFlag desc, ID desc", noticeReader, servId);
    }

    public Notice getNoticeByServId(Integer servId) {
        return getNoticeByServId(servId == null ? 0 : servId.intValue());
    }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Notice> getNoticeByType(int p0, int p1) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.soft.AllyMeni.Usershow> getUsershowlist() { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.soft.AllyMeni.Usershow> getUsershowlist(String p0) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Notice> searchNoticeByType(int p0, int p1, String p2) { return null; }
    // Provisional (issue 9), as above.
    public void setNoticeToReadById(Integer id) {
        execute("update qihua_notice set SeeFlag = 1 where ID = ?", id);
    }
    // SKELETON
    public void updateAllCompanynotice() {  }

    // ---- meeting notices and minutes, reminders, telephone notices (issue 9) ----

    /** Rows of qihua_notice, the notices table (meeting notices are Type 2 with subtype 1). */
    private static final String NOTICE_SELECT = "select ID, ServID, sendUser, sendname, CreateTime, Subject, Summary, content,"
            + " Type, subtype, recvdepartments, recvusers, RecvFlag, SeeFlag, SendFlag, Deleted, SendStatus, Revoke, URL,"
            + " localDocFile, LocalPictureFile, LocalRecordFile, RevokeName, place, startTime, stopTime, answerTime, draftflag,"
            + " endtoptime, toptime, istop, isZan, isHuifu, isQueRen, soundPath, audioduration, fwid, ConfType, ConfManager,"
            + " modifyid from qihua_notice";

    private final RowReader<Notice> noticeReader = new RowReader<Notice>() {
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
            return n;
        }
    };

    private static final String MEETING_NOTICE = " where Type = 2 and subtype = 1 and Deleted = 0";

    /** Meeting notices received (0) or written by me, drafts and failed sends included (1); newest first. */
    public ArrayList<Notice> getNoticeMeeting(int sent) {
        return queryList(NOTICE_SELECT + MEETING_NOTICE + (sent == 1 ? " and SendFlag = 1" : " and RecvFlag = 1")
                + " order by CreateTime desc, ID desc", noticeReader);
    }

    public ArrayList<Notice> searchMettingNoticeByType(int type, int sent, String keyword) {
        String like = "%" + keyword + "%";
        return queryList(NOTICE_SELECT + " where Type = ? and subtype = 1 and Deleted = 0"
                        + (sent == 1 ? " and SendFlag = 1" : " and RecvFlag = 1")
                        + " and (Subject like ? or Summary like ?) order by CreateTime desc, ID desc",
                noticeReader, type, like, like);
    }

    /** Unread received meeting notices of that notice Type. */
    public int getMeetingMsgNotReadCount(int type) {
        return queryCount("select ID from qihua_notice where Type = ? and subtype = 1 and RecvFlag = 1 and SeeFlag = 0"
                + " and Deleted = 0", type);
    }

    /** The meetings (sent or received, not revoked) that start between the two times, for the calendar. */
    public List<Notice> getMeetingNoticeByRange(String from, String to) {
        return queryList(NOTICE_SELECT + MEETING_NOTICE + " and Revoke = 0 and draftflag = 0 and SendStatus = 0"
                        + " and (SendFlag = 1 or RecvFlag = 1) and startTime >= ? and startTime <= ? order by startTime",
                noticeReader, from, to);
    }

    private static final int RELATIVE_PAGE = 20;

    /** My sent meeting notices that minutes can be tied to, a page of 20 from offset; keyword null = all. */
    public List<Notice> getRelativeMeetingNotice(String keyword, int offset) {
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
        return queryList(SUMMARY_SELECT + " where Deleted = 0 and " + (sent ? "SendFlag" : "RecvFlag") + " = 1"
                + " order by curtime desc, id desc", summaryReader);
    }

    public ArrayList<ConfNoticeSummary> searchConfNoticeSummaryByType(boolean sent, String keyword) {
        String like = "%" + keyword + "%";
        return queryList(SUMMARY_SELECT + " where Deleted = 0 and " + (sent ? "SendFlag" : "RecvFlag") + " = 1"
                + " and (subject like ? or content like ?) order by curtime desc, id desc", summaryReader, like, like);
    }

    public ConfNoticeSummary getConfNoticeSummaryByID(int id) {
        return queryOne(SUMMARY_SELECT + " where id = ?", summaryReader, id);
    }

    /** The minutes of a meeting notice (by the notice's server id): mine first, then the newest. */
    public ConfNoticeSummary getSummaryByNoticeServerID(int noticeServId) {
        return queryOne(SUMMARY_SELECT + " where noticeid = ? and noticeid <> 0 and Deleted = 0"
                + " order by SendFlag desc, curtime desc, id desc", summaryReader, noticeServId);
    }

    public ConfNoticeSummary getSummaryByNoticeServerID(Integer noticeServId) {
        return getSummaryByNoticeServerID(noticeServId == null ? 0 : noticeServId.intValue());
    }

    /** How many minutes I have sent for the meeting notice (0 = none yet). */
    public int getMeetingSummaryisSend(Integer noticeServId) {
        return queryCount("select id from qihua_confsummary where noticeid = ? and SendFlag = 1 and draftflag = 0"
                + " and SendStatus = 0 and Deleted = 0", noticeServId);
    }

    public int getMeetingSummaryNotReadCount() {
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
        return queryList(SENDREMIND_SELECT + " where Deleted = 0 order by CreateTime desc, ID desc", sendremindReader);
    }

    /** The reminders I set on one notice or telephone notice (its server id and the remind type). */
    public ArrayList<Sendremind> getSendRemindAll(Integer notifyServId, int remindType) {
        return queryList(SENDREMIND_SELECT + " where NotifyId = ? and RemindType = ? and Deleted = 0"
                + " order by CreateTime desc, ID desc", sendremindReader, notifyServId, remindType);
    }

    public List<Recvremind> getRecvRemindAll() {
        return queryList(RECVREMIND_SELECT + " where Deleted = 0 order by CreateTime desc, ID desc", recvremindReader);
    }

    public Recvremind getRecvRemindById(int id) {
        return queryOne(RECVREMIND_SELECT + " where ID = ?", recvremindReader, id);
    }

    public void deleteRecvremind(int id) {
        execute("delete from qihua_recvremind where ID = ?", id);
    }

    public void deleteSendmind(int id) {
        execute("delete from qihua_sendremind where ID = ?", id);
        execute("delete from qihua_reminddetail where remindid = ?", id);
    }

    /** The reminder items of the sent reminders (a comma list of their ids): starttime, method, member, membercount, endflag. */
    public ArrayList<HashMap<String, String>> getRemindDetails(String ids) {
        ArrayList<Object> values = new ArrayList<Object>();
        StringBuilder marks = new StringBuilder();
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                marks.append(marks.length() == 0 ? "?" : ", ?");
                values.add(Integer.valueOf(id.trim()));
            }
        }
        if (values.isEmpty()) {
            return new ArrayList<HashMap<String, String>>();
        }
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
        return queryList(TELNOTICE_SELECT + " where Deleted = 0 and " + (type == 1 ? "SendFlag" : "recvflag") + " = 1"
                + " order by CreateTime desc, ID desc", telNoticeReader);
    }

    public ArrayList<TelNotice> searchTelNotice(int type, String keyword) {
        return queryList(TELNOTICE_SELECT + " where Deleted = 0 and " + (type == 1 ? "SendFlag" : "recvflag") + " = 1"
                + " and Subject like ? order by CreateTime desc, ID desc", telNoticeReader, "%" + keyword + "%");
    }

    public TelNotice getTelNoticeById(int id) {
        return queryOne(TELNOTICE_SELECT + " where ID = ?", telNoticeReader, id);
    }

    public TelNotice getTelNoticeByServId(int servId) {
        return queryOne(TELNOTICE_SELECT + " where ServID = ? and ServID <> 0 order by recvflag desc, ID desc",
                telNoticeReader, servId);
    }

    public ArrayList<TelNotice> getUnreadTelNotice() {
        return queryList(TELNOTICE_SELECT + " where recvflag = 1 and SeeFlag = 0 and Deleted = 0 order by CreateTime, ID",
                telNoticeReader);
    }

    public void deleteTelNotice(int id) {
        execute("delete from qihua_telnotice where ID = ?", id);
        execute("delete from qihua_telnoticereply where telnoticeid = ?", id);
    }

    /** Keeps the local recording (path and size) on a notice whose send failed, for the resend. */
    public void updateFailTelNoticeAudioFile(int id, String audioFile) {
        long size = TextUtils.isEmpty(audioFile) ? 0 : new java.io.File(audioFile).length();
        execute("update qihua_telnotice set audiofile = ?, audiosize = ? where ID = ?", audioFile, size, id);
    }

    /** The replies (not the reasons for declining) to a telephone notice, newest first. */
    public ArrayList<TelNoticeReply> getReplyByTelNoticeID(int telNoticeId) {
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
        return queryCount("select ID from qihua_telnoticereply where telnoticeid = ? and ReplyType = 0", telNoticeId);
    }

    public void deleteReplyNoticeById(int id) {
        execute("delete from qihua_telnoticereply where ID = ?", id);
    }

    /** The reason the user gave for not joining (the latest), or "". */
    public String getNotJoinReason(String account, int telNoticeId) {
        String reason = queryOne("select SendContent from qihua_telnoticereply where telnoticeid = ? and SendUser = ?"
                + " and ReplyType = 1 order by ID desc", new RowReader<String>() {
            @Override
            public String read(long h, int r) {
                return str(h, r, 0);
            }
        }, telNoticeId, account);
        return reason == null ? "" : reason;
    }

    // ---- office flows, approvals, collection, company file cabinet (issue 10) ----

    // SKELETON
    public void delFlowInfoById(int p0) {  }
    // SKELETON
    public void delyqFlowById(int p0) {  }
    // SKELETON
    public com.ixvivik.qihua.enty.ApproveMsg getApprovalMsg(int p0) { return null; }
    // SKELETON
    public List<com.ixvivik.qihua.enty.ApproveMsg> getApprovalMsgAll(int p0, int p1) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.CollectInfo getCollectInfoById(int p0) { return null; }
    // SKELETON
    public Collection<? extends com.ixvivik.qihua.enty.CollectInfo> getCollectInfos() { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Companyfile> getCompanyfileByClass(int p0) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.Companyfile> getCompanyfileByClass(Integer p0) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.FileClass> getCompanyfileClass(int p0) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.FileClass getFileClassById(int p0) { return null; }
    // SKELETON
    public List<com.ixvivik.qihua.enty.YqflowInfo> getFlowAll(int p0, int p1) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.Flowapproval getflowapprovalState(int p0, int p1) { return null; }
    // SKELETON
    public List<com.ixvivik.qihua.enty.CarInfo> getFlowCarInfo(int p0) { return null; }
    // SKELETON
    public List<com.ixvivik.qihua.enty.FlowDriver> getflowDriver() { return null; }
    // SKELETON
    public List<com.ixvivik.qihua.enty.FlowHandle> getFlowHandlesByFlowId(int p0) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.YqflowInfo getFlowInfoByID(Integer p0) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.YqflowInfo getFlowInfoByID(int p0) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.YqflowInfo getFlowInfoBySerID(int p0) { return null; }
    // SKELETON
    public int getFlowInfoNotReadCount(int p0) { return 0; }
    // SKELETON
    public String getFlowInstructionUrl(int p0) { return null; }
    // SKELETON
    public ArrayList<com.ixvivik.qihua.enty.FlowText> getFlowMessageByFlowID(int p0) { return null; }
    // SKELETON
    public int getFlowMessageCount(int p0) { return 0; }
    // SKELETON
    public List<com.ixvivik.qihua.enty.FlowType> getFlowSubtypeByType(int p0) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.FlowType getFlowSubtypeByTypeID(int p0, int p1) { return null; }
    // SKELETON
    public List<com.ixvivik.qihua.enty.YqflowInfo> getInformMeFlowInfo(int p0, int p1) { return null; }
    // SKELETON
    public com.ixvivik.qihua.enty.LimitInfo getLimitInfo() { return null; }
    // SKELETON
    public List<com.ixvivik.qihua.enty.YqflowInfo> getMyApprovalFlowInfo(int p0, int p1, int p2) { return null; }
    // SKELETON
    public int getUnhandleFlowCount(int p0, int p1) { return 0; }
    // SKELETON
    public boolean isHasFlowHandleRecord(int p0) { return false; }
    // SKELETON
    public void saveCollectFilePath(int p0, String p1) {  }
    // SKELETON
    public void saveFileLocalPath(int p0, String p1) {  }

}
