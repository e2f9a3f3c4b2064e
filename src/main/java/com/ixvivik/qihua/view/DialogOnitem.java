package com.ixvivik.qihua.view;

/**
 * Item click of the bottom and list dialogs (BottomSslideDialog, DialogList): index is the row
 * that was tapped, counted from 0.
 */
public interface DialogOnitem {
    void onItemClickListener(int index);
}
