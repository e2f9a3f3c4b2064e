/*
 * Downloads a message file through QihuaJni.GetMsgFile into a local path while a non-cancelable
 * progress dialog is shown, then opens the file with Utility.OpenFile. The constructor registers
 * this object as the native layer's chatMessageListener, so progress arrives through
 * GetMessageFileProgress and is posted to the supplied Handler. When progress reaches 1000 the
 * dialog closes, the local path may be saved through DBSevice, and the file is opened. release
 * cancels any running download and unregisters the listener.
 */
package com.ixvivik.qihua.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.ChatMessageListener;

import java.io.File;

/**
 * 根据接口名称加载文件并显示进度 并在加载完成后尝试打开文件
 * 
 */
public class LoadFileUtil implements ChatMessageListener {
	private Companyfile companyfile;
	private Context context;
	private QihuaJni mQihuaJni;
	private DBSevice dbSevice;
	private AlertDialog alertDialog;
	private String path;
	/**
	 * -1 means no download has started. Progress callbacks whose id differs from this value are
	 * ignored.
	 */
	private int loadFileId = -1;
	private boolean downloadComplete = false;
	private ProgressBar fileProgress;
	private Button fileCancel;
	private int type = 0;// 判断文件是不是语音
	private Handler handler;
	/**
	 * Besides voice downloads (type 1), a saveType of 100 also skips the database update on
	 * completion.
	 */
	private int saveType;//100:信息头

	/**
	 * Replacing the listener here stops this object from receiving progress callbacks.
	 */
	public void setChatMessageListener(ChatMessageListener listener) {
		mQihuaJni.chatMessageListener = listener;
	}

	/**
	 * @param context
	 *            代码上下文数据
	 * @param mQihuaJni
	 *            接口数据
	 * @param dbSevice
	 *            更新文件状态时需要更新数据库
	 */
	public LoadFileUtil(Context context, QihuaJni mQihuaJni,
			DBSevice dbSevice, Handler handler, int saveType) {
		super();
		this.context = context;
		this.mQihuaJni = mQihuaJni;
		this.dbSevice = dbSevice;
		this.handler = handler;
		// The native object holds one listener, so the most recently built LoadFileUtil receives
		// the callbacks.
		this.mQihuaJni.chatMessageListener = this;
		this.saveType = saveType;
	}

	public void loadFile(Companyfile companyfile, String path) {
		this.path = path;
		this.companyfile = companyfile;
		// If no local path is recorded, the file is always downloaded. An existing file at the
		// target gets a timestamped path instead of being overwritten.
		if (TextUtils.isEmpty(companyfile.localpath)) {
			File file = new File(this.path);
			if (file.exists()) {
				this.path = Utility.addTimestampToPath(this.path);
			}
			showOpenFileDialog();
			loadFileId = mQihuaJni.GetMsgFile(companyfile.filepath, this.path,
					1);
		} else {
			// If a local path is known but nothing exists at the given path, the file is
			// downloaded again. If it exists, it is opened directly.
			if (!canOpenFile(this.path)) {
				showOpenFileDialog();
				loadFileId = mQihuaJni.GetMsgFile(companyfile.filepath,
						this.path, 1);
			}
		}
	}

	public void loadFile(int type, String filepath, String path) {
		this.path = path;
		this.type = type;
		// Only type 1 with both paths non-empty is handled; any other call does nothing.
		if (type == 1&& !TextUtils.isEmpty(path)&&!TextUtils.isEmpty(filepath)) {
			if (!canOpenFile(this.path)) {
				showOpenFileDialog();
				loadFileId = mQihuaJni
						.GetMsgFile(filepath, this.path, 1);
			}
		}
	}

	public void release() {
		try {
			cancelFile();
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			mQihuaJni.chatMessageListener=null;
			handler.removeCallbacksAndMessages(null);
			handler = null;
		} catch (Exception e) {
			MLog.i("tag", "LoadFileUtil release exception:" + e);
		}
	}

	// 显示读取文件的提示框
	private void showOpenFileDialog() {
		// The dialog is built once and reused; later calls only show it again.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.qihua_loadfile_dialog);
			fileProgress = (ProgressBar) window.findViewById(R.id.file_progress);
			fileCancel = (Button) window.findViewById(R.id.file_cancel);
			fileCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelFile();
					alertDialog.dismiss();
				}
			});
		} else {
			alertDialog.show();
		}
		reset();
	}

	private void reset() {
		downloadComplete = false;
		fileProgress.setProgress(1);
	}

	/**
	 * 
	 * @return true 表示当前文件可以在设备中打开
	 */
	private boolean canOpenFile(String path) {
		FileUtils fileUtils = new FileUtils();
		if (fileUtils.isFilePathExist(path)) {
			Utility.OpenFile(path, QIhuaAPP.getInstance());
			return true;
		}
		return false;
	}

	/**
	 * Cancels only while a download is in progress and not yet complete.
	 */
	private void cancelFile() {
		if (loadFileId != -1 && downloadComplete != true) {
			mQihuaJni.CancelFile(loadFileId);
			downloadComplete = false;
			fileProgress.setProgress(1);
		}
	}

	public void loadFileBS(String fileaddr, String path) {
		this.path = path;
		if (!TextUtils.isEmpty(fileaddr)) {
			if (fileaddr.startsWith("file://")) {// 该文件已经下载到本地
				fileaddr = fileaddr.substring(7);
				canOpenFile(fileaddr);
			} else {
				if (!canOpenFile(this.path)) {
					showOpenFileDialog();
					loadFileId = mQihuaJni
							.GetMsgFile(fileaddr, this.path, 1);
				}
			}
		}
	}

	@Override
	public void AddMessage(int status) {

	}

	@Override
	public void SendFailStatuas(int dialogId, int status) {

	}

	@Override
	public  void SendAddTeam(int JoinType,int GroupId,int JoinInfoID,String GroupName,String inviter,String joiner){
	  
	}
	@Override
	public void GetMessageFileProgress(int fileid, final int progress) {
		MLog.i("tag", "file loader :" + fileid+" progress:"+progress);
		final int id = fileid;
		// Updates go through the handler so that the dialog and progress bar are touched on the
		// handler's thread. Progress runs up to 1000 and the bar gets a tenth of it, so 537 shows
		// as 53.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (loadFileId != id) {
					return;
				}
				// 1000 marks completion: the dialog is dismissed and the file is opened from the
				// saved path.
				if (progress == 1000) {// 下载完成了
					downloadComplete = true;
					if (type != 1 && saveType != 100) {// 不是语音时
						// 更新数据库
						companyfile.localpath = path;
						dbSevice.saveFileLocalPath(companyfile.id, path);
					}
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					canOpenFile(path);// 打开文件
				} else {
					fileProgress.setProgress(progress / 10);
				}
			}
		});
	}

	@Override
	public void sendMessageFileProgress(int fileid, int progress) {
		
	}
}
