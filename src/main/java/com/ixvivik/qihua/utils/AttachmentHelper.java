/*
 * Tells whether the file at a path is larger, in megabytes, than the limit the native layer
 * reports. A limit of 0 or an empty path never counts as too large.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.jni.QihuaJni;

import java.io.File;

public class AttachmentHelper {
	public static boolean isFileOutOfSize(QihuaJni qihuaJni, String path) {
		float fileSize = 0;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			float size = file.length();
			fileSize = size / 1024 / 1024;
		}

		long maxSize = qihuaJni.GetMaxFileSize();
		if (maxSize != 0 && fileSize > maxSize) {
			return true;
		}
		return false;
	}
}
