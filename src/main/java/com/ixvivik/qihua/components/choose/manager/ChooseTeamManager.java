/*
 * Builds a flat list of common groups and their members from the local database and tracks which
 * members and groups are chosen. Group nodes have parentId -1 and nodeId set to the group ID;
 * member nodes point to their group through parentId. Member choice is kept as account strings in
 * chosenUser, and a group counts as chosen only when every one of its members' accounts is chosen,
 * which checkGroupNode recomputes after changes. Locked users set through addAlreadyChosenUsers
 * stay chosen, because deselection skips disabled nodes.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.List;

/**
 *         快速组群管理类
 */
public class ChooseTeamManager {
    
	private ArrayList<ComGroup> teams;
	private ArrayList<String> chosenUser = new ArrayList<String>();
    private ArrayList<String> chosenGroup = new ArrayList<String>();
    
    private ArrayList<String> alreadyChosenUsers = new ArrayList<String>();
    private ArrayList<String> disableChosenUsers = new ArrayList<String>();
	
    /**
     * Group nodes only, as are groupNodes; allNodes holds groups and members together.
     */
    private ArrayList<TeamNode> nodes = new ArrayList<TeamNode>();
	private ArrayList<TeamNode> groupNodes = new ArrayList<TeamNode>();
	private ArrayList<TeamNode> allNodes = new ArrayList<TeamNode>();
	
	/**
	 * Taken from the application singleton when the manager is created.
	 */
	private DBSevice mdbSevice =  QIhuaAPP.getInstance().dbSevice();
	
	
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
    

	public  ArrayList<ComGroup> buildTeamNode(boolean showDisableUser){
	    //添加group
		TeamNode topNode;
		TeamNode userNode;
		ArrayList<CommonContact> contacts;
		teams =  mdbSevice.getComGroups();
		for (ComGroup comGroup : teams) {
			topNode = new TeamNode();
			topNode.expand=false;
			topNode.isChoosed= false;
			topNode.parentId=-1;
			topNode.nodeId=comGroup.GroupID;
			topNode.name=comGroup.Groupname;
			topNode.account="";
			topNode.isgroup=true;
			nodes.add(topNode);
			groupNodes.add(topNode);
            allNodes.add(topNode);
			 contacts = comGroup.GroupMembers;
	        //添加联系人
	        for (CommonContact contact : contacts) {
	        	String tempID = contact.Account;
	        	// In-company members are matched by their UserID as a string, others by account.
	        	// Members with no local user record are skipped, and so are users with userstate 1
	        	// unless showDisableUser is true.
	        	if (contact.isInCompany==0) {
	        		UserInfor uf=  mdbSevice.getUserInfor(contact.Account);
	        		if (uf==null) {
	        			continue;
					}
	        		tempID = ""+uf.UserID;
					if (!showDisableUser) {
						if (uf!=null&&uf.userstate!=null&&uf.userstate==1) {
							continue;
						}
					}
	        	}
	        	userNode = new TeamNode();
				userNode.expand=false;
				userNode.isChoosed= checkNodeChosen(tempID);
				userNode.parentId=topNode.nodeId;
				userNode.nodeId=-2;
				userNode.name=contact.Name;
				userNode.account=contact.Account;
				userNode.isgroup = false;
				userNode.isInCompany = contact.isInCompany;
				userNode.enable = checkNodeEnable(tempID);
	            allNodes.add(userNode);
				// Only the account goes into chosenUser; group state is derived afterward by
				// checkGroupNode.
				if (userNode.isChoosed) {
                    addToAlreadyChosenUser(userNode);
				}
			}
		}
		// Group flags are computed after all members exist, since both read the whole allNodes
		// list.
		setGroupNodeEnable();
		checkGroupNode();
		return teams;
	}

	//群组中有可点的成员时，群组才可以点
	private void setGroupNodeEnable(){
		for (TeamNode groupNode : groupNodes) {
			groupNode.enable=false;
			for (TeamNode userNode : allNodes) {
				if (userNode.parentId==groupNode.nodeId){
					if (userNode.enable){
						groupNode.enable=true;
						break;
					}
				}
			}
		}
	}

	public boolean checkNodeChosen(String id){
        return alreadyChosenUsers.contains(id);
    }

	public boolean checkNodeEnable(String id){
		return !disableChosenUsers.contains(id);
	}

	public ArrayList<ComGroup> getTeams() {
		return teams;
	}

	public ArrayList<TeamNode> getNodes() {
		return nodes;
	}


	public ArrayList<TeamNode> getAllNodes() {
		return allNodes;
	}


	public void addToAlreadyChosenUser(TeamNode node){
        if(!chosenUser.contains(node.account)){
            chosenUser.add(node.account);
        }
    }

    public void removeFromAlreadyChosenUser(TeamNode node){
        chosenUser.remove(node.account);
    }
    
