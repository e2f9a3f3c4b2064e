package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Stand-in for the tree-view-list library's AbstractTreeViewAdapter (pl.polidea.treeview), in
 * the form this app uses: the rows of a TreeViewList are the visible nodes of a
 * TreeStateManager. Each row is a RelativeLayout indented by the node's level, with the
 * background getBackgroundDrawable gives, holding the view from getNewChildView (new rows) or
 * updateView (reused rows). A click expands a collapsed node with children one level, or
 * collapses an expanded one. Only the members this app calls.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    private final TreeStateManager<T> treeStateManager;
    private final Activity activity;
    /**
     * Whether rows with children show an expanded / collapsed arrow at their right.
     */
    private final boolean showIndicator;
    private final int indentWidth;

    /**
     * @param numberOfLevels how deep the tree goes (rows are indented by their own level, so
     *                       it is not needed here)
     * @param showIndicator  whether rows with children show an expand arrow
     */
    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager,
                                   int numberOfLevels, boolean showIndicator) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.showIndicator = showIndicator;
        this.indentWidth = (int) (16 * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * A new row view for the node; parent is the row that will hold it.
     */
    public abstract View getNewChildView(RelativeLayout parent, View convertView, TreeNodeInfo<T> treeNodeInfo);

    /**
     * Fills a reused row view with the node.
     */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    public Activity getActivity() {
        return activity;
    }

    public TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        treeStateManager.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        treeStateManager.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return treeStateManager.getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    /**
     * The id of the node shown at position.
     */
    public T getTreeId(int position) {
        return treeStateManager.getVisibleList().get(position);
    }

    public TreeNodeInfo<T> getTreeNodeInfo(int position) {
        return treeStateManager.getNodeInfo(getTreeId(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Background of a row; none by default.
     */
    public Drawable getBackgroundDrawable(TreeNodeInfo<T> treeNodeInfo) {
        return null;
    }

    protected int calculateIndentation(TreeNodeInfo<T> nodeInfo) {
        return indentWidth * nodeInfo.getLevel();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> nodeInfo = getTreeNodeInfo(position);
        RelativeLayout row;
        ImageView indicator;
        if (convertView == null) {
            row = new RelativeLayout(activity);
            View childView = getNewChildView(row, null, nodeInfo);
            row.addView(childView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            indicator = new ImageView(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            row.addView(indicator, lp);
        } else {
            row = (RelativeLayout) convertView;
            updateView(row.getChildAt(0), nodeInfo);
            indicator = (ImageView) row.getChildAt(1);
        }
        if (showIndicator && nodeInfo.isWithChildren()) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setImageResource(nodeInfo.isExpanded()
                    ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        } else {
            indicator.setVisibility(View.GONE);
        }
        row.setPadding(calculateIndentation(nodeInfo), 0, 0, 0);
        row.setBackgroundDrawable(getBackgroundDrawable(nodeInfo));
        row.setTag(nodeInfo.getId());
        return row;
    }

    /**
     * Expands or collapses the node with the given id, if it has children.
     */
    @SuppressWarnings("unchecked")
    public void handleItemClick(View view, Object id) {
        T treeId = (T) id;
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(treeId);
        if (info.isWithChildren()) {
            if (info.isExpanded()) {
                treeStateManager.collapseChildren(treeId);
            } else {
                treeStateManager.expandDirectChildren(treeId);
            }
        }
    }
}
