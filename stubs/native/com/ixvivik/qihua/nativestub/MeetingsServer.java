/*
 * The server's side of meetings (meeting-notice actions, minutes, meeting types and leave),
 * reminders and telephone notices. Create* inserts the draft row into the local table the app
 * reads and returns its local id; the Set* calls fill the object that the last Create* started;
 * Send* delivers it (server id, time, state) and answers with the event the screen waits for.
 * What colleagues do (a notice, minutes, reminder or telephone notice they send, an answer to my
 * telephone notice) arrives only through the push methods, as a row and its event.
 */
package com.ixvivik.qihua.nativestub;

import static com.ixvivik.qihua.nativestub.QihuaServer.now;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MeetingsServer {

    private static MeetingsServer instance;

    /** Kinds of object that a Create* call of this area starts. */
    private static final int SUMMARY = 1;
    private static final int REMIND = 2;
    private static final int TELNOTICE = 3;

    private final QihuaServer server;
    private final NativeDb db = NativeDb.get();

    /** The server can't be reached: every request is answered with status 1. */
    public boolean offline;

    /** The object under construction: set by Create*, filled by Set*, ended by Send*. */
    private int draftKind;
    private int draftId;

    /** The calls of each telephone notice I sent, by local id: its Joined, NotJoin, NotDecide, Received, NotReceive. */
    private final java.util.Map<Integer, String[]> calls = new java.util.HashMap<Integer, String[]>();

    /** Leave requests for meeting notices: {request id, notice local id, user id, state (-1 open, 0 agreed, 1 refused)}. */
    private final List<int[]> leaves = new ArrayList<int[]>();

    private MeetingsServer(QihuaServer server) {
        this.server = server;
    }

    /** The area's server of the current session; a new session (QihuaServer.reset) starts a new one. */
    public static synchronized MeetingsServer get() {
        QihuaServer current = QihuaServer.get();
        if (instance == null || instance.server != current) {
            instance = new MeetingsServer(current);
        }
        return instance;
    }

    // ---- helpers ----


    private String myAccount() {
        return server.user == null ? "" : server.user.account;
    }

    private String myName() {
        return server.user == null ? "" : server.user.name;
    }

    /** Inserts a row and answers its local id. */
    private int insert(String sql, Object... args) {
        return (int) db.insert(sql, args);
    }

    private String value(String sql, String... args) {
        List<String[]> rows = db.read(sql, args);
        return rows.isEmpty() || rows.get(0)[0] == null ? "" : rows.get(0)[0];
    }

    private int nextServId(String table) {
        String max = value("SELECT MAX(ServID) FROM " + table);
        return (max.length() == 0 ? 1000 : Math.max(1000, Integer.parseInt(max))) + 1;
    }

    private static String str(int value) {
        return String.valueOf(value);
    }

    private static List<String> items(String list) {
        List<String> items = new ArrayList<String>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (item.trim().length() > 0) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static String join(Iterable<String> items) {
        StringBuilder text = new StringBuilder();
        for (String item : items) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(item);
        }
        return text.toString();
    }

    private String accountOf(String userId) {
        Directory.User user = server.directory.user(Integer.parseInt(userId));
        return user == null ? "" : user.account;
    }

    private boolean isDraft(int kind, int id) {
        return draftKind == kind && draftId == id;
    }

    private void startDraft(int kind, final int id) {
        draftKind = kind;
        draftId = id;
        // The generic Set* natives reach the object under its id (NoticeServer's registry).
        NoticeServer.get().register(id, new NoticeServer.Draft() {
            public int setDraft() {
                return MeetingsServer.this.setDraft(id);
            }

            public int setRecvUsers(String users) {
                return MeetingsServer.this.setRecvUsers(id, users);
            }

            public int setRecvDepartment(String departments) {
                return 0;
            }

            public int addPicture(String path) {
                return 0;
            }

            public int setRecordFile(String path, int size, int seconds) {
                return MeetingsServer.this.setRecordFile(id, path, size, seconds);
            }

            public int setDocFile(String path) {
                return MeetingsServer.this.setDocFile(id, path);
            }
        });
    }

    private void endDraft() {
        draftKind = 0;
        draftId = 0;
    }

    // ---- the Set* calls on the object under construction ----

    public synchronized int setRecvUsers(int id, String users) {
        if (isDraft(SUMMARY, id)) {
            db.write("UPDATE qihua_confsummary SET recvusers = ? WHERE id = ?", users, id);
        } else if (isDraft(REMIND, id)) {
            db.write("UPDATE qihua_sendremind SET RecvUsers = ? WHERE ID = ?", users, id);
        } else if (isDraft(TELNOTICE, id)) {
            db.write("UPDATE qihua_telnotice SET RecvUsers = ? WHERE ID = ?", users, id);
        } else {
            return 0;
        }
        return 1;
    }

    public synchronized int setDraft(int id) {
        if (isDraft(SUMMARY, id)) {
            db.write("UPDATE qihua_confsummary SET draftflag = 1 WHERE id = ?", id);
        } else if (isDraft(TELNOTICE, id)) {
            db.write("UPDATE qihua_telnotice SET draftflag = 1 WHERE ID = ?", id);
        } else {
            return 0;
        }
        return 1;
    }

    public synchronized int setDocFile(int id, String files) {
        if (!isDraft(SUMMARY, id)) {
            return 0;
        }
        db.write("UPDATE qihua_confsummary SET localdocfile = ? WHERE id = ?", files, id);
        return 1;
    }

    public synchronized int setRecordFile(int id, String file, int size, int duration) {
        if (isDraft(REMIND, id)) {
            db.write("UPDATE qihua_sendremind SET audiofile = ?, audioduration = ? WHERE ID = ?", file, duration, id);
        } else if (isDraft(TELNOTICE, id)) {
            db.write("UPDATE qihua_telnotice SET audiofile = ?, audiosize = ?, audioduration = ? WHERE ID = ?",
                    file, size, duration, id);
        } else {
            return 0;
        }
        return 1;
    }

    /** The user ids of a comma list of accounts, in the same order; unknown accounts are left out. */
    public synchronized String accountToUserId(String accounts) {
        List<String> ids = new ArrayList<String>();
        for (String account : items(accounts)) {
            Directory.User user = server.directory.findLogin(account);
            if (user != null) {
                ids.add(str(user.id));
            }
        }
        return join(ids);
    }

    public static int countItem(String list) {
        return items(list).size();
    }

    // ---- meeting types ----

    /** The company's meeting types, as the server's sync writes them into the local table. */
    public synchronized void syncMeetingTypes() {
        if (server.company == null) {
            return;
        }
        final Directory.Company company = server.company;
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("DELETE FROM qihua_confnoticetype");
                int sort = 0;
                for (Directory.MeetingType type : company.meetingTypes) {
                    db.write("INSERT INTO qihua_confnoticetype (typeId, typeName, SortOrder) VALUES (?,?,?)",
                            type.id, type.name, sort++);
                }
            }
        });
    }

    // ---- meeting notices (rows of qihua_notice, written by the notice calls) ----

    /** 变更: a change to my meeting notice goes out as a notice of its own that refers to the meeting. */
    public synchronized int modifyMsgNotice(int noticeId, String change) {
        List<String[]> rows = db.read("SELECT ServID, Subject, recvusers, place, startTime, stopTime, answerTime, ConfType,"
                + " ConfManager FROM qihua_notice WHERE ID = ?", str(noticeId));
        if (offline || rows.isEmpty()) {
            server.send(200040, 1, noticeId, "", "", "");
            return 1;
        }
        String[] n = rows.get(0);
        int servId = nextServId("qihua_notice");
        int id = insert("INSERT INTO qihua_notice (ServID, sendUser, sendname, CreateTime, Subject, Summary,"
                        + " content, Type, subtype, recvusers, SendFlag, SeeFlag, place, startTime, stopTime, answerTime,"
                        + " ConfType, ConfManager, modifyid, URL) VALUES (?,?,?,?,?,?,?,2,1,?,1,1,?,?,?,?,?,?,?,?)",
                servId, myAccount(), myName(), now(), n[1], change, change, n[2], n[3], n[4], n[5], n[6], n[7], n[8],
                n[0], "/notice/detail.do?noticeid=" + servId);
        server.send(200040, 0, id, "", "", "");
        return 1;
    }

    /** 追加与会人 (200034) and 加人 (200035): the users join the meeting notice's receivers. */
    public synchronized int addNoticeUsers(int noticeId, String userIds, int event) {
        if (offline) {
            server.send(event, 1, noticeId, "", "", "");
            return 1;
        }
        Set<String> users = new LinkedHashSet<String>(items(value("SELECT recvusers FROM qihua_notice WHERE ID = ?",
                str(noticeId))));
        users.addAll(items(userIds));
        db.write("UPDATE qihua_notice SET recvusers = ? WHERE ID = ?", join(users), noticeId);
        server.send(event, 0, noticeId, "", "", "");
        return 1;
    }

    /**
     * A colleague asks to be excused from a meeting: the request reaches me, the meeting's
     * organizer, as an item of the approval centre (servtype 2); answers that item's id, which
     * ApproveConfLeave takes.
     */
    public synchronized int requestLeave(int noticeId, int userId) {
        Directory.User from = server.directory.user(userId);
        String servId = value("SELECT ServID FROM qihua_notice WHERE ID = ?", str(noticeId));
        int requestId = insert("INSERT INTO qihua_approvemsg (LocalID, ServID, servtype, State, fromuser, fromname, msgdesc,"
                        + " msgtime, ExtData) VALUES (?,?,2,0,?,?,?,?,?)", noticeId, servId, userId,
                from == null ? "" : from.name, "会议请假", now(), "noticeid=" + servId);
        leaves.add(new int[]{requestId, noticeId, userId, -1});
        server.send(200031, 0, requestId, "", "", "");
        return requestId;
    }

    /** ApproveConfLeave (200042): 0 agrees, 1 refuses; the approval centre's item is decided with it. */
    public synchronized int approveConfLeave(int requestId, int result, String comment) {
        for (int[] leave : leaves) {
            if (leave[0] == requestId && !offline) {
                leave[3] = result;
                OfficeServer.get().decideApprovalItem(requestId, result == 0 ? 1 : 2, comment);
                server.send(200042, 0, requestId, "", "", "");
                return 1;
            }
        }
        server.send(200042, 1, requestId, "", "", "");
        return 1;
    }

    /** The users excused from the meeting (leave agreed), as a comma list of user ids. */
    public synchronized String confNoticeLeave(int noticeId) {
        List<String> users = new ArrayList<String>();
        for (int[] leave : leaves) {
            if (leave[1] == noticeId && leave[3] == 0) {
                users.add(str(leave[2]));
            }
        }
        return join(users);
    }

    /** A meeting notice from a colleague to me (and the others): row and event 100004. */
    public synchronized int pushMeetingNotice(String fromAccount, String subject, String summary, String place,
                                             String startTime) {
        Directory.User from = server.directory.findLogin(fromAccount);
        int servId = nextServId("qihua_notice");
        int id = insert("INSERT INTO qihua_notice (ServID, sendUser, sendname, CreateTime, Subject, Summary,"
                        + " content, Type, subtype, recvusers, RecvFlag, SeeFlag, place, startTime, answerTime, ConfManager, URL)"
                        + " VALUES (?,?,?,?,?,?,?,2,1,?,1,0,?,?,?,?,?)",
                servId, from.account, from.name, now(), subject, summary, summary, str(server.user.id), place, startTime,
                startTime, from.id, "/notice/detail.do?noticeid=" + servId);
        server.send(100004, 0, id, "", "", "id=" + id);
        return id;
    }

    // ---- minutes ----

    public synchronized int createConfNoticeSummary(int noticeServId, String subject, String content, String joinTime,
                                                    String joinPlace, String joinUser, String recvDepartments,
                                                    int confType, int servId) {
        int id = insert("INSERT INTO qihua_confsummary (ServID, noticeid, subject, content, joinTime,"
                        + " joinPlace, JoinUser, recvdepartments, ConfType, senduser, sendName, SendFlag, SeeFlag, curtime)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,1,1,?)",
                servId, noticeServId, subject, content, joinTime, joinPlace, joinUser, recvDepartments, confType,
                myAccount(), myName(), now());
        startDraft(SUMMARY, id);
        return id;
    }

    /** Sends the minutes (or keeps the draft): event 200033 with the local id. */
    public synchronized int sendConfNoticeSummary(int id) {
        if (isDraft(SUMMARY, id)) {
            endDraft();
        }
        if (offline) {
            db.write("UPDATE qihua_confsummary SET SendStatus = 1, curtime = ? WHERE id = ?", now(), id);
            server.send(200033, 1, id, "", "", "");
            return 1;
        }
        if (!"1".equals(value("SELECT draftflag FROM qihua_confsummary WHERE id = ?", str(id)))) {
            String servId = value("SELECT ServID FROM qihua_confsummary WHERE id = ?", str(id));
            int serv = servId.length() == 0 || servId.equals("0") ? nextServId("qihua_confsummary") : Integer.parseInt(servId);
            db.write("UPDATE qihua_confsummary SET ServID = ?, SendStatus = 0, curtime = ?, URL = ? WHERE id = ?",
                    serv, now(), "/notice/toMeetingSummary.do?summaryid=" + serv, id);
        }
        server.send(200033, 0, id, "", "", "");
        return 1;
    }

    public synchronized int repeatSendConfNoticeSummary(int id) {
        return sendConfNoticeSummary(id);
    }

    /**
     * 转发 (200046): each chosen colleague gets the minutes from me, with my note as their text and
     * the forwarded minutes' page; they reach them as a push does, at their next login when they are
     * not the one logged in.
     */
    public synchronized int fwConfSummary(int id, String users, final String note) {
        List<String[]> rows = db.read("SELECT ServID, noticeid, subject, content, URL FROM qihua_confsummary WHERE id = ?",
                str(id));
        final String recvusers = join(items(users));
        List<Directory.User> receivers = new ArrayList<Directory.User>();
        for (Directory.User user : server.directory.users) {
            if (items(users).contains(str(user.id))) {
                receivers.add(user);
            }
        }
        boolean ok = !offline && !rows.isEmpty() && !receivers.isEmpty();
        if (ok) {
            final String[] m = rows.get(0);
            final Directory.User me = server.user;
            final int servId = nextServId("qihua_confsummary");
            for (Directory.User receiver : receivers) {
                server.deliverTo(receiver.id, new Runnable() {
                    @Override
                    public void run() {
                        receivedSummary(me, servId, Integer.parseInt(m[1]), m[2],
                                note == null || note.length() == 0 ? m[3] : note, recvusers, m[4], Integer.parseInt(m[0]));
                    }
                });
            }
        }
        server.send(200046, ok ? 0 : 1, id, "", "", "");
        return 1;
    }

    /** Minutes of a meeting from a colleague to me: row and event 100025. */
    public synchronized int pushSummary(String fromAccount, int noticeServId, String subject, String content) {
        int servId = nextServId("qihua_confsummary");
        return receivedSummary(server.directory.findLogin(fromAccount), servId, noticeServId, subject, content,
                str(server.user.id), "/notice/toMeetingSummary.do?summaryid=" + servId, 0);
    }

    /** Minutes that reach me (fwid: the server id of the minutes they forward, else 0): the row, then 100025. */
    private synchronized int receivedSummary(Directory.User from, int servId, int noticeServId, String subject, String content,
                                             String recvusers, String url, int fwid) {
        int id = insert("INSERT INTO qihua_confsummary (ServID, noticeid, subject, content, senduser,"
                        + " sendName, recvusers, RecvFlag, SeeFlag, curtime, URL, fwid) VALUES (?,?,?,?,?,?,?,1,0,?,?,?)",
                servId, noticeServId, subject, content, from.account, from.name, recvusers, now(), url, fwid);
        server.send(100025, 0, id, "", "", "id=" + id);
        return id;
    }

    // ---- reminders ----

    public synchronized int createRemind(String subject, String stopTime, int remindType, int notifyId, int notifyWho) {
        int id = insert("INSERT INTO qihua_sendremind (Subject, StopTime, RemindType, NotifyId, NotifyWho,"
                        + " SendUser, SendName, CreateTime) VALUES (?,?,?,?,?,?,?,?)",
                subject, stopTime, remindType, notifyId, notifyWho, myAccount(), myName(), now());
        startDraft(REMIND, id);
        return id;
    }

    /** One reminder item: its time ("0" = at once), 1 popup or 2 phone call. */
    public synchronized int setRemindItem(int id, int slot, String time, int method) {
        if (!isDraft(REMIND, id)) {
            return 0;
        }
        db.write("INSERT INTO qihua_reminddetail (remindid, slot, starttime, method) VALUES (?,?,?,?)", id, slot, time, method);
        return 1;
    }

    /** Sends the reminder to its receivers (chosen, or by NotifyWho those of the notice and/or me); event 200621. */
    public synchronized int sendRemind(int id) {
        if (isDraft(REMIND, id)) {
            endDraft();
        }
        if (offline) {
            db.write("UPDATE qihua_sendremind SET sendfail = 1 WHERE ID = ?", id);
            server.send(200621, 1, id, "", "", "");
            return 1;
        }
        List<String[]> rows = db.read("SELECT RecvUsers, RemindType, NotifyId, NotifyWho FROM qihua_sendremind WHERE ID = ?",
                str(id));
        String[] r = rows.get(0);
        Set<String> receivers = new LinkedHashSet<String>(items(r[0]));
        int notifyWho = Integer.parseInt(r[3]);
        if (receivers.isEmpty()) {
            if (notifyWho == 1 || notifyWho == 3) {
                receivers.addAll(receiversOf(Integer.parseInt(r[1]), r[2]));
            }
            if (notifyWho == 2 || notifyWho == 3) {
                receivers.add(myAccount());
            }
        }
        String members = join(receivers);
        db.write("UPDATE qihua_sendremind SET RecvUsers = ?, ServID = ?, sendfail = 0 WHERE ID = ?", members,
                nextServId("qihua_sendremind"), id);
        db.write("UPDATE qihua_reminddetail SET member = ?, membercount = ? WHERE remindid = ?", members, receivers.size(), id);
        db.write("UPDATE qihua_reminddetail SET starttime = ?, endflag = 1 WHERE remindid = ? AND starttime = '0'", now(), id);
        server.send(200621, 0, id, "", "", "");
        return 1;
    }

    /** The receivers (accounts) of the notice (types 2-4) or telephone notice (5) a reminder is about. */
    private List<String> receiversOf(int remindType, String servId) {
        List<String> accounts = new ArrayList<String>();
        if (remindType == 5) {
            accounts.addAll(items(value("SELECT RecvUsers FROM qihua_telnotice WHERE ServID = ?", servId)));
        } else {
            for (String userId : items(value("SELECT recvusers FROM qihua_notice WHERE ServID = ?", servId))) {
                accounts.add(accountOf(userId));
            }
        }
        return accounts;
    }

    /** Brings the delivery log of the reminders up to date (items whose time has come are sent); event 200622. */
    public synchronized int getRemindDetail(String ids) {
        if (offline) {
            server.send(200622, 1, 0, "", "", "");
            return 1;
        }
        for (String id : items(ids)) {
            db.write("UPDATE qihua_reminddetail SET endflag = 1 WHERE remindid = ? AND starttime <> '' AND starttime <= ?",
                    Integer.parseInt(id), now());
        }
        server.send(200622, 0, 0, "", "", "");
        return 1;
    }

    /** A reminder from a colleague to me: row and event 100021. method 1 popup, 2 phone call. */
    public synchronized int pushRemind(String fromAccount, String subject, int remindType, int notifyServId, int method) {
        Directory.User from = server.directory.findLogin(fromAccount);
        int id = insert("INSERT INTO qihua_recvremind (ServID, NotifyId, NotifyMethod, RemindType, SeeFlag,"
                        + " Subject, CreateTime, SendUser, SendName, RecvUsers) VALUES (?,?,?,?,0,?,?,?,?,?)",
                nextServId("qihua_recvremind"), notifyServId, method, remindType, subject, now(), from.account, from.name,
                myAccount());
        server.send(100021, 0, id, "", "", "id=" + id);
        return id;
    }

    // ---- telephone notices ----

    public synchronized int createTelNotice(String subject, int interval, int times, int needAnswer, String stopTime) {
        int id = insert("INSERT INTO qihua_telnotice (Subject, RepeatInteval, RepeatTimes, NeedAnswer,"
                        + " StopTime, SendUser, SendName, CreateTime, SendFlag, SeeFlag) VALUES (?,?,?,?,?,?,?,?,1,1)",
                subject, interval, times, needAnswer, stopTime, myAccount(), myName(), now());
        startDraft(TELNOTICE, id);
        return id;
    }

    /** Calls the receivers (all start as not reached) or keeps the draft; event 200601 with the local id. */
    public synchronized int sendTelNotice(int id) {
        if (isDraft(TELNOTICE, id)) {
            endDraft();
        }
        if (offline) {
            db.write("UPDATE qihua_telnotice SET sendfail = 1 WHERE ID = ?", id);
            server.send(200601, 1, id, "", "", "");
            return 1;
        }
        if (!"1".equals(value("SELECT draftflag FROM qihua_telnotice WHERE ID = ?", str(id)))) {
            db.write("UPDATE qihua_telnotice SET ServID = ?, sendfail = 0, CreateTime = ?, NotReceive = RecvUsers, Received = '',"
                    + " Joined = '', NotJoin = '', NotDecide = '' WHERE ID = ?", nextServId("qihua_telnotice"), now(), id);
            calls.put(id, new String[]{"", "", "", "", value("SELECT RecvUsers FROM qihua_telnotice WHERE ID = ?", str(id))});
        }
        server.send(200601, 0, id, "", "", "");
        return 1;
    }

    /** Sends a failed notice again as a new one: answers its local id (the event's dialogid). */
    public synchronized int repeatSendTelNotify(int id) {
        int copy = insert("INSERT INTO qihua_telnotice (Subject, StopTime, SendUser, SendName, RecvUsers,"
                + " audiofile, audiosize, audioduration, NeedAnswer, RepeatInteval, RepeatTimes, SendFlag, SeeFlag, CreateTime)"
                + " SELECT Subject, StopTime, SendUser, SendName, RecvUsers, audiofile, audiosize, audioduration, NeedAnswer,"
                + " RepeatInteval, RepeatTimes, 1, 1, CreateTime FROM qihua_telnotice WHERE ID = ?", id);
        if (offline) {
            db.write("DELETE FROM qihua_telnotice WHERE ID = ?", copy);
            server.send(200601, 1, copy, "", "", "");
            return copy;
        }
        sendTelNotice(copy);
        return copy;
    }

    /** Brings the call and answer states of my notice up to date from the server's; event 200602. */
    public synchronized int fetchTelNotifyResult(int id) {
        String[] lists = calls.get(id);
        if (!offline && lists != null) {
            db.write("UPDATE qihua_telnotice SET Joined = ?, NotJoin = ?, NotDecide = ?, Received = ?, NotReceive = ? WHERE ID = ?",
                    lists[0], lists[1], lists[2], lists[3], lists[4], id);
        }
        server.send(200602, offline ? 1 : 0, id, "", "", "");
        return 1;
    }

    /**
     * Calls the given receivers (accounts) of my notice again, those not reached or not answering:
     * they are being called, as on a new call; event 200604, 1 when there is nobody to call.
     */
    public synchronized int reCallTelNotify(String accounts, int id) {
        String[] lists = calls.get(id);
        boolean called = false;
        for (String account : items(accounts)) {
            if (lists != null && !offline && (items(lists[3]).contains(account) || items(lists[4]).contains(account))) {
                move(lists, account, -1);
                called = true;
            }
        }
        server.send(200604, called ? 0 : 1, id, "", "", "");
        return 1;
    }

    /** My answer to a telephone notice: 1 join, 2 not join, 3 undecided; event 200605 with the choice. */
    public synchronized int upResultTelNotify(int id, int choice) {
        if (offline) {
            server.send(200605, 1, id, "", "", "");
            return 1;
        }
        answer(id, myAccount(), choice);
        server.send(200605, 0, id, str(choice), "", "");
        return 1;
    }

    /** A reply (0) or a reason for not joining (1) to a telephone notice; event 200606 with the text. */
    public synchronized int sendTelNotifyReply(int id, int kind, String text) {
        if (offline) {
            server.send(200606, 1, id, text, "", "");
            return 1;
        }
        db.write("INSERT INTO qihua_telnoticereply (telnoticeid, SendUser, SendContent, CreateTime, ReplyType) VALUES (?,?,?,?,?)",
                id, myAccount(), text, now(), kind);
        server.send(200606, 0, id, text, "", "");
        return 1;
    }

    /** Moves the account into the list of its answer (reached, not yet answered, if choice is 0) in the local row. */
    private void answer(int id, String account, int choice) {
        List<String[]> rows = db.read("SELECT Joined, NotJoin, NotDecide, Received, NotReceive, recvflag FROM qihua_telnotice"
                + " WHERE ID = ?", str(id));
        if (rows.isEmpty()) {
            return;
        }
        String[] lists = rows.get(0);
        move(lists, account, choice);
        boolean mine = "1".equals(lists[5]) && account.equals(myAccount());
        db.write("UPDATE qihua_telnotice SET Joined = ?, NotJoin = ?, NotDecide = ?, Received = ?, NotReceive = ?"
                        + (mine ? ", mychoide = " + choice : "") + " WHERE ID = ?",
                lists[0], lists[1], lists[2], lists[3], lists[4], id);
    }

    /**
     * Moves the account within Joined, NotJoin, NotDecide, Received, NotReceive to the list of its
     * state: choice 1 join, 2 not join, 3 undecided, 0 reached without answering, -1 not reached.
     */
    private static void move(String[] lists, String account, int choice) {
        int target = choice == 1 ? 0 : choice == 2 ? 1 : choice == 3 ? 2 : choice == 0 ? 3 : 4;
        for (int i = 0; i < 5; i++) {
            List<String> accounts = items(lists[i]);
            accounts.remove(account);
            if (i == target) {
                accounts.add(account);
            }
            lists[i] = join(accounts);
        }
    }

    /**
     * A receiver of my telephone notice was reached and answered (choice 1 join, 2 not join with
     * the reason, 3 undecided, 0 reached without answering): the server's state, which the next
     * fetch brings to the phone.
     */
    public synchronized void pushTelNoticeAnswer(int id, String account, int choice, String reason) {
        String[] lists = calls.get(id);
        if (lists != null) {
            move(lists, account, choice);
        }
        if (choice == 2) {
            db.write("INSERT INTO qihua_telnoticereply (telnoticeid, SendUser, SendContent, CreateTime, ReplyType)"
                    + " VALUES (?,?,?,?,1)", id, account, reason, now());
        }
    }

    /**
     * A telephone notice from a colleague that called me, with its recorded voice (an MP3 clip, put
     * on the file server): row (I am reached) and event 100020.
     */
    public synchronized int pushTelNotice(String fromAccount, String subject, int needAnswer, String stopTime,
                                          String recvAccounts, byte[] voice) {
        Directory.User from = server.directory.findLogin(fromAccount);
        List<String> others = items(recvAccounts);
        others.remove(myAccount());
        String audio = "/voice/telnotice-" + System.currentTimeMillis() + ".mp3";
        server.files.put(audio, voice);
        int id = insert("INSERT INTO qihua_telnotice (ServID, Subject, StopTime, CreateTime, SendUser,"
                        + " SendName, RecvUsers, audiofile, audioduration, NeedAnswer, recvflag, SeeFlag, Received, NotReceive)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,1,0,?,?)",
                nextServId("qihua_telnotice"), subject, stopTime, now(), from.account, from.name, recvAccounts,
                audio, FileServer.seconds(voice), needAnswer, myAccount(), join(others));
        server.send(100020, 0, id, "", "", "id=" + id);
        return id;
    }
}
