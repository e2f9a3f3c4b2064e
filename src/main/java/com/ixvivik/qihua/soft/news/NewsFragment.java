/*
 * Shows a pull-to-refresh list of NewsVo rows for one news bar. The rows come from a local
 * DBServiceNews database, and tapping one opens it in WebViewActivity. The bar is chosen by the
 * newsBarID argument, and bar 10086 also gets a Kanner banner header filled from
 * dbnews.getBanners. onResume and pull-to-refresh both call refrushMessageDatas. It reads and
 * reorders rows on a background thread, then refills the shared list on the main thread through
 * mhHandler. Fragment3Adapter holds that same list object, so refilling it and then calling
 * notifyDataSetChanged redraws the rows. onAttach creates jni and dbnews, which onCreateView
 * needs.
 */
package com.ixvivik.qihua.soft.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Kanner;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragGridView;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFragment extends BaseFragment {


    private DragListView mListView;
    private Fragment3Adapter adapter;
    private List<NewsVo> list;
    DBServiceNews dbnews;

    private QihuaJni jni;
    /**
     * This is a boxed value that is unboxed in every comparison. getInt yields 0 when the key is
     * absent, and 0 falls through to the getNewsByType branch.
     */
    private Integer newsBarID;
    private ImageView empty_view;

    private Kanner kanner;
    private View viewbanner;
    ViewPager mViewPager;
    TextView mTextView;
    LinearLayout mLinearLayout;
    int LASTPOINT = 0;
    ArrayList<HashMap<String, String>> bannerSourceList = new ArrayList<>();
    List<ImageView> mImageViewList = null;

    /**
     * Created along with the fragment and used to post loaded rows back to the thread that owns
     * the views.
     */
    private Handler mhHandler = new Handler();

    private void getParams() {
        Bundle argument = getArguments();
        if (argument != null) {
            newsBarID = argument.getInt("newsBarID");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // jni and dbnews are built here so that they exist before onCreateView reads banners from
        // the database.
        jni = QIhuaAPP.getContxtQihuajin(getActivity());
        dbnews = new DBServiceNews(getActivity(), Save.getDBName(getActivity().getApplicationContext()), jni);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getParams();
        View view = inflater.inflate(R.layout.newsfragment3, container, false);
        mListView = (DragListView) view.findViewById(R.id.listView3);
        empty_view = (ImageView) view.findViewById(R.id.empty_view);
        // Pull-to-refresh is enabled and load-more is disabled, which is why onLoadMore is empty.
        mListView.setRefreshableAndLoadMoreable(true, false);
        bannerSourceList = dbnews.getBanners();
        list = new ArrayList<>();
        // Only bar 10086 gets the banner header and the moved empty image.
        if (newsBarID == 10086) {
            // viewbanner is kept on the fragment, so the header is inflated and initData runs only
            // once per fragment instance, even if the view is recreated.
            if (viewbanner == null) {
                viewbanner = inflater.inflate(R.layout.fragment_yingyong, null);
                kanner = (Kanner) viewbanner.findViewById(R.id.kanner);
                DragGridView mdragListView = (DragGridView) viewbanner.findViewById(R.id.dragGridView);
                mdragListView.setVisibility(View.GONE);
                initData();
            }
            // The header takes list position 0, so item clicks must subtract the header count.
            mListView.addHeaderView(viewbanner);

            RelativeLayout.LayoutParams emptyView = (RelativeLayout.LayoutParams) empty_view.getLayoutParams();
            int left = emptyView.leftMargin;
            int right = emptyView.rightMargin;
            int bottom = emptyView.bottomMargin;

            // The empty image is pushed 200dp down, converted to pixels, so that it sits below the
            // banner. The other margins are kept.
            int dip2px = DataTools.dip2px(getActivity(), 200.0F);
            emptyView.setMargins(left, dip2px, right, bottom);


        }
        // The adapter gets the fragment's own list object, and later refreshes change that object
        // in place.
        adapter = new Fragment3Adapter(list);
        mListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are reloaded on every resume, so database changes made while the fragment was away
        // appear on return.
        refrushMessageDatas();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // FastClickUtil filters out rapid repeated taps.
                if (!FastClickUtil.isFastClick()) {
                    // The header count is removed to get the list index. For example, with the
                    // banner header present, a tap at position 1 reads list index 0.
                    int position1 = position - mListView.getHeaderViewsCount();
                    // SetSeeInfo is called with code 4 and the item ID before the page opens.
                    mQihuaJni.SetSeeInfo(4, list.get(position1).ID);
                    // The whole NewsVo is cast to Serializable for the extra, so NewsVo must
                    // implement it or the cast throws.
                    startActivity(new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("key_intowebviewpage", list.get(position1).URL)
                            .putExtra("key_webviewpagetitle", list.get(position1).Subject)
                            .putExtra("data", (Serializable) list.get(position1))
                            .putExtra("key_compytitle", list.get(position1).Type + ""));

                }

            }
        });

        mListView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                refrushMessageDatas();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }


    /**
     * Each banner map's picture, subject and url entries are copied into three parallel arrays at
     * the same index. An empty banner list is replaced by a single fixed entry.
     */
    private void initData() {
        if (bannerSourceList.size() > 0) {
            String[] picturesString = new String[bannerSourceList.size()];
            String[] subjectString = new String[bannerSourceList.size()];
            String[] urlString = new String[bannerSourceList.size()];

            for (int i = 0; i < bannerSourceList.size(); i++
                    ) {
                picturesString[i] = bannerSourceList.get(i).get("picture");
                subjectString[i] = bannerSourceList.get(i).get("subject");
                urlString[i] = bannerSourceList.get(i).get("url");
            }
            kanner.setImagesUrl(picturesString, subjectString, urlString);
        } else {
            String[] picturesString = new String[1];
            String[] subjectString = new String[1];
            String[] urlString = new String[1];
            picturesString[0] = "10086";
            subjectString[0] = "10086";
            urlString[0] = "http://www.news-home.example";
            kanner.setImagesUrl(picturesString, subjectString, urlString);
        }
    }


    /**
     * Database reads run on a new thread. The list is cleared and refilled only inside the posted
     * runnable, so the adapter sees it change only on the main thread.
     */
    private void refrushMessageDatas() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NewsVo> tempList = setListData();
                mhHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        list.addAll(tempList);
                        updateList();
                    }
                });
            }
        }).start();
    }

    /**
     * 吧数据和数据库取出来
     */
    private List<NewsVo> setListData() {
        // dbnews is rebuilt here if it is null.
        if (dbnews == null) {
            dbnews = new DBServiceNews(getActivity(), Save.getDBName(getActivity().getApplicationContext()), jni);
        }
        bannerSourceList = dbnews.getBanners();
        List<NewsVo> newsList = new ArrayList<>();
        // Bar 10086 reads getAllNews(100), bar 10087 reads getAllNews(200), and any other bar
        // reads getNewsByType with its own id.
        if (newsBarID == 10086) {
            newsList = dbnews.getAllNews(100);
        } else if (newsBarID == 10087) {
            newsList = dbnews.getAllNews(200);
        } else {
            newsList = dbnews.getNewsByType(newsBarID);
        }
        //置顶排序
        ArrayList<NewsVo> newsListCopy = new ArrayList<>();
        // The loop walks over a copy, so removing items from newsList inside it does not disturb
        // the iteration.
        newsListCopy.addAll(0, newsList);
        ArrayList<NewsVo> pinnedNewsList = new ArrayList<>();
        if (newsListCopy.size() > 0) {
            for (NewsVo news : newsListCopy
                    ) {
                // A row counts as pinned when it has a non-empty AppvoreTime, a toptime of one or
                // two characters, and a true result from isShowTopImg.
                if(news.AppvoreTime != null && news.AppvoreTime.length()>0 && news.toptime != null && news.toptime.length() >0 && news.toptime.length()<=2  && StringUtils.isShowTopImg(news.endtoptime, news.istop)){
                    newsList.remove(news);
                    // Inserting at index 0 reverses the pinned rows. The loop below reverses them
                    // again, so they keep their original order at the top.
                    pinnedNewsList.add(0, news);
                }

                }
            }
        if (pinnedNewsList.size() > 0) {
            // Worked example: newsList [A,P1,B,P2] leaves pinned [P2,P1] and newsList [A,B].
            // Adding P2 and then P1 at the front gives [P1,P2,A,B].
            for (int i = 0; i < pinnedNewsList.size(); i++) {
                newsList.add(0, pinnedNewsList.get(i));
            }
        }

        return newsList;
    }

    /**
     * The adapter is created if it does not exist yet. completeRefresh ends the pull indicator,
     * and the empty image shows only when the list has no rows.
     */
    private void updateList() {

        if (adapter == null) {
			adapter = new Fragment3Adapter(list);
			mListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        mListView.completeRefresh();
        if (list.size() > 0) {
            empty_view.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // kanner is released here and in onDestroy. Setting it to null makes the second of the two
        // calls skip the release.
        if (kanner != null) {
            kanner.release();
            kanner = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (kanner != null) {
            kanner.release();
            kanner = null;
        }

    }

    @Override
    public void HanderRecvMsg(int nType, int subMsg, int wParam, String strParam1, String strParam2, String strParam3) {
        // Received messages are only passed to the base class.
        super.HanderRecvMsg(nType, subMsg, wParam, strParam1, strParam2, strParam3);

    }


    class Fragment3Adapter extends BaseAdapter {


        /**
         * The empty initial list is always replaced by the constructor argument.
         */
        private List<NewsVo> list = new ArrayList<>();

        public Fragment3Adapter(List<NewsVo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {

            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment1_item, null);
                holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                holder.image_ding = (ImageView) convertView.findViewById(R.id.image_ding);
                holder.title = (TextView) convertView.findViewById(R.id.txtName);
                holder.content = (TextView) convertView.findViewById(R.id.txtContet);
                holder.time = (TextView) convertView.findViewById(R.id.txtTime);
                holder.read = (TextView) convertView.findViewById(R.id.time_read);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NewsVo news = list.get(position);

            MLog.i("aaa", "news.SeeFlag =" + news.SeeFlag);
            // SeeFlag 1 colours the title with read_flag, and any other value colours it black.
            if (news.SeeFlag == 1) {
                holder.title.setTextColor(getResources().getColor(R.color.read_flag));
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.black));
            }
            String hintImg = "";
            if (news.PictureFile != null && news.PictureFile.length() > 0) {
                String[] paths = news.PictureFile.split(",");
                hintImg = paths[0];
            }
            String imagePath = "http://" + jni.GetFileServer("" + hintImg) + hintImg;
            Glide.with(QIhuaAPP.getInstance()).load(imagePath).placeholder(R.drawable.xinwen03).into(holder.imgHead);

            String subject = list.get(position).Subject;
            if (subject.length() > 15)
                subject = subject.substring(0, 15) + "...";

            holder.title.setText(subject);
            // Rows show Summary, which must not be null. Like the subject, it is cut to 15
            // characters plus "...".
            String content = list.get(position).Summary;
            if (content.length() > 15)
                content = content.substring(0, 15) + "...";

            holder.content.setText(content);
            // The time comes from AppvoreTime and is blank when that is missing.
            if (news.AppvoreTime != null && news.AppvoreTime.length() > 0)
                holder.time.setText(StringUtils.getNewsData(news.AppvoreTime));
            else
                holder.time.setText("");
            holder.read.setText(news.ReadTimes + "次阅读");

            // 置顶标记
            if(news.AppvoreTime != null && news.AppvoreTime.length()>0 && news.toptime != null && !news.toptime.equals("0") && news.toptime.length()>0&&news.toptime.length()<=2 ) {
                // This marker test is the same as the pin test in setListData, except that toptime
                // "0" is excluded.
                if (StringUtils.isShowTopImg(news.endtoptime, news.istop)) {
                    holder.image_ding.setVisibility(View.VISIBLE);
                    holder.image_ding.setImageResource(R.drawable.to_top);
                    MLog.i("time", "news.AppvoreTime" + news.AppvoreTime);
                    MLog.i("time", " news.toptime" + news.toptime);
                }else
                {
                    holder.image_ding.setVisibility(View.GONE);
                    MLog.i("time", "news.AppvoreTime1" + news.AppvoreTime);
                    MLog.i("time", " news.toptime1" + news.toptime);
                }
            }else
            {
                holder. image_ding.setVisibility(View.GONE);
            }


            return convertView;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        class ViewHolder {
            ImageView imgHead,image_ding;
            TextView title;
            TextView content;
            TextView time;
            TextView read;
        }
    }
}
