/*
 * A two-part filter bar. Each part shows its current choice as text and, when clicked, opens a
 * drop-down list of its entries below itself. Selection is tracked only by the shown text: indices
 * are found by matching that text against the lists given to setData. After a pick, or after a
 * click on an intercepted box, the registered OnSelectBoxListener receives which box fired and
 * both current indices. btnType records which box opened the latest popup, and the popup adapter
 * reads it to mark the chosen entry.
 */
package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;
import java.util.List;

public class SelectBox extends LinearLayout {
    private TextView selectTv1, selectTv2;
    private PopupWindow window;
    private List<String> data1 = new ArrayList<>(), data2 = new ArrayList<>();
    private ImageView arrow1, arrow2;
    /**
     * When true, a click on that box skips the popup and only reports the current indices.
     */
    private boolean intercept1 = false, intercept2 = false;

    public SelectBox(Context context) {
        super(context);
        // Every constructor builds the child views, so the text and arrow fields are set before
        // any other method runs.
        clickItem();
    }

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickItem();
    }

    public SelectBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clickItem();
    }

    public void setData(List<String> data1, List<String> data2) {
        // The caller's lists are stored, not copied, so later changes to them show up in both the
        // popups and the index lookups.
        this.data1 = data1;
        this.data2 = data2;
    }


    public void setArrowVisible(boolean isVis1, boolean isVis2) {
        if (isVis1) {
            arrow1.setVisibility(VISIBLE);
        } else {
            arrow1.setVisibility(GONE);
        }

        if (isVis2) {
            arrow2.setVisibility(VISIBLE);
        } else {
            arrow2.setVisibility(GONE);
        }
    }

    /**
     * 拦截点击事件
     */
    public void interceptBoxClickEvent(boolean intercept1, boolean intercept2) {
        this.intercept1 = intercept1;
        this.intercept2 = intercept2;
    }

    public void clickItem() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.select_box, null);
        RelativeLayout spinner1 = (RelativeLayout) view.findViewById(R.id.qihua_spinner1);
        selectTv1 = (TextView) view.findViewById(R.id.qihua_spinner_text1);
        arrow1 = (ImageView) view.findViewById(R.id.qihua_spinner_img1);
        RelativeLayout spinner2 = (RelativeLayout) view.findViewById(R.id.qihua_spinner2);
        selectTv2 = (TextView) view.findViewById(R.id.qihua_spinner_text2);
        arrow2 = (ImageView) view.findViewById(R.id.qihua_spinner_img2);
        // The layout was inflated without a parent, so its root gets explicit full-width,
        // wrap-height parameters before being added.
        LayoutParams lp = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
        addView(view);
        spinner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intercept1) {
                    if (onSelectBoxListener != null) {
                        // In intercept mode the box type is fixed at 1 here and 2 in the second
                        // handler.
                        onSelectBoxListener.selectedSpinner(1, getSelectedIndex1(), getSelectedIndex2());
                    }
                } else {
                    arrow1.setImageResource(R.drawable.bssq_shang);
                    showPop(v, selectTv1, arrow1, data1);
                    // btnType is set after showPop, so the popup adapter's getView depends on it
                    // naming the box whose popup is open when its rows are bound.
                    btnType = 1;
                }
            }
        });
        spinner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intercept2) {
                    if (onSelectBoxListener != null) {
                        onSelectBoxListener.selectedSpinner(2, getSelectedIndex1(), getSelectedIndex2());
                    }
                } else {
                    arrow2.setImageResource(R.drawable.bssq_shang);
                    showPop(v, selectTv2, arrow2, data2);
                    btnType = 2;
                }
            }
        });
    }

    int btnType = 0;
    private void showPop(View v, final TextView textView, final ImageView img, final List<String> data) {
        // With no entries, no popup is shown and the arrow turns back down right away.
        if (data == null || data.size() == 0) {
            img.setImageResource(R.drawable.bssq_xia);
            return;
        }
        // A new window is built on each opening and replaces the previous reference in window.
        window = new PopupWindow();
        window.setOutsideTouchable(true);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.selectbox_spinner_popup, null);
        ListView listView = (ListView) view.findViewById(R.id.spinner_list);
        final SelectBoxAdapter adapter = new SelectBoxAdapter(data);
        listView.setAdapter(adapter);
        // The dismiss listener restores the down arrow when the popup closes by an outside touch
        // as well as by a pick.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                img.setImageResource(R.drawable.bssq_xia);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                window.dismiss();
                // The text is set before the listener runs, because getSelectedIndex1 and 2 derive
                // the indices from the shown text. For example, picking 已办理 in the state box makes
                // the first index 2.
                textView.setText(data.get(position));
                img.setImageResource(R.drawable.bssq_xia);
                adapter.setSelected(position);
                if (onSelectBoxListener != null) {
                    onSelectBoxListener.selectedSpinner(btnType, getSelectedIndex1(), getSelectedIndex2());
                }
            }
        });
        window.setContentView(view);
        //设置popWindow的显示和消失动画
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.transparent));
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take touches and close when the user touches outside it.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.showAsDropDown(v, 0, 2);
    }

    public void setSelectedInfo(String info1, String info2){
        // A null or empty argument leaves that box's current text as it is.
        if (!TextUtils.isEmpty(info1)){
            selectTv1.setText(info1);
        }

        if (!TextUtils.isEmpty(info2)){
            selectTv2.setText(info2);
        }
    }

    /**
     * 获取第一个下拉列表位置，若值被改变，则返回第一项
     */
    public int getSelectedIndex1(){
        // The first entry equal to the shown text wins, so duplicate entries always map to the
        // lower index. No match, a null list or an empty list all return 0.
        if (data1 != null && data1.size() > 0){
            String selectedInfo1 = getSelectedInfo1();
            for (int i=0 ; i< data1.size(); i++){
                if (selectedInfo1.equals(data1.get(i))){
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * 获取第二个下拉列表位置，若值被改变，则返回第一项
     */
    public int getSelectedIndex2(){
        if (data2 != null && data2.size() > 0) {
            String selectedInfo2 = getSelectedInfo2();
            for (int i = 0; i < data2.size(); i++) {
                if (selectedInfo2.equals(data2.get(i))) {
                    return i;
                }
            }
        }

        return 0;
    }

    private String getSelectedInfo1(){
        return selectTv1.getText().toString();
    }

    private String getSelectedInfo2(){
        return selectTv2.getText().toString();
    }

    class SelectBoxAdapter extends BaseAdapter {
        /**
         * The selected field is updated on each pick, but getView marks rows by comparing them
         * with the box's shown text.
         */
        private List<String> data = new ArrayList<>();
        private int selected = 0;

        public SelectBoxAdapter(List<String> data) {
            this.data = data;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_box, null);
                holder.textView = (TextView) convertView.findViewById(R.id.filter_tv);
                holder.imageView = (ImageView) convertView.findViewById(R.id.filter_selected_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // btnType 1 compares rows with the first box's text. Any other value, including the
            // initial 0, compares with the second box's text.
            if (btnType == 1) {
                if (getSelectedInfo1().equals(data.get(position))) {
                    holder.imageView.setVisibility(VISIBLE);
                } else {
                    holder.imageView.setVisibility(INVISIBLE);
                }
            } else {
                if (getSelectedInfo2().equals(data.get(position))) {
                    holder.imageView.setVisibility(VISIBLE);
                } else {
                    holder.imageView.setVisibility(INVISIBLE);
                }
            }
            holder.textView.setText(data.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageView imageView;
        }
    }

    /**
     * May stay null. Each call site checks for null before notifying.
     */
    private OnSelectBoxListener onSelectBoxListener;

    public void setOnSelectBoxListener(OnSelectBoxListener onSelectBoxListener) {
        this.onSelectBoxListener = onSelectBoxListener;
    }

    public interface OnSelectBoxListener{
        /**
         * boxType is 1 or 2 for the box that fired, and value1 and value2 are the current indices
         * of the first and second box.
         */
        void  selectedSpinner(int boxType, int value1, int value2);
    }
}
