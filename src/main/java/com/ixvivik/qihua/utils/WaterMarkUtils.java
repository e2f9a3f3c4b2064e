/*
 * Builds a repeating watermark drawable from a user's name and phone. It returns null when the
 * native watermark flag is 0 or the name is empty. Otherwise it measures the text with a
 * translucent gray paint, sizes a square bitmap from that width, fills a light background, draws
 * the text along a rising diagonal, and wraps the bitmap in a drawable tiled in both directions.
 * The single instance keeps the latest bitmap until recycleBitmap is called.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;

/**
 * 绘制流程：
 * 		1、Canvas drawColor(背景色)-->drawTextOnPath(文字轨迹)
 * 		2、将Bitmap设定到可平铺的BitmapDrawable中
 */
public class WaterMarkUtils {
	/** 实例化WaterMarkUtils的唯一对象 */

	private static WaterMarkUtils instance;
	private Path mTextPath;

	private BitmapDrawable mBitmapDrawable;
	private Canvas mCanvas;
	private Paint mPaint;
	private Bitmap mBitmap;
	private Context mContext;

	private float textWidth = 0;
	private float mDrawableSize = 0;

	
	/**
	 * Lazily creates one shared instance, which every caller then reuses.
	 */
	public static WaterMarkUtils getInstance() {
		if (instance == null) {
			instance = new WaterMarkUtils();
		}
		return instance;
	}

	/** 设置画笔属性 */
	private void initPaint() {
		mPaint = new Paint();
		mPaint.setColor(Color.argb(0xff, 0xa9, 0xa9, 0xa9));
		// Replaces the 0xff alpha set just above, leaving the text at 80 of 255 opacity.
		mPaint.setAlpha(80);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(45);
	}

	/** 设置画布背景 */
	private void initCanvas() {
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.parseColor("#f2f2f2"));
	}

	/** 将要显示的文字填充到path中 */
	private void drawTextOnPath(Canvas canvas, String displayData) {
		mTextPath = new Path();
		// The path rises from the lower left to the top edge. With 150 px of text in a 300 px
		// tile, it runs from (20,150) to (150,0), about 198 px long, so the text fits.
		mTextPath.moveTo(20, textWidth);
		mTextPath.lineTo(textWidth, 0);
		canvas.drawTextOnPath (displayData, mTextPath, 0, 0, mPaint);
	}

	/** 将水印文字背景的Bitmap装载到BitmapDrawable中 */
	public BitmapDrawable yxtWaterMarkBackground(Context context,String name, String phone) {

	    int openWaterPrint = QihuaJni.getInstance (QIhuaAPP.getInstance ()).IsOpenWaterPrint ();
		if (openWaterPrint == 0) {
		    return null;
        }

		if (TextUtils.isEmpty (name)){
			return null;
		}

		mContext = context;

		String displayData = name + phone;
		// Only an 11-character phone is masked: the first 3 and last 4 characters are kept, and
		// the middle 4 become ****.
		if (!TextUtils.isEmpty (phone) && phone.length () == 11) {
		    
		    StringBuffer sb = new StringBuffer ();
		    displayData = sb.append (name).append (phone.substring (0, 3)).append ("****").append (phone.substring (7, 11))
		            .toString ();
		}

		initPaint ();
		textWidth = mPaint.measureText (displayData);
		// Text under 200 px wide gets a 300 px tile. Wider text sets the tile to its width,
		// truncated, so 420.7 becomes 420.
		mDrawableSize = textWidth < 200 ? 300 : (int) textWidth;

		// Each call makes a new bitmap and overwrites the field without recycling the previous
		// one.
		mBitmap = Bitmap.createBitmap ((int) mDrawableSize, (int) mDrawableSize, Bitmap.Config.ARGB_8888);

		initCanvas ();
		drawTextOnPath (mCanvas, displayData);

		mBitmapDrawable = new BitmapDrawable (mContext.getResources (), mBitmap);
		// REPEAT on both axes tiles the square across whatever bounds the drawable is given.
		mBitmapDrawable.setTileModeXY (Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mBitmapDrawable.setDither (true);

		return mBitmapDrawable;
	}

	/**
	 * The drawable last returned still draws this bitmap, so call this only once that drawable is
	 * no longer shown.
	 */
	public void recycleBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle ();
			mBitmap = null;
		}
	}
}
