package pl.polidea.treeview;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class TreeNodeInfo<T> {
    public T getId() { return null; }
}
