/*
 * Shows the user's saved collection items in a list, opens an item in the screen its type selects,
 * and lets a long press remove one. On first entry the collection is requested through
 * mQihuaJni.GetCollection on a worker thread. The reply, message 200104 in HanderRecvMsg, refills
 * the list from the local database and sets QIhuaAPP.hasGetCollection, so later visits read the
 * database directly. Removal is asynchronous too: the popup's Delete button calls RemCollection,
 * and the row is dropped only when message 200106 reports result code 0.
 */
package com.ixvivik.qihua.soft.collect;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView emptyView;
    private ListView listView;
    private PopupWindow window;
    private View contentView;
    private Button delete = null;
    /**
     * The adapter holds this same list object, so it is only refilled or shrunk in place, each
     * time followed by notifyDataSetChanged.
     */
    private List<CollectInfo> list = new ArrayList<CollectInfo>();
    private CollectAdapter adapter;
    /**
     * Screen width in pixels, set by initScreen and used to centre the delete popup horizontally.
     */
    private int screenW = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        // Order matters: the adapter must exist before getData, because getCollectFromDb calls
        // adapter.notifyDataSetChanged.
        initScreen();
        initView();
        getData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        title.setText("我的收藏");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.collect_list);
        // While the list is empty, the ListView shows this image in its place.
        listView.setEmptyView(emptyView);
        adapter = new CollectAdapter(this, list, dbSevice, mQihuaJni);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, final View arg1,
                                           final int position, long arg3) {
                // Returning true marks the long press as consumed, so the item's click listener is
                // not also triggered.
                showRemoveCollectPopup(position, arg1);
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap that isFastClick flags as too quick after the last one is ignored.
                if (FastClickUtil.isFastClick()) return;
                CollectInfo collectInfo=list.get(position);
                // Types 0 to 4 open CollectDetailActivity with the whole CollectInfo, types 5 to 8
                // open WebViewActivity, and any other type does nothing.
                if(collectInfo.type==0||collectInfo.type==1)
                {
                    startActivity(new Intent(MyCollectActivity.this, CollectDetailActivity.class).putExtra("collect",collectInfo));
                }
                else if(collectInfo.type==2||collectInfo.type==3||collectInfo.type==4)
                {
                    startActivity(new Intent(MyCollectActivity.this, CollectDetailActivity.class).putExtra("collect",collectInfo));
                }
                else if(collectInfo.type==5)
                {
                    // Type 5 also passes the notice that dbSevice looks up from relationid.
                    startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class)
                                        .putExtra("key_intowebviewpage", collectInfo.content)
                                        .putExtra("key_webviewpagetitle", collectInfo.subject)
                                        .putExtra("key_compytitle", ""+collectInfo.type)
                                        .putExtra("key_webviewpagetitle", "官网")
                                        .putExtra("data", dbSevice.getNoticeById(collectInfo.relationid))
                                        .putExtra("titleType", "tongzhi"));

                }else if(collectInfo.type==6){
                    startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class)
                            .putExtra("key_intowebviewpage", collectInfo.content)
                            .putExtra("key_webviewpagetitle", collectInfo.subject)
                            .putExtra("key_compytitle", ""+collectInfo.type)
                            .putExtra("titleType", "gonggao"));

                }else if(collectInfo.type==7){
                    startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class)
                            .putExtra("key_intowebviewpage", collectInfo.content)
                            .putExtra("key_webviewpagetitle", collectInfo.subject)
                            .putExtra("key_compytitle", ""+collectInfo.type));

                }else if(collectInfo.type==8){
                    // Type 8 sends no title extras and passes the conference summary that dbSevice
                    // finds by relationid.
                    Intent intent = new Intent(MyCollectActivity.this,WebViewActivity.class);
                    intent.putExtra("key_intowebviewpage", collectInfo.content);
                    intent.putExtra("data", dbSevice.getConfNoticeSummaryByID(collectInfo.relationid));
                    intent.putExtra("titleType", "confSummary");
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;

            default:
                break;
        }
    }

    private void showRemoveCollectPopup(final int position, View arg1) {
        // The popup and its Delete button are built on the first long press and reused afterwards.
        if (null == window) {
            window = new PopupWindow();
            contentView = LayoutInflater.from(this).inflate(R.layout.popup_collect_delete, null);
            delete = (Button) contentView.findViewById(R.id.delete);
            window.setContentView(contentView);
            window.setAnimationStyle(android.R.style.Animation_Dialog);
            window.setBackgroundDrawable(getResources().getDrawable(
                    android.R.color.transparent));
            window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
        }
        // The listener is replaced on every show so that it captures this long press's position;
        // the item's id is read only when Delete is tapped.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoadingDialog("请稍等");
                mQihuaJni.RemCollection(list.get(position).id);
                window.dismiss();
            }
        });
        int[] location = new int[2];
        arg1.getLocationOnScreen(location);
        // The popup is centred horizontally: with screenW 1080 and a measured width of 300, x is
        // (1080 - 300) / 2 = 390.
        int w = getMeasureWidth(contentView);
        // The y position is the row's top on screen minus 50dp, which puts the popup just above
        // the pressed row.
        int h = location[1] - Utility.dip2px(arg1.getContext(), 50);
        window.showAtLocation(arg1, Gravity.NO_GRAVITY, (screenW - w) / 2, h);
    }

    /**
     * 获取控件的宽度
     */
    public int getMeasureWidth(View view) {
        // Measuring with UNSPECIFIED on both axes gives the view's natural wrap-content width,
        // even before the popup has ever been shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Once a previous GetCollection reply has set this flag, the database already holds the
        // data and no request is sent.
        if (QIhuaAPP.hasGetCollection) {
            getCollectFromDb();
        } else {
            showLoadingDialog("请稍等");
            // The native call runs off the UI thread; its result arrives later through
            // HanderRecvMsg.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mQihuaJni.GetCollection();
                }
            }).start();
        }
    }

    /**
     * 从数据库中获取收藏信息
     */
    private void getCollectFromDb() {
        list.clear();
        list.addAll(dbSevice.getCollectInfos());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void HanderRecvMsg(int msgId, int resultCode, int id,
                              String jsonResult1, String jsonResult2, String result) {
        super.HanderRecvMsg(msgId, resultCode, id, jsonResult1, jsonResult2,
                result);
        switch (msgId) {
            // Reply to GetCollection: reload from the database, then set the flag so later visits
            // skip the request.
            case 200104:
                getCollectFromDb();
                QIhuaAPP.hasGetCollection = true;
                dismissDialog();
                break;
            // Reply to RemCollection: the dialog closes for every result code, but only code 0
            // removes the row.
            case 200106:
                dismissDialog();
                switch (resultCode) {
                    case 0:
                        removeItem(id);
                        break;

                    default:
                        break;
                }
                break;
        }
    }


    /**
     * Matches by id rather than position, because the list may have changed since the long press;
     * only the first match is removed, and an id that is not found changes nothing.
     */
    private void removeItem(int id) {
        for (int i=0;i<list.size();i++) {
            CollectInfo collectInfo = list.get(i);
            if (collectInfo.id == id) {
                list.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
