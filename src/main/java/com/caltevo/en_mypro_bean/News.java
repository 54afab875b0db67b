/*
 * Holds one news list entry: its detail id, title, comment count, picture URL and channel id, all
 * stored as strings with getters and setters.
 */
package com.caltevo.en_mypro_bean;

//新闻列表bean
public class News {
	private String detailId;
	private String title;
	/**
	 * The comment count is kept as text, so it is shown as received and must be parsed before any
	 * arithmetic.
	 */
	private String commmentcount;
	private String picurl;
	private String channelid;
	public String getDetailId() {
		return detailId;
	}
	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCommmentcount() {
		return commmentcount;
	}
	public void setCommmentcount(String commmentcount) {
		this.commmentcount = commmentcount;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getChannelid() {
		return channelid;
	}
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
}
