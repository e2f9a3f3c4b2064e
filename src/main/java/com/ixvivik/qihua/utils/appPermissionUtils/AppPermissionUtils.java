/*
 * Wraps the runtime permission calls available from API 23 in a lazily created singleton.
 * checkPermission asks the activity whether one permission is granted. requestPermission starts
 * the system request, and the answer reaches the activity's result callback under the given
 * request code.
 */
package com.ixvivik.qihua.utils.appPermissionUtils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class AppPermissionUtils {
	private static AppPermissionUtils instance;
	
	/**
	 * The lock is taken only while the instance is still null, and the second check inside it
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static AppPermissionUtils getInstance(){
		if(instance==null){
			synchronized (AppPermissionUtils.class) {
				if(instance==null){
					instance = new AppPermissionUtils();
				}
			}
		}
		return instance;
	}
		
	/**
	 * 检查是否拥有指定的权限
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public boolean checkPermission(Activity context,String permission) {
			if (context.checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED) {  
			  return true;  
			 }else{
				 return false;
			 }
	}
	
	
	/**
     * 动态申请权限
     */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void requestPermission(Activity activity,String[] permissions, int MY_PERMISSION_REQUEST_CODE) {
		activity.requestPermissions(permissions, MY_PERMISSION_REQUEST_CODE);  		  			
	}
}
