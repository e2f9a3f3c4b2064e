/*
 * Holds one contact's name, sorting letter, contact id and phone numbers, plus an expanded flag.
 * It orders contacts by sortLetters, with "@" placed first and "#" last.
 */
package com.ixvivik.qihua.view;

import android.support.annotation.NonNull;

import com.ixvivik.qihua.enty.PhoneNumber;

import java.io.Serializable;
import java.util.ArrayList;

public class SortModel implements Serializable,Comparable< SortModel > {
	private static final long serialVersionUID = 4933299049724623803L;
	public String name;
	public String sortLetters;  //显示数据拼音的首字母
	public String contacts_id;  //获取通讯录ID
	public ArrayList<PhoneNumber> numberList = new ArrayList<>();
	public boolean isExpanded;//是否展开

	/**
	 * "@" against "A" gives -1 and "#" against "Z" gives 1; any other unequal pair falls back to
	 * string order, so "A" against "B" is negative.
	 */
	@Override
	public int compareTo(@NonNull SortModel another) {
		if(this.sortLetters.equals(another.sortLetters)){
			return 0;
		}else if(this.sortLetters.equals("@")||another.sortLetters.equals("#")){
			return -1;
		}else if(this.sortLetters.equals("#")||another.sortLetters.equals("@")){
			return 1;
		}else {
			return this.sortLetters.compareTo(another.sortLetters);
		}
	}
}
