/*
 * Plain data for one common group or member row; members carry their group's ID in parentId,
 * groups carry -1.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.enty.UserInfor;

/**
 * 快速群组节点
 *
 */
public class TeamNode {
    public boolean expand;  //是否展开
    public boolean isChoosed;

    public int parentId;
    public int nodeId;   //节点id  小于0为用户节点
    public String name;
    public String account;
    public UserInfor userInfor ;
    public boolean isgroup;
    public int isInCompany=0;
    public boolean enable=true;

}
