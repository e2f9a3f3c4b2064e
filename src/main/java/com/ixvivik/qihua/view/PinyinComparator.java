/*
 * Orders SortModel entries by sortLetters, with @ before everything and # after everything.
 */
package com.ixvivik.qihua.view;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel>
{

    public int compare(SortModel o1, SortModel o2)
    {
        if (o1.sortLetters.equals(o2.sortLetters))
        {
            return 0;
        }
        else if (o1.sortLetters.equals("@") || o2.sortLetters.equals("#"))
        {
            return -1;
        }
        else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("@"))
        {
            return 1;
        }
        else
        {
            // Other letters use String.compareTo, so the order is @, A to Z, then #; equal letters
            // already returned 0.
            return o1.sortLetters.compareTo(o2.sortLetters);
        }
    }

}
