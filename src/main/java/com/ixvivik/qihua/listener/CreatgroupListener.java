package com.ixvivik.qihua.listener;

/**
 * Result of creating a discussion group (200202).
 */
public interface CreatgroupListener {

	void statuas(int succeed, String mes);
}
