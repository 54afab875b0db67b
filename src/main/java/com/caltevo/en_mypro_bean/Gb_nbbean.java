/*
 * Holds the values of one picture news item as strings; each setter stores its argument as given
 * and the matching getter returns it unchanged.
 */
package com.caltevo.en_mypro_bean;

//贵宾内宾图片新闻bean
public class Gb_nbbean {
	private String detailId;
	private String title;
	private String commmentcount;
	private String picurl;
	private String channelid;
	/**
	 * pubtime stays as the text it was set with; nothing here parses it as a date.
	 */
	private String pubtime;
	
	public String getPubtime() {
		return pubtime;
	}
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
	public String getChannelid() {
		return channelid;
	}
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
	public String getDetailId() {
		return detailId;
	}
	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
