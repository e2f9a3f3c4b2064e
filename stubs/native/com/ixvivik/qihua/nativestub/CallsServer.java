/*
 * The server's side of net calls and phone conferences, and the library's call log. The audio and
 * video of a call are the device's part and stay unimplemented; what runs here is the call's flow:
 * dialog ids, the call-log rows (qihua_call), the events a call goes through, the conferences with
 * their members' states and their history (qihua_meeting, qihua_meeting_member).
 *
 * What the other side does (the called colleague answers or hangs up, a colleague calls, a member
 * of a conference answers the conference's call) is not the app's; a test does it through the
 * public methods under "the other side".
 */
package com.ixvivik.qihua.nativestub;

import static com.ixvivik.qihua.nativestub.QihuaServer.now;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallsServer {

    /** What GetCalloutPrefix answers: the company's trunk needs no prefix before a phone number. */
    public static final String CALLOUT_PREFIX = "";
    /** The device suffix of a caller id: a colleague's mobile client. */
    public static final String MOBILE_SUFFIX = "_m";

    // call-log status of a net call: 0 connected, 1 not connected (unanswered, missed), 2 refused
    private static final int CONNECTED = 0;
    private static final int NOT_CONNECTED = 1;
    private static final int REFUSED = 2;

    // states of a conference member, as event 100420 reports them
    public static final String CALLING = "calling";
    public static final String IN_CONF = "enterconf";
    public static final String HUNG_UP = "hangup";

    private static CallsServer instance;

    private final QihuaServer server;
    private int lastDialogId;
    private final Map<Integer, NetCall> calls = new LinkedHashMap<Integer, NetCall>();
    private int unreadCalls;
    private final Map<String, Conference> conferences = new LinkedHashMap<String, Conference>();
    private long nextConfNumber = 4000000001L;
    /** The conference this client takes part in, as the library keeps it until CloseConf. */
    private String curConfId;

    private static class NetCall {
        int dialogId;
        String peer;
        boolean outgoing;
        long row;
        long answeredAt;
        boolean ended;
        String confId;
    }

    private static class Conference {
        String id;
        long row;
        String subject;
        String sponsor;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
        boolean ended;
    }

    private static class Member {
        String account;
        String number;
        String state = CALLING;
    }

    private CallsServer(QihuaServer server) {
        this.server = server;
    }

    /** The calls of the current server; a new server (QihuaServer.reset) starts without any. */
    public static synchronized CallsServer get() {
        QihuaServer current = QihuaServer.get();
        if (instance == null || instance.server != current) {
            instance = new CallsServer(current);
        }
        return instance;
    }

    // ---- call log ----


    private long insertCall(String calluser, String callname, String callnumber, int status, int outcall, int video, int topstn) {
        NativeDb db = server.db;
        synchronized (db) {
            db.write("INSERT INTO qihua_call (calluser, callname, callnumber, calltime, duration, status, Outcall, videoflag, topstn)"
                    + " VALUES (?,?,?,?,0,?,?,?,?)", calluser, callname, callnumber, now(), status, outcall, video, topstn);
            return db.lastInsertId();
        }
    }


    /** The number a net call is logged with: where the colleague's client is reached, with its device suffix. */
    private static String logNumber(Directory.User peer) {
        return (peer.mobile.length() > 0 ? peer.mobile : peer.account) + MOBILE_SUFFIX;
    }

    // ---- net calls: the app's side ----

    public synchronized int createDialogId() {
        return ++lastDialogId;
    }

    /**
     * MakeCall: a colleague's account is a net call, anything else a phone number called out through
     * the trunk. The call is logged as outgoing and not connected; the other side's phone rings
     * (100104), or the call fails (100103, 404) when there is nobody to ring.
     */
    public synchronized int makeCall(String called, int dialogId, int video) {
        if (!server.loggedIn || called == null) {
            return 0;
        }
        NetCall call = new NetCall();
        call.dialogId = dialogId;
        call.outgoing = true;
        Directory.User peer = userByAccount(called);
        if (peer != null) {
            call.peer = peer.account;
            call.row = insertCall(peer.account, peer.name, logNumber(peer), NOT_CONNECTED, 1, video, 0);
        } else {
            String number = called.startsWith(CALLOUT_PREFIX) ? called.substring(CALLOUT_PREFIX.length()) : called;
            if (!number.matches("[0-9+\\-]+")) {
                server.send(100103, 404, dialogId, called, "", "");
                return 1;
            }
            Directory.User owner = userByNumber(number);
            call.peer = number;
            call.row = insertCall(owner == null ? number : owner.account, owner == null ? "" : owner.name, number,
                    NOT_CONNECTED, 1, video, 1);
        }
        calls.put(dialogId, call);
        server.send(100104, 0, dialogId, call.peer, "", "");
        return 1;
    }

    /** CancelCall: this side hangs up (or stops calling); the call is released (100107). */
    public synchronized int cancelCall(int dialogId) {
        NetCall call = calls.get(dialogId);
        if (call == null || call.ended) {
            return 0;
        }
        end(call);
        if (call.confId != null) {
            leaveConference(call.confId, userAccount());
        }
        server.send(100107, 0, dialogId, call.peer, "", "");
        return 1;
    }

    /** MakeAnswer: 1 takes the incoming call, 0 refuses it. */
    public synchronized int makeAnswer(int answer, int dialogId) {
        NetCall call = calls.get(dialogId);
        if (call == null || call.ended) {
            return 0;
        }
        if (answer == 1) {
            call.answeredAt = System.currentTimeMillis();
            if (call.confId != null) {
                curConfId = call.confId;
                setMemberState(conferences.get(call.confId), userAccount(), IN_CONF);
            } else {
                server.db.write("UPDATE qihua_call SET status = ? WHERE ID = ?", CONNECTED, call.row);
            }
        } else {
            call.ended = true;
            if (call.confId != null) {
                leaveConference(call.confId, userAccount());
            } else {
                server.db.write("UPDATE qihua_call SET status = ? WHERE ID = ?", REFUSED, call.row);
            }
        }
        return 1;
    }

    /** RejectAnswer: the incoming call is turned down without being shown; it counts as missed. */
    public synchronized int rejectAnswer(int dialogId) {
        NetCall call = calls.get(dialogId);
        if (call == null || call.ended) {
            return 0;
        }
        call.ended = true;
        if (call.row != 0) {
            unreadCalls++;
        }
        return 1;
    }

    public synchronized int clearUnReadCall() {
        unreadCalls = 0;
        return 1;
    }

    public synchronized int unReadCallTimes() {
        return unreadCalls;
    }

    public String calloutPrefix() {
        return CALLOUT_PREFIX;
    }

    private void end(NetCall call) {
        call.ended = true;
        if (call.row != 0 && call.answeredAt != 0) {
            int seconds = (int) ((System.currentTimeMillis() - call.answeredAt) / 1000);
            server.db.write("UPDATE qihua_call SET duration = ? WHERE ID = ?", seconds, call.row);
        }
    }

    // ---- net calls: the other side ----

    /** The called side answers the latest outgoing call (100105). */
    public synchronized void peerAnswers() {
        NetCall call = latest(true);
        if (call == null) {
            throw new IllegalStateException("no outgoing call is ringing");
        }
        call.answeredAt = System.currentTimeMillis();
        server.db.write("UPDATE qihua_call SET status = ? WHERE ID = ?", CONNECTED, call.row);
        server.send(100105, 0, call.dialogId, call.peer, "", "");
    }

    /**
     * The other side of the latest call hangs up (100102); an incoming call that was never answered
     * is then a missed call.
     */
    public synchronized void peerHangsUp() {
        NetCall call = latest(false);
        if (call == null) {
            throw new IllegalStateException("no call to hang up");
        }
        if (!call.outgoing && call.answeredAt == 0) {
            unreadCalls++;
        }
        end(call);
        server.send(100102, 0, call.dialogId, call.peer, "", "");
    }

    /** A colleague calls this user (100101); the call is logged as incoming, missed until answered. Returns its dialog id. */
    public synchronized int incomingCall(String fromAccount, boolean video) {
        Directory.User peer = userByAccount(fromAccount);
        NetCall call = new NetCall();
        call.dialogId = ++lastDialogId;
        call.peer = fromAccount;
        String callerId = fromAccount + MOBILE_SUFFIX;
        call.row = insertCall(fromAccount, peer == null ? "" : peer.name, peer == null ? callerId : logNumber(peer),
                NOT_CONNECTED, 0, video ? 1 : 0, 0);
        calls.put(call.dialogId, call);
        server.send(100101, 0, call.dialogId, callerId, video ? "1" : "0", "");
        return call.dialogId;
    }

    private NetCall latest(boolean outgoingRinging) {
        NetCall found = null;
        for (NetCall call : calls.values()) {
            if (call.ended || call.confId != null) {
                continue;
            }
            if (outgoingRinging && (!call.outgoing || call.answeredAt != 0)) {
                continue;
            }
            found = call;
        }
        return found;
    }

    // ---- conferences: the app's side ----

    /** NewConfUser: adds "account:number" to the member list ("a:n;b:m"). */
    public String newConfUser(String list, String account, String number) {
        String member = (account == null ? "" : account) + ":" + (number == null ? "" : number);
        return list == null || list.length() == 0 ? member : list + ";" + member;
    }

    /**
     * CreateConf: a conference of this user with the listed members, kept in the history. It is
     * answered with 200301; then the conference calls everyone: this user's client through an
     * incoming call from the conference (100101), the others by phone.
     */
    public synchronized int createConf(String subject, String memberList) {
        if (!server.loggedIn) {
            return 0;
        }
        List<String[]> members = parseMembers(memberList);
        if (members.size() < 2) {
            server.send(200301, 2, 0, "", "", "");
            return 1;
        }
        Conference conf = newConference(subject, userAccount(), members);
        curConfId = conf.id;
        server.send(200301, 0, 0, conf.id, "", "");
        for (Member member : conf.members.values()) {
            if (member.account.equals(userAccount())) {
                callInto(conf);
            } else {
                server.send(200310, 0, 0, member.account, "", "");
            }
        }
        return 1;
    }

    /** InviteToConf: more members for the current conference; they are called (200310), then 200302. */
    public synchronized int inviteToConf(String memberList) {
        Conference conf = curConfId == null ? null : conferences.get(curConfId);
        List<String[]> members = parseMembers(memberList);
        if (conf == null || conf.ended) {
            for (String[] member : members) {
                server.send(200302, 1, 0, member[0], "", member[0]);
            }
            return 0;
        }
        for (String[] member : members) {
            Member m = memberFor(conf, member[0]);
            if (m == null) {
                m = addMember(conf, member[0], member[1]);
            }
            m.number = member[1];
            m.state = CALLING;
            server.send(200310, 0, 0, m.account, "", "");
        }
        server.send(200302, 0, 0, "", "", "");
        return 1;
    }

    /** ConfHangUp: the member is cut off from the current conference. */
    public synchronized void confHangUp(String account) {
        Conference conf = curConfId == null ? null : conferences.get(curConfId);
        if (conf != null && conf.members.containsKey(account)) {
            setMemberState(conf, account, HUNG_UP);
        }
    }

    /**
     * CloseConf: leaves the current conference; the sponsor's leaving ends it (100408). 0 = there was
     * a conference to leave, 1 = none.
     */
    public synchronized int closeConf() {
        Conference conf = curConfId == null ? null : conferences.get(curConfId);
        curConfId = null;
        if (conf == null) {
            return 1;
        }
        for (NetCall call : calls.values()) {
            if (conf.id.equals(call.confId)) {
                call.ended = true;
            }
        }
        if (!conf.ended) {
            if (userAccount().equals(conf.sponsor)) {
                endConference(conf);
            } else {
                setMemberState(conf, userAccount(), HUNG_UP);
            }
        }
        return 0;
    }

    /** DeleteConf: removes a conference from the history. 1 = deleted. */
    public synchronized int deleteConf(int meetingId) {
        NativeDb db = server.db;
        if (db.read("SELECT ID FROM qihua_meeting WHERE ID = ?", String.valueOf(meetingId)).isEmpty()) {
            return 0;
        }
        db.write("DELETE FROM qihua_meeting_member WHERE MeetingID = ?", meetingId);
        db.write("DELETE FROM qihua_meeting WHERE ID = ?", meetingId);
        return 1;
    }

    /** DisplayConf: the state of every member of the conference, one 100420 each. */
    public synchronized void displayConf(String confId) {
        Conference conf = confId == null ? null : conferences.get(confId);
        if (conf == null) {
            return;
        }
        for (Member member : conf.members.values()) {
            server.send(100420, 0, 0, member.account, member.state, "");
        }
    }

    /** GetConfInfo: for a call from a conference, who called it and its subject (200308). */
    public synchronized int getConfInfo(String caller) {
        Conference conf = caller == null ? null : conferences.get(caller);
        if (conf == null) {
            return 0;
        }
        server.send(200308, 0, 0, conf.sponsor, "", conf.subject);
        return 1;
    }

    public synchronized int isConfCall(String caller) {
        return caller != null && conferences.containsKey(caller) ? 1 : 0;
    }

    public synchronized int isMyConf(String confId) {
        Conference conf = confId == null ? null : conferences.get(confId);
        return conf != null && conf.sponsor.equals(userAccount()) ? 1 : 0;
    }

    public synchronized String curConfId() {
        return curConfId;
    }

    /** EnterConf: this user joins a running conference; the conference calls the client (100101). */
    public synchronized void enterConf(String confId) {
        Conference conf = confId == null ? null : conferences.get(confId);
        if (conf == null || conf.ended) {
            server.send(100408, 0, 0, confId == null ? "" : confId, "", "");
            return;
        }
        Member me = conf.members.get(userAccount());
        if (me == null) {
            me = addMember(conf, userAccount(), server.user.mobile);
        }
        me.state = CALLING;
        callInto(conf);
    }

    // ---- conferences: the other side ----

    /** A member answers the conference's call and is in the conference. */
    public synchronized void memberAnswers(String account) {
        setMemberState(currentOrLatest(), account, IN_CONF);
    }

    /** A member hangs up and leaves the conference. */
    public synchronized void memberHangsUp(String account) {
        setMemberState(currentOrLatest(), account, HUNG_UP);
    }

    /** The conference server ends the conference (100408); the client still holds it until CloseConf. */
    public synchronized void endConference() {
        Conference conf = currentOrLatest();
        if (conf != null && !conf.ended) {
            endConference(conf);
        }
    }

    /**
     * A colleague starts a conference with this user among its members: it enters the history as
     * the server syncs it, and the conference calls this user's client (100101). Returns its id.
     */
    public synchronized String conferenceBy(String sponsorAccount, String subject, String... otherAccounts) {
        List<String[]> members = new ArrayList<String[]>();
        Directory.User sponsor = userByAccount(sponsorAccount);
        members.add(new String[]{sponsorAccount, sponsor == null ? sponsorAccount : sponsor.mobile});
        members.add(new String[]{userAccount(), server.user.mobile});
        for (String account : otherAccounts) {
            Directory.User user = userByAccount(account);
            members.add(new String[]{account, user == null ? account : user.mobile});
        }
        Conference conf = newConference(subject, sponsorAccount, members);
        conf.members.get(sponsorAccount).state = IN_CONF;
        callInto(conf);
        return conf.id;
    }

    // ---- conferences: helpers ----

    private Conference newConference(String subject, String sponsor, List<String[]> members) {
        Conference conf = new Conference();
        conf.id = String.valueOf(nextConfNumber++);
        conf.subject = subject == null ? "" : subject;
        conf.sponsor = sponsor;
        NativeDb db = server.db;
        synchronized (db) {
            db.write("INSERT INTO qihua_meeting (ConfTermId, Subject, Sponsor, CreateTime, EndFlag) VALUES (?,?,?,?,0)",
                    conf.id, conf.subject, sponsor, now());
            conf.row = db.lastInsertId();
        }
        conferences.put(conf.id, conf);
        for (String[] member : members) {
            if (!conf.members.containsKey(member[0])) {
                addMember(conf, member[0], member[1]);
            }
        }
        return conf;
    }

    private Member addMember(Conference conf, String account, String number) {
        Directory.User user = userByAccount(account);
        server.db.write("INSERT INTO qihua_meeting_member (MeetingID, Account, name, moble, isincompany) VALUES (?,?,?,?,?)",
                conf.row, account, user == null ? account : user.name, number, user == null ? 1 : 0);
        Member member = new Member();
        member.account = account;
        member.number = number;
        conf.members.put(account, member);
        return member;
    }

    /** The member an invitation names: by account, or by one of the member's numbers. */
    private Member memberFor(Conference conf, String accountOrNumber) {
        Member member = conf.members.get(accountOrNumber);
        if (member != null) {
            return member;
        }
        for (Member m : conf.members.values()) {
            Directory.User user = userByAccount(m.account);
            if (accountOrNumber.equals(m.number) || (user != null && user == userByNumber(accountOrNumber))) {
                return m;
            }
        }
        return null;
    }

    private static List<String[]> parseMembers(String list) {
        List<String[]> members = new ArrayList<String[]>();
        if (list == null) {
            return members;
        }
        for (String item : list.split(";")) {
            if (item.length() == 0) {
                continue;
            }
            int colon = item.indexOf(':');
            String account = colon < 0 ? item : item.substring(0, colon);
            String number = colon < 0 ? item : item.substring(colon + 1);
            members.add(new String[]{account, number});
        }
        return members;
    }

    /** The conference calls this user's client: an incoming net call whose caller is the conference. */
    private void callInto(Conference conf) {
        NetCall call = new NetCall();
        call.dialogId = ++lastDialogId;
        call.peer = conf.id;
        call.confId = conf.id;
        calls.put(call.dialogId, call);
        server.send(100101, 0, call.dialogId, conf.id, "0", "");
    }

    private void setMemberState(Conference conf, String account, String state) {
        if (conf == null) {
            return;
        }
        Member member = conf.members.get(account);
        if (member == null) {
            return;
        }
        member.state = state;
        server.send(100420, 0, 0, account, state, "");
        if (account.equals(conf.sponsor) && HUNG_UP.equals(state) && !conf.ended && !account.equals(userAccount())) {
            endConference(conf);
        }
    }

    private void leaveConference(String confId, String account) {
        Conference conf = conferences.get(confId);
        if (conf != null && !conf.ended && conf.members.containsKey(account)) {
            setMemberState(conf, account, HUNG_UP);
        }
    }

    private void endConference(Conference conf) {
        conf.ended = true;
        for (Member member : conf.members.values()) {
            member.state = HUNG_UP;
        }
        server.db.write("UPDATE qihua_meeting SET EndFlag = 1 WHERE ID = ?", conf.row);
        server.send(100408, 0, 0, conf.id, "", "");
    }

    private Conference currentOrLatest() {
        if (curConfId != null) {
            return conferences.get(curConfId);
        }
        Conference latest = null;
        for (Conference conf : conferences.values()) {
            latest = conf;
        }
        return latest;
    }

    // ---- directory ----

    private String userAccount() {
        return server.user == null ? "" : server.user.account;
    }

    private Directory.User userByAccount(String account) {
        for (Directory.User user : server.directory.users) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    private Directory.User userByNumber(String number) {
        for (Directory.User user : server.directory.users) {
            if (number.equals(user.mobile) || number.equals(user.phone1) || number.equals(user.phone2)
                    || number.equals(user.phone3) || number.equals(user.phoneExt)) {
                return user;
            }
        }
        return null;
    }
}
