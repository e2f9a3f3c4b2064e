/*
 * Shows one reminder's details: its subject, its recipients, the reminder times stored for it and
 * an optional voice clip. The intent's "type" extra selects a received or a sent reminder. The
 * recipient summary comes from the local database, and mQihuaJni is asked for the reminder detail;
 * when session 200622 reports state 0, the detail rows are re-read into the list adapter. Tapping
 * the audio icon plays a local copy of the clip, downloading it first if absent, while a Handler
 * ticks every 100 ms to move the progress bar. The activity registers itself as mQihuaJni's
 * chat-message listener in initData and unregisters in onDestroy.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RemindDetailsActivity extends BaseActivity implements View.OnClickListener, AudioRecorder2Mp3Util.OnStateChangedListener, ChatMessageListener {

    private TextView audioDuration;
    private ImageView audioImage;
    private LinearLayout audioParent;
    private ProgressBar audioProgress;

    private RelativeLayout titleleft;
    private MyListView listView;
    /**
     * Both reminders start as empty objects, so webSound and setProgress can read sendremind's
     * fields even when a received reminder is shown.
     */
    Recvremind recvremind = new Recvremind();
    Sendremind sendremind = new Sendremind();
    private RemindManager remindManager;
    private TextView recive_name;
    private TextView recive_num;
    private RelativeLayout revicer_box;
    private TextView titlecontext;
    private TextView tv_remind_content;
    /**
     * Users resolved from the recipient ids, handed to SendScopePeopleListActivity when the
     * recipient box is tapped.
     */
    private ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();
    /**
     * Detail rows with "starttime" and "method" keys; HanderRecvMsg replaces the whole list, and
     * the adapter reads this field on every call, so the new rows appear after
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private RemindDetailsAdapter adapter;

    private int progress = 0;
    /**
     * Local file that playback uses, set by webSound and reused when a download finishes.
     */
    private String path = "";
    /**
     * Elapsed playback time in milliseconds, advanced 100 at a time by mHandler.
     */
    private int sec = 0;
    private AudioRecorder2Mp3Util mRecorder;
    private String defaultAudioPath;
    private int defaultAudioDuration = 0;
    /**
     * Id of the download webSound started, or 0 when none is pending.
     */
    private int downLoadId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setContentView(R.layout.remind_details_activity);
        remindManager = new RemindManager(this);
        // Played when a reminder has a duration but no audio file name.
        defaultAudioPath = RemindManager.getDefaultAudioPath();
        initView();
        initData();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        revicer_box = (RelativeLayout) findViewById(R.id.revicer_box);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("提醒");
        tv_remind_content = (TextView) findViewById(R.id.tv_remind_content);
        recive_name = (TextView) findViewById(R.id.recive_name);
        recive_num = (TextView) findViewById(R.id.recive_num);
        listView = (MyListView) findViewById(R.id.remind_type);
        audioParent = (LinearLayout) findViewById(R.id.audio_parent);
        audioDuration  = (TextView)findViewById(R.id.audio_duration);
        audioProgress = (ProgressBar)findViewById(R.id.audio_progress);
        audioImage = (ImageView) findViewById(R.id.audio_image);
        audioImage.setOnClickListener(this);
        titleleft.setOnClickListener(this);
        revicer_box.setOnClickListener(this);
        adapter = new RemindDetailsAdapter();
        listView.setAdapter(adapter);
    }

    private void initData() {
        mRecorder = new AudioRecorder2Mp3Util();
        mRecorder.setOnStateChangedListener(this);
        mQihuaJni.chatMessageListener = this;
        // A missing "type" extra reads as 0, so a "rec" extra alone opens as received, while a
        // "send" extra needs type 1.
        if (getIntent().getSerializableExtra("rec") != null && getIntent().getIntExtra("type", 0) == 0) {
            recvremind = (Recvremind) getIntent().getSerializableExtra("rec");
            jieshouren(recvremind.RecvUsers);
            tv_remind_content.setText("" + recvremind.Subject);
            mQihuaJni.GetRemindDetail(0, String.valueOf(recvremind.ID));
        }

        if (getIntent().getSerializableExtra("send") != null && getIntent().getIntExtra("type", 0) == 1) {
            sendremind = (Sendremind) getIntent().getSerializableExtra("send");
            // A duration of 0 means the sent reminder has no voice clip, so the audio row is
            // hidden.
            if(sendremind.audioduration==0){
                audioParent.setVisibility(View.GONE);
            }
            jieshouren(sendremind.RecvUsers);
            tv_remind_content.setText(sendremind.Subject);
            mQihuaJni.GetRemindDetail(0, String.valueOf(sendremind.ID));
        }
    }

    /**
     * Splits comma-separated ids and looks each one up; ids with no stored user are skipped. Names
     * are joined with a trailing comma. For example, users "Li" and "Wang" give "Li,Wang," (8
     * chars), shown whole, while anything over 10 chars is cut to 10 plus "...". If no id
     * resolves, only the label prefix shows, with no count. Empty input leaves the views
     * untouched.
     */
    private void jieshouren(String useridsString) {
        if (!TextUtils.isEmpty(useridsString)) {
            String[] items = useridsString.split(",");
            StringBuffer attendeePeopleName = new StringBuffer();
            for (int i = 0; i < items.length; i++) {
                UserInfor user = dbSevice.getUserInfor(items[i]);
                if(user!=null)
                {
                    worksArray.add(user);
                    attendeePeopleName.append(user.Name + ",");
                }

            }
            String tempString = attendeePeopleName.toString();
            String names = tempString.substring(0, tempString.length());
            if (names.length() > 10) {
                String text = names.substring(0, 10);
                recive_name.setText("接收人：" + text + "...");
                // The count comes from the raw id string, not from the users found.
                recive_num.setText(""+mQihuaJni.CountItem(useridsString)+"人");
            } else if (names.length() > 0 && names.length() <= 10) {
                recive_name.setText("接收人：" + names);
                recive_num.setText(""+mQihuaJni.CountItem(useridsString)+"人");
            } else {
                recive_name.setText("接收人：");
                recive_num.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.revicer_box:
                Intent it = new Intent(this,SendScopePeopleListActivity.class);
                it.putExtra("data",worksArray);
                startActivity(it);
                break;
            case R.id.audio_image:
                webSound();
                break;
        }

    }

    @Override
    public void SendAddTeam(int serialNum, int packetTotal, int packetIndex, String MsgIdList, String state, String xmlData) {

    }

    @Override
    public void HanderRecvMsg(int sessionId, int state, int type, String MsgIdList, String info, String MsgContent) {
        // Detail rows are always re-read for sendremind.ID; super still gets every message.
        if (sessionId == 200622) {
            if (state == 0) {
                list = dbSevice.getRemindDetails(String.valueOf(sendremind.ID));
                adapter.notifyDataSetChanged();
            }
        }
        super.HanderRecvMsg(sessionId, state, type, MsgIdList, info, MsgContent);
    }

    @Override
    public void SendFailStatuas(int nSessionID, int nReason) {

    }

    @Override
    public void AddMessage(int nCount) {

    }

    @Override
    public void GetMessageFileProgress(int nFileID, int nProg) {
        // A progress of 1000 marks completion, and only the download started by webSound triggers
        // playback. The delayed start goes through mHandler, so reset can still cancel it. Zeroing
        // the id keeps a later reset from cancelling a finished download.
        if(nProg== 1000){
            if (nFileID == downLoadId){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecorder.startPlayback(path);
                    }
                },500);

                downLoadId = 0;
            }
        }
    }

    @Override
    public void sendMessageFileProgress(int nFileID, int nProg) {

    }

    /**
     * Plays the default clip when the reminder has a duration but no file name; otherwise it plays
     * the server address plus the file name. A tap during playback only stops it.
     */
    public void webSound(){
        String url = "";
        if(sendremind.audioduration!=0 && TextUtils.isEmpty(sendremind.audiofile)){
            url=defaultAudioPath;
        }else {
            url = getSeverUrl(sendremind.audiofile)+sendremind.audiofile;
        }

        if(TextUtils.isEmpty(url)){
            Toast.makeText(RemindDetailsActivity.this,"录音文件不存在",Toast.LENGTH_SHORT).show();
            return;
        }
        // state 2: playing
        if(mRecorder.state() == 2){
            reset();
            return;
        }
        // Clears any earlier download, tick loop or playback before starting a new one.
        reset();
        audioImage.setImageResource(R.drawable.collect_audio_pause);
        if(!url.equals(defaultAudioPath)){
            // Downloaded clips are cached under Constent.AUDIO_PATH by their URL file name, so a
            // second tap plays the cached file without downloading.
            path = Constent.AUDIO_PATH+FileUtils.UrlFileName(url);
        }else {
            path = defaultAudioPath;
        }
        if (new File(path).exists()){
            mRecorder.startPlayback(path);
        }
        else{
            downLoadId = mQihuaJni.GetMsgFile(url,path,1);
        }
    }

   /**
    * One row per detail map: its start time, and method "1" shown as a popup reminder, "2" as a
    * phone reminder, anything else blank.
    */
   class RemindDetailsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder = new ViewHolder();
                // Rows are inflated once and their views are kept in a ViewHolder tag for reuse.
                convertView = LayoutInflater.from(RemindDetailsActivity.this).inflate(R.layout.remindtypeitem,null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvType = (TextView)convertView.findViewById(R.id.tvType);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTime.setText(list.get(position).get("starttime"));
            String method = list.get(position).get("method");
            if(method.equals("1")){
                holder.tvType.setText("弹窗提醒");
            }else if(method.equals("2")){
                holder.tvType.setText("电话提醒");
            }else {
                holder.tvType.setText(" ");
            }
            return convertView;
        }

        class ViewHolder{
            TextView tvTime;
            TextView tvType;
        }
    }

    /**
     * Returns the player to idle. It zeroes the elapsed time, cancels a pending download, stops
     * the 100 ms tick loop and a pending delayed start, stops playback and restores the play icon
     * and empty bar.
     */
    private void reset(){
        progress = 0;
        sec=0;
        mQihuaJni.CancelFile(downLoadId);
        downLoadId = 0;
        mHandler.removeCallbacksAndMessages(null);
        mRecorder.stopPlayback();
        audioImage.setImageResource(R.drawable.collect_audio_play);
        audioProgress.setProgress(progress);
    }

    /**
     * Percent = sec*100/(duration*1000), capped at 100; for example, a 5 s clip after 2500 ms
     * gives 250000/5000 = 50. The duration is read from sendremind, not from the field of the same
     * name.
     */
    private void setProgress() {
        int  defaultAudioDuration = Integer.valueOf(sendremind.audioduration);
        int rSec = defaultAudioDuration - sec/1000;
        int pro = (sec * 100) / (defaultAudioDuration * 1000);
        progress = pro>100?100:pro;
    }

    /**
     * Each message during state 2 adds 100 ms, updates the bar and posts the next message; once
     * the recorder leaves state 2 no new message is posted, so the loop ends.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (mRecorder.state()){
                case 2:
                    sec = sec+100;
                    setProgress();
                    mHandler.sendEmptyMessageDelayed(2,100);
                    audioImage.setImageResource(R.drawable.collect_audio_pause);
                    audioProgress.setProgress(progress);
                    break;
            }
        }
    };

    /**
     * State 0 returns the player to idle; state 2 starts the 100 ms tick loop.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 0:
                reset();
                break;
            case 2:
                mHandler.sendEmptyMessageDelayed(2, 100);
                break;
        }
    }

    @Override
    public void onError(int error) {
        reset();
    }

    public String getSeverUrl(String itemString) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        String str = mQihuaJni.GetFileServer("" + itemString);
        sb.append(str);
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and cancels a pending download before the activity goes away.
        reset();
        super.onDestroy();
        synchronized (mQihuaJni) {
            // The listener is cleared only while it is still an object of this class, so a
            // listener another screen set in the meantime stays.
            if (mQihuaJni.chatMessageListener != null && mQihuaJni.chatMessageListener.getClass().getSimpleName().equals("RemindDetailsActivity")) {
                mQihuaJni.chatMessageListener = null;
            }
        }
    }
}
