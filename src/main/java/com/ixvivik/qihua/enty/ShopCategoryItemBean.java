package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 商城分类。
 */
public class ShopCategoryItemBean implements Serializable {

	private String mallclassification_name;
	private String mallclassification_img;

	public String getMallclassification_name() {
		return mallclassification_name;
	}

	public String getMallclassification_img() {
		return mallclassification_img;
	}
}
