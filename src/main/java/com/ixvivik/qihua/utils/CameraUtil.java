/*
 * Tests camera availability by opening the camera and releasing it at once. On failure it shows a
 * short toast through the application instance and returns false.
 */
package com.ixvivik.qihua.utils;

import android.hardware.Camera;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;

public class CameraUtil {
    /**
     * true可用
     */
    public static boolean isCameraEnable() {
        Camera mCamera = null;
        boolean isEnable = true;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            mCamera = null;
        }
        if (mCamera == null) {
            isEnable = false;
        } else {
            // Clears the preview callback before release so the camera is free for other users.
            mCamera.setPreviewCallback(null);
            mCamera.release();
        }

        if (!isEnable) {
            Toast.makeText(QIhuaAPP.getInstance(), "摄像头启动失败，请尝试在手机的应用权限管理或手机安全软件中打开摄像头权限", Toast.LENGTH_SHORT).show();
        }
        return isEnable;
    }
}
