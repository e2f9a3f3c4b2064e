/*
 * A vertical panel showing a letter title above a list of surnames for that letter, which hides
 * itself two seconds after it is shown or after a finger lifts from the list. setData fills the
 * list, sizes the box to whole rows within two fifths of the screen height, adding half a row when
 * the names overflow, then shows the box and restarts the hide timer. Touching the list cancels
 * the timer, and a tapped surname goes to the OnFirstNameClickListener.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;
import com.ixvivik.qihua.utils.WidgetUtil;

import java.util.ArrayList;

public class SideBarBox extends LinearLayout {

    private String letter;

    private TextView titleView;
    private ListView listView;

    /**
     * Read by the adapter; setData replaces the contents in place.
     */
    private ArrayList<String> names = new ArrayList<>();
    private SideBarBoxAdapter adapter;

    /**
     * Any message hides the box; the timer is message 0 sent with a delay.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SideBarBox.this.setVisibility(View.GONE);
        }
    };

    private OnFirstNameClickListener onFirstNameClickListener;

    interface OnFirstNameClickListener {
        void onFirstNameClick(String name);
    }

    public void setOnFirstNameClickListener(OnFirstNameClickListener onFirstNameClickListener) {
        this.onFirstNameClickListener = onFirstNameClickListener;
    }

    /**
     * Pixel heights computed once in initView and used by calcuteBoxH.
     */
    private float titleH = 0;
    private float itemH = 0;
    private float halfItemH = 0;
    private float maxH = 0;

    public SideBarBox(Context context) {
        super(context);
        initView();
    }

    public SideBarBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SideBarBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Row height is the line height of 18sp text (bottom minus top) plus a dp padding. With a 50
     * px line and 16 dp converted to 48 px, itemH is 98.
     */
    private float calcuteHeight(int dp){
        Paint paint = new Paint();
        Typeface typeface = Typeface.DEFAULT;
        paint.setTypeface(typeface);//设置字体
        paint.setAntiAlias(true);
        paint.setTextSize(WidgetUtil.sp2px(getContext(),18));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = Math.abs(metrics.bottom - metrics.top);
        float padding = WidgetUtil.Dp2Px(getContext(),dp);
        return height + padding;
    }

    /**
     * Half a line height, plus 8 dp, plus a fixed 10 px.
     */
    private float calcuteHalfItemH(){
        Paint paint = new Paint();
        Typeface typeface = Typeface.DEFAULT;
        paint.setTypeface(typeface);//设置字体
        paint.setAntiAlias(true);
        paint.setTextSize(WidgetUtil.sp2px(getContext(),18));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = Math.abs(metrics.bottom - metrics.top);
        float padding = WidgetUtil.Dp2Px(getContext(),8);
        return height / 2 + padding + 10;
    }

    /**
     * With maxH 800, titleH 100 and itemH 98, space is 700 and fits 7 whole rows, so boxH is 786.
     * Ten names (980 > 700) give 786 plus halfItemH; three names give 100 + 294 = 394.
     */
    private float calcuteBoxH() {
        int count = names.size();
        float boxH;
        float space = maxH - titleH;
        int spaceCount = (int) (space / itemH);
        boxH = spaceCount * itemH + titleH;
        //列表放不下时多显示半项
        if(space < count * itemH){
            boxH += halfItemH;
        }else{
            boxH = titleH + count * itemH;
        }
        return boxH;
    }

    private void initView() {
        titleH = calcuteHeight(18);
        itemH = calcuteHeight(16);
        halfItemH = calcuteHalfItemH();
        // The box height is capped at two fifths of the screen height.
        maxH = ToolUtils.getScreenHeight(getContext()) *2 /5;
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this view as root puts the title and list directly inside this
        // LinearLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.names_side_bar_box, this);
        titleView = (TextView) view.findViewById(R.id.sidebar_box_title);
        listView = (ListView) view.findViewById(R.id.sidebar_box_listview);
        adapter = new SideBarBoxAdapter(LayoutInflater.from(getContext()));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onFirstNameClickListener != null) {
                    // Position indexes names directly, the same list the adapter shows.
                    onFirstNameClickListener.onFirstNameClick(names.get(position));
                }
            }
        });

        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch on the list cancels the pending hide, so the box stays open
                        // while the user scrolls.
                        mHandler.removeCallbacksAndMessages(null);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //等待2秒后隐藏
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                        break;
                }
                // Returning false lets the ListView still handle scrolling and item clicks.
                return false;
            }
        });

    }

    public void setData(String letter, ArrayList<String> names) {

        this.letter = letter;
        titleView.setText(letter);
        // Null names keep the previous list, but the title, height and timer still update.
        if (names != null) {
            this.names.clear();
            this.names.addAll(names);
            adapter.notifyDataSetChanged();
            // Each new letter starts at the top of its list.
            listView.setSelection(0);
        }

        // Expects layout params from the parent layout already; the height is recomputed from the
        // current name count on each call.
        getLayoutParams().height = (int) calcuteBoxH();

        this.setVisibility(View.VISIBLE);
        // Clears any earlier hide so the two-second countdown starts from now.
        mHandler.removeCallbacksAndMessages(null);
        //等待2秒后隐藏
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }


    class SideBarBoxAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public SideBarBoxAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The root of item_side_bar is cast to TextView below, so that layout must be a
                // single TextView.
                convertView = inflater.inflate(R.layout.item_side_bar, null, true);
            }
            TextView textView = (TextView) convertView;
            textView.setText(names.get(position));
            return convertView;
        }
    }

}
