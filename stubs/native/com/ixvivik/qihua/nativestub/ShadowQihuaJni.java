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

/**
 * Each shadowed native looks up its server part through a static get() at call time, so after
 * QihuaServer.reset the next call reaches a fresh QihuaServer and SettingsServer. SetServerInfo,
 * SetUserInfo and SetUseCompID only store fields that MakeLogin reads later, so they must come
 * before it. MakeLogin returns 1 whatever the outcome; the outcome arrives as event 200002, sent
 * to HanderRecvMsg on the calling thread before the call returns. Several shadows drop arguments
 * they are given, such as the view of MakeCall and the video flag and view of MakeAnswer.
 */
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
        server().onlineStatis(type, time, opid, reason);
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

    // ---- contacts ----

    @Implementation
    protected int GetCompany() {
        return ContactsServer.get().getCompany();
    }

    @Implementation
    protected int TopDepartment(int departmentId, int istop) {
        return ContactsServer.get().topDepartment(departmentId, istop);
    }

    /** The app passes (deptId, userId, flag), whatever the declared names say. */
    @Implementation
    protected int TopUser(int userId, int departmentId, int istop) {
        return ContactsServer.get().topUser(userId, departmentId, istop);
    }

    @Implementation
    protected int WriteCall(String type, String startTime, String last) {
        return ContactsServer.get().writeCall(type, startTime, last);
    }

    // ---- settings and account ----

    private static SettingsServer settings() {
        return SettingsServer.get();
    }

    @Implementation
    protected int SetMobileInfo(String busname, String type, String sdk) {
        return settings().setMobileInfo(busname, type);
    }

    @Implementation
    protected int SetDeviceID(String sid) {
        return settings().setDeviceId(sid);
    }

    @Implementation
    protected int ChangePassword(String password) {
        return settings().changePassword(password);
    }

    @Implementation
    protected int ChangeMobile(String nStartHour, String nStartMinute, String nEndHour) {
        return settings().changeMobile(nStartHour, nStartMinute, nEndHour);
    }

    @Implementation
    protected int ChangePhoneExt(String nStartMinute) {
        return settings().changePhoneExt(nStartMinute);
    }

    @Implementation
    protected int ChangeEmail(String nEndHour) {
        return settings().changeEmail(nEndHour);
    }

    @Implementation
    protected int ChangeLoginMobile(String nStartHour) {
        return settings().changeLoginMobile(nStartHour);
    }

    @Implementation
    protected int CheckPasswordFormat(String id, int nickname, int npls) {
        return settings().checkPasswordFormat(id, nickname, npls);
    }

    @Implementation
    protected String SendCheckCode(String s, int i, String strNew) {
        return settings().sendCheckCode(strNew);
    }

    @Implementation
    protected int ForgetChangePassword(String cameraID, int camera, String cameras, String apsZip, String item) {
        return settings().forgetChangePassword(cameras, apsZip, item);
    }

    @Implementation
    protected int DownloadCompanyInfo(String account, int compId, String path) {
        return settings().downloadCompanyInfo(path);
    }

    @Implementation
    protected int GetLoginDevice() {
        return settings().getLoginDevice();
    }

    @Implementation
    protected int CheckVersion() {
        return settings().checkVersion();
    }

    @Implementation
    protected int SendLogFile(String cameraID, int algorithm) {
        return settings().sendLogFile(cameraID);
    }

    @Implementation
    protected int GetHistoryMessage() {
        return settings().getHistoryMessage();
    }

    @Implementation
    protected int SetRingType(int nRingType) {
        return settings().setRingType(nRingType);
    }

    @Implementation
    protected int GetRingType() {
        return settings().getRingType();
    }

    @Implementation
    protected int SetMsgShowType(int nType) {
        return settings().setMsgShowType(nType);
    }

    @Implementation
    protected int GetMsgShowType() {
        return settings().getMsgShowType();
    }

    @Implementation
    protected int GetServerWakeMode() {
        return settings().getServerWakeMode();
    }

    // ---- messaging ----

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
        return ChatServer.get().addCollection(contentType, keyword, content, link, hasobj, objnameName, objvalue, objuUpdateTime,
                objsize, passtype);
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

    // ---- calls and conferences ----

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

    // ---- notices, announcements, news, app messages ----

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
    protected int FWMsgNotice(int NoticeID, String rcvUser, String rcvDepart) {
        return notices().forwardNotice(NoticeID, rcvUser, rcvDepart);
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

    // ---- meetings, reminders, telephone notices ----

    private static MeetingsServer meetings() {
        return MeetingsServer.get();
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
        return meetings().approveConfLeave(nId, result, comment);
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
        return meetings().fwConfSummary(SummaryID, rcvUser, rcvDepart);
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

    // ---- office flows, schedule, collection, file cabinet ----

    @Implementation
    protected int CreateFlow(int flowType, String title, String content, String recvUser, int param1, int param2) {
        return OfficeServer.get().createFlow(flowType, title, content, recvUser, param1, param2);
    }

    @Implementation
    protected int SetFlowParam(int ulFlowID, int param, String param1) {
        return OfficeServer.get().setFlowParam(ulFlowID, param, param1);
    }

    @Implementation
    protected int SetFlowIntParam(int ulFlowID, int param, int llValue) {
        return OfficeServer.get().setFlowIntParam(ulFlowID, param, llValue);
    }

    @Implementation
    protected int SendFlow(int FlowID) {
        return OfficeServer.get().sendFlow(FlowID);
    }

    @Implementation
    protected int RevokeFlow(int flowId) {
        return OfficeServer.get().revokeFlow(flowId);
    }

    @Implementation
    protected int ApproveFlow(int flowId, int result, String comment) {
        return OfficeServer.get().approveFlow(flowId, result, comment);
    }

    @Implementation
    protected int FlowFinish(int flowId, int result, String comment) {
        return OfficeServer.get().flowFinish(flowId, result, comment);
    }

    @Implementation
    protected int FlowCancel(int flowId, String comment) {
        return OfficeServer.get().flowCancel(flowId, comment);
    }

    @Implementation
    protected int FlowOutCar(int FlowID, int status, String oppinion, String comment) {
        return OfficeServer.get().flowOutCar(FlowID, status, oppinion, comment);
    }

    @Implementation
    protected int FlowCloseCar(int flowId, String param1, String param2, String param3) {
        return OfficeServer.get().flowCloseCar(flowId, param1, param2, param3);
    }

    @Implementation
    protected int SendFlowText(int llFlowID, String szContent) {
        return OfficeServer.get().sendFlowText(llFlowID, szContent);
    }

    @Implementation
    protected int RemoveFlowText(int llFlowID) {
        return OfficeServer.get().removeFlowText(llFlowID);
    }

    @Implementation
    protected int IsFlowManager(int FlowID) {
        return OfficeServer.get().isFlowManager(FlowID);
    }

    @Implementation
    protected int GetFlowManager(int createTime, int endTime) {
        return OfficeServer.get().flowManager(createTime, endTime);
    }

    @Implementation
    protected int AddCar(String szCarNo, int szCarType, int nLimit, String szBrand, String szColour, int nApprovedMount, String szUnLimit) {
        return OfficeServer.get().addCar(szCarNo, szCarType, nLimit, szBrand, szColour, nApprovedMount, szUnLimit);
    }

    @Implementation
    protected int RemoveCar(String CarID) {
        return OfficeServer.get().removeCar(CarID);
    }

    @Implementation
    protected int AddDriver(int Tag) {
        return OfficeServer.get().addDriver(Tag);
    }

    @Implementation
    protected int RemoveDriver(int Tag) {
        return OfficeServer.get().removeDriver(Tag);
    }

    @Implementation
    protected int AddCarLimit(int nHour, String sLimitNumbers) {
        return OfficeServer.get().addCarLimit(nHour, sLimitNumbers);
    }

    @Implementation
    protected int RemoveCarLimit(int nHour) {
        return OfficeServer.get().removeCarLimit(nHour);
    }

    @Implementation
    protected int UploadUserFlowInfoToServer() {
        return OfficeServer.get().uploadUserFlowInfo();
    }

    @Implementation
    protected String DecodeFileUrl(String code, int mapping, int effectiveness) {
        return OfficeServer.decodeFileUrl(code, mapping);
    }

    @Implementation
    protected int IsPictureFile(String file) {
        return OfficeServer.isPictureFile(file);
    }

    @Implementation
    protected int CreateSchema(String sauid, String sPathID) {
        return OfficeServer.get().createSchedule(sauid, sPathID);
    }

    @Implementation
    protected int SetScheduleParam(int ScheduleID, int flag, String fsTitle) {
        return OfficeServer.get().setScheduleParam(ScheduleID, flag, fsTitle);
    }

    @Implementation
    protected int SetScheduleIntParam(int nId, int nStartHour, int nStartMinute) {
        return OfficeServer.get().setScheduleIntParam(nId, nStartHour, nStartMinute);
    }

    @Implementation
    protected int SendSchedule(int affectNo) {
        return OfficeServer.get().sendSchedule(affectNo);
    }

    @Implementation
    protected int RevokeSchedule(int ScheduleID) {
        return OfficeServer.get().revokeSchedule(ScheduleID);
    }

    @Implementation
    protected int GetCollection() {
        return OfficeServer.get().getCollection();
    }

    @Implementation
    protected int RemCollection(int localId) {
        return OfficeServer.get().remCollection(localId);
    }

    @Implementation
    protected int GetCompanyFile() {
        return OfficeServer.get().getCompanyFile();
    }

    // ---- background ----

    @Implementation
    protected int SetApnsToken(String token, String param1, String param2) {
        return BackgroundServer.get().setApnsToken(token, param1, param2);
    }

    @Implementation
    protected int IsDeviceLogin(int flag) {
        return BackgroundServer.get().isDeviceLogin(flag);
    }
}
