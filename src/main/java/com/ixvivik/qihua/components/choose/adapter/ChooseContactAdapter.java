/*
 * Binds a list of `SortModel` contacts to checkable rows, each row showing a coloured initial
 * badge, the name and a letter header. A row's checked and enabled state comes from
 * `ChooseContactManager`, keyed by the contact's first phone number. A click that checks a row
 * first passes the `OnChooseListener` cap check. Then `dealChecked` records the change, the
 * listener receives the one number that changed and the count label is refreshed. A header appears
 * on the first row whose `sortLetters` starts with the row's own first character.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.manager.ChooseContactManager;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 手机联系人子fragment中的ListView的适配器
 */
public class ChooseContactAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Held by reference as passed in, so `getCount` and `getView` always read the caller's current
     * list.
     */
    private List<SortModel> list = null;
    private Context context;
    private OnChooseListener onChooseListener;
    private ChooseContactManager chooseContactManager;

    public ChooseContactAdapter(Context context, List<SortModel> list, OnChooseListener onChooseListener, ChooseContactManager chooseContactManager) {
        this.context = context;
        this.list = list;
        this.onChooseListener = onChooseListener;
        this.chooseContactManager = chooseContactManager;
    }

    public int getCount() {
        return this.list.size();

    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView person_name;
        ImageView callImage;
        CheckBox contacts_allCheck;
    }
    public View getView(final int position, View view, ViewGroup arg2) {
        final ViewHolder viewHolder;
        final SortModel mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout params from `item1`'s root are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item1, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.person_name = (TextView) view.findViewById(R.id.person_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.callImage = (ImageView) view.findViewById(R.id.tel_item_call);
            viewHolder.contacts_allCheck = (CheckBox) view.findViewById(R.id.contacts_allCheck);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Draws `getCount()` random numbers from 0 to 9 and keeps only the last one. Mod 6 then
        // picks one of six badge colours, for example 7 gives 1, which is green. Values 0 to 3
        // each come from two draws and 4 and 5 from one, and the colour is picked again on every
        // bind.
        Random rnd = new Random();
        int rndint = 0;
        for(int i=0;i<getCount();i++){
            rndint=rnd.nextInt(10);
        }
        switch (rndint%6) {
            case 0:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_blue);
                break;
            case 1:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_green);
                break;
            case 2:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_light_blue);
                break;
            case 3:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_orange);
                break;
            case 4:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_yellow);
                break;
            case 5:
                viewHolder.tvTitle.setBackgroundResource(R.drawable.color_pink);
                break;
        }

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        //如果当前位置等于该分类首字母的Char的位置 ，则认为此条目需要显示标题
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.sortLetters);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        // `name` must be non-empty, otherwise `substring(0, 1)` throws.
        viewHolder.tvTitle.setText(this.list.get(position).name.substring(0, 1));
        viewHolder.person_name.setText(this.list.get(position).name);

        // `numberList` must hold at least one entry. Only the first number identifies the contact
        // for checked state, enabled state and notifications.
        PhoneNumber phoneNumber = list.get(position).numberList.get(0);

        // Checked and enabled state are set on every bind because a recycled row keeps the
        // previous contact's state.
        viewHolder.contacts_allCheck.setChecked(chooseContactManager.isContactChecked(phoneNumber.number));

        if (chooseContactManager.isNodeEnable(phoneNumber.number)) {
            viewHolder.contacts_allCheck.setEnabled(true);
            viewHolder.contacts_allCheck.setButtonDrawable(R.drawable.checkbox_selector);
        } else {
            viewHolder.contacts_allCheck.setEnabled(false);
            viewHolder.contacts_allCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }

        // A fresh listener replaces the one left by the recycled row, so each click acts on the
        // position bound last.
        viewHolder.contacts_allCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                PhoneNumber phoneNumber1 = list.get(position).numberList.get(0);
                // At click time the box already shows its new state. Only checking is capped, and
                // unchecking always goes through.
                if (checkBox.isChecked()) {
                    // A refused check reverts the box and returns before the manager or listener
                    // is touched, so no state changes.
                    if (onChooseListener.isSetMaxChosenSize() && onChooseListener.outOfMaxChosenSize(1)) {
                        Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();;
                        checkBox.setChecked(false);
                        return;
                    }
                }
                // Records the change first, then notifies with a one-element list, then refreshes
                // the count label.
                chooseContactManager.dealChecked(phoneNumber1.number, checkBox.isChecked());
                ArrayList<String> list = new ArrayList<>();
                list.add(phoneNumber1.number);
                onChooseListener.notifyChosenChange(list, checkBox.isChecked(), OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_CONTACT);
                onChooseListener.setChosenUserCountLabel();
            }
        });
        return view;
    }


    /**
     * Returns the first character of `sortLetters` unchanged, so `sortLetters` must be non-empty.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).sortLetters.charAt(0);
    }


    /**
     * Linear scan returning -1 when nothing matches. Each row's first letter is uppercased before
     * comparing, while the section passed in is compared as given.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Takes the first non-blank character, uppercased: " bob" gives "B", and a character outside
     * A–Z gives "#". A blank string makes `substring` throw.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }


    @Override
    public Object[] getSections() {
        return null;
    }
}
