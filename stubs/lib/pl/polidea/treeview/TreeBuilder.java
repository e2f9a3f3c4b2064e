package pl.polidea.treeview;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the tree-view-list library's TreeBuilder (pl.polidea.treeview): fills a
 * TreeStateManager from nodes given in depth-first order with their levels. A node goes under
 * the closest node added before it whose level is lower; with none it is a top-level node. So
 * the levels 0, 1, 1, 2, 0 make two trees, the 2 under the second 1. Only the members this app
 * calls.
 */
public class TreeBuilder<T> {
    private final TreeStateManager<T> manager;

    private static class PathEntry<T> {
        final T id;
        final int level;

        PathEntry(T id, int level) {
            this.id = id;
            this.level = level;
        }
    }

    /**
     * The chain from a top-level node down to the node added last.
     */
    private final Deque<PathEntry<T>> path = new ArrayDeque<PathEntry<T>>();

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /**
     * Empties the tree.
     */
    public void clear() {
        manager.clear();
        path.clear();
    }

    public synchronized void sequentiallyAddNextNode(T id, int level) {
        while (!path.isEmpty() && path.peek().level >= level) {
            path.pop();
        }
        T parent = path.isEmpty() ? null : path.peek().id;
        manager.addAfterChild(parent, id, null);
        path.push(new PathEntry<T>(id, level));
    }
}
