/*
 * Shows a day's schedules as a vertical timeline, with one item_schedule_splash row per Schedule
 * holding the start time, subject, sender name and two icons. A selected day, set from outside,
 * decides through isScheduleOutOfDate whether each row is drawn in the gray past style or the blue
 * active style. In the active style, the state icon tells schedules the current user sent apart
 * from shared ones. Rows are recycled through a ViewHolder, so each bind resets every property it
 * styles.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleSplashAdapter extends BaseAdapter {
    private Context context;
    private List<Schedule> schedules;
    private LocalDate selectedDate;

    public ScheduleSplashAdapter(Context context,
                                 List<Schedule> schedules) {
        this.context = context;
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must not be null.
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_schedule_splash, null);
            holder.time = (TextView) view.findViewById(R.id.textview_schedule_item_time);
            holder.title = (TextView) view.findViewById(R.id.textview_schedule_item_title);
            holder.name = (TextView) view.findViewById(R.id.textview_schedule_item_name);
            holder.stateIcon = (ImageView) view.findViewById(R.id.imageview_schedule_item_state_icon);
            holder.typeIcon = (ImageView) view.findViewById(R.id.imageview_schedule_item_type_icon);
            holder.topLine = view.findViewById(R.id.view_schedule_item_top_line);
            holder.bottomLine = view.findViewById(R.id.view_schedule_item_bottom_line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Schedule enty = schedules.get(position);

        //只有第一项显示上方的竖线
        holder.topLine.setVisibility(View.GONE);
        // Hiding the line first and then showing it only for position 0 resets a recycled row that
        // was previously the first one.
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        // StartTime must follow the yyyy-MM-dd HH:mm:ss layout and have at least 16 characters.
        // Characters 11 to 15 are the HH:mm part, so a start of 09:30:00 shows 09:30, and a
        // shorter string throws StringIndexOutOfBoundsException.
        holder.time.setText(enty.StartTime.substring(11, 16));

        holder.title.setText(enty.Subject);
        holder.name.setText(enty.SendName);

        //如果日程过期，则使用灰色的样式
        if (isScheduleOutOfDate(enty.StartTime)) {
            // Both branches set the top line, bottom line, title color and state icon, so a
            // recycled row never keeps the colors of its previous schedule.
            holder.topLine.setBackgroundColor(context.getResources().getColor(R.color.normal_gray));
            holder.stateIcon.setImageResource(R.drawable.schedule_default);
            holder.bottomLine.setBackgroundColor(context.getResources().getColor(R.color.normal_gray));
            holder.title.setTextColor(context.getResources().getColor(R.color.normal_gray));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.cal_text_normal));
            holder.bottomLine.setBackgroundColor(context.getResources().getColor(R.color.qihua_blue_style));
            holder.topLine.setBackgroundColor(context.getResources().getColor(R.color.qihua_blue_style));
            // Compares the sender ID with the logged-in user's ID from the native QihuaJni
            // instance. A match shows the created icon; otherwise the shared icon is shown.
            if (enty.SendUserID == QihuaJni.getInstance(
                    QIhuaAPP.getInstance()).GetUserID()) {
                holder.stateIcon.setImageResource(R.drawable.schedule_create);
            } else {
                holder.stateIcon.setImageResource(R.drawable.schedule_shared);
            }
        }

        if (enty.isNotice) {
            holder.typeIcon.setImageResource(R.drawable.schedule_meeting);
        } else {
            holder.typeIcon.setImageResource(R.drawable.schedule_from_name);
        }

        return view;
    }

    class ViewHolder {
        ImageView stateIcon;
        TextView time, title, name;
        View topLine, bottomLine;
        ImageView typeIcon;
    }


    /**
     * Decides by day first. With no selected date nothing is past, a day before today makes every
     * schedule past, and a day after today makes none past. Only for today is the start time
     * compared with the current time.
     */
    private boolean isScheduleOutOfDate(String startTime) {
        if (selectedDate == null) {
            return false;
        }
        if (selectedDate.isBefore(LocalDate.now())) {
            return true;
        } else if (selectedDate.isAfter(LocalDate.now())) {
            return false;
        } else {
            boolean isOutDate = false;
            if (!TextUtils.isEmpty(startTime)) {
                String date = "yyyy-MM-dd HH:mm:ss";
                // The current time is formatted in the same pattern as StartTime, so both strings
                // go through ScheduleConfig.getTime the same way. A start strictly earlier than
                // now is past: at 09:15, a start of 08:00:00 is past while 10:00:00 is not. An
                // empty start time counts as not past.
                String currentTime = new SimpleDateFormat(date).format(new Date());
                long startDate = ScheduleConfig.getTime(startTime);
                long currentDate = ScheduleConfig.getTime(currentTime);
                isOutDate = startDate < currentDate;
            }
            return isOutDate;
        }
    }

    /**
     * getView reads selectedDate on every bind, so the new date affects only rows bound after this
     * call.
     */
    public void setSelectedDate(LocalDate date) {
        this.selectedDate = date;
    }

    public LocalDate getSelectedDate() {
        return selectedDate;
    }
}
