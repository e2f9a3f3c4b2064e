/*
 * Reports a conference state change with its type, sponsor and name.
 */
package com.ixvivik.qihua.listener;

/**
 * Conference state change (100409).
 */
public interface MeettConfLitener {

	void MeettConf(int msgID, int Status, int conf_type, String ConfTermID, String Sponsor, String ConfName);
}
