/*
 * Builds each row of the lock-screen notification list from a MessageNotice. Every row looks up
 * its full record by msgid and fills three text views: time, a title, and content. getView picks a
 * config method from the notice type, using the same codes the activity uses when a row is opened.
 * Some records come from the shared DB service, news from a DBServiceNews made per row, and
 * schedules from ScheduleDbManager. The list is replaced through setDatas, and the caller then has
 * to call notifyDataSetChanged.
 */
package com.ixvivik.qihua.notification.screennotice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class ScreenNoticeMulMessagesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MessageNotice> datas;
    private DBSevice db;
    private QihuaJni jni;

    public ScreenNoticeMulMessagesAdapter(Context context,
                                          ArrayList<MessageNotice> datas, DBSevice db, QihuaJni jni) {
        super();
        this.context = context;
        this.datas = datas;
        this.db = db;
        this.jni = jni;

    }

    /**
     * Only swaps the reference; the view refreshes only after notifyDataSetChanged.
     */
    public void setDatas(ArrayList<MessageNotice> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    /**
     * Rows have no stable id, so the position stands in for one.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its three TextViews are kept in a ViewHolder tag. Recycled
        // rows reuse that tag instead of calling findViewById again.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.cell_screennotice_mul, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MessageNotice msg = datas.get(position);
        // Types 4, 5 and 6 share one layout routine. Every code not listed, such as 0, 1 or 2,
        // goes to configNoticeItem.
        switch (msg.type) {
            case -1:
                configMsgItem(viewHolder, msg);
                break;
            case 10087:
                configNewsItem(viewHolder, msg);
                break;
            case 4:
                configAskLeave(viewHolder, msg);
                break;
            case 5:
                configAskLeave(viewHolder, msg);
                break;
            case 6:
                configAskLeave(viewHolder, msg);
                break;
            case 8:
                configRemind(viewHolder, msg);
                break;
            case 7:
                configTelNotice(viewHolder, msg);
                break;
            case 11:
                configCNSummary(viewHolder, msg);
                break;
            case 12:
                configFlow(viewHolder, msg);
                break;
            case 13:
                configApproval(viewHolder, msg);
                break;
            case 14:
                configSchedule(viewHolder, msg);
                break;
            case 15:
                configScheduleRemind(viewHolder, msg);
                break;
            default:
                configNoticeItem(viewHolder, msg);
                break;
        }
        return convertView;
    }

    /**
     * Schedule rows read from ScheduleDbManager, not the db passed to the constructor. The title
     * is a fixed label and the content is the notice's own subject.
     */
    private void configScheduleRemind(ViewHolder viewHolder, MessageNotice msg) {
        Schedule item = ScheduleDbManager.getInstance().getScheduleById(msg.msgid);
        viewHolder.tv_time.setText(StringUtils
                .getNewsData(item.CreateTime));
        viewHolder.tv_name
                .setText("日程提醒");
        viewHolder.tv_content.setText(msg.subject);
    }

    private void configSchedule(ViewHolder viewHolder, MessageNotice msg) {
        Schedule item = ScheduleDbManager.getInstance().getScheduleById(msg.msgid);
        viewHolder.tv_time.setText(StringUtils
                .getNewsData(item.CreateTime));
        viewHolder.tv_name
                .setText("日程");
        viewHolder.tv_content.setText(msg.subject);
    }

    private void configApproval(ViewHolder viewHolder, MessageNotice msg) {
        ApproveMsg approvalMsg = db.getApprovalMsg(msg.msgid);
        // When the record is missing, the time is cleared and only the label and subject are
        // shown.
        if (approvalMsg == null) {
            viewHolder.tv_time.setText("");
            viewHolder.tv_name.setText("审批事项");
            viewHolder.tv_content.setText(msg.subject);
            return;
        }
        viewHolder.tv_time.setText(StringUtils
                .getNewsData(approvalMsg.msgtime));
        viewHolder.tv_name.setText("审批事项");

        viewHolder.tv_content.setText(msg.subject);
    }

    private void configFlow(ViewHolder viewHolder, MessageNotice msg) {

        // The label is set before the lookup so that the missing-record path keeps it too.
        viewHolder.tv_name.setText("办事申请");

        YqflowInfo info = db.getFlowInfoByID(msg.msgid);
        if (info == null) {
            viewHolder.tv_time.setText("");
            viewHolder.tv_content.setText(msg.subject);
            return;
        }
        viewHolder.tv_time.setText(StringUtils.getNewsData(info.updatetime));
        // An empty or null prompttext falls back to reason.
        String subject = TextUtils.isEmpty(info.prompttext) ? info.reason : info.prompttext;
        viewHolder.tv_content.setText(subject);

    }

    private void configCNSummary(ViewHolder viewHolder, MessageNotice msg) {
        ConfNoticeSummary item = db.getConfNoticeSummaryByID(msg.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(item.curtime));
        // The title is the sender name followed by a fixed suffix. Time, title and content all
        // come from the summary record, not the notice.
        viewHolder.tv_name.setText(item.sendName + "发出的会议纪要");
        viewHolder.tv_content.setText(item.subject);
    }

    private void configAskLeave(ViewHolder viewHolder, MessageNotice msg) {
        AppMessage appMsg = db.getAppMessageById(msg.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(appMsg.msgtime));
        // The title is a fixed bracketed prefix followed by the record's msgdesc.
        viewHolder.tv_name.setText("[会议]-" + appMsg.msgdesc);
        viewHolder.tv_content.setText(msg.subject);
    }

    private void configRemind(ViewHolder viewHolder, MessageNotice msg) {

        Recvremind item = db.getRecvRemindById(msg.msgid);
        viewHolder.tv_time.setText(StringUtils
                .getNewsData(item.CreateTime));
        viewHolder.tv_name
                .setText(item.SendName + "发出的提醒");
        viewHolder.tv_content.setText(item.Subject);

    }

    public void configTelNotice(ViewHolder viewHolder, MessageNotice msg) {

        TelNotice item = db.getTelNoticeById(msg.msgid);
        viewHolder.tv_time.setText(StringUtils
                .getNewsData(item.CreateTime));
        viewHolder.tv_name.setText("来自" + item.SendName
                + "的电话通知");
        viewHolder.tv_content.setText(item.Subject);

    }

    public void configMsgItem(ViewHolder viewHolder, MessageNotice msg) {
        Message mg = null;
        mg = db.GetUserMessage(msg.msgid);

        if (mg == null) {
            viewHolder.tv_time.setText("");
            viewHolder.tv_name.setText("消息");
            viewHolder.tv_content.setText(msg.subject);
            return;
        }
        String subject;
        // Only msgtype 0 and 9 show the stored text. Types 5 to 8 show a bracketed placeholder for
        // file, image, voice or short video, and any other msgtype gives an empty string.
        switch (mg.msgtype) {
            case 0:
                subject = mg.content;
                break;
            case 6:
                subject = "[图片]";
                break;
            case 7:
                subject = "[语音]";
                break;
            case 8:
                subject = "[小视频]";
                break;
            case 5:
                subject = "[文件]";
                break;
            case 9:
                subject = mg.content;
                break;
            default:
                subject = "";
                break;
        }

        UserInfor fri = db.getUserInfor(mg.fromuser);

        // A one-to-one message is prefixed with the sender's Name, or the raw fromuser id when no
        // Name is found. For example, an image from a user named N reads "N:[图片]".
        if (mg.totype == 0)// 个人消息
        {
            if (fri != null && fri.Name != null) {
                subject = fri.Name + ":" + subject;
            } else {
                subject = mg.fromuser + ":" + subject;
            }
        } else {
            // Group messages get the native group name in parentheses before the sender's Name, as
            // in "(G)N:text". When the sender has no Name, the text is left without any prefix.
            if (fri != null && fri.Name != null) {
                String gMsg = jni.GetGroupName(mg.touser);
                subject = "(" + gMsg + ")" + fri.Name + ":" + subject;
            }
        }

        MLog.i("news", "subject:=" + subject);
        viewHolder.tv_time.setText(StringUtils
                .getNewsData(mg.sendtime));
        viewHolder.tv_name.setText("消息");
        viewHolder.tv_content.setText(subject);
    }

    public void configNoticeItem(ViewHolder viewHolder, MessageNotice msg) {
        String title = "";
        // Type 0 and type 1 get fixed labels. Type 2 loads the Notice and uses the meeting-notice
        // label when subtype is 1. Any other type reaching here keeps the empty title.
        switch (msg.type) {
            case 0:
                title = "公告";

                break;
            case 1:
                title = "调查";
                break;
            case 2:
                Notice nti = db.getNoticeById(msg.msgid);
                if (nti.subtype == 1)
                    title = "会议通知";
                else {
                    title = "通知";
                }
                break;
        }
        viewHolder.tv_time.setText(StringUtils
                .getNewsData(msg.senddate));
        viewHolder.tv_name.setText(title);
        viewHolder.tv_content.setText(msg.subject);
    }

    public void configNewsItem(ViewHolder viewHolder, MessageNotice msg) {
        String title = "新闻 ";

        // A new DBServiceNews is made for each news row, opened on the database name stored for
        // this app.
        DBServiceNews dbServiceNews = new DBServiceNews(context,
                Save.getDBName(context.getApplicationContext()), jni);
        NewsVo newsVo = dbServiceNews.getNewsByID(msg.msgid);
        if (null != newsVo) {
            // ApproveFlag 0 shows the my-approvals label and 2 shows the rejected label. Any other
            // flag, or a missing record, keeps the default news title with its trailing space.
            if (newsVo.ApproveFlag == 0) {
                title = "我的审批";
            } else if (newsVo.ApproveFlag == 2) {

                title = "您的新闻被驳回";

            }
        }
        viewHolder.tv_time.setText(StringUtils
                .getNewsData(msg.senddate));
        viewHolder.tv_name.setText(title);
        viewHolder.tv_content.setText(msg.subject);
    }


    /**
     * Kept as the row's tag so recycled rows reuse these view references.
     */
    public class ViewHolder {
        public TextView tv_time;// 时间
        public TextView tv_name;// 名字
        public TextView tv_content;// 内容
    }

}
