package com.ixvivik.qihua.components.update;

import java.io.File;

/**
 * Free-space check before the update package is downloaded.
 */
public class MemorySpaceCheck {

	/**
	 * Room needed for the update package.
	 */
	private static final long NEEDED_SPACE = 50L * 1024 * 1024;

	/**
	 * Whether the storage that would hold the file at this path has room for the package. The
	 * file need not exist; the free space is read from its nearest existing folder.
	 */
	public static boolean hasEnoughMemory(String filePath) {
		File dir = new File(filePath);
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		if (dir == null) {
			return false;
		}
		return dir.getUsableSpace() >= NEEDED_SPACE;
	}
}
