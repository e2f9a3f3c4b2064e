package com.ixvivik.qihua.treeview;

import android.database.DataSetObserver;

import java.util.List;
import java.util.Map;

/**
 * State of the checkable chooser tree: the list of visible rows, expand and collapse, and the
 * checked nodes. Implemented by TreeStateManagerImpl.
 */
public interface TreeStateManager<T> {
    /**
     * Inserts childs right after the row at location.
     */
    void expand(int location, List<TreeNode<T>> childs);

    /**
     * Removes the rows below location that are deeper than currentNode.
     */
    void collapse(int location, TreeNode<T> currentNode);

    List<TreeNode<T>> getNodeList();

    int getNodeCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    void dealChecked(TreeNode<T> dataNode, boolean isChecked);

    int getTempChosenSize(TreeNode<T> node);

    void setTopNodeList();

    Map<String, TreeNode<T>> getAllCheckedNodes();
}
