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

    private static NoticeServer notices() {
        return NoticeServer.get();
    }

    @Implementation
    protected int CreateMsgNotice(String title, String content, int type, int flag, int param, String recvUser) {
        return notices().createNotice(2, title, content, type, flag, param, recvUser);
    }

    @Implementation
    protected int CreateMsgBoard(String title, String content, int type, String recvUser) {
        return notices().createNotice(0, title, content, 0, 0, type, recvUser);
    }

    @Implementation
    protected int SetNoticeExtInfo(int nId, int beginHour, String beginMinute, String endHour, String descCount,
                                   String finishByName, int isFullScreenFloatWnd, int flag) {
        return notices().setNoticeExtInfo(nId, beginHour, beginMinute, endHour, descCount, finishByName, isFullScreenFloatWnd, flag);
    }

    @Implementation
    protected int SetDraft(int id) {
        return notices().draft(id).setDraft();
    }

    @Implementation
    protected int AddPictrueFile(int messageId, String allsound) {
        return notices().draft(messageId).addPicture(allsound);
    }

    @Implementation
    protected int SetRecordFile(int id, String filePath, int length, int flag) {
        return notices().draft(id).setRecordFile(filePath, length, flag);
    }

    @Implementation
    protected int SetDocFile(int id, String filePath) {
        return notices().draft(id).setDocFile(filePath);
    }

    @Implementation
    protected int SetRecvUsers(int FlowID, String RecvUser) {
        return notices().draft(FlowID).setRecvUsers(RecvUser);
    }

    @Implementation
    protected int SetRecvDepartment(int FlowID, String DepartmentId) {
        return notices().draft(FlowID).setRecvDepartment(DepartmentId);
    }

    @Implementation
    protected int SendMsgNotice(int NoticeID) {
        return notices().sendNotice(NoticeID, false);
    }

    @Implementation
    protected int SendMsgBoard(int boardId) {
        return notices().sendNotice(boardId, true);
    }

    @Implementation
    protected int RepeatSendMsgNotice(int noticeId) {
        return notices().sendNotice(noticeId, false);
    }

    @Implementation
    protected int RepeatSendMsgBoard(int boardId) {
        return notices().sendNotice(boardId, true);
    }

    @Implementation
    protected int RevokeMsgNotice(int noticeId) {
        return notices().revokeNotice(noticeId, false);
    }

    @Implementation
    protected int RevokeMsgBoard(int boardId) {
        return notices().revokeNotice(boardId, true);
    }

    @Implementation
    protected int DeleteNotice(int nStartHour) {
        return notices().deleteNotice(nStartHour);
    }

    @Implementation
    protected int ModifyMsgNotice(int NoticeID, String RecvUser) {
        return notices().modifyNotice(NoticeID, RecvUser);
    }

    @Implementation
    protected int FWMsgNotice(int NoticeID, String rcvUser, String rcvDepart) {
        return notices().forwardNotice(NoticeID, rcvUser, rcvDepart);
    }

    @Implementation
    protected int AppendConfNoticeUser(int flag, String voiceFile) {
        return notices().addMeetingUsers(flag, voiceFile, false);
    }

    @Implementation
    protected int JoinConfNoticeUser(int flag, String voiceFile) {
        return notices().addMeetingUsers(flag, voiceFile, true);
    }

    @Implementation
    protected int SetSeeInfo(int msgId, int flag) {
        return notices().setSeeInfo(msgId, flag);
    }

    @Implementation
    protected int SetSeeInfoAll(int msgId) {
        return notices().setSeeInfoAll(msgId);
    }

    @Implementation
    protected int CreateMsgNews(String title, String content, int type, int flag, String recvUser, int param) {
        return notices().createNews(title, content, type, flag, recvUser, param);
    }

    @Implementation
    protected int SendMsgNews(int newsId) {
        return notices().sendNews(newsId);
    }

    @Implementation
    protected int RepeatSendMsgNews(int newsId) {
        return notices().sendNews(newsId);
    }

    @Implementation
    protected int RevokeMsgNews(int newsId) {
        return notices().revokeNews(newsId);
    }

    @Implementation
    protected int ApproveMsgNews(int newsId, int plug, String content) {
        return notices().approveNews(newsId, plug, content);
    }

    @Implementation
    protected int GetApproveAuth() {
        return notices().approveAuth();
    }

    @Implementation
    protected String CreateWebUrl(String nDetailInfo, int nType) {
        return notices().webUrl(nDetailInfo);
    }

    @Implementation
    protected int GetUserShow() {
        return notices().getUserShow();
    }

    // ---- meetings, reminders, telephone notices (issue 9) ----

    // ---- office flows, schedule, collection, file cabinet (issue 10) ----

    // ---- background (issue 11) ----
}
