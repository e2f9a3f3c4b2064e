/*
 * Provides reminder helpers built around a bundled default sound and around reminder times.
 * copyDefaultAudio copies the sound from the app assets into the reminder audio directory once,
 * and the duration methods measure that file, or any given file, through MediaPlayer.
 * fortmatRemindTime turns a lead-time label and an event start into the time string at which a
 * reminder is sent.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvivik.qihua.utils.Constent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindManager {

    /**
     * The asset and the copied file share this name, which is how getDefaultAudioPath finds the
     * copy.
     */
    private final static String DEFAULT_AUDIO_NAME = "remind_default_audio_3.0.mp3";
    private Context context;

    public RemindManager(Context context) {
        this.context = context;
    }

    public static String getDefaultAudioPath() {
        return Constent.DEFAULT_REMIND_AUDIO + DEFAULT_AUDIO_NAME;
    }

    public void copyDefaultAudio() {
        // Skips the copy when the target file already exists.
        if (new File(getDefaultAudioPath()).exists()) {
            return;
        }
        try {
            File file = new File(Constent.DEFAULT_REMIND_AUDIO);
            if (!file.exists()) {
                file.mkdirs();
            }
            InputStream is = context.getAssets().open(DEFAULT_AUDIO_NAME);
            FileOutputStream fos = new FileOutputStream(getDefaultAudioPath());
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file, so the existence check does not accept it on the next
            // call.
            new File(getDefaultAudioPath()).delete();
        }
    }

    /**
     * Labels are matched exactly. Send-now gives "0". Each lead-time label subtracts its offset,
     * so a start of 14:00:00 with the 30-minute label gives 13:30:00 the same day. The at-event
     * label returns the start unchanged. Any other label is taken as a time without seconds and
     * gets ":00" appended.
     */
    public String fortmatRemindTime(String type, String startTime) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long minute = 60 * 1000;
        long hour = 60 * minute;
        long day = 24 * hour;
        long longTime = 0;
        try {
            // An empty start leaves longTime at 0, so the offsets are taken from the epoch.
            if (!TextUtils.isEmpty(startTime)){
                longTime = timeFormat.parse(startTime).getTime();
            }
            if (type.equals("立即发送")) {
                return "0";
            } else if (type.equals("提前15分钟")) {
                return timeFormat.format(new Date(longTime - 15 * minute));
            } else if (type.equals("提前30分钟")) {
                return timeFormat.format(new Date(longTime - 30 * minute));
            } else if (type.equals("提前2小时")) {
                return timeFormat.format(new Date(longTime - 2 * hour));
            } else if (type.equals("提前4小时")) {
                return timeFormat.format(new Date(longTime - 4 * hour));
            } else if (type.equals("提前1天")) {
                return timeFormat.format(new Date(longTime - day));
            } else if (type.equals("提前2天")) {
                return timeFormat.format(new Date(longTime - 2 * day));
            } else if (type.equals("事件发生时")) {
                return startTime;
            } else {
                return type + ":00";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable start gives an empty string.
            return "";
        }
    }

    public int getAudioDuration(Context context, File file) {
        MediaPlayer mp = MediaPlayer.create(context,
                Uri.fromFile(file));
        // create returns null when the file cannot be prepared for playback; that case is reported
        // as 0 seconds.
        if (mp == null) {
            return 0;
        }
        int duration = mp.getDuration();
        // Converts milliseconds to whole seconds, truncating: 2500 ms gives 2.
        duration /= 1000;
        mp.release();
        return duration;
    }

    public int getAudioDuration(Context context) {
        File file = new File(getDefaultAudioPath());
        if (file.exists()) {
            return getAudioDuration(context, file);
        } else {
            return 0;
        }
    }
}
