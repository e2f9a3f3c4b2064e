/*
 * A drag-and-drop container that holds one floating FrameLayout child and keeps it inside the
 * container's bounds. On the first pre-draw pass it records its own measured size and posts
 * message 0 to its handler, which runs setDraftView to size the child from dimension resources,
 * place it, and attach a touch listener. That listener passes every event to a GestureDetector,
 * which reports single tap, double tap and long press to onGestureTapListener. It also moves the
 * child by replacing its AbsoluteLayout params on each move. hideFloatLayoutView and
 * showFloatLayoutView animate the child out and back in, and isShowDraft keeps the two calls
 * paired.
 */
package com.ixvivik.qihua.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.ixvivik.qihua.R;

public class FloatLayoutContainerView extends AbsoluteLayout {
    /**
     * Optional receiver for tap gestures; every callback below checks it for null, so gestures are
     * simply dropped until setGestureTapListener is called.
     */
    private OnGestureTapListener       onGestureTapListener;
    private GestureDetector       mGestureDetector;
    private int containerWidth;
    private int containerHeight;
    private int draftWidth;
    private int draftHeight;
    /**
     * Gates the pre-draw listener so the size capture and the initial placement run once; the
     * listener stays registered and later passes only return true.
     */
    private boolean hasMeasured = false;

    public void setGestureTapListener(OnGestureTapListener onGestureTapListener) {
        this.onGestureTapListener = onGestureTapListener;
    }

    public FloatLayoutContainerView(Context context) {
        super(context);
        initView();
    }

