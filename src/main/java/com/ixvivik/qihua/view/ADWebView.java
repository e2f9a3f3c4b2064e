/*
 * Builds a web page panel for WebViewActivity: a full-size WebView stacked over a tap-to-reload
 * message, with a thin progress bar on top. The constructors only store the context, and
 * setActivity must follow, because init needs the activity for the WebView's context and for title
 * updates. The WebViewClient routes links: a URL containing a known action name triggers native
 * work such as viewing images, calling, downloading an attachment, rejecting news or opening
 * system settings screens, and any other URL loads in place. loadComplete, together with the
 * visibility of the message and the WebView, records whether the last load failed.
 */
package com.ixvivik.qihua.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ADWebView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Request code under which the activity receives the result of the rejection screen opened by
	 * rejectNews.
	 */
	public static final int REJECT_NEWS_REQUEST_CODE = 1200; // 驳回新闻

	public WebView webView = null;
	private TextView textInfo;
	private ProgressBar progressBar;
	public WebViewActivity activity;
	private Context context;
	private DBSevice dbSevice;
	private QihuaJni jni;
	private Handler handler;
	private LoadFileUtil loadFileUtil;
	/**
	 * Set true by both onPageFinished and onReceivedError and never reset here, so it means some
	 * load has ended, not that the current one succeeded.
	 */
	private boolean loadComplete = false;
	/**
	 * Optional id appended to downloaded attachment names; null leaves names unchanged.
	 */
	private Integer noticeServId;

	public ADWebView(Context context) {
		super(context);
		this.context = context;

	}

	public ADWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * Each call runs init, which adds a new set of child views, so this belongs right after
	 * construction.
	 */
	public void setActivity(WebViewActivity activity) {
		this.activity = activity;
		init();
	}

	public void init() {

		jni = QIhuaAPP.getContxtQihuajin(context);
		dbSevice = QIhuaAPP.getInstance().dbSevice();
		handler = new Handler();
		loadFileUtil = new LoadFileUtil(context, jni, dbSevice, handler, 0);
		// The same params size the WebView and add it, so it fills this layout.
		LayoutParams rp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setBackgroundColor(Color.WHITE);

		// Added before the WebView, so the later full-size WebView covers it until a load error
		// hides the WebView.
		textInfo = new TextView(context);
		textInfo.setId(R.id.view_adview);
		textInfo.setTextSize(22);
		textInfo.setText("网络不给力，点击重新加载");
		textInfo.setOnClickListener(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(textInfo, params);

		// Uses the activity's context rather than this view's stored one, which is why init
		// depends on setActivity.
		webView = new WebView(activity.GetContext());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置支持缩放
		settings.setSupportZoom(true);
		// 设置出现缩放工具
		settings.setBuiltInZoomControls(true);
		webView.requestFocus();
		webView.setWebViewClient(wvc);
		webView.setWebChromeClient(wcc);
		webView.setLayoutParams(rp);
		// Undoes a process-wide pauseTimers left by an earlier ReleaseWeb, which would otherwise
		// keep JavaScript timers stalled in this new WebView.
		webView.resumeTimers();
		// The cache mode is chosen once, from connectivity at setup: online pages load normally,
		// while offline ones prefer any cached copy.
		if (ConUtil.isConn(context)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 网络正常情况下加载
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先取缓存
		}
		addView(webView, rp);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
		// The height of 8 is in pixels; the bar stays hidden until onProgressChanged reports
		// progress below 100.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 8);

		addView(progressBar, lp);

	}

	// 接受错误，显示错误页面信息
	public boolean isRecvError() {
		// After onReceivedError the message is VISIBLE and the WebView GONE, so this returns true;
		// after a successful load the message is visible but covered by a visible WebView, so it
		// returns false. Before any load ends it is false.
		if (loadComplete) {
			if (textInfo == null || textInfo.getVisibility() == View.GONE || webView == null) {
				return false;
			}
			if (textInfo.getVisibility() == View.VISIBLE && (webView.getVisibility() == View.GONE || webView.getVisibility() == View.INVISIBLE)) {
				return true;
			}
		}
		return false;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public boolean isLoadComplete() {
		return loadComplete;
	}

	/**
	 * Returns false when there is no history, so the caller can handle the back press itself.
	 */
	public boolean goBack() {
		if (webView.canGoBack()) {

			webView.goBack();
			return true;
		}
		return false;
	}

	private WebViewClient wvc = new WebViewClient() {

		// The branches test contains in order, so the first matching action name wins. Returning
		// true in every case means the WebView never follows a link on its own; the final loadUrl
		// is what keeps plain links in this view.
		public boolean shouldOverrideUrlLoading(WebView view, final String urlPath) {

			MLog.i("aaa", "webview11  " + urlPath);

			if (urlPath.contains("toshow.do")) {// 显示图片
				showimage(urlPath);
				return true;

			} else if (urlPath.contains("tocall.do")) {// 电话联系
				getPhone(urlPath);
				return true;
			} else if (urlPath.contains("getFile.do")) {// 获取附件
				// A value of 0 means no network and nothing is downloaded; 1 downloads at once;
				// any other value asks for confirmation first and downloads only when the user
				// confirms.
				int net = Utility.isNetworkAvailable(activity);
				if (net == 0) {
					activity.showToast("网络无法连接");
				} else if (net == 1) {
					loadingFile(urlPath);
				} else {
					new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {

						@Override
						public void onCallBack(boolean sure) {
							if (sure) {
								loadingFile(urlPath);
							}
						}
					}, activity);

				}
				return true;
			} else if (urlPath.contains("toNewsReject.do")) {
				rejectNews(urlPath); // 驳回新闻
				return true;
			} else if (urlPath.contains("p8_step1.do")) {
				// The int selects a screen in goHuaWeiSetting, and several action names share one
				// screen; for example, every step2 name opens case 1.
				goHuaWeiSetting(5); // 华为自启动
				return true;
			} else if (urlPath.contains("p8_step2.do")) {
				goHuaWeiSetting(1); // 受保护的应用
				return true;
			} else if (urlPath.contains("p8_step3.do")) {
				goHuaWeiSetting(2); // 通知栏
				return true;
			} else if (urlPath.contains("p8_step4.do")) {
				goHuaWeiSetting(4); // 悬浮窗管理
				return true;
			} else if (urlPath.contains("mate7_step1.do")) {
				goHuaWeiSetting(0); // 自启动
				return true;
			} else if (urlPath.contains("mate7_step2.do")) {
				goHuaWeiSetting(1); // 受保护的应用
				return true;
			} else if (urlPath.contains("mate7_step3.do")) {
				goHuaWeiSetting(2); // 通知栏
				return true;
			} else if (urlPath.contains("mate7_step4.do")) {
				goHuaWeiSetting(4); // 悬浮窗管理
				return true;
			} else if (urlPath.contains("mate8_step1.do")) {
				goHuaWeiSetting(0); // 自启动
				return true;
			} else if (urlPath.contains("mate8_step2.do")) {
				goHuaWeiSetting(1); // 受保护的应用
				return true;
			} else if (urlPath.contains("mate8_step3.do")) {
				goHuaWeiSetting(2); // 通知栏
				return true;
			} else if (urlPath.contains("mate8_step4.do")) {
				goHuaWeiSetting(4); // 悬浮窗管理
				return true;
			}

			view.loadUrl(urlPath);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MLog.i("aaa", "webview11  onPageStarted");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling means a page with any certificate error is never shown.
			handler.cancel(); // 证书校验失败时中止加载
			MLog.i("aaa", "webview11  onReceivedSslError");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Switches to the reload message: the WebView is cleared and set GONE, so isRecvError
			// reports the failure until the message is tapped or hideReloadMsg runs.
			if (textInfo != null) {
				textInfo.setVisibility(View.VISIBLE);
			}

			if (webView != null) {
				webView.clearView();
				webView.setVisibility(View.GONE);
			}
			loadComplete = true;
			MLog.i("aaa", "webview11  onReceivedError" + description);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			String title = view.getTitle();
			if (title == null) {
				title = "";
			}
			// Titles longer than 11 characters after trimming are cut to their first 11 characters
			// plus an ellipsis; for example, "Quarterly Report 2" becomes "Quarterly R...".
			if (title.trim().length() > 11) {
				title = title.substring(0, 11) + "...";
			}
			activity.title.setText("" + title);

			loadComplete = true;
			// The listener's boolean return is ignored here.
			if (adWebViewListener != null) {
				adWebViewListener.onPageFinished(view, url);
			}

			MLog.i("aaa", "webview11  onPageFinished");
			super.onPageFinished(view, url);
		}
	};

	private WebChromeClient wcc = new WebChromeClient() {

		public void onProgressChanged(WebView view, int newProgress) {
			// The bar shows while loading and hides at 100, which is the value WebView reports
			// once a page is done.
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		};

		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

			if (adWebViewListener != null) {

				// When the listener handles the prompt, result.cancel() answers the page's
				// prompt() call, and returning true keeps WebView from showing its own dialog; a
				// false return lets WebView fall back to its default prompt.
				boolean onJsPrompt = adWebViewListener.onJsPrompt(view, url, message, defaultValue, result);
				if (onJsPrompt) {
					result.cancel();
				}
				return onJsPrompt;

			}

			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			return super.onJsAlert(view, url, message, result);
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			// Applies the same 11-character cut as onPageFinished, but runs when the title
			// arrives, which can be before the page finishes.
			if (title.trim().length() > 11) {
				title = title.substring(0, 11) + "...";
			}

			activity.title.setText("" + title);
		}

	};

	private void loadingFile(String urlPath) {
		// Everything after the first '=' is treated as URL-encoded Base64 of the real download
		// URL.
		int equalsIndex = urlPath.indexOf("=");
		if (equalsIndex >= 0 && equalsIndex < urlPath.length()) {
			String ecucodestr = urlPath.substring(equalsIndex + 1).toString().trim(); // Base64编码字符串
			try {
				byte[] decode = Base64.decode("" + Uri.decode(ecucodestr), Base64.DEFAULT);
				String declodestr = new String(decode, "utf-8"); // 解码后的字符串
				String urlfile = FileUtils.UrlFileName(declodestr);
				// A name given after "?origName=" (10 characters) replaces the name derived from
				// the URL. With noticeServId 42, "report.pdf" becomes "report-42.pdf", "notes"
				// becomes "notes-42", and ".txt", whose only dot comes first, becomes "-42".
				int origNameIndex = urlfile.indexOf("?origName=");
				if (origNameIndex > 0) {
					String origName = urlfile.substring(origNameIndex + 10);
					int dotIndex = origName.lastIndexOf(".");
					if (noticeServId != null) {
						if (dotIndex > 0) {
							String extension = origName.substring(dotIndex + 1);
							origName = origName.substring(0, dotIndex) + "-" + noticeServId + "." + extension;
						} else {
							origName = (dotIndex < 0 ? origName : origName.substring(0, dotIndex)) + "-" + noticeServId;
						}
					}
					// With no notice id, an empty origName, such as a URL ending in "?origName=",
					// keeps the URL-derived name.
					if (!TextUtils.isEmpty(origName)) {
						urlfile = origName;
					}
				}
				String sdfilepath = Utility.CreatSdcard() + "/attachment/";
				FileHelper.creatDir(sdfilepath);
				// Both paths are resolved canonically, and the download is silently skipped if the
				// final file lands outside the attachment folder, for example through a name
				// containing "../".
				if (!isInsideDir(new File(sdfilepath), new File(sdfilepath + urlfile))) {
					return;
				}
				loadFileUtil.loadFile(1, declodestr, sdfilepath + urlfile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The trailing separator stops a sibling such as "/x/attachment2/a" from passing as inside
	 * "/x/attachment". An IOException from resolving a path is absorbed by loadingFile's catch.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	// 显示图片
	private void showimage(String urlPath) {
		int equalsIndex = urlPath.indexOf("=");
		if (equalsIndex >= 0 && equalsIndex < urlPath.length()) {
			String ecucodestr = urlPath.substring(equalsIndex + 1).toString().trim();
			try {
				byte[] decode = Base64.decode("" + Uri.decode(ecucodestr), Base64.DEFAULT);
				String declodestr = new String(decode, "utf-8"); // 解码后的字符串
				String[] split = declodestr.split("#");
				if (split.length == 2) {
					String fileid = split[0];
					String indexpos = split[1].trim();
					String[] strfileid = fileid.split(",");
					ArrayList<String> imgpath = new ArrayList<String>();
					for (int i = 0; i < strfileid.length; i++) {
						String GetFileServer = jni.GetFileServer("" + strfileid[i]);
						String furl = "http://" + GetFileServer;
						furl += strfileid[i];
						imgpath.add(furl);
					}
					Intent mintent = new Intent(activity, SendViewPagerActivity.class);
					int inpos = Integer.parseInt(indexpos);
					mintent.putExtra("currentIndex", inpos);
					mintent.putExtra("TAG", 10086);
					mintent.putStringArrayListExtra("imgpathlist", imgpath);
					activity.startActivityForResult(mintent, 10086);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The text after the first '=' is used as the phone number as it is, without URL decoding.
	 */
	public void getPhone(String urlPath) {
		int pod = urlPath.indexOf("=");
		if (pod >= 0 && pod < urlPath.length()) {
			showSendData(urlPath.substring(pod + 1));
		}

	}

	public void showSendData(final String serverurl) {
		// show() comes before setContentView so that the custom layout replaces the content
		// AlertDialog installs when it is first shown.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.qihua_alertdialog_lauyout);
		TextView alertDialog_ok = (TextView) window.findViewById(R.id.alertDialog_ok);
		TextView alertDialog_title = (TextView) window.findViewById(R.id.alertDialog_title);
		TextView alertDialog_content = (TextView) window.findViewById(R.id.alertDialog_content);
		TextView alertDialog_cancel = (TextView) window.findViewById(R.id.alertDialog_cancel);
		alertDialog_title.setText("确定呼叫联系人吗？");
		alertDialog_content.setText(serverurl);
		alertDialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The user lookup and call record run on a separate thread, so the dialog closes
				// without waiting; a number with no stored user is still dialled but not recorded.
				new Thread(new Runnable() {
					public void run() {
						UserInfor user = dbSevice.getUserByMobel(serverurl);
						if (user != null) {
							jni.WriteCall(user.Account, user.Name, serverurl);
						}
					}
				}).start();
				Intent intent = new Intent();
				// 直接拨打电话
				intent.setAction(Intent.ACTION_CALL);
				// ACTION_CALL dials straight away and needs the CALL_PHONE permission, so this
				// dialog is the only confirmation step.
				intent.setData(Uri.parse("tel:" + serverurl));
				activity.startActivity(intent);
				dlg.dismiss();

			}
		});
		alertDialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Optional; while it is null, page-finish events are not forwarded and prompts get WebView's
	 * default handling.
	 */
	private ADWebViewListener adWebViewListener;

	public interface ADWebViewListener {
		public boolean onPageFinished(WebView view, String url);

		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
	}

	public void setADWebViewListener(ADWebViewListener adWebViewListener) {
		this.adWebViewListener = adWebViewListener;
	}

	public void setNoticeId(Integer noticeId) {
		this.noticeServId = noticeId;
	}

	// 驳回新闻
	private void rejectNews(String urlPath) {
		// A non-numeric value after '=' leaves id at 0, which is still looked up and passed to the
		// rejection screen.
		DBServiceNews dbServiceNews = new DBServiceNews(context, Save.getDBName(QIhuaAPP.getInstance().getApplicationContext()), jni);
		int pod = urlPath.indexOf("=");
		int id = 0;
		if (pod >= 0 && pod < urlPath.length()) {
			String ecucodestr = urlPath.substring(pod + 1).toString().trim();
			try {
				id = Integer.valueOf(ecucodestr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		NewsVo news = dbServiceNews.getNewsByServID(id);

		Intent intent = new Intent(context, ReasonforRefusalActivity.class);
		intent.putExtra("news", news);
		activity.startActivityForResult(intent, REJECT_NEWS_REQUEST_CODE);

	}

	/**
	 * Restores the normal view after an error, after which isRecvError returns false.
	 */
	public void hideReloadMsg() {
		if (textInfo != null) {
			webView.setVisibility(View.VISIBLE);
			textInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the reload message shows the WebView and bar again and reloads the page;
		// onReceivedError hides the WebView again if the reload fails too.
		switch (v.getId()) {
		case R.id.view_adview:
			textInfo.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			webView.reload();
			break;
		default:
			break;
		}
	}

	/**
	 * Meant as the last call on this view: webView and loadFileUtil become null, so loadUrl,
	 * goBack or a later download would then throw. Loading about:blank before destroy stops page
	 * activity first. pauseTimers affects every WebView in the process until init's resumeTimers
	 * runs again.
	 */
	public void ReleaseWeb() {
		try {
			removeAllViews();

			if (webView != null) {
				webView.removeAllViews();
				webView.clearCache(false);
				webView.loadUrl("about:blank");
				webView.pauseTimers();
				webView.destroy();
				webView = null;
			}
			loadFileUtil.release();
			loadFileUtil = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @description 华为设置界面
	 **/
	private void goHuaWeiSetting(int type) {
		// type picks a system settings screen: 0 startup list, 1 protected apps, 2 notifications,
		// 3 permissions, 4 overlay windows, 5 boot start; any other value leaves the component
		// null. A SecurityException or ActivityNotFoundException falls back to the permissions
		// screen, and other failures show a toast asking the user to set it manually.
		try {
			Intent intent = new Intent("com.example.activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName comp = null;

			switch (type) {

			case 0:
				comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");// 自启动

				break;
			case 1:

				comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.process.ProtectActivity");

				break;
			case 2:
				comp = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");// 通知栏

				break;

			case 3:

				comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");// 权限（图标）

				break;

			case 4:

				comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");// 悬浮窗管理页面

				break;

			case 5:
				comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.bootstart.BootStartActivity");// 华为自启动

				break;

			default:

				break;
			}

			intent.setComponent(comp);
			activity.startActivity(intent);

		} catch (SecurityException e) {
			Intent intent = new Intent("com.example.activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");// 打开权限管理页面
			intent.setComponent(comp);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent("com.example.activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");// 打开权限管理页面
			intent.setComponent(comp);
			activity.startActivity(intent);
			e.printStackTrace();
		} catch (Exception e) {
			Toast.makeText(activity, "进入设置页面失败，请手动设置", Toast.LENGTH_LONG).show();
		}
	}

}
