/*
 * Holds nine string fields describing one document, each behind a getter and setter that store and
 * return the value unchanged. No field is checked, trimmed or converted, so a count or a publish
 * time keeps whatever text it was set with.
 */
package com.caltevo.en_mypro_bean;

//政务服务bean
public class zwfwbean {

	/**
	 * DOCLINK and DOCPUBURL are separate fields, so setting one leaves the other untouched.
	 */
	private String DOCLINK;
	private String COMMENTCOUNT;
	private String DOCPUBTIME;
	private String DOCTITLE;
	private String DOCID;
	private String DOCCHANNEL;
	/**
	 * DOCTYPE is a free string, and this class enforces no set of allowed values.
	 */
	private String DOCTYPE;
	private String APPFILE;
	private String DOCPUBURL;
	public String getCOMMENTCOUNT() {
		return COMMENTCOUNT;
	}
	public void setCOMMENTCOUNT(String cOMMENTCOUNT) {
		COMMENTCOUNT = cOMMENTCOUNT;
	}
	public String getDOCPUBURL() {
		return DOCPUBURL;
	}
	public void setDOCPUBURL(String dOCPUBURL) {
		DOCPUBURL = dOCPUBURL;
	}
	public String getDOCTYPE() {
		return DOCTYPE;
	}
	public void setDOCTYPE(String dOCTYPE) {
		DOCTYPE = dOCTYPE;
	}
	public String getDOCLINK() {
		return DOCLINK;
	}
	public void setDOCLINK(String dOCLINK) {
		DOCLINK = dOCLINK;
	}
	public String getDOCPUBTIME() {
		return DOCPUBTIME;
	}
	public void setDOCPUBTIME(String dOCPUBTIME) {
		DOCPUBTIME = dOCPUBTIME;
	}
	public String getDOCID() {
		return DOCID;
	}
	public void setDOCID(String dOCID) {
		DOCID = dOCID;
	}
	public String getAPPFILE() {
		return APPFILE;
	}
	public void setAPPFILE(String aPPFILE) {
		APPFILE = aPPFILE;
	}
	public String getDOCTITLE() {
		return DOCTITLE;
	}
	public void setDOCTITLE(String dOCTITLE) {
		DOCTITLE = dOCTITLE;
	}
	public String getDOCCHANNEL() {
		return DOCCHANNEL;
	}
	public void setDOCCHANNEL(String dOCCHANNEL) {
		DOCCHANNEL = dOCCHANNEL;
	}
	
	
}
