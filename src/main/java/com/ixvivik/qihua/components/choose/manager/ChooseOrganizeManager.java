/*
 * Builds a checkable organization tree and keeps its check state in step with the tree state
 * manager. buildNode makes a top department (ID 0), then walks departments depth first from
 * chooseDb, adding each department's users before its sub-departments. A user who sits in several
 * departments gets one node per department, all indexed in allUserNodes by a user-and-department
 * tag. Checking a user changes every node of that user, and department check and enable flags are
 * derived bottom-up from their children. addAlreadyChosenUsers must run before buildNode, because
 * initial check and enable states are read only while nodes are built.
 */
package com.ixvivik.qihua.components.choose.manager;

import android.text.TextUtils;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.treeview.TreeNode;
import com.ixvivik.qihua.treeview.TreeStateManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *         组织管理类
 */
public class ChooseOrganizeManager {
    private QihuaJni mQihuaJni = null;
    private ChooseDbManager chooseDb;
    private TreeStateManagerImpl treeStateManager;
    private boolean departmentNodeChecked = true;
    private boolean departmentNodeEnable = false;
    /**
     * Every department node, including the top one; configDeptNodes sorts it deepest first.
     */
    private List<TreeNode<Object>> allDeptNodeList = new ArrayList<TreeNode<Object>>();
    /**
     * Keyed by buildUserTag, so one user has one entry per department; checkUserNode finds nodes
     * only through this map.
     */
    private Map<String,TreeNode<Object>> allUserNodes = new HashMap<String,TreeNode<Object>>();
    private ArrayList<TreeNode<Object>> userNodes = new  ArrayList<TreeNode<Object>>();
    /**
     * User IDs as decimal strings; compared against String.valueOf(UserID).
     */
    private ArrayList<String> alreadyChosenUsers = new ArrayList<String>();
    /**
     * IDs added with chooseType 0; their nodes are built disabled, and checkUserNode never changes
     * a disabled node.
     */
    private ArrayList<String> disableChosenUsers = new ArrayList<String>();
    /**
     * Set by getChosenUserAccount and returned by getChosenUserName; "" until that runs.
     */
    private String chosenName = "";
    private boolean isShowNoLoginUser=false;

    public void setShowNoLoginUser(boolean showNoLoginUser) {
        isShowNoLoginUser = showNoLoginUser;
    }

    public TreeStateManagerImpl getTreeStateManager() {
        return treeStateManager;
    }

    /**
     * 添加已经选中的用户，选择类型为0时这些用户不可再更改
     * @param chosenUserId
     */
    public void addAlreadyChosenUsers(ArrayList<String> chosenUserId,int chooseType) {
        if (chosenUserId==null)
            return;
        alreadyChosenUsers.addAll(chosenUserId);
        if (chooseType==0){
            disableChosenUsers.addAll(chosenUserId);
        }
    }

    public ChooseOrganizeManager(QihuaJni mQihuaJni) {
        this.mQihuaJni = mQihuaJni;
        chooseDb = new ChooseDbManager(mQihuaJni);
        treeStateManager = new TreeStateManagerImpl<Object>();

    }

    public void buildNode() {

        // Order matters: initOrganize runs before the recursive build reads departments and users,
        // the multi-department user info is filled after all user nodes exist, and department
        // flags are computed last from the finished children.
        Department dept = getTopDept();
        TreeNode<Object> deptNode = treeStateManager.getTopNode(dept);
        allDeptNodeList.add(deptNode);
        chooseDb.initOrganize(isShowNoLoginUser);
        buildChildNode(dept, deptNode);
        buildRelativeUserNodes();
        configDeptNodes();
        treeStateManager.setTopNodeList();
    }

    private Department getTopDept() {
        Department dept = new Department();
        // The display name is preferred; the company name is used only when the display name is
        // null or empty.
        if (!TextUtils.isEmpty(mQihuaJni.GetCompDiaplay())){
            dept.Deptname= mQihuaJni.GetCompDiaplay();
        }else {
            dept.Deptname=mQihuaJni.GetCompName();
        }
       
        dept.DeptID = 0;
        dept.ParentID = 0;
        return dept;
    }

