/*
 * Shows a banner carousel of network or resource images in a ViewPager, with a caption and one dot
 * per image. The page list has one extra page at each end: page 0 copies the last image and page
 * count+1 copies the first, so swiping past either end can jump back to the real page. A Handler
 * runnable moves to the next page every delayTime ms, and the page-change listener pauses it while
 * the user drags. Each setImages call inflates the layout, builds the pages and then calls
 * showTime to attach the shared adapter. release stops the timer.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义首页滚动图片
 *
 */
public class Kanner extends FrameLayout{

	private Context context;
	private String[] bannername;
	private Handler handler = new Handler();
	/**
	 * Holds every page view, including the two wrap pages; the adapter reads this list directly
	 * for its count and views.
	 */
	private List<ImageView> imageViews;
	/**
	 * Holds one dot per real image; its size is the modulus used to map page positions to
	 * captions.
	 */
	private List<ImageView> iv_dots;
	private TextView bannerText;
	private ViewPager vp;
	private LinearLayout ll_dot,mmm;
	/**
	 * Page index the auto-play task last moved to. Both the task and the idle-scroll handler write
	 * it.
	 */
	private int currentItem;

	private int delayTime;
	/**
	 * Number of real images. It is set only when multiple pages are built; the single-image path
	 * leaves it unchanged.
	 */
	private int count;
	private String[] imagesUrl, url;

	private boolean isAutoPlay;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * A single adapter instance is reused across every setImages call, so its count follows
	 * whatever imageViews holds at the time.
	 */
	public KannerPagerAdapter kannerPagerAdapter = new KannerPagerAdapter();

	public Kanner(Context context) {
		this(context, null);
	}

