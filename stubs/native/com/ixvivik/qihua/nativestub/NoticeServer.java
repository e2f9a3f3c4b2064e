/*
 * The server's side of notices, announcements, surveys, news, application messages and the ally
 * showcase, for the native stand-in. Like the library, it writes what the server would sync into the
 * local tables (qihua_notice, qihua_newsinfo, qihua_appmessage, qihua_newsbar, qihua_usershow) and
 * answers each request with the event the screens wait for. What other users send comes only through
 * the push methods, which a test calls: the row, then its event.
 */
package com.ixvivik.qihua.nativestub;

import static com.ixvivik.qihua.nativestub.QihuaServer.now;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeServer {

    /** While true the server can't be reached: sends fail with status 1. */
    public boolean offline;

    private static NoticeServer instance;

    private final QihuaServer session;
    private final NativeDb db;
    private final Map<Integer, Draft> drafts = new HashMap<Integer, Draft>();
    private int nextServId = 5001;

    private NoticeServer(QihuaServer session) {
        this.session = session;
        this.db = session.db;
    }

    /** The one of the current server session; a new session (QihuaServer.reset) starts a fresh one. */
    public static synchronized NoticeServer get() {
        QihuaServer session = QihuaServer.get();
        if (instance == null || instance.session != session) {
            instance = new NoticeServer(session);
        }
        return instance;
    }


    private int newServId() {
        return nextServId++;
    }

    // ---- objects under construction: the generic natives act on what a Create* call made ----

    /**
     * What SetDraft, SetRecvUsers, SetRecvDepartment, AddPictrueFile, SetRecordFile and SetDocFile do
     * to the object a Create* call made; each answers 0 when it can't. Other areas' Create* register
     * theirs with register(id, draft).
     */
    public interface Draft {
        int setDraft();

        int setRecvUsers(String users);

        int setRecvDepartment(String departments);

        int addPicture(String path);

        int setRecordFile(String path, int size, int seconds);

        int setDocFile(String path);
    }

    /** The object that the generic natives reach under this id, until another Create* returns the same id. */
    public synchronized void register(int id, Draft draft) {
        drafts.put(id, draft);
    }

    public synchronized Draft draft(int id) {
        Draft draft = drafts.get(id);
        return draft != null ? draft : NO_DRAFT;
    }

    private static final Draft NO_DRAFT = new Draft() {
        public int setDraft() {
            return 0;
        }

        public int setRecvUsers(String users) {
            return 0;
        }

        public int setRecvDepartment(String departments) {
            return 0;
        }

        public int addPicture(String path) {
            return 0;
        }

        public int setRecordFile(String path, int size, int seconds) {
            return 0;
        }

        public int setDocFile(String path) {
            return 0;
        }
    };

    /** A row of qihua_notice or qihua_newsinfo being written. */
    private class RowDraft implements Draft {
        final String table;
        final int id;

        RowDraft(String table, int id) {
            this.table = table;
            this.id = id;
        }

        int update(String assignments, Object... values) {
            if (db.read("SELECT ID FROM " + table + " WHERE ID = ?", String.valueOf(id)).isEmpty()) {
                return 0;
            }
            Object[] args = new Object[values.length + 1];
            System.arraycopy(values, 0, args, 0, values.length);
            args[values.length] = id;
            db.write("UPDATE " + table + " SET " + assignments + " WHERE ID = ?", args);
            return 1;
        }

        public int setDraft() {
            return update("draftflag = 1");
        }

        public int setRecvUsers(String users) {
            return update("recvusers = ?", users == null ? "" : users);
        }

        public int setRecvDepartment(String departments) {
            return update("recvdepartments = ?", departments == null ? "" : departments);
        }

        public int addPicture(String path) {
            return update("LocalPictureFile = CASE WHEN LocalPictureFile = '' THEN ? ELSE LocalPictureFile || ',' || ? END",
                    path, path);
        }

        public int setRecordFile(String path, int size, int seconds) {
            if (!table.equals("qihua_notice")) {
                return 0;
            }
            return update("LocalRecordFile = ?, soundPath = ?, audioduration = ?", path, path, seconds);
        }

        public int setDocFile(String path) {
            if (!table.equals("qihua_notice")) {
                return 0;
            }
            return update("localDocFile = ?", path);
        }
    }

    // ---- notices (Type 2), announcements (Type 0) ----

    /** CreateMsgNotice / CreateMsgBoard: my new item, not yet delivered; answers its local id. */
    public synchronized int createNotice(final int type, final String subject, final String summary, final int isQueRen,
                                         final int isHuifu, final int isZan, final String toptime) {
        final Directory.User me = session.user;
        if (me == null) {
            return 0;
        }
        final int[] id = new int[1];
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("INSERT INTO qihua_notice (Type, subtype, sendUser, sendname, CreateTime, Subject, Summary, content,"
                                + " SendFlag, RecvFlag, SeeFlag, SendStatus, toptime, isQueRen, isHuifu, isZan)"
                                + " VALUES (?,0,?,?,?,?,?,?,1,0,1,1,?,?,?,?)",
                        type, me.account, me.name, now(), text(subject), text(summary), text(summary), text(toptime),
                        isQueRen, isHuifu, isZan);
                id[0] = (int) db.lastInsertId();
            }
        });
        register(id[0], new RowDraft("qihua_notice", id[0]));
        return id[0];
    }

    /** SetNoticeExtInfo: the kind of notice (0 plain, 1 meeting, 2 activity) and its times and place. */
    public synchronized int setNoticeExtInfo(int id, int exttype, String start, String stop, String answer, String place,
                                             int confType, int confManager) {
        if (notice(id) == null) {
            return 0;
        }
        db.write("UPDATE qihua_notice SET subtype = ?, startTime = ?, stopTime = ?, answerTime = ?, place = ?, ConfType = ?,"
                + " ConfManager = ? WHERE ID = ?", exttype, text(start), text(stop), text(answer), text(place), confType,
                confManager, id);
        return 1;
    }

    /** Fields of a local notice row by name, or null. */
    private Map<String, String> notice(int id) {
        List<String[]> rows = db.read("SELECT Type, draftflag, SendFlag, SendStatus, Revoke, recvusers, ServID, Subject"
                + " FROM qihua_notice WHERE ID = ?", String.valueOf(id));
        if (rows.isEmpty()) {
            return null;
        }
        String[] row = rows.get(0);
        Map<String, String> fields = new HashMap<String, String>();
        String[] names = {"Type", "draftflag", "SendFlag", "SendStatus", "Revoke", "recvusers", "ServID", "Subject"};
        for (int i = 0; i < names.length; i++) {
            fields.put(names[i], row[i] == null ? "" : row[i]);
        }
        return fields;
    }

    /**
     * SendMsgNotice (200016) / SendMsgBoard (200018), and their RepeatSend: a draft is kept as my
     * draft; anything else goes to its receivers, and a receiver who is me gets the received copy
     * (event 100004). Answers 0 when the request can't be queued: no such item, or nobody to send to.
     */
    public synchronized int sendNotice(int id, boolean board) {
        Map<String, String> row = notice(id);
        if (row == null || !"1".equals(row.get("SendFlag")) || row.get("Type").equals("0") != board) {
            return 0;
        }
        int event = board ? 200018 : 200016;
        if ("1".equals(row.get("draftflag"))) {
            session.send(event, 0, id, "", "", "");
            return 1;
        }
        String receivers = row.get("recvusers");
        if (receivers.trim().length() == 0) {
            return 0;
        }
        if (offline) {
            // Not delivered: the item stays mine with SendStatus 1, to be sent again.
            session.send(event, 1, id, "", "", "");
            return 1;
        }
        int servId = newServId();
        db.write("UPDATE qihua_notice SET ServID = ?, URL = ?, SendStatus = 0, CreateTime = ? WHERE ID = ?",
                servId, detailUrl(servId), now(), id);
        session.send(event, 0, id, "", "", "");
        if (session.user != null && ("," + receivers.replace(" ", "") + ",").contains("," + session.user.id + ",")) {
            deliverCopy(id);
        }
        return 1;
    }

    /** The received copy of my own item, for when I am among its receivers. */
    private void deliverCopy(final int id) {
        final int[] copy = new int[1];
        final String cols = "ServID, sendUser, sendname, CreateTime, Subject, Summary, content, Type, subtype, recvdepartments,"
                + " recvusers, URL, place, startTime, stopTime, answerTime, toptime, isZan, isHuifu, isQueRen, ConfType, ConfManager";
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("INSERT INTO qihua_notice (" + cols + ", RecvFlag, SendFlag, SeeFlag, SendStatus) SELECT " + cols
                        + ", 1, 0, 0, 0 FROM qihua_notice WHERE ID = ?", id);
                copy[0] = (int) db.lastInsertId();
            }
        });
        session.send(100004, 0, copy[0], "", "", "id=" + copy[0]);
    }

    /** RevokeMsgNotice (200017) / RevokeMsgBoard (200019): only what I sent and did not revoke yet. */
    public synchronized int revokeNotice(int id, boolean board) {
        Map<String, String> row = notice(id);
        int event = board ? 200019 : 200017;
        if (row == null || !"1".equals(row.get("SendFlag")) || !"0".equals(row.get("SendStatus"))
                || !"0".equals(row.get("Revoke")) || "1".equals(row.get("draftflag"))) {
            session.send(event, 1, id, "", "", "");
            return 1;
        }
        revokeEverywhere(Integer.parseInt(row.get("ServID")), session.user.name);
        session.send(event, 0, id, "", "", "");
        return 1;
    }

    private void revokeEverywhere(int servId, String byName) {
        db.write("UPDATE qihua_notice SET Revoke = 1, RevokeName = ? WHERE ServID = ?", byName, servId);
    }

    /** DeleteNotice: the server forgets the item for me; the screen drops the local row itself. */
    public synchronized int deleteNotice(int id) {
        if (notice(id) == null) {
            return 0;
        }
        db.write("UPDATE qihua_notice SET Deleted = 1 WHERE ID = ?", id);
        return 1;
    }

    /**
     * FWMsgNotice (200030): each chosen colleague gets the notice from me, with my note as its
     * summary and the forwarded notice's page; it reaches them as a push does, at their next login
     * when they are not the one logged in.
     */
    public synchronized int forwardNotice(int id, String users, final String note) {
        List<String[]> rows = db.read("SELECT ServID, Type, subtype, Subject, Summary, content, URL FROM qihua_notice"
                + " WHERE ID = ?", String.valueOf(id));
        final String recvusers = text(users).replace(" ", "");
        List<Integer> receivers = new java.util.ArrayList<Integer>();
        for (Directory.User user : session.directory.users) {
            if (("," + recvusers + ",").contains("," + user.id + ",")) {
                receivers.add(user.id);
            }
        }
        boolean ok = !offline && !rows.isEmpty() && !receivers.isEmpty();
        if (ok) {
            final String[] n = rows.get(0);
            final Directory.User me = session.user;
            final int servId = newServId();
            for (int receiver : receivers) {
                session.deliverTo(receiver, new Runnable() {
                    @Override
                    public void run() {
                        received(me, servId, Integer.parseInt(n[1]), Integer.parseInt(n[2]), n[3],
                                text(note).length() > 0 ? note : n[4], n[5], recvusers, n[6], Integer.parseInt(n[0]));
                    }
                });
            }
        }
        session.send(200030, ok ? 0 : 1, id, "", "", "");
        return 1;
    }

    /** The detail page of a notice on the web server (CreateWebUrl makes it a full address). */
    private static String detailUrl(int servId) {
        return "/notice/detail.do?id=" + servId;
    }

    // ---- read marks ----

    /** The table and, for the kinds that share one, the condition of each SetSeeInfo kind. */
    private static final Map<Integer, String[]> SEEN = new HashMap<Integer, String[]>();

    static {
        SEEN.put(1, new String[]{"qihua_notice", "Type = 2 AND subtype <> 1"});
        SEEN.put(2, new String[]{"qihua_notice", "Type = 0"});
        SEEN.put(3, new String[]{"qihua_notice", "Type = 1"});
        SEEN.put(4, new String[]{"qihua_newsinfo", "1"});
        SEEN.put(5, new String[]{"qihua_telnotice", "1"});
        SEEN.put(6, new String[]{"qihua_recvremind", "1"});
        SEEN.put(7, new String[]{"qihua_appmessage", "1"});
        SEEN.put(8, new String[]{"qihua_notice", "Type = 2 AND subtype = 1"});
        SEEN.put(9, new String[]{"qihua_confsummary", "1"});
        SEEN.put(10, new String[]{"qihua_flow", "1"});
        SEEN.put(11, new String[]{"Qihua_schedule", "1"});
        SEEN.put(12, new String[]{"Qihua_schremind", "1"});
    }

    /**
     * SetSeeInfo(kind, id): tells the server the item was read, which marks it read in the local
     * table of its kind (1 notice, 2 announcement, 3 survey, 4 news, 5 telephone notice, 6 remind,
     * 7 application message, 8 meeting notice, 9 meeting minutes, 10 flow, 11 schedule, 12 schedule
     * remind). News also counts the reader.
     */
    public synchronized int setSeeInfo(int kind, int id) {
        String[] target = SEEN.get(kind);
        if (target == null) {
            return 0;
        }
        try {
            String readTimes = kind == 4 ? ", ReadTimes = ReadTimes + (SeeFlag = 0)" : "";
            db.write("UPDATE " + target[0] + " SET SeeFlag = 1" + readTimes + " WHERE ID = ?", id);
            return 1;
        } catch (RuntimeException e) {
            return 0; // that area's table isn't there
        }
    }

    /** SetSeeInfoAll(kind): every item of the kind read. */
    public synchronized int setSeeInfoAll(int kind) {
        String[] target = SEEN.get(kind);
        if (target == null) {
            return 0;
        }
        try {
            db.write("UPDATE " + target[0] + " SET SeeFlag = 1 WHERE " + target[1]);
            return 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- news ----

    /** GetApproveAuth: 1 when I approve the company's news. */
    public synchronized int approveAuth() {
        return session.user != null && session.user.approveNews ? 1 : 0;
    }

    /** CreateMsgNews: my new news item in a channel, not yet delivered (SendStatus 1); answers its local id. */
    public synchronized int createNews(final String subject, final String summary, final int isHuifu, final int isZan,
                                       final String toptime, final int channel) {
        final Directory.User me = session.user;
        if (me == null) {
            return 0;
        }
        final int[] id = new int[1];
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("INSERT INTO qihua_newsinfo (Type, Subject, Summary, content, Senduser, sendname, CreateTime, toptime,"
                                + " SendFlag, SendStatus, ApproveFlag, SeeFlag, NeedAnswer, NeedPraise)"
                                + " VALUES (?,?,?,?,?,?,?,?,1,1,0,1,?,?)",
                        channel, text(subject), text(summary), text(summary), me.account, me.name, now(), text(toptime),
                        isHuifu, isZan);
                id[0] = (int) db.lastInsertId();
            }
        });
        register(id[0], new RowDraft("qihua_newsinfo", id[0]));
        return id[0];
    }

    /**
     * SendMsgNews / RepeatSendMsgNews (200021, dialogid = the local id): a draft stays my draft;
     * anything else goes to the approvers, pending, pinned for toptime days if it asks so. Answers the
     * local id, 0 when there is no such item.
     */
    public synchronized int sendNews(int id) {
        List<String[]> rows = db.read("SELECT draftflag, SendFlag, LocalPictureFile, toptime FROM qihua_newsinfo WHERE ID = ?",
                String.valueOf(id));
        if (rows.isEmpty() || !"1".equals(rows.get(0)[1])) {
            return 0;
        }
        if (!"1".equals(rows.get(0)[0])) {
            int servId = newServId();
            StringBuilder pictures = new StringBuilder();
            for (String path : text(rows.get(0)[2]).split(",")) {
                if (path.length() > 0) {
                    pictures.append(pictures.length() > 0 ? "," : "").append("/files/news/")
                            .append(path.substring(path.lastIndexOf('/') + 1));
                }
            }
            int days = 0;
            try {
                days = Integer.parseInt(text(rows.get(0)[3]).trim());
            } catch (NumberFormatException e) {
                days = 0; // not pinned
            }
            String pinnedUntil = days > 0
                    ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L))
                    : "";
            db.write("UPDATE qihua_newsinfo SET ServID = ?, URL = ?, PictureFile = ?, SendStatus = 0, ApproveFlag = 0,"
                    + " RejectReason = '', CreateTime = ?, istop = ?, endtoptime = ? WHERE ID = ?", servId,
                    "/news/detail.do?id=" + servId, pictures.toString(), now(), days > 0 ? 1 : 0, pinnedUntil, id);
        }
        session.send(200021, 0, id, "", "", "");
        return id;
    }

    /** RevokeMsgNews (200022). */
    public synchronized int revokeNews(int id) {
        List<String[]> rows = db.read("SELECT Revoke FROM qihua_newsinfo WHERE ID = ? AND SendStatus = 0", String.valueOf(id));
        if (rows.isEmpty() || !"0".equals(rows.get(0)[0])) {
            session.send(200022, 1, id, "", "", "");
            return 1;
        }
        db.write("UPDATE qihua_newsinfo SET Revoke = 1, RevokeTime = ?, revokename = ? WHERE ID = ?", now(),
                session.user.name, id);
        session.send(200022, 0, id, "", "", "");
        return 1;
    }

    /**
     * ApproveMsgNews (200023, dialogid = the news id): 0 approves, 1 rejects with the reasons. Only
     * an approver may; an item that is no longer pending answers 17.
     */
    public synchronized int approveNews(int id, int result, String reason) {
        List<String[]> rows = db.read("SELECT ApproveFlag, Revoke FROM qihua_newsinfo WHERE ID = ? AND SendStatus = 0",
                String.valueOf(id));
        if (rows.isEmpty() || approveAuth() == 0) {
            session.send(200023, 1, id, "", "", "");
        } else if (!"0".equals(rows.get(0)[0]) || !"0".equals(rows.get(0)[1])) {
            session.send(200023, 17, id, "", "", "");
        } else {
            if (result == 0) {
                db.write("UPDATE qihua_newsinfo SET ApproveFlag = 1, AppvoreTime = ? WHERE ID = ?", now(), id);
            } else {
                db.write("UPDATE qihua_newsinfo SET ApproveFlag = 2, AppvoreTime = ?, RejectReason = ? WHERE ID = ?", now(),
                        text(reason), id);
            }
            // The news item's entry in the approval centre is decided with it.
            OfficeServer.get().decideApprovalOf(1, id, result == 0 ? 1 : 2, reason);
            session.send(200023, 0, id, "", "", "");
        }
        return 1;
    }

    // ---- detail pages, ally showcase ----

    /** CreateWebUrl: the full address of a detail page on the web server that the data file names. */
    public synchronized String webUrl(String path) {
        if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return "http://" + session.directory.webServer + (path.startsWith("/") ? "" : "/") + path;
    }

    /** GetUserShow (200041): the company's ally showcase into qihua_usershow. */
    public synchronized int getUserShow() {
        final Directory.Company company = session.company;
        if (company == null) {
            return 0;
        }
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("DELETE FROM qihua_usershow");
                for (Directory.Ally ally : company.allies) {
                    db.write("INSERT INTO qihua_usershow (username, compname, duty, industryname, pictrue, url)"
                            + " VALUES (?,?,?,?,?,?)", ally.username, ally.compname, ally.duty, ally.industryname,
                            ally.pictrue, ally.url);
                }
            }
        });
        session.send(200041, 0, 0, "", "", "");
        return 1;
    }

    // ---- pushes: what other users send ----

    /**
     * A notice (type 2, subtype 0 plain / 1 meeting / 2 activity), announcement (type 0) or survey
     * (type 1) that a colleague sent me; event 100004. Answers the local id.
     */
    public synchronized int pushNotice(int fromUserId, int type, int subtype, String subject, String content) {
        int servId = newServId();
        return received(session.directory.user(fromUserId), servId, type, subtype, subject, content, content,
                String.valueOf(session.user.id), detailUrl(servId), 0);
    }

    /** An item that reaches me (fwid: the server id of the item it forwards, else 0): the row, then 100004. */
    private synchronized int received(final Directory.User from, final int servId, final int type, final int subtype,
                                      final String subject, final String summary, final String content,
                                      final String recvusers, final String url, final int fwid) {
        final int[] id = new int[1];
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("INSERT INTO qihua_notice (ServID, Type, subtype, sendUser, sendname, CreateTime, Subject, Summary,"
                                + " content, recvusers, URL, fwid, RecvFlag, SendFlag, SeeFlag, SendStatus)"
                                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,1,0,0,0)",
                        servId, type, subtype, from.account, from.name, now(), subject, summary, content, recvusers, url, fwid);
                id[0] = (int) db.lastInsertId();
            }
        });
        session.send(100004, 0, id[0], "", "", "id=" + id[0]);
        return id[0];
    }

    /** The sender revoked an item I received (event 200019). */
    public synchronized void pushRevoke(int localId) {
        List<String[]> rows = db.read("SELECT ServID, sendname FROM qihua_notice WHERE ID = ?", String.valueOf(localId));
        revokeEverywhere(Integer.parseInt(rows.get(0)[0]), rows.get(0)[1]);
        session.send(200019, 0, localId, "", "", "");
    }

    /** A news item a colleague published in a channel, approved or waiting for approval; event 100014. */
    public synchronized int pushNews(int fromUserId, final int channel, final String subject, final String content,
                                     final boolean approved) {
        final Directory.User from = session.directory.user(fromUserId);
        final int servId = newServId();
        final int[] id = new int[1];
        db.transaction(new Runnable() {
            @Override
            public void run() {
                String time = now();
                db.write("INSERT INTO qihua_newsinfo (ServID, Type, Subject, Summary, content, Senduser, sendname, CreateTime,"
                                + " URL, ApproveFlag, AppvoreTime, RecvFlag, SendFlag, SeeFlag, SendStatus, draftflag)"
                                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,1,0,0,0,0)",
                        servId, channel, subject, content, content, from.account, from.name, time,
                        "/news/detail.do?id=" + servId, approved ? 1 : 0, approved ? time : "");
                id[0] = (int) db.lastInsertId();
            }
        });
        session.send(100014, 0, id[0], "", "", "id=" + id[0]);
        return id[0];
    }

    /**
     * The company's news channels and the carousel's banners (the first shown first), as the server
     * syncs them; event 200004, which also reloads the banners.
     */
    public synchronized void pushNewsBars() {
        final Directory.Company company = session.company;
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("DELETE FROM qihua_newsbar");
                int order = 0;
                for (Directory.NewsBar bar : company.newsBars) {
                    db.write("INSERT INTO qihua_newsbar (NewsBarID, NewsBarName, SortOrder) VALUES (?,?,?)", bar.id, bar.name,
                            order++);
                }
                db.write("DELETE FROM qihua_bannerinfo");
                int rank = company.banners.size();
                for (Directory.Banner banner : company.banners) {
                    db.write("INSERT INTO qihua_bannerinfo (subject, picture, url, createtime, sortorder) VALUES (?,?,?,?,?)",
                            banner.subject, banner.picture, banner.page, now(), rank--);
                }
            }
        });
        session.send(200004, 0, 0, "0", "0", "");
    }

    /**
     * An application message (servtype 1 news to approve, 2 news approved, 3 news rejected, 4/5/6
     * meeting leave request/approved/rejected); events 100026 (arg1 = its id) and 200031.
     */
    public synchronized int pushAppMessage(final int servtype, final String desc, final int relationId, final String page) {
        final int[] id = new int[1];
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("INSERT INTO qihua_appmessage (servtype, msgdesc, msgtime, relationid, SeeFlag, ExtData)"
                        + " VALUES (?,?,?,?,0,?)", servtype, desc, now(), relationId, page);
                id[0] = (int) db.lastInsertId();
            }
        });
        session.send(100026, 0, id[0], String.valueOf(id[0]), "", "");
        session.send(200031, 0, 0, "", "", "");
        return id[0];
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
