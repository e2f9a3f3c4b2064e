package pl.polidea.treeview;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public abstract class AbstractTreeViewAdapter<T> extends android.widget.BaseAdapter {
    public abstract android.view.View getNewChildView(android.widget.RelativeLayout parent, android.view.View convertView, TreeNodeInfo<T> treeNodeInfo);
    public abstract android.view.View updateView(android.view.View view, TreeNodeInfo<T> treeNodeInfo);
    public void handleItemClick(android.view.View view, Object id) {  }
    public android.graphics.drawable.Drawable getBackgroundDrawable(TreeNodeInfo<T> treeNodeInfo) { return null; }
    public int getCount() { return 0; }
    public Object getItem(int p) { return null; }
    public long getItemId(int p) { return 0; }
    public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g) { return null; }
    public AbstractTreeViewAdapter(android.content.Context p0, pl.polidea.treeview.TreeStateManager<com.ixvivik.qihua.enty.Department> p1, int p2, boolean p3) { }
    public android.app.Activity getActivity() { return null; }
    public pl.polidea.treeview.TreeStateManager<T> getManager() { return null; }
    public T getTreeId(int p0) { return null; }
    public pl.polidea.treeview.TreeNodeInfo<T> getTreeNodeInfo(int p0) { return null; }
}
