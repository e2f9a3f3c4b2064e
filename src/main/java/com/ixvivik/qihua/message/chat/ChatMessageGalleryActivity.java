/*
 * Shows the image messages passed in the intent as a swipeable, zoomable gallery. It lets the user
 * save the current image to the device gallery and download the full-size original of large images
 * on request. onCreate fills two parallel lists, one Message and one display path per image, and
 * the pager adapter and the callbacks both index them by page position. Downloads start through
 * mQihuaJni.GetMsgFile and are recorded in the static downloadFiles map. Progress comes back
 * through GetMessageFileProgress, which this activity receives as the registered
 * chatMessageListener until onDestroy clears it.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SaveImageToGalleryUtil;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

public class ChatMessageGalleryActivity extends BaseActivity implements
		View.OnClickListener, ChatMessageListener {
	private ViewPager pager;
	private SamplePagerAdapter adapter;
	private ArrayList<String> imagePaths = new ArrayList<String>();
    private ArrayList<Message> imagePathsMessage = new ArrayList<Message>();
	private TextView title, saveToGallery;
	private RelativeLayout back;
	private SaveImageToGalleryUtil su;
	private Button btn_look;

	/**
	 * Files currently being downloaded, used on the UI thread.
	 * key: message ID, value: file ID returned by the asynchronous download.
	 */
	public static final HashMap<Integer, Integer> downloadFiles = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_message_gallery);
		setSwipeBackEnable(false);

		// Registering here routes download progress to GetMessageFileProgress; onDestroy
		// unregisters.
		mQihuaJni.chatMessageListener= this;

		su = new SaveImageToGalleryUtil(this);
		title = (TextView) findViewById(R.id.tv_chat_message_gallery);
		btn_look = (Button) findViewById(R.id.btn_look);
		pager=(ViewPager)findViewById(R.id.viewpager_chat_messsage_gallery);
		back = (RelativeLayout) findViewById(R.id.back);
		
		if (getIntent().getParcelableArrayListExtra("imgPathList") != null) {
			ArrayList<Message> 		msgs = (ArrayList<Message>) getIntent().getExtras().getSerializable("imgPathList");
		for(Message msg:msgs){
			// Only type 6 messages are kept, and each kept one adds exactly one entry to both
			// lists, so the two lists stay the same length and aligned by index.
			if (msg.msgtype == 6) { // image message
				// A message flagged with unzipflag 1 is replaced by the database copy with the
				// same ID before it is used.
				if(msg.unzipflag==1){	// reload the full message from the database
					msg=dbSevice.GetUserMessage(msg.ID);

				}
				imagePathsMessage.add(imagePathsMessage.size(),msg);
				// local path of the downloaded original image
				String localpath=msg.localpath;
				if(!TextUtils.isEmpty(localpath)&&FileHelper.checkFileExists(localpath.replace("file://",""))){
					imagePaths.add(imagePaths.size(),"file://"+msg.localpath);
				}else{
					imagePaths.add(imagePaths.size(),msg.content);
				}
			}
			}
		}


		adapter = new SamplePagerAdapter(this);
		pager.setAdapter(adapter);
		// An out-of-range index, e.g. 5 with five images, leaves the pager on page 0 and leaves
		// the title and button untouched; index 2 of 5 shows 3/5.
		int index=getIntent().getIntExtra("selectedIndex", 0);
		if(index<imagePathsMessage.size()){
			pager.setCurrentItem(index);
			
			title.setText(index+1+"/"+imagePathsMessage.size());
			checkUnzipMessage(index);
		}
	

		saveToGallery = (TextView) findViewById(R.id.save_to_gallery);
		saveToGallery.setOnClickListener(this);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				title.setText(arg0+1+"/"+imagePaths.size());
				checkUnzipMessage(arg0);
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
	
		

		back.setOnClickListener(this);
		btn_look.setOnClickListener(this);

	}

	/**
	 * Shows the original-image button with the formatted file size when isShowUnZipFlag allows it
	 * for the page at index, otherwise hides it; index must be a valid position in
	 * imagePathsMessage.
	 */
	private  void checkUnzipMessage(int index){
		if (isShowUnZipFlag(imagePathsMessage.get(index))){
			btn_look.setVisibility(View.VISIBLE);
			String fileSize = Utility.formatThemeSize(imagePathsMessage.get(index).filesize);
			btn_look.setText("查看原图("+fileSize+")");
		}else{
			btn_look.setVisibility(View.GONE);
		}

	}
	/**
	 * True only when the size is known, above 512000, and no local file exists yet; e.g. 600000
	 * with an empty localpath shows the button, while 400000 never does.
	 */
	private  boolean isShowUnZipFlag(Message msg ){

		if( msg.filesize!=null&&msg.filesize>512000&&(TextUtils.isEmpty(msg.localpath)||!new File(msg.localpath).exists()) ){
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save_to_gallery:
			String imagePath=imagePaths.get(pager.getCurrentItem());
            String imageName= FileUtils.UrlFileName(imagePath);
            if(imagePath.toLowerCase().contains("file://")||imagePath.toLowerCase().contains("http")){

            }else{
                imagePath=QIhuaAPP.getSeverUrl(imagePath)+imagePath;
            }
			// Fetching and saving run in getImageCacheAsyncTask, so the download itself happens in
			// the task's background step.
			new getImageCacheAsyncTask(this).execute(imagePath);
			break;

		case R.id.btn_look:

			showUnzipImage();
			break;

		default:
			break;
		}
	}