    private void buildChildNode(Department dept, TreeNode<Object> topNode) {
        ArrayList<Department> subDepts = chooseDb.getChildDepartment(dept.DeptID);
        ArrayList<UserInfor> users = chooseDb.getUserInDept(dept.DeptID);


        for (UserInfor userInfor : users) {
            boolean isUserChecked =  isUserNodeChecked(userInfor);
            boolean enable = isUserNodeEnable(userInfor);
            String tag = buildUserTag(userInfor.UserID, dept.DeptID);
            // Each user node starts checked when its ID is in alreadyChosenUsers, and checked
            // nodes are registered at once so getChosenUser sees them without any click.
            TreeNode<Object> userNode = topNode.add(userInfor,tag,isUserChecked);
            userNode.enable = enable;
            if (isUserChecked) {
                treeStateManager.addToCheckedNodes(tag,userNode);
            }
            allUserNodes.put(tag,userNode);
            userNodes.add(userNode);
        }
        for (Department subDept : subDepts) {
            // A sub-department starts with its parent's checked flag; configDeptNodes may
            // overwrite it later.
            TreeNode<Object> node = topNode.add(subDept,buildDepartmentTag(subDept.DeptID),topNode.isChecked());
            node.setExpandable(true);
            allDeptNodeList.add(node);
            buildChildNode(subDept, node);
        }
    }
    
    private boolean isUserNodeChecked(UserInfor userInfor){
    	return alreadyChosenUsers.contains(String.valueOf(userInfor.UserID));
    }

    private boolean isUserNodeEnable(UserInfor userInfor){
        return !disableChosenUsers.contains(String.valueOf(userInfor.UserID));
    }

    private void configDeptNodes() {
        if (alreadyChosenUsers.size()==0)
            return;
        // Holds a count, not a type: 0 means no user is locked, which lets setNodeChecked stop at
        // the first unchecked child.
        int chooseType=disableChosenUsers.size();

        // Deepest levels come first, so each child department has its final checked and enable
        // flags before its parent reads them.
        Collections.sort(allDeptNodeList, new DeptNodeComparator());
        for(TreeNode<Object> n : allDeptNodeList){
            // These fields are scratch state for setNodeChecked and must be reset for every
            // department.
            departmentNodeEnable = false;
            departmentNodeChecked = true;
            setNodeChecked(n,chooseType);
            n.checked = departmentNodeChecked;
            n.enable = departmentNodeEnable;
        }
    }

    //判断有用户选中，但是有子节点不选中的父节点。
    private void setNodeChecked(TreeNode<Object> n,int chooseType){
        List<TreeNode<Object>> childNodes = n.getChildren();
        // A department with no children ends up enabled and unchecked.
        if(childNodes.size()==0){
            departmentNodeEnable = true;
            departmentNodeChecked = false;
            return;
        }
        // A department stays checked only if all children are checked, and is enabled if any child
        // is enabled. Example with disabled users present: children [checked and disabled,
        // unchecked and enabled] give checked false and enable true, returning at the second
        // child.
        for(TreeNode<Object> childNode : childNodes){
            if(!childNode.checked){
                departmentNodeChecked = false;
            }
            if (childNode.enable){
                departmentNodeEnable = true;
            }
            if (departmentNodeChecked){
                continue;
            }
            if (chooseType==0){
                return;
            }
            if (departmentNodeEnable){//非相同时，只要有一个子节点能选中，父节点可点，否则不可点
                return;
            }
        }
    }

    private void buildRelativeUserNodes(){
        // Sorting by UserID puts all nodes of the same user next to each other, so one pass can
        // group them.
        Collections.sort(userNodes,new UserNodeComparator());
        UserInfor userInfor;
        int currentUserId;
        int index = 0;
        int size = userNodes.size();
        ArrayList<Integer> deptIds = new ArrayList<Integer>();
        int preUserId = 0;
        int preIndex = 0;
        // Collects the department IDs of a run of equal UserIDs; when the ID changes and the run
        // had more than one node, each node's UserInfor gets its own copy of that list. Users with
        // a single node keep depts null and load it lazily in checkedOrganizeUser.
        while(index<size){
            TreeNode<?> node = (TreeNode<?>) userNodes.get(index);            
            userInfor = (UserInfor) node.id;
            currentUserId = userInfor.UserID;
            if(preUserId==0){
                preUserId = currentUserId;
                if (!deptIds.contains(Integer.valueOf(userInfor.deptid))) {
                    deptIds.add(Integer.valueOf(userInfor.deptid));
                }
                preIndex = index;
            }else if(preUserId==currentUserId){
                if (!deptIds.contains(Integer.valueOf(userInfor.deptid))) {
                    deptIds.add(Integer.valueOf(userInfor.deptid));
                }
            }else{
                if(index-preIndex>1){
                    addRelationDept(preIndex,index,deptIds);
                }
                deptIds.clear();
                deptIds.add(Integer.valueOf(userInfor.deptid));
                preUserId = currentUserId;
                preIndex = index;
            }
            index++;
        }

    }
    
