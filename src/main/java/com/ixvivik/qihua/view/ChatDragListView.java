/*
 * Adds pull-to-refresh to a ListView through a header whose refresh row is hidden above the first
 * row by negative top padding. When refresh is enabled, touch events move the header through the
 * Nomal, Pull, Release and Loading states. Dragging down from the top reveals the row in
 * proportion to the drag, and releasing past its full height enters Loading and calls the
 * onRefreshListener. completeRefresh() then hides the header again. The list takes its own scroll
 * callbacks to learn whether the first row is showing, and passes them on to an
 * OnMyScrollListener.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvivik.qihua.R;

public class ChatDragListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener{
	/**
	 * First visible position from the last onScroll call; a drag only starts tracking while this
	 * is 0.
	 */
	private int fisrtvisibleitem =-1;
	private int lastitem=0;
	/**
	 * False by default, and then onTouchEvent skips all header tracking; setRefreshenable turns it
	 * on.
	 */
	private boolean refreshable=false;
	private boolean loadMoreable = false;
	private boolean isNoMore = false;
	/**
	 * Divisor from finger travel to header reveal: with 3, a 240px drag reveals 80px. A zero value
	 * makes actionMove throw ArithmeticException from integer division.
	 */
	private int Ratio=3;
	//HeadView的状态
	private final static int HeadView_Nomal=0;
	private final static int HeadView_Pull=1;
	private final static int HeadView_Release=2;
	private final static int HeadView_Loading=3;
	private final static int HeadView_Over=4;
	/**
	 * Current HeadView_ constant; updateListView sets it together with the header padding and the
	 * progress bar.
	 */
	private int headviewState=0;
	private OnMyScrollListener myScrollListener;
	private onRefreshListener refreshListener;
	private View headview;
	private LinearLayout headViewchildContent;
	private LinearLayout headviewRefresh;
	/**
	 * Measured height of the refresh row; the top padding in every state is computed against it.
	 */
	private int headview_height;
	private int headview_width;
	private Animation animation;
	private Animation animation2;
	private int startY;
	private int moveY;
	private ProgressBar headview_progressbar;
	private int count=0;
	/**
	 * While false, onTouchEvent consumes events without passing them to ListView, so the list does
	 * not scroll while a pull is being undone. actionUp and the Loading case of actionMove set it
	 * back to true.
	 */
	private boolean listViewIsScroll=true;
	/**
	 * True once a drag has a start point recorded in startY; actionUp clears it on both up and
	 * cancel.
	 */
	private boolean Isintact=false;
	private boolean isBack=false;
	public ChatDragListView(Context context) {
		super(context);
		initDragListView(context);
	}

	public ChatDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragListView(context);
	}

	public ChatDragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragListView(context);
	}

	public void initDragListView(Context context){
		initHeadView(context);
		initAnimation();
	}
	//添加HeadView
	public void initHeadView(Context context){
		headview= LayoutInflater.from(context).inflate(R.layout.chatlistview_refresh_headview,null);
		headview_progressbar=(ProgressBar) headview.findViewById(R.id.headview_progressbar);
		headviewRefresh=(LinearLayout)headview.findViewById(R.id.header_content);
		headViewchildContent=(LinearLayout)headview.findViewById(R.id.headview_child_content);
		measureView(headview);
		headview_height=headviewRefresh.getMeasuredHeight();
		headview_width=headviewRefresh.getMeasuredWidth();
		// Top padding of minus the refresh row's height places that row above the first row; a child
		// head view set below it stays in sight.
		headview.setPadding(0,-headview_height,0,0);
		// setOnScrollListener(this) takes the list's single scroll listener slot. Calling
		// setOnScrollListener from outside would replace it and stop fisrtvisibleitem from
		// updating; setMyScrollListener receives the same callbacks instead.
		this.addHeaderView(headview,null,false);
		this.setOnScrollListener(this);
		updateListView(HeadView_Nomal);
	}
	//初始化动画
	public void initAnimation(){
		// Two 300ms flip animations around the centre, 0 to -180 degrees and back; setFillAfter
		// keeps each at its end angle.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(300);
		animation2 = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation2.setFillAfter(true);
		animation2.setInterpolator(new DecelerateInterpolator());
		animation2.setDuration(300);
	}
	//添加刷新监听
	public void setOnRefreshListener(onRefreshListener monrefreshListener){
		this.refreshListener=monrefreshListener;
	}
	//添加滚动监听
	public void setMyScrollListener(OnMyScrollListener myScrollListener){
		this.myScrollListener =myScrollListener;
	}
	/**
	 * Starts a refresh without a drag: scrolls to the top, shows the header fully and calls the
	 * listener, unless a load is already in progress.
	 */
	public void clickRefresh(){
		if(headviewState!=HeadView_Loading){
			this.setSelection(0);
			headviewState=HeadView_Loading;
			updateListView(headviewState);
			onRefresh();
		}
	}
	//添加setHeadview后的刷新监听
	public void setChildHeadView(View view){
		headViewchildContent.addView(view);
	}
	//刷新监听
	private void onRefresh(){
		if(refreshListener!=null){
			refreshListener.onRefresh();
		}
		// Resets the no-more-data flag on every refresh, after the listener has run.
		isNoMore = false;
	}

	//滚动监听
	@Override
	public void onScroll(AbsListView absListView, int fisrtvisibleItem, int visibleitem, int totalitem) {
		this.fisrtvisibleitem=fisrtvisibleItem;
		// Position just past the last visible row.
		lastitem=fisrtvisibleItem + visibleitem;
		if(myScrollListener !=null){
			myScrollListener.onScroll(absListView,fisrtvisibleItem,visibleitem,totalitem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int state) {
		if(myScrollListener !=null){
			myScrollListener.onScrollStateChanged(absListView,state);
		}
	}
	@Override
	public void onClick(View v) {

	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(refreshable){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					actionDown(event);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					actionUp(event);
					break;
				case MotionEvent.ACTION_MOVE:
					actionMove(event);
					break;
			}
		}
		// Even with refresh turned off, the event still reaches ListView while scrolling is
		// allowed.
		if(listViewIsScroll){
			return super.onTouchEvent(event);
		}else{
			return true;
		}
	}
	/**
	 * Records the start point only when the list is at the top. If it is not, actionMove can still
	 * pick up a start point later, once the first row scrolls into view.
	 */
	public void actionDown(MotionEvent event){
		if(Isintact==false&&fisrtvisibleitem==0){
			startY=(int) event.getY();
			Isintact=true;
		}
	}
	/**
	 * The reveal offset is (moveY - startY) / Ratio. With Ratio 3 and a 60px refresh row, a 120px
	 * drag gives offset 40 and top padding -20 in Pull. A 180px drag gives offset 60 and moves to
	 * Release. Dragging back above the start point makes the offset negative and returns to Nomal.
	 */
	public void actionMove(MotionEvent event) {
		int offset=0;
		moveY=(int) event.getY();
		if(Isintact==false&&fisrtvisibleitem==0){
			startY=(int) event.getY();
			Isintact=true;
			Log.i("lgs","Isintact == false && fisrtvisibleitem == 0"+"\n startY_"+startY);
		}
		if(Isintact==false) {
            return;
        }else if(Isintact==false&&headviewState==HeadView_Loading){
            return;
        }
		offset=(moveY-startY)/Ratio;
		Log.i("lgs","offset"+offset+"_headview_height_"+headview_height+"_moveY_"+moveY+"_startY_"+startY+"_Ratio_"+Ratio);
		switch(headviewState){
			case HeadView_Nomal:
				if(offset>0){
					headview.setPadding(0,offset-headview_height,0,0);
					updateListView(HeadView_Pull);
				}
				break;
			case HeadView_Pull:

				headview.setPadding(0,offset-headview_height,0,0);
				// Dragging back above the start point hides the header and blocks list scrolling
				// until the finger lifts.
				if(offset<0){
					listViewIsScroll=false;
					headview.setPadding(0,-headview_height,0,0);
					updateListView(HeadView_Nomal);
				}else if(offset>=headview_height){
					updateListView(HeadView_Release);
				}
				break;
			case HeadView_Release:
				headview.setPadding(0,offset-headview_height,0,0);
				// Moving back under the full height returns to Pull, so letting go there cancels
				// the refresh instead of starting it.
				if(offset>0&&offset<headview_height){
					isBack=true;
					updateListView(HeadView_Pull);
				}else if(offset<0){
					updateListView(HeadView_Nomal);
				}
				break;
			// During a load the header stays fully shown whatever the drag does.
			case HeadView_Loading:
				headview.setPadding(0,0,0,0);
				listViewIsScroll=true;
				break;
		}
	}

	/**
	 * The state at release decides the outcome. Pull snaps back to hidden, Release enters Loading
	 * and calls the refresh listener, and Loading is left as it is.
	 */
	public void actionUp(MotionEvent event){
		listViewIsScroll=true;
		Isintact=false;
		isBack=false;
		switch(headviewState){
			case HeadView_Nomal:
				break;
			case HeadView_Pull:
				headview.setPadding(0,-headview_height,0,0);
				updateListView(HeadView_Nomal);
				break;
			case HeadView_Release:
				headview.setPadding(0,0,0,0);
				updateListView(HeadView_Loading);
				onRefresh();
				break;
			case HeadView_Loading:
                break;
			case HeadView_Over:
				headview.setPadding(0,-headview_height,0,0);
				updateListView(HeadView_Nomal);
				break;
		}
	}
	/**
	 * Nomal hides the header through padding and Loading shows it fully. Pull and Release only
	 * make the progress bar visible and leave the padding to actionMove.
	 */
	public void updateListView(int state){
		switch(state){
			case HeadView_Nomal:
				headview.setPadding(0,-headview_height,0,0);
				headviewState=HeadView_Nomal;
				break;
			case HeadView_Pull:
				headviewState=HeadView_Pull;
				headview_progressbar.setVisibility(View.VISIBLE);
				if(isBack) {
					isBack = false;
				}
				break;
			case HeadView_Release:
				headviewState=HeadView_Release;
				headview_progressbar.setVisibility(View.VISIBLE);
				break;
			case HeadView_Loading:
				headview.setPadding(0,0,0,0);
				headviewState=HeadView_Loading;
				headview_progressbar.setVisibility(View.VISIBLE);
				break;
			case HeadView_Over:
				headviewState=HeadView_Over;
				break;
		}
	}
	public int getRatio() {
		return Ratio;
	}
	public void setRatio(int ratio) {
		Ratio = ratio;
	}

	public void setRefreshenable(boolean refreshenable) {
		this.refreshable=refreshenable;
	}
	//预先测量view的宽高，没有LayoutParams时按MATCH_PARENT宽、WRAP_CONTENT高处理
	private void measureView(View view) {
		ViewGroup.LayoutParams p=view.getLayoutParams();
		if (p == null) {
			p=new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
		//getChildMeasureSpec(int spec, int padding, int childDimension)
		//spec:父控件的测量规则。  padding:父控件的边距 childDimension:当前子控件的宽高
		int childWidthSpec=ViewGroup.getChildMeasureSpec(0, 0, p.width);
		// A positive height is measured exactly. Zero, MATCH_PARENT and WRAP_CONTENT all fall to
		// UNSPECIFIED, so the view takes its content height, which headview_height needs before
		// the list is laid out.
		int lpHeight=p.height;
		int childHeightSpec;
		if(lpHeight>0){
			childHeightSpec=View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		}else{
			childHeightSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}
	/**
	 * Called when loading ends; hides the header through padding and returns to Nomal so a new
	 * pull can start.
	 */
	public void completeRefresh(){
		updateListView(HeadView_Nomal);
	}
	public interface onRefreshListener{
		public void onRefresh();
	}
	public interface OnMyScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);
		void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount);
	}
}
