/*
 * Stand-in for the messaging side of the qihua server and library: chat messages (stored in
 * qihua_chat with their local id and reported sent, or failed while the connection is down),
 * the file server that sent files are uploaded to and downloaded from, discussion groups,
 * common groups and collections. Every change is written into the local tables that DBSevice
 * reads and answered with the event the screens wait for. What other users send arrives only
 * through the push methods, as the server's push does: the rows, then the event.
 */
package com.ixvivik.qihua.nativestub;

import static com.ixvivik.qihua.nativestub.QihuaServer.now;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ChatServer {

    public static final int TEXT = 0;
    public static final int FILE = 5;
    public static final int PHOTO = 6;
    public static final int VOICE = 7;
    public static final int VIDEO = 8;

    private static ChatServer instance;
    private static QihuaServer session;

    private final NativeDb db = NativeDb.get();
    /** The connection to the server is down: sends and group changes fail. */
    public boolean offline;
    private final List<String[]> commonGroupUsers = new ArrayList<String[]>();
    /** The server's copy of the delivered messages: per account (the sender and each receiver), by server id. */
    private final Map<String, Map<Integer, String[]>> held = new HashMap<String, Map<Integer, String[]>>();
    private int nextServerMsgId = 1000;
    private int nextDownloadId = 5000;
    private int nextGroup = 1;

    /** The messaging server of the current session; a reset server starts a fresh one. */
    public static synchronized ChatServer get() {
        if (instance == null || session != QihuaServer.get()) {
            instance = new ChatServer();
            session = QihuaServer.get();
        }
        return instance;
    }

    private QihuaServer server() {
        return QihuaServer.get();
    }

    private Directory.User me() {
        return server().user;
    }


    private Directory.User userByAccount(String account) {
        for (Directory.User user : server().directory.users) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }


    private String[] row(String sql, String... args) {
        List<String[]> rows = db.read(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    // ---- chat messages ----

    private synchronized int insertChat(String from, String to, int totype, int msgtype, String content, String filepath,
                                        String localpath, long filesize, String duration, String imageSize, int localsend,
                                        int sendfail, int seeflag, int msgid) {
        String account = totype == 1 ? to : (localsend == 1 ? to : from);
        String time = now();
        db.write("insert into qihua_chat (msgid, sendtime, crtime, fromuser, touser, totype, msgtype, sendfail, seeflag, filesize,"
                        + " content, filepath, localpath, duration, account, localsend, imageSize) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                msgid, time, time, from, to, totype, msgtype, sendfail, seeflag, filesize, content, filepath, localpath, duration,
                account, localsend, imageSize);
        int id = (int) db.lastInsertId();
        if (localsend == 0) {
            keep(id);
        }
        return id;
    }

    private static final String HELD = "msgid, sendtime, crtime, fromuser, touser, totype, msgtype, filesize, content,"
            + " filepath, duration, imageSize";

    /** The server keeps the delivered message for its sender and its receivers (the peer, or the group's members). */
    private void keep(int id) {
        String[] r = row("select " + HELD + " from qihua_chat where ID = ?", "" + id);
        Set<String> holders = new HashSet<String>();
        holders.add(r[3]);
        if ("0".equals(r[5])) {
            holders.add(r[4]);
        }
        for (String[] member : db.read("select m.Account from qihua_chatgroup_member m join qihua_chatgroup g"
                + " on m.GroupID = g.GroupID where g.GroupAccount = ?", r[4])) {
            holders.add(member[0]);
        }
        for (String account : holders) {
            if (!held.containsKey(account)) {
                held.put(account, new java.util.TreeMap<Integer, String[]>());
            }
            held.get(account).put(Integer.parseInt(r[0]), r);
        }
    }

    /**
     * GetHistoryMessage: the messages the server holds for me that the phone lacks go back into
     * the local history, in the order they were sent.
     */
    public synchronized void restoreHistory() {
        Map<Integer, String[]> mine = held.get(me().account);
        for (String[] r : mine == null ? new ArrayList<String[]>() : mine.values()) {
            if (row("select ID from qihua_chat where msgid = ? and isservice = 0", r[0]) == null) {
                boolean sent = r[3].equals(me().account);
                db.write("insert into qihua_chat (" + HELD + ", account, localsend, seeflag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,1)",
                        r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11],
                        "1".equals(r[5]) || sent ? r[4] : r[3], sent ? 1 : 0);
            }
        }
    }

    private boolean isGroupAccount(String account) {
        return row("select GroupID from qihua_chatgroup where GroupAccount = ?", account) != null;
    }

    /** SendMsgIM: stores the text as sending and answers its local id; the outcome follows as an event. */
    public synchronized int sendMsgIM(String to, String content) {
        if (me() == null || to == null || to.length() == 0) {
            return 0;
        }
        int totype = isGroupAccount(to) ? 1 : 0;
        int id = insertChat(me().account, to, totype, TEXT, content, "", "", 0, "0", "", 1, 3, 1, 0);
        deliver(id);
        return id;
    }

    /** JNISendMsgFile: stores the file message (chatType 5/6/7/8) and uploads the file to the file server. */
    public synchronized int sendMsgFile(String to, String path, int chatType, String content, int activityId) {
        if (me() == null || path == null || !new File(path).isFile()) {
            return 0;
        }
        File file = new File(path);
        int totype = isGroupAccount(to) ? 1 : 0;
        String duration = chatType == VOICE ? "" + activityId : "0";
        String imageSize = chatType == PHOTO && content != null && content.contains("x") ? content : "";
        int id = insertChat(me().account, to, totype, chatType, "", file.getName(), path, file.length(), duration, imageSize,
                1, 3, 1, 0);
        deliver(id);
        return id;
    }

    /**
     * Delivers a stored message of mine: the file (if any) is uploaded and the row marked sent with
     * its server id (100206 progress, then 100209 for files, 100208 for texts); while offline, or
     * when I am no longer in the group, it is marked failed (100201 files, 100202 texts).
     */
    private void deliver(int id) {
        String[] r = row("select msgtype, touser, totype, localpath, filepath from qihua_chat where ID = ?", "" + id);
        boolean file = !"0".equals(r[0]);
        boolean reachable = !offline && ("0".equals(r[2]) ? userByAccount(r[1]) != null : isMember(r[1], me().account));
        byte[] bytes = null;
        if (reachable && file) {
            bytes = readFile(r[3]);
            reachable = bytes != null;
        }
        if (!reachable) {
            db.write("update qihua_chat set sendfail = 1 where ID = ?", id);
            server().send(file ? 100201 : 100202, 1, id, r[1], "", "");
            return;
        }
        int msgid = nextServerMsgId++;
        String content = null;
        if (file) {
            content = "/chat/" + msgid + "/" + r[4];
            server().files.put(content, bytes);
            db.write("update qihua_chat set sendfail = 0, issend = 0, msgid = ?, content = ? where ID = ?", msgid, content, id);
            server().send(100206, 1000, id, r[1], "", "");
        } else {
            db.write("update qihua_chat set sendfail = 0, issend = 0, msgid = ? where ID = ?", msgid, id);
        }
        keep(id);
        server().send(file ? 100209 : 100208, 0, id, r[1], content == null ? "" : content, "");
    }

    /** RepeatSendMsg / RepeatSendFile: sends a failed message of mine again. */
    public synchronized int repeatSend(int id) {
        String[] r = row("select fromuser, sendfail from qihua_chat where ID = ?", "" + id);
        if (r == null || me() == null || !r[0].equals(me().account)) {
            return 0;
        }
        db.write("update qihua_chat set sendfail = 3 where ID = ?", id);
        deliver(id);
        return 1;
    }

    /** RevokeMsg: a sent message of mine is taken back from the peer and from the local history (100211). */
    public synchronized int revokeMsg(int id) {
        String[] r = row("select fromuser, sendfail, msgid from qihua_chat where ID = ?", "" + id);
        if (r == null || me() == null || !r[0].equals(me().account) || !"0".equals(r[1]) || offline) {
            server().send(100211, 1, id, "", "", "");
            return 1;
        }
        for (Map<Integer, String[]> messages : held.values()) {
            messages.remove(Integer.parseInt(r[2]));
        }
        db.write("delete from qihua_chat where ID = ?", id);
        server().send(100211, 0, id, "", "", "");
        return 1;
    }

    /** CancelFile: an upload that has not gone out yet is stopped and reported failed. */
    public synchronized void cancelFile(int id) {
        String[] r = row("select touser from qihua_chat where ID = ? and sendfail = 3 and msgtype <> 0", "" + id);
        if (r != null) {
            db.write("update qihua_chat set sendfail = 1 where ID = ?", id);
            server().send(100201, 1, id, r[0], "", "");
        }
    }

    /** DeleteMessage: removes one message from the local history. */
    public synchronized int deleteMessage(int id) {
        db.write("delete from qihua_chat where ID = ?", id);
        return 1;
    }

    /** SeeMessage: the conversation has been read (on this and the other devices). */
    public synchronized int seeMessage(String account) {
        db.write("update qihua_chat set seeflag = 1 where account = ? and isservice = 0", account);
        return 1;
    }

    // ---- the file server ----

    /** GetMsgFile: downloads a file of the file server to savePath (100207 progress, then 100204 with the path). */
    public synchronized int getMsgFile(String url, String savePath) {
        int id = nextDownloadId++;
        byte[] content = server().files.get(url);
        if (content == null || offline || savePath == null) {
            server().send(100204, 1, id, url, savePath, "");
            return id;
        }
        File target = new File(savePath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                out.write(content);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            server().send(100204, 1, id, url, savePath, "");
            return id;
        }
        server().send(100207, 1000, id, url, savePath, "");
        server().send(100204, 0, id, url, savePath, "");
        return id;
    }

    /** NewZipFile: where the reduced preview of a picture is to be written. */
    public synchronized String newZipFile(String path) {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zip");
        dir.mkdirs();
        return new File(dir, "zip_" + new File(path).getName()).getPath();
    }

    /** CalculatePictureX/Y: the size a picture is shown at, its longer side at most max. */
    public static int scalePicture(int width, int height, int max, boolean x) {
        int longer = Math.max(width, height);
        if (longer <= 0) {
            return max;
        }
        float scale = longer > max ? (float) max / longer : 1f;
        return Math.round((x ? width : height) * scale);
    }

    private static byte[] readFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                byte[] data = new byte[(int) new File(path).length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- discussion groups ----

    private String[] group(String account) {
        return row("select GroupID, UserAccount, ForbidExit, Groupname from qihua_chatgroup where GroupAccount = ?", account);
    }

    private boolean isMember(String groupAccount, String account) {
        String[] g = group(groupAccount);
        Directory.User user = userByAccount(account);
        return g != null && user != null
                && row("select UserID from qihua_chatgroup_member where GroupID = ? and UserID = ?", g[0], "" + user.id) != null;
    }

    private boolean isManager(String groupAccount, String account) {
        String[] g = group(groupAccount);
        Directory.User user = userByAccount(account);
        return g != null && user != null && g[1].equals("" + user.id);
    }

    private void addMembers(int groupId, List<Directory.User> users) {
        for (Directory.User user : users) {
            db.write("insert or ignore into qihua_chatgroup_member (GroupID, UserID, Account, SortOrder) values (?, ?, ?,"
                    + " (select count(*) from qihua_chatgroup_member where GroupID = ?))", groupId, user.id, user.account, groupId);
        }
    }

    private List<Directory.User> users(String accounts) {
        List<Directory.User> list = new ArrayList<Directory.User>();
        if (accounts != null) {
            for (String account : accounts.split(",")) {
                Directory.User user = userByAccount(account.trim());
                if (user != null && !list.contains(user)) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    /** Writes a group with its manager first; named after its members when no name is given. */
    private int insertGroup(String account, String name, Directory.User manager, List<Directory.User> others) {
        List<Directory.User> members = new ArrayList<Directory.User>();
        members.add(manager);
        for (Directory.User user : others) {
            if (!members.contains(user)) {
                members.add(user);
            }
        }
        if (name == null || name.length() == 0) {
            StringBuilder names = new StringBuilder();
            for (Directory.User user : members) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(user.name);
            }
            name = names.length() > 16 ? names.substring(0, 16) : names.toString();
        }
        db.write("insert into qihua_chatgroup (GroupAccount, Groupname, UserAccount, CreateTime) values (?, ?, ?, ?)",
                account, name, manager.id, now());
        int groupId = (int) db.lastInsertId();
        addMembers(groupId, members);
        return groupId;
    }

    /** CreateGroupAccount: a new account on the server for a group. */
    public synchronized String createGroupAccount() {
        return "group" + server().company.id + "_" + System.currentTimeMillis() + "_" + nextGroup++;
    }

    /** CreateGroupChat: the group of me (its manager) and the listed accounts (200202, arg1 the account). */
    public synchronized int createGroupChat(String account, String name, String accounts) {
        if (offline) {
            server().send(200202, 1, 0, account, "", "");
            return 1;
        }
        List<Directory.User> others = users(accounts);
        if (me() == null || account == null || account.length() == 0 || others.isEmpty() || group(account) != null) {
            server().send(200202, 2, 0, account, "", "");
            return 1;
        }
        int groupId = insertGroup(account, name, me(), others);
        server().send(200202, 0, groupId, account, "", "");
        return 1;
    }

    /** GroupAddUser: 200205, 0 added, 1 no connection, 2 refused. */
    public synchronized int groupAddUser(String account, String accounts) {
        int status = offline ? 1 : isMember(account, me().account) && !users(accounts).isEmpty() ? 0 : 2;
        if (status == 0) {
            addMembers(Integer.parseInt(group(account)[0]), users(accounts));
        }
        server().send(200205, status, 0, account, accounts, "");
        return 1;
    }

    /** GroupDelUser: only the manager removes members (200206). */
    public synchronized int groupDelUser(String account, String userAccount) {
        Directory.User user = userByAccount(userAccount);
        int status = offline ? 1 : isManager(account, me().account) && user != null && user != me()
                && isMember(account, userAccount) ? 0 : 2;
        if (status == 0) {
            db.write("delete from qihua_chatgroup_member where GroupID = ? and UserID = ?", group(account)[0], user.id);
        }
        server().send(200206, status, 0, account, userAccount, "");
        return 1;
    }

    private void removeGroup(String account) {
        String[] g = group(account);
        db.write("delete from qihua_chatgroup_member where GroupID = ?", g[0]);
        db.write("delete from qihua_chatgroup where GroupID = ?", g[0]);
    }

    /** LeaveGroup: I leave (not allowed while members may not leave, unless I manage it); the group goes from my list (200207). */
    public synchronized int leaveGroup(String account) {
        String[] g = group(account);
        int status = offline ? 1 : g != null && (!"1".equals(g[2]) || isManager(account, me().account)) ? 0 : 2;
        if (status == 0) {
            removeGroup(account);
        }
        server().send(200207, status, 0, account, "", "");
        return 1;
    }

    /** DropGroup: the manager dissolves the group (200204). */
    public synchronized int dropGroup(String account) {
        int status = offline ? 1 : isManager(account, me().account) ? 0 : 2;
        if (status == 0) {
            removeGroup(account);
        }
        server().send(200204, status, 0, account, "", "");
        return 1;
    }

    /** ModifyGroup: name, bulletin, restricted mode and forbid-exit of a group I am in (200203, arg2 the name). */
    public synchronized int modifyGroup(String account, String name, String bulletin, int mode, int forbidExit) {
        String[] g = group(account);
        int status = offline ? 1 : g != null && isMember(account, me().account) ? 0 : 2;
        if (status == 0) {
            if (name != null && name.length() > 0) {
                db.write("update qihua_chatgroup set Groupname = ? where GroupID = ?", name, g[0]);
            }
            db.write("update qihua_chatgroup set Bulletin = ?, GroupMode = ?, ForbidExit = ? where GroupID = ?",
                    bulletin == null ? "" : bulletin, mode, forbidExit, g[0]);
        }
        server().send(200203, status, g == null ? 0 : Integer.parseInt(g[0]), account, getGroupName(account), "");
        return 1;
    }

    /** GroupChangeManager: the manager hands the group to another member (200210). */
    public synchronized int groupChangeManager(String account, String newManager) {
        Directory.User user = userByAccount(newManager);
        int status = offline ? 1 : isManager(account, me().account) && isMember(account, newManager) ? 0 : 2;
        if (status == 0) {
            db.write("update qihua_chatgroup set UserAccount = ? where GroupAccount = ?", user.id, account);
        }
        server().send(200210, status, 0, account, newManager, "");
        return 1;
    }

    public synchronized int setGroupMsgShowType(String account, int type) {
        db.write("update qihua_chatgroup set MsgShowType = ? where GroupAccount = ?", type, account);
        return 1;
    }

    public synchronized int getGroupMsgShowType(String account) {
        String[] r = row("select MsgShowType from qihua_chatgroup where GroupAccount = ?", account);
        return r == null ? 0 : Integer.parseInt(r[0]);
    }

    public synchronized int groupMode(int groupId) {
        String[] r = row("select GroupMode from qihua_chatgroup where GroupID = ?", "" + groupId);
        return r == null ? 0 : Integer.parseInt(r[0]);
    }

    public synchronized int groupForbidExit(int groupId) {
        String[] r = row("select ForbidExit from qihua_chatgroup where GroupID = ?", "" + groupId);
        return r == null ? 0 : Integer.parseInt(r[0]);
    }

    public synchronized int isGroupManager(String groupAccount, String userAccount) {
        return isManager(groupAccount, userAccount) ? 1 : 0;
    }

    public synchronized String getGroupName(String account) {
        String[] g = group(account);
        return g == null ? "" : g[3];
    }

    // ---- collections ----

    /** AddCollection: the favourite is kept with the user's others (OfficeServer); 200105 with 0 collected, 1 already collected, 2 failed. */
    public synchronized int addCollection(int type, String peeruser, String peername, String relationacc, int relationid,
                                          String subject, String content, String picturefile, int filesize, int duration) {
        int status = offline ? 2 : OfficeServer.get().addCollection(type, peeruser, peername, relationacc, relationid,
                subject, content, picturefile, filesize, duration);
        server().send(200105, status, 0, "", "", "");
        return 1;
    }

    // ---- common groups ----

    public synchronized int startCommonGroupUsers() {
        commonGroupUsers.clear();
        return 1;
    }

    public synchronized int addCommonGroupUsers(int isInCompany, String account, String name) {
        if (account == null || account.length() == 0) {
            return 0;
        }
        commonGroupUsers.add(new String[]{"" + isInCompany, account, name == null ? "" : name});
        return 1;
    }

    /** The members added since StartCommonGroupUsers: "isInCompany,account,name" entries joined by ";". */
    public synchronized String encodeCommonGroupUsers() {
        StringBuilder encoded = new StringBuilder();
        for (String[] user : commonGroupUsers) {
            if (encoded.length() > 0) {
                encoded.append(';');
            }
            encoded.append(user[0]).append(',').append(encode(user[1])).append(',').append(encode(user[2]));
        }
        return encoded.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeCommonMembers(int groupId, String encoded) {
        db.write("delete from qihua_comgroup_member where GroupID = ?", groupId);
        int order = 0;
        for (String entry : encoded.split(";")) {
            String[] fields = entry.split(",", -1);
            if (fields.length == 3) {
                db.write("insert into qihua_comgroup_member (GroupID, Account, Name, isInCompany, SortOrder) values (?, ?, ?, ?, ?)",
                        groupId, decode(fields[1]), decode(fields[2]), Integer.parseInt(fields[0]), order++);
            }
        }
    }

    /** CreateCommonGroup: 200401 with the new group's id. */
    public synchronized int createCommonGroup(String name, String encoded) {
        if (name == null || name.length() == 0 || encoded == null || encoded.length() == 0) {
            return 0;
        }
        if (offline) {
            server().send(200401, 1, 0, name, "", "");
            return 1;
        }
        db.write("insert into qihua_comgroup (Groupname, CreateTime) values (?, ?)", name, now());
        int groupId = (int) db.lastInsertId();
        writeCommonMembers(groupId, encoded);
        server().send(200401, 0, groupId, name, "", "");
        return 1;
    }

    /** ModifyCommonGroupUsers: the group's members become the encoded ones (200403). */
    public synchronized int modifyCommonGroupUsers(int groupId, String encoded) {
        if (row("select GroupID from qihua_comgroup where GroupID = ?", "" + groupId) == null) {
            return 0;
        }
        int status = offline ? 1 : 0;
        if (status == 0) {
            writeCommonMembers(groupId, encoded);
        }
        server().send(200403, status, groupId, "", "", "");
        return 1;
    }

    /** RemoveCommonGroup: 200404. */
    public synchronized int removeCommonGroup(int groupId) {
        if (row("select GroupID from qihua_comgroup where GroupID = ?", "" + groupId) == null) {
            return 0;
        }
        int status = offline ? 1 : 0;
        if (status == 0) {
            db.write("delete from qihua_comgroup_member where GroupID = ?", groupId);
            db.write("delete from qihua_comgroup where GroupID = ?", groupId);
        }
        server().send(200404, status, groupId, "", "", "");
        return 1;
    }

    /** ModifyCommonGroupName: 200402. */
    public synchronized int modifyCommonGroupName(int groupId, String name) {
        if (name == null || name.length() == 0 || row("select GroupID from qihua_comgroup where GroupID = ?", "" + groupId) == null) {
            return 0;
        }
        int status = offline ? 1 : 0;
        if (status == 0) {
            db.write("update qihua_comgroup set Groupname = ? where GroupID = ?", name, groupId);
        }
        server().send(200402, status, groupId, name, "", "");
        return 1;
    }

    // ---- pushes: what other users send ----

    /** A text from a colleague to me: the row, then 100203; returns its local id. */
    public synchronized int pushMessage(String fromAccount, String text) {
        int id = insertChat(fromAccount, me().account, 0, TEXT, text, "", "", 0, "0", "", 0, 0, 0, nextServerMsgId++);
        server().send(100203, 0, id, fromAccount, "", "");
        return id;
    }

    /** A text from a member to a group I am in. */
    public synchronized int pushGroupMessage(String groupAccount, String fromAccount, String text) {
        int id = insertChat(fromAccount, groupAccount, 1, TEXT, text, "", "", 0, "0", "", 0, 0, 0, nextServerMsgId++);
        server().send(100203, 0, id, fromAccount, "", "");
        return id;
    }

    /**
     * A file (msgtype 5 file, 6 picture, 7 voice, 8 video) from a colleague: it lies on the file
     * server until downloaded. A voice carries the clip's length; a picture its size, and the chat
     * shows a reduced copy (the longer side at most 1000) with the original beside it.
     */
    public synchronized int pushFile(String fromAccount, int msgtype, String fileName, byte[] content) throws IOException {
        int msgid = nextServerMsgId++;
        String url = "/chat/" + msgid + "/" + fileName;
        server().files.put(url, content);
        String shown = url;
        String imageSize = "";
        BufferedImage picture = msgtype == PHOTO ? ImageIO.read(new ByteArrayInputStream(content)) : null;
        if (picture != null) {
            int w = picture.getWidth();
            int h = picture.getHeight();
            imageSize = w + "x" + h;
            BufferedImage reduced = new BufferedImage(scalePicture(w, h, 1000, true), scalePicture(w, h, 1000, false),
                    BufferedImage.TYPE_INT_RGB);
            reduced.createGraphics().drawImage(picture, 0, 0, reduced.getWidth(), reduced.getHeight(), null);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(reduced, "jpg", jpeg);
            shown = "/chat/" + msgid + "/zip_" + fileName;
            server().files.put(shown, jpeg.toByteArray());
        }
        String duration = msgtype == VOICE ? "" + FileServer.seconds(content) : "0";
        int id = insertChat(fromAccount, me().account, 0, msgtype, shown, fileName, "", content.length, duration, imageSize,
                0, 0, 0, msgid);
        if (picture != null) {
            db.write("update qihua_chat set unzipflag = 1, unzipurl = ? where ID = ?", url, id);
        }
        server().send(100203, 0, id, fromAccount, "", "");
        return id;
    }

    /** A discussion group that a colleague made with me in it (synced, 200201); returns its account. */
    public synchronized String pushGroup(String managerAccount, String name, String... memberAccounts) {
        String account = createGroupAccount();
        List<Directory.User> others = new ArrayList<Directory.User>();
        others.add(me());
        for (String member : memberAccounts) {
            others.add(userByAccount(member));
        }
        insertGroup(account, name, userByAccount(managerAccount), others);
        server().send(200201, 0, 0, "", "", "");
        return account;
    }

    /** A common group that the user made on another of their devices, as the sync leaves it; returns its id. */
    public synchronized int pushCommonGroup(String name, String... accounts) {
        startCommonGroupUsers();
        for (String account : accounts) {
            Directory.User user = userByAccount(account);
            addCommonGroupUsers(user == null ? 1 : 0, account, user == null ? account : user.name);
        }
        db.write("insert into qihua_comgroup (Groupname, CreateTime) values (?, ?)", name, now());
        int groupId = (int) db.lastInsertId();
        writeCommonMembers(groupId, encodeCommonGroupUsers());
        server().send(200004, 0, 0, "", "", "");
        return groupId;
    }

    /** A service entry of the conversation list (one per servicetype), as the server's sync leaves it. */
    public synchronized int pushService(int servicetype, String content) {
        db.write("delete from qihua_chat where isservice = 1 and servicetype = ?", servicetype);
        String time = now();
        db.write("insert into qihua_chat (msgid, sendtime, crtime, content, isservice, servicetype, seeflag) values (?,?,?,?,1,?,0)",
                nextServerMsgId++, time, time, content, servicetype);
        int id = (int) db.lastInsertId();
        server().send(200004, 0, 0, "", "", "");
        return id;
    }
}