    public FloatLayoutContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public FloatLayoutContainerView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Called from every constructor, so the detector and the pre-draw hook exist whatever way the
     * view is built.
     */
    private void initView() {
        // The detector sees only events fed to it from the floating child's onTouch, so taps on
        // the rest of the container are not reported.
        mGestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (onGestureTapListener != null) {
                            onGestureTapListener.onLongPress();
                        }

                    }
                });
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onGestureTapListener != null) {
                    onGestureTapListener.onSingleTap();
                }
                // onTouch ignores the detector's return value, so returning false here does not
                // change how the touch is consumed.
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {

                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onGestureTapListener != null) {
                    onGestureTapListener.onDoubleTap();

                }
                return false;
            }
        });
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    // 首次绘制前记录容器的测量尺寸，然后放置悬浮布局
                    public boolean onPreDraw() {
                        if (!hasMeasured) {
                            // 记住测量结果
                            containerWidth = getMeasuredWidth();
                            containerHeight = getMeasuredHeight();
                            hasMeasured = true;
                            // Placement is handed to the handler instead of being done inside
                            // onPreDraw, so setDraftView and its layout-param change run on a
                            // later turn of the main loop, after this pass returns.
                            handler.sendEmptyMessage(0);
                        }
                        // Returning true lets the current frame draw; the child is moved on a
                        // later frame.
                        return true;
                    }
                });
    }

    /**
     * mode starts at 0, which equals DOWN, and ACTION_DOWN resets it to DOWN for each new touch.
     */
    private static final int DOWN = 0; // 按下状态
    private static final int DRAG = 1; // 拖动
    private static final int UP = 2; // 离开状态

    /**
     * Finger position in the child's own coordinates at ACTION_DOWN; spacing measures movement
     * from here.
     */
    private PointF start = new PointF();
    /**
     * _x and _y hold the offset from the raw touch point to the child's top-left, so the grab
     * point stays under the finger; e.g. left 880, rawX 950 gives _x = -70, and a move to rawX 600
     * puts the child at x 530.
     */
    private int _x = 0;
    private int _y = 0;
    private int mode = 0;
    private PointF finishPoint = new PointF();
    /**
     * Last clamped drag position; handler messages 2 and 3 reuse it to park or restore the child.
     */
    private int position_x, position_y;
    /**
     * Holds the squared distance from the press point, not the distance itself.
     */
    private float oldDist;

    private FrameLayout draftLayout;
    /**
     * Starts true because the child is visible after inflation; hide and show do nothing when it
     * already matches.
     */
    private boolean isShowDraft = true;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Message 0 does the initial placement. Message 2 puts the child at x = -draftWidth, fully
     * past the left edge, at the last dragged y. Message 3 puts it back at the last dragged
     * position. Both 2 and 3 use draftLayout, so setDraftView or a hide or show call must have
     * assigned it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    setDraftView();

                    break;
                case 2:
                    AbsoluteLayout.LayoutParams params_hide = new AbsoluteLayout.LayoutParams(
                            draftWidth, draftHeight,
                            -draftWidth, position_y);
                    draftLayout.setLayoutParams(params_hide);
                    break;
                case 3:
                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                            draftWidth, draftHeight,
                            position_x, position_y);
                    draftLayout.setLayoutParams(params);
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i("lgs", "onLayout_" + changed + "t" + t + "b" + b);

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Needs a FrameLayout child with id view_draftLayout. The draft starts at the top-right
     * corner: a 1080 px container with a 200 px draft puts it at x 880, y 0. This method also
     * assigns draftLayout, which the handler needs.
     */
    protected void setDraftView() {
        // Width and height come from resources in pixels, and every later layout-param change
        // reuses them, so the child keeps one size.
        draftWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.FloatLayoutContainerView_draftLayout_width);
        draftHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.FloatLayoutContainerView_draftLayout_height);

        // A missing id yields null and fails at setLayoutParams below; a child of another type
        // fails at this cast.
        draftLayout = (FrameLayout) findViewById(R.id.view_draftLayout);

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                draftWidth, draftHeight,
                containerWidth - draftWidth, 0);
        draftLayout.setLayoutParams(params);
        draftLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event goes to the detector first, so taps and long presses are seen even
                // when the drag branch returns early.
                mGestureDetector.onTouchEvent(event);
                // Masking drops the pointer index, so second-finger down and up events match their
                // cases and are ignored.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: // 手指压下屏幕
                        mode = DOWN;

                        // 记录按下点与悬浮布局左上角的偏移
                        start.set(event.getX(), event.getY());
                        int le = draftLayout.getLeft();
                        int to = draftLayout.getTop();
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();

                        // getLeft and getTop are in the container's coordinates while raw values
                        // are screen coordinates; the offset only carries the difference, and each
                        // move adds the new raw position back.
                        _x = le - rawX;
                        _y = to - rawY;

                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // spacing returns a squared distance, so the threshold of 15 means the
                        // finger must move about 3.9 px. For example, a move of 3 px right and 3
                        // px down gives 18, which starts a drag; once in DRAG every move is
                        // applied.
                        oldDist = spacing(event);
                        if ((mode == DOWN && oldDist > 15) || mode == DRAG) {
                             /* 表示有效滑动*/
                            mode = DRAG;
                            finishPoint.set((int) event.getRawX() + _x, (int) event.getRawY() + _y);
                            Log.i("lgs", "x = " + (int) event.getRawX() + "   y = " + (int) event.getY());
                            position_x = (int) event.getRawX() + _x;
                            position_y = (int) event.getRawY() + _y;
                            // Clamping uses the child's laid-out size. With a 1080 px container
                            // and a 200 px child, x 1000 becomes 880 and x -40 becomes 0; y is
                            // clamped the same way against the height.
                            if (position_x > containerWidth - draftLayout.getWidth())
                                position_x = containerWidth - draftLayout.getWidth();
                            else if (position_x < 0)
                                position_x = 0;
                            if (position_y > containerHeight - draftLayout.getHeight())
                                position_y = containerHeight - draftLayout.getHeight();
                            else if (position_y < 0)
                                position_y = 0;
                            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                                    draftWidth, draftHeight,
                                    position_x, position_y);
                            // New params are built with the resource size rather than the measured
                            // size, so the child is never resized while dragged.
                            draftLayout.setLayoutParams(params);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A drag and a plain tap both end with mode UP; only the return path
                        // differs, and both consume the event.
                        if (mode == DRAG) {
                            mode = UP;
                            return true;
                        }
                        mode = UP;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    default:
                        break;
                }

                // Returning true for every action keeps the child receiving the rest of the
                // gesture, including moves that do not yet pass the threshold.
                return true;
            }
        });
    }

    /**
     * Squared Euclidean distance from the press point, floored; e.g. dx 3 and dy 4 give 25. There
     * is no square root, so callers compare against squared thresholds.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX() - start.x;
        float y = event.getY() - start.y;
        float temp = x * x + y * y;
        return (float) Math.floor(temp);
    }

    /**
     * Looks the child up itself when setDraftView has not run yet. It slides the child 1000 px
     * right while shrinking it to zero and fading it out, then sets it GONE when the animation
     * ends.
     */
    public void hideFloatLayoutView() {
        if (draftLayout == null) draftLayout = (FrameLayout) findViewById(R.id.view_draftLayout);
        if (isShowDraft) {
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(
                    ObjectAnimator.ofFloat(draftLayout, "translationX", 0, 1000),
                    ObjectAnimator.ofFloat(draftLayout, "translationY", 0, 0),
                    ObjectAnimator.ofFloat(draftLayout, "scaleX", 1, 0),
                    ObjectAnimator.ofFloat(draftLayout, "scaleY", 1, 0),
                    ObjectAnimator.ofFloat(draftLayout, "alpha", 1, 0));
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    draftLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });
            animSet.setInterpolator(new AccelerateInterpolator());
            // A 1 ms duration makes the change practically instant; the interpolator has little
            // visible effect at that length.
            animSet.setDuration(1L).start();
            // The flag flips as soon as the animation starts, not when it ends, so a show call
            // made right away is accepted.
            isShowDraft = false;
        }
    }

    /**
     * Mirrors hideFloatLayoutView, bringing translation, scale and alpha back to their resting
     * values; it acts only after a hide.
     */
    public void showFloatLayoutView() {
        if (draftLayout == null) draftLayout = (FrameLayout) findViewById(R.id.view_draftLayout);
        if (!isShowDraft) {
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(
                    ObjectAnimator.ofFloat(draftLayout, "translationX", 1000, 0),
                    ObjectAnimator.ofFloat(draftLayout, "translationY", 0, 0),
                    ObjectAnimator.ofFloat(draftLayout, "scaleX", 0, 1),
                    ObjectAnimator.ofFloat(draftLayout, "scaleY", 0, 1),
                    ObjectAnimator.ofFloat(draftLayout, "alpha", 0, 1));
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility is restored only when the animation ends, so after a hide left
                    // the child GONE, the child appears at the end and not during the animation.
                    draftLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });
            animSet.setInterpolator(new AccelerateInterpolator());
            animSet.setDuration(1L).start();
            isShowDraft = true;
        }
    }

}
