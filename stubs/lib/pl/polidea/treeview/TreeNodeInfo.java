package pl.polidea.treeview;

/**
 * Stand-in for the tree-view-list library's TreeNodeInfo (pl.polidea.treeview): what a row of
 * the tree shows about its node. Only the members this app and the stand-in's classes call.
 */
public class TreeNodeInfo<T> {
    private final T id;
    private final int level;
    private final boolean withChildren;
    private final boolean visible;
    private final boolean expanded;

    public TreeNodeInfo(T id, int level, boolean withChildren, boolean visible, boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.visible = visible;
        this.expanded = expanded;
    }

    public T getId() {
        return id;
    }

    /**
     * Depth in the tree, 0 for a top-level node.
     */
    public int getLevel() {
        return level;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * True when the node has children and they are shown.
     */
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public String toString() {
        return "TreeNodeInfo[id=" + id + ", level=" + level + ", withChildren=" + withChildren
                + ", visible=" + visible + ", expanded=" + expanded + "]";
    }
}
