/*
 * Lists the users currently chosen for an @ mention in a group chat and lets each one be removed.
 * The adapter is built on ChatChooseUserActivity.chat_group_selected_users itself, so every delete
 * changes the shared selection directly. The choosing screen picks up the change when it refreshes
 * its count after this screen returns. Each row shows a circular avatar, the name, department text
 * from the database and a shortened position.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 已选@成员管理界面
 *
 */
public class ChatAtUserManagerActivity extends BaseActivity implements View.OnClickListener{
    private TextView titlecontext;
    private DragListView listview_all;
    private RelativeLayout titleleft;
    public  ArrayList<UserInfor> list=new ArrayList<UserInfor>();
    private UserManagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_at_user_manager);
        initView();
    }
    private  void initView(){
        titleleft=(RelativeLayout)findViewById(R.id.title_layout_leftRel);
        titleleft.setOnClickListener(this);
        titlecontext=(TextView)findViewById(R.id.title_layout_title);
        titlecontext.setText("选择联系人");
        listview_all=(DragListView)findViewById(R.id.listView);
        // Pull-to-refresh and load-more are both turned off; the list only ever shows the current
        // selection.
        listview_all.setRefreshableAndLoadMoreable(false, false);
        // Passes the static selection list itself, which the adapter stores as is; this is what
        // lets deletions here reach ChatChooseUserActivity.
        adapter=new UserManagerAdapter(ChatAtUserManagerActivity.this, ChatChooseUserActivity.chat_group_selected_users);
        listview_all.setAdapter(adapter);

    }
    class ViewHolder {
        ImageView imgIcon,delete;
        TextView txtName, txtContet,txtpost;
    }
    /**
     * Adapter over the list it is given; it both reads from that list and removes from it.
     */
    class UserManagerAdapter extends BaseAdapter {
        private DBSevice dbSevice;
        private Context context ;
        private ArrayList<UserInfor> list;

        public UserManagerAdapter(Context ctx, ArrayList<UserInfor> list) {
            this.context = ctx;
            this.list = list;
            // Department names for each row come from this database service, with one lookup per
            // bound row.
            this.dbSevice = QIhuaAPP.getInstance().dbSevice();
        }
        public int getCount() {
            return list.size();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int  position, View convertView, ViewGroup parent) {
            View item = convertView;
            ViewHolder holder = null;
            // Inflates and caches child views only when there is no recycled row; reused rows take
            // their ViewHolder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                item = LayoutInflater.from(context).inflate(R.layout.item_chat_at_manager,
                        null);

                holder.imgIcon = (ImageView) item.findViewById(R.id.imgHeadDept);
                holder.txtName = (TextView) item.findViewById(R.id.txtNameDept);
                holder.txtContet = (TextView) item.findViewById(R.id.txtContetDept);
                holder.txtpost = (TextView) item.findViewById(R.id.txtpost);
                holder.delete=(ImageView)item.findViewById(R.id.deleteDept);    //item去除按钮
                item.setTag(holder);
            } else {
                holder = (ViewHolder) item.getTag();
            }
            final UserInfor user = list.get(position);

            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.imgIcon);
            holder.txtName.setText(user.Name);

            String names = dbSevice.getUserDeptStrAll(user.UserID);
            holder.txtContet.setText(names);

            // Positions longer than nine characters are cut to the first nine plus "...". A
            // twelve-character position shows nine characters followed by three dots, while a
            // nine-character one is shown whole.
            if(user!=null&&(user.Position.length()>9)){
                String str=user.Position.substring(0, 9)+"...";
                holder.txtpost.setText(str);
            } else {
                holder.txtpost.setText(user.Position);
            }
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // remove(Object) drops the first element equal to this row's user.
                   // notifyDataSetChanged then rebinds every row, so each click listener captures
                   // a fresh position after the list shrinks.
                   list.remove(list.get(position));
                   UserManagerAdapter.this.notifyDataSetChanged();
                }
            });
            return item;
        }
    }

    @Override
    public void onClick(View v) {

    }
}
