/*
 * Keeps each account's frequently used approvers for each flow type in preferences, and finds the
 * name of whoever handled a flow last. The preference key joins the current account, a fixed infix
 * and the type, so each account and type pair has its own entry. The getter returns null when
 * nothing was saved. getFlowHandledName reads the flow and its handle records from the given
 * DBSevice and gives back a name only when the last record and the flow's handlestate fit the
 * requested kind of handling.
 */
package com.ixvivik.qihua.soft.apply;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.PreferenceHelper;

import java.util.List;

public class FlowUtils {

    /**
     * 获取常用审批人员
     */
    public static String getCommonApprovalUsers(int type) {
        return PreferenceHelper.getString(QIhuaAPP.getUserAccount(QIhuaAPP.getInstance())
                + "_flow_approval_users_" + type, null);
    }

    public static void saveCommonApprovalUsers(int type,String jsonUsers){
        // Null or empty input is ignored, so this method never clears a list that was saved
        // earlier.
        if (!TextUtils.isEmpty(jsonUsers)){
            PreferenceHelper.putString(QIhuaAPP.getUserAccount(QIhuaAPP.getInstance())
                    + "_flow_approval_users_" + type, jsonUsers);
        }
    }


    /**
     * 获取流程最后一条办理记录的办理人名字
     * @param dbsevice 数据库管理对象
     * @param flowId 申请流程ID
     * @param handleType 无法办理，确认办理，安排车辆，填写用车信息
     * @return 成员名字
     */
    public static String getFlowHandledName(DBSevice dbsevice, int flowId, String handleType){

        String name = null;
        YqflowInfo flowInfo = dbsevice.getFlowInfoByID(flowId);
        List<FlowHandle> flowHandles = dbsevice.getFlowHandlesByFlowId(flowId);

        FlowHandle flowHandle = null;
        // The last element is taken as the latest record. A null or empty list leaves flowHandle
        // null, so the method returns null.
        if (flowHandles != null && flowHandles.size() >= 1)
            flowHandle = flowHandles.get(flowHandles.size() - 1);//获取办理记录

        if (flowHandle != null && flowHandle.state != 0) {
            UserInfor userinfor = dbsevice.getUserInfor(flowHandle.userid);
            if (userinfor == null)
                return null;
            // A record with state 0, or an unknown user, also yields null. For 填写用车信息 a flow in
            // handlestate 7 gives null, while the other three kinds accept 4, 5 or 7. Any other
            // handleType string yields null.
            if ("无法办理".equals(handleType) || "确认办理".equals(handleType) || "安排车辆".equals(handleType)){
                if (flowInfo.handlestate == 4 || flowInfo.handlestate == 5 || flowInfo.handlestate == 7)
                    name = userinfor.Name;
            }else if("填写用车信息".equals(handleType)){
                if (flowInfo.handlestate == 4 || flowInfo.handlestate == 5 ){
                    name = userinfor.Name;
                }
            }
        }

        return name;
    }
}
