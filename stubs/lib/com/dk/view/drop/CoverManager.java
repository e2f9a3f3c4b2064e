package com.dk.view.drop;

import android.content.Context;

/**
 * Stand-in for the com.dk.view.drop library's CoverManager: the app-wide settings of the
 * drag-to-clear badges (WaterDrop). A badge dragged farther than the max drag distance (px) and
 * released bursts: it fades out over the explosion time (ms), disappears, and its listener is
 * told. Only the members this app calls.
 */
public class CoverManager {
    private static CoverManager sInstance;
    private Context mContext;
    private int mMaxDragDistance = 100;
    private int mExplosionTime = 150;

    public static synchronized CoverManager getInstance() {
        if (sInstance == null) {
            sInstance = new CoverManager();
        }
        return sInstance;
    }

    private CoverManager() {
    }

    /**
     * Keeps the application context, not the activity it is given.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void setMaxDragDistance(int maxDragDistance) {
        mMaxDragDistance = maxDragDistance;
    }

    public int getMaxDragDistance() {
        return mMaxDragDistance;
    }

    public void setExplosionTime(int explosionTime) {
        mExplosionTime = explosionTime;
    }

    public int getExplosionTime() {
        return mExplosionTime;
    }
}
