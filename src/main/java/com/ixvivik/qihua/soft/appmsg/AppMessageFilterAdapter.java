/*
 * Lists filter labels and shows a mark beside the one selected index. The index starts at 0, and
 * setSelected moves it and redraws the rows. The label list is the activity's own filters list, so
 * the activity can map the selected index back to a label.
 */
package com.ixvivik.qihua.soft.appmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;

public class AppMessageFilterAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> filters;
    /**
     * This is a position in filters, not a service code. The activity converts it to a code by
     * reading the label at this index.
     */
    private int selected = 0; //按下标来。

    private LayoutInflater inflater;

    public AppMessageFilterAdapter(Context context, ArrayList<String> filters) {
        this.context = context;
        this.filters = filters;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app_message_filter, null);
            vh.textView = (TextView) convertView.findViewById(R.id.filter_tv);
            vh.imageView = (ImageView) convertView.findViewById(R.id.filter_selected_icon);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // INVISIBLE is used instead of GONE so the icon keeps its space and every label stays
        // aligned.
        if(selected == position){
            vh.imageView.setVisibility(View.VISIBLE);
        }else{
            vh.imageView.setVisibility(View.INVISIBLE);
        }

        vh.textView.setText(filters.get(position));
        return convertView;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // Notifying the list redraws every visible row, so the mark moves to the new index.
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
