/*
 * Shows a full-screen PopupWindow listing choices and reports which row was tapped. show lists
 * plain strings, and showCategory lists shop categories with an image and a name, highlighting the
 * currently selected one. Each call inflates a new layout, adapter and window and stores its data
 * and listener in fields that the inner adapters read. Tapping a row calls the listener with the
 * row position and then dismisses. The cancel button only dismisses, and the string list also
 * closes on the back key. Only the most recent window is tracked, since each show overwrites
 * popupwindow.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ShopCategoryItemBean;

import java.util.List;

public class ListPopup {
    private View root;
    private Button btn_cancel;
    private ListView lv_list;
    private PopupWindow popupwindow;
    /**
     * The adapters read these fields directly, holding no copy, so they show whatever list the
     * last show call stored.
     */
    private List<String> mDataList;
    private List<ShopCategoryItemBean> categoryList;
    private Context context;
    private ClickItemListener mListener;
    /**
     * Compared by equals with each category name; a null value matches no row, so every name gets
     * the default colour.
     */
    private String selectedItem;

    /**
     * Receives the tapped row's index, which matches the index in the list passed to show or
     * showCategory.
     */
    public interface ClickItemListener {
        void onClick(int position);
    }

    public ListPopup(Context context) {
        this.context = context;
    }

    public void show(View view, List<String> list, ClickItemListener listener) {
        mDataList = list;
        mListener = listener;
        // showPop must run first because clickListener attaches to the lv_list it has just
        // inflated.
        showPop(view);
        clickListener();
    }

    private void showPop(View view) {
        root = View.inflate(context, R.layout.view_list_popup, null);
        lv_list = (ListView) root.findViewById(R.id.lv_list);
        btn_cancel = (Button) root.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(mOnClickListener);
        popupAdapter adapter = new popupAdapter();
        lv_list.setAdapter(adapter);

        // The window fills its parent in both directions, so the layout's own background and
        // spacing decide what shows around the list.
        popupwindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 使其聚集
        popupwindow.setFocusable(true);

        popupwindow.showAtLocation(view, Gravity.BOTTOM,
                0, 0);
        // 使根布局能接收返回键
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        // The root is made focusable above so it gets key events; only the back key is consumed
        // and closes the window, and all other keys pass through.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    dismissPopupWindow();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Unlike show, this path has no back-key listener on the root, and the window is placed at the
     * top-left instead of the bottom.
     */
    public void showCategory(View view, List<ShopCategoryItemBean> list, ClickItemListener listener, String item) {
        categoryList = list;
        mListener = listener;
        showCategoryPop(view);
        clickListener();
        // Set after the window is shown; the adapter reads it in getView when rows are bound, not
        // when the adapter is created.
        selectedItem = item;
    }

    private void showCategoryPop(View view) {
        root = View.inflate(context, R.layout.view_category_list_popup, null);
        lv_list = (ListView) root.findViewById(R.id.lv_list);
        btn_cancel = (Button) root.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(mOnClickListener);
        popupCategoryAdapter adapter = new popupCategoryAdapter();
        lv_list.setAdapter(adapter);

        popupwindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent background lets the layout's own background show through across the whole
        // full-screen window.
        popupwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 使其聚集
        popupwindow.setFocusable(true);

        popupwindow.showAtLocation(view, Gravity.NO_GRAVITY,
                0, 0);

    }

    /**
     * Shared by both popups; the listener runs before the window is dismissed, so it can still
     * read popup state.
     */
    private void clickListener() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onClick(position);
                }
                dismissPopupWindow();
            }
        });
    }

    /**
     * The null and isShowing checks make repeated calls harmless, e.g. a row tap followed by the
     * back key; clearing the field lets the next show create a new window.
     */
    private void dismissPopupWindow() {
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
            popupwindow = null;
        }
    }

    /**
     * One listener instance is shared by the cancel buttons of both layouts.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopupWindow();
        }
    };

    private class popupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public String getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row is reused only if it is a LinearLayout; any other convertView is
            // dropped and a new row is inflated with its own ViewHolder tag.
            if (convertView != null && convertView instanceof LinearLayout) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_list_popup, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
            }
            viewHolder.tv_item.setText(getItem(position).toString());
            return convertView;
        }

        class ViewHolder {
            TextView tv_item;
        }
    }

    private class popupCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public String getItem(int position) {
            // Returns the category name, not the bean, so getView and the selection check both
            // work with strings; a null name throws here.
            return categoryList.get(position).getMallclassification_name().toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null && convertView instanceof LinearLayout) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_category_list_popup, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
                viewHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
            }
            String categoryName = getItem(position);
            // Both branches set the colour because recycled rows keep the colour of the row they
            // showed before.
            if (categoryName.equals(selectedItem)){
                viewHolder.tv_item.setTextColor(Color.parseColor("#28c263"));
            }else {
                viewHolder.tv_item.setTextColor(Color.parseColor("#333333"));
            }
            viewHolder.tv_item.setText(categoryName);
            String imgUrl = categoryList.get(position).getMallclassification_img();
            // Glide is bound to the application instance, so image loads are not tied to the
            // popup's lifetime; loading into a recycled ImageView replaces that view's earlier
            // request.
            Glide.
                    with(QIhuaAPP.getInstance()).
                    load(imgUrl).
                    into(viewHolder.iv_item);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_item;
            TextView tv_item;
        }
    }
}
