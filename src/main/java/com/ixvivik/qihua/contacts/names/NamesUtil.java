/*
 * Builds the sorted node list for the directory from every user in DBSevice, and records the
 * distinct initial letters in display order for the side bar. Each user's firstspell gives a
 * letter from A to Z or "#", and a surname made of one Latin letter is flagged. NamesComparator
 * then orders the nodes, and one pass marks the first node of each letter. The node and letter
 * lists are fields cleared at the start of each build and returned by reference, and
 * getFirstNamePosition searches the node list from the last build.
 */
package com.ixvivik.qihua.contacts.names;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class NamesUtil {

    private DBSevice dbSevice;
    /**
     * buildNameNodes returns this object itself, so a caller holding it sees it cleared by the
     * next build.
     */
    private ArrayList<NameNode> nameNodes;
    /**
     * Distinct letters in sorted order, A to Z first and "#" last.
     */
    private ArrayList<String> letters;

    public NamesUtil(DBSevice dbSevice) {
        letters = new ArrayList<>();
        nameNodes = new ArrayList<>();
        this.dbSevice = dbSevice;
    }

    public synchronized ArrayList<NameNode> buildNameNodes() {

        // Both lists are cleared first, so a null user list gives an empty node list and no side
        // bar letters.
        nameNodes.clear();
        letters.clear();
        ArrayList<UserInfor> userInforList = dbSevice.getAllUserInfor();
        if (userInforList == null) {
            return nameNodes;
        }
        for (UserInfor userInfor : userInforList) {
            NameNode nameNode = new NameNode();
            nameNode.userInfor = userInfor;
            nameNode.letter = getAlpha(userInfor.firstspell);
            nameNode.isSurNameChar = isChar(userInfor.surname);
            nameNodes.add(nameNode);
        }
        Collections.sort(nameNodes, new NamesComparator());
        // After sorting, same-letter nodes sit together, so a letter's first occurrence is the
        // first node of its group.
        for (NameNode nameNode : nameNodes) {
            if (!letters.contains(nameNode.letter)) {
                nameNode.isFirstSection = true;
                letters.add(nameNode.letter);
            }
        }

        return nameNodes;
    }

    public ArrayList<String> getSideBarCharacters() {
        return letters;
    }

    private String getAlpha(String str) {
        // Only a single character survives the test: " w " becomes "W", while "wang" or "" gives
        // "#".
        String temp = str.trim().toUpperCase();
        if (temp.matches("[A-Z]")) {
            return temp;
        }
        return "#";
    }

    public String getDeptStr(String deptStr) {
        String[] ss = deptStr.split("->");
        if (ss.length >= 2) {
            return ss[0] + "->" + ss[1];
        }
        return deptStr;
    }

    public ArrayList<String> getFirstNameByLetter(String letter) {
        ArrayList<String> firstNames = dbSevice.getFirstNameByLetter(letter);
        // Sorts the list returned by the database in place.
        Collections.sort(firstNames, new FirstNameComparator());
        return firstNames;
    }

    /**
     * Returns the first node whose surname equals the argument, or -1, using the list from the
     * last build.
     */
    public int getFirstNamePosition(String surname) {
        for (int i = 0, size = nameNodes.size(); i < size; i++) {
            NameNode nameNode = nameNodes.get(i);
            if (nameNode.userInfor.surname.equals(surname)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isChar(String str) {
        // The whole string must be one Latin letter, so "Li" and "李" both give false.
        return str.matches("[a-zA-Z]");
    }

    //姓氏排序：字母姓氏在前并按字母升序，其余按中文排序
    public class FirstNameComparator implements Comparator<String> {
        /**
         * For "张", "b" and "A", the order is "A", "b", "张": the letters come first and compare by
         * char code, so "A" (65) comes before "b" (98).
         */
        @Override
        public int compare(String o1, String o2) {

            if (isChar(o1) && isChar(o2)) {
                return o1.compareTo(o2);
            }

            if (isChar(o1) && !isChar(o2)) {
                return -1;
            }
            if (!isChar(o1) && isChar(o2)) {
                return 1;
            }
            Collator cmp = Collator.getInstance(Locale.CHINA);
            return cmp.compare(o1, o2);
        }
    }

    //按首字母升序排列，"#"置于最后；
    //首字母相同时，姓氏都不是字母的按中文排序，姓氏相同或都是字母的按全拼升序排列，只有一个是字母的则字母优先
    public class NamesComparator implements Comparator<NameNode> {

        /**
         * Example: o1 with "#" and o2 with "A" reaches the else branch, and "A".compareTo("#") is
         * 65 minus 35, which is 30 and positive, so the "#" node sorts after the "A" node.
         */
        @Override
        public int compare(NameNode o1, NameNode o2) {
            if (o1.letter.equals("#") && o2.letter.equals("#")) {
                // Inside the "#" group, order is by full spelling alone.
                return o1.userInfor.FullSpell.compareTo(o2.userInfor.FullSpell);
            }

            if (!o1.letter.equals("#") && !o2.letter.equals("#")) {
                if (!o1.letter.equals(o2.letter)) {
                    return o1.letter.compareTo(o2.letter);
                }

                //姓字段都不是字符的话，则按照中文字符排序，姓相同时按全拼升序排列
                if (!o1.isSurNameChar && !o2.isSurNameChar) {
                    if (!o1.userInfor.surname.equals(o2.userInfor.surname)) {
                        // The Chinese collator orders surnames by Chinese collation rather than by
                        // char code.
                        Collator cmp = Collator.getInstance(Locale.CHINA);
                        return cmp.compare(o1.userInfor.surname, o2.userInfor.surname);
                    } else {
                        return o1.userInfor.FullSpell.compareTo(o2.userInfor.FullSpell);
                    }
                }

                if (o1.isSurNameChar && o2.isSurNameChar) {
                    return o1.userInfor.FullSpell.compareTo(o2.userInfor.FullSpell);
                }
                if (o1.isSurNameChar && !o2.isSurNameChar) {
                    return -1;
                }
                if (!o1.isSurNameChar && o2.isSurNameChar) {
                    return 1;
                }
            } else {
                // "#"置于最后
                return o2.letter.compareTo(o1.letter);
            }
            return 1;
        }
    }


}
