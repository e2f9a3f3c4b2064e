package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvivik.qihua.R;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the emojicon library's EmojiconsFragment (com.rockerhieu.emojicon): the emoji
 * panel, pages of emoji grids (EmojiconGridFragment) to swipe through and a backspace button.
 * The host activity implements EmojiconGridFragment.OnEmojiconClickedListener and
 * OnEmojiconBackspaceClickedListener and uses input / backspace to edit its text. Only the
 * members this app calls.
 */
public class EmojiconsFragment extends Fragment {
    private static final int EMOJI_PER_PAGE = 21;

    /**
     * The smileys block U+1F600 to U+1F64F, then some hands and hearts.
     */
    private static final int[] EXTRA_CODE_POINTS = {
            0x1F44D, 0x1F44E, 0x1F44C, 0x1F44F, 0x1F64F, 0x1F4AA, 0x270C, 0x1F44B,
            0x2764, 0x1F494, 0x1F389, 0x1F381, 0x1F339, 0x1F37A, 0x2615, 0x1F382,
            0x2600, 0x1F319, 0x2B50, 0x26A1, 0x1F525
    };

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Puts the emoji in place of the selection, or at the cursor.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    /**
     * Deletes the character (or emoji) before the cursor, as the keyboard's delete key does.
     */
    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicons, container, false);
        final List<Emojicon[]> pages = buildPages();
        ViewPager pager = (ViewPager) view.findViewById(R.id.emojis_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return EmojiconGridFragment.newInstance(pages.get(position));
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        return view;
    }

    private static List<Emojicon[]> buildPages() {
        List<Emojicon> all = new ArrayList<Emojicon>();
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            all.add(Emojicon.fromCodePoint(cp));
        }
        for (int cp : EXTRA_CODE_POINTS) {
            all.add(Emojicon.fromCodePoint(cp));
        }
        List<Emojicon[]> pages = new ArrayList<Emojicon[]>();
        for (int i = 0; i < all.size(); i += EMOJI_PER_PAGE) {
            List<Emojicon> page = all.subList(i, Math.min(i + EMOJI_PER_PAGE, all.size()));
            pages.add(page.toArray(new Emojicon[page.size()]));
        }
        return pages;
    }
}
