package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 车辆信息。
 */
public class CarInfo implements Serializable {

	public String carNumber;// 车牌号
	public int carType;// 车辆类型（FlowType.subtype）
	public int carState;// 车辆状态
	public String carBrand;// 品牌
	public String carModel;// 型号
	public int kmValue;// 里程
	public String cardesc;// 说明
}
