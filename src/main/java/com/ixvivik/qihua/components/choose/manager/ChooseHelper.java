/*
 * Combines the selections of three chooser tabs (organization, local contacts, team) into counts,
 * a label and a list of UserInfor. A tab is consulted only when its fragment is non-null and
 * added. initChosenNodes must run before getChosenCountLabel and the size getters, which read the
 * fields it caches. The listener and allSelectedUser are static, so they are shared by every
 * instance.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseTeamFragment;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChooseHelper {

    public static final int ALREADY_CHOSEN_TYPE_DISABLE = 0;//已选中全部不可取消
    public static final int ALREADY_CHOSEN_TYPE_ENABLE = 1;//已选中全部可取消
    private ChooseOrganizeFragment organizeFragment;
    private ChooseContactFragment contactFragment;
    private ChooseTeamFragment teamFragment;

    /**
     * Shared by all instances; setAllSelectedUser replaces the reference, so clearAllSelectedUser
     * empties whichever list was set last.
     */
    public static ArrayList<UserInfor> allSelectedUser;

    private int organizeSize;
    private int contactSize;
    /**
     * Set only by initChosenNodes.
     */
    private int count;//已选择用户数量

    static {
        allSelectedUser = new ArrayList<>();
    }

    private static OnChooseListener listener;

    public ChooseHelper(ChooseOrganizeFragment organizeFragment, ChooseContactFragment contactFragment, ChooseTeamFragment teamFragment) {
        this.organizeFragment = organizeFragment;
        this.contactFragment = contactFragment;
        this.teamFragment = teamFragment;
    }

    public int getOrganizeSize() {
        return organizeSize;
    }

    public int getContactSize() {
        return contactSize;
    }

    public int getAlreadyChosenUserCount() {
        return count;
    }

    public void initChosenNodes() {
        Set<String> organizeSet = new HashSet<>();
        HashMap<String, UserInfor> contactMap = new HashMap<>();
        ArrayList<String> teamList = new ArrayList<>();
        if (organizeFragment != null && organizeFragment.isAdded()) {
            organizeSet.addAll(organizeFragment.getOrganizeChosenUsers());
        }
        if (contactFragment != null && contactFragment.isAdded()) {
            contactMap.putAll(contactFragment.getChosenContacts());
        }
        if (teamFragment != null && teamFragment.isAdded()) {
            teamList.addAll(teamFragment.getTeamChosenNodes());
        }

        organizeSize = organizeSet.size();
        contactSize = contactMap.size();
        // Organization and contact picks are added without checking overlap between them; team
        // entries count only when absent from both. Example: organization {a,b}, contacts {c},
        // team [b,d] gives 2 + 1 + 1 = 4.
        count = organizeSize + contactSize;

        for (String account : teamList) {
            if (!organizeSet.contains(account) && !contactMap.containsKey(account)) {
                count++;
            }
        }
    }

    public String[] getOrganizeAccount() {
        if (organizeFragment != null && organizeFragment.isAdded()) {
            Set<String> organizeUsers = organizeFragment.getOrganizeChosenUsers();
            return organizeUsers.toArray(new String[organizeUsers.size()]);
        }

        return null;
    }

    public String[] getContactAccount() {
        if (contactFragment != null && contactFragment.isAdded()) {
            HashMap<String, UserInfor> chosenUsers = contactFragment.getChosenContacts();
            return chosenUsers.keySet().toArray(new String[chosenUsers.size()]);
        }

        return null;
    }

    public String[] getTeamAccount() {
        if (teamFragment != null && teamFragment.isAdded()) {
            return teamFragment.getChosenContact();
        }

        return null;
    }

    public ArrayList<UserInfor> getSelectedUsers() {
        String[] organizeArray = getOrganizeAccount();
        String[] contactArray = getContactAccount();
        String[] teamArray = getTeamAccount();

        ArrayList<UserInfor> selectedUsers = new ArrayList<>();

        //处理组织架构数据
        if (organizeArray != null) {
            for (String account : organizeArray) {
                // Accounts whose lookup returns null are dropped silently.
                UserInfor tempInfor = QIhuaAPP.getInstance().dbSevice().getUserInfor(account, false);
                if (tempInfor != null) {
                    selectedUsers.add(tempInfor);
                }
            }
        }

        //处理联系人数据
        List<String> contactAccounts = null;
        if (contactArray != null) {
            // Kept so that team entries already picked as contacts are not added twice.
            contactAccounts = Arrays.asList(contactArray);
            for (String account : contactArray) {
                UserInfor tempInfor = QIhuaAPP.getInstance().dbSevice().getLocalContactFromQihua_LocalCall(account);
                if (tempInfor != null) {
                    selectedUsers.add(tempInfor);
                }
            }
        }

        //处理对话组数据
        if (teamArray != null) {
            if (contactAccounts == null) {
                contactAccounts = new ArrayList<>();
            }
            String name, account;
            for (String item : teamArray) {
                // Each team entry must contain "-team-": "Li-team-1001" yields name "Li" and
                // account "1001"; without the separator, index 1 throws.
                name = item.split("-team-")[0];
                account = item.split("-team-")[1];
                // Only contact accounts are compared here, not organization accounts.
                if (!contactAccounts.contains(account)) {
                    UserInfor tempInfor = new UserInfor();
                    tempInfor.Name = name;
                    tempInfor.Account = account;
                    tempInfor.isInCompany = 1;

                    selectedUsers.add(tempInfor);
                }
            }
        }

        return selectedUsers;
    }

    public String getChosenCountLabel() {
        int chosenCount = getAlreadyChosenUserCount();
        String description = "已选择： ";

        // With exactly one choice the name comes from organization, then contacts, then team,
        // using sizes cached by initChosenNodes; zero leaves just the prefix, and 3 becomes
        // "3个同事".
        if (chosenCount == 1) {
            description += (organizeSize == 1 ? organizeFragment.getChosenUserName() :
                    contactSize == 1 ? contactFragment.getChosenUserName() : teamFragment.getChosenUserName());
        } else if (chosenCount > 1) {
            description += (chosenCount + "个同事");
        }

        return description;
    }

    /**
     * 注册选择联系人事件
     */
    public static void registerOnChooseListener(OnChooseListener listener) {
        // One static slot: registering replaces any earlier listener, and unregistering sets it
        // back to null.
        ChooseHelper.listener = listener;
    }

    /**
     * 反注册选择联系人事件
     */
    public static void unregisterOnChooseListener() {
        ChooseHelper.listener = null;
    }

    public static OnChooseListener getOnChooseListener() {
        return listener;
    }

    public static void setAllSelectedUser(ArrayList<UserInfor> allSelectedUser) {
        ChooseHelper.allSelectedUser = allSelectedUser;
    }

    public static void clearAllSelectedUser() {
        ChooseHelper.allSelectedUser.clear();
    }

}
