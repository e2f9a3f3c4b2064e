/*
 * Draws the department tree for a TreeViewList, with one row per visible node showing the
 * department name. A tap passes the Department to the WrokGroupAdapterOnitem listener, then runs
 * the base click handling, then records the selection. selectedID controls the row backgrounds:
 * the selected department and every node whose ParentID matches it are highlighted.
 * setParentExpandDirectChildrenView collapses every visible node that is not in a given list.
 */
package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Department;

import java.util.ArrayList;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public class WorkGroupTreeViewAdapter extends
        AbstractTreeViewAdapter<Department> {
    private WrokGroupAdapterOnitem woAdapterOnitem;
    /**
     * DeptID held as a string; it is compared with DeptID and ParentID after they are turned into
     * strings.
     */
    private String selectedID;
    public WorkGroupTreeViewAdapter(final Activity activity,
                                    final TreeStateManager<Department> treeStateManager,
                                    final int numberOfLevels, WrokGroupAdapterOnitem woAdapterOnitem) {
        super(activity, treeStateManager, numberOfLevels, false);
        this.woAdapterOnitem = woAdapterOnitem;
    }

    /**
     * The manager refresh redraws the rows so that getBackgroundDrawable applies the new
     * selection.
     */
    public void setSelectedId(String id) {
        selectedID = id;
        final TreeStateManager<Department> manager = this.getManager();
        if (manager != null) {
            manager.refresh();
        }
    }

    public void setParentExpandDirectChildrenView(final String parentID, ArrayList<Department> departments) {
        try {
            TreeStateManager<Department> manager = this.getManager();
            // parentID only has to be non-null for the loop to run; its value is not otherwise
            // read.
            if (manager != null && parentID != null) {
                for (int i = 0; i < getCount(); i++) {
                    Department department = getTreeNodeInfo(i).getId();
                    if (!isdeptidinlist(department.DeptID + "", departments))
                        manager.collapseChildren(getTreeId(i));
                }
            }
            if (manager != null) {
                manager.refresh();
            }
        } catch (final Exception e) {
        }

    }

    /**
     * Compares DeptIDs as strings, so 12 matches "12".
     */
    private boolean isdeptidinlist(String deptid, ArrayList<Department> departments) {
        for (Department department : departments) {
            if (deptid.equals(department.DeptID + ""))
                return true;
        }
        return false;
    }

    @Override
    public View getNewChildView(RelativeLayout parent,
                                final View convertView, final TreeNodeInfo<Department> treeNodeInfo) {

        final LayoutInflater inflater = this.getActivity().getLayoutInflater();
        final RelativeLayout viewLayout = (RelativeLayout) inflater
                .inflate(R.layout.tree_view_item, null);
        // Each call inflates a new row and fills it through updateView.
        return updateView(viewLayout, treeNodeInfo);
    }

    @Override
    public View updateView(final View view,
                           final TreeNodeInfo<Department> treeNodeInfo) {
        final TextView descriptionView = (TextView) view
                .findViewById(R.id.tree_view_item_name);
        final Department description = treeNodeInfo.getId();
        descriptionView.setText(description.Deptname);
        return view;
    }

    @Override
    public void handleItemClick(final View view, final Object id) {
        final Department department = (Department) id;
        // The listener runs before the base click handling and before the new selection is drawn.
        woAdapterOnitem.WorkOnItem(department);
        super.handleItemClick(view, id);
        setSelectedId(department.DeptID + "");
    }

    @Override
    public long getItemId(final int position) {
        // The list position is used as the item id.
        return position;
    }

    @Override
    public Drawable getBackgroundDrawable(final TreeNodeInfo<Department> treeNode) {
        // Example: with selectedID "5", department 5 and every node whose ParentID is 5 get the
        // selected color.
        if (selectedID != null && (selectedID.equals(treeNode.getId().ParentID + "") || selectedID.equals(treeNode.getId().DeptID + ""))) {
            return this.getActivity().getResources()
                    .getDrawable(R.color.workgroup_left_selected_color);
        }else{
            return this.getActivity().getResources()
                    .getDrawable(R.color.white);

        }
    }
}
