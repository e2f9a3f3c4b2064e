/*
 * Tracks which local contacts are checked in a contact chooser, keyed by account. Accounts handed
 * in as already chosen are re-checked on every setAllData call, and those added with the disable
 * type are locked: unchecking skips them and the filtered result views leave them out. dealChecked
 * is the path for both directions; checking fetches the contact record from the app database
 * service and stores it in selectedContacts. Call addAlreadyChosenContact before setAllData so the
 * preselected accounts exist when setSelectedContacts runs.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ChooseContactManager {
    /**
     * Presence of a key alone means checked; the stored record can be null, and the filtered views
     * below skip null records.
     */
    private HashMap<String, UserInfor> selectedContacts = new HashMap<>();
    private ArrayList<String> alreadyChosenUsers = new ArrayList<>();
    /**
     * Always a subset of alreadyChosenUsers; these accounts can never be removed through
     * dealChecked.
     */
    private ArrayList<String> disableChosenUsers = new ArrayList<>();
    private List<SortModel> dataList = new ArrayList<>();

    public void addAlreadyChosenContact(ArrayList<String> alreadyChosenContact, int type) {
        if (alreadyChosenContact == null) {
            return;
        }
        // Repeated calls can add the same account twice, which is harmless because
        // addToSelectedContacts ignores keys already present.
        alreadyChosenUsers.addAll(alreadyChosenContact);
        if (type == ChooseHelper.ALREADY_CHOSEN_TYPE_DISABLE) {
            disableChosenUsers.addAll(alreadyChosenContact);
        }
    }

    public void setAllData(List<SortModel> contactList) {
        if (contactList != null) {
            dataList.clear();
            dataList.addAll(contactList);
        }

        // Runs even when contactList is null, since marking preselected accounts does not read
        // dataList.
        setSelectedContacts();
    }

    //设置联系人列表被选中状态
    private void setSelectedContacts() {
        for (String account : alreadyChosenUsers) {
            dealChecked(account, true);
        }
    }

    public boolean isNodeEnable(String account) {
        return !disableChosenUsers.contains(account);
    }

    public boolean isContactChecked(String account) {
        return selectedContacts.containsKey(account);
    }

    public void addToSelectedContacts(String account, UserInfor userInfor) {
        // The first record stored for an account wins; checking it again does not refresh the
        // record.
        if (!selectedContacts.containsKey(account)) {
            selectedContacts.put(account, userInfor);
        }
    }

    public void removeFromSelectedContacts(String account) {
        selectedContacts.remove(account);
    }


    public HashMap<String, UserInfor> getSelectedContacts(boolean isContainsAlCheckedUser) {
        if (isContainsAlCheckedUser) {
            // Hands out the live map, so changes made by the caller alter this manager's state.
            return selectedContacts;
        }

        HashMap<String, UserInfor> resultMap = new HashMap<>();
        Set<String> nodes = selectedContacts.keySet();

        for (String account : nodes) {
            UserInfor tempInfo = selectedContacts.get(account);
            // The test uses the record's Account rather than the map key, and drops null records
            // and locked accounts.
            if (tempInfo != null && isNodeEnable(tempInfo.Account)) {
                resultMap.put(account, tempInfo);
            }
        }

        return resultMap;
    }

    public String getChosenUserName(boolean isContainsAlCheckedUser) {
        // HashMap iteration order is unspecified, so with several choices the returned name is an
        // arbitrary one; an empty selection yields "".
        Set<String> results = selectedContacts.keySet();
        for (String account : results) {
            UserInfor userInfor = selectedContacts.get(account);
            if (userInfor == null) {
                continue;
            }
            if (isContainsAlCheckedUser) {
                return selectedContacts.get(account).Name;
            }
            if (isNodeEnable(userInfor.Account)) {
                return selectedContacts.get(account).Name;
            }

        }
        return "";
    }

    public void dealChecked(String account, boolean isChecked) {
        if (isChecked) {
            addToSelectedContacts(account, QIhuaAPP.getInstance().dbSevice().getLocalContactFromQihua_LocalCall(account));
        } else {
            // Locked accounts stay checked, so a preselected disabled contact survives any uncheck
            // request.
            if (isNodeEnable(account)) {
                removeFromSelectedContacts(account);
            }
        }

    }

    /**
     * The flag is passed straight through as the checked state for every listed account.
     */
    public void notifyContactChosenChange(ArrayList<String> selectedContacts, boolean isContainsAlCheckedUser) {
        for (String account : selectedContacts) {
            dealChecked(account, isContainsAlCheckedUser);
        }
    }

}
