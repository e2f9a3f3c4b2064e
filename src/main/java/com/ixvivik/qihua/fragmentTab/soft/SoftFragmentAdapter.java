package com.ixvivik.qihua.fragmentTab.soft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.utils.Save;

import java.util.List;

/**
 * The tiles of the app grid: picture, name, and the number of unread items for the apps that have
 * them (notices, announcements, surveys, news, application messages). The counts are read again on
 * every redraw, which SoftFragment asks for when new items arrive.
 */
public class SoftFragmentAdapter extends BaseAdapter {

    private Context context;
    private List<SoftBean> softBeans;

    public SoftFragmentAdapter(Context context, List<SoftBean> softBeans) {
        this.context = context;
        this.softBeans = softBeans;
    }

    @Override
    public int getCount() {
        return softBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return softBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.soft_grid_item, parent, false);
        }
        SoftBean bean = softBeans.get(position);
        ((ImageView) convertView.findViewById(R.id.soft_image)).setImageResource(bean.softImage);
        ((TextView) convertView.findViewById(R.id.soft_name)).setText(bean.softName);
        TextView badge = (TextView) convertView.findViewById(R.id.soft_unread);
        int unread = unreadCount(bean.softIcon);
        badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        badge.setText(unread > 99 ? "99+" : String.valueOf(unread));
        return convertView;
    }

    private int unreadCount(String softIcon) {
        DBSevice db = QIhuaAPP.getInstance().dbSevice();
        if (softIcon.equals("icon_tongzhi")) {
            return unreadNotices(db.getNoticeByType(2, 0));
        } else if (softIcon.equals("icon_gonggao")) {
            return unreadNotices(db.getNoticeByType(0, 0));
        } else if (softIcon.equals("icon_diaocha")) {
            return unreadNotices(db.getNoticeByType(1, 0));
        } else if (softIcon.equals("icon_news")) {
            return new DBServiceNews(context, Save.getDBName(context.getApplicationContext()),
                    QIhuaAPP.getContxtQihuajin(context)).getAllNewsNotReadCount();
        } else if (softIcon.equals("icon_appmsg")) {
            int count = 0;
            for (AppMessage message : db.getAppMessageList(0)) {
                if (message.SeeFlag == 0) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    private static int unreadNotices(List<Notice> notices) {
        int count = 0;
        for (Notice notice : notices) {
            if ("0".equals(notice.SeeFlag) && !"1".equals(notice.Revoke)) {
                count++;
            }
        }
        return count;
    }
}
