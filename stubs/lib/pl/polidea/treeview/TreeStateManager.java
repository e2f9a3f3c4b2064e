package pl.polidea.treeview;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface TreeStateManager<T> extends java.io.Serializable {
    void collapseChildren(T p0);
    void refresh();
}
