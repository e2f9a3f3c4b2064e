/*
 * The contacts part of the server stand-in: the directory download on request
 * (GetCompany), the company-wide pinning of departments and members (TopDepartment, TopUser),
 * and the library's call log (WriteCall), which it keeps in the local table qihua_call.
 */
package com.ixvivik.qihua.nativestub;

import static com.ixvivik.qihua.nativestub.QihuaServer.now;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;


public class ContactsServer {

    private static final ContactsServer INSTANCE = new ContactsServer();

    public static ContactsServer get() {
        return INSTANCE;
    }

    private static QihuaServer server() {
        return QihuaServer.get();
    }


    /** GetCompany: the directory is sent again (event 200003); 0 when there is no session. */
    public int getCompany() {
        if (!server().loggedIn) {
            return 0;
        }
        server().syncDirectory();
        return 1;
    }

    /** TopDepartment(deptId, flag): flag 0 pins the department, 1 unpins it; 1 = done. */
    public synchronized int topDepartment(int deptId, int flag) {
        Directory.Company company = server().company;
        Directory.Dept dept = company == null ? null : server().directory.dept(company, deptId);
        if (dept == null) {
            return 0;
        }
        dept.istop = flag == 0 ? 1 : 0;
        dept.topTime = dept.istop == 1 ? now() : "";
        server().db.write("UPDATE qihua_department SET istop = ?, topTime = ? WHERE DeptID = ?", dept.istop, dept.topTime, deptId);
        return 1;
    }

    /** TopUser as the app calls it: (deptId, userId, flag), flag 0 pins the member, 1 unpins; 1 = done. */
    public synchronized int topUser(int deptId, int userId, int flag) {
        Directory.Company company = server().company;
        if (company == null) {
            return 0;
        }
        for (Directory.Member member : company.members) {
            if (member.dept == deptId && member.user == userId) {
                member.istop = flag == 0 ? 1 : 0;
                member.topTime = member.istop == 1 ? now() : "";
                server().db.write("UPDATE qihua_employees SET istop = ?, topTime = ? WHERE DeptID = ? AND UserID = ?",
                        member.istop, member.topTime, deptId, userId);
                return 1;
            }
        }
        return 0;
    }

    /**
     * WriteCall(calluser, callname, callnumber): the phone call now, as the telephony state tells
     * it: while the phone rings it is the incoming call (status 1, Outcall 0), else the one being
     * dialled (status 2, Outcall 1), CallLog's types; 0 = written.
     */
    public synchronized int writeCall(String calluser, String callname, String callnumber) {
        if (!server().db.isOpen()) {
            return 1;
        }
        TelephonyManager phone =
                (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        boolean incoming = phone.getCallState() == TelephonyManager.CALL_STATE_RINGING;
        server().db.write("INSERT INTO qihua_call (calluser, callname, callnumber, calltime, status, Outcall, topstn)"
                + " VALUES (?,?,?,?,?,?,1)", calluser == null ? "" : calluser, callname == null ? "" : callname,
                callnumber == null ? "" : callnumber, now(), incoming ? 1 : 2, incoming ? 0 : 1);
        return 0;
    }
}
