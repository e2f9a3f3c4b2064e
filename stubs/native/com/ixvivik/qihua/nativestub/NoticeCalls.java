/*
 * Provisional (written by issue 9): the server's side of the notice calls that issue 8 owns
 * (CreateMsgNotice, SetNoticeExtInfo, AddPictrueFile, SetRecvDepartment, SendMsgNotice,
 * RepeatSendMsgNotice, RevokeMsgNotice, DeleteNotice and the Set* calls on a notice), so that
 * meeting notices (type 300: a notice with SetNoticeExtInfo exttype 1) run in this worktree. The
 * rows are those of qihua_notice as native-and-db.md §2.2 (T_notice) describes; the meeting-notice
 * logic of MeetingsServer works on any such row. When issue 8's own calls are merged, this file
 * goes.
 */
package com.ixvivik.qihua.nativestub;

import java.util.List;

public class NoticeCalls {

    private static NoticeCalls instance;

    private final QihuaServer server;
    private final NativeDb db = NativeDb.get();

    /** The notice that the last CreateMsgNotice started, until its SendMsgNotice. */
    private int draftId;

    private NoticeCalls(QihuaServer server) {
        this.server = server;
    }

    public static synchronized NoticeCalls get() {
        QihuaServer current = QihuaServer.get();
        if (instance == null || instance.server != current) {
            instance = new NoticeCalls(current);
        }
        return instance;
    }

    private boolean offline() {
        return MeetingsServer.get().offline;
    }

    private String value(String sql, String... args) {
        List<String[]> rows = db.read(sql, args);
        return rows.isEmpty() || rows.get(0)[0] == null ? "" : rows.get(0)[0];
    }

    public synchronized int createMsgNotice(String subject, String summary, int isQueRen, int isHuifu, int isZan,
                                            String toptime) {
        synchronized (db) {
            db.write("INSERT INTO qihua_notice (Subject, Summary, content, isQueRen, isHuifu, isZan, toptime, istop, Type,"
                            + " subtype, sendUser, sendname, CreateTime, SendFlag, SeeFlag) VALUES (?,?,?,?,?,?,?,?,2,0,?,?,?,1,1)",
                    subject, summary, summary, isQueRen, isHuifu, isZan, toptime == null ? "" : toptime,
                    toptime == null || toptime.length() == 0 ? 0 : 1, server.user.account, server.user.name,
                    MeetingsServer.now());
            draftId = Integer.parseInt(db.read("SELECT last_insert_rowid()").get(0)[0]);
        }
        return draftId;
    }

    /** exttype 0 plain notice, 1 meeting, 2 activity; the times, place, meeting type and organizer. */
    public synchronized int setNoticeExtInfo(int id, int exttype, String start, String stop, String answer, String place,
                                             int confType, int confManager) {
        db.write("UPDATE qihua_notice SET subtype = ?, startTime = ?, stopTime = ?, answerTime = ?, place = ?, ConfType = ?,"
                + " ConfManager = ? WHERE ID = ?", exttype, start, stop, answer, place, confType, confManager, id);
        return 1;
    }

    public synchronized int addPictrueFile(int id, String path) {
        String pictures = value("SELECT LocalPictureFile FROM qihua_notice WHERE ID = ?", String.valueOf(id));
        db.write("UPDATE qihua_notice SET LocalPictureFile = ? WHERE ID = ?",
                pictures.length() == 0 ? path : pictures + "," + path, id);
        return 1;
    }

    public synchronized int setRecvDepartment(int id, String departments) {
        db.write("UPDATE qihua_notice SET recvdepartments = ? WHERE ID = ?", departments, id);
        return 1;
    }

    public synchronized int setRecvUsers(int id, String users) {
        if (id != draftId) {
            return 0;
        }
        db.write("UPDATE qihua_notice SET recvusers = ? WHERE ID = ?", users, id);
        return 1;
    }

    public synchronized int setDraft(int id) {
        if (id != draftId) {
            return 0;
        }
        db.write("UPDATE qihua_notice SET draftflag = 1 WHERE ID = ?", id);
        return 1;
    }

    public synchronized int setDocFile(int id, String files) {
        if (id != draftId) {
            return 0;
        }
        db.write("UPDATE qihua_notice SET localDocFile = ? WHERE ID = ?", files, id);
        return 1;
    }

    public synchronized int setRecordFile(int id, String file, int size, int duration) {
        if (id != draftId) {
            return 0;
        }
        db.write("UPDATE qihua_notice SET LocalRecordFile = ?, soundPath = ?, audioduration = ? WHERE ID = ?",
                file, file, duration, id);
        return 1;
    }

    /** Sends the notice (or keeps the draft); event 200016. */
    public synchronized int sendMsgNotice(int id) {
        if (id == draftId) {
            draftId = 0;
        }
        if (offline()) {
            db.write("UPDATE qihua_notice SET SendStatus = 1 WHERE ID = ?", id);
            server.send(200016, 1, id, "", "", "");
            return 1;
        }
        if (!"1".equals(value("SELECT draftflag FROM qihua_notice WHERE ID = ?", String.valueOf(id)))) {
            String max = value("SELECT MAX(ServID) FROM qihua_notice");
            int servId = (max.length() == 0 ? 1000 : Math.max(1000, Integer.parseInt(max))) + 1;
            db.write("UPDATE qihua_notice SET ServID = ?, SendStatus = 0, CreateTime = ?, URL = ? WHERE ID = ?",
                    servId, MeetingsServer.now(), "/notice/detail.do?noticeid=" + servId, id);
        }
        server.send(200016, 0, id, "", "", "");
        return 1;
    }

    public synchronized int repeatSendMsgNotice(int id) {
        return sendMsgNotice(id);
    }

    public synchronized int revokeMsgNotice(int id) {
        if (offline()) {
            server.send(200017, 1, id, "", "", "");
            return 1;
        }
        db.write("UPDATE qihua_notice SET Revoke = 1, RevokeName = ? WHERE ID = ?", server.user.name, id);
        server.send(200017, 0, id, "", "", "");
        return 1;
    }

    /** The server forgets the notice for me; the app deletes its row itself. */
    public synchronized int deleteNotice(int id) {
        return offline() ? 0 : 1;
    }
}
