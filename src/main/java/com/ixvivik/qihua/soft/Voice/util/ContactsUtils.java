/*
 * Reads the contacts from the local database and uploads them to an AIUIAgent as a dynamic entity,
 * then sets a personal parameter. getContacts turns each stored user into a "name$$mobile" string,
 * and uploadContacts turns those strings into one JSON object per line. syncDynamicEntity and
 * setPersParams wrap their payloads in AIUIMessages that all go out through sendMessage. The
 * single shared instance keeps the accumulated personal parameters between calls.
 */
package com.ixvivik.qihua.soft.Voice.util;

import android.util.Base64;

import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIMessage;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.Voice.bean.DynamicEntityData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsUtils {

    public static ContactsUtils instance;

    /**
     * Lazily creates the single instance with a check, a lock on the class and a second check, so
     * two threads passing the first check together still create only one.
     */
    public static ContactsUtils getInstance(){
        if (instance==null){
            synchronized (ContactsUtils.class){
                if (instance==null){
                    instance =new ContactsUtils();
                }
            }
        }
        return instance;
    }


    public List<String> getContacts(){
        /**
         * 获得本地数据
         */
        ArrayList<UserInfor> allUserInfor = QIhuaAPP.getInstance().dbSevice().getAllUserInfor();
        List<String> list=new ArrayList<>();
        for (int i = 0; i < allUserInfor.size(); i++) {
            String name = allUserInfor.get(i).Name;
            String phoneNum = allUserInfor.get(i).Mobile;
            // Users whose mobile has three or fewer characters are left out; for example Name "Li"
            // with Mobile "13800001111" becomes "Li$$13800001111".
            if (allUserInfor.get(i).Mobile.length() > 3){
                list.add(name+"$$"+phoneNum);
            }
        }

        return list;
    }

    public void uploadContacts(AIUIAgent mAIUIAgent){
        List<String> contacts = getContacts();
        if (contacts == null || contacts.size() == 0)
            return;
        // 每行一条：{"name": ..., "phoneNumber": ...}
        StringBuilder data = new StringBuilder();
        for (String item : contacts) {
            // The separator is regex-escaped because $ is a regex anchor; a single part means no
            // phone number, and the example above becomes the line {"name": "Li", "phoneNumber":
            // "13800001111" }.
            String[] itemArr = item.split("\\$\\$");
            if (itemArr.length == 1) { // without phoneNumber
                data.append(String.format("{\"name\": %s}\n", JSONObject.quote(itemArr[0])));
            } else {
                data.append(String.format("{\"name\": %s, \"phoneNumber\": %s }\n", JSONObject.quote(itemArr[0]), JSONObject.quote(itemArr[1])));
            }
        }

        DynamicEntityData dataEntity = new DynamicEntityData("IFLYTEK.telephone_contact", "uid", "", data.toString());
        syncDynamicEntity(dataEntity,mAIUIAgent);
        putPersParam("uid", "",mAIUIAgent);
    }

    /**
     * 同步个性化词典
     *
     * @param data
     *            同步数据，其中：<br>
     *            id_name：标识进行动态实体操作的名字<br>
     *            id_value：标识进行动态实体操作的ID<br>
     *            res_name：资源的标识<br>
     *            syncData：上传的实体数据<br>
     */
    public void syncDynamicEntity(DynamicEntityData data,AIUIAgent mAIUIAgent) {
        try {
            JSONObject param = new JSONObject();
            param.put("id_name", data.idName);
            param.put("id_value", data.idValue);
            param.put("res_name", data.resName);
            JSONObject otherData = new JSONObject();
            otherData.put("param", param);
            // The newline-separated entity lines are Base64-encoded without line breaks using the
            // platform default charset, while the outer JSON is sent as UTF-8 bytes; any exception
            // here is dropped and nothing is sent.
            otherData.put("data", Base64.encodeToString(data.syncData.getBytes(), Base64.NO_WRAP));
            byte[] bytes = otherData.toString().getBytes("utf-8");
            // 13：同步命令，3：数据类型
            AIUIMessage msg = new AIUIMessage(13, 3, 0, "", bytes);
            sendMessage(msg,mAIUIAgent);
        } catch (Exception e) {
        }
    }

    public void sendMessage(AIUIMessage msg1,AIUIAgent mAIUIAgent) {
        if (null == mAIUIAgent) {
            return;
        }
        // Both fields are private and never reassigned in this class, so the wake message goes out
        // before every message.
        if (mCurrentState != 3 && !isWakeUpEnable) {
            mAIUIAgent.sendMessage(new AIUIMessage(7, 0, 0, "", null)); //发消息之前先唤醒
        }
        mAIUIAgent.sendMessage(msg1);
    }

    private boolean isWakeUpEnable = false; // 是否需要唤醒

    private int mCurrentState = 1;
    /**
     * Personal parameters accumulate across calls: putPersParam adds or overwrites one key and
     * then resends the whole object.
     */
    JSONObject mPersParams = new JSONObject();

    public void putPersParam(String key, String value,AIUIAgent mAIUIAgent) {
        try {
            mPersParams.put(key, value);
            setPersParams(mPersParams,mAIUIAgent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPersParams(JSONObject persParams,AIUIAgent mAIUIAgent) {
        try {
            JSONObject params = new JSONObject();
            // The parameters travel as a JSON string nested under audioparams, not as a nested
            // object.
            params.put("pers_param", persParams.toString());
            JSONObject audioparams = new JSONObject();
            audioparams.put("audioparams", params);

            // 10：设置参数命令
            AIUIMessage msg = new AIUIMessage(10, 0, 0, audioparams.toString(), null);
            sendMessage(msg,mAIUIAgent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
