package com.ixvivik.qihua.view.datepicker;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class QihuaDatePickerDialog {
    public interface DatePickerCallBack { void onCallBack(boolean isOK, String date); void clearCallBack(); }
    public QihuaDatePickerDialog(boolean p0) { }
    public QihuaDatePickerDialog() { }
    public void showPickerView(android.content.Context p0, String p1, com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog.DatePickerCallBack p2) {  }
}
