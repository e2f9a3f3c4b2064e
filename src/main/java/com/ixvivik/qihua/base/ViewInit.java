/*
 * Declares the four setup hooks the base activity and fragment call.
 */
package com.ixvivik.qihua.base;

public interface ViewInit {
	void initViewFromXML();

	void initData();

	void fillView();

	void initListener();
}
