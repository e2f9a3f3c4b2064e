package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 手机通讯录联系人的一个号码。
 */
public class PhoneNumber implements Serializable {

	public String number;
	public boolean isChecked;

	public PhoneNumber(String number, boolean isChecked) {
		this.number = number;
		this.isChecked = isChecked;
	}
}
