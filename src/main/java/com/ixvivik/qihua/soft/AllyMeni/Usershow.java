/*
 * Holds one showcased member's name, company, duty, industry, picture and link; the class is
 * Serializable.
 */
package com.ixvivik.qihua.soft.AllyMeni;

import java.io.Serializable;

/**
 * 盟友风采中的一位。
 */
public class Usershow implements Serializable {

	public String username;
	public String compname;
	public String duty;
	public String industryname;
	public String pictrue;
	public String url;
}
