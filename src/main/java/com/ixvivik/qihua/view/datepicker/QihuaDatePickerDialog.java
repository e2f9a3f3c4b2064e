package com.ixvivik.qihua.view.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;

/**
 * Date and time picker dialog ("yyyy-MM-dd HH:mm"). It works like DateSelectDialog, but returns
 * the hour and minute as well: the wheels pick the day, hour and minute, and the arrows beside
 * the title ("2024年03月") change the month. A clearable dialog has a third button, 清空, that
 * reports through clearCallBack so the caller can empty its field.
 */
public class QihuaDatePickerDialog {
    private final boolean clearable;

    public QihuaDatePickerDialog() {
        this(false);
    }

    /**
     * @param clearable whether the dialog offers the 清空 button
     */
    public QihuaDatePickerDialog(boolean clearable) {
        this.clearable = clearable;
    }

    /**
     * @param date the starting value, "yyyy-MM-dd HH:mm"; null or empty starts at the current time
     *             rounded up to 5 minutes
     */
    public void showPickerView(Context context, String date, final DatePickerCallBack datePickerCallBack) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Shown before the content is set, since AlertDialog installs its own layout when first
        // shown.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.qihua_date_picker_dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The 85% width that DatePickerView uses to size its columns.
        lp.width = (int) (ToolUtils.getScreenWidth(context) * 0.85);
        window.setAttributes(lp);
        final TextView titleView = (TextView) window.findViewById(R.id.alertDialog_title);
        TextView okButton = (TextView) window.findViewById(R.id.alertDialog_ok);
        TextView cancelButton = (TextView) window.findViewById(R.id.alertDialog_cancel);
        TextView clearButton = (TextView) window.findViewById(R.id.alertDialog_clear);
        final DatePickerView datePickerView = (DatePickerView) window.findViewById(R.id.datePickerView);
        // A value that is not a full date and time (a placeholder text) starts at the current
        // time.
        if (!TextUtils.isEmpty(date) && date.length() >= 16 && Character.isDigit(date.charAt(0))) {
            datePickerView.setDate(date);
        }
        titleView.setText(datePickerView.getYearAndMonth());
        datePickerView.setOnDateChangeListener(new DatePickerView.OnDateChangeListener() {
            @Override
            public void onDateChange(String date) {
                titleView.setText(datePickerView.getYearAndMonth());
            }
        });
        window.findViewById(R.id.alertDialog_pre_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerView.preMonth();
                titleView.setText(datePickerView.getYearAndMonth());
            }
        });
        window.findViewById(R.id.alertDialog_next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerView.nextMonth();
                titleView.setText(datePickerView.getYearAndMonth());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (datePickerCallBack != null) {
                    datePickerCallBack.onCallBack(false, null);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (datePickerCallBack != null) {
                    datePickerCallBack.onCallBack(true, datePickerView.getCurrentDate());
                }
            }
        });
        if (clearable) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (datePickerCallBack != null) {
                        datePickerCallBack.clearCallBack();
                    }
                }
            });
        }
    }

    public interface DatePickerCallBack {
        /**
         * @param isOK true for 确定, with date the chosen "yyyy-MM-dd HH:mm"; false for 取消, with
         *             date null
         */
        void onCallBack(boolean isOK, String date);

        /**
         * 清空 was pressed.
         */
        void clearCallBack();
    }
}
