/*
 * Decides what happens when the user taps "remind" on a notice or a conference-notice summary,
 * based on the object passed in as data. A Notice is first checked against its deadline. Then
 * either the helper is asked for the user's answer or a reminder screen opens directly. A summary
 * is resolved to its stored Notice through DBSevice. Both paths end the same way: if reminders
 * already exist for that notice and type, the logging screen opens, and otherwise the add-reminder
 * screen opens.
 */
package com.ixvivik.qihua.soft.helpers;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.remind.AddRemindActivity;
import com.ixvivik.qihua.soft.remind.RemindLoggingActivity;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

public class RemindUtil {
    private Context context;
    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;
    private Notice notice;
    private ConfNoticeSummary confSummary;
    private WebViewHelper helper;
    /**
     * The object given to the constructor, kept so remindClick can test its type again on each
     * click.
     */
    private Object data;

    public RemindUtil(Context context, QihuaJni mQihuaJni, DBSevice dbSevice, Object data,WebViewHelper helper) {
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.helper = helper;
        this.data = data;
        if (data != null && data instanceof Notice) {
            this.notice = (Notice) data;
        }
        if (data != null && data instanceof ConfNoticeSummary) {
            this.confSummary = (ConfNoticeSummary) data;
        }
    }

    /**
     * For a Notice, an expired meeting or registration stops here with a toast. Subtypes 1 and 2
     * then wait for the helper's answer prompt, and any other Notice goes straight to remind.
     */
    public void remindClick() {
        if (data != null) {
            if (data instanceof Notice) {
                // Reassigned from data on every click, so a Notice passed earlier to setNotice is
                // replaced here when data is a Notice.
                this.notice = (Notice) data;
                if (isCanRemind()) {
                    if (isNeedChoice()) {
                        helper.loadGetAnswer(WebViewHelper.PROMPT_GET_ANSWER_REMIND);
                    } else {
                        this.remind();
                    }
                }
            } else if (data instanceof ConfNoticeSummary) {
                this.confSummary = (ConfNoticeSummary) data;
                remindConfNoticeSummary();
            }
        }
    }

    /**
     * Returns true when there is no notice or the subtype is not 1 or 2. Otherwise it returns
     * false and shows the matching toast once Utility.isEnd reports the relevant time has passed:
     * startTime for a meeting, answerTime for a registration.
     */
    private boolean isCanRemind() {
        if (notice == null) {
            return true;
        }
        if (notice != null && notice.subtype != null && (notice.subtype == 1 || notice.subtype == 2)) {
            String time = "";
            String tip = "";
            if (notice.subtype == 1) {//会议
                time = notice.startTime;
                tip = "会议已开始，提醒无效";
            } else if (notice.subtype == 2) {//报名
                time = notice.answerTime;
                tip = "报名时间已截止，提醒无效";
            }
            boolean isEnd = Utility.isEnd(time);
            if (isEnd) {
                Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
            }
            return !isEnd;
        } else {
            return true;
        }
    }

    /**
     * True only for a Notice whose subtype is 1 or 2, the same cases that isCanRemind checks
     * against a deadline.
     */
    public boolean isNeedChoice() {
        if (notice == null) {
            return false;
        }
        if (notice != null && notice.subtype != null && (notice.subtype == 1 || notice.subtype == 2)) {
            return true;
        } else {
            return false;
        }
    }

    private void remindConfNoticeSummary() {
        if (confSummary == null) {
            return;
        }
        // The summary only carries the server id of its notice, so the full Notice is looked up
        // locally. Without a local copy, nothing happens.
        Notice raw_notice = dbSevice.getNoticeByServId(confSummary.noticeid);
        if (raw_notice == null || this.confSummary == null) {
            return;
        }
        ArrayList<Sendremind> sendreminds = new ArrayList<>();
        // Maps subtype to the reminder type used for lookup and passed on. null→0, 0→2, 1→3, 2→4,
        // and any other value stays 0.
        int type = 0;
        if (raw_notice.subtype == null) {
            type = 0;
        } else if (raw_notice.subtype == 0) {  //通知
            type = 2;
        } else if (raw_notice.subtype == 1) {  //会议
            type = 3;
        } else if (raw_notice.subtype == 2) {  //报名
            type = 4;
        }
        sendreminds = dbSevice.getSendRemindAll(raw_notice.ServID, type);
        if (sendreminds != null && sendreminds.size() > 0) {
            Intent intent = new Intent(context, RemindLoggingActivity.class);
            intent.putExtra("notice", raw_notice);
            intent.putExtra("sendreminds", sendreminds);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AddRemindActivity.class);
            // The add screen receives the local ID, while the existing reminders were looked up by
            // ServID.
            intent.putExtra("noticeId", raw_notice.ID);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    /**
     * Same routing as remindConfNoticeSummary, but using the Notice held directly. For example, a
     * registration notice (subtype 2) is looked up with type 4.
     */
    public void remind() {
        if (notice == null) {
            return;
        }
        ArrayList<Sendremind> sendreminds = new ArrayList<>();
        int type = 0;
        if (notice.subtype == null) {
            type = 0;
        } else if (notice.subtype == 0) {  //通知
            type = 2;
        } else if (notice.subtype == 1) {  //会议
            type = 3;
        } else if (notice.subtype == 2) {  //报名
            type = 4;
        }
        sendreminds = dbSevice.getSendRemindAll(notice.ServID, type);
        if (sendreminds != null && sendreminds.size() > 0) {
            Intent intent = new Intent(context, RemindLoggingActivity.class);
            intent.putExtra("notice", notice);
            intent.putExtra("sendreminds", sendreminds);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AddRemindActivity.class);
            intent.putExtra("noticeId", notice.ID);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }
}
