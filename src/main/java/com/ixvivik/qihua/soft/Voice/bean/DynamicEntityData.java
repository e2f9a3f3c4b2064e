/*
 * Plain holder of four strings that describe dynamic entity data for the voice service; the
 * constructor sets all four.
 */
package com.ixvivik.qihua.soft.Voice.bean;

/**
 * 上传到语音服务的动态实体数据。
 */
public class DynamicEntityData {

    public String resName;
    public String idName;
    public String idValue;
    public String syncData;

    public DynamicEntityData(String resName, String idName, String idValue, String syncData) {
        this.resName = resName;
        this.idName = idName;
        this.idValue = idValue;
        this.syncData = syncData;
    }
}
