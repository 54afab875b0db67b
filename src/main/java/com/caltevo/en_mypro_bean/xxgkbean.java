/*
 * Plain string holder for the information-disclosure section. It carries category fields (a name,
 * a count, a has-children flag, a class id and a channel id) and document fields (an id, a title
 * and a publish time). Every value, count and flag included, is kept as a String, so any numeric
 * or yes/no meaning is left to whatever code reads it.
 */
package com.caltevo.en_mypro_bean;

//信息公开bean
public class xxgkbean {
	private String cname;
	private String count;
	private String isHaveSon;
	private String classid;
	private String channelId;
	private String DOCID;
	private String DOCTITLE;
	private String DOCPUBTIME;
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getIsHaveSon() {
		return isHaveSon;
	}
	public void setIsHaveSon(String isHaveSon) {
		this.isHaveSon = isHaveSon;
	}
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getDOCID() {
		return DOCID;
	}
	public void setDOCID(String dOCID) {
		DOCID = dOCID;
	}
	public String getDOCTITLE() {
		return DOCTITLE;
	}
	public void setDOCTITLE(String dOCTITLE) {
		DOCTITLE = dOCTITLE;
	}
	public void setDOCPUBTIME(String dOCPUBTIME) {
		DOCPUBTIME = dOCPUBTIME;
	}
}
