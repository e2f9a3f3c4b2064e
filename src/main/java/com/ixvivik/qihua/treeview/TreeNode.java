/*
 * Holds one tree node as public fields: its payload, parent link, depth, child list, and the
 * checked, enabled, expandable and expanded flags. Children created through add get this node as
 * parent and a level one deeper, so depth stays consistent along that path. addChildrenList and
 * setChildren take nodes as given and leave their parent and level untouched.
 */
package com.ixvivik.qihua.treeview;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TreeNode<T> implements Serializable
{
	public boolean enable = true;
	public boolean checked;
	public T id;
	public String tag;
	public TreeNode<T> parent;
	public List<TreeNode<T>> children = new LinkedList<TreeNode<T>>();
	public int level;
	public boolean expandable;
	public boolean expanded;

	public TreeNode(T id, TreeNode<T> parent, int level, boolean checked)
	{
		this.id = id;
		this.parent = parent;
		this.level = level;
		this.checked = checked;
	}

	public synchronized TreeNode<T> add(T child, String tag, boolean checked)
	{
		TreeNode<T> node = new TreeNode<T>(child, this, getLevel() + 1, checked);
		node.tag = tag;
		children.add(node);
		return node;
	}

	public synchronized void addChildrenList(List<TreeNode<T>> add_children)
	{
		children.addAll(add_children);
	}

	public synchronized void clearChildren()
	{
		children.clear();
	}

	public T getId()
	{
		return id;
	}

	public TreeNode<T> getParent()
	{
		return this.parent;
	}

	public int getLevel()
	{
		return level;
	}

	public List<TreeNode<T>> getChildren()
	{
		return children;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public boolean isExpandable()
	{
		return expandable;
	}

	public boolean isExpanded()
	{
		return this.expanded;
	}
	
	public void setId(T id)
	{
		this.id = id;
	}

	public void setParent(TreeNode<T> parent)
	{
		this.parent = parent;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setChildren(List<TreeNode<T>> children)
	{
		this.children = children;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public void setExpandable(boolean expandable)
	{
		this.expandable = expandable;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	/**
	 * Returns false for a null or empty child list, and otherwise true only when every child is
	 * checked. The state manager uses this to decide whether checking a child also checks its
	 * parent.
	 */
	public boolean isAllChildrenChecked()
	{
		if (children == null || children.size() == 0)
		{
			return false;
		}

		for (TreeNode<T> child : children)
		{
			if (!child.isChecked())
			{
				return false;
			}
		}
		return true;

	}

}
