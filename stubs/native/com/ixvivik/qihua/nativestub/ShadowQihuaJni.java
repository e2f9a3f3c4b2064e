/*
 * Stand-in for the two native libraries that QihuaJni loads (webrtcdll and qihuadll) and, behind
 * them, the qihua server. Robolectric instruments com.ixvivik.qihua.jni (robolectric.properties),
 * so System.loadLibrary is a no-op there and each native method below is answered by this shadow:
 * the local database through NativeDb, the server's side through QihuaServer and the area classes
 * beside it. A native without an implementation here answers 0, false or null, which is the plain
 * stand-in for the device-bound parts (audio, video, camera).
 */
package com.ixvivik.qihua.nativestub;

import android.content.Context;

import com.ixvivik.qihua.jni.QihuaJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QihuaJni.class)
public class ShadowQihuaJni {

    private static QihuaServer server() {
        return QihuaServer.get();
    }

    // ---- program and local database ----

    @Implementation
    protected int InitPorgram(Context context) {
        return 1;
    }

    @Implementation
    protected int SetDatabase(String db) {
        return NativeDb.get().open(db);
    }

    @Implementation
    protected long JNIDBExecSql(String sql) {
        return NativeDb.get().exec(sql);
    }

    @Implementation
    protected int DBGetRecordCount(long handle) {
        return NativeDb.get().count(handle);
    }

    @Implementation
    protected String DBGetStrValue(long handle, int row, int column) {
        return NativeDb.get().string(handle, row, column);
    }

    @Implementation
    protected int DBGetIntValue(long handle, int row, int column) {
        return NativeDb.get().integer(handle, row, column);
    }

    @Implementation
    protected int DBRelease(long handle) {
        return NativeDb.get().release(handle);
    }

    @Implementation
    protected String DecodeArgument(String arguments, String key) {
        return QihuaServer.decodeArgument(arguments, key);
    }

    // ---- session ----

    @Implementation
    protected int SetServerInfo(String addr, int port) {
        server().serverHost = addr;
        server().serverPort = port;
        return 1;
    }

    @Implementation
    protected int SetUserInfo(String user, String pw) {
        server().loginName = user == null ? "" : user;
        server().password = pw == null ? "" : pw;
        return 1;
    }

    @Implementation
    protected int SetUseCompID(int compID) {
        server().requestedCompId = compID;
        return 1;
    }

    @Implementation
    protected int MakeLogin() {
        server().makeLogin();
        return 1;
    }

    @Implementation
    protected int MakeLogout() {
        server().makeLogout();
        return 1;
    }

    @Implementation
    protected int IsLogined() {
        return server().loggedIn ? 1 : 0;
    }

    @Implementation
    protected int SendOnlineStatis(int type, String time, int opid, int reason) {
        server().onlineStatis(type);
        return 1;
    }

    // ---- session getters ----

    @Implementation
    protected int GetUserID() {
        return server().user == null ? 0 : server().user.id;
    }

    @Implementation
    protected String GetUserAccount() {
        return server().user == null ? "" : server().user.account;
    }

    @Implementation
    protected int GetCompID() {
        return server().company == null ? 0 : server().company.id;
    }

    @Implementation
    protected String GetCompName() {
        return server().company == null ? "" : server().company.name;
    }

    @Implementation
    protected String GetCompDiaplay() {
        return server().company == null ? "" : server().company.display;
    }

    @Implementation
    protected int GetMyCompanySize() {
        return server().myCompanies().size();
    }

    @Implementation
    protected String GetMyCompanyName(int index) {
        java.util.List<Directory.Company> companies = server().myCompanies();
        return index >= 0 && index < companies.size() ? companies.get(index).name : "";
    }

    @Implementation
    protected int GetMyCompanyID(int index) {
        java.util.List<Directory.Company> companies = server().myCompanies();
        return index >= 0 && index < companies.size() ? companies.get(index).id : 0;
    }

    @Implementation
    protected int SupportService(int service) {
        return server().supportService(service);
    }

