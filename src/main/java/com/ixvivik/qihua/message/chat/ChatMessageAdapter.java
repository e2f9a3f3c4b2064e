/*
 * Adapts a shared list of chat messages to ListView rows and handles every tap, long press and
 * transfer update on those rows. Each row is a centered notice (msgtype 9), a left bubble for
 * received messages or a right bubble for messages whose fromuser equals My.Account, with text
 * (0), file (5), image (6), voice (7) and video (8) variants. Click handlers find the message by
 * the row position stored in view tags and call QihuaJni to download, resend, cancel, delete,
 * withdraw or collect. Progress updates arrive through updateSendFileProgress and
 * updateFileDownloadProgress, which either redraw the whole list or patch one row found by its
 * message-ID string tag. The adapter shares state with ChatMessageAcivity: the messages list,
 * PlayPostion and the static downloadFiles map from message ID to transfer handle.
 */
package com.ixvivik.qihua.message.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.DownloaderLietener;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.BitmapUtils;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.HttpDownloader;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.ThreadPool;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener
{
	/**
	 * Smallest screen y, in pixels, at which a popup menu is shown; getYOffSet clamps to it so a
	 * menu for a row near the top stays on screen.
	 */
	public static final int POP_MIN_Y_OFFSET=100;
	/**
	 * The caller's list, used without copying: delete and revoke remove entries from it, and click
	 * handlers change localpath, seeflag, sendfail and progress fields on its messages in place.
	 */
	public ArrayList<Message> messages;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the adapter;
	 * progress callbacks rely on it to touch views from that thread.
	 */
	private Handler mhHandler;
	private QihuaJni qihuaJni;
	private DBSevice dbSevice;
	private AvatarLongClickListener avatarLongClickListener;

	protected DisplayImageOptions holdOptions;
	private ListView listView;
	private ChatMessageAcivity activity;
	private UserInfor My;
	public final int UPDATE_IMAGE_UPLOAD_PROGRESS=100;
	/**
	 * The menu most recently built by makeDownPopupMenu; most menu buttons dismiss through this
	 * field rather than their own window, so it must point at the menu being shown.
	 */
	private PopupWindow menuPushPopup;
	/**
	 * Used only by WebFileDown, so downloads started there run off the calling thread.
	 */
	private ThreadPool pool = new ThreadPool(1, 1, 1, 5);
	/**
	 * List position of the voice message being fetched or played, or -1 when none; rows at this
	 * position show the sound progress spinner instead of the sound icon.
	 */
	private int PlayPostion=-1;
	/**
	 * mRecorder is also set by a field initializer, but the constructor body runs after it, so the
	 * recorder passed in here replaces that one.
	 */
	public ChatMessageAdapter( ChatMessageAcivity activity, ListView listView, ArrayList<Message> messages,
							   AudioRecorder2Mp3Util mRecorder, UserInfor My, QihuaJni qihuaJni, DBSevice dbSevice)
	{
		super();
		// Handler() binds to the current thread's Looper, so the adapter must be built on a thread
		// that has one, such as the UI thread.
		mhHandler=new Handler();
		this.activity=activity;
		this.listView=listView;
		this.messages = messages;
		this.mRecorder=mRecorder;
		this.dbSevice=dbSevice;
		this.My=My;
		this.qihuaJni=qihuaJni;
		// cacheOnDisc must stay on. webSound finds the downloaded audio through DiskCacheUtils,
		// and without the disk cache it would always report a load failure.
		holdOptions = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.moren_icon).
				showImageForEmptyUri(R.drawable.moren_icon).
				showImageOnFail(R.drawable.moren_icon).
				cacheInMemory(true).cacheOnDisc(true).
				considerExifParams(true).
				bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable once messages are removed from
		// the list.
		return position;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	/**
	 * A null listener turns off the left-avatar long-press callback in onLongClick.
	 */
	public void setAvartaLongClickListener(AvatarLongClickListener avatarLongClickListener)
	{
         this.avatarLongClickListener=avatarLongClickListener;
	}
	/**
	 * Looks up the child views of a newly inflated row once and stores them in a VIewHold tag, and
	 * reuses that holder for recycled rows. Every optional child is then reset before configView
	 * runs, because a recycled row still carries the visibility left by whatever message it showed
	 * before. Listeners and position tags are bound again on each call, since the same row views
	 * now stand for a different list position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VIewHold hold;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_item, null);
			hold = new VIewHold();
			hold.RightContent =convertView.findViewById(R.id.layoutRightContent);
			hold.LeftContent =convertView.findViewById(R.id.layoutLeftContent);
			hold.LeftHead = (ImageView) convertView.findViewById(R.id.imgHeadLeft);
			hold.RightHead = (ImageView) convertView.findViewById(R.id.imgHeadRight);
			hold.usernameLeft = (TextView) convertView.findViewById(R.id.usernameLeft);
			hold.TxtLeftMsg = (TextView) convertView.findViewById(R.id.txtLeftMsg);
			hold.TxtRightMsg = (TextView) convertView.findViewById(R.id.txtRightMsg);
			hold.Hongdian=(ImageView) convertView.findViewById(R.id.hongdian);
			hold.LeftLayout=(LinearLayout) convertView.findViewById(R.id.LayoutLeft);
			hold.hideTime=(TextView) convertView.findViewById(R.id.hideTime);
			hold.hideTImeLayout=(RelativeLayout) convertView.findViewById(R.id.hideTImeLayout);
			hold.imgRightVideoPlay=(ImageView) convertView.findViewById(R.id.imgRightVideoPlay);
			hold.video_play_right_img= (ImageView)convertView. findViewById(R.id.video_play_right_img);
			hold.video_touch_right_tv= (TextView)convertView. findViewById(R.id.video_touch_right_tv);
			hold.imgLeftVideoPlay=(ImageView) convertView.findViewById(R.id.imgLeftVideoPlay);
			hold.video_play_left_img= (ImageView)convertView. findViewById(R.id.video_play_left_img);
			hold.video_touch_left_tv= (TextView)convertView. findViewById(R.id.video_touch_left_tv);
			hold.RightWheel=(ProgressWheel) convertView.findViewById(R.id.imgRightVideoProgress);
			hold.LeftWheel=(ProgressWheel) convertView.findViewById(R.id.imgLeftVideoProgress);
			hold.RightLayout=(RelativeLayout) convertView.findViewById(R.id.LayoutRight);
			hold.proLeft=(ProgressBar) convertView.findViewById(R.id.proLeft);
			hold.proRight=(ProgressBar) convertView.findViewById(R.id.proRight);
			hold.proRight1=(ProgressBar) convertView.findViewById(R.id.proRight1);
			hold.layout_image_right =(FrameLayout) convertView.findViewById(R.id.layout_image_right);
			hold.pb_image_progressbar_right =(ProgressBar) convertView.findViewById(R.id.pb_image_progressbar_right);
			hold.tv_image_progressbar_right =(TextView)convertView.findViewById(R.id.tv_image_progressbar_right);
			hold.RightimgMsg=(ImageView) convertView.findViewById(R.id.imgRightMsg);
			hold.LeftimgMsg=(ImageView) convertView.findViewById(R.id.imgLeftMsg);
			hold.LeftSoundLayout=(LinearLayout) convertView.findViewById(R.id.LeftLayoutSound);
			hold.RightSoundLayout=(LinearLayout) convertView.findViewById(R.id.RightLayoutSound);
			hold.ErrorRight=(ImageView) convertView.findViewById(R.id.ErrorRight);
			hold.ErrorRight1=(ImageView) convertView.findViewById(R.id.ErrorRight1);
			hold.LeftSoundImage=(ImageView) convertView.findViewById(R.id.Leftsoundimg);
			hold.LeftProgressSound=(ProgressBar) convertView.findViewById(R.id.Leftsoundprogress);
			hold.LeftTxtTime=(TextView) convertView.findViewById(R.id.Lefttime);
			hold.RightSoundImage=(ImageView) convertView.findViewById(R.id.Rightsoundimg);
			hold.RightProgressSound=(ProgressBar) convertView.findViewById(R.id.Rightsoundprogress);
			hold.RightTxtTime =(TextView) convertView.findViewById(R.id.Righttime);
			hold.progressBarFile=(ProgressBar) convertView.findViewById(R.id.Right_progress);
			hold.Left_progress=(ProgressBar) convertView.findViewById(R.id.Left_progress);
			hold.hideLayout =(RelativeLayout) convertView.findViewById(R.id.hideLayout);
			hold.hideTxt=(TextView) convertView.findViewById(R.id.hideTxt);
			hold.RightFileContent=convertView.findViewById(R.id.view_right_fileview);
			hold.LeftFileContent=convertView.findViewById(R.id.view_left_fileview);
			hold.fileType=(ImageView)convertView.findViewById(R.id.iv_filetype_right);
			// fileName is looked up inside RightFileContent, so it is the right-hand file name
			// view; the left file view finds its own name view in configReceiveView.
			hold.fileName=(TextView)hold.RightFileContent.findViewById(R.id.tv_filename_right);
			hold.fileSize=(TextView)convertView.findViewById(R.id.tv_filesize_right);
			hold.fileStatus=(TextView)convertView.findViewById(R.id.tv_filestatus_right);
			hold.chat_video_right_parent = (RelativeLayout) convertView.findViewById(R.id.chat_video_right_parent);
			hold.chat_video_left_parent = (RelativeLayout) convertView.findViewById(R.id.chat_video_left_parent);
			convertView.setTag(hold);
		} else {
			hold = (VIewHold) convertView.getTag();
		}

		// Set on every row, including non-file messages, but only seen when configSendView makes
		// the right file view visible.
		hold.fileName.setText(FileUtils.UrlFileName(messages.get(position).filepath));
		hold.TxtRightMsg.setVisibility(View.GONE);
		hold.TxtLeftMsg.setVisibility(View.GONE);
		hold.proLeft.setVisibility(View.GONE);
		hold.proRight.setVisibility(View.GONE);
		hold.proRight1.setVisibility(View.GONE);
		hold.LeftSoundLayout.setVisibility(View.GONE);
		hold.RightSoundLayout.setVisibility(View.GONE);
		hold.ErrorRight.setVisibility(View.GONE);
		hold.ErrorRight1.setVisibility(View.GONE);
		hold.RightWheel.setVisibility(View.GONE);
		hold.Hongdian.setVisibility(View.GONE);
		hold.hideLayout.setVisibility(View.GONE);
		hold.hideTImeLayout.setVisibility(View.GONE);
		hold.RightFileContent.setVisibility(View.GONE);
		hold.LeftFileContent.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the size label's space in the layout even while it is
		// hidden.
		hold.fileSize.setVisibility(View.INVISIBLE);
		hold.chat_video_right_parent.setVisibility(View.GONE);
		hold.chat_video_left_parent.setVisibility(View.GONE);
		hold.video_touch_left_tv.setVisibility(View.GONE);
		hold.video_touch_right_tv.setVisibility(View.GONE);
		hold.video_play_left_img.setVisibility(View.GONE);
		hold.video_play_right_img.setVisibility(View.GONE);
		// onClick and onLongClick read these tags with Integer.valueOf(tag.toString()), so each
		// clickable view must carry the current position as its tag before the user can touch it.
		hold.LeftContent.setOnClickListener(this);
		hold.LeftContent.setOnLongClickListener(this);
		hold.TxtRightMsg.setOnLongClickListener(this);
		hold.TxtRightMsg.setTag(position);
		hold.RightContent.setOnClickListener(this);
		hold.RightContent.setOnLongClickListener(this);
		hold.TxtLeftMsg.setOnLongClickListener(this);
		hold.TxtLeftMsg.setTag(position);
		// The same listener and the same t1/t2 fields serve both message text views of every row.
		hold.TxtRightMsg.setOnTouchListener(autoLinkTouchListener);
		hold.TxtLeftMsg.setOnTouchListener(autoLinkTouchListener);
		hold.ErrorRight.setOnClickListener(this);
		hold.ErrorRight1.setOnClickListener(this);
		configView(position, hold);
		return convertView;
	}


	/**
	 * Decides whether a time header appears by passing the previous message's send time and this
	 * one's to Utility.formatChatTime; a null result hides the header. The first row passes 0 as
	 * the previous time. The header text itself comes from StringUtils.getNewsData, not from the
	 * returned string. Notice rows (msgtype 9) hide both bubbles and return before the sender
	 * check. Every other row goes to the send or receive layout, depending on whether fromuser
	 * equals the logged-in account.
	 */
	private void configView(int position,VIewHold hold)
	{
		long beforetime=0;
		if(position>0){
			beforetime=StringUtils.parseDate(messages.get(position-1).sendtime).getTime();
		}
		long nowtime=StringUtils.parseDate(messages.get(position).sendtime).getTime();
		String time= Utility.formatChatTime(beforetime,nowtime);
		if (time==null)
		{
            hold.hideTImeLayout.setVisibility(View.GONE);
		}else{
			hold.hideTImeLayout.setVisibility(View.VISIBLE);
			hold.hideTime.setText(""+StringUtils.getNewsData(messages.get(position).sendtime));
		}

		if (messages.get(position).msgtype==9)
		{

			hold.hideTxt.setText(messages.get(position).content);
			hold.hideLayout.setVisibility(View.VISIBLE);
			hold.LeftLayout.setVisibility(View.GONE);
			hold.RightLayout.setVisibility(View.GONE);
			return;
		}
		if (messages.get(position).fromuser.equals(My.Account))
		{
			configSendView(position,hold);
		}else{
			configReceiveView(position,hold);
		}
	}

	/**
	 * Fills the left bubble. Children that only this method shows are reset here rather than in
	 * getView.
	 */
	private void configReceiveView(int position,VIewHold hold)
	{
		String messageID=String.valueOf(messages.get(position).ID);
		// The message ID as a String is the key that updateFileDownloadProgress passes to
		// findViewWithTag; position tags are Integers and never match it.
		hold.LeftFileContent.setTag(""+messageID);
		// A sender name label appears only when totype is 1 or 2. A missing userInfor, or one with
		// Deleted == 1, gets the deleted-user text instead of the plain name.
		if(messages.get(position).totype==1||messages.get(position).totype==2)
		{
			if (messages.get(position).userInfor!=null)
			{
				if(messages.get(position).userInfor.Deleted==1)
				{
					hold.usernameLeft.setText(messages.get(position).userInfor.Name+"(已删除)");
				}else{
					hold.usernameLeft.setText(messages.get(position).userInfor.Name +":");
				}
			}else{
				hold.usernameLeft.setText("已删除"+" :");
			}
			hold.usernameLeft.setVisibility(View.VISIBLE);
		}else{
			hold.usernameLeft.setVisibility(View.GONE);
		}

		hold.LeftHead.setOnClickListener(this);
		hold.LeftHead.setOnLongClickListener(this);
		hold.LeftHead.setTag(position);
        if (messages.get(position).userInfor!=null)
		{
			// The avatar address is the server prefix from QIhuaAPP.getSeverUrl followed by the
			// icon path itself, drawn through a circular transform with the default icon as
			// placeholder.
			Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(messages.get(position).userInfor.user_icon)+
					messages.get(position).userInfor.user_icon).
						transform( new GlideCircleTransform(QIhuaAPP.getInstance())).placeholder(R.drawable.moren_icon).into(hold.LeftHead);
		}else {
			Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon).
					transform( new GlideCircleTransform(QIhuaAPP.getInstance())).placeholder(R.drawable.moren_icon).into(hold.LeftHead);
		}

		hold.LeftLayout.setVisibility(View.VISIBLE);
		hold.RightLayout.setVisibility(View.GONE);
		hold.LeftimgMsg.setVisibility(View.GONE);
		hold.Left_progress.setVisibility(View.GONE);
		hold.imgLeftVideoPlay.setVisibility(View.GONE);
		hold.LeftWheel.setVisibility(View.GONE);
		hold.LeftLayout.setTag(position);
		hold.LeftContent.setTag(position);
		if(messages.get(position).msgtype==0){
			hold.TxtLeftMsg.setVisibility(View.VISIBLE);
			// Every carriage return becomes CR LF, so a text holding only CR separators still
			// breaks lines in the TextView.
			hold.TxtLeftMsg.setText(messages.get(position).content.replace("\r", "\r\n"));
		}else if(messages.get(position).msgtype==7){
			// The duration is followed by a double-quote mark, so a duration of 12 shows as 12".
			hold.LeftTxtTime.setText(""+messages.get(position).duration+"\"");
			hold.TxtLeftMsg.setText("声音");
			hold.TxtLeftMsg.setVisibility(View.GONE);
			hold.LeftSoundLayout.setVisibility(View.VISIBLE);
			if(PlayPostion!=position){
				hold.LeftSoundImage.setVisibility(View.VISIBLE);
				hold.LeftProgressSound.setVisibility(View.GONE);
			}else{
				hold.LeftSoundImage.setVisibility(View.GONE);
				hold.LeftProgressSound.setVisibility(View.VISIBLE);
			}
			// Hongdian is shown only when seeflag is exactly 0; null or any other value hides it.
			// The voice click handler sets seeflag to 1.
			if(messages.get(position).seeflag==null||messages.get(position).seeflag!=0){
				hold.Hongdian.setVisibility(View.GONE);
			}else{
				hold.Hongdian.setVisibility(View.VISIBLE);
			}
		}else if(messages.get(position).msgtype==5){
			hold.LeftFileContent.setVisibility(View.VISIBLE);
			ImageView fileType=(ImageView) hold.LeftFileContent.findViewById(R.id.iv_filetype_left);
			Utility.setFujianIcon(fileType,messages.get(position).filepath);
			TextView fileNmae=(TextView) hold.LeftFileContent.findViewById(R.id.tv_filename_left);
			fileNmae.setText(FileUtils.UrlFileName(messages.get(position).filepath));
			TextView fileSize=(TextView)hold.LeftFileContent.findViewById(R.id.tv_filesize_left);
			TextView fileStatus=(TextView) hold.LeftFileContent.findViewById(R.id.tv_filestatus_left);
			String size="";
			FileUtils utils=new FileUtils();
			String localpath=messages.get(position).localpath;
			// When the local copy exists, its real length is the size shown and the status says
			// downloaded. Otherwise the server-reported filesize is used, or an empty size if that
			// is null.
			if(!TextUtils.isEmpty(localpath)&&utils.isFilePathExist(localpath))
			{
				File file=new File(localpath);
				if(file!=null&&file.exists()&&file.isFile()){
					size=Utility.formatThemeSize(file.length());
				}
				fileStatus.setText("已下载");
			}else{
				if(messages.get(position).filesize!=null){
					size=Utility.formatThemeSize(messages.get(position).filesize);
				}
				fileStatus.setText("未下载");
			}
			fileSize.setText(size);
			// A nonzero sendProgressType means a transfer is running. The bar then takes
			// sendProgressInt, and the status text is replaced by the downloading label.
			if(messages.get(position).sendProgressType==0){
				hold.Left_progress.setVisibility(View.GONE);
			} else {
				hold.Left_progress.setVisibility(View.VISIBLE);
				hold.Left_progress.setProgress(messages.get(position).sendProgressInt);
				fileStatus.setText("下载中");
			}

		}else if(messages.get(position).msgtype==6){
			hold.TxtLeftMsg.setVisibility(View.GONE);
			hold.LeftimgMsg.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams=hold.LeftimgMsg.getLayoutParams();
			// imageSize holds "WIDTHxHEIGHT". For example "800x600" gives w=800 and h=600, which
			// the native CalculatePictureX/Y scale against a bound of 400. Without a size the
			// bubble is 200 by 200. The params object is changed in place and then set back, so a
			// recycled image view is resized.
			if(!TextUtils.isEmpty(messages.get(position).imageSize))
			{
				String imageSize=messages.get(position).imageSize;
				if(!TextUtils.isEmpty(imageSize)){
					String width=imageSize.split("x")[0];
					String hight=imageSize.split("x")[1];
					int w=Integer.valueOf(width);
					int h=Integer.valueOf(hight);
					layoutParams.width=qihuaJni.CalculatePictureX(w,h,400);
					layoutParams.height=qihuaJni.CalculatePictureY(w,h,400);
				}
			}else{
				layoutParams.width=200;
				layoutParams.height=200;

			}
			hold.LeftimgMsg.setLayoutParams(layoutParams);
			String unzipurl=messages.get(position).unzipurl;
			// Received images always load from the server URL built from content, even when a
			// local copy exists.
			Glide.with(QIhuaAPP.getInstance()).load(getSeverUrl(messages.get(position).content)+
					messages.get(position).content).placeholder(R.drawable.pic_default_round).into(hold.LeftimgMsg);
		}else if(messages.get(position).msgtype==8){
			hold.imgLeftVideoPlay.setImageResource(R.drawable.chat_video_bg);
			hold.chat_video_left_parent.setVisibility(View.VISIBLE);
			hold.TxtLeftMsg.setVisibility(View.GONE);
			hold.video_touch_left_tv.setVisibility(View.GONE);
			if(messages.get(position).sendProgressType==0){
				hold.imgLeftVideoPlay.setVisibility(View.VISIBLE);
				hold.LeftWheel.setVisibility(View.GONE);
				hold.video_play_left_img.setVisibility(View.VISIBLE);
			}else{
				hold.imgLeftVideoPlay.setVisibility(View.INVISIBLE);
				hold.LeftWheel.setVisibility(View.VISIBLE);
				hold.video_play_left_img.setVisibility(View.GONE);
				hold.LeftWheel.setProgress(Math.round(360*messages.get(position).sendProgressInt/1000.0f));
			}
			hold.TxtLeftMsg.setText("视频");
			// The expected local copy is the download directory plus the file name taken from the
			// content URL, the same path the left-content click handler checks before opening.
			String  filePath=new FileUtils().Path()+"/qihua/downloder"+"/"+FileUtils.UrlFileName(messages.get(position).content);
			// The hint text view is passed only when no transfer is running, so setVideoImage can
			// reveal the not-downloaded hint only for idle rows.
			if (messages.get(position).sendProgressType==0){
				setVideoImage(filePath,hold.imgLeftVideoPlay,hold.video_touch_left_tv);
			}else{
				setVideoImage(filePath,hold.imgLeftVideoPlay,null);
			}
		}
		// proLeft's tag holds the full server URL of content. The left-content click handler reads
		// it as the download source, and webSound compares each callback's URI against it.
		hold.proLeft.setTag(getSeverUrl(messages.get(position).content)+messages.get(position).content);
	}

	/**
	 * Fills the right bubble for messages sent by this account, including the progress, failure
	 * and retry state of uploads.
	 */
	private void configSendView(int position,VIewHold hold)
	{
		Message message=messages.get(position);
		String messageID=String.valueOf(message.ID);
		// Tags the right layout with the ID string that the update*Progress methods search for
		// with findViewWithTag.
		hold.RightLayout.setTag(""+messageID);
		hold.RightHead.setOnClickListener(this);
		hold.RightHead.setTag(position);
		hold.LeftLayout.setVisibility(View.GONE);
		hold.RightLayout.setVisibility(View.VISIBLE);
		hold.progressBarFile.setVisibility(View.GONE);
		hold.layout_image_right.setVisibility(View.GONE);
		hold.imgRightVideoPlay.setVisibility(View.GONE);
		// Unlike the receive side, the sender avatar prefix comes from this adapter's getSeverUrl,
		// which asks the native file server lookup.
		Glide.with(QIhuaAPP.getInstance()).load(getSeverUrl(messages.get(position).userInfor.user_icon)+
					messages.get(position).userInfor.user_icon).placeholder(R.drawable.moren_icon).
					transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(hold.RightHead);
		if(message.msgtype==0){
			hold.TxtRightMsg.setVisibility(View.VISIBLE);
			hold.TxtRightMsg.setText(message.content.replace("\r", "\r\n"));
			// sendfail 3 shows the proRight1 spinner, and the resend action sets 3 before
			// redrawing. sendfail 1 shows ErrorRight1, whose click opens the popup menu with the
			// resend entry.
			if(message.sendfail!=null&&messages.get(position).sendfail==3){
				hold.proRight1.setVisibility(View.VISIBLE);
			}
			if(message.sendfail!=null&&message.sendfail==1){
				hold.ErrorRight1.setVisibility(View.VISIBLE);
			}else{
				hold.ErrorRight1.setVisibility(View.GONE);
			}
		}else if(message.msgtype==7){
			hold.TxtRightMsg.setText("声音");
			hold.TxtRightMsg.setVisibility(View.GONE);
			hold.RightSoundLayout.setVisibility(View.VISIBLE);
			hold.RightTxtTime.setText(""+message.duration+"\"");
			if(position!=PlayPostion){
				hold.RightSoundImage.setVisibility(View.VISIBLE);
				hold.RightProgressSound.setVisibility(View.GONE);
			}else{
				hold.RightSoundImage.setVisibility(View.GONE);
				hold.RightProgressSound.setVisibility(View.VISIBLE);
			}
			if(message.sendfail!=null&&message.sendfail==3){
				hold.proRight1.setVisibility(View.VISIBLE);
			}
			if(message.sendfail!=null&&message.sendfail==1){
				hold.ErrorRight1.setVisibility(View.VISIBLE);
			}else{
				hold.ErrorRight1.setVisibility(View.GONE);
			}
		}else if(message.msgtype==5){

			hold.RightFileContent.setVisibility(View.VISIBLE);
			hold.fileSize.setVisibility(View.VISIBLE);
			Utility.setFujianIcon(hold.fileType,message.filepath);
			hold.fileStatus.setText("");
			String size="";
			if (message.filesize!=null)
			{
				size=Utility.formatThemeSize(message.filesize);
			}
			// Status is the not-downloaded text when there is no local path, when the file is
			// gone, or when its length differs from a known filesize; an existing file of matching
			// or unknown size leaves it empty. If filesize is null, the size label falls back to
			// the file's own length.
			if(TextUtils.isEmpty(message.localpath)){
				hold.fileStatus.setText("未下载");
			}else{
				File file=new File(message.localpath);
				if(file!=null&&file.exists()){
					if (message.filesize!=null)
					{
						if (file.length()!=message.filesize){
							hold.fileStatus.setText("未下载");
						}
					}
						if (TextUtils.isEmpty(size)){
							size=Utility.formatThemeSize(file.length());
						}
					}else{
					hold.fileStatus.setText("未下载");
				}

			}
			hold.fileSize.setText(size);

			if(message.sendProgressType==0){
				hold.progressBarFile.setVisibility(View.GONE);
			}else{
				hold.progressBarFile.setVisibility(View.VISIBLE);
				hold.progressBarFile.setProgress(message.sendProgressInt);
				// With a transfer running, a message that has content and a nonzero msgid is
				// labelled as downloading; any other is labelled as uploading.
				if(!TextUtils.isEmpty(message.content)&&message.msgid!=null&&message.msgid!=0)
				{
					hold.fileStatus.setText("下载中");
				}else{
					hold.fileStatus.setText("上传中");
				}
			}
			if(message.sendfail!=null&&message.sendfail==3){
				hold.proRight.setVisibility(View.VISIBLE);
			}
			// A failed send shows ErrorRight and hides the file progress bar, even when
			// sendProgressType is still 1.
			if(message.sendfail!=null&&message.sendfail==1){
				hold.ErrorRight.setVisibility(View.VISIBLE);
				hold.progressBarFile.setVisibility(View.GONE);
			}else{
				hold.ErrorRight.setVisibility(View.GONE);
			}
		}else if(message.msgtype==6){
			hold.TxtRightMsg.setVisibility(View.GONE);
			hold.layout_image_right.setVisibility(View.VISIBLE);
			String url="file://"+message.localpath;
			if(!FileHelper.checkFileExists(message.localpath)){
				ViewGroup.LayoutParams layoutParams=hold.RightimgMsg.getLayoutParams();
				if (message.imageSize!=null)
				{
					String imageSize=message.imageSize;
					if(!TextUtils.isEmpty(imageSize)){
						String width=imageSize.split("x")[0];
						String hight=imageSize.split("x")[1];
						int w=Integer.valueOf(width);
						int h=Integer.valueOf(hight);
						layoutParams.width=qihuaJni.CalculatePictureX(w,h,200);
						layoutParams.height=qihuaJni.CalculatePictureY(w,h,200);
					}
				}else{
					layoutParams.height=200;
					layoutParams.width=200;
				}
				hold.RightimgMsg.setLayoutParams(layoutParams);
				Glide.with(QIhuaAPP.getInstance()).load(getSeverUrl(message.content)+
						message.content).placeholder(R.drawable.pic_default_round).into(hold.RightimgMsg);
			}else{
				Glide.with(QIhuaAPP.getInstance()).load(url).placeholder(R.drawable.pic_default).into(hold.RightimgMsg);
			}
			if (message.sendProgressType==0)
			{
				hold.pb_image_progressbar_right.setVisibility(View.GONE);
				hold.tv_image_progressbar_right.setVisibility(View.GONE);
			}else {
				hold.pb_image_progressbar_right.setVisibility(View.VISIBLE);
				hold.tv_image_progressbar_right.setVisibility(View.VISIBLE);

				// The bar shows the remaining share while the label shows the done share. With
				// sendProgressInt 300, the bar gets 1000-300 = 700 and the label reads 300/10 =
				// 30%.
				int progress=1000-message.sendProgressInt;
				hold.pb_image_progressbar_right.setProgress(progress);
				progress=(message.sendProgressInt)/10;
				hold.tv_image_progressbar_right.setText(progress+"%") ;
			}

			if(message.sendfail!=null&&message.sendfail==3){
				hold.proRight1.setVisibility(View.VISIBLE);
			}
			if(message.sendfail!=null&&message.sendfail==1){
				hold.ErrorRight1.setVisibility(View.VISIBLE);
			}else{
				hold.ErrorRight1.setVisibility(View.GONE);
			}
		}else if(message.msgtype==8){
			hold.imgRightVideoPlay.setImageResource(R.drawable.chat_video_bg);
			hold.chat_video_right_parent.setVisibility(View.VISIBLE);
			hold.TxtRightMsg.setVisibility(View.GONE);
			hold.video_touch_right_tv.setVisibility(View.GONE);
			if(message.sendProgressType==0){
				hold.imgRightVideoPlay.setVisibility(View.VISIBLE);
				hold.RightWheel.setVisibility(View.GONE);
				hold.video_play_right_img.setVisibility(View.VISIBLE);
			}else{
				hold.imgRightVideoPlay.setVisibility(View.INVISIBLE);
				hold.RightWheel.setVisibility(View.VISIBLE);
				hold.video_play_right_img.setVisibility(View.GONE);
				hold.RightWheel.setProgress(Math.round(360*messages.get(position).sendProgressInt/1000.0f));
			}
			if(message.sendfail!=null&&message.sendfail==3){
				hold.proRight1.setVisibility(View.VISIBLE);
			}
			if(message.sendfail!=null&&message.sendfail==1){
				hold.ErrorRight1.setVisibility(View.VISIBLE);
			}else{
				hold.ErrorRight1.setVisibility(View.GONE);
			}
			// The sent video's cover is built from its local path; passing null means no
			// not-downloaded hint on the right side.
			setVideoImage(message.localpath,hold.imgRightVideoPlay,null);
		}
		// Both spinner tags get the full server URL of content. Position tags are set here because
		// onClick and the error icons resolve the message from them.
		hold.proRight1.setTag(getSeverUrl(message.content)+message.content);
		hold.proRight.setTag(getSeverUrl(message.content)+message.content);
		hold.RightContent.setTag(position);
		hold.ErrorRight1.setTag(position);
		hold.ErrorRight.setTag(position);
	}
	public String getSeverUrl(String path) {
		String url = "";
		url = "http://" + qihuaJni.GetFileServer(path + "");
		return url;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Every case reads the list position from the clicked view's tag, which getView or the
		// config methods set for the current row.
		switch (v.getId()) {
		case R.id.imgHeadLeft:
			UserInfor infor = dbSevice
					.getUserInfor(messages.get(
							Integer.valueOf(v.getTag().toString())).fromuser);
			// The profile opens only when the sender is found in the local database and is not
			// marked deleted.
			if (infor!=null&&infor.Deleted!=1)
			{
				Intent intent = new Intent(v.getContext(),
						UserInforAcitvity.class);
				intent.putExtra(
						"UserInfor",
						messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
				v.getContext().startActivity(intent);
			}
			break;
		case R.id.imgHeadRight:
			Intent intent = new Intent(v.getContext(),
					PersonalInfoActivity.class);
			intent.putExtra(
					"UserInfor",
					messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
			v.getContext().startActivity(intent);
			break;
		case R.id.layoutLeftContent:
			// proLeft is found through the clicked view's parent; its tag holds the server URL
			// that configReceiveView stored for this message.
			ProgressBar proLeft = (ProgressBar) ((View) v.getParent())
					.findViewById(R.id.proLeft);
			if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 7) {
				// Playback is marked before the download starts, and seen is written to the
				// database and to the in-memory message, so the redraw 50 ms later shows the
				// spinner and hides Hongdian.
				final int po=Integer.valueOf(v.getTag().toString());
				PlayPostion=Integer.valueOf(v.getTag().toString());
				dbSevice.updateMessageSeeflag(messages.get(Integer.valueOf(v.getTag().toString())).ID);
				messages.get(Integer.valueOf(v.getTag().toString())).seeflag=1;
				webSound(mRecorder, proLeft, proLeft.getTag()
						.toString(), ImageLoader.getInstance(), holdOptions,po);
				mhHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				}, 50);
			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 5) {
				Message msg=messages.get(Integer
						.valueOf(v.getTag().toString()));
                // A running transfer is ignored so that a second tap cannot start a second
                // download of the same file.
                if (msg.sendProgressType==1)return;
             	FileUtils utils=new FileUtils();
				String sfile=utils.Path()+"/qihua/downloder/";
				String localpath=msg.localpath;
				if(TextUtils.isEmpty(localpath))
				{
					// With no local path yet, a free name in the download directory is chosen
					// first. Network status 0 stops with a toast, 1 starts at once, and any other
					// value asks for confirmation first. Each start stores the handle from
					// GetMsgFile in downloadFiles under the message ID so the cancel menu can stop
					// it. It also sets sendProgressType and sendProgressInt to 1 so the row shows
					// its bar.
					final String path=getDownloadFileName(msg,sfile);
					int isnet=Utility.isNetworkAvailable(activity);
					if(isnet==0)
					{
						activity.showToast("网络无法连接");
						return;
					} else if(isnet==1){
						int netId=qihuaJni.GetMsgFile(""+proLeft.getTag().toString(),path,1);
						messages.get(Integer.valueOf(v.getTag().toString())).localpath=path;
						messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt=1;
						messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType=1;
						ChatMessageAcivity.downloadFiles.put(messages.get(Integer
								.valueOf(v.getTag().toString())).ID, netId);
						notifyDataSetChanged();
					}else{
					  new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消","确认", new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean isPositive) {
								if(isPositive)
								{
									int netId=qihuaJni.GetMsgFile(""+proLeft.getTag().toString(),path,1);
									messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt=1;
									messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType=1;
									messages.get(Integer.valueOf(v.getTag().toString())).localpath=path;
									ChatMessageAcivity.downloadFiles.put(messages.get(Integer
											.valueOf(v.getTag().toString())).ID, netId);
									notifyDataSetChanged();

								}
							}
						},activity);
					}

				}else{
					// A recorded path whose file has vanished is downloaded again to that same
					// path, with the same network checks.
					if(utils.isFilePathExist(localpath)){
						Utility.OpenFile(localpath,v.getContext());
					}else {
						int isnet=Utility.isNetworkAvailable(activity);
						if(isnet==0)
						{
							activity.showToast("网络无法连接");
							return;
						}else if(isnet==1){
							int netId=qihuaJni.GetMsgFile(""+proLeft.getTag().toString(),localpath,1);
							messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt=1;
							messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType=1;
							ChatMessageAcivity.downloadFiles.put(messages.get(Integer
									.valueOf(v.getTag().toString())).ID, netId);
							notifyDataSetChanged();
						}else {
							new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消","确认", new UIAlertView.AlertCallBack() {
								@Override
								public void onCallBack(boolean isPositive) {
									if(isPositive)
									{
										int netId=qihuaJni.GetMsgFile(""+proLeft.getTag().toString(),localpath,1);
										messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt=1;
										messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType=1;
										ChatMessageAcivity.downloadFiles.put(messages.get(Integer
												.valueOf(v.getTag().toString())).ID, netId);
										notifyDataSetChanged();
									}
								}
							},activity);
						}

					}
				}
			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 6) {
				v.getContext().startActivity(getBrowseIntent(messages.get(
						Integer.valueOf(v.getTag().toString()))));
			}else if(messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 8){
				FileUtils utils=new FileUtils();
				// The file name comes from the server URL in proLeft's tag. An existing copy in
				// the download directory is opened. Otherwise a download goes to the directory
				// from Utility.CreatSdcard(), and its handle is recorded.
				String  filePath=utils.Path()+"/qihua/downloder"+"/"+FileUtils.UrlFileName(proLeft.getTag().toString());
				if(utils.isFilePathExist(filePath)){
					Utility.OpenFile(filePath,v.getContext());
				}else{
					int netId=qihuaJni.GetMsgFile(""+proLeft.getTag().toString(),Utility.CreatSdcard()+"/"+FileUtils.UrlFileName(proLeft.getTag().toString()),1);
					ChatMessageAcivity.downloadFiles.put(messages.get(Integer
							.valueOf(v.getTag().toString())).ID, netId);
				}
			}
			break;
		case R.id.layoutRightContent:
			// Own voice messages play straight from localpath with no download. stopPlayback runs
			// before startPlayback so only one clip plays. The listener clears PlayPostion on
			// state 0 and sets it back to this row on state 2.
			if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 7) {
				final  int po =Integer.valueOf(v.getTag().toString());
				PlayPostion = Integer.valueOf(v.getTag().toString());
				mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
					@Override
					public void onStateChanged(int state) {
						if (state == 0 ) {
							PlayPostion = -1;
						} else if (state == 2){
							PlayPostion=po;
						}
						notifyDataSetChanged();
					}

					@Override
					public void onError(int error) {

					}
				});
				mRecorder.stopPlayback();
				mRecorder.startPlayback(""+messages.get(Integer.valueOf(v.getTag().toString())).localpath);
				mhHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				}, 50);
			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 5) {
				Message msg=messages.get(Integer.valueOf(v.getTag().toString()));
				// isFileEnable decides whether the local copy can be opened. Otherwise a download
				// is offered only when the message has a filepath and a nonzero msgid; if not, a
				// file-missing toast is shown.
				if (msg==null||msg.sendProgressType==1)return;
				FileUtils utils=new FileUtils();
				String localpath= msg.localpath;
				if(isFileEnable(msg))
				{
					Utility.OpenFile(localpath,v.getContext());
				}else{
					if(!TextUtils.isEmpty(msg.filepath)&&msg.msgid!=null&&msg.msgid!=0)
					{
						String sfile=utils.Path()+"/qihua/downloder/";
						String path=getDownloadFileName(msg, sfile);
						int isnet=Utility.isNetworkAvailable(activity);
						if(isnet==0)
						{
							activity.showToast("网络无法连接");
							return;
						} else if(isnet==1){
							// The download source is the server prefix plus content, and the
							// destination is a unique name from getDownloadFileName.
							int netId=qihuaJni.GetMsgFile(""+getSeverUrl(msg.content)+msg.content,path,1);
							msg.localpath=path;
							msg.sendProgressInt=1;
							msg.sendProgressType=1;
							ChatMessageAcivity.downloadFiles.put(msg.ID, netId);
							notifyDataSetChanged();
						}else{
							new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消","确认", new UIAlertView.AlertCallBack() {
								@Override
								public void onCallBack(boolean isPositive) {
									if(isPositive)
									{
										int netId=qihuaJni.GetMsgFile(""+getSeverUrl(msg.content)+msg.content,path,1);
										msg.sendProgressInt=1;
										msg.sendProgressType=1;
										msg.localpath=path;
										ChatMessageAcivity.downloadFiles.put(msg.ID, netId);
										notifyDataSetChanged();

									}
								}
							},activity);
						}

					}else{
						Toast.makeText(v.getContext(),"文件不存在",Toast.LENGTH_SHORT).show();
					}

				}
			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 6) {
				v.getContext().startActivity(getBrowseIntent(messages.get(
						Integer.valueOf(v.getTag().toString()))));
			}else if(messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 8){
				// Opens the local video with any app that handles video/mp4; if startActivity
				// throws, for example when no such app exists, a toast is shown instead.
				try
				{
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse("file://"+messages.get(
							Integer.valueOf(v.getTag().toString())).localpath), "video/mp4");
					v.getContext().startActivity(it);
				}
				catch(Exception e)
				{
					Toast.makeText(v.getContext(), "系统中没有可以打开此类型文件的应用，请您下载后在尝试打开", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.ErrorRight:
			int[] location = new int[2];
			// The failed-send icon carries its row position and opens the same popup menu as a
			// long press, placed at the icon's screen x and 50dp above it.
			int po=Integer.valueOf(v.getTag().toString());
			menuPushPopup = makeDownPopupMenu(messages.get(po),po,v.getContext());
			v.getLocationOnScreen(location);
	    	menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] , getYOffSet(v.getContext(),location[1]));
			break;
		case R.id.ErrorRight1:
			int[] location1 = new int[2];
			int po1=Integer.valueOf(v.getTag().toString());
			menuPushPopup = makeDownPopupMenu(messages.get(po1),po1,v.getContext());
			v.getLocationOnScreen(location1);
			menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location1[0] , getYOffSet(v.getContext(),location1[1]));
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a path in sfile that does not exist yet, from the last segment of filepath. If sfile
	 * holds report.pdf already, it tries report-1.pdf, report-2.pdf and so on, and returns the
	 * first free one. A name without a dot keeps no extension, so README becomes README-1. A name
	 * ending in a dot has an empty extension, so "a." becomes "a.-1".
	 */
	private String getDownloadFileName(Message msg,String sfile) {
		String tempname=FileUtils.UrlFileName(msg.filepath);
		int index=tempname.lastIndexOf(".");
		String ext="";
		if(index!=-1){
			int inde=tempname.lastIndexOf(".");
			ext=tempname.substring(inde+1, tempname.length());
		}
		String name=tempname;
        if(!TextUtils.isEmpty(ext)){
        	int count=ext.length();
        	name=tempname.substring(0,name.length()-count-1);
        }

        int i=1;
        File file=new File(sfile+tempname);
        while (file!=null&&file.exists()) {
			tempname=name+"-"+i;
			if(!TextUtils.isEmpty(ext))tempname=tempname+"."+ext;
			file=new File(sfile+tempname);
			i++;
		}
		return sfile+tempname;
	}

	/**
	 * True only when localpath is non-empty, the file exists, and either filesize is null or the
	 * file length equals it.
	 */
	private boolean isFileEnable(Message msg) {
		String localpath=msg.localpath;
		if(!TextUtils.isEmpty(localpath)){
			File file=new File(localpath);
			if(file!=null&&file.exists())
			{
				if (msg.filesize==null||file.length()==msg.filesize){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Downloads the voice file through Universal Image Loader with the options built in the
	 * constructor, then plays the cached file. Both the failure and completion callbacks look for
	 * the bytes in the disk cache, so playback can start after a reported failure. Each callback
	 * first compares its URI with the progress bar's current tag, and does nothing when a recycled
	 * row now shows a different message.
	 */
	public void webSound(final AudioRecorder2Mp3Util recorder,final ProgressBar progressBar, String Serverurl, ImageLoader imageLoader,
			DisplayImageOptions options,final int po) {
		imageLoader.loadImage(Serverurl, null, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

						if (imageUri.equals(progressBar.getTag().toString())) {
							progressBar.setProgress(3);
							progressBar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						if (imageUri.equals(progressBar.getTag().toString())) {
							progressBar.setVisibility(View.GONE);
							// On this path a listener is installed that clears PlayPostion on
							// state 0 or on error and restores it on state 2, and any running
							// playback is stopped first. If no cached file exists, a toast is
							// shown and PlayPostion is reset to -1.
							File file= DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
							if(file!=null)
							{
								recorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
									@Override
									public void onStateChanged(int state) {
										if (state == 0) {
											PlayPostion = -1;
										} else if (state == 2)
										{
											PlayPostion=po;
										}
										notifyDataSetChanged();
									}

									@Override
									public void onError(int error) {
										PlayPostion = -1;
										notifyDataSetChanged();
									}
								});
								recorder.stopPlayback();
								recorder.startPlayback(file.getAbsolutePath());
							}else{
								Toast.makeText(progressBar.getContext(), "文件加载失败", Toast.LENGTH_LONG).show();
								PlayPostion = -1;
								notifyDataSetChanged();
							}

						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						if (imageUri.equals(progressBar.getTag().toString())) {
							progressBar.setVisibility(View.GONE);
							// The completion path starts playback without installing a listener or
							// stopping the current playback.
							File file=DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
							if(file!=null)
							{
								recorder.startPlayback(file.getAbsolutePath());
							}else{
								Toast.makeText(progressBar.getContext(), "文件加载失败", Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	/**
	 * Runs HttpDownloader on the pool. Result 1 shows the bar; result 2 hides it and opens the
	 * saved file at the download directory plus the URL's file name; any other result hides it.
	 * Every view change is posted to the bar, since the callback runs under the pool task rather
	 * than on the UI thread.
	 */
	public void WebFileDown(final String url,final ProgressBar progressBar)
	{
		pool.run(new Runnable() {
			@Override
			public void run() {
				HttpDownloader downloader=new HttpDownloader();
				downloader.download(new DownloaderLietener() {
					@Override
					public void HttpDownLoaderMsg(int result, int ID) {
						if(result==1){
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.VISIBLE);
								}
							});
						}else if(result==2)
						{
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
								}
							});

							FileUtils filefile = new FileUtils();
							String sFilePath = filefile.Path()+"/qihua/downloder";
							String filepath=sFilePath+"/"+FileUtils.UrlFileName(url );
							final String sfile=filepath;
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									Utility.OpenFile(sfile, progressBar.getContext());
								}
							});

						}else
						{
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
								}
							});
						}
					}
				}, url, "/qihua/downloder", "/"+FileUtils.UrlFileName(url));
			}
		}, false);
	}

	/**
	 * Lifts a popup 50dp above the touched point but never above POP_MIN_Y_OFFSET. At density 2,
	 * y=400 gives 400-100 = 300, while y=150 gives 50 and is clamped to 100.
	 */
	private int getYOffSet(Context context,int y)
	{
		int offset=y-Utility.dip2px(context,50);
		return offset>=POP_MIN_Y_OFFSET?offset:POP_MIN_Y_OFFSET;
	}
	/**
	 * Parses the tag before switching, so every view this is registered on must carry an Integer
	 * position tag. Returning true consumes the long press, so the same touch does not also fire
	 * onClick.
	 */
	@Override
	public boolean onLongClick(View v) {
		int[] location = new int[2];
		int po=Integer.valueOf(v.getTag().toString());
		switch (v.getId()) {
			case R.id.layoutLeftContent:
			case R.id.txtLeftMsg:
			{
				menuPushPopup = makeDownPopupMenu(messages.get(po),po,v.getContext());
				v.getLocationOnScreen(location);
				menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],getYOffSet(v.getContext(),location[1]));
			}
			break;
			case R.id.layoutRightContent:
			case R.id.txtRightMsg:
			{
				menuPushPopup = makeDownPopupMenu(messages.get(po),po,v.getContext());
				v.getLocationOnScreen(location);
				menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],getYOffSet(v.getContext(),location[1]));
			}
			break;
			case R.id.imgHeadLeft:
			{
				// Left avatars report the sender's name to the listener, if one is set; a missing
				// userInfor is skipped.
				if(avatarLongClickListener!=null)
				{
					Message message =messages.get(Integer.valueOf(v.getTag().toString()));
					if(message!=null&&message.userInfor!=null)
					{
						avatarLongClickListener.avatarLongClick(message.userInfor.Name);
					}
				}
			}
			break;
			default:
				break;
		}
		return true;
	}

	// 复制聊天信息
	public void textCpy(String text, Context context) {
		ClipboardManager c = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		c.setText(text);
	}
	@SuppressWarnings("deprecation")
	private PopupWindow makeDownPopupMenu(final Message comment,final int position,final Context context) {

		final PopupWindow window = new PopupWindow(context);

		View menuView = LayoutInflater.from(context).inflate(R.layout.menu_comment_pop, null);
		window.setContentView(menuView);
		if(comment.msgtype==0||comment.msgtype==5||comment.msgtype==6||comment.msgtype==7||comment.msgtype==8)
		{
			menuView.setVisibility(View.VISIBLE);
		}else{
			menuView.setVisibility(View.GONE);
		}

		LinearLayout pnlCopyLayout = (LinearLayout) menuView.findViewById(R.id.pnlCopyLayout);
		Button deleteButton = (Button) menuView.findViewById(R.id.btnCopy);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				textCpy(messages.get(position).content, context);
			}
		});
		// Copy applies only to text messages, and copies the content of the message at the
		// captured position.
		if (comment.msgtype==0) {
			pnlCopyLayout.setVisibility(View.VISIBLE);
		} else {
			pnlCopyLayout.setVisibility(View.GONE);

		}

		LinearLayout pnlCancelLayout = (LinearLayout) menuView.findViewById(R.id.pnlcancelLayout);
		pnlCancelLayout.setVisibility(View.GONE);
		Button cancelButton= (Button) menuView.findViewById(R.id.btnCancel);
		// Cancel appears only while a transfer runs (sendProgressType 1) and the message has not
		// failed.
		if (comment.sendProgressType==1&&(comment.sendfail==null||comment.sendfail!=1)) {
			pnlCancelLayout.setVisibility(View.VISIBLE);
		} else {
			pnlCancelLayout.setVisibility(View.GONE);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(comment.msgtype==5||comment.msgtype==6||comment.msgtype==7||comment.msgtype==8)
				{
					// Own messages without a msgid are cancelled by message ID. Otherwise, and for
					// all received messages, the handle stored in downloadFiles is cancelled, and
					// only when there is one.
					if(comment.fromuser.equals(My.Account))
					{
						if(comment.msgid==null||comment.msgid==0){
							qihuaJni.CancelFile(comment.ID);
						}else{
							if(ChatMessageAcivity.downloadFiles.get(comment.ID)!=null)
							qihuaJni.CancelFile(ChatMessageAcivity.downloadFiles.get(comment.ID));
						}
					}else{
						if(ChatMessageAcivity.downloadFiles.get(comment.ID)!=null)
							qihuaJni.CancelFile(ChatMessageAcivity.downloadFiles.get(comment.ID));
					}
					notifyDataSetChanged();

				}
				menuPushPopup.dismiss();
			}
		});
		cancelButton.setTag(comment);

		LinearLayout pnlRestLayout = (LinearLayout) menuView.findViewById(R.id.pnlRestLayout);
		// The resend entry appears only for messages with sendfail exactly 1.
		if (comment.sendfail!=null&&comment.sendfail==1) {
			pnlRestLayout.setVisibility(View.VISIBLE);
		} else {
			pnlRestLayout.setVisibility(View.GONE);
			
		}
		Button resetButton = (Button) menuView.findViewById(R.id.btnRest);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Own text messages are resent with RepeatSendMsg. Media is resent with
				// RepeatSendFile and marked sendfail 3, so the redraw shows the spinner instead of
				// the error icon.
				if (messages.get(position).msgtype==0&&qihuaJni.GetUserAccount().equals(messages.get(position).fromuser)){
					qihuaJni.RepeatSendMsg(comment.ID);
				} else if (comment.msgtype==5||comment.msgtype==6||comment.msgtype==7||comment.msgtype==8)
				{
					qihuaJni.RepeatSendFile(comment.ID, 1);
					messages.get(position).sendfail=3;
					notifyDataSetChanged();
				}
				menuPushPopup.dismiss();
			}
		});
		resetButton.setTag(comment);


		Button delButton = (Button) menuView.findViewById(R.id.btnDelete);
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message=messages.get(position);
				// An own file still uploading is cancelled first. The native DeleteMessage runs
				// only when no transfer is in progress, but the entry is always removed from the
				// list.
				if(qihuaJni.GetUserAccount().equals(message.fromuser))
				{
					if(messages.get(position).sendProgressType==1&&messages.get(position).msgtype==5)
					{
						qihuaJni.CancelFile(messages.get(position).ID);
					}
				}
				if(messages.get(position).sendProgressType==0){
					qihuaJni.DeleteMessage(messages.get(position).ID);
				}
				messages.remove(position);
				notifyDataSetChanged();
				menuPushPopup.dismiss();
			}
		});
		
		LinearLayout pnlForwardLayout=(LinearLayout)menuView.findViewById(R.id.pnlForwardLayout);
		Button btnForward=(Button) menuView.findViewById(R.id.btnForward);
		// Forward and collect appear only for messages with sendfail exactly 0 and no running
		// transfer; withdraw also requires the logged-in account to be the sender.
		if(comment.sendfail!=null&&comment.sendfail==0&&comment.sendProgressType!=1)
		{
			pnlForwardLayout.setVisibility(View.VISIBLE);
		}else{
			pnlForwardLayout.setVisibility(View.GONE);
		}
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Message itself goes into the Intent as an extra, so Message must be
				// Serializable or Parcelable for putExtra to accept it.
				Intent intent=new Intent(activity,ForwardMsgActivity.class);
				intent.putExtra( "message",comment);
				activity.startActivity(intent);
				menuPushPopup.dismiss();
			}
		});

		LinearLayout pnlWithdrawLayout=(LinearLayout) menuView.findViewById(R.id.pnlWithdrawLayout);
		Button btnWithdraw=(Button) menuView.findViewById(R.id.btnWithdraw);
		if(comment.sendfail!=null&&comment.sendfail==0&&QIhuaAPP.getUserInfor(QIhuaAPP.getInstance())!=null&&
				messages.get(position).fromuser.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)&&comment.sendProgressType!=1)
		{
			pnlWithdrawLayout.setVisibility(View.VISIBLE);
		}else{
			pnlWithdrawLayout.setVisibility(View.GONE);
		}
		btnWithdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qihuaJni.RevokeMsg(messages.get(position).ID);
				menuPushPopup.dismiss();
			}
		});

		LinearLayout pnlCollectLayout=(LinearLayout)menuView.findViewById(R.id.pnlCollectLayout);
		Button btnCollect=(Button) menuView.findViewById(R.id.btnCollect);
		if(comment.sendfail!=null&&comment.sendfail==0&&comment.sendProgressType!=1)
		{
			pnlCollectLayout.setVisibility(View.VISIBLE);
		}else{
			pnlCollectLayout.setVisibility(View.GONE);
		}
		btnCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPushPopup.dismiss();
				String filepath="";
				// Maps chat types to collection types: text 0→0, image 6→1, file 5→2, voice 7→3,
				// video 8→4. Any other type stays -1 and the collection call is skipped. For
				// totype 1 the counterpart is touser; otherwise it is fromuser.
				int msgtype=-1;
				if(comment.msgtype==0)
				{
					msgtype=0;
				}else  if(comment.msgtype==5)
				{
					msgtype=2;
					filepath=comment.filepath;

				}else if(comment.msgtype==6)
				{
					msgtype=1;

				}else if(comment.msgtype==7)
				{
					msgtype=3;
				}else if(comment.msgtype==8)
				{
					msgtype=4;
				}
				String frienduser=comment.fromuser;
				if(comment.totype!=null&&comment.totype==1)
				{
					frienduser=comment.touser;
				}
				// msgid, content and filesize are reloaded from the database when msgid is
				// missing, or when a video has no filesize, before the native collection call. The
				// call itself runs only when userInfor, a mapped type and a msgid are all present.
				if(comment.msgid==null||(comment.msgtype==8&&comment.filesize==null)){
					Message message=dbSevice.GetUserMessage(comment.ID);
					comment.msgid=message.msgid;
					comment.content=message.content;
					comment.filesize=message.filesize;
				}
				int duration=comment.duration!=null?Integer.valueOf(comment .duration):0;
				int filesize=comment.filesize!=null?Integer.valueOf(comment .filesize):0;
				if(comment.userInfor!=null&&msgtype!=-1&&comment.msgid!=null)
				qihuaJni.AddCollection(msgtype, comment.userInfor.Account,comment.userInfor.Name,frienduser,
						comment.msgid, filepath,comment.content, "", filesize, duration);
			}
		});
		delButton.setTag(comment);
		// A transparent background with outside touch enabled lets a tap outside close the menu,
		// and focusable lets it receive key events such as back.
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	/**
	 * Walks the list from the end so removals do not shift the entries still to be checked; every
	 * entry with the given ID is removed, with a redraw after each.
	 */
	public void revokeMsg(int messageID)
	{
		for(int i=messages.size()-1;i>=0;i--)
		{
			if (messages.get(i).ID==messageID)
			{
				messages.remove(i);
				notifyDataSetChanged();
			}
		}
	}



	/**
	 * Finds the last message with this ID and posts the update to mhHandler, so it may be called
	 * from any thread; only the first match from the end is handled. Progress is on a 0 to 1000
	 * scale. At 1000 or more the transfer is marked finished and the whole list redrawn. Below
	 * that, the stored value changes only when its tenth-level grows by at least 3. With stored
	 * 120 (level 12), 145 (level 14) is skipped and 150 (level 15) is stored, and the row is
	 * patched without a full redraw.
	 */
	public void updateSendFileProgress(final int id, final int progress)
	{
		for(int i=messages.size()-1;i>=0;i--)
		{
			if (messages.get(i).ID!=null&&messages.get(i).ID==id)
			{
			   // The index is captured at post time; any exception in the posted update, such as a
			   // list changed in between, is caught and printed.
			   final int pos=i;
			   mhHandler.post(new Runnable() {
				@Override
				public void run() {
					try {

						if(progress>=1000){
							messages.get(pos).sendProgressType=0;
							messages.get(pos).sendProgressInt=progress;
							notifyDataSetChanged();
						}else{
							int nowlevel=progress/10;
							int beforelevel=messages.get(pos).sendProgressInt/10;
							// sendProgressType becomes 1 even for skipped updates, so the next
							// redraw shows the row as transferring.
							messages.get(pos).sendProgressType=1;
							if ((nowlevel-beforelevel)>=3)
							{
								messages.get(pos).sendProgressInt=progress;
								if(messages.get(pos).msgtype==6) //发图片
								{
									updateImageUploadProgress(messages.get(pos));
								}else if(messages.get(pos).msgtype==5)//发文件
								{
									updateFileUploadProgress(messages.get(pos));
								}else if(messages.get(pos).msgtype==8)
								{
									updateVideoUploadProgress(messages.get(pos));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			   });
				break;
			}
		}
	}

	/**
	 * 图片的发送进度
	 * @param message
     */
	private void updateImageUploadProgress(Message message)
	{
		// Patches only a row that is currently on screen, found by the ID string tag set in
		// configSendView. Off-screen rows pick up sendProgressInt at their next bind.
		View view = listView.findViewWithTag(""+message.ID);
		if(view!=null){
			ProgressBar pbBar = (ProgressBar) view.findViewById(R.id.pb_image_progressbar_right);
			TextView progressBarTv = (TextView) view.findViewById(R.id.tv_image_progressbar_right);

			if(pbBar!=null){
				pbBar.setVisibility(View.VISIBLE);
				progressBarTv.setVisibility(View.VISIBLE);
				int progress=1000-message.sendProgressInt;
				pbBar.setProgress(progress);
				progress=(message.sendProgressInt)/10;
				progressBarTv.setText(progress+"%") ;
			}
		}
	}

	/**
	 * 文件的发送进度
	 * @param message
     */
	private void updateFileUploadProgress(Message message)
	{
		// Fills the right-hand file bar from sendProgressInt and sets the uploading label while
		// the transfer runs, or hides the bar and clears the label once sendProgressType is 0.
		View view = listView.findViewWithTag(""+message.ID);
		if(view!=null){
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.Right_progress);
			TextView tv_filestatus_right=(TextView) view.findViewById(R.id.tv_filestatus_right);
			if(progressBar!=null){
				if(message.sendProgressType==0){
					progressBar.setVisibility(View.GONE);
					tv_filestatus_right.setText("");
				}else{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(message.sendProgressInt);
					tv_filestatus_right.setText("上传中");
				}
			}
		}
	}
	/**
	 * 文件的接收进度
	 * @param message
     */
	public void updateFileDownloadProgress(Message message)
	{
		// The sender decides which side's bar and status view are updated. Sent rows are found
		// through the RightLayout tag and received rows through the LeftFileContent tag, both the
		// message ID string.
		View view = listView.findViewWithTag("" + message.ID);
		if(view!=null){
			ProgressBar progressBar;
			TextView tvstatus;
			if(message.fromuser.equals(My.Account))
			{
				 progressBar = (ProgressBar) view.findViewById(R.id.Right_progress);
				 tvstatus=(TextView) view.findViewById(R.id.tv_filestatus_right);
			}else{
				progressBar  = (ProgressBar) view.findViewById(R.id.Left_progress);
				tvstatus=(TextView) view.findViewById(R.id.tv_filestatus_left);
			}
			if(progressBar!=null){
				if(message.sendProgressType==0){
					progressBar.setVisibility(View.GONE);
					tvstatus.setText("");
				}else{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(message.sendProgressInt);
					tvstatus.setText("下载中");
				}
			}
		}
	}
	/**
	 * Uses the same 0 to 1000 to degrees conversion as configSendView; only the right-hand video
	 * views are updated.
	 */
	private void updateVideoUploadProgress(Message message)
	{
		View view = listView.findViewWithTag(""+message.ID);
		if(view!=null){
			  ImageView videoView= (ImageView) view.findViewById(R.id.imgRightVideoPlay);
			  ProgressWheel progressBar = (ProgressWheel) view.findViewById(R.id.imgRightVideoProgress);
			if(progressBar!=null){
				if(message.sendProgressType==0){
					videoView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}else{
					videoView.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(Math.round(360*message.sendProgressInt/1000.0f));
				}
			}
		}
	}

	public void stopPlayBack()
	{
		// Guards against a null recorder, which the constructor stores when the caller passes
		// null.
		if (mRecorder!=null){
			mRecorder.stopPlayback();
		}
	}
	/**
	 * Holds a row's child views, looked up once per inflated row. The fields marked private are
	 * still read directly by the adapter, which encloses this class.
	 */
	public class VIewHold {
		public ImageView LeftHead;
		public ImageView RightHead;
		public TextView TxtLeftMsg;
		public ProgressWheel RightWheel;
		public ProgressWheel LeftWheel;
		public TextView TxtRightMsg;
		public TextView usernameLeft;
		public ImageView Hongdian;
		public LinearLayout LeftLayout;
		public ImageView LeftimgMsg;
		public ImageView RightimgMsg;
		public RelativeLayout RightLayout;
		public ProgressBar proLeft;
		public ProgressBar proRight;
		public ProgressBar proRight1;
		public ProgressBar  progressBarFile;
		public ProgressBar Left_progress;
		public FrameLayout layout_image_right;
		private  ProgressBar pb_image_progressbar_right;
		private  TextView tv_image_progressbar_right;
		public ImageView imgRightVideoPlay;
		public ImageView imgLeftVideoPlay;
		public LinearLayout LeftSoundLayout;
		public LinearLayout RightSoundLayout;
		public ImageView ErrorRight;
		public ImageView ErrorRight1;
		public ImageView LeftSoundImage;
		public TextView LeftTxtTime;
		public ProgressBar LeftProgressSound;
		public ImageView RightSoundImage;
		public TextView RightTxtTime;
		public ProgressBar RightProgressSound;
		public TextView hideTime;
		public RelativeLayout hideTImeLayout;
		public RelativeLayout hideLayout;
		public TextView hideTxt;
		public  View RightContent;
		public  View LeftContent;
		public  View RightFileContent;
		public  View LeftFileContent;
		public  ImageView fileType;
		public  TextView fileName;
		public  TextView fileSize;
		public  TextView fileStatus;
		public RelativeLayout chat_video_right_parent;
		public RelativeLayout chat_video_left_parent;
		public ImageView video_play_right_img;
		private TextView video_touch_right_tv;
		public ImageView video_play_left_img;
		private TextView video_touch_left_tv;
	}
	/**
	 * Collects every image message (msgtype 6) in list order and passes the whole set to the
	 * gallery, with selectedIndex pointing at msg within it. For messages [text, image A, text,
	 * image B], tapping B gives the list [A, B] and index 1. If msg is not an image in the list,
	 * the index stays 0.
	 */
	public Intent getBrowseIntent(Message msg)
	{
		 Intent browseIntent=new Intent(activity, ChatMessageGalleryActivity.class);
		 Bundle bundle=new Bundle();
		 ArrayList<Message> ml=new ArrayList<Message>();
		 int size=messages.size();
		 int selectIndex=0;
		 boolean isyuantu=false;
		 for (int i = 0; i < size; i++) {
			 Message message=messages.get(i);
			if (message.msgtype==6) {
				if(message.ID==msg.ID)
				{
					selectIndex=ml.size();
				}
				String localpath=message.localpath;
				// The yuantu flag is overwritten as the loop goes: true when an image's local file
				// exists, false when its localpath is empty, and unchanged when the path is set
				// but the file is missing. It ends as decided by the last image of the first two
				// kinds.
				if (!TextUtils.isEmpty(localpath))
				{
					String lc=localpath.replace("file://", "");
					if(FileHelper.checkFileExists(lc))
					{
						isyuantu=true;
						ml.add(message);
					}else{
						ml.add(message);
					}
				}else{
					isyuantu=false;
					ml.add(message);
				}
			}
		}
		 bundle.putSerializable("imgPathList", ml);
		 bundle.putInt("selectedIndex", selectIndex);
		 bundle.putInt("yuantu",isyuantu?1:0);
		 browseIntent.putExtras(bundle);
		 return browseIntent;

	 }


	// Touches held longer than 500 ms are consumed so a long press does not trigger a link
	private  View.OnTouchListener autoLinkTouchListener=new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// t1 and t2 are adapter fields, so a touch begun in one message view and ended in
			// another is timed across both. Touches that are not consumed are passed to the view's
			// own onTouchEvent.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				t2 = System.currentTimeMillis();
				if (t2 - t1 > 500) {
					return true;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				t1 = System.currentTimeMillis();
			}

			return v.onTouchEvent(event);

		}
	};
	/**
	 * Replaced by the recorder passed to the constructor, since the constructor body runs after
	 * field initializers.
	 */
	AudioRecorder2Mp3Util mRecorder=new AudioRecorder2Mp3Util();
	boolean isLongClick=false;
	long t1=0;
	long t2=0;
	/**
	 * Called with the sender's display name when a left avatar is long-pressed.
	 */
	public interface AvatarLongClickListener
	{
		void avatarLongClick(String name);
	}

	/**
	 * If the video file exists, it ensures the cover directory exists. The cover is a JPEG named
	 * after the video's base name, so "/x/clip01.mp4" uses VIDEO_COVER_PATH + "clip01.jpg". It is
	 * made only once, from a frame scaled to 100dp square, and then loaded into the view. If the
	 * video is missing, the given hint view is shown instead. A path without a dot makes substring
	 * throw, which is caught, so no cover is drawn.
	 */
	private void setVideoImage(String url,ImageView imgView,TextView t){
		try {

				File file = new File(url);
				if (file.exists())
				{
					File path=new File(Constent.VIDEO_COVER_PATH);
					if(!path.exists()|| path.isFile()){
						path.mkdirs();
					}
					 int beginIndex=url.lastIndexOf("/")+1;
			         int endIndex=url.lastIndexOf(".");
			         String pStr=url.substring(beginIndex, endIndex);
					 String cover=Constent.VIDEO_COVER_PATH+pStr+".jpg";
					 File cf=new File(cover);
					 if (!cf.exists()){
						 MediaMetadataRetriever media = new MediaMetadataRetriever();
						 try {
						 // The retriever is released in finally even when frame extraction or
						 // saving throws, and both bitmaps are recycled once the thumbnail is
						 // written to disk.
						 media.setDataSource(url);
					  	 Bitmap bitmap3 = media.getFrameAtTime();
						 Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(bitmap3,Utility.dip2px(QIhuaAPP.getInstance(),100),Utility.dip2px(QIhuaAPP.getInstance(),100));
						 BitmapUtils.saveBitmap(bitmap2,cover);
						 bitmap3.recycle();
						 bitmap2.recycle();
						 } finally {
							 media.release();
						 }
					 }
					Glide.with(QIhuaAPP.getInstance()).load("file://"+cover).into(imgView);
				}else{
					if(t!=null){
						t.setVisibility(View.VISIBLE);
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
