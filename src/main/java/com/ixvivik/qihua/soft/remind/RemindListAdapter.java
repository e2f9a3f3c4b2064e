/*
 * Binds a ListView of reminds, either received (type 0) or sent (type 1), opens the matching
 * detail screen on tap, confirms deletion on long press, and plays each row's audio clip inline.
 * Playback state is shared through recordPostion, progress, sec, path and downLoadId. Tapping a
 * sound icon resets any current playback, records the row, and webSound either plays a local file
 * or asks the JNI layer to download it; updateProgress starts playback once that download
 * completes. When the recorder reports state 2, a 100 ms handler loop advances progress and
 * repaints only the playing row, so setListView must be called before playback starts.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemindListAdapter extends BaseAdapter implements AudioRecorder2Mp3Util.OnStateChangedListener {

    private RemindActivity activity;
    /**
     * Data-list index of the row whose clip is playing or downloading; reset sets it to -1 so no
     * row is treated as playing.
     */
    private int recordPostion = 999;
    /**
     * Percent of the playing clip already heard, kept between 0 and 100 by setProgress.
     */
    private int progress = 0;
    /**
     * Milliseconds of playback elapsed, advanced by 100 on each handler tick and cleared by reset.
     */
    private int sec = 0;
    private QihuaJni mQihuaJni;
    private List<Sendremind> sendreminds = new ArrayList<Sendremind>();
    private List<Recvremind> recvreminds = new ArrayList<Recvremind>();
    private int type;// 消息类型，0收到的，1发出的
    /**
     * Id returned by GetMsgFile for the pending audio download, 0 when none; reset cancels it and
     * updateProgress matches completions against it.
     */
    private int downLoadId;
    /**
     * Row chosen through the arrow popup; the popup listeners read this field rather than a
     * position.
     */
    private Recvremind recvremind;
    private Sendremind sendremind;
    private ArrayList<String> popRecvremind = new ArrayList<String>();
    private ArrayList<String> popSendRemind = new ArrayList<String>();
    private AudioRecorder2Mp3Util mRecorder;
    private ListView listView;
    private DBSevice dbSevice;
    /**
     * Local file of the clip being played or fetched; updateProgress plays this path after a
     * download, so webSound sets it before requesting one.
     */
    private String path = "";
    private int defaultAudioDuration = 0;
    private String defaultAudioPath;
    private FileUtils fileUtils;
    private RemindManager remindManager;

    /**
     * Registers this adapter as the recorder's listener, makes sure the audio directory exists,
     * and copies the default clip so rows without their own file can fall back to it.
     */
    public RemindListAdapter(RemindActivity activity, QihuaJni qihuaJni, int type, DBSevice dbSevice) {
        super();
        this.activity = activity;
        mQihuaJni = qihuaJni;
        this.type = type;
        this.dbSevice = dbSevice;

        mRecorder = new AudioRecorder2Mp3Util();
        mRecorder.setOnStateChangedListener(this);

        fileUtils = new FileUtils();
        File file = new File(Constent.AUDIO_PATH);
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
        }

        remindManager = new RemindManager(activity);
        remindManager.copyDefaultAudio();
        defaultAudioDuration = remindManager.getAudioDuration(activity);
        defaultAudioPath = RemindManager.getDefaultAudioPath();
    }

    /**
     * Only the list matching type is replaced and the other argument is ignored; a null list
     * yields a count of 0 in getCount.
     */
    public void setData(List<Sendremind> sendreminds, List<Recvremind> recvreminds) {
        if (type == 1) {
            this.sendreminds = sendreminds;
        } else if (type == 0) {
            this.recvreminds = recvreminds;
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        int length = 0;
        if (type == 1) {
            length = sendreminds == null ? 0 : sendreminds.size();
        } else {
            length = recvreminds == null ? 0 : recvreminds.size();
        }
        return length;
    }

    /**
     * No null guard here; callers only pass positions below getCount.
     */
    @Override
    public Object getItem(int pos) {
        if (type == 1) {
            return sendreminds.get(pos);
        } else {
            return recvreminds.get(pos);
        }

    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {

        // Rows are recycled, so every bind below resets each view state it sets rather than
        // relying on the inflated defaults.
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(arg2.getContext());
            view = inflater.inflate(R.layout.qihua_remind_item, null);
            holder.content = (TextView) view.findViewById(R.id.remind_content);
            holder.time = (TextView) view.findViewById(R.id.remind_time);
            holder.sendUser = (TextView) view.findViewById(R.id.remind_senduser);
            holder.failImage = (ImageView) view.findViewById(R.id.remind_send_fail);
            holder.status = (ImageView) view.findViewById(R.id.remind_send_status);
            holder.arrow = (RelativeLayout) view.findViewById(R.id.remind_arrow_rl);
            holder.from = (TextView) view.findViewById(R.id.remind_from);
            holder.remindAudio = (LinearLayout) view.findViewById(R.id.remind_audio);
            holder.soundImage = (ImageView) view.findViewById(R.id.sound_image);
            holder.audioDuration = (TextView) view.findViewById(R.id.audio_duration);
            holder.audioProgress = (ProgressBar) view.findViewById(R.id.audio_progress);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The popup arrow is hidden for every row on each bind.
        holder.arrow.setVisibility(View.GONE);

        if (type == 1) {
            configSendItem(holder, position);
        } else {
            configRecvItem(holder, position);
        }
        // The listener captures this row's position. remindDetail picks a target by notifytype:
        // type 1 opens RemindDetailsActivity for sent reminds only, type 5 opens the phone notice,
        // and any other type opens the stored notice in WebViewActivity.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                remindDetail(type);
            }

            private void remindDetail(int type) {
                // Ignores repeated taps that FastClickUtil reports as too quick, so one tap opens
                // one screen.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                int notifytype = 0;
                int notifyid = 0;
                Intent intent = new Intent(activity, RemindDetailsActivity.class);
                if (type == 0) {
                    notifytype = recvreminds.get(position).RemindType;
                    notifyid = recvreminds.get(position).NotifyId;
                    // Every tap on a received remind is reported as seen, before the target screen
                    // is known.
                    mQihuaJni.SetSeeInfo(6, recvreminds.get(position).ID);
                }
                if (type == 1) {
                    notifytype = sendreminds.get(position).RemindType;
                    notifyid = sendreminds.get(position).NotifyId;
                    intent.putExtra("send", (Serializable) sendreminds.get(position));
                    intent.putExtra("type", type);

                }
                if (notifytype == 1) {
                    if (type == 1) {
                        activity.startActivity(intent);
                    }
                } else if (notifytype == 5) {
                    TelNotice telNotice = dbSevice.getTelNoticeByServId(notifyid);
                    if (telNotice != null) {
                        mQihuaJni.SetSeeInfo(5, telNotice.ID);
                    }
                    // The phone notice is marked seen whenever it is found, but the screen opens
                    // only when its ID is non-zero.
                    if (telNotice == null || telNotice.ID == 0) {
                        return;
                    }
                    Intent cintent = new Intent(activity, TelNoticeDetailActivity.class);
                    cintent.putExtra("TelNotice", telNotice);
                    activity.startActivity(cintent);
                } else {
                    Notice notice = dbSevice.getNoticeByServId(notifyid);

                    if (notice != null && notice.ID != null && notice.ID != 0) {
                        if (type == 0) {
                            // Reports code 8 when subtype equals 1, otherwise code 1;
                            // Integer.valueOf(1).equals also handles a null subtype by choosing 1.
                            mQihuaJni.SetSeeInfo(Integer.valueOf(1).equals(notice.subtype) ? 8 : 1, notice.ID);
                        }
                        Intent it = new Intent(activity, WebViewActivity.class)
                                .putExtra("key_intowebviewpage", notice.URL)
                                .putExtra("key_webviewpagetitle", notice.Subject)
                                .putExtra("key_compytitle", "" + notice.Type).putExtra("data", notice)
                                .putExtra("titleType", "tongzhi");
                        activity.startActivity(it);
                    }
                }
            }
        });
        // Long press asks for confirmation and hands deletion to the activity with the list's
        // type; returning true consumes the press so the click listener does not also fire.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                UIAlertView uiAlertView = new UIAlertView();
                uiAlertView.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {

                    @Override
                    public void onCallBack(boolean isOk) {
                        if (isOk) {
                            if (type == 1) {
                                Sendremind remind = sendreminds.get(position);
                                activity.deleteSendremind(remind, 1);
                            } else {
                                Recvremind remind = recvreminds.get(position);
                                activity.deleteRevrmind(remind, 0);
                            }
                        }
                    }
                }, activity);
                return true;
            }
        });
        return view;
    }

    /**
     * The audio block is hidden when the duration is 0 or no file is set, and the fail icon shows
     * for any non-zero sendfail. The remind is stored as the duration view's tag so setRecordView
     * can read its duration from a visible row.
     */
    public void configSendItem(ViewHolder holder, int position) {
        Sendremind remind = sendreminds.get(position);
        holder.audioDuration.setTag(remind);
        if (remind.sendfail == 0) {
            holder.failImage.setVisibility(View.GONE);
        } else {
            holder.failImage.setVisibility(View.VISIBLE);
        }
        if (remind.audioduration == 0 || TextUtils.isEmpty(remind.audiofile)) {
            holder.remindAudio.setVisibility(View.GONE);
        } else {
            holder.remindAudio.setVisibility(View.VISIBLE);
        }
        configAudioView(holder, position, remind.audioduration, remind.audiofile);
        configView(holder, remind.NotifyId, remind.RemindType, remind.StopTime, remind.Subject, remind.CreateTime, remind.SendName);

        holder.arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showSendRemindPopup(v, position);
            }
        });

    }

    /**
     * Received rows hide the audio block only when NotifyMethod is 1; an empty file name falls
     * back to the default clip in configAudioView. sendUser is set after configView so the
     * received wording replaces the sent wording configView writes.
     */
    public void configRecvItem(ViewHolder holder, int position) {
        Recvremind remind = recvreminds.get(position);
        holder.audioDuration.setTag(remind);
        holder.failImage.setVisibility(View.GONE);
        if (remind.NotifyMethod == 1) {
            holder.remindAudio.setVisibility(View.GONE);

        } else {
            holder.remindAudio.setVisibility(View.VISIBLE);
        }
        configAudioView(holder, position, remind.audioduration, remind.audiofile);
        configView(holder, remind.NotifyId, remind.RemindType, remind.StopTime, remind.Subject, remind.CreateTime, remind.SendName);

        holder.arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showrecvremindPop(v, position);
            }
        });
        holder.sendUser.setText(remind.SendName + "发来了一个提醒");

    }

    /**
     * Shows the clock by default and hides it for types 1 and 2, and for type 5 when the phone
     * notice has no StopTime. Labels for types 2 to 5 include the subject of the notice looked up
     * by server id, or omit it when no notice is found.
     */
    public void configView(ViewHolder holder, int notifyId, int notifyType, String stopTime, String subject, String time, String sendName) {
        holder.status.setVisibility(View.VISIBLE);
        switch (notifyType) {
        case 1:
            holder.from.setText("来自提醒");
            holder.status.setVisibility(View.GONE);
            break;

        case 2:
            Notice notice = dbSevice.getNoticeByServId(notifyId);
            if (notice != null) {
                holder.from.setText("来自通知<" + notice.Subject + ">");
            } else {
                holder.from.setText("来自通知");
            }
            holder.status.setVisibility(View.GONE);
            break;
        case 3:
            Notice content = dbSevice.getNoticeByServId(notifyId);
            if (content != null) {
                holder.from.setText("来自会议通知<" + content.Subject + ">");
            } else {
                holder.from.setText("来自会议通知");
            }

            break;
        case 4:
            Notice meeting = dbSevice.getNoticeByServId(notifyId);
            if (meeting != null) {
                holder.from.setText("来自活动通知<" + meeting.Subject + ">");
            } else {
                holder.from.setText("来自活动通知");
            }

            break;
        case 5:
            TelNotice telNotice = dbSevice.getTelNoticeByServId(notifyId);
            if (telNotice != null && TextUtils.isEmpty(telNotice.StopTime)) {
                holder.status.setVisibility(View.GONE);
            }
            if (telNotice != null) {
                holder.from.setText("来自电话通知<" + telNotice.Subject + ">");
            } else {
                holder.from.setText("来自电话通知");
            }
            break;

        default:
            break;
        }
        // Grey clock when Utility.isEnd reports the stop time as passed, red otherwise; the image
        // is set even when the clock is hidden.
        if (Utility.isEnd(stopTime)) {
            holder.status.setImageResource(R.drawable.clock_grey);
        } else {
            holder.status.setImageResource(R.drawable.clock_red);
        }
        holder.content.setText(subject);
        holder.time.setText(StringUtils.getNewsData(time));

        holder.sendUser.setText(sendName + "发出了一个提醒");
    }

    class ViewHolder {
        public TextView content;// 内容区
        public TextView time;// 时间
        public TextView sendUser;// 发提醒人
        public ImageView failImage;// 是否成功
        public ImageView status;// 是否到期
        public RelativeLayout arrow;// 向下删除的点击事件
        public TextView from;// 提醒来往哪里
        public LinearLayout remindAudio;
        public ImageView soundImage;// 音频表示图
        public TextView audioDuration;// 音频时间
        public ProgressBar audioProgress;

    }

    /**
     * Rebinding restores playback state: the playing row shows the current progress and a pause
     * icon. For example, if row 3 plays at 40, rebinding row 3 shows 40 and pause, while any other
     * row reusing that view shows 0 and play.
     */
    public void configAudioView(ViewHolder holder, final int position, final int audioduration, String audiofile) {
        if (TextUtils.isEmpty(audiofile)) {
            audiofile = defaultAudioPath;
        }
        holder.audioDuration.setText(Utility.formatDuration(audioduration));
        if (position == recordPostion) {
            holder.audioProgress.setProgress(progress);
            holder.soundImage.setImageResource(R.drawable.collect_audio_pause);
        } else {
            holder.audioProgress.setProgress(0);
            holder.soundImage.setImageResource(R.drawable.collect_audio_play);
        }

        final String fileRecord = audiofile;
        holder.soundImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the playing row stops it; tapping any other row stops current playback
                // first, so at most one clip plays at a time.
                if (recordPostion == position) {
                    reset();
                } else {
                    reset();
                    recordPostion = position;
                    webSound(fileRecord);
                }
            }
        });

    }

    /**
     * Deletes the remind stored by showSendRemindPopup, and only when the picked entry is the
     * delete item.
     */
    public ListPopup.ClickItemListener listenerSendRemind = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int pos) {
            if (popSendRemind.get(pos).equals("删除")) {
                activity.deleteSendremind(sendremind, 1);
            }
        }
    };
    /**
     * Same as the sent listener, but for the received remind stored by showrecvremindPop.
     */
    public ListPopup.ClickItemListener listenerRecvremind = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int pos) {
            if (popRecvremind.get(pos).equals("删除")) {
                activity.deleteRevrmind(recvremind, 0);
            }
        }
    };

    /**
     * Stores the chosen remind in a field before showing, because the shared listener receives
     * only the menu index.
     */
    private void showSendRemindPopup(View view, int pos) {
        sendremind = sendreminds.get(pos);
        popSendRemind.clear();
        popSendRemind.add("删除");
        ListPopup pop = new ListPopup(activity);
        pop.show(view, popSendRemind, listenerSendRemind);
    }

    private void showrecvremindPop(View view, int pos) {
        recvremind = recvreminds.get(pos);
        popRecvremind.clear();
        popRecvremind.add("删除");
        ListPopup pop = new ListPopup(activity);
        pop.show(view, popRecvremind, listenerRecvremind);
    }

    /**
     * While the recorder reports state 2, each message adds 100 ms, recomputes progress from the
     * playing row's duration, schedules the next tick and repaints the row. The loop ends when the
     * state changes or reset removes pending messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 播放中每100毫秒更新一次进度
            if (mRecorder.state() == 2) {
                sec = sec + 100;

                int duration;
                if (type == 1) {
                    duration = sendreminds.get(recordPostion).audioduration;
                } else {
                    duration = recvreminds.get(recordPostion).audioduration;
                }
                setProgress(duration);
                handler.sendEmptyMessageDelayed(2, 100);
                setRecordView();
            }
        }
    };

    /**
     * Cancels the pending download before clearing its id, stops the handler loop and playback,
     * then redraws every row so the previous row returns to its idle icon.
     */
    public void reset() {
        recordPostion = -1;
        progress = 0;
        sec = 0;
        if (downLoadId != 0) {
            mQihuaJni.CancelFile(downLoadId);
        }
        downLoadId = 0;
        handler.removeCallbacksAndMessages(null);
        mRecorder.stopPlayback();
        notifyDataSetChanged();
    }

    public void setListView(ListView listview) {
        listView = listview;
    }

    /**
     * duration is in seconds and sec in milliseconds. For example, a 12 s clip at sec 3000 gives
     * 3000*100/12000 = 25, and values past the end are capped at 100. A zero duration gives 0 and
     * avoids dividing by zero.
     */
    private void setProgress(int duration) {
        int audioduration = duration;
        if (audioduration == 0) {
            progress = 0;
        } else {
            int alreadyTime = audioduration - sec / 1000;
            int a = sec * 100 / (audioduration * 1000);
            progress = a > 100 ? 100 : a;
        }
    }

    /**
     * Converts the data index to a child index by adding header rows and subtracting the first
     * visible position. For example, recordPostion 5, one header and first visible 4 give child 2;
     * off-screen rows are skipped and get redrawn on their next bind.
     */
    private void setRecordView() {
        int visiblePos = listView.getFirstVisiblePosition();
        int offset = listView.getLastVisiblePosition();

        int headercount = listView.getHeaderViewsCount();
        int position = recordPostion + headercount;

        if (position < visiblePos || position > offset) {
            return;
        }
        View headerView = listView.getChildAt(position - visiblePos);
        if (headerView == null) {
            return;
        }
        ProgressBar pro = (ProgressBar) headerView.findViewById(R.id.audio_progress);
        ImageView audioIcon = (ImageView) headerView.findViewById(R.id.sound_image);
        TextView audioDuration = (TextView) headerView.findViewById(R.id.audio_duration);

        if (pro != null) {
            audioIcon.setImageResource(R.drawable.collect_audio_pause);
        }
        if (audioIcon != null) {
            pro.setProgress(progress);
        }
        if (audioDuration != null) {
            if (type == 1) {
                // Shows elapsed time as duration*progress/100; for example, 12 s at 25 percent
                // shows 3 s.
                audioDuration.setText(Utility.formatDuration(((Sendremind) audioDuration.getTag()).audioduration * progress / 100));
            } else {
                audioDuration.setText(Utility.formatDuration(((Recvremind) audioDuration.getTag()).audioduration * progress / 100));
            }
        }
    }

    public String getSeverUrl(String id) {
        return "http://" + mQihuaJni.GetFileServer("" + id);
    }

    /**
     * State 2 starts the progress loop after 100 ms and state 0 clears all playback state; other
     * states are ignored.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
        case 2:
            handler.sendEmptyMessageDelayed(2, 100);
            break;
        case 0:
            reset();
            break;
        }

    }

    /**
     * Any playback error clears playback state the same way as a stop.
     */
    @Override
    public void onError(int error) {
        reset();

    }

    /**
     * Three cases: a file under the app cache is played if it exists, otherwise recordPostion is
     * cleared and a toast is shown; the default clip is played from its own path; any other name
     * maps to a file under AUDIO_PATH named from the URL, which is played if already cached or
     * else downloaded.
     */
    public void webSound(String audiofile) {
        if (TextUtils.isEmpty(audiofile)) {
            Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        if (audiofile.equals(defaultAudioPath)) {
            this.path = audiofile;
        }
        if (audiofile.contains("com.ixvivik.qihua/cache")) {
            this.path = audiofile;
            File file = new File(audiofile);
            if (file.exists()) {
                mRecorder.startPlayback(this.path);
            } else {
                recordPostion = -1;
                Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!audiofile.equals(defaultAudioPath)) {
                this.path = Constent.AUDIO_PATH + FileUtils.UrlFileName(audiofile);
            }
            if (new File(this.path).exists()) {
                mRecorder.startPlayback(this.path);
            } else {
                // Playback does not start here; updateProgress starts it when the download with
                // this id reports completion.
                downLoadId = mQihuaJni.GetMsgFile(getSeverUrl(audiofile) + audiofile, this.path, 1);
            }
        }
    }

    /**
     * Stops the recorder only; recordPostion, progress and downLoadId are cleared by reset, which
     * also runs when the recorder reports state 0.
     */
    public void stopPlay() {
        mRecorder.stopPlayback();
    }

    /**
     * Only code 1000 for the current download is acted on; playback of path starts after 500 ms,
     * and the id is cleared at once so reset will not cancel a finished download.
     */
    public void updateProgress(int id, int code) {
        if (code == 1000) {
            if (id == downLoadId) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRecorder.startPlayback(path);
                    }
                }, 500);
                downLoadId = 0;
            }
        }
    }
}
