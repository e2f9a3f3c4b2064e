package com.ixvivik.qihua.treeview;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface TreeStateManager<T> {
    void expand(int location, List<com.ixvivik.qihua.treeview.TreeNode<T>> childs);
    void collapse(int location, com.ixvivik.qihua.treeview.TreeNode<T> currentNode);
    List<com.ixvivik.qihua.treeview.TreeNode<T>> getNodeList();
    int getNodeCount();
    void registerDataSetObserver(android.database.DataSetObserver observer);
    void unregisterDataSetObserver(android.database.DataSetObserver observer);
    void dealChecked(com.ixvivik.qihua.treeview.TreeNode<T> dataNode, boolean isChecked);
    int getTempChosenSize(com.ixvivik.qihua.treeview.TreeNode<T> node);
    void setTopNodeList();
    Map<String, com.ixvivik.qihua.treeview.TreeNode<T>> getAllCheckedNodes();
}