    @Implementation
    protected int AuthServiceCreate(int service) {
        return server().authServiceCreate(service);
    }

    @Implementation
    protected int PhoneVisible(int userId, int field) {
        return server().phoneVisible(userId, field);
    }

    @Implementation
    protected String GetDepartmentDisplay(int departmentId) {
        return server().departmentDisplay(departmentId, false);
    }

    @Implementation
    protected String GetDepartmentDisplayAll(int departmentId) {
        return server().departmentDisplay(departmentId, true);
    }

    @Implementation
    protected String GetFileServer(String url) {
        return server().directory.fileServer;
    }

    @Implementation
    protected String CreateFileUrl(String url) {
        return url == null || url.length() == 0 ? "" : "http://" + server().directory.fileServer + url;
    }

    // ---- contacts (issue 4) ----

    // ---- settings and account (issue 5) ----

    // ---- messaging (issue 6) ----

    // ---- calls and conferences (issue 7) ----

    // ---- notices, announcements, news, app messages (issue 8) ----

    // Provisional (issue 9): the notice calls that meeting notices go through; issue 8 owns them
    // (see NoticeCalls).

    @Implementation
    protected int CreateMsgNotice(String title, String content, int type, int flag, int param, String recvUser) {
        return NoticeCalls.get().createMsgNotice(title, content, type, flag, param, recvUser);
    }

    @Implementation
    protected int SetNoticeExtInfo(int nId, int beginHour, String beginMinute, String endHour, String descCount,
                                   String finishByName, int isFullScreenFloatWnd, int flag) {
        return NoticeCalls.get().setNoticeExtInfo(nId, beginHour, beginMinute, endHour, descCount, finishByName,
                isFullScreenFloatWnd, flag);
    }

    @Implementation
    protected int AddPictrueFile(int messageId, String allsound) {
        return NoticeCalls.get().addPictrueFile(messageId, allsound);
    }

    @Implementation
    protected int SetRecvDepartment(int FlowID, String DepartmentId) {
        return NoticeCalls.get().setRecvDepartment(FlowID, DepartmentId);
    }

    @Implementation
    protected int SendMsgNotice(int NoticeID) {
        return NoticeCalls.get().sendMsgNotice(NoticeID);
    }

    @Implementation
    protected int RepeatSendMsgNotice(int noticeId) {
        return NoticeCalls.get().repeatSendMsgNotice(noticeId);
    }

    @Implementation
    protected int RevokeMsgNotice(int noticeId) {
        return NoticeCalls.get().revokeMsgNotice(noticeId);
    }

    @Implementation
    protected int DeleteNotice(int nStartHour) {
        return NoticeCalls.get().deleteNotice(nStartHour);
    }

    // ---- meetings, reminders, telephone notices (issue 9) ----

    private static MeetingsServer meetings() {
        return MeetingsServer.get();
    }

    // The Set* calls fill the object that the last Create* started: one of this area's, or else a
    // notice (NoticeCalls, provisional for issue 8's server).

    @Implementation
    protected int SetRecvUsers(int FlowID, String RecvUser) {
        return meetings().ownsDraft(FlowID) ? meetings().setRecvUsers(FlowID, RecvUser)
                : NoticeCalls.get().setRecvUsers(FlowID, RecvUser);
    }

    @Implementation
    protected int SetDraft(int id) {
        return meetings().ownsDraft(id) ? meetings().setDraft(id) : NoticeCalls.get().setDraft(id);
    }

    @Implementation
    protected int SetDocFile(int id, String filePath) {
        return meetings().ownsDraft(id) ? meetings().setDocFile(id, filePath) : NoticeCalls.get().setDocFile(id, filePath);
    }

    @Implementation
    protected int SetRecordFile(int id, String filePath, int length, int flag) {
        return meetings().ownsDraft(id) ? meetings().setRecordFile(id, filePath, length, flag)
                : NoticeCalls.get().setRecordFile(id, filePath, length, flag);
    }

