/*
 * Shows a flat list of tree nodes, held by a TreeStateManager, as list rows. Subclasses supply the
 * row layout, the holder and the row binding. The row count and each row's node come straight from
 * the manager's visible node list. Observer registration is passed to the manager, so the list
 * refreshes whenever the manager reports a change. Tapping a row asks the manager to insert or
 * remove the rows under that node, and then flips the node's expanded flag.
 */
package com.ixvivik.qihua.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	public TreeStateManager<T> treeStateManager = null;
	public Context context;

	abstract public int getItemResource();

	abstract public Object initViewHolder(View v);

	abstract protected void configView(int position, View v, Object holder);

	protected List<TreeNode<T>> getChildNode(TreeNode<T> node) {
		return null;
	}

	public AbstractTreeViewAdapter(Context context,
			TreeStateManager<T> treeStateManager) {
		this.context = context;
		this.treeStateManager = treeStateManager;
	}

	public int getCount() {
		return treeStateManager.getNodeCount();
	}

	public TreeNode<T> getItem(int position) {
		return treeStateManager.getNodeList().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		Object holder;
		int indentation;
		if (convertView == null) {
			v = LayoutInflater.from(context).inflate(getItemResource(), null);
			holder = initViewHolder(v);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = v.getTag();
		}
		indentation = calculateIndentation(getItem(position));
		v.setPadding(indentation, 0, 0, 0);
		configView(position, v, holder);
		// A fresh listener is bound on each bind, so a recycled row reports the position it now
		// shows rather than the one it was created for.
		View.OnClickListener bl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleItemClick(position);
			}
		};
		v.setOnClickListener(bl);
		return v;
	}

	public void handleItemClick(int position) {
		TreeNode<T> node = getItem(position);
		if (node.isExpandable()) {
			if (node.isExpanded()) {
				treeStateManager.collapse(position, node);
			} else {
				treeStateManager.expand(position, node.getChildren());
			}

			// The flag is flipped only after the manager call, so expand and collapse act on the
			// state from before the tap.
			node.setExpanded(!node.isExpanded());
		}

	}

	public void registerDataSetObserver(DataSetObserver arg0) {
		treeStateManager.registerDataSetObserver(arg0);
	}

	public void unregisterDataSetObserver(DataSetObserver arg0) {
		treeStateManager.unregisterDataSetObserver(arg0);
	}

	/**
	 * Indentation grows with depth: a level-0 node gets 15 pixels of left padding, and a level-2
	 * node gets 15 + 40 = 55.
	 */
	public int calculateIndentation(TreeNode<T> node) {
		return 15 + (20 * node.getLevel());
	}

}
