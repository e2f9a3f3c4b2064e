package com.ixvivik.qihua.components.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.components.imageselector.constant.Constants;
import com.ixvivik.qihua.components.imageselector.utils.ImageSelectorUtils;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;

import java.util.ArrayList;

/**
 * The chat's album picker. The pictures are chosen in the app's photo chooser
 * (ImageChooserActivity, its camera cell hidden), and their paths go back to the caller as
 * select_result: the first one only when single, at most maxSelectCount (0: no limit), with the
 * yuantu flag 0, so that they are sent reduced.
 */
public class ImageSelectorActivity extends Activity {

    private static final int CHOOSE_PHOTOS = ImageChooserActivity.PHOTO_MAIN_RESOULT_CODE;

    public static void openActivity(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(Constants.MAX_SELECT_COUNT, maxSelectCount);
        intent.putExtra(Constants.IS_SINGLE, isSingle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, ImageChooserActivity.class);
            intent.putExtra("bool", 99);
            startActivityForResult(intent, CHOOSE_PHOTOS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CHOOSE_PHOTOS) {
            return;
        }
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("data");
        if (resultCode != RESULT_OK || paths == null || paths.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int max = getIntent().getBooleanExtra(Constants.IS_SINGLE, false) ? 1
                : getIntent().getIntExtra(Constants.MAX_SELECT_COUNT, 0);
        ArrayList<String> selected = new ArrayList<String>(max > 0 && paths.size() > max ? paths.subList(0, max) : paths);
        Intent result = new Intent();
        result.putStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT, selected);
        result.putExtra(Constants.IS_YUANTU, 0);
        setResult(RESULT_OK, result);
        finish();
    }
}
