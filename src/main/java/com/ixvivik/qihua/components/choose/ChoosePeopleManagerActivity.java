/*
 * Builds a single pickable list of organization users, personal contacts and team contacts.
 * initData reads the already-chosen and temporarily disabled ids from the launching Intent. A
 * background thread then turns three incoming string arrays into UserInfor rows through the three
 * build methods, each returning its section header first, then the entries caught by the
 * already-chosen or disabled checks, then the rest. The merged rows replace the contents of list
 * on the UI thread while a loading dialog covers the wait.
 */
package com.ixvivik.qihua.components.choose;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.adapter.ChoosePeopleManagerAdapter;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class ChoosePeopleManagerActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleleft;
    private TextView titlecontext;
    private DragListView listview_all;
    /**
     * Backing rows for the adapter; this object is only cleared and refilled, never reassigned, so
     * it stays the one handed to the adapter in initView.
     */
    public ArrayList<UserInfor> list = new ArrayList<UserInfor>();
    private ChoosePeopleManagerAdapter adapter;

    private TextView tvRight;

    private ArrayList<String> alreadyChosenUser;
    private ArrayList<String> alreadyChosenContact;

    /**
     * Ids, compared as decimal strings, that buildOrganizeList always puts in the leading group
     * regardless of the node-type check; null means none.
     */
    private ArrayList<String> tempDisableUserIds;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_people_manager);
        initView();
        initData();
    }
    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);

        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("选择联系人");

        listview_all = (DragListView) findViewById(R.id.lv_all);
        listview_all.setRefreshableAndLoadMoreable(false, false);
        adapter = new ChoosePeopleManagerAdapter(this, list);
        listview_all.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout_leftRel) {
            finish();
        }
    }

    private void initData() {
        // These lists are read on the UI thread before the worker starts and are only read
        // afterwards; each is null when its extra is absent.
        alreadyChosenUser = getIntent().getStringArrayListExtra("chosen_users");
        alreadyChosenContact = getIntent().getStringArrayListExtra("chosen_contact");

        tempDisableUserIds = getIntent().getStringArrayListExtra("temp_disable_users");
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] orgList = getIntent().getStringArrayExtra("organizeUsers");
                String[] contactList=  getIntent().getStringArrayExtra("contacts");
                String[] teamContactList=  getIntent().getStringArrayExtra("teamContacts");
                ArrayList<UserInfor> organizeItems = buildOrganizeList(orgList);
                // Team contacts are built before personal contacts because buildContactList drops
                // any account already present in the team list.
                ArrayList<UserInfor> teamContactItems = buildTeamContactList(teamContactList);
                ArrayList<UserInfor> contactItems=  buildContactList(contactList, teamContactItems);;

                // Final order is organization, personal, team; a null or empty source array
                // contributes no rows, not even a header.
                final ArrayList<UserInfor> tempList = new ArrayList<UserInfor>();
                tempList.addAll(organizeItems);
                tempList.addAll(contactItems);
                tempList.addAll(teamContactItems);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is changed only on the UI thread, and the dialog opened in
                        // initData is dismissed once the rows are in place.
                        list.clear();
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                        dismissDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Ids that dbSevice.getUserInfor returns null for are skipped, but the header is added as soon
     * as the array is non-empty, so it can stand alone when no id resolves.
     */
    private ArrayList<UserInfor> buildOrganizeList(String[] list){
        ArrayList<UserInfor> chosenList = new ArrayList<UserInfor>();
        ArrayList<UserInfor> notChosenList = new ArrayList<UserInfor>();
        if(null != list && list.length > 0){
            UserInfor section = new UserInfor();
            section.IsSection = true;
            section.Name="组织";
            chosenList.add(section);
            for(String str : list){
                UserInfor user = dbSevice.getUserInfor(str,false);
                if(null != user){
                    user.tag = 1;
                    user.isChoosed = true;

                    // An entry trails with isChoosed true when its id is not in alreadyChosenUser
                    // (or the node type is not 0) and not in tempDisableUserIds; otherwise it
                    // follows the header with isChoosed false. Example: node type 0, ids 5 and 7,
                    // alreadyChosenUser ["7"]: 5 trails, 7 leads.
                    if((null == alreadyChosenUser || !alreadyChosenUser.contains(""+user.UserID)
                            || ChooseHelper.getOnChooseListener().getAlreadyChosenNodeType() != 0)
                            && (null == tempDisableUserIds || !tempDisableUserIds.contains(""+user.UserID))){
                        notChosenList.add(user);
                    }
                    else{
                        user.isChoosed = false;
                        chosenList.add(user);
                    }
                }
            }
            chosenList.addAll(notChosenList);
        }
        return chosenList;
    }

    private ArrayList<UserInfor> buildTeamContactList(String[] list){
        ArrayList<UserInfor> chosenList = new ArrayList<UserInfor>();
        ArrayList<UserInfor> notChosenList = new ArrayList<UserInfor>();
        if(null != list && list.length > 0){
            UserInfor section = new UserInfor();
            section.IsSection = true;
            section.Name="常用组";
            chosenList.add(section);
            for(String teamName_account : list){
                //  名称-team-帐号
                String name = teamName_account.split("-team-")[0];
                // Each entry must contain -team- with a non-empty part after it, or index 1 is out
                // of bounds; "Sales-team-1001" gives name "Sales" and account "1001".
                String account = teamName_account.split("-team-")[1];
                UserInfor user = new UserInfor();
                user.Name = name;
                user.Account = account;
                user.tag = 3;
                user.isChoosed = true;
                if(null == alreadyChosenContact || !alreadyChosenContact.contains(account)
                        || ChooseHelper.getOnChooseListener().getAlreadyChosenNodeType() != 0){
                    notChosenList.add(user);
                }
                else{
                    user.isChoosed = false;
                    chosenList.add(user);
                }
            }
            chosenList.addAll(notChosenList);
        }
        return chosenList;
    }

    private ArrayList<UserInfor> buildContactList(String[] list, ArrayList<UserInfor> teamContactItems){
        ArrayList<UserInfor> chosenList = new ArrayList<UserInfor>();
        ArrayList<UserInfor> notChosenList = new ArrayList<UserInfor>();
        if(null != list && list.length > 0){
            for(String account : list){
                // Accounts already listed as team contacts are skipped so none appears twice;
                // accounts dbSevice cannot resolve are dropped as well.
                if(!isContactInTeam(account, teamContactItems)){
                    UserInfor user = dbSevice.getLocalContactFromQihua_LocalCall(account);
                    if(null != user){
                        user.tag = 2;
                        user.isChoosed = true;
                        if(null == alreadyChosenContact || !alreadyChosenContact.contains(account)
                                || ChooseHelper.getOnChooseListener().getAlreadyChosenNodeType() != 0){
                            notChosenList.add(user);
                        }
                        else{
                            user.isChoosed = false;
                            chosenList.add(user);
                        }
                    }
                }
            }
            chosenList.addAll(notChosenList);
        }
        // The header goes in at index 0 only once rows exist, so a contact list with nothing to
        // show gets no header, unlike the organization and team sections.
        if(chosenList.size() > 0){
            UserInfor user = new UserInfor();
            user.IsSection = true;
            user.Name = "个人";
            chosenList.add(0, user);
        }
        return chosenList;
    }

    /**
     * Linear scan using equals on Account; a null team list gives false, and account itself must
     * not be null.
     */
    private boolean isContactInTeam(String account, ArrayList<UserInfor> teamContactItems){
        if(null != teamContactItems){
            for(UserInfor user : teamContactItems){
                if(account.equals(user.Account)){
                    return true;
                }
            }
        }
        return false;
    }
}
