/*
 * Tests the call log kept in the database through the native WriteCall and DBSevice's queries and
 * updates. Three calls to two peers are written and then checked in several ways: the recent list
 * grouped per peer, one peer's full history, the lookup by number, the state updates and deletion
 * by peer.
 */
package com.ixvivik.qihua.contacts;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.jni.QihuaJni;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The call log that 最近联系人 and the call-state updates rest on (qihua_call through DBSevice). */
public class CallLogTest extends ContactsCase {

    @Test
    public void callsAreGroupedPerPeerAndUpdatedByNumber() {
        loginAs("13800000001", "123456");
        QihuaJni jni = QihuaJni.getInstance(null);
        DBSevice db = QIhuaAPP.getInstance().dbSevice();
        // WriteCall answers 0 for a write it accepts. The next two writes are not checked.
        assertEquals(0, jni.WriteCall("lina", "李娜", "13800000002"));
        jni.WriteCall("liuyang", "刘洋", "13800000004");
        jni.WriteCall("lina", "李娜", "010-61000002");

        List<Call> recent = db.dataGetCallListCopy();
        // Three calls collapse into one row per peer. Lina's row carries her latest number and a
        // count of 2, and it comes before liuyang's row.
        assertEquals(2, recent.size());
        assertEquals("010-61000002", recent.get(0).callnumber);
        assertEquals(2, recent.get(0).count);
        assertEquals("李娜", recent.get(0).userInfor.Name);
        assertEquals(1, recent.get(1).count);
        assertEquals(2, db.GetUserCallList("lina").size());
        assertEquals("010-61000002", db.GetCallByCallUser("lina").callnumber);

        // an incoming call marks the latest call with that number only
        jni.WriteCall("lina", "李娜", "13800000002");
        db.updateIncomingCallState("13800000002");
        List<Call> calls = db.GetUserCallList("lina");
        assertEquals(0, calls.get(0).Outcall);
        // The history lists the newest call first. Lina now has three calls, and two of them share
        // 13800000002. Only the newest of those (index 0) is marked incoming. The oldest (index 2)
        // keeps Outcall 1.
        assertEquals(1, calls.get(2).Outcall);

        Call last = db.GetCallByCallNumber("13800000002");
        db.updateCallState(last.ID, 65, 1);
        // A duration of -1 leaves the stored 65 in place, while the status still changes to 3.
        db.updateCallState(last.ID, -1, 3);
        last = db.GetCallByCallNumber("13800000002");
        assertEquals(65, last.duration);
        assertEquals(3, last.status);

        db.DeleteCallphone("lina");
        // Deleting by peer removes all three of lina's calls, leaving liuyang's single row, and
        // her number no longer resolves.
        assertEquals(1, db.dataGetCallList().size());
        assertNull(db.GetCallByCallNumber("13800000002"));
    }
}
