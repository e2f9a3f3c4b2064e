/*
 * Copies an image file into a fixed folder on external storage, which the constructor creates if
 * needed. It then registers the image with the MediaStore and broadcasts a media-scan request for
 * the copy.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class SaveImageToGalleryUtil {

	private String SCAN_PATH;
	private String GALLERY="/qihua/gallery/云信通/";
	
	private Context context;
	
	
	
	public SaveImageToGalleryUtil(Context context){
		this.context=context;
		// The folder path ends with "/", so destFileName is appended directly to form the target
		// path.
		SCAN_PATH=Environment.getExternalStorageDirectory().toString() + GALLERY;
		
		File f = new File(SCAN_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	public void saveToGallery(String sourceFilePath,String destFileName){
		// An empty source path does nothing; a source file that does not exist is also skipped
		// silently.
		if (TextUtils.isEmpty(sourceFilePath)) {
			return;
		}
		String destFile=SCAN_PATH+destFileName;
		
		
		File source=new File(sourceFilePath);
		if (source.exists()) {//源文件必须存在
			File dest=new File(destFile);
			// A file with the same name and the same length is treated as already saved, and
			// nothing is copied. A file with the same name but a different length is kept, and the
			// copy goes to "temp-<millis>-<name>" instead.
			if (dest.exists()) {
				if (dest.length()==source.length()) {
					//内容大小一样
					return;
				}else{
					//一样的文件名必须不存在的
					destFile=SCAN_PATH+"temp-"+System.currentTimeMillis()+"-"+destFileName;
				}
			}
			
			try {
				FileHelper.copyFile(sourceFilePath, destFile);
				// insertImage reads the image from the source path and receives the destination
				// path as its name argument.
				MediaStore.Images.Media.insertImage(context.getContentResolver(), source.getAbsolutePath(), destFile, null);
				Uri uri=Uri.parse("file://" + destFile);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
}
