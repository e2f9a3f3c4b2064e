package com.ixvivik.qihua.setting.gesturelock.set;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.DeviceUtil;

import java.util.ArrayList;

/**
 * Binds Device rows to the equitment_item layout and reuses row views through a ViewHolder stored
 * in each view's tag. Each row shows an icon and a name chosen by DevType, the login time cut to
 * 16 characters, and a marker that shows only when the row's DeviceID equals
 * DeviceUtil.getUniqueId for this context. setList swaps the whole backing list and redraws.
 */
public class MyEquitmentAdapter extends BaseAdapter {
    private ArrayList<Device> list = new ArrayList<>();
    private Context context;

    public MyEquitmentAdapter(ArrayList<Device> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never called for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids shift whenever setList changes the order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.equitment_item, null);
            holder.img_phone = view.findViewById(R.id.img_phone);
            holder.name = view.findViewById(R.id.name);
            holder.equitment = view.findViewById(R.id.current_device);
            holder.time = view.findViewById(R.id.last_loigin_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Device device = list.get(i);
        String loginTime = device.LoginTime;
        // A longer value keeps only its first 16 characters, so a 19-character time loses its last
        // 3; null or shorter values are shown as they are.
        if (!TextUtils.isEmpty(device.LoginTime) && device.LoginTime.length() > 16) {
            loginTime = device.LoginTime.substring(0, 16);
        }
        holder.time.setText("最近登录:" + loginTime);
        // If DevType is not 0, 1 or 2, the name stays empty and the icon is left as the reused row
        // view had it.
        String name = "";
        if (device.DevType == 1) {
            //PC
            holder.img_phone.setImageResource(R.drawable.device_pc);
            name = device.PWinInfo;
        } else if (device.DevType == 2) {
            //手机
            holder.img_phone.setImageResource(R.drawable.device_phone);
            // Brand and model are joined with a space, and anything over 20 characters becomes the
            // first 20 plus "...", which is 23 at most.
            name = device.MBrand + " " + device.MModel;
            if (name.length() > 20) {
                name = name.substring(0, 20) + "...";
            }
        } else if (device.DevType == 0) {
            //手机+PC
            holder.img_phone.setImageResource(R.drawable.device_pcphone);
            name = device.MBrand + " " + device.MModel;
            if (name.length() > 20) {
                name = name.substring(0, 20) + "...";
            }
        }
        holder.name.setText(name);
        // This is looked up again for every bound row, and equals is called on it, so it must not
        // be null.
        String uniqueId = DeviceUtil.getUniqueId(context);
        if (uniqueId.equals(device.DeviceID)) {
            holder.equitment.setVisibility(View.VISIBLE);
        } else {
            holder.equitment.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        ImageView img_phone, equitment;
        TextView name;
        TextView time;
    }

    public void setList(ArrayList<Device> list) {
        // The list passed in becomes the adapter's own list; it is not copied.
        this.list = list;
        notifyDataSetChanged();
    }
}
