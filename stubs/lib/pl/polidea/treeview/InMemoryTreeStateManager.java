/*
 * Each node is kept twice: in a map by id, and in its parent's ordered child list, with a sentinel
 * at level -1 as the parent of top-level nodes. The visible list is built depth first from that
 * sentinel and cached; every add, collapse, expand, clear or refresh drops the cache and calls
 * onChanged on each registered observer.
 */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the tree-view-list library's InMemoryTreeStateManager (pl.polidea.treeview): the
 * tree kept in memory, nodes keyed by their id. A node added is visible; collapseChildren hides
 * a whole subtree and expandDirectChildren shows one level of it again. Only the members this
 * app and the stand-in's classes call.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private static final long serialVersionUID = 1L;

    private static class InMemoryTreeNode<T> implements Serializable {
        private static final long serialVersionUID = 1L;
        final T id;
        final T parent;
        final int level;
        boolean visible = true;
        final List<InMemoryTreeNode<T>> children = new ArrayList<InMemoryTreeNode<T>>();

        InMemoryTreeNode(T id, T parent, int level) {
            this.id = id;
            this.parent = parent;
            this.level = level;
        }

        int indexOf(T childId) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).id.equals(childId)) {
                    return i;
                }
            }
            return -1;
        }
    }

    private final Map<T, InMemoryTreeNode<T>> allNodes = new HashMap<T, InMemoryTreeNode<T>>();
    /**
     * Parent of the top-level nodes, at level -1.
     */
    private final InMemoryTreeNode<T> topSentinel = new InMemoryTreeNode<T>(null, null, -1);
    private transient List<T> visibleListCache = null;
    private final transient Set<DataSetObserver> observers = new HashSet<DataSetObserver>();

    private InMemoryTreeNode<T> getNode(T id) {
        return allNodes.get(id);
    }

    private InMemoryTreeNode<T> getNodeOrTop(T id) {
        return id == null ? topSentinel : getNode(id);
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        InMemoryTreeNode<T> node = getNode(id);
        boolean withChildren = !node.children.isEmpty();
        boolean expanded = withChildren && node.children.get(0).visible;
        return new TreeNodeInfo<T>(id, node.level, withChildren, node.visible, expanded);
    }

    @Override
    public synchronized List<T> getChildren(T id) {
        InMemoryTreeNode<T> node = getNodeOrTop(id);
        List<T> ids = new ArrayList<T>(node.children.size());
        for (InMemoryTreeNode<T> child : node.children) {
            ids.add(child.id);
        }
        return ids;
    }

    @Override
    public synchronized T getParent(T id) {
        return getNode(id).parent;
    }

    @Override
    public synchronized void addAfterChild(T parent, T newChild, T afterChild) {
        InMemoryTreeNode<T> parentNode = getNodeOrTop(parent);
        InMemoryTreeNode<T> node = new InMemoryTreeNode<T>(newChild, parent, parentNode.level + 1);
        int index = afterChild == null ? -1 : parentNode.indexOf(afterChild);
        if (index < 0) {
            parentNode.children.add(node);
        } else {
            parentNode.children.add(index + 1, node);
        }
        // An id already in the tree is not rejected here: its map entry is replaced and a second
        // child node is added. The library throws NodeAlreadyInTreeException instead.
        allNodes.put(newChild, node);
        internalDataSetChanged();
    }

    @Override
    public synchronized void collapseChildren(T id) {
        InMemoryTreeNode<T> node = getNodeOrTop(id);
        if (node == topSentinel) {
            for (InMemoryTreeNode<T> child : node.children) {
                setChildrenVisibility(child, false, true);
            }
        } else {
            setChildrenVisibility(node, false, true);
        }
        internalDataSetChanged();
    }

    @Override
    public synchronized void expandDirectChildren(T id) {
        setChildrenVisibility(getNodeOrTop(id), true, false);
        internalDataSetChanged();
    }

    private void setChildrenVisibility(InMemoryTreeNode<T> node, boolean visible, boolean recursive) {
        for (InMemoryTreeNode<T> child : node.children) {
            child.visible = visible;
            if (recursive) {
                setChildrenVisibility(child, visible, true);
            }
        }
    }

    @Override
    public synchronized int getLevel(T id) {
        return getNode(id).level;
    }

    @Override
    public synchronized void clear() {
        allNodes.clear();
        topSentinel.children.clear();
        internalDataSetChanged();
    }

    @Override
    public synchronized List<T> getVisibleList() {
        if (visibleListCache == null) {
            List<T> visible = new ArrayList<T>(allNodes.size());
            addVisible(topSentinel, visible);
            visibleListCache = Collections.unmodifiableList(visible);
        }
        return visibleListCache;
    }

    /**
     * Depth first; a hidden node hides its whole subtree.
     */
    private void addVisible(InMemoryTreeNode<T> node, List<T> out) {
        for (InMemoryTreeNode<T> child : node.children) {
            if (child.visible) {
                out.add(child.id);
                addVisible(child, out);
            }
        }
    }

    @Override
    public synchronized int getVisibleCount() {
        return getVisibleList().size();
    }

    @Override
    public synchronized void refresh() {
        internalDataSetChanged();
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    private void internalDataSetChanged() {
        visibleListCache = null;
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
