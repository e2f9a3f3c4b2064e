/*
 * Wraps two native libraries behind one shared instance. InitJni loads the libraries, configures
 * the native side (system type, file directory, version and volume) and calls Run, once per
 * process. LoginToServer then picks the database for the account, passes device and user details
 * and asks for login. Events come in through HanderRecvMsg and are queued to a Handler.
 * ReceiveMessage then sends each event to every callback in callbackMap and, by event id, to the
 * single listener fields or app dialogs. Picture helpers shrink, rotate by EXIF orientation and
 * recompress images before files are sent, and most of the remaining members are native
 * declarations.
 */
package com.ixvivik.qihua.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.listener.CompareNetWorkLitener;
import com.ixvivik.qihua.listener.CreatgroupListener;
import com.ixvivik.qihua.listener.InformationJniCallBack;
import com.ixvivik.qihua.listener.MeetStartLitener;
import com.ixvivik.qihua.listener.MeetingLitener;
import com.ixvivik.qihua.listener.MeettConfLitener;
import com.ixvivik.qihua.listener.MessageCompanyLitener;
import com.ixvivik.qihua.listener.MessageListLitener;
import com.ixvivik.qihua.listener.MyPhoneListJniListener;
import com.ixvivik.qihua.listener.PersonNetWorkLitener;
import com.ixvivik.qihua.listener.StartMeetNetWorkLitener;
import com.ixvivik.qihua.listener.VersionUpdateLitener;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.DeviceUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LogWriter;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.voiceengine.WebRtcAudioRecord;

@SuppressLint("ShowToast")
public class QihuaJni {
	/**
	 * Set to true before the libraries load, so a second InitJni call returns 1 without retrying,
	 * even if the first call returned 0.
	 */
	public static boolean m_bInitJni = false;
	/**
	 * Created eagerly when the class initializes, so its two Handler fields are built then and
	 * bind to that thread's looper.
	 */
	private static QihuaJni qihuaJni = new QihuaJni();
	public Context context;
	public QIhuaAPP qIhuaAPP;
	public UserInfor userInfor;
	public static boolean isStartService = false;
	/**
	 * Passed to SetVersion together with OSTYPE during InitJni.
	 */
	public static final String VERSION = "3056";
	public static final int SYSTEM_TPYE = 2;
	public static final int OSTYPE = 2;
	/**
	 * Counts DBExecSql calls.
	 */
	private int sqlnum = 0;
	private static LogWriter logWriter;// 记录日志类
	/**
	 * Message code matched in mhHandler's handleMessage.
	 */
	private final int FLAG_LOGIN_REQUEST = 100;
	public String m_ErrorInfo = "";
	/**
	 * Reset to 0 together with m_bInit by releaseJniConnect.
	 */
	public int loginStateFinsh = 0;
	public int m_bInit = 0;

	public InformationJniCallBack informationJniCallBack;
	public MyPhoneListJniListener myPhoneListJniListener;
	public MeetingLitener meetingLitener;
	public ChatMessageListener chatMessageListener;
	public VersionUpdateLitener verUpdateLitener;
	public MessageCompanyLitener messageCompanyLitener;
	public MeettConfLitener meettConfLitener;
	public CompareNetWorkLitener compareNetWorkLitener;
	public PersonNetWorkLitener personNetWorkLitener;
	public CreatgroupListener creatgroupListener;
	public StartMeetNetWorkLitener startMeetNetWorkLitener;
	public MeetStartLitener meetStartLitener;
	/**
	 * Keyed by the callback's hashCode as a string (see addCallback), so one object can hold only
	 * one entry.
	 */
	public Map<String, CommonCallBack> callbackMap = new ConcurrentHashMap<String, CommonCallBack>();// JNI返回回调
	public MessageListLitener messageListLitener;

	public static boolean isStartService() {
		return isStartService;
	}

	public static void setStartService(boolean isStartService) {
		QihuaJni.isStartService = isStartService;
	}

	/**
	 * Returns the one shared instance, whatever argument is passed.
	 */
	public static QihuaJni getInstance(QIhuaAPP app) {
		return qihuaJni;
	}

	@SuppressLint("DefaultLocale")
	public static int InitJni(Context context) {
		if (m_bInitJni == false) {
			qihuaJni.context = context;
			qihuaJni.qIhuaAPP = QIhuaAPP.getInstance();
			logWriter = LogWriter.getInstance(context);
			m_bInitJni = true;
			if (qihuaJni.LoadDll() == 0)
				return 0;
			int returncode = qihuaJni.InitPorgram(context);
			qihuaJni.SetSystemType(SYSTEM_TPYE);
			if (returncode == 0)
				return 0;
			// Native file directory comes from Utility.CreatSdcard before the version and volume
			// are set.
			String tempPath = Utility.CreatSdcard();
			qihuaJni.SetFileDir(tempPath);
			qihuaJni.SetVersion("" + VERSION, OSTYPE);// 版本设置

			String mobileType = android.os.Build.BRAND;
			// -1 means no volume was saved yet. On first run a default is picked from the
			// lowercased brand string: one brand gets 5, two others get 0, and every other brand
			// gets 3. That default is then saved, so later runs reuse it. Example: an unlisted
			// brand with nothing saved gives InitVolume(3) and saves 3.
			int volume = PreferenceHelper.getInt("VOICE_VOLUME", -1);
			if (volume == -1) {
				if (mobileType != null && mobileType.toLowerCase().contains("samsung")) {
					qihuaJni.InitVolume(5);
					PreferenceHelper.putInt("VOICE_VOLUME", 5);
				} else if (mobileType != null && (mobileType.toLowerCase().contains("xiaomi") || mobileType.toLowerCase().contains("htc"))) {
					qihuaJni.InitVolume(0);
					PreferenceHelper.putInt("VOICE_VOLUME", 0);
				} else {
					qihuaJni.InitVolume(3);
					PreferenceHelper.putInt("VOICE_VOLUME", 3);
				}
			} else {
				qihuaJni.InitVolume(volume);// 使用保存过的音量值
			}

			// Run is called last, after every setting above is applied.
			qihuaJni.Run();
		}
		return 1;
	}

