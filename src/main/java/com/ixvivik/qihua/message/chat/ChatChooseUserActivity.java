/*
 * Lets the user pick group members to @ in a chat and returns them as text. onCreate builds the
 * views, then loads the group's members from the database on a background thread. Back on the UI
 * thread, it shows them under a synthetic "全体成员" row that selects or clears everyone. Checkbox
 * clicks edit the static chat_group_selected_users list, and setSelectUserNum refreshes the
 * summary label, the check marks and whether confirm is enabled. The summary opens
 * ChatAtUserManagerActivity, which edits the same list; typing filters members, and confirming
 * returns the mention text as the "selectedUser" extra with result code 1000.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 群组@成员界面
 *
 */
public class ChatChooseUserActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Static so ChatAtUserManagerActivity can bind to the same instance. It outlives any one
     * screen, so onDestroy clears it and the next pick starts empty.
     */
    public static ArrayList<UserInfor> chat_group_selected_users = new ArrayList<UserInfor>();

    private RelativeLayout titleBack;
    private TextView title;
    private TextView btnYes;
    public ClearEditText searchEdt;
    private ListView listView;
    private SelectAdapter adapter;
    /**
     * Holds the full member list once loading finishes and stays empty until then. Search,
     * select-all and the "all selected" test in bottomBtnClick all read it.
     */
    private ArrayList<UserInfor> groupUsers = new ArrayList<UserInfor>();
    /**
     * Read from the "chatGroup" intent extra. It supplies GroupID and UserAccount for the member
     * query and the images for the select-all row's avatar collage.
     */
    private ChatGroup chatGroup;
    private TextView choseNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_choose_user);
        initView();
        initData();
    }

    private void initView() {
        titleBack = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        title = (TextView) findViewById(R.id.title_layout_title);
        searchEdt = (ClearEditText) findViewById(R.id.search_choose);
        listView = (ListView) findViewById(R.id.searchlistview);
        choseNum = (TextView) findViewById(R.id.choose_hlist);
        btnYes = (TextView) findViewById(R.id.choose_BtnYes);
        titleBack.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        choseNum.setOnClickListener(this);
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
        // Must run after the adapter exists, because setSelectUserNum calls
        // adapter.notifyDataSetChanged. It also disables confirm while the selection is empty.
        setSelectUserNum();
    }

    private void initData() {
        title.setText("选择联系人");

        // The dialog stays up until the background load posts back to the UI thread.
        showLoadingDialog("请稍等");

        chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database query runs off the UI thread. groupUsers is replaced here and is
                // read for display only after runOnUiThread hands control back.
                groupUsers = dbSevice.GetChatGroupAllPerson(chatGroup.GroupID, "" + chatGroup.UserAccount);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showGroupUsers();
                    }
                });

            }
        }).start();
        // The watcher is attached after the load starts, so text typed before the load ends is
        // matched against whatever groupUsers holds then, which may still be the empty initial
        // list.
        searchEdt.addTextChangedListener(watcher);
    }

    /**
     * A null or empty field never matches; otherwise this is a case-sensitive substring test. For
     * example, "138" matches a Mobile of "13800001111", but "abc" does not match "ABC".
     */
    private boolean isLike(String content,String name ){
        if(!TextUtils.isEmpty(name)  ){
            if(name.contains(content)){
                return true;
            }
        }
        return false;
    }
    /**
     * A member matches when the text appears in the name, initials, mobile, position, extension or
     * either extra phone. Results leave out the select-all row. Empty text changes nothing here,
     * because afterTextChanged handles that case separately.
     */
    private void search(String txt ){
        ArrayList<UserInfor> outs = new ArrayList<UserInfor>();
        if(!TextUtils.isEmpty(txt)){
            for(UserInfor user:groupUsers){
                String name = user.Name;
                String shortName = user.InitSpell;
                String phone = user.Mobile;
                String Position =user.Position;
                String PhoneExt = user.PhoneExt;
                String Phone1= user.Phone1;
                String Phone2= user.Phone2;
                if(isLike(txt,name) ||isLike(txt,shortName)||isLike(txt,phone) ||
                        isLike(txt,Position) ||isLike(txt,PhoneExt)||isLike(txt,Phone1)|| isLike(txt,Phone2)){
                    outs.add(user);
                }
            }
            adapter.setData(outs);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.choose_BtnYes:
                bottomBtnClick();               //提交选择的联系人
                break;
            case R.id.title_layout_leftRel:
                this.finish();
                break;

            case R.id.choose_hlist:
                // The manager screen opens only when something is selected, with request code
                // 1000. onActivityResult refreshes the count whatever result comes back.
                if(chat_group_selected_users.size()>0){
                    Intent intent=new Intent(this,ChatAtUserManagerActivity.class);
                    startActivityForResult(intent, 1000);
                }

                break;
            default:
                break;
        }
    }



    private void bottomBtnClick() {
        Intent data = new Intent();

        int total = groupUsers.size();
        int count = chat_group_selected_users.size();
        String result = "";

        //如果选择的联系人为全部就返回全体成员,否则返回具体@联系人的name
        if (total != 0 && total == count) {
            result = "全体成员 ";
        } else {
            for (UserInfor user : chat_group_selected_users) {
                result = result + " @" + user.Name+ " ";
            }
            // substring(2) needs at least one selected user. Confirm is enabled only while the
            // selection is non-empty, and setSelectUserNum keeps it that way.
            result = result.substring(2, result.length());
        }

        data.putExtra("selectedUser", result);
        setResult(1000, data);
        finish();
    }

    TextWatcher watcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Non-empty text shows only matching members; clearing the box rebuilds the full list with
        // the select-all row first.
        @Override
        public void afterTextChanged(Editable s) {
            String txt = searchEdt.getText().toString();
            if(!TextUtils.isEmpty(txt)){
                search(txt);
            } else {
                showGroupUsers();
            }
        }
    };

    /**
     * Index 0 is a placeholder UserInfor named "全体成员". getView treats a row as select-all only
     * when it is at position 0 and carries that name.
     */
    private void showGroupUsers() {
        ArrayList<UserInfor> counts = new ArrayList<UserInfor>();

        UserInfor userInfor = new UserInfor();
        userInfor.Name="全体成员";
        counts.add(userInfor);
        counts.addAll(groupUsers);
        adapter.setData(counts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setSelectUserNum();
    }

    //复选框选择联系人
    private void setSelectUserNum() {
        // Label text is empty for no selection, the single user's name for one, and a count
        // otherwise; three users give "3个同事".
        int num_total = chat_group_selected_users.size();
        String txt = "";
        if(num_total==1){
            UserInfor user = chat_group_selected_users.get(0);
            if(user!=null){
                txt = user.Name;
            }
        } else if(num_total>1){
            txt = num_total+"个同事";
        }
        choseNum.setText(txt);
        // Rebinding all rows keeps each checkbox, including the select-all one, in step with the
        // shared list after any change.
        adapter.notifyDataSetChanged();
        btnYes.setEnabled(num_total>0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chat_group_selected_users.clear();
    }

    /**
     * Adapter for both row kinds: configGroupItem draws the select-all row, and getView draws
     * member rows and wires every checkbox to the shared selection.
     */
    public class SelectAdapter extends BaseAdapter{
        private ArrayList<UserInfor> userList = new ArrayList<UserInfor>();
        /**
         * The items are copied into the adapter's own list. clear() therefore never empties the
         * caller's list, such as the list passed from afterTextChanged.
         */
        public void setData(ArrayList<UserInfor> list){
            userList.clear();
            userList.addAll(list);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void configGroupItem(UserInfor user,ViewHold holder){
            // The select-all box is checked when the selection size equals the member count. With
            // an empty group and an empty selection this is 0 equals 0, so it shows checked.
            if(chat_group_selected_users.size() == groupUsers.size()){
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.txtAll.setVisibility(View.VISIBLE);
            holder.layoutTxt.setVisibility(View.GONE);
            // The collage uses up to four group images. One or two are laid out in topRel and
            // bottomRel, three or more in topLinear, and img04 appears only from four on. A null
            // image list hides the whole collage.
            if(chatGroup.images!=null){
                holder.imageLinear.setVisibility(View.VISIBLE);
                if(chatGroup.images.size()>=1){
                    MLog.i("tag","group url:"+QIhuaAPP.getSeverUrl(chatGroup.images.get(0)) + chatGroup.images.get(0));
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(0)) + chatGroup.images.get(0))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img01);
                }
                if(chatGroup.images.size()>=2){

                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(1)) + chatGroup.images.get(1))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img02);
                }

                if(chatGroup.images.size()>=4){
                    holder.topLinear.setVisibility(View.VISIBLE);
                    holder.img04.setVisibility(View.VISIBLE);
                    holder.img03.setVisibility(View.VISIBLE);
                    holder.img02.setVisibility(View.VISIBLE);
                    holder.img01.setVisibility(View.VISIBLE);
                    holder.topRel.setVisibility(View.GONE);
                    holder.bottomRel.setVisibility(View.GONE);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(2)) + chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img03);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(3)) + chatGroup.images.get(3))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img04);
                } else if(chatGroup.images.size()==3){
                    holder.topLinear.setVisibility(View.VISIBLE);
                    holder.topRel.setVisibility(View.GONE);
                    holder.bottomRel.setVisibility(View.GONE);
                    holder.img04.setVisibility(View.GONE);
                    holder.img03.setVisibility(View.VISIBLE);
                    holder.img02.setVisibility(View.VISIBLE);
                    holder.img01.setVisibility(View.VISIBLE);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(2)) + chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img03);
                } else if(chatGroup.images.size()==2){
                    holder.topLinear.setVisibility(View.GONE);
                    holder.topRel.setVisibility(View.VISIBLE);
                    holder.bottomRel.setVisibility(View.VISIBLE);
                    holder.img01.setVisibility(View.VISIBLE);
                    holder.img02.setVisibility(View.VISIBLE);
                } else if(chatGroup.images.size()==1){
                    holder.topLinear.setVisibility(View.GONE);
                    holder.img02.setVisibility(View.GONE);
                    holder.img01.setVisibility(View.VISIBLE);
                    holder.topRel.setVisibility(View.VISIBLE);
                    holder.bottomRel.setVisibility(View.VISIBLE);

                } else {
                    holder.img02.setVisibility(View.GONE);
                    holder.img01.setVisibility(View.GONE);
                    holder.topRel.setVisibility(View.GONE);
                    holder.bottomRel.setVisibility(View.GONE);
                    holder.topLinear.setVisibility(View.GONE);
                }
            } else {
                holder.imageLinear.setVisibility(View.GONE);
                holder.img01.setVisibility(View.GONE);
                holder.img02.setVisibility(View.GONE);
                holder.img03.setVisibility(View.GONE);
                holder.img04.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View item = convertView;
            final ViewHold holder;
            // Builds a ViewHold only for new rows; recycled rows reuse the one in their tag. This
            // is why every visibility below is set explicitly for each row kind.
            if (convertView == null) {
                holder = new ViewHold();
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_chat_select_user_item, null, false);
                holder.imgIcon = (ImageView) item.findViewById(R.id.imgHead);
                holder.txtContent = (TextView) item.findViewById(R.id.txtContet);
                holder.txtName = (TextView) item.findViewById(R.id.txtName);
                holder.txtpost = (TextView) item.findViewById(R.id.txtpost);
                holder.txtAll = (TextView) item.findViewById(R.id.all);
                holder.layoutTxt = (RelativeLayout) item.findViewById(R.id.layoutTxt);
                holder.checkBox = (CheckBox) item.findViewById(R.id.Check1);
                holder.imgHead = (ImageView) item.findViewById(R.id.imgHead);
                holder.topLinear = (LinearLayout) item.findViewById(R.id.qihua_person_team_topLinear);
                holder.imageLinear= (LinearLayout) item.findViewById(R.id.qihua_person_team_headLayout);
                holder.topRel= (RelativeLayout) item.findViewById(R.id.qihua_person_team_topRel_1);
                holder.bottomRel= (RelativeLayout) item.findViewById(R.id.qihua_person_team_bottomRel_1);
                holder.img01 = (ImageView) item.findViewById(R.id.qihua_person_team_imgHead01);
                holder.img02 = (ImageView) item.findViewById(R.id.qihua_person_team_imgHead02);
                holder.img03 = (ImageView) item.findViewById(R.id.qihua_person_team_imgHead03);
                holder.img04 = (ImageView) item.findViewById(R.id.qihua_person_team_imgHead04);
                item.setTag(holder);
            } else {
                holder = (ViewHold) item.getTag();
            }

            final UserInfor user = userList.get(position);
            // Filtered lists have no select-all row, so position 0 there is a normal member unless
            // that member is named "全体成员".
            if(position==0&&user.Name.equals("全体成员")){
                configGroupItem(user, holder);
            } else {


                Glide.with(QIhuaAPP.getInstance())
                        .load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
                        .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                        .placeholder(R.drawable.moren_icon)
                        .into(holder.imgIcon);

                // Member rows hide the collage views and the "all" text, which a recycled
                // select-all row may have left visible.
                holder.imageLinear.setVisibility(View.GONE);
                holder.img01.setVisibility(View.GONE);
                holder.img02.setVisibility(View.GONE);
                holder.img03.setVisibility(View.GONE);
                holder.img04.setVisibility(View.GONE);
                holder.txtAll.setVisibility(View.GONE);
                holder.layoutTxt.setVisibility(View.VISIBLE);
                holder.txtContent.setText(user.Position);
                String depts = dbSevice.getUserDeptStrDisplay(user.UserID);
                holder.txtContent.setText(depts);

                holder.txtName.setText(user.Name);
                holder.checkBox.setTag(position);
                holder.txtpost.setText(user.Position);
                // contains uses UserInfor.equals, so the check mark follows whatever equality that
                // class defines.
                if (chat_group_selected_users.contains(user)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }

            // A new listener is set on each bind so that it captures this row's position and user.
            // Clicking select-all either fills the selection with every loaded member or empties
            // it. Clicking a member adds it only if absent, which prevents duplicates, or removes
            // it.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox1 = (CheckBox) v;
                    if(position==0&&user.Name.equals("全体成员")){
                        //是否选中了选择框
                        if (checkBox1.isChecked()) {
                            chat_group_selected_users.clear();
                            for(UserInfor user:groupUsers){
                                chat_group_selected_users.add(user);
                            }
                        } else {
                            chat_group_selected_users.clear();
                        }
                    } else {
                        if (checkBox1.isChecked()) {
                            if(!chat_group_selected_users.contains(user)){
                                chat_group_selected_users.add(user);
                            }

                        } else {
                            chat_group_selected_users.remove(user);
                        }
                    }
                    // Re-renders every row, so after checking each of five members one by one, the
                    // select-all box also shows checked.
                    setSelectUserNum();
                }



            });
            return item;
        }
    }

    /**
     * Holds the views of one row; member rows and the select-all row use different subsets of
     * them.
     */
    public class ViewHold{
        public CheckBox checkBox;
        public ImageView imgIcon, imgHead;
        public TextView txtName, txtContent;
        public RelativeLayout rootRel, layoutTxt;
        public TextView txtAll,txtpost;

        public RelativeLayout topRel, bottomRel;
        public LinearLayout  imageLinear,topLinear;
        public ImageView img01, img02, img03, img04;
    }
}
