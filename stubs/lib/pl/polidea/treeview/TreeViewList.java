package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the tree-view-list library's TreeViewList (pl.polidea.treeview): a ListView whose
 * rows are the visible nodes of an AbstractTreeViewAdapter. A tap on a row goes to the adapter's
 * handleItemClick, which expands or collapses the node. Only the members this app calls.
 */
public class TreeViewList extends ListView {

    public TreeViewList(Context context) {
        super(context);
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AbstractTreeViewAdapter) {
            final AbstractTreeViewAdapter<?> treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    treeAdapter.handleItemClick(view, treeAdapter.getTreeId(position - getHeaderViewsCount()));
                }
            });
        }
    }
}
