/*
 * Lists the strings of a string-array resource, each with a check box, in single- or multi-choice
 * mode. Selection lives in checkedIds as zero-based positions stored as strings. Every check box
 * click goes to setCheckedChange or setMultiCheckedChange, and then notifyDataSetChanged rebinds
 * all boxes from that list. checkedId and restoreRepeatInfo set the selection from outside, and
 * the registered listener receives checkedIds itself, not a copy, after changes.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleCheckAdapter extends BaseAdapter {
    private Context context;
    private String[] arrays;
    private boolean multiChecked = false;
    /**
     * Checked positions as strings; for example, position 2 is stored as "2".
     */
    private List<String> checkedIds = new ArrayList<>();
    private OnScheduleCheckChangedListener onScheduleCheckChangedListener;

    public ScheduleCheckAdapter(Context context, int resId) {
        this(context, resId, false);
    }

    public ScheduleCheckAdapter(Context context, int resId, boolean multi) {
        this.context = context;
        multiChecked = multi;
        arrays = context.getResources().getStringArray(resId);
    }

    public void setOnCheckStateChangedListener(OnScheduleCheckChangedListener onScheduleCheckChangedListener) {
        this.onScheduleCheckChangedListener = onScheduleCheckChangedListener;
    }

    @Override
    public int getCount() {
        return arrays.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the array string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_repeat, null);
            holder.repeatName = (TextView) convertView.findViewById(R.id.textview_repeat_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_repeat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.repeatName.setText(arrays[position]);
        // Rebound from checkedIds on every call, since a reused view may carry another row's check
        // state.
        holder.checkBox.setChecked(checkedIds.contains(position + ""));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                if (multiChecked) {
                    setMultiCheckedChange(isChecked, position + "");
                } else {
                    setCheckedChange(position + "");
                }

                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView repeatName;
        CheckBox checkBox;
    }

    /**
     * Appends the id without checking for an existing entry, then notifies the listener and
     * redraws.
     */
    public void checkedId(int id) {
        checkedIds.add(id + "");
        if (onScheduleCheckChangedListener != null) {
            onScheduleCheckChangedListener.onCheckChange(checkedIds);
        }
        notifyDataSetChanged();
    }

    private void setMultiCheckedChange(boolean isChecked, String id) {
        if (isChecked) {
            checkedIds.add(id);
        } else {
            // id is a String, so this is remove(Object): it drops the first equal entry, not the
            // element at an index.
            checkedIds.remove(id);
        }
        if (onScheduleCheckChangedListener != null) {
            onScheduleCheckChangedListener.onCheckChange(checkedIds);
        }
    }

    private void setCheckedChange(String id) {
        // change is true only when id was not already selected. For example, with ["2"], a tap on
        // row 2 leaves the list as ["2"] and skips the callback, and the redraw re-checks the box
        // the click just cleared.
        boolean change = checkedIds != null ? (!checkedIds.contains(id)) : false;
        checkedIds.clear();
        checkedIds.add(id);
        if (onScheduleCheckChangedListener != null && change) {
            onScheduleCheckChangedListener.onCheckChange(checkedIds);
        }
    }

    public void restoreRepeatInfo(String repeat) {
        // repeat holds one-based, comma-separated numbers; for example, "1,3" becomes ["0","2"]. A
        // token that is not an integer makes Integer.valueOf throw NumberFormatException.
        String[] array = repeat.split(",");
        checkedIds.clear();
        for (String string : array) {
            checkedIds.add((Integer.valueOf(string) - 1) + "");
        }
        notifyDataSetChanged();
        if (onScheduleCheckChangedListener != null) {
            onScheduleCheckChangedListener.onCheckChange(checkedIds);
        }
    }

    public interface OnScheduleCheckChangedListener {
        public void onCheckChange(List<String> checkId);
    }
}