    private void addRelationDept(int preIndex,int currentIndex,ArrayList<Integer> deptIds){
        UserInfor userInfor;
        ArrayList<Integer> tempIds;
        // Each node gets a fresh copy because the caller clears deptIds right after this returns.
        while(preIndex<currentIndex){
            tempIds = new ArrayList<Integer>();
            tempIds.addAll(deptIds);
            userInfor = (UserInfor) userNodes.get(preIndex).id;
            userInfor.depts = tempIds;
            preIndex++;
        }
    }

    /**
     * 获取已选择的用户
     * @return 用户ID的列表
     */
    public Set<String> getChosenUser() {
        // The set removes duplicates, since a user checked in three departments has three entries
        // in the checked-node map.
        Map<String,TreeNode<Object>> nodesMap = treeStateManager.getAllCheckedNodes();
        Set<String> tempKeys = nodesMap.keySet();
        Iterator<String> it = tempKeys.iterator();
        TreeNode<Object> temp ;
        Set<String> chosenUser = new HashSet<String>();
        String key;
        while(it.hasNext()){
            key = it.next();
            temp =  nodesMap.get(key);
            if (temp.id instanceof UserInfor) {
                chosenUser.add(""+((UserInfor)(temp.id)).UserID);
            }
        }
        return chosenUser;
    }
    /**
     * 获取已选择的用户
     * 
     * @return 用户账号的列表
     */
    public Set<String> getChosenUserAccount(boolean showDisableUser) {
        Map<String, TreeNode<Object>> nodesMap = treeStateManager.getAllCheckedNodes();
        Set<String> tempKeys = nodesMap.keySet();
        Iterator<String> it = tempKeys.iterator();
        TreeNode<Object> temp;
        Set<String> chosenUser = new HashSet<String>();
        String key;
        UserInfor userInfor;
        while (it.hasNext()) {
            key = it.next();
            temp = nodesMap.get(key);
            if (temp.id instanceof UserInfor) {
            	// Disabled users are left out unless showDisableUser is true; chosenName ends up
            	// as the name of whichever matching node the iteration visits last.
            	if (showDisableUser||temp.enable) {
					userInfor = (UserInfor) (temp.id);
					chosenUser.add(userInfor.Account);
					chosenName = userInfor.Name;
				}
            }
        }
        return chosenUser;
    }
    
    
    /**
     * 如果仅选一个，则获取用户昵称
     * @return 用户昵称
     */
    public String getChosenUserName(){
        return chosenName;
    }
    
    private String buildUserTag(int userId,int deptId){
        // For example user 12 in department 3 gives "u-12-d-3"; the "u-" and "d-" prefixes keep
        // user and department tags apart in the shared checked-node map.
        return "u-"+userId+"-d-"+deptId;
    }
    
    private String buildDepartmentTag(int deptId){
        return "d-"+deptId;
    }
    /**
     *  设置节点(部门或用户)的选择状态
     * @param node 要设置的节点
     * @param state 要设置的状态
     */
    public void checkTreeNode(TreeNode<Object> node,boolean state){
        // A user click is widened to all of that user's department nodes; a department click
        // recurses into every child.
        if(!(node.expandable) && node.id instanceof UserInfor){//非可扩展类型则为用户节点
            checkedOrganizeUser((UserInfor)(node.id),state);
            return;
        }
        List<TreeNode<Object>>list=((TreeNode<Object>)node).getChildren();
        if (list!=null&&list.size()!=0) {
        for (int j = 0; j < list.size(); j++) {
            TreeNode<Object> treeNode = list.get(j);
            checkTreeNode(treeNode,state);
        }
        //如果无子节点，直接选中该部门节点
        }else{
			// An empty department has no users to carry its state, so the department node itself
			// is checked or unchecked.
			checkEmptyChildrenDeptNode(node,state);
        	
        }
    }
    /**
     * 设置用户节点的选择状态，由于用户可在多个部门，此方法用于设置一个用户所有节点的选择状态。
     * @param userInfor 用户信息
     */
    private void checkedOrganizeUser(UserInfor userInfor,boolean state){
        ArrayList<Integer> deptIds = userInfor.depts;
        // depts is filled from the database on first use and cached on the UserInfor; if it is
        // still null, only the user's own deptid node is changed.
        if (deptIds==null) {
            deptIds = chooseDb.getUserDepartments(userInfor.UserID) ;
            userInfor.depts = deptIds;
        }
        if (deptIds!=null) {
            for (Integer integer : deptIds) {
                checkUserNode(userInfor.UserID,integer,state);
            }
            
        }else{
            checkUserNode(userInfor.UserID,userInfor.deptid,state);
        }
        
    }


