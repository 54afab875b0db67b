/*
 * Holds one of the user's own comments as strings: the channel and document it belongs to, its
 * text, date, icon, type, username, record id and document title. Setters store values unchanged,
 * with no validation.
 */
package com.caltevo.en_mypro_bean;

//我的评论bean
public class Plofminebean {
	private String channel_id;
	private String comment_content;
	private String comment_date;
	private String doc_id;
	private String icon;
	private String type;
	private String username;
	private String record_id;
	/**
	 * Carried with the comment, so a list can show the document's title without another lookup by
	 * doc_id.
	 */
	private String doc_title;
	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	public String getComment_content() {
		return comment_content;
	}
	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
	public String getComment_date() {
		return comment_date;
	}
	public void setComment_date(String comment_date) {
		this.comment_date = comment_date;
	}
	public String getDoc_id() {
		return doc_id;
	}
	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getRecord_id() {
		return record_id;
	}
	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}
	public String getDoc_title() {
		return doc_title;
	}
	public void setDoc_title(String doc_title) {
		this.doc_title = doc_title;
	}
}
