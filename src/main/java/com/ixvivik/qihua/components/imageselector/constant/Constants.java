/*
 * Keys for intent extras and a result code, shared by the image selector screens.
 */
package com.ixvivik.qihua.components.imageselector.constant;

/**
 * 
 * 描述:提供一些公用的常量
 */
public interface Constants {
	static final String MAX_SELECT_COUNT = "max_select_count";

	/**
	 * 是否单选
	 */
	static final String IS_SINGLE = "is_single";
	
	static final String IS_CONFIRM = "is_confirm";

    static final String POSITION = "position";

    static final String IS_YUANTU = "yuantu";

	static final int RESULT_CODE = 18;
}
