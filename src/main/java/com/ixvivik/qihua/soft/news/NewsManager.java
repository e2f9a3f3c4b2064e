/*
 * Publishes a NewsVo or saves it as a draft through QihuaJni. The steps are: check connectivity,
 * create the message, mark it as a draft if asked, upload every image, then send. A failure at any
 * step shows a Toast and returns false.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.widget.Toast;

import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

import java.util.ArrayList;

public class NewsManager {
	private Context context;
    private QihuaJni mQihuaJni;
    /**
     * This is the message id from the last CreateMsgNews. sendImg reads it, so it must be set
     * before sendImg runs.
     */
    private int notifyID = 0;
	public NewsManager(Context context, QihuaJni mQihuaJni) {
		// The application context is kept, so the manager holds no Activity.
		this.context = context.getApplicationContext();
		this.mQihuaJni = mQihuaJni;
	}

	/**
	 * 发送新闻
	 */
	public boolean sendNews(NewsVo news) {
		return sendNews(news, false);
	}


	/**
	 * 保存草稿
	 */
	public boolean setDraft(NewsVo news) {
		return sendNews(news, true);
	}


	/**
	 * 发送新闻（真正的逻辑部分）
	 * @param news 要发的信息
	 * @param isDraft 是设置草稿
	 */
	private boolean sendNews(NewsVo news, boolean isDraft) {
		// With no connection the method returns false before any native call.
		boolean isConn = ConUtil.isConn(context);
		if (!isConn) {
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		// A false result covers both a failed image upload and SendMsgNews returning 0.
		boolean result = false;
		//创建需要发送的新闻
		notifyID = mQihuaJni.CreateMsgNews(news.Subject,
				news.Summary,
				news.isHuifu,
				news.isZan,
				news.toptime,
				news.Type);
		//保存草稿时先设置草稿状态
		if (isDraft) {
			// The draft flag is set before uploading and sending, so the draft goes through the
			// same send path.
			mQihuaJni.SetDraft(notifyID);
		}
		//发送图片
		boolean sendImgSuccess = sendImg(news);
		if (!sendImgSuccess) {
			if (isDraft)
				Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		//发送新闻
		if (0 == mQihuaJni.SendMsgNews(notifyID)) {
			if (isDraft)
				Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 发送图片到服务器上
	 */
	private boolean sendImg(NewsVo news) {

		ArrayList<String> imgPaths = news.imgPaths;
		boolean success = true;
		// With no images this returns true. Every image is attempted even after one fails, and any
		// 0 result makes the whole upload fail.
		if (imgPaths != null && news.imgPaths.size() > 0) {
			success = true;
			for (int i = 0; i < news.imgPaths.size(); i++) {
				int sendImgResult = mQihuaJni.AddPictrueFile(notifyID, news.imgPaths.get(i));
				//只要有一张没有发送成功，就是失败
				if (sendImgResult == 0) {
					success = false;
				}
			}
		}
		return success;
	}
}
