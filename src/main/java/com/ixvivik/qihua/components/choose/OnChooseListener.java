/*
 * Callback contract the chooser screens use to report selection changes, tagged by
 * ChooseChangeType, and to ask the host about limits, visibility and which users or contacts may
 * be chosen.
 */
package com.ixvivik.qihua.components.choose;

import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public interface OnChooseListener {
    public enum ChooseChangeType{
        CHOOSE_CHANGE_TYPE_ORGANIZE, CHOOSE_CHANGE_TYPE_CONTACT, CHOOSE_CHANGE_TYPE_TEAM_USER,
        CHOOSE_CHANGE_TYPE_TEAM_CONTACT,CHOOSE_CHANGE_TYPE_MANAGER_USER,CHOOSE_CHANGE_TYPE_MANAGER_CONTACT};

    /**
     * 变化回调收通知
     * @param chosenUser 所选的用户
     * @param type 选择的类型
     */
    void notifyChosenChange(ArrayList<String> chosenUser, boolean isChosen, ChooseChangeType type);
    /**
     * 已选择中的点击完成事件
     */
    void btnYesClicked();
    boolean showGroupFragment();
    boolean outOfMaxChosenSize(int sum);

    boolean isUserAllowToChoose(UserInfor user);

    boolean isSetMaxChosenSize();

    boolean isShowNoLoginUser();

    boolean isAllowChooseContact();
    /**
     * 已选人的总数字显示
     */
    void setChosenUserCountLabel();
    boolean calculateDisableUser();

    /**
     * ChoosePeopleManagerActivity checks this for 0 before letting already-chosen ids move entries
     * ahead of the rest.
     */
    int getAlreadyChosenNodeType();
}
