package com.ixvivik.qihua.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files: video covers and the reduced preview sent with a chat picture.
 */
public class BitmapUtils {

	/**
	 * Saves the bitmap as a JPEG, creating the folder.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		boolean written = false;
		try {
			out = new FileOutputStream(file);
			written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			written = false;
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					written = false;
					e.printStackTrace();
				}
			}
		}
		if (!written) {
			file.delete();
		}
	}

	/**
	 * Writes a preview of the picture at srcPath to thumbPath, scaled so that its longer side is
	 * at most maxSide pixels. Returns thumbPath, or null when the picture cannot be read or the
	 * preview cannot be written.
	 */
	public static String getThumbUploadPath(String srcPath, String thumbPath, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (longer / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		saveBitmap(bitmap, thumbPath);
		bitmap.recycle();
		if (!new File(thumbPath).isFile()) {
			return null;
		}
		return thumbPath;
	}
}
