/*
 * Rate-limits clicks across the app: both overloads share one lastClickTime, which is updated only
 * when a click is let through.
 */
package com.ixvivik.qihua.utils;

public class FastClickUtil {
    private static long lastClickTime;
    private static final int duration = 1000;

    /**
     * With the 1000 ms window, clicks at 0, 500 and 1200 ms return false, true and false; the
     * blocked click at 500 does not reset the clock.
     */
    public synchronized static boolean isFastClick(){
        long time = System.currentTimeMillis();
        if(time - lastClickTime < duration){
            return true;
        }

        lastClickTime = time;
        return false;
    }

    public synchronized static boolean isFastClick(int duration){
        long time = System.currentTimeMillis();
        if(time - lastClickTime <duration){
            return true;
        }

        lastClickTime = time;
        return false;
    }
}