	public Kanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The image loader and the lists must exist before any setImages call, because page building
	 * uses mImageLoader, options and both lists.
	 */
	public Kanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initImageLoader(context);
		initData();
	}

	private void initData() {
		imageViews = new ArrayList<>();
		iv_dots = new ArrayList<>();
		// Milliseconds between auto-advances.
		delayTime = 5000;
	}

	/**
	 * Must be called with a non-empty bannername, since index 0 is read right away. The layout is
	 * inflated first so that bannerText and ll_dot exist. iv_dots is not cleared here;
	 * removelayouts clears it together with the child views.
	 */
	public void setImagesUrl(String[] imagesUrl, String[] bannername,
			String[] url) {
		initLayout();
		bannerText.setText(bannername[0]+"");
		initImgFromNet(imagesUrl);
		showTime(bannername);
		this.url = url;
		this.imagesUrl = imagesUrl;
		this.bannername = bannername;
	}

	public void setImagesRes(int[] imagesRes, String[] bannername) {
		initLayout();
		initImgFromRes(imagesRes);
		showTime(bannername);
	}

	/**
	 * Clears the child views and both view lists so the next setImages call starts from an empty
	 * banner.
	 */
	public void removelayouts() {
		this.removeAllViews();
		imageViews.clear();
		iv_dots.clear();
	}

	/**
	 * The layout is inflated with attachToRoot true, so mView is this frame itself, and each call
	 * adds the layout again under it.
	 */
	private void initLayout() {
		imageViews.clear();
		View mView = LayoutInflater.from(context).inflate(
				R.layout.kanner_layout, this, true);
		vp = (ViewPager) mView.findViewById(R.id.vp);
		bannerText = (TextView) mView.findViewById(R.id.main_lin_text);
		ll_dot = (LinearLayout) mView.findViewById(R.id.ll_dot);
		ll_dot.removeAllViews();
	}

	/**
	 * Builds count dots, with the first one focused, and count+2 pages. For resources {A,B,C},
	 * count is 3 and the pages are [C,A,B,C,A].
	 */
	private void initImgFromRes(int[] imagesRes) {
		count = imagesRes.length;
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 1;
			params.rightMargin = 1;
			dot.setImageResource(R.drawable.dot_blur);
			ll_dot.addView(dot, params);
			iv_dots.add(dot);
		}
		iv_dots.get(0).setImageResource(R.drawable.dot_focus);
		// The loop runs to count+1 inclusive to add the wrap pages at both ends.
		for (int i = 0; i <= count + 1; i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0) {
				image.setImageResource(imagesRes[count - 1]);
			} else if (i == count + 1) {
				image.setImageResource(imagesRes[0]);
			} else {
				image.setImageResource(imagesRes[i - 1]);
			}
			imageViews.add(image);
		}

	}

	private void initImgFromNet(String[] imagesUrl) {
		MLog.i("url", "u==asdf   asdfsd  ");
		// The carousel with dots and wrap pages is built only for two or more URLs. A single URL
		// gives one page with no padding.
		if (imagesUrl.length > 1) {
			MLog.i("url", "u==fdsf   asdfsd  ");
			count = imagesUrl.length;
			for (int i = 0; i < count; i++) {
				ImageView dot = new ImageView(context);
				// Dots are fixed at 25x25 px with 10 px on each side.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
				params.leftMargin = 10;
				params.rightMargin = 10;
				dot.setImageResource(R.drawable.dot_blur);
				ll_dot.addView(dot, params);
				iv_dots.add(dot);
			}
			iv_dots.get(0).setImageResource(R.drawable.dot_focus);
			for (int i = 0; i <= count + 1; i++) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				MLog.i("url", "u==0   asdfsd  ");
				if (i == 0) {
					String url = "http://";
					url += QihuaJni.getInstance(null).GetFileServer(imagesUrl[count-1]);
					mImageLoader.displayImage(url+imagesUrl[count-1], image, options);
					MLog.i("url", "u==0  " + url);
				} else if (i == count + 1) {
					String url = "http://";
					url += QihuaJni.getInstance(null).GetFileServer(imagesUrl[0]);
					mImageLoader.displayImage(url+imagesUrl[0], image, options);
					MLog.i("url", "u==1  " + url);
				} else {
					String url = "http://";
					url += QihuaJni.getInstance(null).GetFileServer(imagesUrl[i-1]);
					mImageLoader.displayImage(url+imagesUrl[i-1], image, options);
					MLog.i("url", "u==2  " + url);
				}
				imageViews.add(image);
			}
		} else {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// When the only entry equals the string "10086", the local banner drawable is shown
			// and the mmm container is hidden. Otherwise only the dot row is hidden.
			if(imagesUrl[0].equals("10086")){
				ImageLoaderUtils.getinstance(context).getImage(image, "", R.drawable.banner);
				mmm = (LinearLayout) findViewById(R.id.mmm);
				mmm.setVisibility(View.GONE);
			}else{
				ll_dot.setVisibility(View.GONE);
				String url = "http://";
				url += QihuaJni.getInstance(null).GetFileServer(imagesUrl[0]);
				mImageLoader.displayImage(url+imagesUrl[0], image, options);
			}			
			imageViews.add(image);
		}
	}

	public class KannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The same cached ImageView objects are added and removed as pages come and go. The click
		 * listener is set again on each instantiation.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// 设置图片点击事件
			imageViews.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NewsVo data = new NewsVo();

					// A single page is indexed directly by its position. In the padded list the
					// position is shifted by one, so page 1 opens entry 0 of the url, bannername
					// and imagesUrl arrays.
					if(imageViews.size()==1){
						if(imagesUrl[0].equals("10086"))
						return;
						data.ID = position;
						data.Subject = bannername[position];
						data.sendName = "";
						data.Senduser = "";
						data.PictureFile = imagesUrl[position];
						data.URL = url[position];
						context.startActivity(new Intent(context, WebViewActivity.class).putExtra("key_intowebviewpage", url[position]).putExtra("data", data));
					}else {
						data.ID = position-1;
						data.Subject = bannername[position-1];
						data.sendName = "";
						data.Senduser = "";
						data.PictureFile = imagesUrl[position-1];
						data.URL = url[position-1];
						context.startActivity(new Intent(context, WebViewActivity.class).putExtra("key_intowebviewpage", url[position-1]).putExtra("data", data));
					}

				}
			});
			container.addView(imageViews.get(position));
			return imageViews.get(position);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the cached view; it stays in imageViews for reuse.
			container.removeView(imageViews.get(position));

		}

	}

	/**
	 * Starts on page 1, the first real image, so that page 0 is available as the left wrap page.
	 */
	private void showTime(final String[] bannername) {
		vp.setAdapter(kannerPagerAdapter);
		vp.setFocusable(true);
		vp.setCurrentItem(1);
		currentItem = 1;

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dot i is focused when position-1 equals i. On wrap page 0 or count+1 no index
				// matches, so every dot shows blurred until the jump.
				for (int i = 0; i < iv_dots.size(); i++) {
					if (i == position - 1) {
						iv_dots.get(i).setImageResource(R.drawable.dot_focus);
					} else {
						iv_dots.get(i).setImageResource(R.drawable.dot_blur);
					}
				}
				// Page 0 shows the first caption. Other pages use (position-1) % dots, so with 3
				// images page 4 gives 3%3=0. In the single-image case only page 0 exists, so the
				// modulus is never taken.
				if (position == 0) {
					bannerText.setText(bannername[0] + "");
				} else {
					bannerText.setText(bannername[(position - 1)
							% iv_dots.size()]
							+ "");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				// When scrolling goes idle on a wrap page, the pager jumps without animation to
				// the real copy. With count 3, page 0 goes to 3 and page 4 goes to 1.
				case 0:// 什么都没做
					if (vp.getCurrentItem() == 0) {
						vp.setCurrentItem(count, false);
					} else if (vp.getCurrentItem() == count + 1) {
						vp.setCurrentItem(1, false);
					}
					currentItem = vp.getCurrentItem();
					isAutoPlay = true;
					break;
				// Auto-advance is paused while the user drags and resumed once the pager settles.
				case 1:// 开始滑动
					isAutoPlay = false;
					break;
				case 2:// 滑动结束
					isAutoPlay = true;
					break;

				}
			}
		});
		// A single page is never auto-advanced.
		if(imageViews.size()>1){
			startPlay();
		}
	}

	/**
	 * Pending posts are removed first so that repeated setImages calls do not stack several
	 * timers.
	 */
	private void startPlay() {
		isAutoPlay = true;
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(task, delayTime);
	}

	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			if (isAutoPlay) {
				// Advances within 1..count+1. With count 3 the steps are 1→2, 2→3 and 3→4; from 4
				// it gives 4%4+1=1.
				currentItem = currentItem % (count + 1) + 1;
				// Reaching 1 means a wrap back to the first real page: it is set without animation
				// and the task reposts at once, so the next visible step is animated.
				if (currentItem == 1) {
					vp.setCurrentItem(currentItem, false);
					handler.post(task);
				} else {
					vp.setCurrentItem(currentItem);
					handler.postDelayed(task, delayTime);
				}
			} else {
				// While paused, the task keeps checking every delayTime until auto-play is on
				// again.
				handler.postDelayed(task, delayTime);
			}
		}
	};

	/**
	 * Configures the shared Universal Image Loader with LIFO task order and MD5 disk-cache names.
	 * It also builds the display options: the app icon is used while loading, for an empty URI and
	 * on failure, with RGB_565 bitmaps cached in memory and on disk.
	 */
	public void initImageLoader(Context context) {
		// 创建默认的ImageLoader配置参数
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.qihua_app_icon) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.qihua_app_icon) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.qihua_app_icon) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance().init(configuration);
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Call only when the banner is finished. The handler reference is dropped, so no setImages
	 * call or timer post may follow.
	 */
	public void release() {
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}
}