/**
 * Starts the download of the current page's original image into the external gallery folder. A
 * message with sendProgressType 1 already has a download running (set by GetMessageFileProgress),
 * so a second tap is ignored. localpath is set before the download so the completion callback can
 * persist it, and the returned file ID is mapped to the message ID so progress reports can be
 * matched back.
 */
private  void showUnzipImage(){
			
			int currIndex=pager.getCurrentItem();
			Message  originalMsg=imagePathsMessage.get(currIndex);
		if(originalMsg.sendProgressType==1){
			return;
		}

			String imageSaveFolder=Environment
	                .getExternalStorageDirectory().getPath()
	                + "/qihua/gallery/云信通/";
			String saveFileName= FileUtils.UrlFileName(originalMsg.unzipurl);
			originalMsg.localpath=imageSaveFolder+saveFileName;
			int fileid=mQihuaJni.GetMsgFile(originalMsg.unzipurl,imageSaveFolder+saveFileName,1);
		downloadFiles.put(originalMsg.ID,fileid);
	}

	/**
	 * Saves an image that ImageLoader already holds in its disk cache, using the same URL
	 * prefixing as onClick; if the cached file does not exist, the failure toast is shown instead.
	 */
	private void saveToGallery(String path) {
		String imageName = FileUtils.UrlFileName(path);
		if(path.toLowerCase().contains("file://")||path.toLowerCase().contains("http")){

	}else{
		path=QIhuaAPP.getSeverUrl(path)+path;
	}
		 File sourceFile = ImageLoader.getInstance().getDiskCache().get(path);
		  if (sourceFile.exists()) {
			  su.saveToGallery(sourceFile.getAbsolutePath(), imageName);
	        Toast.makeText(this, "已保存到相册", Toast.LENGTH_LONG).show();
			  btn_look.setVisibility(View.GONE);
	    }else {
	        Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
	    }
	}

	class SamplePagerAdapter extends PagerAdapter {
		private Context mContext;
		
		public SamplePagerAdapter(Context context) {
			this.mContext = context;
		}
		
		
		
		@Override
		public int getCount() {
			return imagePaths == null ? 0 : imagePaths.size();
		}

		/**
		 * Each page inflates its own PhotoView and loads its path through Glide, prefixing
		 * server-relative paths with the server URL; the application instance is used as the Glide
		 * context.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			
			
			View layoutView = LayoutInflater.from(mContext).inflate(R.layout.viewpagecontent, null);
			PhotoView photoView = (PhotoView) layoutView.findViewById(R.id.iv_photo);
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			String imagePath=imagePaths.get(position);
			if(imagePath.toLowerCase().contains("file://")||imagePath.toLowerCase().startsWith("http")){

			}else{
				imagePath=QIhuaAPP.getSeverUrl(imagePath)+imagePath;
			}
			Glide.with(QIhuaAPP.getInstance()).
					load(imagePath).into(photoView);
			container.addView(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return layoutView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops native callbacks from reaching this activity after it is destroyed.
		mQihuaJni.chatMessageListener = null;
	}

	@Override
	public void GetMessageFileProgress(final int fileId, final int nProgress) {
		MLog.i("aaa", "GetMessageFileProgress "+fileId+" --- "+nProgress);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int messageId=getDownLoadMessageId(fileId);
					for(int i = imagePathsMessage.size() - 1;i >= 0;i--){
						Message item = imagePathsMessage.get(i);
						if(item.ID!= messageId){
							continue;
						}


						item.sendProgressInt = nProgress;
						if (nProgress == 1000) {
							item.sendProgressType = 0;
							dbSevice.saveMessageLocalPath(item.msgid, item.fromuser, item.touser, item.localpath);
							imagePaths.remove(i);
							imagePaths.add(i,"file://"+ item.localpath);

							int currItem=pager.getCurrentItem();
							if(currItem==i){
								checkUnzipMessage(i);
							}
							// A fresh adapter makes every page be recreated with the new path,
							// because this adapter keeps the default getItemPosition and
							// notifyDataSetChanged alone would not redraw existing pages; the
							// current page is then restored.
							pager.setAdapter(adapter=new SamplePagerAdapter(ChatMessageGalleryActivity.this));
							pager.setCurrentItem(currItem);

						} else {
							item.sendProgressType = 1;
							if(pager.getCurrentItem()==i){
								// Integer percentage, e.g. progress 537 gives 537*100/1000 = 53%.
								btn_look.setText(nProgress*100/1000+"%");
							}

						}
						break;
					}


          }
		});
	}
	/**
	 * Linear search of downloadFiles for the entry whose value equals fileId; returns 0 when none
	 * matches, so no page is updated unless a message has ID 0.
	 */
	private int getDownLoadMessageId(int fileId){

		for (int msgId:ChatMessageGalleryActivity.downloadFiles.keySet()){
			if(ChatMessageGalleryActivity.downloadFiles.get(msgId)==fileId){
				return msgId;
			}
		}
		return 0;
	}


	@Override
	public void AddMessage(int arg0) {


	}


	@Override
	public void sendMessageFileProgress(int fileId, int nProgress) {

	}

	@Override
	public void SendAddTeam(int GroupID, int stat, int nCount, String uType, String mbrIDs, String mbrNames) {

	}

	@Override
	public void SendFailStatuas(int nCmd, int nErrorCode) {

	}

	private class getImageCacheAsyncTask extends AsyncTask<String, Void, File> {
		private final Context context;

		public getImageCacheAsyncTask(Context context) {
			this.context = context;
		}

		/**
		 * Integer.MIN_VALUE for both width and height requests the image at its original size.
		 */
		@Override
		protected File doInBackground(String... params) {
			String imageKey = params[0];
			try {
				// Download through Glide and return the cached file
				return Glide.with(context).load(imageKey).downloadOnly(Integer.MIN_VALUE,Integer.MIN_VALUE).get();
			} catch (Exception ex) {
				// On any failure the result is null, and onPostExecute then shows the failure
				// message.
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			if (file == null) {
				Toast.makeText(ChatMessageGalleryActivity.this, "保存失败", Toast.LENGTH_LONG).show();
				return;
			}

			// The gallery file name comes from the cached file's own path, not from the image URL;
			// on success the original-image button is hidden.
			if (file.exists()) {
				su.saveToGallery(file.getAbsolutePath(), FileUtils.UrlFileName(file.getPath()));
				Toast.makeText(ChatMessageGalleryActivity.this, "已保存到相册", Toast.LENGTH_LONG).show();
				btn_look.setVisibility(View.GONE);
			}else {
				Toast.makeText(ChatMessageGalleryActivity.this, "保存失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