    /** (kind, local id): 5 telephone notice, 6 received reminder, 8 meeting notice, 9 minutes. */
    @Implementation
    protected int SetSeeInfo(int msgId, int flag) {
        return meetings().seeInfo(msgId, flag);
    }

    @Implementation
    protected String AccountToUserID(String account) {
        return meetings().accountToUserId(account);
    }

    @Implementation
    protected int CountItem(String dbname) {
        return MeetingsServer.countItem(dbname);
    }

    @Implementation
    protected int ModifyMsgNotice(int NoticeID, String RecvUser) {
        return meetings().modifyMsgNotice(NoticeID, RecvUser);
    }

    @Implementation
    protected int AppendConfNoticeUser(int flag, String voiceFile) {
        return meetings().addNoticeUsers(flag, voiceFile, 200034);
    }

    @Implementation
    protected int JoinConfNoticeUser(int flag, String voiceFile) {
        return meetings().addNoticeUsers(flag, voiceFile, 200035);
    }

    @Implementation
    protected String GetConfNoticeLeave(int noticeId) {
        return meetings().confNoticeLeave(noticeId);
    }

    @Implementation
    protected int ApproveConfLeave(int nId, int result, String comment) {
        return meetings().approveConfLeave(nId, result);
    }

    @Implementation
    protected int CreateConfNoticeSummary(int nType, String nStartHour, String mDestList, String nStartMinute,
                                          String nEndHour, String frontCrendencyType, String backCrendencyType,
                                          int isStart, int source) {
        return meetings().createConfNoticeSummary(nType, nStartHour, mDestList, nStartMinute, nEndHour,
                frontCrendencyType, backCrendencyType, isStart, source);
    }

    @Implementation
    protected int SendConfNoticeSummary(int summaryId) {
        return meetings().sendConfNoticeSummary(summaryId);
    }

    @Implementation
    protected int RepeatSendConfNoticeSummary(int summaryId) {
        return meetings().repeatSendConfNoticeSummary(summaryId);
    }

    @Implementation
    protected int FWConfSummary(int SummaryID, String rcvUser, String rcvDepart) {
        return meetings().fwConfSummary(SummaryID, rcvUser);
    }

    @Implementation
    protected int CreateRemind(String title, String content, int type, int flag, int param) {
        return meetings().createRemind(title, content, type, flag, param);
    }

    @Implementation
    protected int SetRemindItem(int RemindID, int Week, String Time, int status) {
        return meetings().setRemindItem(RemindID, Week, Time, status);
    }

    @Implementation
    protected int SendRemind(int remindId) {
        return meetings().sendRemind(remindId);
    }

    @Implementation
    protected int GetRemindDetail(int RemindID, String SendTime) {
        return meetings().getRemindDetail(SendTime);
    }

    @Implementation
    protected int CreateTelNotice(String content, int type, int flag, int param, String recvUser) {
        return meetings().createTelNotice(content, type, flag, param, recvUser);
    }

    @Implementation
    protected int SendTelNotice(int num3) {
        return meetings().sendTelNotice(num3);
    }

    @Implementation
    protected int RepeatSendTelNotify(int num) {
        return meetings().repeatSendTelNotify(num);
    }

    @Implementation
    protected int FetchTelNotifyResult(int notifyId) {
        return meetings().fetchTelNotifyResult(notifyId);
    }

    @Implementation
    protected int ReCallTelNotify(String notifyId, int isCallBack) {
        return meetings().reCallTelNotify(notifyId, isCallBack);
    }

    @Implementation
    protected int UpResultTelNotify(int id, int bNeedSendReply) {
        return meetings().upResultTelNotify(id, bNeedSendReply);
    }

    @Implementation
    protected int SendTelNotifyReply(int notifyId, int telResult, String subCarrier) {
        return meetings().sendTelNotifyReply(notifyId, telResult, subCarrier);
    }

    // ---- office flows, schedule, collection, file cabinet (issue 10) ----

    // ---- background (issue 11) ----
}
