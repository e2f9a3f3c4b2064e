package pl.polidea.treeview;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    public void refresh() {  }
    public void collapseChildren(T id) {  }
}
