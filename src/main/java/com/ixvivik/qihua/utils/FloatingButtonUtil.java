/*
 * Keeps eight snap points for a floating button in shared static state. Four points run down the
 * left edge at x=0 and four down the right edge at width minus the button size, and one of them is
 * marked as current. setPositionsData rebuilds the list. getCurrentPosition rebuilds it only when
 * the orientation changed or the list is incomplete. getShortPosition snaps to the nearest point
 * and stores its index.
 */
package com.ixvivik.qihua.utils;

import android.graphics.PointF;

import java.util.ArrayList;

public class FloatingButtonUtil {
    public static ArrayList<PointF> positions = new ArrayList<PointF>();
    public static int orientation = 0;
    /**
     * Index into positions; 7 is the bottom point of the right edge.
     */
    public static int currentPosition = 7;

    public static void setPositionsData(int orientation, int width, int height, int totalHeight) {
        if (positions == null)
            positions = new ArrayList<PointF>();
        positions.clear();
        FloatingButtonUtil.orientation = orientation;
        if (width <= 0 || height <= 0 || totalHeight <= 0)
            return;
        // Both screen sides must be larger than the button size. Otherwise the list stays empty
        // even though the orientation has already been updated.
        if (width <= totalHeight || height <= totalHeight)
            return;
        int w = totalHeight;

        // Example: height 1000 and button size 100 give itemHeight 300, so y is 0, 300, 600, 900.
        // The last button ends at 1000, flush with the bottom.
        int itemHeight = (height - totalHeight) / 3;
        for (int i = 0; i < 8; i++) {
            if (i < 4) {
                PointF point = new PointF(0, i * itemHeight);
                positions.add(point);
            } else {
                PointF point = new PointF((int) (width - w), (i - 4) * itemHeight);
                positions.add(point);
            }
        }
    }

    /**
     * The itemHeight argument is passed on as the button size (totalHeight), not as the row
     * spacing.
     */
    public static PointF getCurrentPosition(int orientation, int width, int height, int itemHeight) {
        if (FloatingButtonUtil.orientation == orientation &&
                positions != null && positions.size() == 8) {
            return positions.get(currentPosition);
        } else
            setPositionsData(orientation, width, height, itemHeight);

        if (FloatingButtonUtil.orientation == orientation && positions
                != null && positions.size() == 8) {
            return positions.get(currentPosition);
        } else
            return new PointF(0, 0);
    }
    // 获得距离最近的0-7位置  
    public static PointF getShortPosition(PointF nowPoint) {
        if (positions.isEmpty())
            return new PointF(nowPoint.x, nowPoint.y);
        int position = 0;
        float minDis = -1;
        float dis = 0;
        for (int i = 0; i < positions.size(); i++) {
            // Squared distance is enough for comparison, so no square root is taken.
            float dis2 = (nowPoint.x - positions.get(i).x) * (nowPoint.x - positions.get(i).x) + (nowPoint.y - positions.get(i).y) * (nowPoint.y - positions.get(i).y);
            dis = (float) Math.floor(dis2);
            // The comparison is strict, so on a tie the lower index wins.
            if (minDis == -1 || dis < minDis) {
                minDis = dis;
                position = i;
            }
        }
        currentPosition = position;
        return positions.get(currentPosition);
    }
}
