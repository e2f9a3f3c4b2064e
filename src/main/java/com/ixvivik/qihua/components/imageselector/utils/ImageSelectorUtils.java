/*
 * Entry points that start ImageSelectorActivity with a selection limit, a single-select flag and a
 * start position.
 */
package com.ixvivik.qihua.components.imageselector.utils;

import android.app.Activity;

import com.ixvivik.qihua.components.imageselector.ImageSelectorActivity;

public class ImageSelectorUtils {

    public static final String SELECT_RESULT = "select_result";
    /**
     * The short form opens in multi-select mode at position 0.
     */
    public static void openPhoto(Activity context, int imageCount) {
        openPhoto(context, imageCount, false,0);
    }


    public static void openPhoto(Activity context, int imageCount, boolean isSingle, int position) {
        ImageSelectorActivity.openActivity(context, imageCount, isSingle,position);


    }
}
