package com.ixvivik.qihua.utils;

import android.os.Environment;

import java.io.File;

/**
 * Root of the storage the app keeps its folders in (Constent.BasePath lives under it).
 */
public class EnvironmentStateUtils {

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