    private boolean isGroupSelected(int groupId){

        // A group with no members counts as selected, because no member fails the check.
        List<TeamNode> nodeList = allNodes;
        TeamNode temp;
        for (int j = 0; j < nodeList.size(); j++) {
            temp = nodeList.get(j);
            if (temp.parentId==groupId){
                if (!chosenUser.contains(temp.account)){
                    return false;
                }
            }
        }
        return true;
    }
	
	public void checkGroupNode(){
	    for (TeamNode temp : groupNodes) {
	        if(isGroupSelected(temp.nodeId)){
                temp.isChoosed = true;
                if (!chosenGroup.contains(""+temp.nodeId)){
                    chosenGroup.add(""+temp.nodeId);
                }
            }else{
                temp.isChoosed = false;
                chosenGroup.remove(""+temp.nodeId);
            }
        }
	}
	
	public void checkChildNode(TeamNode node){
	    for (TeamNode child  : allNodes) {
            if (child.parentId==node.nodeId){
                // Choosing a group chooses every member, locked or not; clearing it clears only
                // enabled members. Group flags are not recomputed here.
                if(node.isChoosed){
                    child.isChoosed=node.isChoosed;
                    addToAlreadyChosenUser(child);
                }else{
                    if (child.enable){
						child.isChoosed=node.isChoosed;
						removeFromAlreadyChosenUser(child);
					}
                }
            }
        }
    }
	
	public boolean isGroupNodeChecked(TeamNode node){
	    return chosenGroup.contains(""+node.nodeId);
	}
	
	public boolean isUserNodeChecked(TeamNode node){
        return chosenUser.contains(node.account);
	}
	
	public int getTempChosenSize(TeamNode node){
	    // Counts the members whose accounts are not yet chosen, for example 2 for a group of 5
	    // with 3 chosen.
	    int count = 0;
	    for (TeamNode temp : allNodes) {
            if (temp.parentId==node.nodeId){
                if (!chosenUser.contains(temp.account)){
                    count+=1;
                }
            }
        }
	    return count;
	}

	public ArrayList<String> getChosenUser(boolean showDisableUser) {
		if (showDisableUser) {
			// Returns the live list, so a caller's changes reach this manager.
			return chosenUser;
		}else{
			ArrayList<String> result = new ArrayList<String>();
			for (String user : chosenUser) {
				if (checkNodeEnableByAccount(user))
					result.add(user);
			}
			return result;
		}
	}

    /**
     * 如果仅选一个，则获取用户昵称
     * @return 用户昵称
     */
    public String getChosenUserName(boolean showDisableUser ){
	    String account = "";
	    String name = "";
	    if (chosenUser != null && chosenUser.size()>0) {
			if (showDisableUser) {
				// With showDisableUser the first chosen account is used; otherwise the first
				// chosen account whose first node is enabled. The name comes from the last member
				// node with that account.
				account = chosenUser.get(0);
			}else{
				for (String  user: chosenUser) {
					if (checkNodeEnableByAccount(user)){
						account = user;
						break;
					}
				}
			}

            for (TeamNode node: allNodes) {
                if (!node.isgroup && node.account.equals(account))
                    name = node.name;
            }
		}
	    return name;	 
    }

	private boolean checkNodeEnableByAccount(String account){
		// Uses the first node with this account, even if the same account appears in several
		// groups; unknown accounts count as not enabled.
		for (TeamNode node: allNodes) {
			if (node.account.equals(account)){
				return node.enable;
			}
		}
		return false;
	}

	public void notifyTeamChosenChange(ArrayList<String> accounts,boolean chosenState,int isInCompany){
		for (TeamNode node: allNodes) {
			if (!node.isgroup){
			    // Only members whose in-company flag equals isInCompany are changed, and only
			    // enabled members are cleared; group flags are then recomputed.
			    if(node.isInCompany==isInCompany){
                    if (accounts.contains(node.account)){
                        if (chosenState){
							node.isChoosed=chosenState;
							addToAlreadyChosenUser(node);
						}else{
							if (node.enable){
								node.isChoosed=chosenState;
								removeFromAlreadyChosenUser(node);
							}
						}
                    }
                }
			}
		}
		checkGroupNode();
	}

	public int getUserIdByAccount(String account){
		for (TeamNode node: allNodes) {
			if (node.account.equals(account)){
				// Only in-company members have a user ID; every other case returns 0.
				if (node.isInCompany==0){
					UserInfor userInfor = mdbSevice.getUserInfor(account);
					if (userInfor!=null){
						return userInfor.UserID;
					}
				}
			}
		}
		return 0;
	}

	public String []getChosenContact(){
		ArrayList<String> accounts = new ArrayList<String>();

		// Only external members (isInCompany 1) are included, one entry per account, formatted as
		// name, "-team-", account, for example "N-team-A".
		for (String chosenUser : chosenUser) {
			for (TeamNode node: allNodes) {
				if (node.account.equals(chosenUser) && node.isInCompany==1){
					accounts.add(""+node.name+"-"+"team-"+chosenUser);
					break;
				}
			}

		}


		return accounts.toArray(new String[accounts.size()]);

	}

}
