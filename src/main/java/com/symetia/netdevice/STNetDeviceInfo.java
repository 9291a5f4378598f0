/*
 * A mutable holder for one networked device's connection settings: its address and ports, channel
 * count, type codes, the signalling and proxy server endpoints, credentials, and flags for proxy
 * use, password mode, load balancing, protocol, HTTP pulling and media type. Every field is public
 * and most also have a getter/setter pair, so callers may use either route and both see the same
 * state. The protected constructor rebuilds an instance from an Android Parcel by reading a fixed
 * run of strings and ints.
 */
package com.symetia.netdevice;

import android.os.Parcel;

import com.symetia.netdevice.devtype.STEncryType;
import com.symetia.netdevice.devtype.STLinkType;

public class STNetDeviceInfo {
	/**
	 * Leaves every field at its declared default: references null and ints zero, with useMd5Normal
	 * and isUseHttp true, bProxy and isLoadBalance false, protocolType "JT1078" and mediaType
	 * "LIVE".
	 */
	public STNetDeviceInfo() {}

	public String deviceName;      				// 设备名称
	public String deviceID;        				// 设备ID
	public String deviceIP;        				// 设备IP
	public int deviceMediaPort;    				// 设备端口
	public int deviceWebPort;      				// IPC web端口
	public int channelCounts;      				// 通道数
	public STLinkType linkType;                    // 连接类型
	public STEncryType encryptType;
	public int deviceMainType;                     // 设备主类型
	public int deviceSubType;                      // 设备子类型
	public int plateColorID; 					    // 车牌颜色ID

	public String msgServerIP;    					// 车台信令服务器IP
	public int msgServerPort;                      // 车台信令服务器端口
	public String proxyServerIP;
	public int proxyServerPort;

	public String username;        				// 用户名
	public String password;       					// 密码
	public String playDevID;
	/**
	 * Has no accessor pair, unlike loginObject, so it can be set or read only through the field.
	 */
	public int loginType;
	public int loginObject;

	public String simCardNum;                      // SIM卡号
	public boolean bProxy = false;					// 是否代理

	public boolean useMd5Normal = true; 			// 密码方式
	public boolean isLoadBalance = false; 			// 负载均衡
	public String protocolType = "JT1078";          // 协议类型
	public String s17AccessSession;
	public boolean isUseHttp = true;                // 使用http拉流
	public String mediaType = "LIVE";


	public String getSimCardNum() {
		return simCardNum;
	}

	public void setSimCardNum(String simCardNum) {
		this.simCardNum = simCardNum;
	}

	/**
	 * isbProxy and setbProxy read and write bProxy; their names follow the field name rather than
	 * the usual isX/setX pattern.
	 */
	public boolean isbProxy() {
		return bProxy;
	}

	public void setbProxy(boolean isProxy) {
		this.bProxy = isProxy;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String devicename) {
		this.deviceName = devicename;
	}

	/**
	 * Returns deviceID; callers must use the accessor names exactly as spelled here.
	 */
	public String getDeiiceID() {
		return deviceID;
	}

	public void setDeiiceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public void setDeviceIP(String deviceip) {
		this.deviceIP = deviceip;
	}

	public int getDeviceMediaPort() {
		return deviceMediaPort;
	}

	public void setDeviceMediaPort(int deviceMediaPort) {
		this.deviceMediaPort = deviceMediaPort;
	}

	public int getDeviceWebPort() {
		return deviceWebPort;
	}

	public void setDeviceWebPort(int deviceWebPort) {
		this.deviceWebPort = deviceWebPort;
	}

	public int getChannelCounts() {
		return channelCounts;
	}

	public void setChannelCounts(int channelCounts) {
		this.channelCounts = channelCounts;
	}

	public STLinkType getLinkType() {
		return linkType;
	}

	public void setLinkType(STLinkType ltype) {
		this.linkType = ltype;
	}

	public STEncryType getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(STEncryType encryptType) {
		this.encryptType = encryptType;
	}

	public int getDeviceMainType() {
		return deviceMainType;
	}

	public void setDeviceMainType(int maintype) {
		this.deviceMainType = maintype;
	}

	public int getDeviceSubType() {
		return deviceSubType;
	}

	public void setDeviceSubType(int subtype) {
		this.deviceSubType = subtype;
	}

	public int getPlateColorID() {
		return this.plateColorID;
	}

	public void setPlateColorID(int plateColorID) {
		this.plateColorID = plateColorID;
	}

	public String getMsgServerIP() {
		return msgServerIP;
	}

	public void setMsgServerIP(String msgServerIP) {
		this.msgServerIP = msgServerIP;
	}

	public int getMsgServerPort() {
		return this.msgServerPort;
	}

	public void setMsgServerPort(int msgServerPort) {
		this.msgServerPort = msgServerPort;
	}

	public String getProxyServerIP() {
		return this.proxyServerIP;
	}

	public void setProxyServerIP(String proxyServerIP) {
		this.proxyServerIP = proxyServerIP;
	}

	public int getProxyServerPort() {
		return this.proxyServerPort;
	}

	public void setProxyServerPort(int proxyServerPort) {
		this.proxyServerPort = proxyServerPort;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPlayDevID() {
		return playDevID;
	}

	public void setPlayDevID(String playDevID) {
		this.playDevID = playDevID;
	}

	public int getLoginObject() {
		return this.loginObject;
	}

	public void setLoginObject(int loginObject) {
		this.loginObject = loginObject;
	}
	
	public boolean isLoadBalance() {
		return isLoadBalance;
	}
	
	public void setLoadBalance(boolean isLoadBalance) {
		this.isLoadBalance = isLoadBalance;
	}
	
	public boolean isUseHttp() {
		return this.isUseHttp;
	}
	
	public void setUseHttp(boolean isUseHttp) {
		this.isUseHttp = isUseHttp;
	}

    /**
     * Parcel values come back in the order they were written, so this read sequence must match the
     * writer's sequence exactly; one extra, missing or swapped read shifts every later field.
     */
    protected STNetDeviceInfo(Parcel in) {
        deviceName = in.readString();
        deviceID = in.readString();
        deviceIP = in.readString();
        deviceMediaPort = in.readInt();
        deviceWebPort = in.readInt();
        channelCounts = in.readInt();
        // linkType and encryptType are skipped here, so they stay null after unparcelling.
        deviceMainType = in.readInt();
        deviceSubType = in.readInt();
        plateColorID = in.readInt();
        msgServerIP = in.readString();
        msgServerPort = in.readInt();
        proxyServerIP = in.readString();
        proxyServerPort = in.readInt();
        username = in.readString();
        password = in.readString();
        // simCardNum, loginType, loginObject, s17AccessSession and all the flag and string fields
        // below are not read, so they keep their declared defaults instead of the sender's values.
        playDevID = in.readString();
    }
}
