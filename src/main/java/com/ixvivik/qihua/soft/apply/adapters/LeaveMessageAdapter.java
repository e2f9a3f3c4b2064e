/*
 * Lists the replies left on a flow, one per FlowText. Each row shows the author's avatar, name,
 * position, time and text. A delete icon appears only on messages written by the signed-in user.
 * Tapping it asks for confirmation, then reports the row position and message ID to the
 * LeaveMessageListener. The adapter does not remove the message itself; the listener's owner must
 * change the list and refresh.
 */
package com.ixvivik.qihua.soft.apply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.FlowText;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class LeaveMessageAdapter extends BaseAdapter {



    public interface LeaveMessageListener{
         /**
          * Called only after the user confirms, with the row position and that message's msgID.
          */
         void  removeMsg(int pos,int msgId); //通知自己需要删除的留言
    }

    private ArrayList<FlowText> replys = new ArrayList<>();
    private Context context;
    private LeaveMessageListener leaveMessageListener;

    public LeaveMessageAdapter(Context context, LeaveMessageListener leaveMessageListener, ArrayList<FlowText> replys) {
        this.context=context;
        // The adapter keeps the caller's list object, so changes the caller makes show up once
        // notifyDataSetChanged is called.
        this.replys=replys;
        this.leaveMessageListener=leaveMessageListener;
    }


    @Override
    public int getCount() {
        return replys.size();
    }

    @Override
    public Object getItem(int position) {
        return replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if(convertView==null) {
            viewHold=new ViewHold();

            // Inflated with the parent's context and no parent attached; the row is returned to
            // the ListView, which adds it.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_message,null,false);
            viewHold.imgIcon= (ImageView) convertView.findViewById(R.id.imgHead);
            viewHold.txtName= (TextView) convertView.findViewById(R.id.txtName);
            viewHold.txtPosition= (TextView) convertView.findViewById(R.id.txtPosition);
            viewHold.delete= (ImageView) convertView.findViewById(R.id.delete_message);
            viewHold.txtTime= (TextView) convertView.findViewById(R.id.txtTime);
            viewHold.txtContent= (TextView)convertView.findViewById(R.id.txtContent);

            convertView.setTag(viewHold);
        }else {
            viewHold= (ViewHold) convertView.getTag();
        }

        FlowText flowText=replys.get(position);
        // flowText.userInfor must be non-null, because its icon, name and position are read for
        // every row.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getSeverUrl(flowText.userInfor.user_icon) + flowText.userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(viewHold.imgIcon);
        viewHold.txtTime.setText(StringUtils.getNewsData(flowText.crtime));
        viewHold.txtName.setText(flowText.userInfor.Name);
        viewHold.txtPosition.setText(flowText.userInfor.Position);
        viewHold.txtContent.setText(flowText.content);

        // Only messages whose userID equals the signed-in user's ID get a visible delete icon; on
        // all others it is hidden, so a recycled row never keeps it by mistake.
        if(flowText.userID==QIhuaAPP.getUserID()){
            viewHold.delete.setVisibility(View.VISIBLE);
        }else {
            viewHold.delete.setVisibility(View.GONE);
        }

        // The position is stored on the icon and read back when the dialog is confirmed, so the
        // callback reports the row this view was last bound to.
        viewHold.delete.setTag(position);
        viewHold.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new UIAlertView().show("", "您确定要删除留言吗？", "取消", "删除", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOK) {
                        if(isOK){
                            int pos= (Integer) v.getTag();
                            // The message is looked up again at confirm time, so its msgID matches
                            // the list's current contents at that position.
                            FlowText flowText= replys.get(pos);
                            if(leaveMessageListener!=null){
                                leaveMessageListener.removeMsg(pos,flowText.msgID);
                            }
                        }
                    }
                },context);
            }
        });
        return convertView;
    }

    public class ViewHold {
        public ImageView imgIcon,delete;
        public TextView txtName,txtTime,txtContent,txtPosition;
    }
}
