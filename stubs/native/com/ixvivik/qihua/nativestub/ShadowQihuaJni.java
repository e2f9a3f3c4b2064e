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

    @Implementation
    protected int SendMsgIM(String currentID, String content, int typepz, String msgID) {
        return ChatServer.get().sendMsgIM(currentID, content);
    }

    @Implementation
    protected int JNISendMsgFile(String destList, String url, int chatType, String content, int activityid, int urlType, int flag) {
        return ChatServer.get().sendMsgFile(destList, url, chatType, content, activityid);
    }

    @Implementation
    protected int RepeatSendMsg(int msgId) {
        return ChatServer.get().repeatSend(msgId);
    }

    @Implementation
    protected int RepeatSendFile(int msgId, int flag) {
        return ChatServer.get().repeatSend(msgId);
    }

    @Implementation
    protected int RevokeMsg(int msgId) {
        return ChatServer.get().revokeMsg(msgId);
    }

    @Implementation
    protected void CancelFile(int dialogid) {
        ChatServer.get().cancelFile(dialogid);
    }

    @Implementation
    protected int DeleteMessage(int messageID) {
        return ChatServer.get().deleteMessage(messageID);
    }

    @Implementation
    protected int SeeMessage(String messageID) {
        return ChatServer.get().seeMessage(messageID);
    }

    @Implementation
    protected int GetMsgFile(String dirs, String savepath, int ylx) {
        return ChatServer.get().getMsgFile(dirs, savepath);
    }

    @Implementation
    protected String NewZipFile(String id) {
        return ChatServer.get().newZipFile(id);
    }

    @Implementation
    protected int CalculatePictureX(int width, int height, int maxWidth) {
        return ChatServer.scalePicture(width, height, maxWidth, true);
    }

    @Implementation
    protected int CalculatePictureY(int width, int height, int maxHeight) {
        return ChatServer.scalePicture(width, height, maxHeight, false);
    }

    @Implementation
    protected String CreateGroupAccount(int index) {
        return ChatServer.get().createGroupAccount();
    }

    @Implementation
    protected int CreateGroupChat(String name, String users, String comment, int groupType, int msgType) {
        return ChatServer.get().createGroupChat(name, users, comment);
    }

    @Implementation
    protected int GroupAddUser(String IDTo, String Idvalue) {
        return ChatServer.get().groupAddUser(IDTo, Idvalue);
    }

    @Implementation
    protected int GroupDelUser(String IDTo, String Idvalue) {
        return ChatServer.get().groupDelUser(IDTo, Idvalue);
    }

    @Implementation
    protected int LeaveGroup(String IDTo) {
        return ChatServer.get().leaveGroup(IDTo);
    }

    @Implementation
    protected int DropGroup(String IDTo) {
        return ChatServer.get().dropGroup(IDTo);
    }

    @Implementation
    protected int ModifyGroup(String nID, String name, String managerId, int nGroupMsgType, int msgType) {
        return ChatServer.get().modifyGroup(nID, name, managerId, nGroupMsgType, msgType);
    }

    @Implementation
    protected int GroupChangeManager(String IDTo, String IDToNew) {
        return ChatServer.get().groupChangeManager(IDTo, IDToNew);
    }

    @Implementation
    protected int SetGroupMsgShowType(String szTeamId, int nGroupMsgType) {
        return ChatServer.get().setGroupMsgShowType(szTeamId, nGroupMsgType);
    }

    @Implementation
    protected int GetGroupMsgShowType(String szTeamId) {
        return ChatServer.get().getGroupMsgShowType(szTeamId);
    }

    @Implementation
    protected int GroupMode(int ison) {
        return ChatServer.get().groupMode(ison);
    }

    @Implementation
    protected int GroupForbidExit(int isHtmlUrl) {
        return ChatServer.get().groupForbidExit(isHtmlUrl);
    }

    @Implementation
    protected int IsGroupManager(String userUID, String groupuid) {
        return ChatServer.get().isGroupManager(userUID, groupuid);
    }

    @Implementation
    protected String GetGroupName(String conuid) {
        return ChatServer.get().getGroupName(conuid);
    }

    @Implementation
    protected int AddCollection(int contentType, String keyword, String content, String link, int hasobj, String objnameName,
                                String objvalue, String objuUpdateTime, int objsize, int passtype) {
        return ChatServer.get().addCollection(contentType, keyword, hasobj, objvalue);
    }

    @Implementation
    protected int StartCommonGroupUsers() {
        return ChatServer.get().startCommonGroupUsers();
    }

    @Implementation
    protected int AddCommonGroupUsers(int teamId, String uidStr, String comment) {
        return ChatServer.get().addCommonGroupUsers(teamId, uidStr, comment);
    }

    @Implementation
    protected String EncodeCommonGroupUsers() {
        return ChatServer.get().encodeCommonGroupUsers();
    }

    @Implementation
    protected int CreateCommonGroup(String name, String uidStr) {
        return ChatServer.get().createCommonGroup(name, uidStr);
    }

    @Implementation
    protected int ModifyCommonGroupUsers(int teamId, String uidStr) {
        return ChatServer.get().modifyCommonGroupUsers(teamId, uidStr);
    }

    @Implementation
    protected int RemoveCommonGroup(int localId) {
        return ChatServer.get().removeCommonGroup(localId);
    }

    @Implementation
    protected int ModifyCommonGroupName(int groupId, String name) {
        return ChatServer.get().modifyCommonGroupName(groupId, name);
    }

    // ---- calls and conferences (issue 7) ----

    // ---- notices, announcements, news, app messages (issue 8) ----

    // ---- meetings, reminders, telephone notices (issue 9) ----

    // ---- office flows, schedule, collection, file cabinet (issue 10) ----

    // ---- background (issue 11) ----
}
