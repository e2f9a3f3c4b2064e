/*
 * Reads organization and contact data through native database calls on QihuaJni. initOrganize
 * loads all visible departments sorted by parent id, then visible employees sorted by department
 * id, then builds two maps from a group key to the first row of that group. getUserInDept and
 * getChildDepartment jump to that row and scan forward while the key matches, so they depend on
 * that sort order and on initOrganize having run. The other public queries read the database
 * directly and do not touch the cached lists; each one releases its query handle on every exit.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseDbManager {
    /**
     * Employee rows in department order; the join with qihua_employees yields one row per
     * department membership, so a user can appear more than once.
     */
    private ArrayList<UserInfor> userList = new ArrayList<>();
    private ArrayList<Department> deptList = new ArrayList<>();

    /**
     * Department id to index of its first row in userList; only valid for the lists loaded by the
     * latest initOrganize.
     */
    private HashMap<Integer, Integer> userSortIndex = new HashMap<>();
    /**
     * Parent department id to index of its first child in deptList.
     */
    private HashMap<Integer, Integer> deptSortIndex = new HashMap<>();
    protected QihuaJni qihuaJni;

    public ChooseDbManager(QihuaJni qihuaJni) {
        this.qihuaJni = qihuaJni;
    }


    public ArrayList<UserInfor> getUserInDept(int deptId) {
        ArrayList<UserInfor> result = new ArrayList<UserInfor>();
        // An unknown department, or a call before initOrganize, yields an empty list.
        if (userSortIndex.get(deptId) == null) {
            return result;
        }

        int beginIndex = userSortIndex.get(deptId);

        int total = userList.size();
        // Example: deptids [5,5,7,7,7] give index {5:0, 7:2}; getUserInDept(7) reads rows 2 to 4,
        // while getUserInDept(5) stops at row 2 because its deptid is 7.
        for (int i = beginIndex; i < total; i++) {
            UserInfor ui = userList.get(i);
            if (deptId != ui.deptid) {
                break;
            }
            result.add(ui);
        }

        return result;
    }


    public ArrayList<Department> getChildDepartment(int deptID) {
        ArrayList<Department> result = new ArrayList<>();
        if (deptSortIndex.get(deptID) == null) {
            return result;
        }

        int beginIndex = deptSortIndex.get(deptID);

        int total = deptList.size();
        for (int i = beginIndex; i < total; i++) {
            Department dept = deptList.get(i);
            // Children of one parent form a single run because the department query sorts by
            // parentid first.
            if (deptID != dept.ParentID) {
                break;
            }
            result.add(dept);
        }

        return result;
    }


    public ArrayList<Integer> getUserDepartments(int userID) {
        // userID is an int, so only digits and a sign enter the SQL text; rows come back in
        // SortOrder order.
        String sql = "select DeptID from qihua_employees where UserID = " + userID + " and SeeFlag = 1 and deleted = 0"
                + " order by SortOrder";
        ArrayList<Integer> depList = new ArrayList<Integer>();
        long query = qihuaJni.DBExecSql(sql);
        // A zero handle means no result set, yet it is still passed to DBRelease like every other
        // exit path.
        if (query == 0) {
            qihuaJni.DBRelease(query);
            return depList;
        }
        int cnt = qihuaJni.DBGetRecordCount(query);
        if (cnt == 0) {
            qihuaJni.DBRelease(query);
            return depList;
        }

        for (int i = 0; i < cnt; i++) {
            int deptID = qihuaJni.DBGetIntValue(query, i, 0);
            depList.add(deptID);
        }
        qihuaJni.DBRelease(query);
        return depList;
    }


    public String getUserNameById(String account) {
        // UserID is numeric; anything else is kept out of the SQL text
        if (account == null || !account.matches("-?\\d+")) {
            return null;
        }
        String sql = "select Name from qihua_userinfo where UserID = " + account + " and SeeFlag = 1 and deleted = 0";
        long query = qihuaJni.DBExecSql(sql);
        if (query == 0) {
            qihuaJni.DBRelease(query);
            return null;
        }
        int cnt = qihuaJni.DBGetRecordCount(query);
        if (cnt == 0) {
            qihuaJni.DBRelease(query);
            return null;
        }
        // Only the first matching row's name is returned.
        String uname = qihuaJni.DBGetStrValue(query, 0, 0);
        qihuaJni.DBRelease(query);

        return uname;
    }


    /**
     * Synchronized on this instance; returns null rather than an empty list when the query fails
     * or finds no rows, so callers must null-check.
     */
    public synchronized ArrayList<SortModel> getContactSortModel() {
        String sql = "select id,number,name,litter from Qihua_LocalCall";
        long query = qihuaJni.DBExecSql(sql);
        if (query == 0) {
            qihuaJni.DBRelease(query);
            return null;
        }
        int cnt = qihuaJni.DBGetRecordCount(query);
        if (cnt == 0) {
            qihuaJni.DBRelease(query);
            return null;
        }
        ArrayList<SortModel> allContactSortList = new ArrayList<SortModel>();

        for (int i = 0; i < cnt; i++) {
            SortModel contact = new SortModel();
            contact.contacts_id = qihuaJni.DBGetStrValue(query, i, 0);
            String numberVal = qihuaJni.DBGetStrValue(query, i, 1);
            contact.name = qihuaJni.DBGetStrValue(query, i, 2);
            contact.sortLetters = qihuaJni.DBGetStrValue(query, i, 3);
            // The number column holds comma-separated numbers, each becoming one PhoneNumber;
            // "111,222" gives two entries, and split drops trailing empties, so "111," gives one.
            String[] numberArr = numberVal.split(",");
            ArrayList<PhoneNumber> numberList = new ArrayList<PhoneNumber>();
            for (int index = 0; index < numberArr.length; index++) {
                PhoneNumber number = new PhoneNumber(numberArr[index], false);
                numberList.add(number);
            }
            contact.numberList = numberList;
            allContactSortList.add(contact);
        }
        qihuaJni.DBRelease(query);
        return allContactSortList;
    }


    private ArrayList<Department> getAllDept() {
        // Refills the shared field, so the returned list is deptList itself.
        deptList.clear();

        // Grouping by parentid is what makeIndex relies on; within a parent, pinned rows (istop 1)
        // come first, newest topTime first, then the rest by SortOrder.
        String sql = "select DeptID,ParentID,Deptname,SortOrder,istop,topTime  from qihua_department "
                + " where Deleted = 0 and SeeFlag = 1 " +
                " order by parentid ,istop desc, " +
                " case when istop=1 then toptime end desc, " +
                " case when istop=0 then SortOrder end ";

        long query = qihuaJni.DBExecSql(sql);
        if (query == 0) {
            qihuaJni.DBRelease(query);
            return deptList;
        }
        int cnt = qihuaJni.DBGetRecordCount(query);
        for (int i = 0; i < cnt; i++) {
            Department dept = new Department();
            dept.DeptID = qihuaJni.DBGetIntValue(query, i, 0);
            dept.ParentID = qihuaJni.DBGetIntValue(query, i, 1);
            dept.Deptname = qihuaJni.DBGetStrValue(query, i, 2);
            dept.SortOrder = qihuaJni.DBGetIntValue(query, i, 3);
            dept.isTop = qihuaJni.DBGetIntValue(query, i, 4);
            dept.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(query, i, 5));
            deptList.add(dept);
        }
        qihuaJni.DBRelease(query);
        return deptList;
    }


    private ArrayList<UserInfor> getAllEmployees(boolean includeQuitStaff) {
        userList.clear();
        String sql = "select  a.UserID,a.Account,a.Name,a.Position,a.user_icon,a.Mobile,a.Phone2,a.Phone3,b.deptId,b.istop,b.SortOrder,b.topTime  from qihua_userinfo a, qihua_employees b "
                + " where b.userid=a.userid and a.SeeFlag = 1 and b.SeeFlag = 1 "
                + (includeQuitStaff ? "" : " and a.userstate = 0 ") + " and a.deleted=0 and b.deleted=0  order by b.deptId,b.istop desc ,   case when b.istop=1 then b.toptime end desc, case when b.istop=0 then b.SortOrder end ";


        long query = qihuaJni.DBExecSql(sql);
        if (query == 0) {
            qihuaJni.DBRelease(query);
            return userList;
        }
        int cnt = qihuaJni.DBGetRecordCount(query);
        for (int i = 0; i < cnt; i++) {
            UserInfor ui = new UserInfor();
            ui.UserID = qihuaJni.DBGetIntValue(query, i, 0);
            ui.Account = qihuaJni.DBGetStrValue(query, i, 1);
            ui.Name = qihuaJni.DBGetStrValue(query, i, 2);
            ui.Position = qihuaJni.DBGetStrValue(query, i, 3);
            ui.user_icon = qihuaJni.DBGetStrValue(query, i, 4);
            ui.Mobile = qihuaJni.DBGetStrValue(query, i, 5);
            ui.Phone2 = qihuaJni.DBGetStrValue(query, i, 6);
            ui.Phone3 = qihuaJni.DBGetStrValue(query, i, 7);
            ui.deptid = qihuaJni.DBGetIntValue(query, i, 8);

            ui.isTop = qihuaJni.DBGetIntValue(query, i, 9);
            ui.SortOrder = qihuaJni.DBGetIntValue(query, i, 10);
            ui.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(query, i, 11));

            userList.add(ui);
        }
        qihuaJni.DBRelease(query);
        return userList;
    }


    private void makeIndex() {
        userSortIndex.clear();
        deptSortIndex.clear();
        int size = userList.size();
        for (int i = 0; i < size; i++) {
            UserInfor userInfor = userList.get(i);
            // Keeping only the first occurrence records the start of each contiguous run.
            if (userSortIndex.get(userInfor.deptid) == null) {
                userSortIndex.put(userInfor.deptid, i);
            }
        }

        int deptSize = deptList.size();
        for (int i = 0; i < deptSize; i++) {
            Department dept = deptList.get(i);
            if (deptSortIndex.get(dept.ParentID) == null) {
                deptSortIndex.put(dept.ParentID, i);
            }
        }

    }

    /**
     * Both lists must be loaded before makeIndex reads them; calling again reloads everything and
     * rebuilds both indexes.
     */
    public void initOrganize(boolean includeQuitStaff) {
        getAllDept();
        getAllEmployees(includeQuitStaff);
        makeIndex();
    }


}
