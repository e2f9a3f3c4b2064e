package com.ixvivik.qihua.components.photobrowser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看大图：头像或附件图片全屏显示，可缩放，点击关闭。
 * "Url" is a path on the file server (an avatar), or a full http:// or file:// address;
 * "defaultIcon" is shown while loading and when there is no picture.
 */
public class browPhotoAcitivity extends BaseActivity {

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_photo);
        photoView = (PhotoView) findViewById(R.id.brow_photo_view);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("Url");
        int defaultIcon = getIntent().getIntExtra("defaultIcon", R.drawable.pic_default);
        if (TextUtils.isEmpty(url)) {
            photoView.setImageResource(defaultIcon);
            return;
        }
        // 头像只存了文件服务器上的路径，前面补上服务器地址
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            url = QIhuaAPP.getSeverUrl(url) + url;
        }
        Glide.with(this).load(url).placeholder(defaultIcon).error(defaultIcon).into(photoView);
    }
}
