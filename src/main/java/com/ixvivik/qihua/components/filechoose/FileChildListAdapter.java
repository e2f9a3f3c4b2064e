/*
 * Fills the rows of the document picker's list from a caller-supplied list of Document beans.
 * getView inflates item_file_child only for a fresh row and keeps its four views in a ViewHolder
 * stored as the row's tag. Every call then rebinds those views from the Document at that position:
 * Utility supplies the icon and the size text, and StringUtils the time. The list is held by
 * reference rather than copied, so the caller changes it and then calls notifyDataSetChanged to
 * refresh the rows.
 */
package com.ixvivik.qihua.components.filechoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * The documents of one type in the document picker: the file's icon, name, size and the time it
 * was last changed.
 */
public class FileChildListAdapter extends BaseAdapter {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context context;
    /**
     * The caller's own list, not a copy; getCount treats null as empty, but getItem and getView
     * assume it is set.
     */
    private ArrayList<Document> documents;

    public FileChildListAdapter(Context context, ArrayList<Document> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before the documents are
        // known.
        return documents == null ? 0 : documents.size();
    }

    @Override
    public Object getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_child, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.size = (TextView) convertView.findViewById(R.id.tv_file_size);
            holder.time = (TextView) convertView.findViewById(R.id.tv_file_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Document document = documents.get(position);
        Utility.setFujianIcon(holder.icon, document.filePath);
        holder.name.setText(document.fileName);
        holder.size.setText(Utility.formatThemeSize(document.fileSize));
        // Date reads lastmodified as milliseconds since the epoch, so a value in seconds would
        // show a time close to the epoch.
        holder.time.setText(StringUtils.formatDateTime(new Date(document.lastmodified), "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    /**
     * Caches the row's views so that rebinding a recycled row needs no findViewById lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView time;
    }
}
