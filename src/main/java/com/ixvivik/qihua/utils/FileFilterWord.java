package com.ixvivik.qihua.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets through readable, visible folders (to be searched further) and Word documents.
 */
public class FileFilterWord implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.isHidden()) {
			return false;
		}
		if (file.isDirectory()) {
			return file.canRead();
		}
		String name = file.getName().toLowerCase();
		return name.endsWith(".doc") || name.endsWith(".docx");
	}
}
