package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the tree-view-list library's TreeStateManager (pl.polidea.treeview): the state of
 * a tree of ids, each node visible or hidden. The visible nodes, in depth-first order, are the
 * rows of a TreeViewList. Only the members this app and the stand-in's classes call.
 */
public interface TreeStateManager<T> extends Serializable {

    /**
     * Level, children, visibility and expansion of the node id.
     */
    TreeNodeInfo<T> getNodeInfo(T id);

    List<T> getChildren(T id);

    /**
     * The parent of id, or null for a top-level node.
     */
    T getParent(T id);

    /**
     * Adds newChild under parent (null: at the top), after afterChild, or last when afterChild
     * is null.
     */
    void addAfterChild(T parent, T newChild, T afterChild);

    /**
     * Hides all descendants of id.
     */
    void collapseChildren(T id);

    /**
     * Shows the direct children of id; their own children stay as they were.
     */
    void expandDirectChildren(T id);

    /**
     * Depth of id: 0 for a top-level node.
     */
    int getLevel(T id);

    /**
     * Removes every node.
     */
    void clear();

    List<T> getVisibleList();

    int getVisibleCount();

    /**
     * Tells the observers (the lists showing the tree) to redraw.
     */
    void refresh();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
