/*
 * Serializable record for one login device, with its type code, identifiers, brand and model,
 * client versions, Windows info, last login time and block flag.
 */
package com.ixvivik.qihua.setting.gesturelock.set;

import java.io.Serializable;

public class Device implements Serializable {
    public int DevType;
    //设备唯一标识
    public String DeviceID;
    //厂商
    public String MBrand;
    //系列
    public String MModel;
    //客户端版本
    public String MClientV;
    public String PClientV;
    //windows 设备信息
    public String PWinInfo;
    //最后登录时间
    public String LoginTime;
    //是否加黑
    public int ISBlack;

}
