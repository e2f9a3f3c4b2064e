/*
 * Fetches URLs over HTTP. download(String) reads a text response into one string.
 * download(listener, ...) saves a response to a file under external storage via FileUtils and
 * reports through the listener. Listener codes: 0 with the content length (uncompressed responses
 * only), 1 with bytes written so far, 2 on completion. The url field is overwritten by every call.
 */
package com.ixvivik.qihua.utils;

import android.util.Log;

import com.ixvivik.qihua.listener.DownloaderLietener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpDownloader {
	private URL url = null;

	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {

			url = new URL(urlStr);
			HttpURLConnection huc = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(
					huc.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				// readLine strips line endings, so lines are joined with no separator. On error,
				// whatever was read so far, possibly an empty string, is returned.
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			Log.e("url", "url -> MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("io", "HttpURLConnection -> IOException");
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null)
					buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public int download(DownloaderLietener downlistener, String urlStr,
			String path, String fileName) {

		FileUtils fileUtils = new FileUtils();
		// An existing file counts as done: message 2 is sent and 1 is returned without any network
		// access. Otherwise 0 means saved and -1 means writing failed.
		if (fileUtils.isFileExist(path + fileName)) {
			downlistener.HttpDownLoaderMsg(2, 0);
			return 1;
		} else {
			InputStream input = null;
			try {
				input = getInputStreamFromUrl(downlistener, urlStr);
			} catch (IOException e) {
				// If connecting fails, input stays null and is still passed on to
				// writeToSDFromInput.
				e.printStackTrace();
			}
			File resultFile = fileUtils.writeToSDFromInput(downlistener, path,
					fileName, input);
			if (resultFile == null)
				return -1;
			return 0;

		}
	}

	public InputStream getInputStreamFromUrl(DownloaderLietener downlistener,
			String urlStr) throws IOException {
		InputStream inputStream = null;

		url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		// POST with output enabled is used even though no request body is written.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);

		// 设置返回的数据使用GZIP压缩
		conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
		conn.connect();

		String zip = conn.getContentEncoding();// 获得返回的压缩类型
		// Compressed bodies are unwrapped here. For them no length message is sent, since the
		// header length counts compressed bytes.
		if (null != zip && !"".equals(zip) && zip.equals("gzip")) {
			inputStream = new GZIPInputStream(conn.getInputStream());
		} else if ("deflate".equals(zip)) {
			inputStream = new InflaterInputStream(conn.getInputStream());
		} else {
			inputStream = conn.getInputStream();
			// getContentLength gives -1 when the server sends no length.
			downlistener.HttpDownLoaderMsg(0, conn.getContentLength());
		}
		return inputStream;
	}
}
