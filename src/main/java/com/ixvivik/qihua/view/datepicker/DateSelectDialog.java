/*
 * Shows an AlertDialog that hosts the date picker layout, titles it with the picked date, and
 * reports the outcome through DatePickerCallBack. The picker is seeded from the given string when
 * that string is non-empty; otherwise it keeps the current time it set up itself. OK passes true
 * with the first ten characters of the picked value, the "yyyy-MM-dd" part; Cancel passes false
 * and null, and both buttons dismiss the dialog first.
 */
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

public class DateSelectDialog {


    public void showPickerView(Context context, String date, final DatePickerCallBack datePickerCallBack) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();  //这里获取了dialog的window属性；
        window.setContentView(R.layout.date_select_dialog);
        WindowManager.LayoutParams lp = window.getAttributes(); //获取对话框当前的参数值；
        // This 85% share is the same base DatePickerView uses to size its columns, so the pickers
        // fit the dialog.
        lp.width = (int) (ToolUtils.getScreenWidth(context) * 0.85);   //宽度设置为全屏的85%
        window.setAttributes(lp);
        final TextView okButton = (TextView) window.findViewById(R.id.alertDialog_ok);
        final TextView alertDialog_title = (TextView) window.findViewById(R.id.alertDialog_title);
        final TextView cancelButton = (TextView) window.findViewById(R.id.alertDialog_cancel);
        final DatePickerView datePickerView = (DatePickerView) window.findViewById(R.id.datePickerView);
        // A null or empty date leaves the picker on its own rounded current time; a non-empty one
        // must match "yyyy-MM-dd HH:mm".
        if (!TextUtils.isEmpty(date)) {
            datePickerView.setDate(date);
        }
        // The first ten characters keep only the date, e.g. "2024-03-05" from "2024-03-05 14:10".
        alertDialog_title.setText(datePickerView.getCurrentDate().substring(0, 10));
        datePickerView.setOnDateChangeListener(new DatePickerView.OnDateChangeListener() {
            @Override
            public void onDateChange(String date) {
                // Re-reads the picker rather than using the argument; both come from
                // getCurrentDate.
                alertDialog_title.setText(datePickerView.getCurrentDate().substring(0, 10));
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
                    datePickerCallBack.onCallBack(true, datePickerView.getCurrentDate().substring(0, 10));
                }
            }
        });

    }


    public void showPickerView(Context context) {
        // With no date and no callback the dialog only shows a date; both buttons skip the null
        // callback.
        showPickerView(context, null, null);
    }

    public void showPickerView(Context context, DatePickerCallBack datePickerCallBack) {
        showPickerView(context, null, datePickerCallBack);
    }

    public interface DatePickerCallBack {
        void onCallBack(boolean isSure, String time);
    }
}
