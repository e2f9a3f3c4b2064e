/*
 * Renders each AppMessage as a row showing a formatted time, a red unread marker and an icon,
 * title and content chosen by servtype. Types 1–3 are news review messages and 4–6 are meeting
 * leave messages. The adapter reads the list passed to its constructor directly, so in-place
 * changes by the owner show after notifyDataSetChanged.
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
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.utils.StringUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class AppMessageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AppMessage> appMsgs;
    private LayoutInflater inflater;

    public AppMessageAdapter(Context context, ArrayList<AppMessage> appMsgs) {
        this.context = context;
        this.appMsgs = appMsgs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return appMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return appMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, not the message ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // New rows are inflated once and their child views cached in a ViewHolder tag. Recycled
        // rows reuse the cached views instead of calling findViewById again.
        if(convertView == null){
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app_message,null);
            vh.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            vh.content = (EmojiconTextView) convertView.findViewById(R.id.content);
            vh.time = (TextView) convertView.findViewById(R.id.time);
            vh.redNew = (TextView) convertView.findViewById(R.id.redNew);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }

        AppMessage appMessage = appMsgs.get(position);
        // msgtime is formatted for display by StringUtils.getNewsData.
        vh.time.setText(StringUtils.getNewsData(appMessage.msgtime));

        // Only a SeeFlag of exactly 1 hides the marker, and any other value shows it.
        if(appMessage.SeeFlag == 1) {
            vh.redNew.setVisibility(View.GONE);
        }else{
            vh.redNew.setVisibility(View.VISIBLE);
        }

        switch (appMessage.servtype){
            case 1://新闻提交(审批)
                vh.imgIcon.setImageResource(R.drawable.xx_xinwen);
                vh.title.setText("新闻资讯 - " + appMessage.msgdesc);
                // Type 1 is the only case whose text depends on SeeFlag. Once seen, it reads as
                // "no pending requests" instead of "you have a request pending".
                if(appMessage.SeeFlag ==1 ) {
                    vh.content.setText("暂无新闻发布申请待审批。");
                }else {
                    vh.content.setText("您有新闻发布申请待审批。");
                }
                break;
            case 2://新闻通过
                vh.imgIcon.setImageResource(R.drawable.xx_xinwen);
                // Types 2 and 3 share the news icon and title, and differ only in the approved or
                // rejected text.
                vh.title.setText("新闻资讯 - " + appMessage.msgdesc);
                vh.content.setText("您的新闻发布申请已通过。");
                break;
            case 3://新闻驳回
                vh.imgIcon.setImageResource(R.drawable.xx_xinwen);
                vh.title.setText("新闻资讯 - " + appMessage.msgdesc);
                vh.content.setText("您的新闻发布申请被驳回。");
                break;
            case 4: //会议提交消息(审批)
                vh.imgIcon.setImageResource(R.drawable.xx_huiyitongzhi);
                // Meeting types 4–6 all describe leave requests and are prefixed with the meeting
                // label.
                vh.title.setText("会议 - " + appMessage.msgdesc);
                vh.content.setText("您有请假申请待审批。");
                break;
            case 5: //会议通过
                vh.imgIcon.setImageResource(R.drawable.xx_huiyitongzhi);
                vh.title.setText("会议 - " + appMessage.msgdesc);
                vh.content.setText("您的请假申请已批准。");
                break;
            case 6: //会议驳回
                vh.imgIcon.setImageResource(R.drawable.xx_huiyitongzhi);
                vh.title.setText("会议 - " + appMessage.msgdesc);
                vh.content.setText("您的请假申请未批准。");
                break;
        }

        return convertView;
    }

    class ViewHolder{
        ImageView imgIcon;
        TextView title;
        EmojiconTextView content;
        TextView time;
        TextView redNew;
    }

}
