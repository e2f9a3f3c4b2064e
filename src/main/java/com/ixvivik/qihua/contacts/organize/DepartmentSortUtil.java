/*
 * Puts a flat department list into tree order. Each department appears, depth-first, right after
 * its parent. A map from each parent id to the first list index with that parent lets the
 * recursive walk from root id 0 find child runs. The walk sets each department's NODE to its
 * depth. The input must already be grouped by ParentID.
 */
package com.ixvivik.qihua.contacts.organize;

import com.ixvivik.qihua.enty.Department;

import java.util.ArrayList;
import java.util.HashMap;

public class DepartmentSortUtil {
	private ArrayList<Department> data = new ArrayList<>();
	private HashMap<Integer, Integer> sortIndex = new HashMap<>();
	private ArrayList<Department> results = new ArrayList<>();

	public DepartmentSortUtil(ArrayList<Department> data) {
		this.data = data;
	}

	/**
	 * Can run only once per instance: afterwards data is emptied, which also empties the caller's
	 * list, and set to null. Example: [A(parent 0,id 1), B(parent 0,id 2), C(parent 1,id 3)] gives
	 * the index {0:0, 1:2} and the result A(NODE 0), C(1), B(0).
	 */
	public ArrayList<Department> sort(){
		results.clear();
		int count = data.size();
		for (int i = 0;i<count;i++){
			Department department = data.get(i);
			// Keeps only the first index per parent, so later duplicates of a ParentID don't move
			// the start of its run.
			if(sortIndex.get(department.ParentID) == null){
				sortIndex.put(department.ParentID,i);
			}
		}
		getSortResult(0,0);
		data.clear();
		data = null;
		return results;
	}

	private void getSortResult(int parentId,int node){
		ArrayList<Department> list = getDepartmentByParentID(parentId);
		for (Department department:list){
			department.NODE = node;
			results.add(department);
			getSortResult(department.DeptID,node+1);
		}
	}

	private ArrayList<Department> getDepartmentByParentID(int ParentID){
		ArrayList<Department> list = new ArrayList<>();
		if(sortIndex.get(ParentID) == null){
			return list;
		}
		int index = sortIndex.get(ParentID);
		int count = data.size();
		// Stops at the first department with another parent, so children after a gap in the run
		// are never found.
		for (int i = index;i<count;i++){
			Department department = data.get(i);
			if(ParentID != department.ParentID){
				break;
			}else {
				list.add(department);
			}
		}
		return list;
	}

}
