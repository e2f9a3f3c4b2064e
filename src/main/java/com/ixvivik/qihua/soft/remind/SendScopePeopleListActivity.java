/*
 * Lists the users passed in the data extra, as sent by RemindLoggingActivity when a reminder row
 * is tapped. initView attaches the adapter while list is still empty. initData then replaces list
 * from the intent, and because the adapter reads the field on every call, it shows the passed
 * users. Each row is drawn one of two ways by isInCompany: a coloured circle with the first phone
 * number, or a server avatar with department and post.
 */
package com.ixvivik.qihua.soft.remind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 提醒记录--发送范围人员列表
 */
public class SendScopePeopleListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleleft;
    private TextView titlecontext;
    /**
     * Replaced by the intent extra when present; otherwise it stays empty and no rows show.
     */
    private ArrayList<UserInfor> list = new ArrayList<>();
    private ListView people_list;
    private SendScopePeopleListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_scope_people_list);
        initView();
        initData();
    }

    private void initData() {
        if (getIntent().getSerializableExtra("data") != null) {
            list = (ArrayList<UserInfor>) getIntent().getSerializableExtra("data");
        }
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("发送范围");
        people_list = (ListView) findViewById(R.id.people_list);
        adapter = new SendScopePeopleListAdapter();
        people_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_layout_leftRel) {
            finish();
        }
    }

    class SendScopePeopleListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; getView reads rows from list by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Six placeholder colours, picked by position modulo 6: row 8 uses index 2, the light blue
         * one.
         */
        int headImgs[] = {R.drawable.color_blue, R.drawable.color_green, R.drawable.color_light_blue, R.drawable.color_orange,
                R.drawable.color_yellow, R.drawable.color_pink};

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold item;
            View view;
            if (convertView == null) {
                item = new ViewHold();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_scope_people_list_item,
                        null, false);
                item.imgIcon = (ImageView) view.findViewById(R.id.imgHead);
                item.txtName = (TextView) view.findViewById(R.id.txtName);
                item.txtDepartment = (TextView) view.findViewById(R.id.txtDepartment);
                item.txtpost = (TextView) view.findViewById(R.id.txtpost);
                view.setTag(item);
            } else {
                view = convertView;
                item = (ViewHold) view.getTag();
            }
            UserInfor user = list.get(position);
            // isInCompany 1 selects the phone-number layout; every other value selects the
            // department layout.
            if (user.isInCompany == 1) {
                setPersonalItem(user, item, view, position);
            } else {
                setGroupItem(user, item, view, position);
            }
            return view;
        }

        private void setPersonalItem(UserInfor user, ViewHold holder, View view, final int position) {
            // Glide is given the application instance rather than this activity, so the load is
            // tied to the application.
            Glide.with(QIhuaAPP.getInstance())
                    .load(Integer.valueOf(headImgs[position % 6]))
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.imgIcon);
            String str = user.Phone1;
            // Phone1 may hold several numbers separated by commas. Only the first is shown, and it
            // goes in the department text view.
            String phone = str.split(",")[0];
            holder.txtDepartment.setText("" + phone);
            holder.txtName.setText(user.Name);
            // Post is hidden here and shown again in setGroupItem, because a recycled row view may
            // come from either layout.
            holder.txtpost.setVisibility(View.GONE);
        }

        private void setGroupItem(UserInfor user, ViewHold holder, View view, final int position) {
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.imgIcon);
            // Department text is built by dbSevice from the user ID.
            holder.txtDepartment.setText(dbSevice.getUserDeptStrDisplay(user.UserID));
            holder.txtName.setText(user.Name);
            holder.txtpost.setVisibility(View.VISIBLE);
            holder.txtpost.setText(user.Position);
        }
    }

    /**
     * Holds one row's views. It is stored as the view tag, so recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHold {
        public TextView txtName;
        public TextView txtDepartment;
        public TextView txtpost;
        public ImageView imgIcon;
    }
}
