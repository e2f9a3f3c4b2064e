/*
 * Builds paths by joining the external storage root with names given by the caller. It creates
 * files and directories there, copies a stream into a file while reporting progress to a listener,
 * and collects document files from directory trees into a list. SDPATH is set once in the
 * constructor. createSdFile, createSDDir and isFileExist prepend it with no separator, so their
 * names should begin with "/". writeToSDFromInput creates the directory, then the file, then
 * copies into it. The two static scanners recurse through directories and append Document objects
 * to the list the caller passes in.
 */
package com.ixvivik.qihua.utils;

import android.os.Environment;

import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.listener.DownloaderLietener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils {
	/**
	 * External storage root as a string, taken from the File's toString; no trailing separator is
	 * added.
	 */
	private String SDPATH;

	public FileUtils() {
		// 得到当前外部存储设备的目录
		SDPATH = Environment.getExternalStorageDirectory() + "";
	}

	public String Path() {

		return SDPATH;

	}

	/**
	 * 在SD卡上创建文件
	 */
	public File createSdFile(String fileName) {
		// Plain concatenation: with a root of "/sd", the name "a.txt" gives "/sda.txt", so callers
		// pass "/a.txt".
		File file = new File(SDPATH + fileName);
		try {
			// The boolean result is ignored, so an already existing file is returned unchanged. An
			// IOException, such as a missing parent directory, is only printed and the File is
			// still returned.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public File createSDDir(String dir) {

		File dirFile = new File(SDPATH + dir);
		// The mkdirs result is ignored; the File is returned whether or not the directories were
		// made.
		dirFile.mkdirs();
		return dirFile;
	}

	/**
	 * 判断文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 判断文件是否存在
	 */
	public boolean isFilePathExist(String fileDir) {
		// Unlike isFileExist, this takes a full path and does not prepend SDPATH.
		File file = new File(fileDir);
		return file.exists();
	}

	/**
	 * 将一个InoutStream里面的数据写入到SD卡中
	 */
	public File writeToSDFromInput(DownloaderLietener downlistener,
			String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// The directory has to exist before createNewFile can succeed. path and fileName are
			// joined directly, so path should end with "/".
			createSDDir(path);
			file = createSdFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len = 0;
			int countSize=0;
            // Copies in chunks of up to 4096 bytes; countSize is the running byte total, e.g.
            // 4096, 8192, then 9000 for a 9000-byte stream.
            while((len=input.read(buffer))!=-1){        
                   countSize=countSize+len;
                   output.write(buffer, 0, len);
                   // Message 1 is sent once per chunk with the total written so far; downlistener
                   // must be non-null.
                   downlistener.HttpDownLoaderMsg(1, countSize);
            }
            
            output.flush();
		} catch (FileNotFoundException e) {

			// file stays non-null on this path, so the completion message below is still sent.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
			if (file != null)
				file.delete();
			// A null return is how callers detect failure; HttpDownloader.download turns it into
			// -1.
			file = null;
		} finally {
			try {
				// Only the output stream is closed here; the input stream stays owned by the
				// caller.
				if (output != null)
					output.close(); 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If reading or writing fails, the partial file is deleted, message 2 is not sent and null is
		// returned.
		if (file != null)
			downlistener.HttpDownLoaderMsg(2, 0);
		return file;

	}

	public static String UrlFileName(String Url) {

		return Url!=null?Url.substring(Url.lastIndexOf("/") + 1):Url;

	}
	
	public static void searchShareDocumentFile(File file,ArrayList<Document> listdocument){
	    if(file!=null && file.exists() && file.isDirectory()){
	        File [] files=null;
	        try {
	            files=file.listFiles();
                if(files!=null && files.length>0){
                    for(File sfile:files){
                        if(sfile.isDirectory()){
                            // Recurses only into readable subdirectories; unreadable ones are
                            // skipped silently.
                            if(sfile.canRead())
                                searchShareDocumentFile(sfile, listdocument);
                        }else{
                            try {
                                String filename=sfile.getName().toLowerCase();
                                String lastfix=null;
                                if(filename.contains(".")){
                                    // The extension comes after the last dot of the lowercased
                                    // name: "Report.v2.PDF" gives "pdf". Names without a dot leave
                                    // lastfix null and are skipped.
                                    lastfix=filename.substring(filename.lastIndexOf(".")+1, filename.length());
                                }
                                if(lastfix!=null && (lastfix.equals("doc") || lastfix.equals("docx") || lastfix.equals("ppt") || lastfix.equals("pptx")
                                        || lastfix.equals("xls") || lastfix.equals("xlsx") || lastfix.equals("pdf") || lastfix.equals("txt") )){
                                    Document document=new Document();
                                    // fileName keeps its original case, while fileType is the
                                    // lowercased extension.
                                    document.fileName=sfile.getName();
                                    document.filePath=sfile.getAbsolutePath();
                                    document.fileSize=sfile.length();
                                    document.fileType=lastfix;
                                    listdocument.add(document);
                                }
                            } catch (Exception e) {
                                // A failure on one file is printed and the loop goes on to the
                                // next entry.
                                e.printStackTrace();
                            }
                            
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
	    }
	    FileFilter filefilter=new FileFilter(){

            @Override
            public boolean accept(File file) {
                return false;
            }
	        
	    };
	}
	
	public static void getAllFilePath(String filePath,ArrayList<Document> listdocument){
	    File path = new File(filePath);
        // Only entries accepted by FileFilterWord are listed, so a subdirectory is descended only
        // if the filter accepts it. listFiles returns null for a non-directory or an I/O error,
        // and then nothing is added.
        File[] files = path.listFiles(new FileFilterWord());
        if (files == null)
            return;
 
        for (int i = 0 ;i < files.length ; i++){
              if(files[i].isDirectory())
            	  getAllFilePath(files[i].getPath(), listdocument);
              else{
            	  Document document = new Document();
                  document.fileName = files[i].getName();
                  document.filePath = files[i].getAbsolutePath();
                  document.fileSize = files[i].length();
                  // Unlike searchShareDocumentFile, this records the modification time, and it
                  // sets fileType to "doc" whatever the real extension is.
                  document.lastmodified = files[i].lastModified();
                  document.fileType = "doc";
                  listdocument.add(document);
            	  
              }
	    }
    }
}
