/*
 * A list adapter that draws one row per CarInfo, showing its plate, a type icon and a checkbox,
 * and keeps a single-choice selection by plate number. Tapping a checkbox stores that car's plate
 * and redraws every row, so only the row whose plate matches stays checked. Only cars with
 * carState 1 can be checked. setList swaps the data without clearing the selection.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CarInfo;

import java.util.List;

public class ChooseVehicleAdapter extends BaseAdapter {

    private Context context;
    private List<CarInfo> list;
    /**
     * The checked plate. An empty string means nothing is checked, and one value for all rows
     * keeps the choice single.
     */
    String carNumber="";

    public ChooseVehicleAdapter(Context context, List<CarInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<CarInfo> list){
        this.list=list;
        notifyDataSetChanged();
    }

    public String getCarNumber() {
        return carNumber;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable across list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder = null;
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_choose_car, null);
            viewholder.tv_nmb = (TextView) convertView.findViewById(R.id.txtNmb);
            viewholder.img_Type = (ImageView) convertView.findViewById(R.id.imgType);
            viewholder.checkBox=(CheckBox)convertView.findViewById(R.id.Check1);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        final CarInfo info = list.get(position);
        viewholder.tv_nmb.setText(info.carNumber);
        // Type codes 1 to 4 have their own icons; 0 and any unknown code share one icon.
        switch (info.carType){
            case 0:
                viewholder.img_Type.setImageResource(R.drawable.bssq_qt);
                break;
            case 1:
                viewholder.img_Type.setImageResource(R.drawable.bssq_zf);
                break;
            case 2:
                viewholder.img_Type.setImageResource(R.drawable.bssq_yj);
                break;
            case 3:
                viewholder.img_Type.setImageResource(R.drawable.bssq_lgb);
                break;
            case 4:
                viewholder.img_Type.setImageResource(R.drawable.bssq_ts);
                break;
            default:
                viewholder.img_Type.setImageResource(R.drawable.bssq_qt);
                break;
        }
        // The match ignores case, so a plate stored in different letter case still shows as
        // checked.
        viewholder.checkBox.setChecked(carNumber.equalsIgnoreCase(info.carNumber));
        // Rows are recycled, so the listener reads the car from the tag set for this binding
        // rather than from a captured position.
        viewholder.checkBox.setTag(info);
        // Only carState 1 is selectable. A disabled checkbox gets no clicks, so other cars cannot
        // become carNumber by tapping.
        if (info.carState==1){
            viewholder.checkBox.setEnabled(true);
            viewholder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
        }else {
            viewholder.checkBox.setEnabled(false);
            viewholder.checkBox.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }
        viewholder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarInfo tCarInfo=(CarInfo)view.getTag();
                carNumber=tCarInfo.carNumber;
                // Redraws all rows so the previously checked box is unchecked.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    class Viewholder {
        TextView tv_nmb;
        ImageView img_Type;
        CheckBox checkBox;
    }
}