    private void checkUserNode(int userId,Integer deptId,boolean state){
        TreeNode<Object> node;
        String tag = buildUserTag(userId,deptId);
        node = allUserNodes.get(tag);
        if (node==null||node.checked==state) {//如果为空或状态相同，表明为不需要更改的用户节点。
            return;
        }
        // Disabled nodes keep their state, so users locked by chooseType 0 cannot be unchecked
        // here.
        if (node.enable) {
            node.checked = state;
            treeStateManager.dealChecked(node,state);
            if(state){
                treeStateManager.addToCheckedNodes(tag,node);
            }else{
                treeStateManager.removeFromCheckedNodes(tag);
            }
        }
    }

    private void checkEmptyChildrenDeptNode(TreeNode<Object> node ,boolean state){
        node.checked = state;
        treeStateManager.dealChecked(node,state);
        if(state){
            treeStateManager.addToCheckedNodes(node.tag,node);
        }else{
            treeStateManager.removeFromCheckedNodes(node.tag);
        }
    }
    /**
     * 设置用户的选择状态
     * @param userId 要设置的用户ID
     * @param state 要设置的状态
     */
    public void checkedUser(int userId,boolean state){
        // Unlike checkTreeNode, this always asks the database for departments and then tells the
        // tree to refresh.
        ArrayList<Integer> deptIds = chooseDb.getUserDepartments(userId);
        for (Integer integer : deptIds) {
            checkUserNode(userId,integer,state);
        }
        treeStateManager.internalDataSetChanged();
    }

    // 0: 不可更改，1: 已选中，-1: 未选中
    public int getUserState(int userid, Set<String> chosenUsers){
        // The locked check comes first, so a user both locked and in chosenUsers gives 0.
        if (disableChosenUsers.contains(""+userid)){
            return 0;
        }
        if (chosenUsers.contains(""+userid)){
            return 1;
        }
        return -1;

    }


    /**
     * Applies a change made elsewhere to every department node of each user, then refreshes the
     * tree once.
     */
    public void notifyOrganizeChosenChange(ArrayList<Integer> chosenUsers, boolean isChoosed) {
        for (Integer integer : chosenUsers) {
            ArrayList<Integer> deptIds = chooseDb.getUserDepartments(integer.intValue());
            for (Integer deptid : deptIds) {
                checkUserNode(integer,deptid,isChoosed);
            }
        }
        treeStateManager.internalDataSetChanged();
    }
    /**
     *
     *         用户节点比较类，用于将选择的用户重新排序，
     */
    public class UserNodeComparator implements Comparator<TreeNode<Object>> {

        @Override
        public int compare(TreeNode<Object> lhs, TreeNode<Object> rhs) {
            UserInfor temp1 = (UserInfor)lhs.id;
            UserInfor temp2 = (UserInfor)rhs.id;
            // Sorts by UserID, largest first; equal IDs compare as 0 and stay adjacent. Both ids
            // must be UserInfor or the cast fails.
            return temp1.UserID>temp2.UserID?-1:(temp1.UserID<temp2.UserID?1:0);
        }
    }

    public class DeptNodeComparator implements Comparator<TreeNode<Object>> {

        @Override
        public int compare(TreeNode<Object> lhs, TreeNode<Object> rhs) {
            // Sorts by level, highest first, so deeper departments come earlier.
            return lhs.level>rhs.level?-1:(lhs.level<rhs.level?1:0);
        }
    }
}
