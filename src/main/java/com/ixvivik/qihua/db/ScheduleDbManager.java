/*
 * Reads and updates schedules and schedule reminders in the native database through
 * BaseDbInterface. Most queries derive the column list from the bean class's fields. They pass
 * that same list both into the SELECT text and into the mapper, so columns and fields stay
 * aligned. Every schedule query keeps only rows with SendStatus 0.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDbManager extends BaseDbInterface{

    private static ScheduleDbManager dbManager;

    protected ScheduleDbManager(QihuaJni qihuaJni) {
        super(qihuaJni);
    }

    /**
     * Lazy singleton with double-checked locking, built on first use with the app's QihuaJni.
     */
    public static ScheduleDbManager getInstance(){
        if (dbManager == null){
            synchronized (ScheduleDbManager.class){
                if (dbManager == null){
                    dbManager = new ScheduleDbManager(QihuaJni.getInstance(QIhuaAPP.getInstance()));
                }
            }
        }
        return dbManager;
    }

    public List<Schedule> getSendScheduleList(){
        List<String> filedNames = DbInjectUtil.getFiledNames(Schedule.class);
        // Schedules this user sent (SendFlag 1) and did not delete, newest first.
        return getDataList("SELECT " + getColumns(filedNames) + " FROM Qihua_schedule  where SendFlag =1 and Deleted = 0 and SendStatus =0  and deleted = 0 order by CreateTime desc",filedNames,Schedule.class);
    }

    public List<Schedule> getSharedScheduleList(){
        List<String> filedNames = DbInjectUtil.getFiledNames(Schedule.class);
        // Schedules received from others (SendFlag 0, RecvFlag 1), newest first.
        return getDataList("SELECT " + getColumns(filedNames) + " FROM Qihua_schedule  where SendFlag =0 and RecvFlag = 1 and SendStatus =0 and deleted = 0 order by CreateTime desc",filedNames,Schedule.class);
    }

    public List<Schedule> getUnReadSharedScheduleList(){
        List<String> filedNames = DbInjectUtil.getFiledNames(Schedule.class);
        // Same as the shared list but limited to those not yet seen (SeeFlag 0).
        return getDataList("SELECT " + getColumns(filedNames) + " FROM Qihua_schedule  where SendFlag = 0 and RecvFlag = 1 and SendStatus =0 and SeeFlag = 0 and Deleted = 0 order by CreateTime desc",filedNames,Schedule.class);
    }

    public Schedule getScheduleById(int id){
        List<String> filedNames = DbInjectUtil.getFiledNames(Schedule.class);
        // getData keeps only the first row, so with ordering by CreateTime desc the newest match
        // is returned, or null.
        return getData("SELECT " + getColumns(filedNames) + " FROM Qihua_schedule  where SendStatus =0 and id =" + id + " order by CreateTime desc",filedNames,Schedule.class);
    }

    public Schedule getScheduleByServId(int servId){
        List<String> filedNames = DbInjectUtil.getFiledNames(Schedule.class);
        // Looks up by the server-side id rather than the local id.
        return getData("SELECT " + getColumns(filedNames) + " FROM Qihua_schedule  where SendStatus =0 and ServID =" + servId + " order by CreateTime desc",filedNames,Schedule.class);
    }

    public int getUnreadScheduleCount(){
        // Counts the unseen received schedules, matching getUnReadSharedScheduleList's filter.
        return getDataCount("SELECT ID FROM Qihua_schedule where SendFlag = 0 and RecvFlag = 1 and SeeFlag =0 and Deleted = 0 and SendStatus =0 ");
    }

    /**
     * Matches schedules starting before stop that either repeat (RepeatType not 0) or start after
     * start, comparing times as text. Revoked and deleted rows are excluded.
     */
    public List<Schedule> getSchedulesByDate(String start,String stop){
        List<String> filedNames = DbInjectUtil.getFiledNames(Schedule.class);
        // 转义单引号，防止 SQL 注入
        return getDataList("SELECT " + getColumns(filedNames) + " FROM Qihua_schedule  where startTime < '"+ String.valueOf(stop).replace("'", "''") +"' and (RepeatType != 0 or StartTime > '" + String.valueOf(start).replace("'", "''") +"' ) and deleted = 0 and SendStatus =0 and revokeFlag = 0 order by CreateTime desc",filedNames,Schedule.class);
    }

    public void deleteScheduleById(int id){
        // Soft delete: the row stays but is filtered out by the deleted = 0 checks.
        executeSql("update Qihua_schedule set deleted = 1 where id = " + id);
    }

    public List<ScheduleRemind> getScheduleReminds(){
        List<String> filedNames = DbInjectUtil.getFiledNames(ScheduleRemind.class);
        //获取提醒日程内容
        List<String> appendFiledNames = new ArrayList<>();
        appendFiledNames.add("Subject");
        appendFiledNames.add("StartTime");
        appendFiledNames.add("StopTime");
        appendFiledNames.add("Content");
        // Each reminder is joined to its schedule by the schedule's server id (SchID), and grouped by
        // a.Id so that it yields one row. The b columns come after the a columns.
        String sql = "SELECT " + getColumnsWithAlias(filedNames,"a") + "," + getColumnsWithAlias(appendFiledNames,"b") +" FROM Qihua_schremind a , qihua_schedule b  where a.SchID = b.ServID and a.Deleted = 0 group by a.Id order by a.ID desc";
        // The appended names must come after the a fields to match the SELECT order, and
        // ScheduleRemind needs public fields with these names.
        filedNames.addAll(appendFiledNames);
        return getDataList(sql,filedNames,ScheduleRemind.class);
    }

    public ScheduleRemind getScheduleRemindById(int id){
        List<String> filedNames = DbInjectUtil.getFiledNames(ScheduleRemind.class);
        // Reads one reminder by id with no Deleted filter, so soft-deleted reminders are still
        // returned.
        return getData("SELECT " + getColumns(filedNames) + " FROM qihua_schremind where id =" + id,filedNames,ScheduleRemind.class);
    }

    public List<ScheduleRemind> getUnReadScheduleReminds(){
        List<String> filedNames = DbInjectUtil.getFiledNames(ScheduleRemind.class);
        return getDataList("SELECT " + getColumns(filedNames) + " FROM Qihua_schremind where SeeFlag = 0 and Deleted = 0 order by ID desc",filedNames,ScheduleRemind.class);
    }

    public int getUnreadScheduleRemindCount(){
        // Counts the same rows that getUnReadScheduleReminds returns.
        return getDataCount("SELECT ID FROM qihua_schremind where SeeFlag =0 and Deleted = 0 ");
    }
}
