package com.ixvivik.qihua.listener;

/**
 * Result of an HTTP download.
 */
public interface DownloaderLietener {

	void HttpDownLoaderMsg(int result, int ID);
}
