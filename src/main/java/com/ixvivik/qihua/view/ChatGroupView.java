/*
 * Draws a group avatar of one to four circular pictures inside an ImageView. setUrls or setUrl
 * stores the full image addresses and asks Universal Image Loader to fetch each one. Each loaded
 * bitmap is cut into a circle of the current radius and put into the LruCacheUtil bitmap cache
 * under a key holding the radius and URL, and then the view redraws. onDraw recomputes the radius
 * from the real width, draws a scaled frame background when there are several pictures, and places
 * each circle from the cache. Any picture not yet loaded is drawn as a cropped default icon, and
 * with no URLs the view draws as a plain ImageView.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.collect.LruCacheUtil;

import java.util.ArrayList;

public class ChatGroupView extends ImageView {
    /**
     * Keys are built from this prefix, the radius and the URL, so the same picture at different
     * sizes is cached separately.
     */
    private final String LRU_CACHE_PREFIX = "chat_group_view_";
    /**
     * Square size requested from the image loader; it follows radius once viewW is known.
     */
    private int defaultImageSize = 100;
    private DisplayImageOptions options;
    private ArrayList<String> urls = new ArrayList<String>();
    private Bitmap bgBmp;
    /**
     * Circle radius in pixels. It stays 0 until set from viewW or in onDraw, and getCroppedBitmap
     * returns null while it is 0.
     */
    private int radius = 0;
    private Bitmap defaultBmp;
    /**
     * Read from the first attribute of the ChatGroupView styleable as a layout dimension. It is 0
     * if the attribute is absent or the view is built from code, and then radius waits for onDraw.
     */
    private int viewW = 0;

    public ChatGroupView(Context context) {
        super(context);
        init();
    }

    public ChatGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViewWidth(context, attrs);
        init();
    }

    public ChatGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewWidth(context, attrs);
        init();
    }

    private void initViewWidth(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatGroupView);
        viewW = ta.getLayoutDimension(0, 0);
        ta.recycle();
    }

    private void init() {
        // Loaded images are cached in memory and on disk, rotated by their EXIF data, and decoded
        // as RGB_565, which has no alpha. The transparent corners come from getCroppedBitmap
        // instead.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        bgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.huiyi_kuang);
        defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.moren_icon);
    }

    /**
     * Keeps only the first four entries, each stored as the address from QIhuaAPP.getSeverUrl
     * followed by the path itself. A null list leaves the view empty, so it draws as a plain
     * ImageView.
     */
    public void setUrls(ArrayList<String> urls) {
        this.urls.clear();
        if (urls != null) {
            for (String url : urls) {
                this.urls.add(QIhuaAPP.getSeverUrl(url) + url);
                if (this.urls.size() == 4) {
                    break;
                }
            }
        }

        if (viewW != 0) {
            // A single picture fills the width with a 5px margin on each side. Several pictures
            // sit two per row with 5px at the left, middle and right, so 4r + 15 = width. For
            // width 115 this gives radius 52 for one picture or 25 for a group.
            radius = this.urls.size() == 1 ? (viewW - 10) / 2 : (viewW - 15) / 4;
            defaultImageSize = radius;
        }

        for (String url : this.urls) {
            loadImageByUrl(url);
        }
    }

    /**
     * 显示单个头像
     * */
    public void setUrl(String url) {
        this.urls.clear();
        this.urls.add(QIhuaAPP.getSeverUrl(url) + url);

        // The list always holds exactly one address here, so the single-picture radius always
        // applies.
        if (viewW != 0) {
            radius = this.urls.size() == 1 ? (viewW - 10) / 2 : (viewW - 15) / 4;
            defaultImageSize = radius;
        }
        loadImageByUrl(this.urls.get(0));
    }

    private void loadImageByUrl(String url) {
        // If this circle is already cached at the current radius, a redraw is enough and nothing
        // is fetched.
        String key = LRU_CACHE_PREFIX + "-" + radius + "-" + url;
        Bitmap cropped_bmp = LruCacheUtil.getInstance().getBitmapFromCache(key);
        if (cropped_bmp != null && !cropped_bmp.isRecycled()) {
            invalidate();
            return;
        }

        ImageLoader.getInstance().loadImage(url, new ImageSize(defaultImageSize, defaultImageSize), options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure the redraw shows the cropped default icon in this slot.
                invalidate();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Cropped with the radius current when the load finishes and stored under the URL
                // the loader reports. With radius 0 nothing is cached, and the default icon keeps
                // showing.
                Bitmap cropped_bmp = getCroppedBitmap(bitmap);
                if (cropped_bmp != null) {
                    LruCacheUtil.getInstance().addBitmapToCache(LRU_CACHE_PREFIX + "-"  + radius + "-" + s, cropped_bmp);
                    invalidate();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int urls_size = urls.size();
        if (urls_size == 0) {
            super.onDraw(canvas);
            return;
        }

        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }

        // Recomputed from the laid-out width so the keys in getImageBmp match this draw. A load
        // that finished under a different radius is not found with these keys.
        radius = urls_size == 1 ? (w - 10) / 2 : (w - 15) / 4;

        if (urls_size > 1) {
            // The key includes the view size, so each size keeps its own scaled background.
            String bgKey = LRU_CACHE_PREFIX + "bg_bmp-" + w + "x" + h;
            Bitmap bg_bmp = LruCacheUtil.getInstance().getBitmapFromCache(bgKey);
            if (bg_bmp == null) {
                bg_bmp = zoomImage(bgBmp, w, h);
                LruCacheUtil.getInstance().addBitmapToCache(bgKey, bg_bmp);
            }
            // The frame is drawn first so the circles sit on top of it.
            canvas.drawBitmap(bg_bmp, 0, 0, null);
        }

        for (int i = 0; i < urls_size; i++) {
            Bitmap image_bmp = getImageBmp(urls.get(i));
            int left = calculateLeft(w, urls_size, i);
            int top = calculateTop(w, urls_size, i);
            canvas.drawBitmap(image_bmp, left, top, null);
        }
    }

    /**
     * On a cache miss, falls back to the default icon cropped at the current radius. It is cached
     * under its own key and rebuilt if missing or recycled.
     */
    private Bitmap getImageBmp(String url) {
        String key = LRU_CACHE_PREFIX + "-" + radius + "-" + url;
        Bitmap croped_bmp = LruCacheUtil.getInstance().getBitmapFromCache(key);
        if (croped_bmp == null) {
            String defaultKey = LRU_CACHE_PREFIX + "-"  + radius + "-" + "crop_default_image";
            croped_bmp = LruCacheUtil.getInstance().getBitmapFromCache(defaultKey);
            if (croped_bmp == null || croped_bmp.isRecycled()) {
                if (defaultBmp == null || defaultBmp.isRecycled()) {
                    defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.moren_icon);
                }
                croped_bmp = getCroppedBitmap(defaultBmp);
                LruCacheUtil.getInstance().addBitmapToCache(defaultKey, croped_bmp);
            }
        }
        return croped_bmp;
    }

    /**
     * Column for picture i. With width 115 and radius 25 the two columns start at 5 and 60. With
     * three pictures the first is centred at 32 and the other two take the left and right columns.
     */
    private int calculateLeft(int w, int urls_size, int i) {
        int left = 0;
        switch (urls_size) {
            case 1:
                left = 5;
                break;
            case 2:
                left = 5 + (radius * 2 + 5) * (i % 2);
                break;
            case 3:
                if (i == 0) {
                    left = w / 2 - radius;
                } else {
                    left = 5 + (radius * 2 + 5) * ((1 + i) % 2);
                }
                break;
            case 4:
                left = 5 + (radius * 2 + 5) * (i % 2);
                break;
        }
        return left;
    }

    /**
     * Row for picture i. Two pictures share one centred row, at top 32 for width 115 and radius
     * 25. Three and four pictures use rows at 5 and 60, and with three the first picture sits
     * alone on top.
     */
    private int calculateTop(int w, int urls_size, int i) {
        int top = 0;
        switch (urls_size) {
            case 1:
                top = 5;
                break;
            case 2:
                top = w/ 2 - radius;
                break;
            case 3:
                if (i == 0) {
                    top = 5;
                } else {
                    top = 5 + (radius * 2 + 5);
                }
                break;
            case 4:
                if (i == 0 || i == 1) {
                    top = 5;
                } else {
                    top = 5 + (radius * 2 + 5);
                }
                break;
        }
        return top;
    }

    /**
     * 将图片裁剪为半径为radius的圆形图片
     * */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        // Returns null for radius 0 or for a missing or recycled bitmap.
        if (radius == 0 || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Rect rect = new Rect(0, 0, radius * 2, radius * 2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps the picture only where the circle was painted, so the output is the picture
        // clipped to a circle with transparent corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The picture is stretched to the 2r square without keeping its aspect ratio.
        Bitmap canvas_bmp = zoomImage(bitmap, radius * 2, radius * 2);
        canvas.drawBitmap(canvas_bmp, rect, rect, paint);
        canvas_bmp.recycle();

        return output;
    }

    /**
     * Scales width and height separately: a 200x100 bitmap scaled to 100x100 uses factors 0.5 and
     * 1.0.
     */
    private static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();

        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();

        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Clearing the URLs makes onDraw fall back to ImageView drawing, so the resource shows
        // instead of the avatar group.
        this.urls.clear();
        super.setImageResource(resId);
    }
}
