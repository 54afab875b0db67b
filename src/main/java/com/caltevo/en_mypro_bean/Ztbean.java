/*
 * Pairs a channel name with a channel id, both strings, through plain getters and setters.
 */
package com.caltevo.en_mypro_bean;

public class Ztbean {
	private String CHNLNAME;
	private String CHANNELID;
	public String getCHNLNAME() {
		return CHNLNAME;
	}
	public void setCHNLNAME(String cHNLNAME) {
		CHNLNAME = cHNLNAME;
	}
	public String getCHANNELID() {
		return CHANNELID;
	}
	public void setCHANNELID(String cHANNELID) {
		CHANNELID = cHANNELID;
	}
}
