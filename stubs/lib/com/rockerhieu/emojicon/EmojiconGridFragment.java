package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Stand-in for the emojicon library's EmojiconGridFragment (com.rockerhieu.emojicon): one page
 * of the emoji panel, a grid of emoji. A tap on an emoji hands it to the host: the parent
 * fragment or the activity, whichever implements OnEmojiconClickedListener. Only the members
 * this app calls, plus newInstance for the panel.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String ARG_EMOJICONS = "emojicons";

    private Emojicon[] mData;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    public static EmojiconGridFragment newInstance(Emojicon[] emojicons) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EMOJICONS, emojicons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emojicon_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Object data = getArguments() == null ? null : getArguments().getSerializable(ARG_EMOJICONS);
        mData = data == null ? new Emojicon[0] : (Emojicon[]) data;
        GridView gridView = (GridView) view.findViewById(R.id.emojicon_grid);
        gridView.setAdapter(new ArrayAdapter<Emojicon>(view.getContext(), 0, mData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(24);
                    int pad = (int) (6 * getContext().getResources().getDisplayMetrics().density);
                    textView.setPadding(0, pad, 0, pad);
                }
                textView.setText(getItem(position).getEmoji());
                return textView;
            }
        });
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Emojicon emojicon = mData[position];
        // A tap with no listener is dropped here. The library finds its listener when the fragment
        // attaches, checking the activity before the parent fragment, and throws
        // IllegalArgumentException when neither implements it.
        if (getParentFragment() instanceof OnEmojiconClickedListener) {
            ((OnEmojiconClickedListener) getParentFragment()).onEmojiconClicked(emojicon);
        } else if (getActivity() instanceof OnEmojiconClickedListener) {
            ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicon);
        }
    }
}
