/*
 * Keeps the flat list of visible tree nodes that the adapter reads, along with a map of checked
 * nodes keyed by each node's tag. Expanding inserts a node's direct children right after it.
 * Collapsing removes the run of deeper rows that follows it. Checking or unchecking a node
 * cascades through its subtree and up its ancestors, updates the checked map, and notifies the
 * registered observers. setTopNodeList resets the visible list on the main thread to the top node
 * followed by its current direct children.
 */
package com.ixvivik.qihua.treeview;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeStateManagerImpl<T> implements TreeStateManager<T> {
	/**
	 * Root at level -1, so children created from it with add sit at level 0.
	 */
	private final TreeNode<T> topNode = new TreeNode<T>(null, null, -1, false);
	private List<TreeNode<T>> nodeListCache = new ArrayList<TreeNode<T>>();
	/**
	 * Keyed by tag, so two nodes sharing a tag share one entry and the later put wins.
	 */
	private final Map<String, TreeNode<T>> checkedNodes = new HashMap<String, TreeNode<T>>();
	private final Map<String, TreeNode<T>> tempChosenNodes = new HashMap<String, TreeNode<T>>();

	/**
	 * Observers notified when the visible node list changes.
	 */
	private final transient Set<DataSetObserver> observers = new HashSet<DataSetObserver>();

	public synchronized void internalDataSetChanged() {
		for (DataSetObserver observer : this.observers) {
			observer.onChanged();
		}
	}

	@Override
	public void expand(int location, List<TreeNode<T>> childs) {
		if (childs == null) {
			return;
		}
		// Only direct children are inserted. For location 0 they land from index 1 on, and
		// grandchildren stay out until their own parent is expanded.
		nodeListCache.addAll(location + 1, childs);
		internalDataSetChanged();
	}

	@Override
	public void collapse(int location, TreeNode<T> currentNode) {
		if (currentNode == null) {
			return;
		}
		int level = currentNode.getLevel();
		final int size = nodeListCache.size();
		List<TreeNode<T>> removed = new LinkedList<TreeNode<T>>();

		// Scans forward until a row at the same or a shallower level appears. For example,
		// collapsing a level-0 node stops at the next level-0 row and takes every deeper row in
		// between.
		for (int i = location + 1; i < size; i++) {
			TreeNode<T> nextNode = nodeListCache.get(i);
			if (level >= nextNode.getLevel())
				break;
			removed.add(nextNode);
			if (nextNode.expandable) {
				nextNode.expanded = false; // hidden descendants are collapsed too
			}
		}
		nodeListCache.removeAll(removed);
		removed.clear();
		internalDataSetChanged();
	}

	@Override
	public List<TreeNode<T>> getNodeList() {
		return nodeListCache;
	}

	@Override
	public int getNodeCount() {
		return nodeListCache.size();
	}

	public TreeNode<T> getTopNode(T id) {
		topNode.setId(id);
		return this.topNode;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {
		this.observers.add(arg0);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
		this.observers.remove(arg0);
	}

	@Override
	public void dealChecked(TreeNode<T> dataNode, boolean isChecked) {
		if (isChecked) {
			dealChecked(dataNode);
		} else {
			dealUnchecked(dataNode);
		}
	}

	private void dealChecked(TreeNode<T> node) {
		node.setChecked(true);
		addToCheckedNodes(node.tag, node);
		setParentChecked(node);
		setChildChecked(node);
		internalDataSetChanged();
	}

	private void setParentChecked(TreeNode<T> node) {
		TreeNode<T> parent = node.getParent();
		if (parent == null) {
			return;
		}

		// A parent becomes checked only when this check completes its set of checked children. The
		// climb goes on for as long as each ancestor is complete in the same way.
		boolean parentAdd = parent.isAllChildrenChecked();
		if (parentAdd) {
			parent.setChecked(true);
			addToCheckedNodes(parent.tag, parent);
			setParentChecked(parent);
		}
	}

	private void setChildChecked(TreeNode<T> node) {
		List<TreeNode<T>> children = node.getChildren();
		for (TreeNode<T> child : children) {
			child.setChecked(true);
			addToCheckedNodes(child.tag, child);
			setChildChecked(child);
		}
	}

	@Override
	public int getTempChosenSize(TreeNode<T> node) {
		setTempChosenNode(node);
		return tempChosenNodes.size();
	}

	private void setTempChosenNode(TreeNode<T> node) {
		tempChosenNodes.clear();
		if (node.expandable == false && node.getChildren().size() == 0) {
			tempChosenNodes.put(node.tag, node);
		} else {
			addChildNodeToTemp(node);
		}
	}

	private void addChildNodeToTemp(TreeNode<T> node) {

		for (TreeNode<T> child : node.getChildren()) {
			if (child.expandable == false && !checkedNodes.containsKey(child.tag)) {
				tempChosenNodes.put(child.tag, child);
			} else {
				addChildNodeToTemp(child);
			}
		}

	}

	private void addChosenNodeToTemp() {
		Set<String> keys = checkedNodes.keySet();
		for (String key : keys) {
			TreeNode<T> data = checkedNodes.get(key);
			if (!data.expandable) {
				tempChosenNodes.remove(data.tag);
			}
		}
	}

	private void dealUnchecked(TreeNode<T> node) {
		node.setChecked(false);
		removeFromCheckedNodes(node.tag);
		setParentUnChecked(node);
		setChildUnchecked(node);
		internalDataSetChanged();
	}

	/**
	 * Upward unchecking is unconditional: every ancestor up to the root loses its checked flag and
	 * its map entry.
	 */
	private void setParentUnChecked(TreeNode<T> node) {
		if (node == null || node.getParent() == null) {
			return;
		}
		node.getParent().setChecked(false);
		removeFromCheckedNodes(node.getParent().tag);
		setParentUnChecked(node.getParent());
	}

	private void setChildUnchecked(TreeNode<T> node) {
		List<TreeNode<T>> children = node.getChildren();
		for (TreeNode<T> child : children) {
			// Disabled children keep their checked state and are not descended into, unlike
			// checking, which reaches disabled nodes too.
			if (!child.enable)
				continue;
			child.setChecked(false);
			removeFromCheckedNodes(child.tag);
			setChildUnchecked(child);
		}
	}

	@Override
	public void setTopNodeList() {
		if (nodeListCache == null) {
			nodeListCache = new ArrayList<TreeNode<T>>();
		}
		// Posted to the main looper so that the list the adapter reads changes, and observers run,
		// on the UI thread whatever thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Clearing first means a repeated call resets any expansion instead of appending
				// more rows.
				nodeListCache.clear();
				nodeListCache.add(topNode);
				nodeListCache.addAll(topNode.getChildren());
				internalDataSetChanged();
			}
		});

	}

	public void addToCheckedNodes(String key, TreeNode<T> data) {
		checkedNodes.put(key, data);
	}

	public void removeFromCheckedNodes(String key) {
		checkedNodes.remove(key);
	}

	@Override
	public Map<String, TreeNode<T>> getAllCheckedNodes() {
		return this.checkedNodes;
	}
}
