// Stand-in for the Mi Push SDK logger interface (com.xiaomi.channel.commonutils.logger); only the
// members this app calls.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
