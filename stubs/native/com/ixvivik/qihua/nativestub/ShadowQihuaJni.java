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

    @Implementation
    protected int WriteCall(String calluser, String callname, String callnumber) {
        return CallsServer.get().writeCall(calluser, callname, callnumber);
    }

    // ---- settings and account (issue 5) ----

    // ---- messaging (issue 6) ----

    // ---- calls and conferences (issue 7) ----

    private static CallsServer calls() {
        return CallsServer.get();
    }

    @Implementation
    protected int CreateDialogID() {
        return calls().createDialogId();
    }

    @Implementation
    protected String GetCalloutPrefix() {
        return calls().calloutPrefix();
    }

    @Implementation
    protected int MakeCall(String called, int dialogId, int video, Object view) {
        return calls().makeCall(called, dialogId, video);
    }

    @Implementation
    protected int CancelCall(int dialogId) {
        return calls().cancelCall(dialogId);
    }

    @Implementation
    protected int MakeAnswer(int answer, int dialogId, int video, Object view) {
        return calls().makeAnswer(answer, dialogId);
    }

    @Implementation
    protected int RejectAnswer(int dialogId, int timeout) {
        return calls().rejectAnswer(dialogId);
    }

    @Implementation
    protected int ClearUnReadCall() {
        return calls().clearUnReadCall();
    }

    @Implementation
    protected int UnReadCallTimes() {
        return calls().unReadCallTimes();
    }

    @Implementation
    protected String NewConfUser(String list, String account, String number) {
        return calls().newConfUser(list, account, number);
    }

    @Implementation
    protected int CreateConf(String subject, String members) {
        return calls().createConf(subject, members);
    }

    @Implementation
    protected int InviteToConf(String members) {
        return calls().inviteToConf(members);
    }

    @Implementation
    protected void ConfHangUp(String account) {
        calls().confHangUp(account);
    }

    @Implementation
    protected int CloseConf() {
        return calls().closeConf();
    }

    @Implementation
    protected int DeleteConf(int meetingId) {
        return calls().deleteConf(meetingId);
    }

    @Implementation
    protected int GetConfInfo(String caller) {
        return calls().getConfInfo(caller);
    }

    @Implementation
    protected int IsConfCall(String caller) {
        return calls().isConfCall(caller);
    }

    @Implementation
    protected int IsMyConf(String confId) {
        return calls().isMyConf(confId);
    }

    @Implementation
    protected String GetCurConfID() {
        return calls().curConfId();
    }

    @Implementation
    protected void EnterConf(String confId) {
        calls().enterConf(confId);
    }

    @Implementation
    protected void DisplayConf(String confId) {
        calls().displayConf(confId);
    }

    // ---- notices, announcements, news, app messages (issue 8) ----

    // ---- meetings, reminders, telephone notices (issue 9) ----

    // ---- office flows, schedule, collection, file cabinet (issue 10) ----

    // ---- background (issue 11) ----
}
