/*
 * Plain holder of six string values, each stored and returned through its own getter and setter,
 * with no logic and no checks or conversion.
 */
package com.caltevo.en_mypro_bean;

public class Dybean {
	private String TYPE;
	private String CHANNELID;
	private String CHANNELNAME;
	private String USERID;
	private String SUBSCRIBEID;
	/**
	 * isSubscribe holds a String, not a boolean, and is kept exactly as it was set.
	 */
	private String isSubscribe;
	
	public String getSUBSCRIBEID() {
		return SUBSCRIBEID;
	}
	public void setSUBSCRIBEID(String sUBSCRIBEID) {
		SUBSCRIBEID = sUBSCRIBEID;
	}
	public String getIsSubscribe() {
		return isSubscribe;
	}
	public void setIsSubscribe(String isSubscribe) {
		this.isSubscribe = isSubscribe;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	public String getCHANNELID() {
		return CHANNELID;
	}
	public void setCHANNELID(String cHANNELID) {
		CHANNELID = cHANNELID;
	}
	public String getCHANNELNAME() {
		return CHANNELNAME;
	}
	public void setCHANNELNAME(String cHANNELNAME) {
		CHANNELNAME = cHANNELNAME;
	}
	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}
}
