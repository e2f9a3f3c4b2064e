package com.ixvivik.qihua.listener;

/**
 * Tells the contacts list to reload after the directory changed (200208).
 */
public interface MyPhoneListJniListener {

	void RequseNewTeam();
}
