package pl.polidea.treeview;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class TreeViewList extends android.widget.ListView {
    public TreeViewList(android.content.Context c) { super(c); }
    public TreeViewList(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
