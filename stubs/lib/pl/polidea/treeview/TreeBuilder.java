package pl.polidea.treeview;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class TreeBuilder<T> {
    public TreeBuilder(TreeStateManager<T> manager) { }
    public void clear() {  }
    public void sequentiallyAddNextNode(T p0, int p1) {  }
}
