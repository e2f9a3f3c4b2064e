/*
 * Shows a vertical stack of reminder rows, each built from a row layout with two drop-down fields
 * (a time text and a type text) and a delete icon. Tapping a field opens a PopupWindow list under
 * it, filled from data1 or data2 as given to setData. Picking an entry writes it into that row's
 * text and tells the listener which field and position were chosen. For the time field, the last
 * entry opens a date picker instead. getSpinnerData reads every row's texts back, and
 * isHastTelRemind reuses that pass to report whether any row holds the second type.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Context;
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
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.util.ArrayList;
import java.util.List;

public class QihuaSpinner extends LinearLayout {
    public static final int SPINNER1=0;
    public static final int SPINNER2=1;
    private List<String> data1 = new ArrayList<String>();
    private List<String> data2 = new ArrayList<String>();
    private PopupWindow window;
    private int count = 0;
    private OnSpinnerSelectedListener onSpinnerSelectedListener;
    private  boolean isHasTelRemind =false;
    /**
     * Builds the result from the texts currently shown in each child row. Each child must be a row
     * added by addItem, and data2 must hold at least two entries. The type is 1 when the text
     * equals data2's first entry, 2 when it equals the second, and stays 0 otherwise. For example,
     * with data2 = ["A","B"], a row showing "B" gives type 2 and sets the flag.
     */
    public List<SpinnerData> getSpinnerData() {
        List<SpinnerData> spinnerDatas = new ArrayList<SpinnerData>();
        for(int i=0;i<getChildCount();i++){
            View view =getChildAt(i);
            TextView textView1= (TextView) view.findViewById(R.id.qihua_spinner_text1);
            TextView textView2= (TextView) view.findViewById(R.id.qihua_spinner_text2);
            SpinnerData spinnerData = new SpinnerData();
            spinnerData.setTime(textView1.getText().toString());
            String type=textView2.getText().toString();
            if(type.toString().trim().equals(data2.get(0))){
                spinnerData.setType(1);
            }else  if(type.toString().trim().equals(data2.get(1))){
                spinnerData.setType(2);
                // This flag is only ever set here, never cleared. A fresh answer therefore depends
                // on isHastTelRemind resetting it before the scan.
                isHasTelRemind =true;
            }
            spinnerDatas.add(spinnerData);
        }
        return spinnerDatas;
    }

    
    
    /**
     * Clears the flag, then runs the full scan only for its side effect and discards the list.
     * Returns true if at least one row's type text matches data2's second entry.
     */
    public boolean isHastTelRemind() {
    	isHasTelRemind =false;
    	getSpinnerData();
		return isHasTelRemind;
	}



	/**
	 * Goes up by one for each addItem and down by one for each delete tap. It therefore matches
	 * the number of rows as long as rows are removed only through their delete icon.
	 */
	public int GetCount(){
        return count;
    }

    public void setOnSpinnerSelectedListener(OnSpinnerSelectedListener onSpinnerSelectedListener) {
        this.onSpinnerSelectedListener = onSpinnerSelectedListener;
    }

    public QihuaSpinner(Context context) {
        super(context);
        init();
    }

    public QihuaSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QihuaSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so the widget always starts with one row.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        addItem();
    }


    public void addItem() {
        // The row is inflated without a parent, so its layout params are set by hand below. The
        // top margin of 10 dp is converted to pixels to space out the rows.
        final View view = LayoutInflater.from(getContext())
                .inflate(R.layout.qihua_spinner_btn, null);
        RelativeLayout spinner1 = (RelativeLayout) view
                .findViewById(R.id.qihua_spinner1);
        final TextView textView1 = (TextView) view
                .findViewById(R.id.qihua_spinner_text1);
        RelativeLayout spinner2 = (RelativeLayout) view
                .findViewById(R.id.qihua_spinner2);
        final TextView textView2 = (TextView) view
                .findViewById(R.id.qihua_spinner_text2);
        ImageView delete = (ImageView) view.findViewById(R.id.spinner_delete);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, Utility.dip2px(getContext(), 10), 0, 0);
        view.setLayoutParams(linearParams);
        // 添加view到容器
        count++;
        addView(view);
        // The listeners read the data1 and data2 fields at click time, not at creation. A later
        // setData therefore also applies to rows that already exist.
        spinner1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showLeftPop(arg0, textView1, data1,SPINNER1);
            }
        });
        spinner2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                showLeftPop(arg0, textView2, data2,SPINNER2);

            }
        });
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing stops the last row from being deleted. With zero rows, getSpinnerData
                // returns an empty list.
                removeView(view);
                count--;
            }
        });
    }

    /**
     * Keeps the caller's lists as given. Later changes the caller makes to them show up the next
     * time a popup opens.
     */
    public void setData(List<String> data1, List<String> data2) {
        this.data1 = data1;
        this.data2 = data2;
    }

    private void showLeftPop(View view, final TextView textView,
                             final List<String> data,final int type) {
        // An empty or null list opens no popup at all.
        if(data==null||data.size()==0){
            return;
        }
        // A new window is created on each tap. The field holds the most recent one, which is the
        // window the item listener dismisses.
        window = new PopupWindow();
        View popView = LayoutInflater.from(getContext()).inflate(
                R.layout.qihua_spinner_popup, null);
        ListView listView=(ListView)popView.findViewById(R.id.spinner_list);

        SpinnerAdapter adapter = new SpinnerAdapter(data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                window.dismiss();
                if(type==SPINNER1){
                    // Every entry except the last is copied as it is. The last entry, at index
                    // size-1, means a custom time: the text is first set to the current time, and
                    // the picker is seeded with it. Confirming writes the picked time, and
                    // cancelling falls back to data.get(0). For example, with four entries,
                    // position 3 opens the picker.
                    if(position<data.size()-1){
                        textView.setText(data.get(position));
                    }else{
                        // 最后一项为自定义时间，弹出日期选择
                        textView.setText(Utility.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                        QihuaDatePickerDialog dialog = new QihuaDatePickerDialog();
                        dialog.showPickerView(getContext(),
                                textView.getText().toString(),
                                new QihuaDatePickerDialog.DatePickerCallBack() {

                                    @Override
                                    public void onCallBack(boolean flag, String time) {
                                        if (flag) {
                                            textView.setText(time);
                                        } else {
                                            textView.setText(data.get(0));
                                        }
                                    }

                                    @Override
                                    public void clearCallBack() {
                                    }
                                });
                    }

                }else  if(type==SPINNER2){
                    textView.setText(data.get(position));
                }

                // The listener fires as soon as the item is tapped. For the custom-time entry,
                // this happens before the picker answers, so the text may still change afterwards.
                if (onSpinnerSelectedListener != null) {
                    onSpinnerSelectedListener.selectItem(type, position);
                }
            }
        });

        window.setContentView(popView);

        window.setAnimationStyle(android.R.style.Animation_Dialog);
        // A background drawable is set so that, together with the focusable and outside-touch
        // settings below, a tap outside the popup can close it.
        window.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.transparent));
        window.setWidth(view.getWidth());
        // With more than four entries, the height is fixed to the anchor's width and the list
        // scrolls inside it. Otherwise the popup wraps its content.
        if(data.size()>4){
            window.setHeight(view.getWidth());
        }else{
            window.setHeight(LayoutParams.WRAP_CONTENT);
        }

        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);

        // 将window视图显示在view控件的下方
        window.showAsDropDown(view, 0, 2);

    }

    /**
     * Shows the strings of one list, one row each, with the item position used as its id.
     */
    class SpinnerAdapter extends BaseAdapter {
        private List<String> data=new ArrayList<String>();

        public SpinnerAdapter(List<String> data) {
            this.data = data;
        }
        @Override
        public int getCount() {
            return data==null?0:data.size();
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
            ViewHolder holder;
            // A recycled row keeps its ViewHolder as its tag, so the text view is not looked up
            // again.
            if (convertView == null) {
                holder = new ViewHolder();

                View view = LayoutInflater.from(getContext()).inflate(R.layout.qihua_spinner_pop_item, null);

                holder.textView = (TextView) view.findViewById(R.id.spinner_pop_item_text);
                convertView = view;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(data.get(position));
            return convertView;
        }
        class ViewHolder {
            TextView textView;
        }

    }



    /**
     * The index is SPINNER1 or SPINNER2, and the position is the entry's index in the matching
     * list.
     */
    interface OnSpinnerSelectedListener {
        public void selectItem(int index, int position);
    }

    /**
     * Holds one row's time text and its type code (1, 2, or 0 when the text matched neither). As a
     * non-static inner class, each instance keeps a reference to its spinner.
     */
    public class SpinnerData {
        String time;
        int type;//类型 2电话

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
    public void getSelect(){

    }

}
