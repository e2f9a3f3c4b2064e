package com.ixvivik.qihua.utils;

import android.view.View;

/**
 * Click in the image chooser grid. function 1: the camera cell; 2: the selection changed.
 */
public interface MyOnClickListener {

	void onClick(View v, int current, int total, int function);
}
