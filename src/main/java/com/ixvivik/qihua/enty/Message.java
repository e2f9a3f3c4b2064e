package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * extData and relationData are typed Object. Serializing a Message throws NotSerializableException
 * if either holds a non-Serializable value.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 6943692925504836731L;
	/**
	 * Integer fields other than soundAni, sendProgressType and sendProgressInt start null, so
	 * check them before unboxing.
	 */
	public Integer ID;
	public String sendtime;//发送时间
	public String fromuser;//发送方
	public String touser;//接收方
	public Integer totype;//接收方类型			0:用户 1:群组 2:专用通道
	public Integer msgtype;
	public Integer issend;//发送状态    0:此消息已成功
	public Integer sendfail;//发送失败     1：发送失败 > 3次并且判断主机IP设置，则清空SendIP
	public Integer seeflag;//查看状态 0:未查看 1:已查看
	public Integer filesize;//文件大小
	public Integer deviceType;// 1是PC，2是手机
	public String content;
	public String crtime;
	public String filepath;//文件路径
	public long MessageCont;//如果是群组通信时，这里需要赋值服务器端消息的ID,如果是PC客户端，分客户端还是服务器端
	public String account;//当前用户帐号
	public Integer msgid;//消息ID
	public String localpath;//本地路径
	public String duration;//音频时长	
	
	//临时扩展属性，不在数据库中存储
	public Object extData;
	public String extString;
	public int extInt;
	public boolean extBoolean;
	
	public ChatGroup chatGroup;//搜索时用到
	public boolean isDraft;//是否是草稿
	public int unzipflag;//是否是压缩文件
	public String unzipurl;//压缩文件相对路径
	
	public Object relationData;//关联的对象
	
	//是否是服务号消息
	public int isservice;// 服务号消息 1，普通C消息0
	public int servicetype;//服务号类型   1:市场信息 2:医院信息通

	public boolean flagTime;//标识显示时间，大于两分钟显示时间
	//语音动画
	public Integer soundAni = 0;
	//发送进度类型
	public Integer sendProgressType = 0;
	//发送进度值
	public Integer sendProgressInt = 0;

	public int localsend;//chat表中的信息，是否是本地发送 1:本地  0：远端

	//下载后获取的图片大小，width|height
	public String imageSize = "";

	public UserInfor userInfor;//存储发送方 或接收方的信息
}
