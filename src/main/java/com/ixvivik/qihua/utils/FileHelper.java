package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static file helpers on paths.
 */
public class FileHelper {

	/**
	 * Whether a file or folder exists at the path; an empty or null path gives false.
	 */
	public static boolean checkFileExists(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * Creates the folder and its parents if missing.
	 */
	public static void creatDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Copies the file, replacing the target and creating its folder. A missing source throws;
	 * other IO errors are printed.
	 */
	public static void copyFile(String srcPath, String destPath) throws FileNotFoundException {
		InputStream in = new FileInputStream(srcPath);
		OutputStream out = null;
		try {
			File destFile = new File(destPath);
			if (destFile.getParentFile() != null) {
				destFile.getParentFile().mkdirs();
			}
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Deletes the folder with everything in it (or the file).
	 */
	public static void deleteFileDirectory(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFileDirectory(child);
				}
			}
		}
		file.delete();
	}
}
