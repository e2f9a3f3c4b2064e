package com.ixvivik.qihua.db;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class DBSevice {
    public DBSevice(android.content.Context p0, String p1, com.ixvivik.qihua.jni.QihuaJni p2) { }
    public com.ixvivik.qihua.jni.QihuaJni qihuaJni;
    public void clearQihua_LocalCall() {  }
    public void clearQihua_LocalNotication() {  }
    public ArrayList<com.ixvivik.qihua.enty.Call> dataGetCallList() { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Call> dataGetCallListCopy() { return null; }
    public void deleteAppMessage(int p0) {  }
    public void DeleteCallphone() {  }
    public void DeleteCallphone(String p0) {  }
    public void deleteConNoticeSummary(int p0) {  }
    public void DeleteGroupMessageId(String p0) {  }
    public void DeleteMeeTing() {  }
    public void DeleteMessage() {  }
    public void deleteRecvremind(int p0) {  }
    public void deleteReplyNoticeById(int p0) {  }
    public void deleteSendmind(int p0) {  }
    public void DeleteServiceMessage(Integer p0) {  }
    public void deleteTelNotice(int p0) {  }
    public void DeleteUserMessageId(String p0, String p1) {  }
    public void delFlowInfoById(int p0) {  }
    public void delNewsById(int p0) {  }
    public void delNoticeById(Integer p0) {  }
    public void delyqFlowById(int p0) {  }
    public ArrayList findUserContact(String p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.ChatGroup> GetAllChatGroup() { return null; }
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> getAllEmpoyeesList(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.MessageNotice> getAllNoticeFromQihua_LocalNotication() { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Department> getAllParrentDepartment() { return null; }
    public Collection<? extends com.ixvivik.qihua.enty.UserInfor> getAllUserInDept(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> getAllUserInfor() { return null; }
    public com.ixvivik.qihua.enty.AppMessage getAppMessageById(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.AppMessage> getAppMessageList(int p0) { return null; }
    public com.ixvivik.qihua.enty.ApproveMsg getApprovalMsg(int p0) { return null; }
    public List<com.ixvivik.qihua.enty.ApproveMsg> getApprovalMsgAll(int p0, int p1) { return null; }
    public com.ixvivik.qihua.enty.Call GetCallByCallNumber(String p0) { return null; }
    public void GetCallByCallUser(String p0) {  }
    public com.ixvivik.qihua.enty.ChatGroup GetChatGroup(int p0) { return null; }
    public com.ixvivik.qihua.enty.ChatGroup GetChatGroupAccont(String p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> GetChatGroupAllPerson(int p0, String p1) { return null; }
    public int GetChatGroupCount(int p0) { return 0; }
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> GetChatGroupPerson(int p0, String p1, int p2) { return null; }
    public com.ixvivik.qihua.enty.CollectInfo getCollectInfoById(int p0) { return null; }
    public Collection<? extends com.ixvivik.qihua.enty.CollectInfo> getCollectInfos() { return null; }
    public ArrayList<com.ixvivik.qihua.enty.ComGroup> getComGroups() { return null; }
    public com.ixvivik.qihua.enty.ComGroup getCommGroupById(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Companyfile> getCompanyfileByClass(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Companyfile> getCompanyfileByClass(Integer p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.FileClass> getCompanyfileClass(int p0) { return null; }
    public com.ixvivik.qihua.enty.ConfNoticeSummary getConfNoticeSummaryByID(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.ConfNoticeType> getConfNoticeType() { return null; }
    public void getDepartment(int p0, int p1, int p2, ArrayList<com.ixvivik.qihua.enty.Department> p3) {  }
    public ArrayList<com.ixvivik.qihua.setting.gesturelock.set.Device> getDeviceList() { return null; }
    public com.ixvivik.qihua.enty.FileClass getFileClassById(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> getFIndUserInfor(String p0, boolean p1) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> getFIndUserInfor(String p0) { return null; }
    public ArrayList<String> getFirstNameByLetter(String p0) { return null; }
    public List<com.ixvivik.qihua.enty.YqflowInfo> getFlowAll(int p0, int p1) { return null; }
    public com.ixvivik.qihua.enty.Flowapproval getflowapprovalState(int p0, int p1) { return null; }
    public List<com.ixvivik.qihua.enty.CarInfo> getFlowCarInfo(int p0) { return null; }
    public List<com.ixvivik.qihua.enty.FlowDriver> getflowDriver() { return null; }
    public List<com.ixvivik.qihua.enty.FlowHandle> getFlowHandlesByFlowId(int p0) { return null; }
    public com.ixvivik.qihua.enty.YqflowInfo getFlowInfoByID(Integer p0) { return null; }
    public com.ixvivik.qihua.enty.YqflowInfo getFlowInfoByID(int p0) { return null; }
    public com.ixvivik.qihua.enty.YqflowInfo getFlowInfoBySerID(int p0) { return null; }
    public int getFlowInfoNotReadCount(int p0) { return 0; }
    public String getFlowInstructionUrl(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.FlowText> getFlowMessageByFlowID(int p0) { return null; }
    public int getFlowMessageCount(int p0) { return 0; }
    public List<com.ixvivik.qihua.enty.FlowType> getFlowSubtypeByType(int p0) { return null; }
    public com.ixvivik.qihua.enty.FlowType getFlowSubtypeByTypeID(int p0, int p1) { return null; }
    public List<com.ixvivik.qihua.enty.YqflowInfo> getInformMeFlowInfo(int p0, int p1) { return null; }
    public int getLastMsgId(String p0) { return 0; }
    public com.ixvivik.qihua.enty.LimitInfo getLimitInfo() { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Message> GetListUserMessge(String p0, String p1, int p2, int p3, int p4) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Message> GetListUserMessge(String p0, int p1, int p2, int p3) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Message> GetListUserSeachMessge(String p0, String p1, String p2) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Message> GetListUserSeachMessge(String p0, String p1) { return null; }
    public com.ixvivik.qihua.enty.UserInfor getLocalContactFromQihua_LocalCall(String p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Meeting> GetMeetingFind(String p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Meeting> GetMeetingList(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Meeting> GetMeetingListMore(int p0, String p1) { return null; }
    public int getMeetingMsgNotReadCount(int p0) { return 0; }
    public List<com.ixvivik.qihua.enty.Notice> getMeetingNoticeByRange(String p0, String p1) { return null; }
    public int getMeetingSummaryisSend(Integer p0) { return 0; }
    public int getMeetingSummaryNotReadCount() { return 0; }
    public ArrayList<com.ixvivik.qihua.enty.Message> getMessageNewContact() { return null; }
    public ArrayList<com.ixvivik.qihua.enty.ConfNoticeSummary> getMinutesByType(boolean p0) { return null; }
    public List<com.ixvivik.qihua.enty.YqflowInfo> getMyApprovalFlowInfo(int p0, int p1, int p2) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Message> GetNewMessageList(String p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Companynewsbar> getNewsTitle() { return null; }
    public com.ixvivik.qihua.enty.Notice getNoticeById(int p0) { return null; }
    public com.ixvivik.qihua.enty.Notice getNoticeById(Integer p0) { return null; }
    public com.ixvivik.qihua.enty.Notice getNoticeByServId(int p0) { return null; }
    public com.ixvivik.qihua.enty.Notice getNoticeByServId(Integer p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Notice> getNoticeByType(int p0, int p1) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Notice> getNoticeMeeting(int p0) { return null; }
    public String getNotJoinReason(String p0, int p1) { return null; }
    public List<com.ixvivik.qihua.enty.Recvremind> getRecvRemindAll() { return null; }
    public com.ixvivik.qihua.enty.Recvremind getRecvRemindById(int p0) { return null; }
    public List<com.ixvivik.qihua.enty.Notice> getRelativeMeetingNotice(String p0, int p1) { return null; }
    public ArrayList<HashMap<String,String>> getRemindDetails(String p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.TelNoticeReply> getReplyByTelNoticeID(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Sendremind> getSendRemindAll(Integer p0, int p1) { return null; }
    public List<com.ixvivik.qihua.enty.Sendremind> getSendRemindAll() { return null; }
    public com.ixvivik.qihua.enty.ConfNoticeSummary getSummaryByNoticeServerID(Integer p0) { return null; }
    public com.ixvivik.qihua.enty.ConfNoticeSummary getSummaryByNoticeServerID(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.TelNotice> getTelNotice(int p0) { return null; }
    public com.ixvivik.qihua.enty.TelNotice getTelNoticeById(int p0) { return null; }
    public com.ixvivik.qihua.enty.TelNotice getTelNoticeByServId(int p0) { return null; }
    public int getTelNoticeReplyCount(int p0) { return 0; }
    public int getUnhandleFlowCount(int p0, int p1) { return 0; }
    public Collection<? extends com.ixvivik.qihua.enty.Message> GetUnReadMessges(String p0, String p1, int p2, int p3) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.TelNotice> getUnreadTelNotice() { return null; }
    public com.ixvivik.qihua.enty.UserInfor getUserByMobel(String p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Call> GetUserCallList(String p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Department> getUserDepartmentNext(Integer p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Department> getUserDept(int p0) { return null; }
    public String getUserDeptStrAll(int p0) { return null; }
    public String getUserDeptStrDisplay(int p0) { return null; }
    public List<String> GetUserIdInChatGroup(int p0) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> getUSerInDept(Integer p0) { return null; }
    public com.ixvivik.qihua.enty.UserInfor getUserInfor(String p0) { return null; }
    public com.ixvivik.qihua.enty.UserInfor getUserInfor(Integer p0) { return null; }
    public com.ixvivik.qihua.enty.UserInfor getUserInfor(int p0) { return null; }
    public com.ixvivik.qihua.enty.UserInfor getUserInfor(String p0, boolean p1) { return null; }
    public com.ixvivik.qihua.enty.UserInfor getUserInforByMobile(String p0) { return null; }
    public String getUserJob(int p0, int p1) { return null; }
    public com.ixvivik.qihua.enty.Message GetUserMessage(int p0) { return null; }
    public com.ixvivik.qihua.enty.Message GetUserMessage(Integer p0) { return null; }
    public ArrayList<com.ixvivik.qihua.soft.AllyMeni.Usershow> getUsershowlist() { return null; }
    public ArrayList<com.ixvivik.qihua.soft.AllyMeni.Usershow> getUsershowlist(String p0) { return null; }
    public void instertToQihua_LocalNotication(com.ixvivik.qihua.enty.MessageNotice p0) {  }
    public boolean isHasFlowHandleRecord(int p0) { return false; }
    public void saveCollectFilePath(int p0, String p1) {  }
    public void saveFileLocalPath(int p0, String p1) {  }
    public void saveMessageLocalPath(Integer p0, String p1, String p2, String p3) {  }
    public ArrayList<com.ixvivik.qihua.enty.UserInfor> searchChatGroupPerson(int p0, String p1, int p2, String p3) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.ConfNoticeSummary> searchConfNoticeSummaryByType(boolean p0, String p1) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Notice> searchMettingNoticeByType(int p0, int p1, String p2) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.Notice> searchNoticeByType(int p0, int p1, String p2) { return null; }
    public ArrayList<com.ixvivik.qihua.enty.TelNotice> searchTelNotice(int p0, String p1) { return null; }
    public void setContactDatas(android.content.Context p0, com.ixvivik.qihua.db.DBSevice p1, android.database.Cursor p2) {  }
    public void setNoticeToReadById(Integer p0) {  }
    public void updateAllCompanynotice() {  }
    public void updateAllMessageListSeeFlagRead() {  }
    public void updateCallState(int p0, int p1, int p2) {  }
    public void updateFailTelNoticeAudioFile(int p0, String p1) {  }
    public void updateIncomingCallState(String p0) {  }
    public void updateLastMsgId(String p0, Integer p1) {  }
    public void updateMessageSeeflag(Integer p0) {  }
    public void updateMessageSeeflag(int p0) {  }
    public void updateMessageSeeFlagRead(int p0, String p1) {  }
}
