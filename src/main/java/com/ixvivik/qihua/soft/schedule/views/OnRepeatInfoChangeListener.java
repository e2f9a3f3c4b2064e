/*
 * Callback the repeat views use to report their updated summary text.
 */
package com.ixvivik.qihua.soft.schedule.views;

/**
 * 重复信息改变监听
 *
 */
public interface OnRepeatInfoChangeListener {

	void onRepeatInfoChange(String repeatInfo);
}