	public QihuaJni() {
	}

	/**
	 * Loads the two libraries in this order. If either one fails, the error message is kept in
	 * m_ErrorInfo and 0 is returned, so InitJni stops before any native call.
	 */
	public int LoadDll() {
		try {
			System.loadLibrary("webrtcdll");
			System.loadLibrary("qihuadll");
			return 1;
		} catch (UnsatisfiedLinkError e) {
			Log.d("pzdf", "Load qihuadll error");
			Log.d("", e.getMessage());
			m_ErrorInfo = e.getMessage();
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Walks every interface and returns the first address that is neither loopback nor link-local,
	 * IPv4 or IPv6, whichever comes first in the enumeration. Returns an empty string when none is
	 * found or when enumeration throws SocketException.
	 */
	public String GetLocalIP(int typeip) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	/**
	 * Saves the company id for this tag first, so a later LoginToServer with the same account
	 * reads it back through Save.getCompID. Always returns 1, whatever UseDatabase returned.
	 */
	public int UseCompany(String tag, int CompID) {
		Save.PutCompID(QIhuaAPP.getInstance(), tag, CompID);
		this.UseDatabase(tag, CompID);
		return 1;
	}

	/**
	 * The database name is uid alone when CompID is 0, otherwise uid-CompID. Example: uid u1 and
	 * CompID 12 give u1-12, which getDbPath turns into the Debug or release file u1-12.db. Returns
	 * SetDatabase's native result.
	 */
	public int UseDatabase(String uid, int CompID) {
		String DataBasePath = "";
		String name = uid;
		if (CompID != 0)
			name += "-" + String.valueOf(CompID);

		DataBasePath = getDbPath(name);
		// In debug builds the current database file is copied out before the native side opens it.
		if (Constent.ISDEBUG) {//回导数据库
			copyDb(DataBasePath);
		}
		DebugUtils.writeLog("useDataBase " + DataBasePath);
		int result = SetDatabase(DataBasePath);
		MLog.i("aaa", "DatabasePath : " + DataBasePath);
		return result;
	}

	/**
	 * Copies the database to test.db in external storage. A missing source file is only logged,
	 * and a FileNotFoundException is printed, not thrown.
	 */
	private void copyDb(String DataBasePath) {
		try {
			File file = new File(DataBasePath);
			if (file.exists()) {
				FileHelper.copyFile(DataBasePath, Environment.getExternalStorageDirectory() +  "/test.db");
			} else {
				MLog.i("tag", "copy fail");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes only the bounds, then asks the native side for target dimensions. If both match the
	 * original, the original path is returned untouched. Otherwise it decodes with a sample size,
	 * rotates by EXIF and writes a JPEG at quality 50 to OutPath in the app data directory. A null
	 * decode or rotation returns the original path. Write errors are printed and the output path
	 * is still returned.
	 */
	public String ChangePictureSize(String OrigPath, String OutPath,
			int maxWidth, int maxHeight, int nType) throws IOException {

		BitmapFactory.Options opts1 = new BitmapFactory.Options();
		opts1.inDither = false;
		opts1.inPurgeable = true;
		opts1.inInputShareable = true;
		opts1.inTempStorage = new byte[32 * 1024];
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		opts1.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(OrigPath, opts1);
		int with = opts1.outWidth;
		int height = opts1.outHeight;
		int w = qihuaJni.CalculatePictureX(with, height, maxWidth);
		int h = qihuaJni.CalculatePictureY(with, height, maxHeight);
		// Only when neither dimension changes is the file left as it is.
		if (w == with && h == height) {
			return OrigPath;
		} else {
			FileOutputStream out;
			String storage = QIhuaAPP.getInstance().getAppDataDir();
			String dirs = storage + OutPath;
			// Creates the output file only when it is absent; FileOutputStream below truncates it
			// either way.
			File file = new File(storage, OutPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// BitmapFactory treats the sample size as a power of two, so a result of 3 decodes at
			// half size.
			opts1.inSampleSize = caculateInSampleSize(opts1, w, h);
			// Must be cleared, or the second decode would again return only bounds and a null
			// bitmap.
			opts1.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(OrigPath, opts1);
			if (bitmap == null) {
				return OrigPath;
			}

			int digree = 0;
			// Rotation is applied to the decoded pixels, so the saved JPEG no longer depends on
			// the EXIF tag.
			digree = readPictureDegree(OrigPath);
			bitmap = rotaingImageView(digree, bitmap);
			if (bitmap == null) {
				return OrigPath;
			}

			try {
				out = new FileOutputStream(dirs);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
			}
			return dirs;
		}

	}

	/**
	 * Builds a new bitmap through a rotation matrix with filtering on. For 90 or 270 degrees, the
	 * width and height of the result are swapped.
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		;
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Returns 1 when either target is 0 or the image already fits. Otherwise it takes the smaller
	 * of the two rounded ratios, so the decoded image stays near or above the target on one axis.
	 * Example: 4000x3000 toward 1000x1000 gives height ratio 3 and width ratio 4, and it picks 3.
	 */
	public static final int caculateInSampleSize(
			BitmapFactory.Options options, float reqWidth, float reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (reqWidth == 0 || reqHeight == 0) {
			return inSampleSize;
		}

		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Only the three plain rotation tags map to 90, 180 and 270. Every other orientation,
	 * including flipped ones, and an unreadable file give 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Decodes the whole image as RGB_565, rotates it by EXIF and writes it at quality 100 to
	 * rota.jpg in the app data directory. That file is deleted and replaced on each call, so a
	 * path returned earlier points at the newest image. If the native IsChangePicture check
	 * returns 0, or nType is 2, the rotated copy is returned. Otherwise the same in-memory bitmap
	 * is written again at quality 30 to OutPath.
	 */
	public String ChangePictureQuality(String OrigPath, String OutPath, int nType)
			throws IOException {

		FileOutputStream out;
		FileInputStream fis = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inTempStorage = new byte[32 * 1024];
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		// The stream is opened on the original path and closed right after decoding. A missing
		// file throws out of the method.
		fis = new FileInputStream(OrigPath);
		Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
				opts);
		fis.close();
		// A failed decode returns the caller's own path with no copy made.
		if (bitmap == null)
			return OrigPath;

		int digree = 0;
		digree = readPictureDegree(OrigPath);
		bitmap = rotaingImageView(digree, bitmap);

		try {
			String storage = QIhuaAPP.getInstance().getAppDataDir();
			String dirs = storage + "rota.jpg";

			File file = new File(storage, "rota.jpg");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			out = new FileOutputStream(dirs);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// The path switches to the rotated copy only if the write succeeded. After a write
			// failure, the original path goes on to IsChangePicture.
			OrigPath = dirs;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
		}

		if (IsChangePicture(OrigPath) == 0)
			return OrigPath;// 无效的压缩文件

		if (nType == 2)
			return OrigPath;// 只压缩

		FileOutputStream out1;
		String storage = QIhuaAPP.getInstance().getAppDataDir();
		String dirs = storage + OutPath;
		File file = new File(storage, OutPath);
		if (!file.exists()) {
			file.createNewFile();
		}

		try {
			out1 = new FileOutputStream(dirs);
			// Recompresses the bitmap already in memory, not the rota.jpg file, so the pixels are
			// decoded only once.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out1);
			out1.flush();
			out1.close();
			// Recycled only after a successful write, and no earlier return recycles it.
			bitmap.recycle();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
		}
		return dirs;

	}

	public static boolean isJniInit() {
		return m_bInitJni;
	}

	/**
	 * The Debug or release prefix keeps the two build kinds on separate database files for the
	 * same account.
	 */
	public static String getDbPath(String uid) {
		String DataBasePath = "";
		if (Constent.ISDEBUG) {
			DataBasePath = QIhuaAPP.CreateDatabase("Debug" + uid + ".db");
		} else {
			DataBasePath = QIhuaAPP.CreateDatabase("release" + uid + ".db");
		}
		return DataBasePath;
	}

	/**
	 * The steps run in this order: device info, then device id, then database selection, then
	 * company id (only when it is non-zero), then the company-count setting, credentials and
	 * server address. MakeLogin comes last. No native result is checked, so it always returns 1,
	 * and the outcome arrives later through ReceiveMessage.
	 */
	public int LoginToServer(String account, String password) {
		String mobileVersion = android.os.Build.VERSION.RELEASE;
		String mobileModel = android.os.Build.MODEL;
		String mobileBrand = android.os.Build.MANUFACTURER;
		MLog.i("aaa", "mobileBrand== " + android.os.Build.MANUFACTURER);
		MLog.i("aaa", "mobileModel== " + android.os.Build.MODEL);
		MLog.i("aaa", "mobileVersion== " + android.os.Build.VERSION.RELEASE);
		SetMobileInfo(mobileBrand, mobileModel, mobileVersion);
		SetDeviceID(DeviceUtil.getUniqueId(QIhuaAPP.getInstance()));
		// A saved company id of 0 selects the database without the -CompID suffix and skips
		// SetUseCompID.
		int compid = Save.getCompID(QIhuaAPP.getInstance(), account);
		UseDatabase(account, compid);
		if (0 != compid)
			this.SetUseCompID(compid);
		SupportCompanyTooMuch();
		SetUserInfo(account, password);
		qihuaJni.SetServerInfo(Constent.getIp(), Constent.getPort());
		MakeLogin();
		return 1;
	}

	/**
	 * Packs an event into a Message: methodid as what, status as arg1, dialogid as arg2 and the
	 * three strings in a QihuaArg.
	 */
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		QihuaArg obj = new QihuaArg();
		obj.m_Arg1 = arg1;
		obj.m_Arg2 = arg2;
		obj.m_Arg3 = arg3;

		Message msg = new Message();
		msg.what = methodid;
		msg.arg1 = status;
		msg.arg2 = dialogid;
		msg.obj = obj;

		// The event is queued rather than handled here, so the caller returns at once.
		// ReceiveMessage then runs on the Handler's looper thread, in arrival order.
		handler.sendMessage(msg);
	}

	/**
	 * Bound to the looper of the thread that built the singleton. It unpacks the Message fields
	 * and hands them to ReceiveMessage.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int methodid = msg.what;
			int status = msg.arg1;
			int dialogid = msg.arg2;
			QihuaArg obj = (QihuaArg) msg.obj;
			String arg1 = obj.m_Arg1;
			String arg2 = obj.m_Arg2;
			String arg3 = obj.m_Arg3;
			ReceiveMessage(methodid, status, dialogid, arg1, arg2, arg3);
		};
	};
	
	/**
	 * Shares the same looper, and is used to post callbacks and dialogs back onto that thread.
	 */
	public Handler mhHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_LOGIN_REQUEST:
				break;
			}
		}
	};
	
	/**
	 * Events 100206 and 100207 return early. Every other event is broadcast to callbackMap, then
	 * matched against one if/else chain of listener and dialog actions. After that, a separate
	 * check handles 100007 and 100015. A listener that is null is skipped silently.
	 */
	public void ReceiveMessage(final int methodid, final int status,
			final int dialogid, final String arg1, final String arg2,
			final String arg3) {
		if (methodid == 100206) {
			// Only status values that are multiples of 10 are passed on: 40 is forwarded, 37 is
			// dropped.
			if (chatMessageListener != null&& status % 10 == 0) {
				chatMessageListener.sendMessageFileProgress(dialogid, status);
			}
			return;
		} else if (methodid == 100207) {
			if (chatMessageListener != null&& status % 10 == 0) {
				chatMessageListener.GetMessageFileProgress(dialogid, status);
			}
			return;
		}
		// Every other event goes to all registered callbacks. The map is walked on a new thread,
		// and each callback is posted to mhHandler. Screens add and remove themselves meanwhile,
		// so the map is a concurrent one. An exception during the walk is logged and ends the
		// walk, so the remaining callbacks are not posted.
		if (callbackMap.size() > 0) {
			new Thread() {
				public void run() {
					try {
						for (Map.Entry<String, CommonCallBack> entry : callbackMap.entrySet()) {
							final CommonCallBack callBack = entry.getValue();
							if (callBack != null) {
								mhHandler.post(new Runnable() {
									
									@Override
									public void run() {
										callBack.HanderRecvMsg(methodid, status, dialogid,
												arg1, arg2, arg3);
									}
								});
								
							} 
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				};
			}.start();
		}
		// The dialog is shown through a post to mhHandler, so it runs after this call returns. The
		// later check for 100007 also logs it.
		if (methodid == 100007) {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mhHandler.post(new Runnable() {
						
						@Override
						public void run() {
							qIhuaAPP.showSystemDialog();
						}
					});
				}
			}).start();
			;

		}
		// The chat listener hears about the new dialogid first. The list refresh and the
		// information callback run only while InformationActivity.FlagVIsi is true.
		if (methodid == 100203) {
			if (chatMessageListener != null) {// 如果在聊天界面时
				chatMessageListener.AddMessage(dialogid);
			}
			if(InformationActivity.FlagVIsi){
				if(messageListLitener!=null){
					messageListLitener.DataRefrush();
				}
				
			}
			if(InformationActivity.FlagVIsi){
				if(informationJniCallBack!=null){
					informationJniCallBack.RequstMessage();
				}
				
			}

		} else if (methodid == 100202
				|| methodid == 100201) {
			if (chatMessageListener != null)
				chatMessageListener.SendFailStatuas(dialogid, 1);
		} else if (methodid == 100208
				|| methodid == 100209) {
			if (chatMessageListener != null)
				chatMessageListener.SendFailStatuas(dialogid, 0);
		} else if (methodid == 100101) {
			mhHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (IsConfCall(""+arg1)==1&&IsMyConf("" + GetCurConfID())==1) {// 视频会议情况下，接听它人电话
						MakeAnswer(1, dialogid, 0, 0);
					} else {

						if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())){
							ConUtil.showToast(context, "无法接听网络电话，请确认录音权限是否已经打开");
							qihuaJni.RejectAnswer(dialogid, 0);
								return;
							}

						GetConfInfo(""+arg1);
						Intent intent = new Intent(context, TongHuaActivity.class);
						// Needed because the stored context may not be an Activity, and starting
						// an activity from such a context requires a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("calling", arg1);
						intent.putExtra("video", arg2);
						intent.putExtra("dialog_id", dialogid);
						context.startActivity(intent);
					}
				}
			});
			
	
		} else if (methodid == 100413) {
			mhHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});


		} else if (methodid == 200208) {
			// These listeners run on a new background thread, not on the Handler thread, so they
			// must not touch views directly.
			new Thread(new Runnable() {
				public void run() {
					if(informationJniCallBack!=null){
						informationJniCallBack.RequsetTeam();
					}
					if(myPhoneListJniListener!=null){
						myPhoneListJniListener.RequseNewTeam();
					}
				};
			}).start();
		}else if(methodid==100006){
			if(verUpdateLitener!=null){
				verUpdateLitener.CallBackMessage(methodid, status, dialogid, arg1, arg2, arg3);
			}		
		}else if(methodid==100004){
			if(messageCompanyLitener!=null){
				messageCompanyLitener.CallBackMessage(methodid, status, dialogid, arg1, arg2, arg3);
			}		
		}else if(methodid==100401||methodid==200306||methodid==100402||methodid==100404||methodid==100412||methodid==100405){
			if(meetStartLitener!=null){
				meetStartLitener.MeetStartMessage(methodid, methodid, status, dialogid, arg1, arg2, arg3);
			}
		}else if(methodid==200202){
			if(creatgroupListener!=null){
				creatgroupListener.statuas(status, arg1);
			}
		}else if(methodid==100409){
			Log.w("ceshi", "huiyi");
			if(meettConfLitener!=null){
				meettConfLitener.MeettConf(methodid, status, dialogid, arg1, arg2, arg3);
			}
		}else if(methodid==10078){
		    if(meetStartLitener!=null){
		    	meetStartLitener.MeetStartMessage(methodid, methodid, status, dialogid, arg1, arg2, arg3);
		    }
		}else if(methodid==200010){

		}
		   else if(methodid==100306
				||methodid==200206
				||methodid==200205
				||methodid==100307){
		    if(chatMessageListener!=null){
		    	chatMessageListener.SendAddTeam(methodid, status, dialogid, arg1, arg2, arg3);
		    }
		}else if(methodid==100005){
			new Thread(new Runnable() {
				public void run() {
					mhHandler.post(new Runnable() {			
						@Override
						public void run() {
							qIhuaAPP.showExitDialog(1);
						}
					});			
				};
			}).start();		
		}else if (methodid == 100010) {
			new Thread(new Runnable() {
				public void run() {
					mhHandler.post(new Runnable() {
						@Override
						public void run() {
							qIhuaAPP.showExitDialog(0);
						}
					});
				};
			}).start();
		}else if(methodid==200002 && status==14){
			Log.w("ceshi", "JniMessage._EVENT_RES_LOGIN fuwudaoqi");
			boolean bLogged = Save.isLogged(qihuaJni.context);
            String name = Save.getUserInforName(qihuaJni.context);
            String mm = Save.getUserInforPw(qihuaJni.context);
            if(bLogged && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(mm)){
			new Thread(new Runnable() {
				public void run() {
					mhHandler.post(new Runnable() {
						
						@Override
						public void run() {
							qIhuaAPP.showExitDialog(3);
						}
					});
					
				};
			}).start();
            }
		}else if(methodid==200002 && status==18){//设备未授权
			// These device dialogs are called directly on the current thread instead of being
			// posted.
			qIhuaAPP.showDeviceAuthExitDialog(0);
		}else if(methodid==200002 && status==19){//设备超过授权
			qIhuaAPP.showDeviceAuthExitDialog(1);
		}else if(methodid==100027){//服务端强制下线
			qIhuaAPP.showDeviceAuthExitDialog(2);
		}else if(methodid==100028){//服务端删除设备
			qIhuaAPP.showKickOutDialog(arg1, arg2);
		}
		// Runs after the chain whatever the earlier branch was. Event 100015 hands arg3 to
		// MediaSetup.
		if (methodid == 100007) {
			Log.d("test", "JniMessage._EVENT_REPORT_REMOVEMYSELF");
		} else if (methodid == 100015) {
			MediaSetup(arg3);
		}
	}

	
	/**
	 * Logs out and clears the two state flags. m_bInitJni stays true, so InitJni will not load or
	 * start the native side again.
	 */
	public void releaseJniConnect() {
		qihuaJni.MakeLogout();
		qihuaJni. m_bInit = 0;
		qihuaJni. loginStateFinsh = 0;
	}
	
	/**
	 * Two callbacks with the same hashCode overwrite each other, and adding the same object twice
	 * keeps one entry.
	 */
	public void addCallback(CommonCallBack callback) {
		callbackMap.put(callback.hashCode()+"", callback);
	}
	/**
	 * Finds the entry by hashCode, so it removes it only if the callback's hashCode has not
	 * changed since addCallback.
	 */
	public void removeCallBack(CommonCallBack callback){
		callbackMap.remove(callback.hashCode()+"");
	}

	/**
	 * This String overload starts media through MediaSetup, unlike the native OpenVideo(int,
	 * Object) further down.
	 */
	public void OpenVideo(String fileName) {
		MediaSetup(fileName);
	}

	/**
	 * Increments the counter, then returns the native result as a long.
	 */
	public long DBExecSql(String sql) {
		sqlnum++;
		return JNIDBExecSql(sql);
	}

	/**
	 * Reads only the bounds and returns width x height, so a 640 by 480 image gives 640x480.
	 * Returns an empty string when either dimension is 0.
	 */
	public String GetPictrueSize(String pictrueurl) throws IOException {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pictrueurl, options);

		int with = 0;
		int hight = 0;

		with = options.outWidth;
		hight = options.outHeight;
		if (hight == 0 || with == 0)
			return "";

		return String.valueOf(with) + "x" + String.valueOf(hight);
	}

	/**
	 * For ChatType 6, the message text is replaced by the picture's size string. Msg is kept when
	 * the size is empty or the read throws. Every other chat type sends Msg unchanged.
	 */
	public int SendMsgFile(String DestList, String FileName, int ChatType,
			String Msg, int ActivityId, int MsgType, int ParentID) {
		if (ChatType == 6) {
			String font = "";
			try {
				font = GetPictrueSize(FileName);
				if (font == "")
					font = Msg;
			} catch (IOException e) {
				font = Msg;
			}

			MLog.i("aaa", "==font=" + font);
			return JNISendMsgFile(DestList, FileName, ChatType, font,
					ActivityId, MsgType, ParentID);

		} else {
			return JNISendMsgFile(DestList, FileName, ChatType, Msg,
					ActivityId, MsgType, ParentID);
		}
	}
	
	
	
   //network
	public native int InitPorgram(Context context);
	/**
	 * Native methods resolve against the libraries loaded in LoadDll; calling any of them before
	 * that load throws UnsatisfiedLinkError.
	 */
	public native int ExitPorgram();
	/**
	 * LoginToServer passes manufacturer, model and release version in this order.
	 */
	public native int SetMobileInfo(String busname, String type, String sdk);
	public native int SetSystemType(int type);
	public native int SetFileDir(String dir);
	public native int SetVersion(String ver, int ostype);
	public native boolean NativeInit(Context context);
	/**
	 * Called by UseDatabase with the path built by getDbPath.
	 */
	public native int SetDatabase(String db);
	public native int Run();
	public native int SetUserInfo(String user, String pw);
	/**
	 * Called by LoginToServer only when the saved company id is non-zero.
	 */
	public native int SetUseCompID(int compID);
	public native int SetQRUserInfo(String user);
	public native int SetServerInfo(String addr, int port);
	/**
	 * Called last in LoginToServer, after credentials and server address are set.
	 */
	public native int MakeLogin();
	/**
	 * Called by releaseJniConnect before the state flags are reset.
	 */
	public native int MakeLogout();
	public native void UnlockDB();
	public native void LockDB();

	public native String Base64Decode(String content);
	//获取系统的错误信息
	public native String GetError(int errorid);

	public native String GetUserAccount();

	public native int GetUserID();

	public native int GetCompID();

	public native String GetCompName();
	public native String GetCompDiaplay();

	public native String GetCompPic();
	public native String GetCompWeb();
	public native String GetVersion();

	public native int AnswerOpenVideo(int dialogid, int answer, Object view);
	

	public native int CheckVersion();

	public native int MakeCall(String called, int videotype, int hwndorfull, Object viewmine);

	/**
	 * Used for event 100101 when audio recording is unavailable, with timeout 0.
	 */
	public native int RejectAnswer(int dialogid, int Timeout);

	/**
	 * Used for event 100101 to answer at once with video type 1 and no view.
	 */
	public native int MakeAnswer(int videotype, int dialogid, int hwndorfull, Object viewmine);

	public native int ClearUnReadCall();

	public native int UnReadCallTimes();

	/**
	 * Event 100101 checks this for the value 1 using arg1 as the caller.
	 */
	public native int IsConfCall(String Called);

	/**
	 * Event 100101 checks this for the value 1 against GetCurConfID.
	 */
	public native int IsMyConf(String Confid);

	public native int CloseVideo(int dialogid);

	public native int CancelCall(int dialogid);

	public native int CreateDialogID();

	public native int OpenConfVideo(Object hwnd);

	public native int WriteCall(String type, String startTime, String last);
	
	public native int SendDtmf(int dialogid, String digit);

	/**
	 * Called with the caller string before the call screen opens.
	 */
	public native int GetConfInfo(String confname);

	public native int GetHistoryMessage();

	public native int CloseConfVideo();

	public native int SetStartMode(int startmode);

	public native String GetGroupName(String conuid);

	public native int SetMsgShowType(int nType);

	public native int GroupMode(int ison);

	public native int GetMsgShowType();

	public native String GetCalloutPrefix();

	public native int SetRingType(int nRingType);

	public native int GetRingType();

	public native int IsInit();

	public native int GetMaxFileSize();

	public native int IsLogined();

	public native int CountItem(String dbname);

	public native void GetOfflineMsg();

	/**
	 * Given DeviceUtil's unique id during LoginToServer.
	 */
	public native int SetDeviceID(String sid);

	public native String UrlFilePath(String uFilename);
	
	public native int UrlFileExist(String url);

	public native String DecodeFileUrl(String code, int mapping, int effectiveness);

	public native String CreateFileUrl(String url);

	public native int UploadUserLogo(String filename);

	public native int GroupTop(String IDTo, int istop);
	
	public native int GroupChangeManager(String IDTo, String IDToNew);

	public native int UploadUserFlowInfoToServer();
	
	public native int DropGroup(String IDTo);
	
	public native int GroupDelUser(String IDTo, String Idvalue);

	public native int AddCommonUse(String IDTo);
	
	public native int ReleasetChairman();

	public native int GetRemindDetail(int RemindID, String SendTime);

	public native int SetRemindItem(int RemindID, int Week, String Time, int status);

	public native int GetCommonUse();

	public native int RemCommonUse(String id);

	public native int SetScheduleParam(int ScheduleID, int flag, String fsTitle);
	
	public native int RevokeSchedule(int ScheduleID);

	public native int FlowOutCar(int FlowID, int status, String oppinion, String comment);

	public native int SetRecvUsers(int FlowID, String RecvUser);
	
	public native int SetRecvDepartment(int FlowID, String DepartmentId);
	
	public native int SendFlow(int FlowID);
	
	public native int ModifyMsgNotice(int NoticeID, String RecvUser);
	
	public native int SendMsgNotice(int NoticeID);

	public native int GetGroupInfo();
	
	public native int DeleteConf(int SummaryID);

	public native int FWConfSummary(int SummaryID, String rcvUser, String rcvDepart);
	
	public native int FWMsgNotice(int NoticeID, String rcvUser, String rcvDepart);

	public native int RemoveCar(String CarID);
	
	public native int AddCar(String szCarNo, int szCarType, int nLimit, String szBrand, String szColour, int nApprovedMount, String szUnLimit);

	public native int RemoveFlowText(int llFlowID);
	
	public native int SetFlowParam(int ulFlowID, int param, String param1);

	public native int SetGroupMsgShowType(String szTeamId, int nGroupMsgType);

	public native int GetGroupMsgShowType(String szTeamId);
	
	public native int SetSeeInfoAll(int msgId);

	public native int SetFlowIntParam(int ulFlowID, int param, int llValue);
	
	public native int SendFlowText(int llFlowID, String szContent);

	public native int GetUserShow();

	public native String DecodeArgument(String arg1, String arg2);
	
	public native int UpdateMedia(String startTime, String last, String type);

	public native String GetMyCompanyName(int index);

	public native int GetUserLogo(int accountid, String logoPath);
	
	public native int GetMyCompanyID(int index);

	public native int GetMyCompanySize();

	public native int GroupForbidExit(int isHtmlUrl);
	
	public native int GetMsgFile(String dirs, String savepath, int ylx);
	
	public native int IsFinishGetMsg();

	public native int UpdateRemoteWnd(Object viewmine);

	/**
	 * SendMsgFile wraps this, replacing content with picture dimensions for chat type 6.
	 */
	public native int JNISendMsgFile(String destList, String url, int chatType, String content, int activityid, int urlType, int flag);

	public native int UpdateDisplayWnd(Object viewmine);

	public native int IsFlowManager(int FlowID);

	public native void DisplayConf(String ConfAccount);

	public native int SetConfMute(String ConfAccount, int NetStyle);

	public native int UpdateLocalWnd();

	public native int RemoveDriver(int Tag);

	public native int AddDriver(int Tag);

	public native void ConfHangUp(String ConfAccount);

	public native int IsGroupManager(String userUID, String groupuid);
	
	public native int StartCapture(Object view);

	public native int ChangeMobile(String nStartHour, String nStartMinute, String nEndHour);
	
	public native int StopCapture();

	public native int ChangeLoginMobile(String nStartHour);

	public native int ChangePhoneExt(String nStartMinute);

	public native int ChangeEmail(String nEndHour);
	
	public native int PhoneVisible(int beanflag, int nOnline);

	public native String AccountToUserID(String account);

	public native int SendMsgIM(String currentID, String content, int typepz,
			String msgID);

    public native int ConfToMobile(String IDTo);
	
	public native int SendOnlineStatis(int beanflag, String cameraID, int algorithm, int idx );

	public native int UpdateCamera(int algorithm);
	
	public native int StartCommonGroupUsers();

	public native int AddCommonGroupUsers(int teamId, String uidStr, String comment);
	
	public native int ModifyCommonGroupName(int groupId, String name);

	public native int RemoveCommonGroup(int localId);
	
	public native String EncodeCommonGroupUsers();

	public native int ModifyCommonGroupUsers(int teamId, String uidStr);	
	
	public native int GetCollection();
	
	public native int AddCollection(int contentType, String keyword, String content, String link, int hasobj, String objnameName, String objvalue, String objuUpdateTime, int objsize, int passtype);

    public native int RemCollection(int localId);

	public native int FetchTelNotifyResult(int notifyId);
	
	public native int ReCallTelNotify(String notifyId, int isCallBack);
	
	public native void SendConfDoc(String filePath);

	public native void AnswerVideoConf(int hwndOrFull, int IsViewReco, Object viewmine);

	public native int SendTelNotifyReply(int notifyId, int telResult, String subCarrier);
	
	public native int SendConfMsg(String nID);
	
	public native void ExitVideoConf(int bVideoMix);

	public native int SendTelNotice(int num3);
	
	public native String SendLoginCheckCode(String flag, int type, String id);
	
	public native int SendLogFile(String cameraID, int algorithm);
	
	public native int GetLoginDevice();

	public native int IsDeviceLogin(int flag);
	
	public native int MuteSpeak(int nStartHour, int nStartMinute);
	
	public native int RevokeTelNotify(int rbIsH264);
	
	public native int UpResultTelNotify(int id, int bNeedSendReply);
	
	public native int RepeatSendTelNotify(int num);
	
	public native String Test();
	
	public native int RemoveCarLimit(int nHour);
	
	public native int AddCarLimit(int nHour, String sLimitNumbers);
	
	public native int AuthServiceCreate(int encode);
	
	public native int DBGetRecordCount(long cameraID);
	
	public native int DBRelease(long cameraID);
	
	public native String DBGetStrValue(long tmd, int unuse, int cameraID);
	
	/**
	 * Called in LoginToServer between company selection and SetUserInfo.
	 */
	public native int SupportCompanyTooMuch();
	
	public native int DBGetIntValue( long cameraIn, int camID, int camera);
	
	public native int ForgetChangePassword(String cameraID, int camera, String cameras, String apsZip, String item );
	
	public native int  AddPictrueFile(int messageId, String allsound);
	
	public native int AppendConfNoticeUser(int flag, String voiceFile);
	
	public native int JoinConfNoticeUser(int flag, String voiceFile);

	public native int GetServerWakeMode();

	public native int ApproveConfLeave(int nId, int result, String comment);
	
	public native String SendCheckCode(String s, int i, String strNew);
	
	public native int RepeatSendMsg(int msgId);

	public native int CheckPasswordFormat(String id, int nickname, int npls);

	public native int DeleteMessage(int messageID);

	public native int SetNoticeExtInfo(int nId, int beginHour, String beginMinute, String endHour, String descCount, String finishByName, int isFullScreenFloatWnd, int flag);
	
	public native int ModifyGroup(String nID, String name, String managerId, int nGroupMsgType, int msgType);
	
	public native String NewZipFile(String id);
	
	public native int GroupAnswer(String groupId, int add);

	public native int IsPictureFile(String file);

	public native void SendConfDisplayPic(int low);
	
	public native int RequestChairman();
	
	public native int SetScheduleIntParam(int nId, int nStartHour, int nStartMinute);
	
	public native int SendSchedule(int affectNo);

	public native int CreateSchema(String sauid, String sPathID);
	
	public native int CreateTable();

	/**
	 * Native overload that takes a call id and view. It is distinct from the String wrapper above.
	 */
	public native int OpenVideo(int callID, Object viewmine);

	public native int ApproveMsgNews(int newsId, int plug, String content);

	/**
	 * Called from the String OpenVideo and for event 100015 with arg3.
	 */
	public native int MediaSetup(String recv);
	
	public native int MediaClear(String nA);

	public native String NewConfUser(String lastTime, String conMute, String szDest);
	
	public native int SeeMessage(String messageID);

    public native int SetVolume(int pos);

	/**
	 * Called once by InitJni with either a saved volume or a brand default.
	 */
	public native int InitVolume(int pos);
	
	public	native int CreateConf(String strPass, String id);

    public  native int InviteToConf(String  IDTo);
    
	public native int GetFlowManager(int createTime, int endTime);

	public native int AddBlackDevice( String szDeviceId );

    public native int RmBlackDevice( String szDeviceId );

	public native String CreateWebUrl(String nDetailInfo, int nType);
	
	public native int CreateConfNoticeSummary(int nType, String nStartHour, String mDestList, String nStartMinute, String nEndHour, String frontCrendencyType, String backCrendencyType, int isStart, int source);

	public native int DeleteConfUser( String nStartHour );

	public native int MaxCreateGroup();

	public native int DeleteNotice( int nStartHour );

	public native int AddRecordFile(int messageId, String recordFile);

	public native int ApproveFlow(int flowId, int result, String comment);

	/**
	 * ChangePictureSize uses this and CalculatePictureY below to get the target size. When both
	 * return the original values, no file is written.
	 */
	public native int CalculatePictureX(int width, int height, int maxWidth);

	public native int CalculatePictureY(int width, int height, int maxHeight);

	public native void CancelFile(int dialogid);

	public native int ChangePassword(String password);

	public native int CloseConf();

	public native int CreateCommonGroup(String name, String uidStr);

	public native int CreateFlow(int flowType, String title, String content, String recvUser, int param1, int param2);

	public native int CreateGroup(String name, String users, String comment, int groupType, int msgType);

	public native String CreateGroupAccount(int index);

	public native int CreateGroupChat(String name, String users, String comment, int groupType, int msgType);

	public native int CreateMsgBoard(String title, String content, int type, String recvUser);

	public native int CreateMsgNews(String title, String content, int type, int flag, String recvUser, int param);

	public native int CreateMsgNotice(String title, String content, int type, int flag, int param, String recvUser);

	public native int CreateRemind(String title, String content, int type, int flag, int param);

	public native int CreateTelNotice(String content, int type, int flag, int param, String recvUser);

	public native void CreateVideoConf(String confName, String users, Object viewmine);

	public native int DisplayGroup(int display, String groupId);

	public native int DontUseSipServer();

	public native int DownloadCompanyInfo(String account, int compId, String path);

	public native int DownloadFile(String url, String savePath, int type, int flag);

	public native void EnterConf(String confAccount);

	public native int FlowCancel(int flowId, String comment);

	public native int FlowCloseCar(int flowId, String param1, String param2, String param3);

	public native int FlowFinish(int flowId, int result, String comment);

	public native int GetApproveAuth();

	public native int GetCompany();

	public native int GetCompanyFile();

	public native void GetConfHistory();

	public native String GetConfNoticeLeave(int noticeId);

	/**
	 * Its result is turned into a string and passed to IsMyConf for event 100101.
	 */
	public native String GetCurConfID();

	public native String GetDepartmentDisplay(int departmentId);

	public native String GetDepartmentDisplayAll(int departmentId);

	public native String GetFileServer(String url);

	public native int GroupAddUser(String IDTo, String Idvalue);

	public native int HSTConfCreate(String confName, String users);

	public native int HSTConfInvite(String users);

	/**
	 * A result of 0 makes ChangePictureQuality return the rotated copy without the quality 30
	 * pass.
	 */
	public native int IsChangePicture(String path);

	public native int IsOpenWaterPrint();

	/**
	 * Wrapped by DBExecSql, which also counts the calls.
	 */
	public native long JNIDBExecSql(String sql);

	public native int LeaveGroup(String IDTo);

	public native int MaxGroupMemeber();

	public native int RepeatSendConfNoticeSummary(int summaryId);

	public native int RepeatSendFile(int msgId, int flag);

	public native int RepeatSendMsgBoard(int boardId);

	public native int RepeatSendMsgNews(int newsId);

	public native int RepeatSendMsgNotice(int noticeId);

	public native int RepeatSendRemind(int remindId);

	public native int RevokeFlow(int flowId);

	public native int RevokeMsg(int msgId);

	public native int RevokeMsgBoard(int boardId);

	public native int RevokeMsgNews(int newsId);

	public native int RevokeMsgNotice(int noticeId);

	public native void SeeConfMember(String confAccount, Object viewmine);

	public native int SendConfNoticeSummary(int summaryId);

	public native int SendMsgBoard(int boardId);

	public native int SendMsgNews(int newsId);

	public native int SendRemind(int remindId);

	public native int SetApnsToken(String token, String param1, String param2);

	public native int SetDocFile(int id, String filePath);

	public native int SetDraft(int id);

	public native int SetLogFile(String path, String name);

	public native int SetRecordFile(int id, String filePath, int length, int flag);

	public native int SetSeeInfo(int msgId, int flag);

	public native int SupportService(int service);

	public native int TopDepartment(int departmentId, int istop);

	public native int TopUser(int userId, int departmentId, int istop);

}
